package asl.expression.term;

/**
 * A term that wraps any Java object (a template, a document, a string) so that it can stand in
 * a relation sentence. It equals another UserObject wrapping an equal object, and the object
 * itself.
 */
public class UserObject extends Term {

	public Object object = null;

	public UserObject(Object object) {
		this.object = object;
		this.name = String.valueOf(object);
	}

	public Object getObject() {
		return object;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		Object other = (o instanceof UserObject) ? ((UserObject) o).object : o;
		if (object == null) {
			return other == null;
		}
		return object == other || object.equals(other);
	}

	public int hashCode() {
		return (object != null ? object.hashCode() : 0);
	}

	public String toString() {
		return String.valueOf(object);
	}
}
