package function.classifier;

public class ClassifierStateWrapper {
}
