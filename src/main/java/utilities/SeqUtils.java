package utilities;

/**
 * Tests on inclusive spans [start, end].
 */
public class SeqUtils {

	/**
	 * True when span 1 contains span 2.
	 */
	public static boolean contains(int start1, int end1, int start2, int end2) {
		return (start1 <= start2 && end2 <= end1);
	}

	/**
	 * True when the two spans share at least one position.
	 */
	public static boolean simpleOverlap(int start1, int end1, int start2, int end2) {
		return (start1 <= end2 && start2 <= end1);
	}
}
