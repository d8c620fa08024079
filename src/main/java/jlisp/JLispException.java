package jlisp;

public class JLispException extends java.lang.Exception {
}
