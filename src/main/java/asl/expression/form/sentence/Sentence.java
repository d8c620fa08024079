package asl.expression.form.sentence;

import asl.expression.Expression;

/**
 * A logical sentence: an expression that states something about terms (see RelSent).
 */
public class Sentence extends Expression {

	public Sentence() {
	}
}
