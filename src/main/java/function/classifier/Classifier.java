package function.classifier;

import asl.expression.term.Domain;
import asl.expression.term.JFuncConstant;

import java.util.Vector;

import utilities.VUtils;

/**
 * A classifier is the function linked to a type: it maps phrase strings to wrapped classifier
 * states and builds classifier trees from states. Subclasses give the real behaviour.
 */
public class Classifier extends JFuncConstant {

	public Classifier() {
		super();
	}

	/**
	 * Builds the tree of the given states; null when this classifier builds none.
	 */
	public ClassifierTree createTree(Vector states) {
		return null;
	}

	public ClassifierTree createTree(ClassifierState state) {
		return createTree(VUtils.listify(state));
	}

	/**
	 * Wrappers for the states whose name or synonym is the (lower-case) string; start and end
	 * are word token indexes, textStart and textEnd character offsets. Null when none.
	 */
	public Vector getPhraseWrappedStates(Domain domain, String string, int start, int end, int textStart, int textEnd) {
		return null;
	}

}
