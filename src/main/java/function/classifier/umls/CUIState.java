package function.classifier.umls;

public class CUIState extends function.classifier.ClassifierState {
}
