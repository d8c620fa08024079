package asl.expression.term;

public class JFuncConstant extends asl.expression.term.Constant {
}
