package function.classifier.conceptmodel;

public class BNLiteTermInstantiationRules {
}
