package jlisp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Lisp list read by the JLisp reader. Its elements are Float (numbers), String (strings),
 * Symbol (other atoms) and Sexp (nested lists). toString gives the list back as Lisp text.
 */
public class Sexp {

	Vector<Object> list = null;

	public Sexp() {
		list = new Vector<Object>(0);
	}

	public void add(Object o) {
		list.add(o);
	}

	public Enumeration elements() {
		return list.elements();
	}

	public int size() {
		return list.size();
	}

	/**
	 * The element at index i, or null past the end.
	 */
	public Object getNth(int i) {
		return (i < list.size() ? list.elementAt(i) : null);
	}

	public Object getCar() {
		return getNth(0);
	}

	public Object getFirst() {
		return getNth(0);
	}

	public Object getSecond() {
		return getNth(1);
	}

	public Object getThird() {
		return getNth(2);
	}

	public Object getFourth() {
		return getNth(3);
	}

	public Object getFifth() {
		return getNth(4);
	}

	public Object getSixth() {
		return getNth(5);
	}

	public Object getSeventh() {
		return getNth(6);
	}

	public Object getEighth() {
		return getNth(7);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append(JLUtils.toLispString(list.elementAt(i)));
		}
		sb.append(")");
		return sb.toString();
	}
}
