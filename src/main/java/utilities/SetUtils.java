package utilities;

import java.util.Vector;

/**
 * Set operations on vectors.
 */
public class SetUtils {

	/**
	 * Every unordered pair of distinct positions, each as a two-element vector; null when fewer
	 * than two elements.
	 */
	public static Vector allPairs(Vector v) {
		Vector pairs = null;
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				for (int j = i + 1; j < v.size(); j++) {
					Vector pair = new Vector(0);
					pair.add(v.elementAt(i));
					pair.add(v.elementAt(j));
					pairs = VUtils.add(pairs, pair);
				}
			}
		}
		return pairs;
	}

	/**
	 * The elements of v1 also in v2; null when there are none.
	 */
	public static Vector intersection(Vector v1, Vector v2) {
		Vector common = null;
		if (v1 != null && v2 != null) {
			for (Object o : v1) {
				if (v2.contains(o)) {
					common = VUtils.addIfNot(common, o);
				}
			}
		}
		return common;
	}

	public static boolean intersects(Vector v1, Vector v2) {
		return VUtils.containsAny(v1, v2);
	}

	public static Vector union(Vector v1, Vector v2) {
		return VUtils.appendIfNot(VUtils.appendIfNot(null, v1), v2);
	}

	/**
	 * True when every element of v1 is in v2; a null v1 is a subset of anything.
	 */
	public static boolean isSubset(Vector v1, Vector v2) {
		if (v1 == null) {
			return true;
		}
		if (v2 == null) {
			return v1.isEmpty();
		}
		return v2.containsAll(v1);
	}
}
