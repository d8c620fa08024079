package function.classifier.conceptmodel;

import java.util.Hashtable;

/**
 * The state names the code gives a meaning: the summary states "*present", "*absent",
 * "*possible" (and the temporal "*old", "*chronic"), and the null and default states of every
 * node. initialize() lists them again by name.
 */
public class StateNames {

	public static final String PRESENT = "*present";
	public static final String ABSENT = "*absent";
	public static final String POSSIBLE = "*possible";
	public static final String OLD = "*old";
	public static final String CHRONIC = "*chronic";
	public static final String NULL = BNState.NULLNAME;
	public static final String DEFAULT = BNState.DEFAULTNAME;

	static Hashtable<String, String> nameHash = null;

	public static void initialize() {
		nameHash = new Hashtable<String, String>();
		String[] names = { PRESENT, ABSENT, POSSIBLE, OLD, CHRONIC, NULL, DEFAULT };
		for (String name : names)
			nameHash.put(name, name);
	}

	public static boolean isSpecialName(String name) {
		return nameHash != null && name != null && nameHash.get(name) != null;
	}

}
