package document;

import java.util.Vector;

import tokenizer.Token;

import utilities.VUtils;

/**
 * A section of a document: the header line that opens it ("FINDINGS:", "HISTORY:", ...) and the
 * sentences up to the next header. A header is one to four words at the start of a line followed
 * by a colon, written in capitals or ending its line. Text before any header, or the whole of a
 * document without headers, forms a section with no name.
 */
public class Header {

	static final int MAX_HEADER_WORDS = 4;

	public Document document = null;
	public String name = null;
	public Vector<Sentence> sentences = null;

	/** Reads the sections's sentences from the document's token index to the next header. */
	public Header(Document document) {
		this(document, null);
	}

	Header(Document document, String name) {
		this.document = document;
		this.name = name;
		readSentences();
	}

	/** True if the next non-blank line of the document, from its token index, is a header line. */
	public static boolean peekNextHeader(Document document) {
		if (document.tokens == null || document.isNoHeaders())
			return false;
		int i = skipLineBreaks(document, document.tokenIndex);
		return headerColonIndex(document, i) >= 0;
	}

	/**
	 * Reads the header at the document's token index with the sentences of its section, and
	 * moves the token index past them. Returns null at the end of the document.
	 */
	public static Header readNextHeader(Document document) {
		if (document.tokens == null)
			return null;
		int i = skipLineBreaks(document, document.tokenIndex);
		document.tokenIndex = i;
		if (i >= document.tokens.size())
			return null;
		int colon = (document.isNoHeaders() ? -1 : headerColonIndex(document, i));
		if (colon < 0)
			return new Header(document);
		String hname = Token.stringListConcat(new Vector<Token>(document.tokens.subList(i, colon)));
		document.tokenIndex = colon + 1;
		return new Header(document, hname);
	}

	/** True for a history section: a header naming history. */
	public boolean isHistorical() {
		return name != null && name.toLowerCase().indexOf("histor") >= 0;
	}

	/**
	 * Reads sentences from the document's token index up to the next header line (unless the
	 * document has no headers) or the end. A sentence ends after a period, question mark or
	 * exclamation mark, or at a blank line; a sentence without any word is dropped. A document
	 * read without headers has a sentence list, empty when it holds no sentence.
	 */
	void readSentences() {
		Vector<Token> tokens = document.tokens;
		if (document.isNoHeaders() && document.allSentences == null)
			document.allSentences = new Vector<Sentence>(0);
		if (tokens == null)
			return;
		Vector<Token> current = null;
		int i = document.tokenIndex;
		for (; i < tokens.size(); i++) {
			Token token = tokens.elementAt(i);
			if (!document.isNoHeaders() && (i == 0 || tokens.elementAt(i - 1).isLineBreak())
					&& headerColonIndex(document, i) >= 0)
				break;
			if (token.isDoubleNewline()) {
				addSentence(current);
				current = null;
			} else if (!token.isNewline()) {
				current = VUtils.add(current, token);
				if (token.isSentenceEnd()) {
					addSentence(current);
					current = null;
				}
			}
		}
		addSentence(current);
		document.tokenIndex = i;
	}

	/** Makes a sentence of the tokens and files it in this header and in the document. */
	void addSentence(Vector<Token> spanTokens) {
		if (spanTokens == null)
			return;
		boolean hasWord = false;
		for (Token token : spanTokens)
			if (token.isWord())
				hasWord = true;
		if (!hasWord)
			return;
		Sentence sentence = new Sentence(this, spanTokens);
		sentences = VUtils.add(sentences, sentence);
		document.allSentences = VUtils.add(document.allSentences, sentence);
		for (Token token : spanTokens) {
			if (token.isWord()) {
				String word = token.string.toLowerCase();
				document.addToAllWords(word);
				VUtils.pushIfNotHashVector(document.wordSentenceHash, word, sentence);
			}
		}
	}

	static int skipLineBreaks(Document document, int i) {
		while (i < document.tokens.size() && document.tokens.elementAt(i).isLineBreak())
			i++;
		return i;
	}

	/**
	 * Returns the index of the colon closing a header that starts at token i, or -1: one to
	 * MAX_HEADER_WORDS words from the start of a line, then ":", with the words in capitals or
	 * the colon ending the line.
	 */
	static int headerColonIndex(Document document, int i) {
		Vector<Token> tokens = document.tokens;
		if (i >= tokens.size() || (i > 0 && !tokens.elementAt(i - 1).isLineBreak()))
			return -1;
		boolean capitals = true;
		int j = i;
		while (j < tokens.size() && j - i < MAX_HEADER_WORDS && tokens.elementAt(j).isWord()) {
			String str = tokens.elementAt(j).string;
			if (!str.equals(str.toUpperCase()))
				capitals = false;
			j++;
		}
		if (j == i || j >= tokens.size() || !":".equals(tokens.elementAt(j).string))
			return -1;
		boolean endsLine = (j + 1 >= tokens.size() || tokens.elementAt(j + 1).isLineBreak());
		return (capitals || endsLine) ? j : -1;
	}

	@Override
	public String toString() {
		return "[Header: " + name + "]";
	}
}
