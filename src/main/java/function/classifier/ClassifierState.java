package function.classifier;

public class ClassifierState extends asl.expression.term.ObjConstant {
}
