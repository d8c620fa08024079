package function.classifier.umls;

import asl.expression.term.Term;

import java.util.Vector;

import parse.sentence.Parse;

/**
 * The interpretation tree of a CUI phrase: a CUITemplate with no edges, or a tree that unifies
 * one with others (built through ClassifierTree.create).
 */
public class CUITree extends function.classifier.ClassifierTree {

	public CUITree(CUITemplate template) {
		super(template);
		wrapup();
	}

	public CUITree(Term term, Vector edges) {
		super(term, edges);
		wrapup();
	}

	/**
	 * The CUI phrase of the root template; null when the root is no CUITemplate.
	 */
	public CUIStructure getCUIStructure() {
		return (term instanceof CUITemplate) ? ((CUITemplate) term).cuiStructure : null;
	}

	/**
	 * The goodness of the root template.
	 */
	public void calculateGoodness() {
		goodness = (term != null) ? term.goodness : 0.0f;
	}

	public Term getSummary() {
		return term.getSummary();
	}

	public String toString() {
		return "<CUITree " + term + ">";
	}

	public String toSummaryString() {
		CUIStructure cs = getCUIStructure();
		return (cs != null) ? cs.CUI + ":" + cs.getWordStrings() : toString();
	}

	public String toContentString(Parse parse) {
		return toString();
	}

}
