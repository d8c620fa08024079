package function.classifier.umls;

import java.util.Vector;

import tokenizer.Token;

/**
 * A CUI phrase found in a sentence: the structure and the word tokens that spell it, with the
 * indexes of the first and last token within the tokens searched.
 */
public class CUIStructureWrapper {

	public CUIStructure cuiStructure = null;
	public Vector<Token> tokens = null;
	public int start = -1;
	public int end = -1;

	public CUIStructureWrapper(CUIStructure cuiStructure, Vector<Token> tokens, int start, int end) {
		this.cuiStructure = cuiStructure;
		this.tokens = tokens;
		this.start = start;
		this.end = end;
	}

	public CUIStructure getCuiStructure() {
		return cuiStructure;
	}

	/**
	 * True when this phrase's tokens lie within the other's, and the other spans more.
	 */
	public boolean isCoveredBy(CUIStructureWrapper other) {
		return other.start <= start && end <= other.end && (other.end - other.start) > (end - start);
	}

	public String toString() {
		return "<" + start + ":" + end + "=" + cuiStructure + ">";
	}

}
