package asl.expression.term;

import java.util.Vector;

import knowledge.ontology.TypeConstant;

/**
 * A constant that stands for an object (an instance of a type). Its keys identify it in the
 * signature registry and in the classifier-tree caches.
 */
public class ObjConstant extends Constant {

	public ObjConstant() {
	}

	public ObjConstant(TypeConstant type) {
		super(type);
	}

	/**
	 * The ids that identify this object: its term id.
	 */
	public Vector getFullKey() {
		Vector key = new Vector(0);
		key.add(new Integer(termID));
		return key;
	}

	/**
	 * The ids this object contributes to the key of a group of terms: its term id. Kept in
	 * partialKey once computed.
	 */
	public Vector getPartialKey() {
		if (partialKey == null) {
			partialKey = new Vector(0);
			partialKey.add(new Integer(termID));
		}
		return partialKey;
	}
}
