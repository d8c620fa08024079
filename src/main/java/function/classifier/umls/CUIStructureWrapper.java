package function.classifier.umls;

public class CUIStructureWrapper {
}
