package jlisp;

public class JLUtils {
}
