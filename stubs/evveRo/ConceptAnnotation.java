package evveRo;

public class ConceptAnnotation extends evveRo.Annotation {
}
