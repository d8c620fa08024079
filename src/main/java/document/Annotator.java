package document;

public class Annotator extends asl.expression.term.ObjConstant {
}
