package jlisp;

public class Symbol {
}
