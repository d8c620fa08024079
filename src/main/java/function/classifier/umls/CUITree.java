package function.classifier.umls;

public class CUITree extends function.classifier.ClassifierTree {
}
