package asl.expression;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jlisp.Sexp;

/**
 * A property list. It is built from a Vector of (name value) pairs, as each pattern of the
 * ConTextRules file gives them; a property missing from the list is looked up in the defaults,
 * which setDefaults takes from the same kind of Vector (the defaults file). Names are compared
 * in lower case.
 */
public class Information {

	public Hashtable<String, Object> properties = null;
	static Hashtable<String, Object> defaults = new Hashtable<String, Object>();
	private Sexp sexp = null;

	public Information() {
	}

	public Information(Vector props) {
		properties = readProperties(props);
	}

	/**
	 * Each element of props is a Vector (name value); the name is a Symbol or String. An element
	 * that is not such a pair is skipped.
	 */
	static Hashtable<String, Object> readProperties(Vector props) {
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		if (props != null) {
			for (Enumeration e = props.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof Vector) {
					Vector pair = (Vector) o;
					if (pair.size() >= 2 && pair.firstElement() != null && pair.elementAt(1) != null) {
						hash.put(pair.firstElement().toString().toLowerCase(), pair.elementAt(1));
					}
				}
			}
		}
		return hash;
	}

	/**
	 * Replaces the defaults with the (name value) pairs of the Vector; null leaves no defaults.
	 */
	public static void setDefaults(Vector props) {
		defaults = readProperties(props);
	}

	/**
	 * The value given for this object, else the default, else null.
	 */
	public Object getProperty(String name) {
		String key = name.toLowerCase();
		Object value = (properties != null ? properties.get(key) : null);
		if (value == null) {
			value = defaults.get(key);
		}
		return value;
	}

	/**
	 * The value as text (a symbol gives its name), or null when there is none.
	 */
	public String getStringProperty(String name) {
		Object value = getProperty(name);
		return (value != null ? value.toString() : null);
	}

	/**
	 * The value as an int (a number, or text holding one); 0 when there is none.
	 */
	public int getIntProperty(String name) {
		Object value = getProperty(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			return (int) Float.parseFloat(value.toString().trim());
		}
		return 0;
	}

	/**
	 * True for t, true or yes (any case), for Boolean.TRUE and for a non-zero number; false for
	 * anything else and when there is no value.
	 */
	public boolean getBooleanProperty(String name) {
		Object value = getProperty(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).floatValue() != 0;
		}
		if (value != null) {
			String str = value.toString().trim().toLowerCase();
			return "t".equals(str) || "true".equals(str) || "yes".equals(str);
		}
		return false;
	}

	public Sexp getSexp() {
		return sexp;
	}

	public void setSexp(Sexp sexp) {
		this.sexp = sexp;
	}
}
