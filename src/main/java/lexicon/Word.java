package lexicon;

import function.classifier.ClassifierState;

import java.util.Vector;

import utilities.StrUtils;

/**
 * A dictionary entry: the word's string, its base form (baseString, and the base Word once it is
 * looked up), the words whose base it is (wordVariants), parts of speech, form types and values,
 * variants and spelling variants, and the network states named by the word (states, filled by
 * the states themselves when they are created).
 */
public class Word {

	public Lexicon lexicon = null;
	public String string = null;
	public String baseString = null;
	public Word base = null;
	public Vector<Word> wordVariants = null;
	public Vector<String> partsOfSpeech = null;
	public Vector<String> formTypes = null;
	public Vector<String> formValues = null;
	public Vector<String> variants = null;
	public Vector<String> spellingVariants = null;
	public Vector<ClassifierState> states = null;

	/**
	 * Creates the word and stores it in the lexicon under its lower-cased string, replacing an
	 * earlier word with that string. The base is kept as a string; Lexicon.resolveBases (or the
	 * reader) links it to the base Word.
	 */
	public Word(Lexicon lexicon, String string, String base, Vector partsOfSpeech, Vector formTypes,
			Vector formValues, Vector variants, Vector spellingVariants) {
		this.lexicon = lexicon;
		this.string = string;
		this.baseString = base;
		this.partsOfSpeech = partsOfSpeech;
		this.formTypes = formTypes;
		this.formValues = formValues;
		this.variants = variants;
		this.spellingVariants = spellingVariants;
		if (lexicon != null && string != null)
			lexicon.addWord(this);
	}

	public boolean isPartOfSpeech(String pos) {
		return partsOfSpeech != null && partsOfSpeech.contains(pos);
	}

	public boolean isNoun() {
		return isPartOfSpeech("n");
	}

	public boolean isAdjective() {
		return isPartOfSpeech("adj");
	}

	public Vector<ClassifierState> getStates() {
		return states;
	}

	public String getString() {
		return string;
	}

	/**
	 * The base Word; a word of the base string, outside the lexicon, when the lexicon does not
	 * hold it.
	 */
	public Word getBase() {
		if (base == null && baseString != null && baseString.length() > 0)
			return new Word(null, baseString, null, null, null, null, null, null);
		return base;
	}

	public Vector<String> getPartsOfSpeech() {
		return partsOfSpeech;
	}

	public Vector<String> getFormTypes() {
		return formTypes;
	}

	public Vector<String> getFormValues() {
		return formValues;
	}

	public Vector<String> getVariants() {
		return variants;
	}

	public Vector<String> getSpellingVariants() {
		return spellingVariants;
	}

	/**
	 * Returns the dictionary file row that FileIO.loadDictionaryFile reads back:
	 * ("word" "base" "pos,pos" "variant,variant"). The fourth column is read into the spelling
	 * variants, so it is written from them. Absent values are written as "".
	 */
	public String toLispString() {
		String bstr = (base != null ? base.string : baseString);
		return "(\"" + string + "\" \"" + (bstr != null ? bstr : "") + "\" \"" + listString(partsOfSpeech) + "\" \""
				+ listString(spellingVariants) + "\")";
	}

	static String listString(Vector v) {
		String str = StrUtils.stringListConcat(v, ",");
		return (str != null ? str : "");
	}

	@Override
	public String toString() {
		return "<Word:" + string + ">";
	}
}
