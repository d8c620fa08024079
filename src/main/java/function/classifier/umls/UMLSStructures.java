package function.classifier.umls;

public class UMLSStructures {
}
