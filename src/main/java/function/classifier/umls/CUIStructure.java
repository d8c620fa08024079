package function.classifier.umls;

public class CUIStructure {
}
