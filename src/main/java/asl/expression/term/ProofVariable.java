package asl.expression.term;

public class ProofVariable extends asl.expression.term.Variable {
}
