package knowledge.ontology;

public class TypePath {
}
