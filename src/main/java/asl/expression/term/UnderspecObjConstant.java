package asl.expression.term;

import asl.expression.Expression;

import knowledge.ontology.TypeConstant;

/**
 * An object constant of which only the type is known: what TypeConstant.instantiate gives when
 * no network can build a template for the type.
 */
public class UnderspecObjConstant extends ObjConstant {

	public UnderspecObjConstant(TypeConstant type) {
		super(type);
		if (type != null) {
			name = type.getName();
		}
	}

	public static Expression create(TypeConstant type) {
		return new UnderspecObjConstant(type);
	}
}
