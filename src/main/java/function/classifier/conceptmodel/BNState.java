package function.classifier.conceptmodel;

public class BNState extends function.classifier.ClassifierState {
}
