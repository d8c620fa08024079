package asl.expression;

import asl.expression.term.ObjConstant;
import asl.expression.term.Term;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The identity of an expression for lookup: a class and a key (its content, usually a sorted
 * Vector of ids). The static registry maps each class and key to the expression that holds the
 * signature, so an equal expression can be found and reused.
 */
public class Signature {

	public Class signatureClass = null;
	public Object content = null;

	static Hashtable<Class, Hashtable<Object, Expression>> registry = new Hashtable<Class, Hashtable<Object, Expression>>();

	/**
	 * The signature of a term: its class, and as key the full key of an object constant or else
	 * the term id.
	 */
	public Signature(Term term) {
		this.signatureClass = term.getClass();
		if (term instanceof ObjConstant) {
			this.content = ((ObjConstant) term).getFullKey();
		} else {
			Vector key = new Vector(0);
			key.add(new Integer(term.termID));
			this.content = key;
		}
	}

	public Signature(Class c, Vector key) {
		this.signatureClass = c;
		this.content = key;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * Registers the expression under the signature's class and key, replacing an earlier one.
	 */
	public static void put(Signature signature, Expression expression) {
		if (signature == null || signature.content == null) {
			return;
		}
		Hashtable<Object, Expression> hash = registry.get(signature.signatureClass);
		if (hash == null) {
			hash = new Hashtable<Object, Expression>();
			registry.put(signature.signatureClass, hash);
		}
		hash.put(signature.content, expression);
	}

	/**
	 * The expression registered under the class and key, or null.
	 */
	public static Expression get(Class c, Object key) {
		Hashtable<Object, Expression> hash = registry.get(c);
		if (hash != null && key != null) {
			return hash.get(key);
		}
		return null;
	}

	/**
	 * Forgets the signatures registered under the class and under its subclasses.
	 */
	public static void removeClassSignatures(Class c) {
		Vector<Class> classes = new Vector<Class>(registry.keySet());
		for (Enumeration<Class> e = classes.elements(); e.hasMoreElements();) {
			Class rc = e.nextElement();
			if (c.isAssignableFrom(rc)) {
				registry.remove(rc);
			}
		}
	}

	public String toString() {
		return "<Signature " + (signatureClass != null ? signatureClass.getName() : null) + " " + content + ">";
	}
}
