package function.classifier.conceptmodel;

public class DeterministicStateAssignments {
}
