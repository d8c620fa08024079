/*
 * Keeps integer tallies in a Hashtable, where a missing key counts as zero and each increment
 * stores a new Integer.
 */
package utilities;

import java.util.Hashtable;

/**
 * Counts per key in a hashtable.
 */
public class HUtils {

	public static void incrementCount(Hashtable hash, Object key) {
		hash.put(key, new Integer(getCount(hash, key) + 1));
	}

	public static int getCount(Hashtable hash, Object key) {
		Integer count = (Integer) hash.get(key);
		return (count != null ? count.intValue() : 0);
	}
}
