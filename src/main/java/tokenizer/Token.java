package tokenizer;

import document.Document;

import function.classifier.ClassifierStateWrapper;

import java.util.Enumeration;
import java.util.Vector;

import lexicon.Lexicon;
import lexicon.Word;

import utilities.VUtils;

/**
 * A piece of a document's text: a word, a number, a comma, another punctuation mark, a newline or
 * a double newline (a blank line). start and end are character offsets in the document's text,
 * end inclusive. A word or number token holds the lexicon's Word for its lower-cased string, if
 * any (tooth numbers are dictionary words).
 */
public class Token {

	public static final int WORD = 1;
	public static final int NUMBER = 2;
	public static final int COMMA = 3;
	public static final int PUNCTUATION = 4;
	public static final int NEWLINE = 5;
	public static final int DOUBLE_NEWLINE = 6;

	static final String[] typeStrings = { null, "word", "num", "comma", "punctuation", "newline", "double-newline" };

	public int type = 0;
	public String string = null;
	public int start = 0;
	public int end = 0;
	public Word word = null;

	public Token(int type, String string, int start, int end) {
		this.type = type;
		this.string = string;
		this.start = start;
		this.end = end;
		if ((type == WORD || type == NUMBER) && Lexicon.currentLexicon != null)
			this.word = Lexicon.currentLexicon.getWord(string.toLowerCase());
	}

	/**
	 * Splits the document's text into tokens. Spaces and tabs separate tokens; a line break
	 * gives a newline token, and two or more line breaks with only blanks between them give one
	 * double newline token. A word is a run of letters and digits starting with a letter, with
	 * inner hyphens and apostrophes; a number is a run of digits with an optional decimal part.
	 */
	public static Vector<Token> readTokensFromInput(Document document) {
		Vector<Token> tokens = null;
		String text = document.getText();
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r') {
				int start = -1, last = -1, count = 0;
				int j = i;
				while (j < len) {
					char cj = text.charAt(j);
					if (cj == '\n') {
						if (start < 0)
							start = j;
						last = j;
						count++;
					} else if (cj != '\r' && cj != ' ' && cj != '\t')
						break;
					j++;
				}
				if (start < 0) {
					i = j;
					continue;
				}
				// Blanks after the last line break belong to the next line.
				i = last + 1;
				int type = (count > 1 ? DOUBLE_NEWLINE : NEWLINE);
				tokens = VUtils.add(tokens, new Token(type, text.substring(start, last + 1), start, last));
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetter(c)) {
				int j = i + 1;
				while (j < len) {
					char cj = text.charAt(j);
					if (Character.isLetterOrDigit(cj))
						j++;
					else if ((cj == '-' || cj == '\'') && j + 1 < len && Character.isLetterOrDigit(text.charAt(j + 1)))
						j++;
					else
						break;
				}
				tokens = VUtils.add(tokens, new Token(WORD, text.substring(i, j), i, j - 1));
				i = j;
			} else if (Character.isDigit(c)) {
				int j = i + 1;
				while (j < len && Character.isDigit(text.charAt(j)))
					j++;
				if (j + 1 < len && text.charAt(j) == '.' && Character.isDigit(text.charAt(j + 1))) {
					j++;
					while (j < len && Character.isDigit(text.charAt(j)))
						j++;
				}
				tokens = VUtils.add(tokens, new Token(NUMBER, text.substring(i, j), i, j - 1));
				i = j;
			} else {
				int type = (c == ',' ? COMMA : PUNCTUATION);
				tokens = VUtils.add(tokens, new Token(type, String.valueOf(c), i, i));
				i++;
			}
		}
		return tokens;
	}

	/**
	 * Returns the tokens a sentence parse works on: words, numbers and commas, in order.
	 */
	public static Vector<Token> gatherWordTokens(Vector tokens) {
		Vector<Token> wordTokens = null;
		if (tokens != null) {
			Enumeration e = tokens.elements();
			while (e.hasMoreElements()) {
				Token token = (Token) e.nextElement();
				if (token.isWord() || token.isNumber() || token.isComma())
					wordTokens = VUtils.add(wordTokens, token);
			}
		}
		return wordTokens;
	}

	/**
	 * Returns the token strings joined by blanks, with no blank before a comma or other
	 * punctuation; null for null or no tokens.
	 */
	public static String stringListConcat(Vector tokens) {
		if (tokens == null || tokens.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		Enumeration e = tokens.elements();
		while (e.hasMoreElements()) {
			Token token = (Token) e.nextElement();
			if (sb.length() > 0 && !token.isComma() && !token.isPunctuation())
				sb.append(' ');
			sb.append(token.string);
		}
		return sb.toString();
	}

	/**
	 * Returns the phrase type named by the last token's word: "np" for a noun, "ap" for an
	 * adjective, otherwise null.
	 */
	public static String determinePhraseType(Vector<Token> tokens) {
		if (tokens == null || tokens.isEmpty())
			return null;
		Word word = tokens.lastElement().getWord();
		if (word != null) {
			if (word.isNoun())
				return "np";
			if (word.isAdjective())
				return "ap";
		}
		return null;
	}

	/**
	 * Wraps the states named by each word token's Word. Token indexes in the wrappers are
	 * positions within the given vector.
	 */
	public static Vector getClassifierStateWrappers(Vector<Token> tokens) {
		Vector wrappers = null;
		if (tokens != null) {
			for (int i = 0; i < tokens.size(); i++) {
				Token token = tokens.elementAt(i);
				if (token.word != null && token.word.getStates() != null && !token.word.getStates().isEmpty()) {
					ClassifierStateWrapper wrapper = new ClassifierStateWrapper(token.word.getStates(), token, i, i);
					wrappers = VUtils.add(wrappers, wrapper);
				}
			}
		}
		return wrappers;
	}

	public boolean isWord() {
		return type == WORD;
	}

	public boolean isNumber() {
		return type == NUMBER;
	}

	public boolean isComma() {
		return type == COMMA;
	}

	public boolean isPunctuation() {
		return type == PUNCTUATION;
	}

	public boolean isNewline() {
		return type == NEWLINE;
	}

	public boolean isDoubleNewline() {
		return type == DOUBLE_NEWLINE;
	}

	/** True for a newline or a double newline. */
	public boolean isLineBreak() {
		return type == NEWLINE || type == DOUBLE_NEWLINE;
	}

	/** True for a period, question mark or exclamation mark. */
	public boolean isSentenceEnd() {
		return type == PUNCTUATION && (".".equals(string) || "?".equals(string) || "!".equals(string));
	}

	public String getTypeString() {
		return typeStrings[type];
	}

	public String getString() {
		return string;
	}

	public Word getWord() {
		return word;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return "<" + getTypeString() + ":\"" + (isLineBreak() ? "\\n" : string) + "\"," + start + "-" + end + ">";
	}
}
