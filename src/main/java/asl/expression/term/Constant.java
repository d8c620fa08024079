package asl.expression.term;

public class Constant extends asl.expression.term.Term {
}
