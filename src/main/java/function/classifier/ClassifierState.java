package function.classifier;

import asl.expression.term.ObjConstant;

import function.classifier.conceptmodel.BNNode;

import lexicon.Lexicon;
import lexicon.Word;

import utilities.VUtils;

/**
 * A state a classifier can take, named by a word, a phrase or a concept. The state is listed on
 * the lexicon word of its name (see addToWord), and word holds the word of its own name.
 */
public class ClassifierState extends ObjConstant {

	public Word word = null;

	public ClassifierState() {
		super();
	}

	/**
	 * Adds this state to the states of the word in the current lexicon whose string is str, if
	 * that word exists; returns the word or null.
	 */
	public Word addToWord(String str) {
		if (str == null)
			return null;
		Word w = Lexicon.currentLexicon != null ? Lexicon.currentLexicon.getWord(str.toLowerCase()) : null;
		if (w != null)
			w.states = VUtils.addIfNot(w.states, this);
		return w;
	}

	/**
	 * The network node of the state; null for states outside a network.
	 */
	public BNNode getNode() {
		return null;
	}

}
