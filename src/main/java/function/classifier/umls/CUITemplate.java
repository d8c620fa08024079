package function.classifier.umls;

import function.classifier.ClassifierTemplate;
import function.classifier.conceptmodel.BNStateInstance;

import java.util.Vector;

import lexicon.Word;

import utilities.VUtils;

/**
 * The instance of a CUI phrase found in a sentence: its CUIStructure (whose type it takes), the
 * CUI word states of its words as input (those of the structure's words when none are given),
 * and the concept state of the CUI as summary state.
 */
public class CUITemplate extends ClassifierTemplate {

	public CUIStructure cuiStructure = null;

	public CUITemplate(CUIStructure cs, Vector<CUIState> input) {
		super(cs.getType());
		this.cuiStructure = cs;
		this.name = cs.CUI;
		this.classifier = (CUIClassifier) CUIClassifier.getCUIType().getFunction();
		if (input == null && cs.words != null)
			for (Word word : cs.words)
				input = VUtils.add(input, CUIState.getCUIState(word));
		this.input = input;
		this.wordInputs = input;
		this.hasWordInputs = (input != null);
		this.hasNonStubWordInputs = (input != null);
		this.summaryState = new BNStateInstance(cs.getConceptState(), 1.0f);
		wrapup();
	}

	/**
	 * The goodness is the probability of the summary state.
	 */
	public void calculateGoodness() {
		goodness = (summaryState != null) ? summaryState.getProbability() : 0.0f;
	}

	public String toString() {
		return "<CUITemplate " + cuiStructure.CUI + " " + cuiStructure.getWordStrings() + " " + type + ">";
	}

}
