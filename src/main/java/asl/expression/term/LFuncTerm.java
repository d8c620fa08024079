package asl.expression.term;

public class LFuncTerm extends asl.expression.term.Term {
}
