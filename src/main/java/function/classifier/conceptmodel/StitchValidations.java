package function.classifier.conceptmodel;

import asl.expression.term.Term;

/**
 * Checks on terms stitched together in a parse and on proposed cases: a template counts only
 * with input and a summary state (an untrained network may give none), and a proposed case only
 * with words.
 */
public class StitchValidations {

	public static void initialize() {
	}

	/**
	 * A template within a tree of several terms needs input and a summary state.
	 */
	public static boolean isStitchComplexTermValid(Term term) {
		if (term instanceof BNTemplate)
			return ((BNTemplate) term).input != null && ((BNTemplate) term).summaryState != null;
		return true;
	}

	/**
	 * A template standing alone needs input and a summary state.
	 */
	public static boolean isStitchSingleTermValid(Term term) {
		if (term instanceof BNTemplate)
			return ((BNTemplate) term).input != null && ((BNTemplate) term).summaryState != null;
		return true;
	}

	/**
	 * A case proposed for a text needs a word.
	 */
	public static boolean isToothLocationSingleTermValid(BNCase bncase) {
		return bncase != null && bncase.words != null;
	}

}
