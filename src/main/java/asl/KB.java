package asl;

import asl.expression.Expression;
import asl.expression.form.sentence.RelSent;

import java.util.Hashtable;
import java.util.Vector;

import utilities.VUtils;

/**
 * A symbolic knowledge base: the forms (relation sentences) asserted about documents, their
 * sentences and conditions. A form equal to one already held (same relation over equal terms)
 * is not added twice.
 */
public class KB {

	public Vector<Expression> forms = null;
	Hashtable<Vector, RelSent> formHash = new Hashtable<Vector, RelSent>();

	public KB() {
	}

	/**
	 * Ties the form to this KB (it becomes its own containing KB expression, and that of its
	 * terms) and adds it to forms, unless an equal form is already there.
	 */
	public void initializeAndAddForm(RelSent form) {
		Vector key = new Vector(0);
		key.add(String.valueOf(form.getRelation()));
		if (form.terms != null) {
			key.addAll(form.terms);
		}
		if (formHash.get(key) == null) {
			formHash.put(key, form);
			form.knowledgeBase = this;
			form.assignContainingKBExpression(form);
			forms = VUtils.add(forms, form);
		}
	}
}
