package asl.expression.term;

public class Variable extends asl.expression.term.Term {
}
