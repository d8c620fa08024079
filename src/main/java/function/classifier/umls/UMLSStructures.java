package function.classifier.umls;

import asl.expression.term.Domain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import tokenizer.Token;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * The registry of the CUI phrases (CUIStructures), indexed by CUI and by word, and the finder of
 * the CUI phrases in a sequence of tokens. One instance is in use (getUMLSStructures); in MySQL
 * mode it is filled from the UMLS database named by Onyx.umlsMySQLConnectionString, when set
 * (tables srdef and cuiphrases, see sql/umls-schema.sql), in file mode from the tuiInfo and
 * cuiphrases files.
 */
public class UMLSStructures {

	static UMLSStructures umlsStructures = null;

	public Vector<CUIStructure> allCUIStructures = null;
	// lower-case CUI -> structures
	public Hashtable<String, Vector<CUIStructure>> cuiHash = new Hashtable<String, Vector<CUIStructure>>();
	// lower-case word string -> structures holding the word
	public Hashtable<String, Vector<CUIStructure>> wordHash = new Hashtable<String, Vector<CUIStructure>>();

	public Lexicon lexicon = null;

	public UMLSStructures() {
		this.lexicon = Lexicon.currentLexicon;
	}

	/**
	 * Drops the structures and semantic types in use; the next getUMLSStructures makes them anew.
	 */
	public static void initialize() {
		umlsStructures = null;
		UMLSTypeInfo.initialize();
	}

	/**
	 * The instance in use, made on first call and whenever the current lexicon has changed (its
	 * structures hold the words of one lexicon); in MySQL mode it is read from the UMLS database.
	 */
	public static UMLSStructures getUMLSStructures() {
		if (umlsStructures == null || umlsStructures.lexicon != Lexicon.currentLexicon) {
			umlsStructures = new UMLSStructures();
			Onyx onyx = Onyx.ONYX;
			if (onyx != null && onyx.useMySQL() && onyx.umlsMySQLConnectionString != null)
				umlsStructures.readMySQL(onyx.umlsMySQLConnectionString);
		}
		return umlsStructures;
	}

	/**
	 * Registers the structure. One registered before with the same CUI and word strings (read
	 * again, with the words of a newer lexicon) gives way to it.
	 */
	public void addCUIStructure(CUIStructure cs) {
		if (cs.CUI == null)
			return;
		String key = cs.CUI.toLowerCase();
		Vector<String> strings = cs.getWordStrings();
		Vector<CUIStructure> v = cuiHash.get(key);
		if (v != null) {
			for (CUIStructure old : v) {
				if (strings == null ? old.words == null : strings.equals(old.getWordStrings())) {
					v.setElementAt(cs, v.indexOf(old));
					allCUIStructures.setElementAt(cs, allCUIStructures.indexOf(old));
					if (strings != null) {
						for (String str : strings) {
							Vector<CUIStructure> wv = wordHash.get(str);
							// a word the phrase repeats was replaced already
							if (wv.contains(old))
								wv.setElementAt(cs, wv.indexOf(old));
						}
					}
					return;
				}
			}
		}
		cuiHash.put(key, VUtils.add(v, cs));
		allCUIStructures = VUtils.add(allCUIStructures, cs);
		if (strings != null) {
			for (String str : strings)
				wordHash.put(str, VUtils.addIfNot(wordHash.get(str), cs));
		}
	}

	public Vector<CUIStructure> getAllCUIStructures() {
		return allCUIStructures;
	}

	/**
	 * The structures of the CUI (any case); null when none.
	 */
	public Vector<CUIStructure> getCUIStructures(String cui) {
		return (cui != null) ? cuiHash.get(cui.toLowerCase()) : null;
	}

	/**
	 * Every CUI phrase spelled by consecutive tokens (words compared without case), in order of
	 * the first token; null when none.
	 */
	public Vector<CUIStructureWrapper> getCUIStructuresFromTokens(Vector<Token> tokens) {
		Vector<CUIStructureWrapper> wrappers = null;
		if (tokens == null)
			return null;
		for (int i = 0; i < tokens.size(); i++) {
			Token first = tokens.elementAt(i);
			if (first.string == null)
				continue;
			Vector<CUIStructure> candidates = wordHash.get(first.string.toLowerCase());
			if (candidates == null)
				continue;
			for (CUIStructure cs : candidates) {
				Vector<String> strings = cs.getWordStrings();
				int last = i + strings.size() - 1;
				if (last >= tokens.size())
					continue;
				boolean matches = true;
				for (int j = 0; j < strings.size() && matches; j++) {
					String tstr = tokens.elementAt(i + j).string;
					matches = (tstr != null && tstr.equalsIgnoreCase(strings.elementAt(j)));
				}
				if (matches) {
					Vector<Token> subTokens = new Vector<Token>(tokens.subList(i, last + 1));
					wrappers = VUtils.add(wrappers, new CUIStructureWrapper(cs, subTokens, i, last));
				}
			}
		}
		return wrappers;
	}

	/**
	 * The phrases that no other phrase of the list covers with a longer span; null for null.
	 */
	public Vector<CUIStructureWrapper> getCoveringCuiStructures(Vector<CUIStructureWrapper> wrappers) {
		Vector<CUIStructureWrapper> covering = null;
		if (wrappers != null) {
			for (CUIStructureWrapper cw : wrappers) {
				boolean covered = false;
				for (Enumeration<CUIStructureWrapper> e = wrappers.elements(); e.hasMoreElements() && !covered;)
					covered = cw.isCoveredBy(e.nextElement());
				if (!covered)
					covering = VUtils.add(covering, cw);
			}
		}
		return covering;
	}

	/**
	 * The structure with the most words whose words are all among the words given (the first
	 * found on a tie); null when none.
	 */
	public CUIStructure getLargestCUIStructure(Vector words) {
		CUIStructure largest = null;
		if (words != null) {
			for (Enumeration e = words.elements(); e.hasMoreElements();) {
				Word word = (Word) e.nextElement();
				Vector<CUIStructure> v = (word.string != null) ? wordHash.get(word.string.toLowerCase()) : null;
				if (v != null) {
					for (CUIStructure cs : v) {
						if (cs.isCoveredBy(words) && (largest == null || cs.getWordCount() > largest.getWordCount()))
							largest = cs;
					}
				}
			}
		}
		return largest;
	}

	/**
	 * Reads the semantic types (srdef rows of record type STY) and the CUI phrases (cuiphrases
	 * rows) of the UMLS database. Errors are printed, and what was read is kept.
	 */
	public void readMySQL(String connectionString) {
		Connection connection = null;
		try {
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager.getConnection(connectionString);
			PreparedStatement ps = connection.prepareStatement("select rt, ui, sty_rl, def from srdef where rt = ?");
			ps.setString(1, "STY");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				new UMLSTypeInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
			}
			rs.close();
			ps.close();
			ps = connection.prepareStatement("select words, domain, cui, tui from cuiphrases");
			rs = ps.executeQuery();
			while (rs.next()) {
				Vector<String> wstrings = StrUtils.stringList(rs.getString(1), ',');
				Vector<Word> words = (Lexicon.currentLexicon != null) ? Lexicon.currentLexicon.getWords(wstrings) : null;
				Domain domain = Domain.findByID(rs.getInt(2));
				CUIStructure cs = new CUIStructure(this, words, domain, rs.getString(3), rs.getString(4));
				cs.storedInDB = true;
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			System.out.println("UMLS database: " + e.getMessage());
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
