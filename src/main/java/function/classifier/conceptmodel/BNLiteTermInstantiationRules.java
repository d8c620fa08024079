package function.classifier.conceptmodel;

import java.util.Enumeration;

/**
 * Rules that instantiate a template without support sets. The one rule: input made only of
 * concept states (no words) is taken as it is, each state already set on its node.
 */
public class BNLiteTermInstantiationRules {

	/**
	 * True when a rule has instantiated the template.
	 */
	public static boolean instantiate(BNTemplate template) {
		if (template.input == null || template.input.isEmpty())
			return false;
		for (Enumeration e = template.input.elements(); e.hasMoreElements();) {
			BNState state = (BNState) e.nextElement();
			if (state.isWord())
				return false;
		}
		return true;
	}

}
