package asl.expression.term;

public class UnderspecObjConstant extends asl.expression.term.ObjConstant {
}
