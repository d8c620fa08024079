package asl.expression.term;

import asl.expression.Expression;

import java.util.Vector;

/**
 * A constant that names a relation (the predicate of a RelSent). There is one per lower-cased
 * name, kept in allRelConstants.
 */
public class RelConstant extends Constant {

	public static Vector<RelConstant> allRelConstants = new Vector<RelConstant>(0);

	public RelConstant(String name) {
		super(name.toLowerCase());
		allRelConstants.add(this);
	}

	/**
	 * The relation of that name, created when there is none yet.
	 */
	public static RelConstant create(String name) {
		RelConstant rc = findByName(name);
		if (rc == null) {
			rc = new RelConstant(name);
		}
		return rc;
	}

	public static RelConstant findByName(String name) {
		return (RelConstant) Expression.findByName(allRelConstants, name.toLowerCase());
	}

	/**
	 * Forgets every relation constant.
	 */
	public static void initialize() {
		allRelConstants = new Vector<RelConstant>(0);
	}
}
