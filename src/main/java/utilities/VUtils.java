package utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Vector helpers. The adders create the vector when given null and return it, so callers write
 * v = VUtils.add(v, o); a null element is not added.
 */
public class VUtils {

	public static Vector add(Vector v, Object o) {
		if (o == null)
			return v;
		if (v == null) {
			v = new Vector(0);
		}
		v.add(o);
		return v;
	}

	public static Vector addIfNot(Vector v, Object o) {
		if (o != null && (v == null || !v.contains(o))) {
			v = add(v, o);
		}
		return v;
	}

	public static Vector append(Vector v1, Vector v2) {
		if (v2 != null) {
			if (v1 == null) {
				v1 = new Vector(0);
			}
			v1.addAll(v2);
		}
		return v1;
	}

	public static Vector appendIfNot(Vector v1, Vector v2) {
		if (v2 != null) {
			for (Object o : v2) {
				v1 = addIfNot(v1, o);
			}
		}
		return v1;
	}

	/**
	 * A new vector holding the elements of both, without changing either. Null when both are null.
	 */
	public static Vector appendNew(Vector v1, Vector v2) {
		return append(append(null, v1), v2);
	}

	public static Vector listify(Object o) {
		return add(null, o);
	}

	public static Vector listify(int i) {
		return add(null, new Integer(i));
	}

	public static Vector arrayToVector(Object[] array) {
		Vector v = new Vector(0);
		for (int i = 0; i < array.length; i++) {
			v.add(array[i]);
		}
		return v;
	}

	public static Vector clone(Vector v) {
		return (v != null ? new Vector(v) : null);
	}

	/**
	 * All but the first element, or null when nothing is left.
	 */
	public static Vector rest(Vector v) {
		if (v == null || v.size() < 2) {
			return null;
		}
		return new Vector(v.subList(1, v.size()));
	}

	public static Vector subVector(Vector v, int start, int end) {
		return new Vector(v.subList(start, end));
	}

	/**
	 * Elements of nested vectors, one level deep; non-vector elements are kept as they are.
	 */
	public static Vector flatten(Vector v) {
		Vector flat = null;
		if (v != null) {
			for (Object o : v) {
				if (o instanceof Vector) {
					flat = append(flat, (Vector) o);
				} else if (o != null) {
					flat = add(flat, o);
				}
			}
		}
		return flat;
	}

	public static Vector removeDuplicates(Vector v) {
		return appendIfNot(null, v);
	}

	public static boolean containsAny(Vector v1, Vector v2) {
		if (v1 != null && v2 != null) {
			for (Object o : v1) {
				if (v2.contains(o)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The value of a field of any access, declared in the class or a superclass, else of its public
	 * getter, by name; null when the object has neither.
	 */
	public static Object getFieldValue(Object o, String fieldName) {
		if (o == null) {
			return null;
		}
		try {
			for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(fieldName);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
				}
			}
			String mname = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
			Method m = o.getClass().getMethod(mname);
			return m.invoke(o);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The non-null values of one field of each element, in order; null when there are none.
	 */
	public static Vector gatherFields(Vector v, String fieldName) {
		Vector values = null;
		if (v != null) {
			for (Object o : v) {
				Object value = getFieldValue(o, fieldName);
				if (value != null) {
					values = add(values, value);
				}
			}
		}
		return values;
	}

	public static Vector findIfMatchingField(Vector v, String fieldName, Object value) {
		Vector found = null;
		if (v != null) {
			for (Object o : v) {
				Object fv = getFieldValue(o, fieldName);
				if (fv == value || (fv != null && fv.equals(value))) {
					found = add(found, o);
				}
			}
		}
		return found;
	}

	public static Object findIfMatchingFieldFirst(Vector v, String fieldName, Object value) {
		Vector found = findIfMatchingField(v, fieldName, value);
		return (found != null ? found.firstElement() : null);
	}

	/**
	 * The elements whose field value is one of values.
	 */
	public static Vector findIfContainingField(Vector v, String fieldName, Vector values) {
		Vector found = null;
		if (v != null && values != null) {
			for (Object o : v) {
				if (values.contains(getFieldValue(o, fieldName))) {
					found = add(found, o);
				}
			}
		}
		return found;
	}

	/**
	 * Keeps one vector per key in the table.
	 */
	public static void pushHashVector(Hashtable hash, Object key, Object value) {
		Vector v = (Vector) hash.get(key);
		if (v == null) {
			hash.put(key, add(null, value));
		} else {
			v.add(value);
		}
	}

	public static void pushIfNotHashVector(Hashtable hash, Object key, Object value) {
		Vector v = (Vector) hash.get(key);
		if (v == null || !v.contains(value)) {
			pushHashVector(hash, key, value);
		}
	}

	/**
	 * Removes value, each time it is held, from the key's vector, and the key when its vector
	 * becomes empty.
	 */
	public static void popHashVector(Hashtable hash, Object key, Object value) {
		Vector v = (Vector) hash.get(key);
		if (v != null) {
			while (v.remove(value));
			if (v.isEmpty()) {
				hash.remove(key);
			}
		}
	}

	/**
	 * Longest collection first.
	 */
	public static class LengthSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			int l1 = ((Collection) o1).size();
			int l2 = ((Collection) o2).size();
			return (l1 > l2 ? -1 : (l1 < l2 ? 1 : 0));
		}
	}
}
