package document;

import asl.expression.term.Domain;

import grammar.Grammar;

import java.util.Vector;

import lexicon.Lexicon;

import parse.sentence.Parse;

import tokenizer.Token;

/**
 * A sentence of a document: its text, its word tokens (words, numbers and commas, with
 * character offsets into the document's text), the header whose section holds it, and its
 * parse once parsed.
 */
public class Sentence {

	public String text = null;
	public Vector<Token> tokens = null;
	public Header header = null;
	public Parse parse = null;

	/** Offsets of the sentence's first and last character in the document's text. */
	public int start = -1;
	public int end = -1;

	public Sentence(String text) {
		this.text = text;
	}

	/**
	 * Makes the sentence spanning the given tokens of the header's document, from the first
	 * token's first character to the last token's last.
	 */
	public Sentence(Header header, Vector<Token> spanTokens) {
		this.header = header;
		this.start = spanTokens.firstElement().start;
		this.end = spanTokens.lastElement().end;
		// Line breaks inside the sentence read as blanks; offsets stay those of the document.
		this.text = header.document.getText().substring(start, end + 1).replace('\n', ' ').replace('\r', ' ');
		setTokens(Token.gatherWordTokens(spanTokens));
	}

	/**
	 * Parses the sentence text with the lexicon and grammar (null keeps the knowledge base's),
	 * in the domain (null is the Onyx domain). The parse's token offsets are within the sentence
	 * text; its word tokens line up one to one with this sentence's tokens.
	 */
	public void parse(Domain domain, Lexicon lexicon, Grammar grammar) {
		parse = new Parse(domain, text, lexicon, grammar);
		parse.sentenceObject = this;
		parse.doParse();
	}

	public Header getHeader() {
		return header;
	}

	public void setTokens(Vector<Token> tokens) {
		this.tokens = tokens;
	}

	public Vector<Token> getTokens() {
		return tokens;
	}

	@Override
	public String toString() {
		return "[Sentence: " + text + "]";
	}
}
