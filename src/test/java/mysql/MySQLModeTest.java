/*
 * Runs Onyx in MySQL mode against the MariaDB server of TestDatabase. load empties every table and
 * inserts a small dental KB: domains, annotators, the ontology and grammar forms, three documents,
 * two networks with their nodes and states, four case groups, six cases, one case relation and a
 * dictionary. It then clears the registries an earlier start left behind and starts one shared
 * Onyx as annotator lee. Each test reads or changes that shared state and checks the tables with
 * count, and keepOnyx restores the shared instance in Onyx.ONYX after each test. The tests share
 * rows and registries, so a write or deletion in one can change what a later one sees.
 */
package mysql;

import static org.junit.Assert.*;

import asl.expression.term.Domain;

import document.Annotator;
import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.DisagreementBNCase;
import function.classifier.conceptmodel.DisagreementBNCaseGroup;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import knowledge.KnowledgeBase;
import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypeRelSent;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Onyx in MySQL mode against the server of TestDatabase: the start loads rows inserted here, and
 * the writes, deletions and maintenance jobs of AccessDB, BNCaseGroup and BNCase change the rows.
 */
public class MySQLModeTest {
	/**
	 * Stored in the forms table under simple_ontology; the second types list is tagged dental, and
	 * both relations take condition as their subject.
	 */
	static final String ONTOLOGY = "'((types (condition) (location) (state))"
			+ " (types dental (caries condition) (tooth-location location))"
			+ " (relations (has-location condition location) (has-state condition state)))";
	/**
	 * A noun phrase is a noun, a number, a noun before a noun phrase, a determiner before a noun
	 * phrase, or two noun phrases joined by "on"; the last form asserts has-location between ?c
	 * and ?l.
	 */
	static final String GRAMMAR = "'((s ((?c np))) (np (n)) (np (num)) (np (n np)) (np (det np))"
			+ " (np ((?c np) \"on\" (?l np)) ((has-location ?c ?l))))";
	static File dir;
	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		TestDatabase.clear();
		// The documents folder lies inside TestDatabase.dir, so it is deleted with the server's
		// directory.
		dir = Files.createTempDirectory(TestDatabase.dir.toPath(), "docs").toFile();
		// Document 2 gets a null text and this file's path, so the start must take its text from
		// the file.
		File report = new File(dir, "report2.txt");
		Files.write(report.toPath(), "Decay on tooth 3.".getBytes());
		// Each row is the statement followed by its parameters, and nulls are bound as SQL nulls.
		// Network 2's type id 999 matches no type, so its type has to be found by the name
		// tooth-location. Group 2 belongs to annotator 3 (kim), and group 4 fills the two columns
		// after its comment with "1" and "1,2". Case 6 fills two columns that the other cases
		// leave null.
		String[][] rows = {
				{ "insert into domains values (?,?)", "1", "dental" },
				{ "insert into annotators values (?,?)", "1", "all" },
				{ "insert into annotators values (?,?)", "2", "lee" },
				{ "insert into annotators values (?,?)", "3", "kim" },
				{ "insert into forms values (?,?)", "simple_ontology", ONTOLOGY },
				{ "insert into forms values (?,?)", "grammar", GRAMMAR },
				{ "insert into documents values (?,?,?,?,?,?)", "1", "report1", "first", "1", "Caries on tooth 3.", null },
				{ "insert into documents values (?,?,?,?,?,?)", "2", "report2", "second", "1", null, report.getPath() },
				{ "insert into documents values (?,?,?,?,?,?)", "3", "report3", "third", "1", "Caries on tooth 3.", null },
				{ "insert into networks values (?,?,?,?)", "1", "caries", "4", "caries" },
				{ "insert into networks values (?,?,?,?)", "2", "tooth location", "999", "tooth-location" },
				{ "insert into nodes values (?,?,?,?,?,?)", "101", "caries", "1", "-1", "0", "-1" },
				{ "insert into nodes values (?,?,?,?,?,?)", "102", "caries head", "1", "101", "1", "-1" },
				{ "insert into nodes values (?,?,?,?,?,?)", "201", "tooth location", "2", "-1", "0", "-1" },
				{ "insert into nodes values (?,?,?,?,?,?)", "202", "tooth number", "2", "201", "1", "-1" },
				{ "insert into states values (?,?,?,?,?)", "1001", "*null", "101", "0", "" },
				{ "insert into states values (?,?,?,?,?)", "1002", "*caries", "101", "1", "" },
				{ "insert into states values (?,?,?,?,?)", "1003", "*null", "102", "0", "" },
				{ "insert into states values (?,?,?,?,?)", "1004", "caries", "102", "1", "decay,cavity" },
				{ "insert into states values (?,?,?,?,?)", "2001", "*null", "201", "0", "" },
				{ "insert into states values (?,?,?,?,?)", "2002", "*3", "201", "1", "" },
				{ "insert into states values (?,?,?,?,?)", "2003", "*null", "202", "0", "" },
				{ "insert into states values (?,?,?,?,?)", "2004", "3", "202", "1", "three" },
				{ "insert into case_groups values (?,?,?,?,?,?,?,?,?)", "1", "2", "1", "0", "17", "one", null, null, "0" },
				{ "insert into case_groups values (?,?,?,?,?,?,?,?,?)", "2", "3", "1", "0", "17", "kim's", null, null, "0" },
				{ "insert into case_groups values (?,?,?,?,?,?,?,?,?)", "3", "2", "2", "0", "16", "three", null, null, "0" },
				{ "insert into case_groups values (?,?,?,?,?,?,?,?,?)", "4", "2", "1", "0", "17", "disagree", "1", "1,2", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "6", "1", "4", "1002,1004", "0", "1", "102", "0", "5", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "1", "1", "1", "1002,1004", "0", null, null, "0", "5", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "2", "2", "1", "2002,2004", "0", null, null, "16", "16", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "3", "1", "2", "1002,1004", "0", null, null, "0", "5", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "4", "1", "3", "1002,1004", "0", null, null, "0", "4", "0" },
				{ "insert into netinstances values (?,?,?,?,?,?,?,?,?,?)", "5", "2", "3", "2002,2004", "0", null, null, "15", "15", "0" },
				{ "insert into case_relations values (?,?,?,?,?,?)", "1", "1", "1", "2", "1", "has-location:condition:location" } };
		for (String[] row : rows) {
			// Copying from index 1 drops the statement text and keeps only its parameters.
			Object[] values = new Object[row.length - 1];
			System.arraycopy(row, 1, values, 0, values.length);
			TestDatabase.execute(row[0], values);
		}
		// Each entry is word,part of speech, and the word is also stored as its own base.
		for (String w : new String[] { "caries,n", "decay,n", "cavity,n", "on,prep", "tooth,n", "3,num", "three,num" })
			TestDatabase.execute("insert into dictionary (word, base, parts_of_speech) values (?,?,?)", w.split(",")[0],
					w.split(",")[0], w.split(",")[1]);
		// A start before this one in the same JVM leaves its annotators, domains and documents
		// registered, and findByName would give those.
		Annotator.allAnnotators.clear();
		Annotator.annotatorHash.clear();
		// Keeps only noDomain, so lookups find the dental domain this start creates.
		Domain.allDomains.retainAll(java.util.List.of(Domain.noDomain));
		Domain.nonNullDomains.clear();
		Document.allDocuments.clear();
		Document.documentHash.clear();
		// Started once for all tests as annotator lee in the dental domain.
		onyx = new Onyx(TestDatabase.properties("lee", "dental"));
	}

	@After
	public void keepOnyx() {
		Onyx.ONYX = onyx;
	}

	/**
	 * Opens its own connection per call, binds the values in order and returns the first column of
	 * the first row. It is meant for count(*) queries, which give exactly one row.
	 */
	static int count(String sql, Object... values) throws Exception {
		try (Connection c = TestDatabase.connect()) {
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void startLoadsTheRows() throws Exception {
		assertNotNull(onyx.dbaccess.connection);
		assertEquals("lee", onyx.annotator.name);
		assertEquals("dental", onyx.domain.name);
		assertEquals("Caries on tooth 3.", Document.findByID(1).getText());
		assertEquals("Decay on tooth 3.", Document.findByID(2).getText());
		assertTrue(TypeConstant.findByName("caries").isCondition());
		assertNotNull(TypeRelSent.getSentence("has-location", "condition", "location"));
		assertTrue(onyx.kb.lexicon.getWord("decay").isNoun());
		assertNotNull(onyx.kb.grammar);
		BNLite caries = BNLite.findByName("caries");
		// The caries network has nodes 101 and 102.
		assertEquals(2, caries.nodes.size());
		// a type id that no longer resolves is found by type_name
		assertSame(TypeConstant.findByName("tooth-location"), BNLite.findByName("tooth location").type);
		assertNotNull(BNState.findByID(1004));
		BNCaseGroup group = BNCaseGroup.findByID(1);
		// Cases 1 and 2 name group 1 in their third value; the one sentence comes from case
		// relation 1.
		assertEquals(2, group.cases.size());
		assertEquals(1, group.getSentences().size());
		DisagreementBNCaseGroup dgroup = (DisagreementBNCaseGroup) BNCaseGroup.findByID(4);
		// The "1,2" column of group 4 gives its two annotators, and case 6, in group 4, is loaded
		// as a disagreement case.
		assertEquals(2, dgroup.annotators.size());
		assertTrue(BNCase.findCase(6) instanceof DisagreementBNCase);
		// only lee's groups are loaded
		assertNull(BNCaseGroup.findByID(2));
	}

	@Test
	public void parseADocument() throws Exception {
		Document doc = new Document("r", onyx.domain, "Caries on tooth 3.");
		doc.parse(onyx.kb.lexicon, onyx.kb.grammar);
		// *caries is the name of state 1002 of the caries network, so the parse has to reach that
		// network's states.
		assertTrue(doc.toXML(), doc.toXML().contains("<concept name=\"*caries\">"));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		java.util.Properties p = TestDatabase.properties("lee", "dental");
		p.setProperty("mysqlpassword", "not-the-password");
		// An exception alone is not enough: the message must hold the server's access-denied text
		// for user onyx, so a failure for another reason still fails the test.
		try {
			new Onyx(p);
			fail("connected with a wrong password");
		} catch (Exception e) {
			assertTrue(Onyx.fatalErrorMessage, Onyx.fatalErrorMessage.contains("Access denied for user 'onyx'"));
		}
	}

	@Test
	public void writeGroupCasesAndRelation() throws Exception {
		Annotator lee = onyx.annotator;
		Document doc = Document.findByID(3);
		// The group and its cases are given id -1; the counts below query by group.id, c1.id and
		// c2.id, so those fields must hold the ids of the written rows.
		BNCaseGroup group = new BNCaseGroup(-1, lee, doc, 0, 17, "new");
		BNCase c1 = new BNCase(BNLite.findByName("caries"), -1, group, vector(1002, 1004), 0, 1, 5, false);
		BNCase c2 = new BNCase(BNLite.findByName("tooth location"), -1, group, vector(2002, 2004), 0, 16, 16, false);
		new BNCaseRelation(-1, group, TypeRelSent.getSentence("has-location", "condition", "location"), c1, c2);
		// The first write has to insert the group row, both case rows and the relation row.
		group.writeMySQL(onyx);
		assertEquals(1, count("select count(*) from case_groups where id = ? and comment = ?", group.id, "new"));
		assertEquals(2, count("select count(*) from netinstances where casegroup = ?", group.id));
		assertEquals(1, count("select count(*) from case_relations where casegroup = ? and subjectcase = ? and modifiercase = ?",
				group.id, c1.id, c2.id));
		// c1 is marked for update before the second write; the changed comment and textEnd are
		// both read back below.
		group.comment = "changed";
		c1.textEnd = 6;
		c1.setMarkedForUpdate(true);
		group.writeMySQL(onyx);
		// read back: new objects built from the rows
		BNCaseGroup.readMySQL(onyx, lee, doc);
		BNCase back = BNCase.findCase(c1.id);
		assertNotSame(c1, back);
		assertEquals(6, back.textEnd);
		assertEquals("changed", back.caseGroup.comment);
		assertEquals(2, back.caseGroup.cases.size());
		assertEquals(1, back.caseGroup.getSentences().size());
		// One deletion of the group must remove its group, case and relation rows.
		group.setMarkedForDeletion(true);
		group.writeMySQL(onyx);
		assertEquals(0, count("select count(*) from case_groups where id = ?", group.id));
		assertEquals(0, count("select count(*) from netinstances where casegroup = ?", group.id));
		assertEquals(0, count("select count(*) from case_relations where casegroup = ?", group.id));
	}

	/**
	 * Builds the raw Vector of states that the BNCase constructor takes, in the order of the given
	 * ids.
	 */
	static Vector vector(int... stateIDs) {
		Vector v = new Vector();
		for (int id : stateIDs)
			v.add(BNState.findByID(id));
		return v;
	}

	@Test
	public void deleteAllAnnotatorCases() throws Exception {
		Annotator kim = Annotator.findByName("kim");
		// Kim's group is written through lee's Onyx. Deleting kim's cases must remove its rows and
		// drop it from allCaseGroups, while lee's group 1 stays.
		BNCaseGroup group = new BNCaseGroup(-1, kim, Document.findByID(1), 0, 17, "kim's");
		new BNCase(BNLite.findByName("caries"), -1, group, vector(1002, 1004), 0, 0, 5, false);
		group.writeMySQL(onyx);
		BNCaseGroup.deleteAllAnnotatorCases(onyx, kim);
		assertEquals(0, count("select count(*) from case_groups where id = ?", group.id));
		assertEquals(0, count("select count(*) from netinstances where casegroup = ?", group.id));
		assertFalse(BNCaseGroup.allCaseGroups.contains(group));
		assertEquals(1, count("select count(*) from case_groups where id = ?", 1));
	}

	@Test
	public void removeEmptyGroups() throws Exception {
		// A group with no cases; group 1, which has cases, must survive the cleanup.
		BNCaseGroup group = new BNCaseGroup(-1, onyx.annotator, Document.findByID(2), 0, 5, "empty");
		group.writeMySQL(onyx);
		assertEquals(1, count("select count(*) from case_groups where id = ?", group.id));
		BNCaseGroup.removeEmptyGroups(onyx);
		assertEquals(0, count("select count(*) from case_groups where id = ?", group.id));
		assertEquals(1, count("select count(*) from case_groups where id = ?", 1));
	}

	@Test
	public void deleteOrphanedCases() throws Exception {
		// Only case 4 is marked. Its row and its place in the caries network's case list go, and
		// the unmarked case 1 keeps its row.
		BNCase bncase = BNCase.findCase(4);
		bncase.setMarkedForDeletion(true);
		BNCase.deleteOrphanedCases(onyx);
		assertEquals(0, count("select count(*) from netinstances where id = ?", 4));
		assertFalse(BNLite.findByName("caries").cases.contains(bncase));
		assertEquals(1, count("select count(*) from netinstances where id = ?", 1));
	}

	@Test
	public void invalidateGoldStandard() throws Exception {
		BNCaseGroup group = BNCaseGroup.findByID(3);
		// The flag is set in memory and written to group 3's row only; group 1's row stays unset.
		group.invalidateGoldStandard();
		assertTrue(group.invalidateGS);
		assertEquals(1, count("select count(*) from case_groups where id = ? and invalidategs", 3));
		assertEquals(0, count("select count(*) from case_groups where id = ? and invalidategs", 1));
	}

	@Test
	public void lexiconWriteAndRead() throws Exception {
		Lexicon lexicon = onyx.kb.lexicon;
		// The word keeps its capital letter, while its base is lower case.
		new Word(lexicon, "Molar", "molar", new Vector(java.util.List.of("n")), null, null, null, null);
		// a base the dictionary does not hold
		new Word(lexicon, "is", "be", new Vector(java.util.List.of("v")), null, null, null, null);
		AccessDB.lexiconWriteMySQL(lexicon);
		// After the write, the table holds as many rows as the lexicon has words.
		assertEquals(lexicon.getAllWords().size(), count("select count(*) from dictionary"));
		assertEquals(1, count("select count(*) from dictionary where word = ? and base = ?", "is", "be"));
		// binary makes the match case-sensitive, so the stored word must keep its capital M.
		assertEquals(1, count("select count(*) from dictionary where binary word = ? and parts_of_speech = ?", "Molar", "n"));
		// a word too long for its column: the words stay, and each statement applies at once again
		Lexicon tooLong = new Lexicon();
		// A 300-character word.
		new Word(tooLong, "x".repeat(300), null, new Vector(java.util.List.of("n")), null, null, null, null);
		AccessDB.lexiconWriteMySQL(tooLong);
		// currentLexicon is set back to the shared lexicon after working with another Lexicon
		// object.
		Lexicon.currentLexicon = lexicon;
		// After the failed write the table still holds the shared lexicon's rows, and the
		// connection is back in autocommit mode.
		assertEquals(lexicon.getAllWords().size(), count("select count(*) from dictionary"));
		assertTrue(onyx.dbaccess.connection.getAutoCommit());
		Lexicon read = new Lexicon();
		// Reading into an empty lexicon must give the same number of words that were written.
		AccessDB.lexiconReadMySQL(read);
		Lexicon.currentLexicon = lexicon;
		assertEquals(lexicon.getAllWords().size(), read.getAllWords().size());
		assertEquals("three", read.getWord("three").getString());
		// The lookup by "molar" finds the word, while getString returns it with the stored capital
		// letter.
		assertEquals("Molar", read.getWord("molar").getString());
	}

	@Test
	public void storeFileDocuments() throws Exception {
		File sub = new File(dir, "new");
		sub.mkdir();
		File report = new File(sub, "report9.txt");
		Files.write(report.toPath(), "No caries.".getBytes());
		// The stored row holds the file's absolute path and a null text, yet getText below still
		// gives the file's content.
		Document.storeFileDocuments(sub.getPath(), onyx.domain);
		assertEquals(1, count("select count(*) from documents where name = ? and filepath = ? and text is null",
				"report9.txt", report.getAbsolutePath()));
		assertEquals("No caries.", Document.findByName("report9.txt", onyx.domain).getText());
	}
}
