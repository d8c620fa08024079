package function.classifier.conceptmodel;

public class StitchValidations {
}
