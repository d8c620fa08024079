package function.classifier;

public class Classifier extends asl.expression.term.JFuncConstant {
}
