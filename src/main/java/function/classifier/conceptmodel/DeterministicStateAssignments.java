package function.classifier.conceptmodel;

import java.util.Enumeration;
import java.util.Vector;

import utilities.VUtils;

/**
 * Summary states that follow from the input words alone, without training cases: a word state
 * that corresponds one to one with a root (summary) state of its network (see
 * BNState.determineOneToOneCorrespondences) decides the summary, when every non-stub word of the
 * template has such a state and they all point at the same one.
 */
public class DeterministicStateAssignments {

	public static void initialize() {
	}

	public static BNState findSummary(BNTemplate template) {
		Vector<BNState> summaries = null;
		if (template.input != null) {
			for (Enumeration e = template.input.elements(); e.hasMoreElements();) {
				BNState word = (BNState) e.nextElement();
				if (word.isStub())
					continue;
				// a word without a summary it corresponds to leaves the summary to the cases
				if (word.getOneToOneConcepts() == null)
					return null;
				for (Enumeration ce = word.getOneToOneConcepts().elements(); ce.hasMoreElements();) {
					BNState concept = (BNState) ce.nextElement();
					if (concept.isSummary() && concept.getBNLite() == template.bnlite)
						summaries = VUtils.addIfNot(summaries, concept);
				}
			}
		}
		if (summaries != null && summaries.size() == 1)
			return summaries.firstElement();
		return null;
	}

}
