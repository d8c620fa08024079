/*
 * Loads the Onyx knowledge base from Lisp-style list files read through JLisp, and writes it back
 * as quoted lists of the form "'( row row ... )". loadAllKBFiles fixes the load order: domains and
 * annotators come first so the current annotator and domain can be chosen, then the objects that
 * refer to them, and finally cases and case relations, which look up networks, groups and cases by
 * ID. Case groups, cases and case relations live in a training folder for each annotator and
 * domain; every other file sits directly under KBDirectory. A static table keyed by class records
 * the highest ID seen while loading, so writers can give objects with a negative ID fresh ones.
 * Most loaders catch and print their exceptions, so one bad file does not stop the loads after it.
 */
package io.file;

import asl.expression.form.sentence.RelSent;
import asl.expression.term.Domain;

import conText.ConTextPattern;

import document.Annotator;
import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import function.classifier.umls.CUIStructure;
import function.classifier.umls.UMLSStructures;
import function.classifier.umls.UMLSTypeInfo;

import grammar.Grammar;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jlisp.JLisp;
import jlisp.JLispException;
import jlisp.Sexp;

import knowledge.KnowledgeBase;
import knowledge.ontology.Ontology;
import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypeRelSent;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import utilities.FUtils;
import utilities.StrUtils;
import utilities.VUtils;

public class FileIO {
	Onyx onyx = null;

	/**
	 * File names are relative: case groups, cases and case relations resolve under
	 * getTrainingDirectoryName, and the rest resolve under KBDirectory.
	 */
	static String annotatorFile = "annotators";
	static String caseGroupFile = "casegroups";
	static String cuiPhraseFile = "cuiphrases";
	static String tuiInfoFile = "tuiInfo";
	static String dictionaryFile = "dictionary";
	static String documentsFile = "documents";
	static String documentsFolder = "documentsFolder";
	static String domainFile = "domains";
	static String grammarFile = "grammar";
	static String ontologyFile = "ontology";
	static String caseFile = "cases";
	static String networkFile = "networks";
	static String nodeFile = "nodes";
	static String stateFile = "states";
	static String caseRelationFile = "caserelations";

	/**
	 * Static, so every FileIO instance shares it; it maps a class to the largest ID loaded or
	 * handed out for it.
	 */
	static Hashtable<Class, Integer> highestIDHash = new Hashtable<Class, Integer>();

	public FileIO (Onyx onyx) {
		this.onyx = onyx;
	}
	/**
	 * Builds KBDirectory/training/<annotator>/<domain>, making each of the last two levels with
	 * mkdir when missing. mkdir makes one level only, so KBDirectory/training must already exist.
	 * onyx's annotator and domain must be set before this is called.
	 */
	String getTrainingDirectoryName () {
		String dname = onyx.KBDirectory + "/training/" + onyx.getAnnotator().getName();
		File f = new File(dname);
		if (!f.exists()) {
			f.mkdir();
		}
		dname += "/" + onyx.getDomain().getName();
		f = new File(dname);
		if (!f.exists()) {
			f.mkdir();
		}
		return dname;
	}
	/**
	 * A class with no entry yields 0, so the first incrementHighestID for it returns 1.
	 */
	int getHighestID (Class c) {
		int highestID = 0;
		Integer rv = highestIDHash.get(c);
		if (rv != null) {
			highestID = rv.intValue();
		}
		return highestID;
	}
	/**
	 * Keeps only a running maximum and ignores negative IDs; loading IDs 3, 7 and 5 leaves 7.
	 */
	void setHighestID (Class c, int id) {
		int highestID = getHighestID(c);
		if (id >= 0) {
			if (highestID < id) {
				highestIDHash.put(c, id);
			}
		}
	}
	/**
	 * Keys are Class objects. A subclass (a DisagreementBNCaseGroup, say) counts under the class
	 * it extends that loading or an earlier row keyed, as its rows share that class's file.
	 */
	public int incrementHighestID (Class c) {
		// Ends on the farthest ancestor that has an entry; if none has one, c stays the given
		// class.
		for (Class s = c; s != null; s = s.getSuperclass())
			if (highestIDHash.containsKey(s))
				c = s;
		// With a stored highest of 7, this stores and returns 8.
		int highestID = getHighestID(c) + 1;
		highestIDHash.put(c, new Integer(highestID));
		return highestID;
	}
	/**
	 * The properties give names only; they are resolved to objects after the domain and annotator
	 * files load.
	 */
	public void loadAllKBFiles () throws Exception {
		String annotatorName = onyx.getProperties().getProperty("annotator");
		String domainName = onyx.getProperties().getProperty("domain");
		KnowledgeBase.preInitialize();
		loadDomainFile();
		loadAnnotatorFile();
		onyx.annotator = Annotator.findByName(annotatorName);
		onyx.domain = Domain.findByName(domainName);

		loadDocumentFile();
		loadCaseGroupFile();
		loadOntologyFile();
		loadDictionaryFile();
		loadGrammarFile();

		// Networks, with their nodes and states, must exist before cases, which resolve their
		// network and states by ID.
		loadNetworkFile();

		// Relations look up subject and modifier cases by ID, so cases load first.
		loadCaseFile();
		loadCaseRelationFile();

		// CUI rows resolve domains by ID and words through Lexicon.currentLexicon, so they follow
		// the domain and dictionary loads.
		loadTUIFile();
		loadCUIFile();
		// Runs after groups, cases and relations are all in place; TypeRelSent goodness likewise
		// needs the loaded relations.
		BNCaseGroup.storeAllGroupIndexes();

		TypeRelSent.calculateGoodnessAll();

		ConTextPattern.readPatterns(Onyx.ONYX.getProperties().getProperty("resource_directory"));

		KnowledgeBase.postInitialize();

	}

	/**
	 * Each row holds id, network id, group id, a state ID string, offset, text start, text end and
	 * a rule flag. A row whose group, network or states cannot be resolved is dropped, and its ID
	 * is not recorded.
	 */
	public void loadCaseFile () {
		try {
			String fname = getTrainingDirectoryName() + "/" + caseFile;
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					int netid = ((Float)subsexp.getSecond()).intValue();
					BNLite bnlite = BNLite.findByID(netid);

					int groupid = ((Float)subsexp.getThird()).intValue();
					BNCaseGroup group = BNCaseGroup.findByID(groupid);

					String statestr = subsexp.getFourth().toString();
					Vector states = BNState.gatherStatesFromIDString(bnlite, statestr);

					int offset = ((Float)subsexp.getFifth()).intValue();

					int textStart = ((Float)subsexp.getSixth()).intValue();
					int textEnd = ((Float)subsexp.getSeventh()).intValue();

					String ruleStr = subsexp.getEighth().toString();
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text gives false.
					boolean isRule = Boolean.valueOf(ruleStr).booleanValue();

					if (group != null && bnlite != null && states != null) {
						new BNCase(bnlite, id, group, states, offset, textStart, textEnd, isRule);
						setHighestID (BNCase.class, id);
					}
				}
			}
			// Training runs only after the whole case file is read, and an exception while reading
			// skips it.
			for (BNLite bnlite : BNLite.allBNLites) {
				if (onyx.doLoadTrainingCases()) {
					bnlite.train();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reads three files in a fixed order: networks, then nodes that attach to a network by ID,
	 * then states that attach to a node by ID.
	 */
	public void loadNetworkFile () {

		try {
			String fname = onyx.KBDirectory + "/" + networkFile;
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = (String)subsexp.getSecond();
					String typename = (String)subsexp.getThird();

					TypeConstant type = TypeConstant.findByName(typename);
					BNLite bnlite = new BNLite(type);
					bnlite.initializeBNLite(Onyx.ONYX, id, name, onyx.annotator);
					setHighestID (BNLite.class, id);
				}
			}

			fname = onyx.KBDirectory + "/" + nodeFile;
			sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = (String)subsexp.getSecond();
					int netID = ((Float)subsexp.getThird()).intValue();
					int parentID = ((Float)subsexp.getFourth()).intValue();
					int offset = ((Float)subsexp.getFifth()).intValue();
					int stubSourceID = ((Float)subsexp.getSixth()).intValue();
					BNLite bnlite = BNLite.findByID(netID);
					BNNode node = new BNNode();
					// Parent and stub source are kept as IDs here; they are resolved only after
					// every node exists.
					node.initializeBNNode(Onyx.ONYX, id, name, parentID, offset, stubSourceID);
					node.addToBNLite(bnlite);
					setHighestID (BNNode.class, id);
				}
			}

			fname = onyx.KBDirectory + "/" + stateFile;
			sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = (String)subsexp.getSecond();
					int nodeID = ((Float)subsexp.getThird()).intValue();
					int offset = ((Float)subsexp.getFourth()).intValue();
					String synstr = (String)subsexp.getFifth();
					// A synonym field starting with '*' means no synonyms. An empty string would
					// throw in charAt, and the outer catch would then end the state load.
					if (synstr != null && synstr.charAt(0) == '*') {
						synstr = null;
					}
					Vector<String> synonyms = StrUtils.stringList(synstr, ',');
					BNNode node = BNNode.findByID(nodeID);
					new BNState(node, id, name, offset, synonyms);
					setHighestID (BNState.class, id);
				}
			}

			// Within each network the states of every node are set up before the network's nodes,
			// so node state lists are complete first.
			for (BNLite bnlite : BNLite.allBNLites) {
				for (BNNode node : bnlite.getNodes()) {
					node.initializeStates();
				}
				bnlite.initializeNodes();
			}

			// Both of these run once over all networks, after every node and state is built.
			BNNode.linkStubs(BNNode.allNodes);
			BNState.determineOneToOneCorrespondences();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each row holds id, subject case id, modifier case id, group id and a packed type-relation
	 * string. That string is unpacked into three strings that pick the TypeRelSent. The relation
	 * is made only when the group and the sentence are found; subject and modifier cases are not
	 * checked.
	 */
	public void loadCaseRelationFile () {
		String fname = getTrainingDirectoryName() + "/" + caseRelationFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					int subjectID = ((Float)subsexp.getSecond()).intValue();
					int modifierID = ((Float)subsexp.getThird()).intValue();
					int caseGroupID = ((Float)subsexp.getFourth()).intValue();
					String typerelstr = (String)subsexp.getFifth();
					Vector v = BNCaseRelation.unpackTypeRelationString(typerelstr);
					TypeRelSent typerelsent = TypeRelSent.getSentence((String)v.elementAt(0), (String)v.elementAt(1), (String)v.elementAt(2));
					BNCase subjectcase = BNCase.findCase(subjectID);
					BNCase modifiercase = BNCase.findCase(modifierID);
					BNCaseGroup group = BNCaseGroup.findByID(caseGroupID);
					if (group != null && typerelsent != null) {
						new BNCaseRelation(id, group, typerelsent, subjectcase, modifiercase);
						setHighestID (BNCaseRelation.class, id);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each row holds id, lowercased name and lowercased description. The text is expected at
	 * KBDirectory/documentsFolder/<name>, and a row whose file is missing is skipped without
	 * recording its ID.
	 */
	public void loadDocumentFile () throws Exception {
		String fname = onyx.KBDirectory + "/" + documentsFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = subsexp.getSecond().toString().toLowerCase();
					String description = subsexp.getThird().toString().toLowerCase();
					String fpath = onyx.KBDirectory + "/" + documentsFolder + "/" + name;
					File file = new File(fpath);
					if (file.exists()) {
						new Document(id, name, onyx.domain, description, fpath);
						setHighestID (Document.class, id);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each row holds an id and a name, which is lowercased.
	 */
	public void loadAnnotatorFile () {
		String fname = onyx.KBDirectory + "/" + annotatorFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {

					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = subsexp.getSecond().toString().toLowerCase();
					new Annotator(id, name);
					setHighestID (Annotator.class, id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the current annotator is the "all" annotator, the filter is cleared to null so rows
	 * from every annotator load; otherwise only rows with the current annotator's ID load.
	 */
	public void loadCaseGroupFile () {
		Annotator annotator = onyx.annotator;
		if (onyx.annotator != null && onyx.annotator.isAll()) {
			annotator = null;
		}
		String fname = getTrainingDirectoryName() + "/" + caseGroupFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					int annotatorID = ((Float)subsexp.getSecond()).intValue();
					int docID = ((Float)subsexp.getThird()).intValue();
					int textStart = ((Float)subsexp.getFourth()).intValue();
					int textEnd = ((Float)subsexp.getFifth()).intValue();
					Object o = subsexp.getSixth();
					// The sixth field becomes the comment only when it is a String; any other
					// value gives null.
					String comment = o instanceof String ? o.toString() : null;

					if (annotator == null || annotator.getId() == annotatorID) {
						Annotator ann = Annotator.findByID(annotatorID);
						Document document = Document.findByID(docID);
						if (ann != null && document != null) {
							new BNCaseGroup(id, ann, document, textStart, textEnd, comment);
							setHighestID (BNCaseGroup.class, id);
						}
					}
				}
				// Sorting happens once, after all rows are added, and only when the file was read.
				Collections.sort(BNCaseGroup.allCaseGroups, new BNCaseGroup.BNCaseGroupSorter());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row holds an id and a name, which is lowercased.
	 */
	public void loadDomainFile () {
		String fname = onyx.KBDirectory + "/" + domainFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					int id = ((Float)subsexp.getFirst()).intValue();
					String name = subsexp.getSecond().toString().toLowerCase();
					new Domain(id, name);
					setHighestID (Domain.class, id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The whole file text goes to Ontology.create, which replaces kb.ontology. Only JLispException
	 * is caught here; readFile is called outside the try.
	 */
	public void loadOntologyFile () {
		String fname = onyx.KBDirectory + "/" + ontologyFile;
		String ostr = FUtils.readFile(fname);
		try {
			onyx.kb.ontology = Ontology.create(ostr);

		} catch (JLispException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each row gives a TUI and a name; the other two constructor arguments are fixed, and no ID is
	 * tracked.
	 */
	public void loadTUIFile () {
		String fname = onyx.KBDirectory + "/" + tuiInfoFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					String tui = subsexp.getFirst().toString();
					String name = subsexp.getSecond().toString();
					new UMLSTypeInfo("STY", tui, name, "NODESC");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each row holds comma-separated word strings, a domain id, a CUI and a TUI. The domain id is
	 * parsed from its text, so "3" and "3.0" both give 3.
	 */
	public void loadCUIFile () {
		String fname = onyx.KBDirectory + "/" + cuiPhraseFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					String wstr = subsexp.getFirst().toString();
					Vector<String> wstrings = StrUtils.stringList(wstr, ',');
					Vector<Word> words = Lexicon.currentLexicon.getWords(wstrings);
					int domainID = (int)Float.parseFloat(subsexp.getSecond().toString());
					Domain domain = Domain.findByID(domainID);

					String cui = subsexp.getThird().toString();
					String tui = subsexp.getFourth().toString();
					CUIStructure cs = new CUIStructure(UMLSStructures.getUMLSStructures(), words, domain, cui, tui);
					cs.storedInDB = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadGrammarFile () {
		try {
			String fname = onyx.KBDirectory + "/" + grammarFile;
			String text = FUtils.readFile(fname);
			onyx.kb.grammar = new Grammar(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new lexicon replaces kb.lexicon only when the file is read. Every word is created first,
	 * and bases are linked in a second pass, so a row such as ("ran" "run" ...) may come before
	 * the row for "run".
	 */
	public void loadDictionaryFile () {
		String fname = onyx.KBDirectory + "/" + dictionaryFile;
		try {
			Sexp sexp = (Sexp) JLisp.getJLisp().loadFile(fname);
			if (sexp != null) {
				onyx.kb.lexicon = new Lexicon();
				for (Enumeration e = sexp.elements(); e.hasMoreElements(); ) {
					Sexp subsexp = (Sexp)e.nextElement();
					String str = subsexp.getFirst().toString().toLowerCase();
					String base = subsexp.getSecond().toString().toLowerCase();
					String pstr = subsexp.getThird().toString().toLowerCase();
					String vstr = subsexp.getFourth().toString().toLowerCase();
					Vector<String> partsOfSpeech = StrUtils.stringList(pstr, ',');
					Vector<String> variants = StrUtils.stringList(vstr, ',');
					new Word(onyx.kb.lexicon, str, base, partsOfSpeech, null, null, null, variants);

				}
				for (Enumeration e = onyx.kb.lexicon.wordHash.elements(); e.hasMoreElements(); ) {
					Word word = (Word)e.nextElement();
					// A base string that names no word leaves base null, and no variant is added.
					if (word.baseString != null) {
						word.base = onyx.kb.lexicon.getWord(word.baseString);
						if (word.base != null) {
							word.base.wordVariants = VUtils.add(word.base.wordVariants, word);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing KBDirectory shows a dialog and writes nothing. Networks are written before cases,
	 * and case groups before relations, so referenced objects already carry their assigned IDs
	 * when the rows naming them are written.
	 */
	public void writeAllKBFiles () {
		File f = new File(onyx.KBDirectory);
		if (!f.exists()) {
			JOptionPane.showMessageDialog(new JFrame(), onyx.KBDirectory + ": No such directory");
			return;
		}
		writeAnnotatorFile();
		writeCUIFile();
		writeDictionaryFile();
		writeDocumentsFile();
		writeDomainFile();
		writeOntologyFile();
		writeNetworkFile();
		writeCaseGroupFile();
		writeCaseFile();
		writeCaseRelationFile();
		writeTUIFile();
		writeCUIFile();
	}
	/**
	 * Writes only the three training files under the annotator and domain folder.
	 */
	public void writeConceptModelFiles () {
		File f = new File(onyx.KBDirectory);
		if (!f.exists()) {
			JOptionPane.showMessageDialog(new JFrame(), onyx.KBDirectory + ": No such directory");
			return;
		}
		writeCaseGroupFile();
		writeCaseFile();
		writeCaseRelationFile();
	}
	/**
	 * One pass fills all three buffers, giving any negative ID a fresh one from
	 * incrementHighestID. If the highest BNNode ID is 12, two new nodes get 13 and 14. The files
	 * are written only after all the buffers are complete.
	 */
	public void writeNetworkFile () {
		StringBuffer netsb = new StringBuffer();
		StringBuffer nodesb = new StringBuffer();
		StringBuffer statesb = new StringBuffer();
		String netfilename = onyx.KBDirectory + "/" + networkFile;
		String nodefilename = onyx.KBDirectory + "/" + nodeFile;
		String statefilename = onyx.KBDirectory + "/" + stateFile;

		netsb.append("'(\n");
		nodesb.append("'(\n");
		statesb.append("'(\n");

		for (BNLite bnlite : BNLite.allBNLites) {
			if (bnlite.getId() < 0) {
				bnlite.setId(incrementHighestID(bnlite.getClass()));
			}
			netsb.append(bnlite.toLispString() + "\n");
			for (BNNode node : bnlite.getNodes()) {
				if (node.getId() < 0) {
					node.setId(incrementHighestID(node.getClass()));
				}
				nodesb.append(node.toLispString() + "\n");
				for (BNState state : node.getStates()) {
					if (state.getId() < 0) {
						state.setId(incrementHighestID(state.getClass()));
					}
					statesb.append(state.toLispString() + "\n");
				}
			}
		}
		netsb.append (")\n");
		nodesb.append (")\n");
		statesb.append (")\n");

		FUtils.writeFile(netfilename, netsb.toString());
		FUtils.writeFile(nodefilename, nodesb.toString());
		FUtils.writeFile(statefilename, statesb.toString());

	}
	/**
	 * Cases are reached through their networks. Invalid or deletion-marked cases are left out and
	 * keep their negative ID.
	 */
	public void writeCaseFile () {
		StringBuffer casesb = new StringBuffer();
		String casefilename = getTrainingDirectoryName() + "/" + caseFile;

		casesb.append("'(\n");

		for (BNLite bnlite : BNLite.allBNLites) {
			for (BNCase bncase : bnlite.getCases()) {
				if (bncase.isValid() && !bncase.isMarkedForDeletion()) {
					if (bncase.getId() < 0) {
						bncase.setId(incrementHighestID(bncase.getClass()));
					}
					casesb.append(bncase.toLispString() + "\n");
				}
			}
		}
		casesb.append(")\n");

		FUtils.writeFile(casefilename, casesb.toString());

	}
	public void writeOntologyFile () {
		String fname = onyx.KBDirectory + "/" + ontologyFile;
		String str = Onyx.ONYX.kb.getOntology().toLispString();
		FUtils.writeFile(fname, str);
	}
	public void writeGrammarFile () {
		String fname = onyx.KBDirectory + "/" + grammarFile;
		String str = Onyx.ONYX.kb.getGrammar().toLispString();
		FUtils.writeFile(fname, str);
	}
	/**
	 * IDs are assigned before each row is built, so a new document is written with its fresh ID.
	 */
	public void writeDocumentsFile () {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");

		String fname = onyx.KBDirectory + "/" + documentsFile;
		for (Document document : Document.getAllDocuments()) {
			if (document.getId() < 0) {
				document.setId(incrementHighestID(document.getClass()));
			}
			sb.append(document.toLispString() + "\n");
		}
		sb.append(")\n");
		FUtils.writeFile(fname, sb.toString());

		// The text of every document is rewritten under documentsFolder with its lower-cased name,
		// which is the name the loader looks up.
		String dname = onyx.KBDirectory + "/" + documentsFolder;
		for (Document document : Document.getAllDocuments()) {
			fname = dname + "/" + document.getName().toLowerCase();
			FUtils.writeFile(fname, document.getText());
		}
	}
	/**
	 * Writes Lexicon.currentLexicon rather than onyx.kb.lexicon.
	 */
	public void writeDictionaryFile () {
		String fname = onyx.KBDirectory + "/" + dictionaryFile;
		String str = Lexicon.currentLexicon.toLispString();
		FUtils.writeFile(fname, str);
	}
	public void writeDomainFile () {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		String fname = onyx.KBDirectory + "/" + domainFile;
		// The built-in noDomain is made at class load, so it is not written.
		for (Domain domain : (Vector<Domain>) Domain.nonNullDomains) {
			sb.append(domain.toLispString() + "\n");
		}
		sb.append(")\n");
		FUtils.writeFile(fname, sb.toString());
	}
	/**
	 * When there are no CUI structures, the file still gets an empty list, "'(" followed by ")".
	 */
	public void writeCUIFile () {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		String fname = onyx.KBDirectory + "/" + cuiPhraseFile;
		UMLSStructures us = UMLSStructures.getUMLSStructures();
		Vector<CUIStructure> cps = us.getAllCUIStructures();
		if (cps != null) {
			for (CUIStructure cs : cps) {
				sb.append(cs.toLispString() + "\n");
			}
		}
		sb.append(")\n");
		FUtils.writeFile(fname, sb.toString());
	}
	public void writeTUIFile () {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		String fname = onyx.KBDirectory + "/" + tuiInfoFile;
		for (UMLSTypeInfo ti : UMLSTypeInfo.getAllTypeInfos()) {
			sb.append(ti.toLispString() + "\n");
		}
		sb.append(")\n");
		FUtils.writeFile(fname, sb.toString());

	}
	/**
	 * Annotators are written with their IDs as they stand; none is assigned here.
	 */
	public void writeAnnotatorFile () {
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		String fname = onyx.KBDirectory + "/" + annotatorFile;
		for (Annotator annotator : Annotator.allAnnotators) {
			sb.append(annotator.toLispString() + "\n");
		}
		sb.append(")\n");
		FUtils.writeFile(fname, sb.toString());
	}
	/**
	 * Groups are gathered through each document. Invalid or deletion-marked groups are skipped,
	 * and new groups get IDs before their row is built.
	 */
	public void writeCaseGroupFile () {
		String fname = getTrainingDirectoryName() + "/" + caseGroupFile;
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		for (Document document : Document.getAllDocuments()) {
			for (BNCaseGroup cg : document.getCaseGroups()) {
				if (cg.isValid() && !cg.isMarkedForDeletion()) {
					if (cg.getId() < 0) {
						cg.setId(incrementHighestID(cg.getClass()));
					}
					sb.append(cg.toLispString() + "\n");
				}
			}
		}
		sb.append("\n)");
		FUtils.writeFile(fname, sb.toString());
	}
	public void writeCaseRelationFile () {
		String fname = getTrainingDirectoryName() + "/" + caseRelationFile;
		StringBuffer sb = new StringBuffer();
		sb.append("'(\n");
		for (Document document : Document.getAllDocuments()) {
			for (BNCaseGroup cg : document.getCaseGroups()) {
				// Only valid, unmarked groups that have sentences are walked. Each sentence is
				// cast to BNCaseRelation, so the group's sentence list must hold only case
				// relations.
				if (cg.isValid() && !cg.isMarkedForDeletion() && cg.getSentences() != null) {
					for (RelSent rs : cg.getSentences()) {
						BNCaseRelation cr = (BNCaseRelation)rs;
						if (cr.isValid()  && !cr.isMarkedForDeletion()) {
							if (cr.getId() < 0) {
								cr.setId(incrementHighestID(cr.getClass()));
							}
							sb.append(cr.toLispString() + "\n");
						}
					}
				}
			}
		}
		sb.append("\n)");
		FUtils.writeFile(fname, sb.toString());
	}


}
