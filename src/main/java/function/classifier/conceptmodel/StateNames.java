package function.classifier.conceptmodel;

/**
 * The state names the code gives a meaning ("*present", "*absent", "*possible", "*old",
 * "*chronic", and the null and default states of every node) are written where they are used;
 * initialize() has nothing to set up.
 */
public class StateNames {

	public static void initialize() {
	}

}
