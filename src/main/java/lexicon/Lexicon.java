package lexicon;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mysql.AccessDB;

import utilities.VUtils;

/**
 * The dictionary: Words by their lower-cased string. The lexicon made last is the current one,
 * which the tokenizer and the network states look words up in.
 */
public class Lexicon {

	/** The lexicon in use: the last one created. */
	public static Lexicon currentLexicon = null;

	public Hashtable<String, Word> wordHash = new Hashtable<String, Word>();

	public Lexicon() {
		currentLexicon = this;
	}

	/** Reads the dictionary table into a new lexicon and links each word to its base. */
	public static Lexicon createFromMySQL() {
		Lexicon lexicon = new Lexicon();
		AccessDB.lexiconReadMySQL(lexicon);
		lexicon.resolveBases();
		return lexicon;
	}

	void addWord(Word word) {
		wordHash.put(word.string.toLowerCase(), word);
	}

	/** Returns the word with this string (any case), or null if the lexicon does not hold it. */
	public Word getWord(String string) {
		if (string == null)
			return null;
		return wordHash.get(string.toLowerCase());
	}

	/**
	 * Returns the Words for the strings; a string the lexicon does not hold gets a word outside
	 * the lexicon, so no string is left out.
	 */
	public Vector<Word> getWords(Vector<String> strings) {
		Vector<Word> words = null;
		if (strings != null) {
			for (String string : strings) {
				Word word = getWord(string);
				words = VUtils.add(words, word != null ? word : new Word(null, string, null, null, null, null, null, null));
			}
		}
		return words;
	}

	/** Returns all words, sorted by string. */
	public Vector<Word> getAllWords() {
		Vector<Word> words = new Vector<Word>(wordHash.values());
		Collections.sort(words, new Comparator<Word>() {
			public int compare(Word w1, Word w2) {
				return w1.string.compareTo(w2.string);
			}
		});
		return words;
	}

	/** Sets each word's base Word from its base string, and adds the word to its base's variants. */
	public void resolveBases() {
		for (Enumeration<Word> e = wordHash.elements(); e.hasMoreElements();) {
			Word word = e.nextElement();
			if (word.baseString != null) {
				word.base = getWord(word.baseString);
				if (word.base != null)
					word.base.wordVariants = VUtils.addIfNot(word.base.wordVariants, word);
			}
		}
	}

	/** Returns the dictionary file text: a quoted list of one row per word (see Word.toLispString). */
	public String toLispString() {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		for (Word word : getAllWords())
			sb.append(word.toLispString() + "\n");
		sb.append(")\n");
		return sb.toString();
	}
}
