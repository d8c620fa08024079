package function.classifier.conceptmodel;

public class DisagreementBNCase extends function.classifier.conceptmodel.BNCase {
}
