package function.classifier.conceptmodel;

public class BNNodeInstance {
}
