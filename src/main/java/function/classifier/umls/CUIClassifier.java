package function.classifier.umls;

import asl.expression.term.Domain;

import function.classifier.Classifier;
import function.classifier.ClassifierStateWrapper;
import function.classifier.ClassifierTree;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import lexicon.Lexicon;
import lexicon.Word;

import utilities.VUtils;

/**
 * The classifier of UMLS interpretation (startup property classifier=umls): a word is wrapped
 * with its CUI word state, and states give the tree of the largest CUI phrase of condition or
 * location type that their words hold.
 */
public class CUIClassifier extends Classifier {

	static TypeConstant cuiType = null;

	public CUIClassifier() {
		super();
		this.name = "umls";
	}

	/**
	 * The type of CUI states, outside the ontology; its function is a CUIClassifier.
	 */
	public static TypeConstant getCUIType() {
		if (cuiType == null) {
			cuiType = new TypeConstant();
			cuiType.name = "cui";
			cuiType.jFuncConstant = new CUIClassifier();
		}
		return cuiType;
	}

	/**
	 * One wrapper holding the CUI word state of the word that the (one-word) string names; null
	 * when the string is no word of a CUI phrase.
	 */
	public Vector getPhraseWrappedStates(Domain domain, String string, int start, int end, int textStart, int textEnd) {
		Word word = (Lexicon.currentLexicon != null) ? Lexicon.currentLexicon.getWord(string) : null;
		if (word == null || word.getStates() == null)
			return null;
		for (Enumeration e = word.getStates().elements(); e.hasMoreElements();) {
			Object state = e.nextElement();
			if (state instanceof CUIState) {
				ClassifierStateWrapper wrapper = new ClassifierStateWrapper(VUtils.listify(state), null, start, end);
				return VUtils.listify(wrapper);
			}
		}
		return null;
	}

	/**
	 * The tree of the CUI phrase of a concept state among the states, or else of the largest CUI
	 * phrase whose words are all words of the word states; null when there is none, or when its
	 * type is neither a condition nor a location.
	 */
	public ClassifierTree createTree(Vector states) {
		if (states == null)
			return null;
		CUIStructure cs = null;
		Vector<CUIState> input = null;
		Vector<Word> words = null;
		for (Enumeration e = states.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof CUIState))
				continue;
			CUIState state = (CUIState) o;
			if (state.isConcept()) {
				if (cs == null)
					cs = state.cuiStructure;
			} else if (state.word != null) {
				input = VUtils.addIfNot(input, state);
				words = VUtils.addIfNot(words, state.word);
			}
		}
		if (cs == null && words != null)
			cs = UMLSStructures.getUMLSStructures().getLargestCUIStructure(words);
		if (cs == null)
			return null;
		TypeConstant type = cs.getType();
		if (!type.isCondition() && !type.isLocation())
			return null;
		return new CUITree(new CUITemplate(cs, input));
	}

	public String toString() {
		return "<CUIClassifier>";
	}

}
