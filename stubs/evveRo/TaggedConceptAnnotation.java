package evveRo;

public class TaggedConceptAnnotation extends evveRo.Annotation {
}
