package asl.expression.form.sentence;

public class GraphEdge extends asl.expression.form.sentence.RelSent {
}
