package function.classifier.conceptmodel;

public class DisagreementBNCaseGroup extends function.classifier.conceptmodel.BNCaseGroup {
}
