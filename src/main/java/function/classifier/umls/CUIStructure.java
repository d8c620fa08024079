package function.classifier.umls;

import asl.expression.term.Domain;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import lexicon.Word;

/**
 * A UMLS concept phrase: the words that name a concept (CUI) of a semantic type (TUI) in a
 * domain. Its constructor registers it in the UMLSStructures given and gives each of its words a
 * CUIState.
 */
public class CUIStructure {

	public Vector<Word> words = null;
	public Domain domain = null;
	public String CUI = null;
	public String TUI = null;
	public boolean storedInDB = false;
	CUIState conceptState = null;

	public CUIStructure(UMLSStructures umlsStructures, Vector<Word> words, Domain domain, String cui, String tui) {
		this.words = words;
		this.domain = domain;
		this.CUI = cui;
		this.TUI = tui;
		if (words != null) {
			for (Word word : words)
				CUIState.getCUIState(word);
		}
		if (umlsStructures != null)
			umlsStructures.addCUIStructure(this);
	}

	public UMLSTypeInfo getTypeInfo() {
		return UMLSTypeInfo.findByTUI(TUI);
	}

	/**
	 * The ontology type of the TUI; TypeConstant.nullType (neither condition nor location) when
	 * the TUI has none.
	 */
	public TypeConstant getType() {
		UMLSTypeInfo ti = getTypeInfo();
		TypeConstant type = (ti != null) ? ti.getType() : null;
		return (type != null) ? type : TypeConstant.nullType;
	}

	/**
	 * The state that stands for the concept itself, named by the CUI (lower case).
	 */
	public CUIState getConceptState() {
		if (conceptState == null)
			conceptState = new CUIState(this);
		return conceptState;
	}

	public int getWordCount() {
		return (words != null) ? words.size() : 0;
	}

	/**
	 * The words' strings, lower case; null without words.
	 */
	public Vector<String> getWordStrings() {
		Vector<String> strings = null;
		if (words != null) {
			strings = new Vector<String>(0);
			for (Word word : words)
				strings.add(word.string.toLowerCase());
		}
		return strings;
	}

	/**
	 * True when the structure's words are all among the words given.
	 */
	public boolean isCoveredBy(Vector<Word> others) {
		if (words == null || others == null)
			return false;
		for (Enumeration<Word> e = words.elements(); e.hasMoreElements();) {
			if (!others.contains(e.nextElement()))
				return false;
		}
		return true;
	}

	/**
	 * Row of the cuiphrases file: ("word,word" domainID "CUI" "TUI").
	 */
	public String toLispString() {
		String wstr = "";
		Vector<String> strings = getWordStrings();
		if (strings != null) {
			for (int i = 0; i < strings.size(); i++)
				wstr += (i > 0 ? "," : "") + strings.elementAt(i);
		}
		int domainID = (domain != null) ? domain.id : -1;
		return "(" + UMLSTypeInfo.lispString(wstr) + " " + domainID + " " + UMLSTypeInfo.lispString(CUI) + " "
				+ UMLSTypeInfo.lispString(TUI) + ")";
	}

	public String toString() {
		return "<CUI " + CUI + " " + getWordStrings() + " " + TUI + ">";
	}

}
