package knowledge.ontology;

public class TypeRelSent extends asl.expression.form.sentence.RelSent {
}
