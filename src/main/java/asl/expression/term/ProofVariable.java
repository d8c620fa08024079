package asl.expression.term;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A variable as used while proving or matching: it takes a pattern variable's name and type and
 * holds the binding found for it (Term.match binds it; eval gives the binding, null while unbound).
 */
public class ProofVariable extends Variable {

	public ProofVariable(Variable variable) {
		super(variable.name, null);
		this.type = variable.type;
	}

	/**
	 * One new, unbound ProofVariable per variable, in the same order; null for null or none.
	 */
	public static Vector wrapVariables(Vector variables) {
		Vector pvars = null;
		if (variables != null) {
			for (Enumeration e = variables.elements(); e.hasMoreElements();) {
				Variable var = (Variable) e.nextElement();
				if (pvars == null) {
					pvars = new Vector(0);
				}
				pvars.add(new ProofVariable(var));
			}
		}
		return pvars;
	}

	public void bind(Object value) {
		this.value = value;
	}

	public boolean isBound() {
		return value != null;
	}
}
