package asl.expression.form.sentence;

public class Sentence extends asl.expression.Expression {
}
