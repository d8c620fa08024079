package function.classifier.conceptmodel;

public class UnderspecifiedBNCase extends function.classifier.conceptmodel.BNCase {
}
