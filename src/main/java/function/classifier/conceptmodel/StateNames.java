package function.classifier.conceptmodel;

public class StateNames {
}
