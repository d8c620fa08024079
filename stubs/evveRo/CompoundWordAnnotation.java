package evveRo;

public class CompoundWordAnnotation extends evveRo.Annotation {
}
