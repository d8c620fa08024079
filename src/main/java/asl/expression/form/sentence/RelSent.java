package asl.expression.form.sentence;

public class RelSent extends asl.expression.form.sentence.Sentence {
}
