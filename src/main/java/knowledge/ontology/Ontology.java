package knowledge.ontology;

public class Ontology {
}
