package jlisp;

public class JLisp {
}
