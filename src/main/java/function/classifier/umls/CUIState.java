package function.classifier.umls;

import function.classifier.ClassifierState;

import lexicon.Word;

/**
 * A state of the UMLS classifier. A word state is named by a word of some CUI phrase and is
 * listed among that word's states; a concept state is named by a CUI (lower case) and stands for
 * the concept of its CUIStructure, the summary of a CUITemplate.
 */
public class CUIState extends ClassifierState {

	public CUIStructure cuiStructure = null;

	/**
	 * The word state named by the string; it adds itself to the states of the lexicon word of
	 * that string.
	 */
	public CUIState(String name) {
		super();
		this.name = name.toLowerCase();
		this.type = CUIClassifier.getCUIType();
		this.word = addToWord(this.name);
	}

	/**
	 * The concept state of the structure.
	 */
	public CUIState(CUIStructure cs) {
		this(cs.CUI);
		this.cuiStructure = cs;
	}

	/**
	 * The word's CUI word state, made when the word has none yet.
	 */
	public static CUIState getCUIState(Word word) {
		if (word.states != null) {
			for (Object state : word.states) {
				if (state instanceof CUIState)
					return (CUIState) state;
			}
		}
		return new CUIState(word.string);
	}

	public boolean isConcept() {
		return cuiStructure != null;
	}

	public String toString() {
		return name;
	}

}
