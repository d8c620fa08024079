package document;

import function.classifier.conceptmodel.BNTree;

import java.util.Vector;

import parse.sentence.Phrase;

import tokenizer.Token;

/**
 * One finding of a document's XML output: a condition tree found in a phrase of a sentence,
 * written with the phrase's text span in the document and the tree's concept and state. The
 * findings of one output are gathered between initialize() and getXML().
 */
public class XMLFinding {

	static Vector<XMLFinding> findings = null;

	public int id = 0;
	public Sentence sentence = null;
	public BNTree tree = null;

	/** Offsets of the phrase in the document's text, end inclusive. */
	public int start = -1;
	public int end = -1;
	public String text = null;

	XMLFinding(int id, Sentence sentence, Phrase phrase, BNTree tree) {
		this.id = id;
		this.sentence = sentence;
		this.tree = tree;
		this.text = phrase.string;
		// The phrase's start and end are word token positions, which match the sentence's tokens.
		Vector<Token> tokens = sentence.tokens;
		if (tokens != null && phrase.start >= 0 && phrase.end < tokens.size() && phrase.start <= phrase.end) {
			this.start = tokens.elementAt(phrase.start).start;
			this.end = tokens.elementAt(phrase.end).end;
			if (sentence.header != null && sentence.header.document != null)
				this.text = sentence.header.document.getText().substring(start, end + 1);
		}
	}

	/** Starts a new set of findings. */
	public static void initialize() {
		findings = new Vector<XMLFinding>(0);
	}

	/** Adds a finding for a condition tree, once per tree. */
	public static void addFinding(Sentence sentence, Phrase phrase, BNTree tree) {
		if (findings == null)
			initialize();
		for (XMLFinding finding : findings)
			if (finding.tree == tree)
				return;
		findings.add(new XMLFinding(findings.size() + 1, sentence, phrase, tree));
	}

	/** Returns the findings as XML elements, one per line group. */
	public static String getXML() {
		StringBuffer sb = new StringBuffer();
		if (findings != null)
			for (XMLFinding finding : findings)
				sb.append(finding.toXML());
		return sb.toString();
	}

	String toXML() {
		String xml = "  <finding id=\"" + id + "\"";
		if (start >= 0)
			xml += " start=\"" + start + "\" end=\"" + end + "\"";
		if (sentence.header != null && sentence.header.name != null)
			xml += " section=\"" + escape(sentence.header.name) + "\"";
		xml += ">\n";
		xml += "    <text>" + escape(text) + "</text>";
		xml += tree.toXML(sentence, 2);
		xml += "\n  </finding>\n";
		return xml;
	}

	static String escape(String str) {
		if (str == null)
			return "";
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
