package asl.expression.term;

import knowledge.ontology.TypeConstant;

/**
 * A term that names one thing (an object, a type, a relation or a function), as opposed to a
 * variable.
 */
public class Constant extends Term {

	public Constant() {
	}

	public Constant(String name) {
		super(name);
	}

	public Constant(TypeConstant type) {
		super(type);
	}
}
