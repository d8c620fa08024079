package function.classifier.conceptmodel;

public class BNLite extends function.classifier.Classifier {
}
