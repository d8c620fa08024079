package document;

import asl.KB;
import asl.expression.Expression;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.Domain;
import asl.expression.term.ObjConstant;
import asl.expression.term.UserObject;

import com.mysql.jdbc.Clob;
import com.mysql.jdbc.PreparedStatement;

import fenneNo.FenneNo;

import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNTemplate;
import function.classifier.conceptmodel.BNTree;
import function.classifier.conceptmodel.ParseInterpretation;

import grammar.Grammar;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lexicon.Lexicon;

import mysql.AccessDB;

import onyx.Onyx;

import parse.sentence.Phrase;

import tokenizer.Token;

import utilities.FUtils;
import utilities.SetUtils;
import utilities.StrUtils;
import utilities.VUtils;

/**********************************************************************
 *
 *	Entity:			Document
 *
 *	Purpose:		To keep track of a single document in some domain and associated information.
 *
 **********************************************************************/

public class Document extends ObjConstant {

	/** The domain that this document is defined in */
	public Domain domain = null;

	public String filePath = null;

	/** A list of tokens from the document. */
	Vector<Token> tokens = null;
	/** regex Tokens  */
	Vector<Token> regexTokens = null;
	Hashtable<Integer, Token> regExTokenHash = null;

	/** The index of the token for the currently processed sentence */
	public int tokenIndex = 0;

	/** The index of the current condition in the document */
	int conditionIndex = 0;

	/** The text of the document. */
	public String text = null;

	/** A list of all the headers in the document. */
	Vector<Header> headers = null;

	/**
	 * hashtable for storing all headers in document (used in placeholding text)
	 **/
	Hashtable<String, Vector<String>> headerHash = null;

	/** A vector all the sentences in the document. */
	Vector<Sentence> allSentences = null;

	/** A Hashtable of all the words in the document. */
	Hashtable<String, String> allWordHash = new Hashtable<String, String>();

	/** Maps words to the sentences in the document that contain them. */
	Hashtable<String, Vector> wordSentenceHash = new Hashtable<String, Vector>();

	/** The text index is used to point to the current location in the text */
	public int textIndex = 0;

	/** A set of BNCaseGroups that have been defined in the orginal text */
	public Vector<BNCaseGroup> caseGroups = new Vector<BNCaseGroup>(0);

	/** A symbolic knowledge base representation of the text */
	KB symbolicKB = null;

	/** The selection start and end points in the text */
	int selectionStart = 0;

	/** The selection start and end points in the text */
	int selectionEnd = 0;

	/** True if the text has been edited since last updating */
	boolean textWasEdited = false;

	/**
	 * The parent document is non-null if this is derived from another document
	 */
	Document parent = null;

	/** A list of all the symbols that are considered significant punctuation */
	char[] significantPunctuation = { ',', ';', ':', '?', '.' };

	/** An empty document */
	public static Document emptyDocument = new Document();

	/** A hashtable of all documents, keyed by id */
	public static Hashtable documentHash = new Hashtable();

	/** A list of all the documents that have been defined */
	public static Vector<Document> allDocuments = new Vector<Document>(0);

	/**
	 * A hashtable of all words that have occurred in any document
	 **/
	public static Hashtable allDocumentWordHash = new Hashtable();

	/**
	 * temporarily, stores ordered conditions in the doc currently being parsed
	 **/
	Vector<UserObject> orderedConditions = null;

	/** The currently tracked document */
	static Document currentDocument = null;

	/**
	 * A document put together with no headers but based on articles of text.
	 */
	boolean isNoHeaders = false;

	public Document() {
		super();
	}

	/**
	 * Constructor that sets the id, name, domain, description and file path
	 * of the document and registers it.
	 */
	public Document(int id, String name, Domain domain, String description, String filepath) {
		// The domain must be non-null because the document is added to it below. A negative id
		// still puts the document in allDocuments, but not in documentHash.
		this.id = id;
		this.name = name;
		this.domain = domain;
		this.description = description;
		this.filePath = filepath;
		if (id >= 0)
			documentHash.put(new Integer(id), this);
		allDocuments.add(this);
		this.domain.addDocument(this);
	}

	/**
	 * Constructor that sets the text of an unnamed document.
	 */
	public Document(String text) {
		// A document made from text alone has no domain.
		this("NoName", null, text);
	}

	/**
	 * Constructor that sets the name, domain and text of the document.
	 */
	public Document(String name, Domain domain, String text) {
		this(name, domain, text, false);

	}

	/**
	 * Constructor that sets the name, domain, text and headers of the document.
	 */
	public Document(String name, Domain domain, String text, Hashtable<String, Vector<String>> headerHash) {

		this(name, domain, text, false);
		this.headerHash = headerHash;

	}

	/**
	 * Constructor that sets the name, domain and text of the document,
	 * optionally lowercasing the text.
	 */
	public Document(String name, Domain domain, String text, boolean toLowerCase) {
		this.name = name;
		this.domain = domain;
		this.text = text;
		// Lowercasing happens before tokenizing, so tokens come from the lowercased text.
		if (this.text != null) {
			if (toLowerCase)
				this.text = this.text.toLowerCase();
		}
		// Tokenizing reads this document, so the text must be assigned first. Null or empty text
		// leaves tokens null.
		if (text != null && text.length() > 0)
			tokens = Token.readTokensFromInput(this);
	}

	/**
	 * A token-built document is not registered in any list or hash. Its description is the same as
	 * its name.
	 */
	public Document(String name, Domain domain, Vector tokens) {
		this.description = name;
		this.name = name;
		this.domain = domain;
		this.tokens = tokens;
		this.text = Token.stringListConcat(tokens);
	}

	public static void storeFileDocuments(String dirname, Domain domain) {
		File sourcedir = new File(dirname);
		if (!sourcedir.exists())
			return;
		File[] files = sourcedir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.isFile())
				continue;
			String filename = file.getName();
			// Names starting with '.' are skipped. Files already known by name in this domain are
			// not written again.
			if (filename.charAt(0) == '.')
				continue;
			String filepath = file.getAbsolutePath();
			Document document = Document.findByName(filename, domain);
			if (document == null) {
				// The constructor leaves a negative id out of documentHash, so the hash entry is
				// made here under the id that writing gives the document.
				document = new Document(-1, filename, domain, filename, filepath);
				try {
					document.writeMySQL(Onyx.ONYX);
				} catch (Exception e) {
					e.printStackTrace();
				}
				documentHash.put(new Integer(document.id), document);
			}
		}
	}

	/**
	 * Adds a BNCaseGroup to this report, if it's not already there.
	 */
	public void addCaseGroup(BNCaseGroup group) {
		// The same group is never added twice.
		this.caseGroups = VUtils.addIfNot(this.caseGroups, group);
	}

	/** Returns true if this document is a gold standard document */
	public boolean isGoldStandard() {
		// The match ignores case (names are read back lower-cased) and needs a position above 0,
		// so a name that starts with "GOLD" does not count. Names built as "<name> (GOLD)" always do.
		return name.toUpperCase().indexOf("GOLD") > 0;
	}

	/** Returns true if this document is from a given domain */
	public boolean isDomain(String domainname) {
		return domain.name.equals(domainname);
	}

	/** Returns a vector of all documents in the Gold Standard */
	public static Vector gatherGoldStandardDocuments() {
		Vector gsdocs = null;
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			if (doc.isGoldStandard())
				gsdocs = VUtils.add(gsdocs, doc);
		}
		return gsdocs;
	}

	/** Returns all documents that are from a given domain */
	public static Vector getDomainDocuments(Domain domain) {
		Vector docs = null;
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			if (domain.equals(doc.domain))
				docs = VUtils.add(docs, doc);
		}
		return docs;
	}

	// ************************************************************************
	// *** PARSING *** PARSING *** PARSING *** PARSING *** PARSING ***
	// ************************************************************************

	/**
	 * Resets the document.
	 */
	public void reset() {
		this.tokens = null;
		this.allSentences = null;
		this.tokenIndex = 0;
		this.headers = null;
		this.allWordHash = new Hashtable<String, String>();
		this.textIndex = 0;
	}

	/** All sentences are analyzed and tokens read */
	public void analyzeSentences() {
		// Tokens are read only once and reused on later calls until reset.
		if (tokens == null)
			tokens = Token.readTokensFromInput(this);
		if (allSentences == null && tokens != null && !tokens.isEmpty()) {
			Header header = null;
			// this is information at the beginning of an article before any
			// headers that is an orphan set of sentences
			if (!Header.peekNextHeader(this)) {
				header = new Header(this);
				this.headers = VUtils.add(headers, header);
			}
			// reading each next header will read all sentences until the next
			// header
			while ((header = Header.readNextHeader(this)) != null)
				if (header.sentences != null && header.sentences.size() > 0)
					headers = VUtils.add(headers, header);
		}
		// If header analysis produced no sentence list, the whole document is treated as one block
		// without headers.
		if (allSentences == null)
			analyzeSentencesNoHeader();
	}

	/** All sentences are gathered together as just one big document */
	public void analyzeSentencesNoHeader() {
		this.setNoHeaders(true);
		// Words go into the global word hash only when tokens are read here. Tokens read elsewhere
		// do not add to it.
		if (tokens == null) {
			tokens = Token.readTokensFromInput(this);
			if (tokens != null) {
				Enumeration e = tokens.elements();
				while (e.hasMoreElements()) {
					Token token = (Token) e.nextElement();
					if (token.isWord() && token.string != null) {
						String word = token.string.toLowerCase();
						allDocumentWordHash.put(word, word);
					}
				}
			}
		}
		if (allSentences == null) {
			Header header = new Header(this);
			headers = VUtils.add(headers, header);
		}
	}

	/** The sentences of every document are gathered without headers */
	public static void analyzeAllDocumentSentencesNoHeader() {
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			doc.analyzeSentencesNoHeader();
		}
	}

	/** Returns all documents containing any of a group of words of interest */
	public static Vector<Document> getDocumentsContainingWords(Vector<String> words) {
		Vector<Document> documentsContainingWords = null;
		// The result is null when no document matches, not an empty vector.
		if (words == null || allDocuments == null)
			return documentsContainingWords;
		for (Document doc : allDocuments) {
			doc.analyzeSentences();
			if (doc.getSentencesContainingWords(words) != null)
				documentsContainingWords = VUtils.addIfNot(documentsContainingWords, doc);
		}
		return documentsContainingWords;
	}

	/** Returns all sentences containing a word of interest */
	public Vector<Sentence> getSentencesContainingWord(String word) {
		Vector<Sentence> sentences = null;
		int index = word.indexOf(' ');
		// A phrase is looked up through its first word and then matched, ignoring case, against
		// the sentence text. A phrase that starts with a space is looked up as one word.
		if (index > 0) {
			Vector<String> words = StrUtils.stringList(word, ' ');
			Vector<Sentence> v = wordSentenceHash.get(words.firstElement());
			if (v != null) {
				for (Sentence sentence : v)
					if (sentence.text.toLowerCase().indexOf(word) >= 0)
						sentences = VUtils.add(sentences, sentence);
			}
		} else
			sentences = wordSentenceHash.get(word);
		return sentences;
	}

	/** Returns all sentences containing any word of interest */
	public Vector getSentencesContainingWords(Vector<String> words) {
		Vector sentences = null;
		for (String word : words) {
			sentences = VUtils.appendIfNot(sentences, this.getSentencesContainingWord(word));
		}
		return sentences;
	}

	/** Returns all text sentences in this document */
	public Vector getSentenceStrings() {
		this.analyzeSentences();
		Vector strings = null;
		if (allSentences != null) {
			Enumeration e = allSentences.elements();
			while (e.hasMoreElements()) {
				Sentence s = (Sentence) e.nextElement();
				strings = VUtils.add(strings, s.text);
			}
		}
		return strings;
	}

	public Vector<RelSent> getRelations() {
		Vector<RelSent> sentences = null;
		if (allSentences != null) {
			Enumeration e = allSentences.elements();
			while (e.hasMoreElements()) {
				Sentence sentence = (Sentence) e.nextElement();
				if (sentence.parse != null && sentence.parse.hasInterpretation()) {
					ParseInterpretation interp = sentence.parse.getInterpretation();
					sentences = VUtils.append(sentences, interp.getRelations());
				}
			}
		}
		return sentences;
	}

	/**
	 * Fills the symbolic knowledge base with symbolic descriptions of the text
	 */
	public void populateSymbolicKB(KB kb) {
		populateSymbolicKB(kb, true);
	}

	/**
	 * Fills the symbolic knowledge base with symbolic descriptions of the text
	 */
	public void populateSymbolicKB(KB kb, boolean removeSentenceParse) {
		// The condition count restarts for every population, before any sentence is parsed.
		conditionIndex = 0;
		this.parse();
		if (allSentences != null) {
			Vector conditions = new Vector(0);
			RelSent rs = null;
			Enumeration e = allSentences.elements();
			while (e.hasMoreElements()) {
				Sentence s = (Sentence) e.nextElement();
				if (s.parse != null && s.parse.hasInterpretation()) {
					rs = new RelSent("is_document", this);
					kb.initializeAndAddForm(rs);
					s.parse.addInterpretation(kb, conditions);
					// Dropping the parse after it is added means later calls to getRelations or
					// toXML see nothing for that sentence.
					if (removeSentenceParse)
						s.parse = null;
				}
			}
			// Pairs are formed only when there are at least two conditions. Each pair gets this
			// document put in front, so the relation reads (document, condition, condition).
			if (conditions.size() > 1) {
				Vector pairs = SetUtils.allPairs(conditions);
				Enumeration pairElements = pairs.elements();
				while (pairElements.hasMoreElements()) {
					Vector pair = (Vector) pairElements.nextElement();
					pair.insertElementAt(this, 0);
					rs = new RelSent("cooccurring_conditions", pair);
					kb.initializeAndAddForm(rs);
				}
			}
			symbolicKB = kb;
		}
	}

	public void removeSentenceParses() {
		if (allSentences != null)
			for (Sentence sentence : allSentences)
				sentence.parse = null;
	}

	/**
	 * Splits up a document into sub documents at double newlines, each
	 * holding more than ten tokens except possibly the last.
	 */
	public static Vector<Document> gatherSubDocuments(Document document) {

		Vector<Document> subdocs = null;
		Vector delimitedTokenLists = new Vector(0);
		Vector currentList = new Vector(0);
		if (document != null) {
			// Reset clears earlier tokens and sentences, so analyzeSentences reads them again from
			// the text.
			document.reset();
			document.setNoHeaders(true);
			document.analyzeSentences();
			if (document.tokens != null) {
				Enumeration e = document.tokens.elements();
				while (e.hasMoreElements()) {
					Token token = (Token) e.nextElement();
					if (token.isDoubleNewline()) {
						// A run of ten or fewer tokens is not closed at a double newline and keeps
						// growing. For example, 6 tokens, a double newline and then 7 tokens give
						// one list of 13. Double newline tokens themselves are never kept.
						if (!currentList.isEmpty() && currentList.size() > 10) {
							delimitedTokenLists.add(currentList);
							currentList = new Vector(0);
						}
					} else
						currentList.add(token);
				}
				// The trailing run is kept whatever its length, so the last subdocument may have
				// ten or fewer tokens.
				if (!currentList.isEmpty())
					delimitedTokenLists.add(currentList);
				Enumeration listElements = delimitedTokenLists.elements();
				while (listElements.hasMoreElements()) {
					Vector tokens = (Vector) listElements.nextElement();
					String reportName = Document.getReportName(tokens);
					Document subdoc = new Document(reportName, document.domain, tokens);
					subdoc.setNoHeaders(true);
					subdoc.setParent(document);
					subdocs = VUtils.add(subdocs, subdoc);
				}
			}
		}
		return subdocs;
	}

	/**
	 * Returns the report name associated with a given set of tokens: the first
	 * number containing "100" that appears before any word.
	 */
	static String getReportName(Vector tokens) {
		if (tokens != null) {
			Enumeration e = tokens.elements();
			while (e.hasMoreElements()) {
				Token token = (Token) e.nextElement();
				// The scan stops at the first word. A name is found only if a number containing
				// "100" comes before every word. For example, "1003 chest ..." gives "1003", and
				// "chest 1003" gives null.
				if (token.isNumber() && token.string.indexOf("100") >= 0)
					return token.string;
				else if (token.isWord())
					return null;
			}
		}
		return null;
	}

	/** All sentences in the document are parsed */
	public void parse() {
		this.parse(null, null);
	}

	/** All sentences in the document are parsed */
	public void parse(Lexicon lexicon, Grammar grammar) {
		this.analyzeSentences();
		Enumeration se = allSentences.elements();
		while (se.hasMoreElements()) {
			Sentence sent = (Sentence) se.nextElement();
			sent.parse(domain, lexicon, grammar);
		}
	}

	public String toXML() {
		String xml = "";
		if (headers == null)
			return xml;
		Enumeration headerEnum = headers.elements();
		while (headerEnum.hasMoreElements()) {
			Header header = (Header) headerEnum.nextElement();
			if (header.sentences != null) {
				boolean hasInterpretation = false;
				Enumeration sentenceEnum = header.sentences.elements();
				while (sentenceEnum.hasMoreElements()) {
					Sentence sentence = (Sentence) sentenceEnum.nextElement();
					if (sentence.parse != null && sentence.parse.hasInterpretation()) {
						hasInterpretation = true;
						break;
					}
				}
				if (hasInterpretation) {
					// The first header that has an interpretation opens the output; the findings
					// of every such header are gathered into it and written after the loop.
					if (xml.length() == 0) {
						XMLFinding.initialize();
						xml = "<?xml version=\"1.0\"?>\n" + "<!DOCTYPE system_output SYSTEM \"system_output.dtd\">\n";
						xml = xml + "<system_output source_file=" + "\"" + name + "\"" + " nlp_system=\"onyx\"" + " domain=\"chest xray\"" + ">\n";
					}
					Enumeration sentenceEnum2 = header.sentences.elements();
					while (sentenceEnum2.hasMoreElements()) {
						Sentence sentence = (Sentence) sentenceEnum2.nextElement();
						if (sentence.parse != null && sentence.parse.hasInterpretation()) {
							Vector phrases = new Vector(0);
							// An unpieced parse contributes its whole sentence phrase. A pieced
							// one contributes only its maximal interpreted phrases.
							if (!sentence.parse.sentencePhrase.isPieced())
								phrases.add(sentence.parse.sentencePhrase);
							else
								phrases = sentence.parse.gatherMaximalInterpretedPhrases();
							if (phrases != null) {
								Enumeration phraseEnum = phrases.elements();
								while (phraseEnum.hasMoreElements()) {
									Phrase phrase = (Phrase) phraseEnum.nextElement();
									Vector trees = phrase.interpretation.getAllClassifierTrees();
									Enumeration treeEnum = trees.elements();
									while (treeEnum.hasMoreElements()) {
										Object o = treeEnum.nextElement();
										// CUI trees (not BNTrees) are no findings.
										if (!(o instanceof BNTree))
											continue;
										BNTree tree = (BNTree) o;
										// Only condition trees whose term is a BNTemplate become
										// findings.
										if (tree.getType().isCondition() && tree.term instanceof BNTemplate) {
											XMLFinding.addFinding(sentence, phrase, tree);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (xml.length() > 0) {
			xml = xml + XMLFinding.getXML();
			xml = xml + "</system_output>";
		}
		return xml;
	}

	// ************************************************************************
	// *** END PARSING *** END PARSING *** END PARSING *** END PARSING ***
	// ************************************************************************

	/** Resets the fields so that it can be reloaded. */
	public void initialize() {
		this.id = -1;
		this.tokens = null;
		this.tokenIndex = 0;
		this.text = null;
		this.headers = null;
		this.textIndex = 0;
		this.selectionStart = 0;
		this.selectionEnd = 0;
	}

	@Override
	public String toString() {
		return "[Document: " + name + "]";
	}

	/**
	 * Returns this document recoded in lisp format.
	 */
	@Override
	public String toLispString() {
		return "(" + getId() + " \"" + getName() + "\" \"" + getDescription() + "\" " + ")";
	}

	/** Returns the empty document, reinitialized */
	public static Document getEmptyDocument() {
		// A single shared instance is handed out and cleared on each call, so earlier holders see
		// it reset.
		emptyDocument.initialize();
		return emptyDocument;
	}

	/** Finds the Document with the given id */
	public static Document findByID(int id) {
		// Only documents registered in documentHash are found, so negative ids from the main
		// constructor are not.
		return (Document) documentHash.get(new Integer(id));
	}

	/** Finds the Document with the given name in the given domain */
	public static Document findByName(String name, Domain domain) {
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			if (doc.name.equals(name) && doc.domain.equals(domain))
				return doc;
		}
		return null;
	}

	/** Returns the storage document for this domain */
	public static Document findStorageDocument(Domain domain) {
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			if (doc.name.equals("Storage") && doc.domain.equals(domain))
				return doc;
		}
		return null;
	}

	public boolean atEnd() {
		// This is true once the index reaches the last token, not one past it. An empty token list
		// counts as at end.
		return tokenIndex >= tokens.size() - 1;
	}

	public int lengthToTextEnd() {
		return getText().length() - textIndex;
	}

	public boolean hasSelection() {
		// An empty selection, with start equal to end, counts as no selection.
		return selectionStart < selectionEnd;
	}

	public String getSelection() {
		if (hasSelection())
			return getText().substring(selectionStart, selectionEnd);
		else
			return null;
	}

	public String getText(int start, int end) {
		// Both start and end are inclusive. For a text of length 10, start 2 and end 20 clamp end
		// to 9 and return substring(2, 10). A start at the last character or beyond, or start >=
		// end, gives null.
		if (start < getText().length() - 1 && start < end) {
			if (end >= getText().length() - 1)
				end = getText().length() - 1;
			return getText().substring(start, end + 1);
		} else
			return null;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Returns the text of the document. */
	public String getText() {
		// A document with a parent never uses its own text field here. Subdocuments built from
		// token lists therefore read the whole parent text, and offsets into it refer to the
		// parent.
		if (getParent() != null)
			return getParent().getText();
		// Text is loaded lazily and kept: from filePath when one is set, otherwise from the
		// documents row with this id. Clob.getSubString is 1-based, so position 1 with the full
		// length reads everything.
		if (text == null) {
			if (filePath != null)
				text = FUtils.readFile(filePath);
			else
				try {
					String sql = "select text from documents where id = ?";
					PreparedStatement ps = (PreparedStatement) Onyx.ONYX.dbaccess.connection.prepareStatement(sql);
					ps.setInt(1, this.id);
					ResultSet rs = ps.executeQuery();
					rs.first();
					Clob clob = (Clob) rs.getClob(1);
					text = clob.getSubString(1, (int) clob.length());
					rs.close();
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		// A failed or empty load still yields "", so callers never get null from this method.
		if (text == null)
			text = "";
		return text;
	}

	public void updateStoredText() {
		// The flag is cleared before writing and set again when the database write fails, so the
		// text is written on the next call.
		if (textWasEdited && text != null) {
			textWasEdited = false;
			if (filePath != null)
				FUtils.writeFile(filePath, text);
			else
				try {
					updateMySQL(Onyx.ONYX);
				} catch (Exception e) {
					e.printStackTrace();
					textWasEdited = true;
				}
		}
	}

	/**
	 * Reads the documents from the database.
	 */
	public static void readMySQL(Onyx onyx) {
		AccessDB.documentReadMySQL(onyx);
	}

	/**
	 * Writes this document to the database.
	 */
	@Override
	public void insertMySQL(Onyx onyx) throws Exception {
		AccessDB.documentInsertMySQL(onyx, this);
	}

	/**
	 * Updates this document in the database.
	 */
	@Override
	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.documentUpdateMySQL(onyx, this);
	}

	/**
	 * Deletes this document and its case groups from the database.
	 */
	@Override
	public void deleteMySQL(Onyx onyx) throws Exception {
		this.deleteMySQL(onyx, "DOCUMENTS");
		if (caseGroups != null) {
			// This iterates over a copy so the loop is unaffected if caseGroups changes while
			// groups are deleted.
			Enumeration groupEnum = (new Vector(caseGroups)).elements();
			while (groupEnum.hasMoreElements()) {
				BNCaseGroup group = (BNCaseGroup) groupEnum.nextElement();
				group.deleteMySQL(onyx);
			}
		}
		// Database rows go first. The in-memory lists are cleared only after every delete has
		// succeeded.
		this.remove();
	}

	/** Removes this object from all hashtables and lists. */
	@Override
	public void remove() {
		allDocuments.remove(this);
		documentHash.remove(new Integer(id));
		domain.documents.remove(this);
	}

	// ****************************************************************************************
	// GOLD STANDARD ***** GOLD STANDARD **** GOLD STANDARD **** GOLD STANDARD
	// *****
	// ****************************************************************************************

	public static void clearCaseGroups() {
		Enumeration e = allDocuments.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document) e.nextElement();
			doc.caseGroups = new Vector<BNCaseGroup>(0);
		}
	}

	/**
	 * Creates gold standard copies of the documents in the dental domain.
	 */
	public static void createGoldStandardDocuments(Onyx onyx) {
		try {
			Annotator.getGoldStandardAnnotators();
			// Existing gold documents are deleted first, so the lookup below normally finds
			// nothing and every gold copy is rebuilt.
			Document.removeGoldStandardDocuments(onyx);
			Enumeration e = allDocuments.elements();
			while (e.hasMoreElements()) {
				Document doc = (Document) e.nextElement();
				if (!doc.isDomain("dental") || doc.isGoldStandard())
					continue;
				String gsname = doc.name + " (GOLD)";
				Document gsdoc = (Document) Expression.findByName(allDocuments, gsname);
				if (gsdoc == null) {
					System.out.println("Creating " + gsname + "...");
					gsdoc = new Document(gsname, doc.domain, "");
					gsdoc.text = "";
					gsdoc.description = "*" + doc.description;
					Vector oldgroups = FenneNo.prepareGroups(Annotator.getGoldStandardAnnotators(), doc);
					Vector newgroups = new Vector(0);
					Enumeration groupEnum = oldgroups.elements();
					while (groupEnum.hasMoreElements()) {
						Vector oldset = (Vector) groupEnum.nextElement();
						// The last group in each prepared set supplies the sentence text for the
						// gold copy.
						BNCaseGroup oldgs = (BNCaseGroup) oldset.lastElement();
						// start and end are inclusive offsets of this sentence in the gold text.
						// For example, appending "abc" to "" gives start 0 and end 2. After the
						// "\n\n" separator, the next sentence starts at 5.
						int start = gsdoc.text.length();
						String sentence = oldgs.getText();
						gsdoc.text += sentence;
						int end = gsdoc.text.length() - 1;
						gsdoc.text += "\n\n";
						Enumeration annotatorEnum = Annotator.goldStandardAnnotators.elements();
						while (annotatorEnum.hasMoreElements()) {
							Annotator annotator = (Annotator) annotatorEnum.nextElement();
							BNCaseGroup oldgroup = BNCaseGroup.findByAnnotator(oldset, annotator);
							if (oldgroup != null) {
								BNCaseGroup newgroup = new BNCaseGroup();
								oldgroup.copy(newgroup, gsdoc, annotator, start, end);
								newgroups.add(newgroup);
							} else {
								System.out.println("Missing old group, " + "Document=" + gsdoc + "," + "Annotator=" + annotator);
							}
						}
					}
					// A gold document and its groups are written only if at least one annotator
					// group was copied.
					if (!newgroups.isEmpty()) {
						gsdoc.writeMySQL(onyx);
						// Registered like a document read with its id, once the write has given it one.
						allDocuments.add(gsdoc);
						documentHash.put(new Integer(gsdoc.id), gsdoc);
						gsdoc.domain.addDocument(gsdoc);
						Enumeration newGroupEnum = newgroups.elements();
						while (newGroupEnum.hasMoreElements()) {
							BNCaseGroup newgroup = (BNCaseGroup) newGroupEnum.nextElement();
							newgroup.writeMySQL(onyx);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes all gold standard documents. */
	public static void removeGoldStandardDocuments(Onyx onyx) {
		try {
			// This iterates over a copy because deleteMySQL calls remove, which takes the document
			// out of allDocuments.
			Enumeration e = (new Vector(allDocuments)).elements();
			while (e.hasMoreElements()) {
				Document doc = (Document) e.nextElement();
				if (doc.isGoldStandard())
					doc.deleteMySQL(onyx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// *************************************************************
	// *** Sorters *** Sorters *** Sorters *** Sorters ***
	// *************************************************************

	/**
	 * Sorts documents alphabetically by name.
	 */
	public static class NameSorter implements Comparator
	{
		/**
		 * Returns 0 if the two names are equal, a positive int if o1 is
		 * greater than o2, and a negative int if o1 is less than o2.
		 */
		public int compare(Object o1, Object o2) {
			Document d1 = (Document) o1;
			Document d2 = (Document) o2;
			// Ordering is case-sensitive String order.
			return d1.name.compareTo(d2.name);
		}
	}

	/**
	 * Returns the ordered conditions of the current document.
	 */
	public static Vector<UserObject> getOrderedConditions() {
		if (currentDocument != null)
			return currentDocument.orderedConditions;
		else
			return null;
	}

	/**
	 * Adds a condition to the ordered conditions of the current document.
	 */
	public static void addOrderedCondition(UserObject uo) {
		if (currentDocument != null)
			currentDocument.orderedConditions = VUtils.add(currentDocument.orderedConditions, uo);
	}

	/**
	 * The currently tracked document is set.
	 */
	public static void setCurrentDocument(Document doc) {
		currentDocument = doc;
	}

	/** Returns the condition in the ordered condition list preceding the given one. */
	public static UserObject precedingCondition(BNTemplate condition) {
		Vector<UserObject> conditions = getOrderedConditions();
		if (conditions != null) {
			// The scan starts at 1 because the first condition has no predecessor. Only the first
			// entry matching the template is used.
			for (int i = 1; i < conditions.size(); i++) {
				UserObject uo = conditions.elementAt(i);
				if (uo.getObject().equals(condition))
					return conditions.elementAt(i - 1);
			}
		}
		return null;
	}

	@Override
	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getTokenIndex() {
		return tokenIndex;
	}
	
	public void setTokenIndex(int tokenIndex) {
		this.tokenIndex = tokenIndex;
	}

	public int incrementTokenIndex(int amount) {
		this.tokenIndex += amount;
		return this.tokenIndex;
	}

	public int getConditionIndex() {
		return conditionIndex;
	}

	public void setConditionIndex(int conditionIndex) {
		this.conditionIndex = conditionIndex;
	}

	public Vector<Sentence> getAllSentences() {
		return allSentences;
	}

	public void setAllSentences(Vector<Sentence> allSentences) {
		this.allSentences = allSentences;
	}

	public Vector<String> getAllWords() {
		// A copy is returned, so changes to it do not affect the word hash.
		return new Vector<String>(allWordHash.keySet());
	}

	public void addToAllWords(String word) {
		allWordHash.put(word, word);
	}

	public int getTextIndex() {
		return textIndex;
	}

	public void setTextIndex(int textIndex) {
		this.textIndex = textIndex;
	}

	public int incrementTextIndex(int amount) {
		this.textIndex += amount;
		return this.textIndex;
	}

	public KB getSymbolicKB() {
		return symbolicKB;
	}

	public void setSymbolicKB(KB symbolicKB) {
		this.symbolicKB = symbolicKB;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public void setSelectionStart(int selectionStart) {
		this.selectionStart = selectionStart;
	}

	public int getSelectionEnd() {
		return selectionEnd;
	}

	public void setSelectionEnd(int selectionEnd) {
		this.selectionEnd = selectionEnd;
	}

	public boolean isTextWasEdited() {
		return textWasEdited;
	}

	public void setTextWasEdited(boolean textWasEdited) {
		this.textWasEdited = textWasEdited;
	}

	public char[] getSignificantPunctuation() {
		return significantPunctuation;
	}

	public void setSignificantPunctuation(char[] significantPunctuation) {
		this.significantPunctuation = significantPunctuation;
	}

	public static Hashtable getDocumentHash() {
		return documentHash;
	}

	public static void setDocumentHash(Hashtable documentHash) {
		Document.documentHash = documentHash;
	}

	public static Vector<Document> getAllDocuments() {
		return allDocuments;
	}

	public static void setAllDocuments(Vector allDocuments) {
		Document.allDocuments = allDocuments;
	}

	public static Hashtable getAllDocumentWordHash() {
		return allDocumentWordHash;
	}

	public static void setAllDocumentWordHash(Hashtable allDocumentWordHash) {
		Document.allDocumentWordHash = allDocumentWordHash;
	}

	public boolean isNoHeaders() {
		return isNoHeaders;
	}

	public void setNoHeaders(boolean isNoHeaders) {
		this.isNoHeaders = isNoHeaders;
	}

	public static Document getCurrentDocument() {
		return currentDocument;
	}

	public static void setEmptyDocument(Document emptyDocument) {
		Document.emptyDocument = emptyDocument;
	}

	public void setOrderedConditions(Vector<UserObject> orderedConditions) {
		this.orderedConditions = orderedConditions;
	}

	public Document getParent() {
		return parent;
	}

	public void setParent(Document parent) {
		this.parent = parent;
	}

	public Vector<Token> getTokens() {
		return tokens;
	}

	public void setTokens(Vector<Token> tokens) {
		this.tokens = tokens;
	}

	public Hashtable<Integer, Token> getRegExTokenHash() {
		return regExTokenHash;
	}

	public void setRegExTokenHash(Hashtable<Integer, Token> regExTokenHash) {
		this.regExTokenHash = regExTokenHash;
	}

	public Vector<Header> getHeaders() {
		return headers;
	}

	public void setHeaders(Vector<Header> headers) {
		this.headers = headers;
	}

	public Hashtable<String, Vector> getWordSentenceHash() {
		return wordSentenceHash;
	}

	public void setWordSentenceHash(Hashtable<String, Vector> wordSentenceHash) {
		this.wordSentenceHash = wordSentenceHash;
	}

	public Vector<BNCaseGroup> getCaseGroups() {
		return caseGroups;
	}

	public void setCaseGroups(Vector<BNCaseGroup> caseGroups) {
		this.caseGroups = caseGroups;
	}

	public Vector<Token> getRegexTokens() {
		return regexTokens;
	}

	public void setRegexTokens(Vector<Token> regexTokens) {
		this.regexTokens = regexTokens;
	}

	public void addRegexToken(Token token) {
		if (regExTokenHash == null)
			regExTokenHash = new Hashtable<Integer, Token>();
		// Regex tokens are keyed by start offset. A later token with the same start replaces the
		// hash entry, but both stay in regexTokens.
		regExTokenHash.put(new Integer(token.start), token);
		regexTokens = VUtils.add(regexTokens, token);
	}

	public Token getRegexToken(int index) {
		if (regExTokenHash != null)
			return regExTokenHash.get(new Integer(index));
		else
			return null;
	}
}
