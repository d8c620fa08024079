package asl.expression.term;

public class ObjConstant extends asl.expression.term.Constant {
}
