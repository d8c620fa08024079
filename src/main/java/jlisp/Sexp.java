package jlisp;

public class Sexp {
}
