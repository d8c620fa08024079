package asl.expression.term;

public class SententialTerm extends asl.expression.term.ObjConstant {
}
