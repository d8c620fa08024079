package jlisp;

/**
 * A Lisp symbol read by the JLisp reader: any atom that is neither a number nor a string. Two
 * symbols with the same name are equal.
 */
public class Symbol {

	String name = null;

	public Symbol(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return (o instanceof Symbol) && name.equals(((Symbol) o).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
