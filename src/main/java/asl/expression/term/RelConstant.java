package asl.expression.term;

public class RelConstant extends asl.expression.term.Constant {
}
