package evveRo;

public class Annotation {
}
