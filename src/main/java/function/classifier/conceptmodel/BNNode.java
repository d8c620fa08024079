package function.classifier.conceptmodel;

public class BNNode extends asl.expression.term.ObjConstant {
}
