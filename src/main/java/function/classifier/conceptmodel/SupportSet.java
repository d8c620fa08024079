package function.classifier.conceptmodel;

public class SupportSet {
}
