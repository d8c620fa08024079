package asl.expression.term;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

/**
 * A named variable of a pattern, with the value it stands for (for instance the phrase or the
 * classifier tree a grammar pattern variable is bound to). Two variables with the same name are
 * equal.
 */
public class Variable extends Term {

	public Object value = null;

	public Variable(String name) {
		super(name);
	}

	public Variable(String name, Object value) {
		super(name);
		this.value = value;
	}

	/**
	 * A copy with the same name, type and value.
	 */
	public Variable(Variable variable) {
		super(variable.name);
		this.type = variable.type;
		this.value = variable.value;
	}

	public Object getValue() {
		return value;
	}

	public Object eval() {
		return value;
	}

	/**
	 * The type of the value when it is a term, else the variable's own type.
	 */
	public TypeConstant getType() {
		if (value instanceof Term) {
			return ((Term) value).getType();
		}
		return type;
	}

	/**
	 * The variable in vars that stands for the term: the term itself, a variable of the same
	 * name, or (for a term that is no variable) the first variable whose value is the term or
	 * whose type is the term's type. Null when there is none.
	 */
	public static Variable find(Vector vars, Term term) {
		if (vars == null || term == null) {
			return null;
		}
		for (Enumeration e = vars.elements(); e.hasMoreElements();) {
			Variable var = (Variable) e.nextElement();
			if (var.equals(term)) {
				return var;
			}
		}
		if (!(term instanceof Variable)) {
			for (Enumeration e = vars.elements(); e.hasMoreElements();) {
				Variable var = (Variable) e.nextElement();
				if (term.equals(var.getValue()) || (term.getType() != null && term.getType().equals(var.getType()))) {
					return var;
				}
			}
		}
		return null;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o instanceof Variable) && name != null) {
			return name.equals(((Variable) o).name);
		}
		return false;
	}

	public int hashCode() {
		return (name != null ? name.hashCode() : termID);
	}
}
