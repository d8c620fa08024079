package jlisp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Conversions between JLisp lists (Sexp) and java.util.Vector, and Lisp text for atoms.
 */
public class JLUtils {

	/**
	 * The elements of the list as a Vector. When recursive is true, nested lists become nested
	 * Vectors as well; otherwise they stay Sexp. Atoms are kept as they are. Null gives null.
	 */
	public static Vector toVector(Sexp sexp, boolean recursive) {
		if (sexp == null) {
			return null;
		}
		Vector v = new Vector(0);
		for (Enumeration e = sexp.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (recursive && (o instanceof Sexp)) {
				o = toVector((Sexp) o, true);
			}
			v.add(o);
		}
		return v;
	}

	/**
	 * The whole list as nested Vectors of the same atoms. Null gives null.
	 */
	public static Vector convertSexpToJVector(Sexp sexp) {
		return toVector(sexp, true);
	}

	/**
	 * Lisp text for one element: strings in double quotes with \ and " escaped, everything else
	 * by its toString.
	 */
	public static String toLispString(Object o) {
		if (o instanceof String) {
			String s = (String) o;
			StringBuffer sb = new StringBuffer("\"");
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\');
				}
				sb.append(c);
			}
			return sb.append("\"").toString();
		}
		return String.valueOf(o);
	}
}
