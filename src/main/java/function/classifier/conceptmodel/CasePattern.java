package function.classifier.conceptmodel;

public class CasePattern {
}
