package function.classifier.umls;

public class UMLSTypeInfo {
}
