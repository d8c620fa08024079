package function.classifier.umls;

public class CUIClassifier extends function.classifier.Classifier {
}
