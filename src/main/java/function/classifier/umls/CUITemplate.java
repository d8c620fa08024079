package function.classifier.umls;

public class CUITemplate extends function.classifier.ClassifierTemplate {
}
