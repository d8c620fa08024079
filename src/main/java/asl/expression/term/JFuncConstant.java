package asl.expression.term;

import knowledge.ontology.TypeConstant;

/**
 * A constant that names a Java function, such as a classifier that instantiates a type
 * (TypeConstant.jFuncConstant).
 */
public class JFuncConstant extends Constant {

	public JFuncConstant() {
	}

	public JFuncConstant(String name) {
		super(name);
	}

	public JFuncConstant(TypeConstant type) {
		super(type);
	}
}
