package asl.expression.term;

import asl.expression.form.sentence.RelSent;

import java.util.Vector;

import utilities.VUtils;

/**
 * An object constant that holds relation sentences about its parts (a case group and its case
 * relations, a tree and the relations of its edges). sentences is null while there are none.
 */
public class SententialTerm extends ObjConstant {

	public Vector<RelSent> sentences = null;

	public SententialTerm() {
	}

	public Vector<RelSent> getSentences() {
		return sentences;
	}

	public void setSentences(Vector<RelSent> sentences) {
		this.sentences = sentences;
	}

	public void addSentence(RelSent sentence) {
		sentences = VUtils.add(sentences, sentence);
	}

	public void addIfNotSentence(RelSent sentence) {
		sentences = VUtils.addIfNot(sentences, sentence);
	}

	/**
	 * Removes the sentence; when none is left, sentences goes back to null.
	 */
	public void removeSentence(RelSent sentence) {
		if (sentences != null) {
			sentences.remove(sentence);
			if (sentences.isEmpty()) {
				sentences = null;
			}
		}
	}
}
