package function.classifier;

public class ClassifierTemplate extends asl.expression.term.ObjConstant {
}
