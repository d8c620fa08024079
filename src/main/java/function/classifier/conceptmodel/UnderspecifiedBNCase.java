package function.classifier.conceptmodel;

import knowledge.ontology.TypeConstant;

/**
 * A case that names only a type, for which no network (and so no states) is known.
 * BNCase.initialize makes one for each type.
 */
public class UnderspecifiedBNCase extends BNCase {

	public UnderspecifiedBNCase(TypeConstant type) {
		super(type, -1);
	}

	/**
	 * The case's own type, as there is no network to take it from.
	 */
	public TypeConstant getType() {
		return type;
	}
}
