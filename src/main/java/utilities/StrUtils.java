package utilities;

import java.util.Vector;

/**
 * String helpers.
 */
public class StrUtils {

	/**
	 * Splits str at each c, trimming the parts and leaving out empty ones; null for null.
	 * For example "a, b,,c" with ',' gives ("a" "b" "c").
	 */
	public static Vector<String> stringList(String str, char c) {
		Vector<String> v = null;
		if (str != null) {
			int start = 0;
			while (start <= str.length()) {
				int end = str.indexOf(c, start);
				if (end < 0) {
					end = str.length();
				}
				String part = str.substring(start, end).trim();
				if (part.length() > 0) {
					v = VUtils.add(v, part);
				}
				start = end + 1;
			}
		}
		return v;
	}

	/**
	 * The elements' strings joined by separator; null for null.
	 */
	public static String stringListConcat(Vector v, String separator) {
		if (v == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	public static String appendWithNewline(String str1, String str2) {
		if (str1 == null) {
			return str2;
		}
		return str1 + "\n" + str2;
	}
}
