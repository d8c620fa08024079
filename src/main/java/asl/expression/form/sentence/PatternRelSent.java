package asl.expression.form.sentence;

public class PatternRelSent extends asl.expression.form.sentence.RelSent {
}
