/*
 * Adds a wheeze type to a fresh sample KB, starts Onyx, and checks OnyxXMLReader in both
 * directions: XML read into networks, nodes, states, cases, templates, relations and words, and
 * remoteRequest output read back after the registries are emptied. The shared reader is built in
 * @BeforeClass from the started Onyx's domain and annotator. All tests work on the same static
 * registries, so objects one test reads stay for the others unless the round-trip test clears
 * them.
 */
package remoteAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import asl.expression.term.Domain;
import document.Annotator;
import document.Document;
import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import knowledge.KnowledgeBase;
import lexicon.Lexicon;
import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;
import utilities.FUtils;

/**
 * OnyxXMLReader builds KB objects from XML, and remoteRequest answers with XML it reads
 * back; on the sample KB with a type "wheeze" added to the ontology of its copy.
 */
public class OnyxXMLReaderTest {

	/**
	 * One element of each kind the test checks, with ids that point at each other: node 902's
	 * parent is 901, the states sit on nodes 901 and 902, templates 70 and 71 belong to case 7,
	 * and the caserelation links template 70 as subject to template 71 as modifier; typerelation
	 * joins the relation name and its two types with colons.
	 */
	static final String XML = "<onyx>\n<word word=\"wheeze\" base=\"wheeze\" parts-of-speech=\"n,v\"/>\n"
		+ "<net id=\"9\" name=\"wheeze\" type=\"wheeze\"/>\n"
		+ "<node id=\"901\" name=\"wheeze\" network=\"9\" parent=\"-1\" offset=\"0\" source=\"-1\"/>\n"
		+ "<node id=\"902\" name=\"wheeze head\" network=\"9\" parent=\"901\" offset=\"1\" source=\"-1\"/>\n"
		+ "<state id=\"9001\" name=\"*wheeze\" node=\"901\" offset=\"0\"/>\n"
		+ "<state id=\"9002\" name=\"wheeze\" node=\"902\" offset=\"0\" synonyms=\"wheezing,wheezes\"/>\n"
		+ "<case id=\"7\" annotator=\"2\" document=\"1\" textstart=\"0\" textend=\"9\" comment=\"remote\"/>\n"
		+ "<template id=\"70\" network=\"9\" case=\"7\" states=\"9001,9002\" offset=\"0\" textstart=\"0\" textend=\"5\"/>\n"
		+ "<template id=\"71\" network=\"4\" case=\"7\" states=\"4002,4006,4007\" offset=\"0\" textstart=\"-1\" textend=\"-1\"/>\n"
		+ "<caserelation id=\"7\" case=\"7\" subject=\"70\" modifier=\"71\" typerelation=\"has-state:condition:state\"/>\n</onyx>";

	static OnyxXMLReader reader;

	@BeforeClass
	public static void start() throws Exception {
		Properties p = SampleKB.properties();
		String ontology = p.getProperty("kbdirectory") + "/ontology";
		// Inserts "(wheeze condition)" after "(state)" so the ontology has the type that the net's
		// type attribute names; this must happen before new Onyx(p) reads the file.
		FUtils.writeFile(ontology, FUtils.readFile(ontology).replace("(state)", "(state) (wheeze condition)"));
		new Onyx(p);
		reader = new OnyxXMLReader(Onyx.ONYX.getDomain(), Onyx.ONYX.getAnnotator());
	}

	@Test
	public void readsTheObjectsOfEveryElement() {
		reader.readXML(XML);
		// Only the last two entries are checked, which are the nodes of the XML just read.
		Vector<BNNode> nodes = KnowledgeBase.KB.remoteNodes;
		// Template 70 is looked up as a BNCase; the states and case group asserted below come from
		// it.
		BNCase bncase = BNCase.findByID(70);
		BNCaseRelation relation = (BNCaseRelation) BNCaseGroup.findByID(7).getSentences().firstElement();
		// All values go into one string, so a mismatch shows every one of them at once.
		assertEquals("wheeze [wheeze, wheeze head] wheeze head [wheezing, wheezes] [*wheeze, wheeze] 7 expert report1"
			+ " has-state:condition:state 70 71 [n, v]",
			BNLite.findByID(9).getName() + " " + nodes.subList(nodes.size() - 2, nodes.size()) + " " + BNState.findByID(9002).getNode()
			+ " " + BNState.findByID(9002).synonyms + " " + bncase.getStates() + " " + bncase.getCaseGroup().getId()
			+ " " + bncase.getCaseGroup().getAnnotator().getName() + " " + bncase.getCaseGroup().getDocument().getName()
			+ " " + relation.getTypeRelationString() + " " + relation.getSubject().getId() + " " + relation.getModifier().getId()
			+ " " + Lexicon.currentLexicon.getWord("wheeze").partsOfSpeech);
		// the network read is finished and trained, and the next parse uses it
		Parse parse = new Parse(Onyx.ONYX.getDomain(), "wheezing on tooth 3");
		parse.doParse();
		// Two trees are expected: the wheeze network's own, and has-location joining *wheeze to
		// tooth *3.
		assertEquals("[[wheeze:*wheeze:1.0([wheeze])]\n(has-location [*wheeze] [*3])]", parse.getInterpretation().trees.toString());
	}

	@Test
	public void keepsNetsOfItsDomainAndCasesOfItsAnnotator() {
		// Domain 9, "pulmonary", is not the domain of the started KB, and net 8 is not kept.
		new OnyxXMLReader(new Domain(9, "pulmonary"), Onyx.ONYX.getAnnotator()).readXML("<net id=\"8\" name=\"n\" type=\"wheeze\"/>");
		assertNull(BNLite.findByID(8));
		String template = "<template id=\"72\" network=\"4\" case=\"1\" states=\"4003,4006,4007\"/>";
		// Under a different annotator the template is dropped; under the annotator found by the
		// name "all" it is kept.
		new OnyxXMLReader(Onyx.ONYX.getDomain(), new Annotator(7, "other")).readXML(template);
		assertNull(BNCase.findByID(72));
		new OnyxXMLReader(Onyx.ONYX.getDomain(), Annotator.findByName("all")).readXML(template);
		assertEquals("[*absent, present, *null]", BNCase.findByID(72).getStates().toString());
	}

	@Test
	public void remoteRequestGivesXMLThatReadsBackIntoTheSameObjects() {
		// The whole KB as XML, taken before the registries are emptied; reading it into emptied
		// registries and a new Lexicon must reproduce output equal to xml.
		String xml = reader.remoteRequest("all");
		BNLite.initialize();
		BNNode.initialize();
		BNState.initialize();
		BNCaseGroup.initialize();
		BNCase.initialize();
		BNCaseRelation.initialize();
		for (Document document : Document.getAllDocuments())
			document.setCaseGroups(new Vector<BNCaseGroup>(0));
		new Lexicon();
		new OnyxXMLReader(Onyx.ONYX.getDomain(), Onyx.ONYX.getAnnotator()).readXML(xml);
		for (String line : new String[] { "<word word=\"caries\" base=\"caries\" parts-of-speech=\"n\"/>",
				"<net id=\"1\" name=\"caries\" type=\"caries\"/>",
				"<node id=\"102\" name=\"caries head\" network=\"1\" parent=\"101\" offset=\"1\" source=\"-1\"/>",
				"<state id=\"1004\" name=\"caries\" node=\"102\" offset=\"1\" synonyms=\"decay,cavity,carious\"/>",
				"<case id=\"1\" annotator=\"2\" document=\"1\" textstart=\"0\" textend=\"64\" comment=\"sample\"/>",
				"<template id=\"4\" network=\"1\" case=\"1\" states=\"1002,1004\" offset=\"0\" textstart=\"-1\" textend=\"-1\"/>",
				"<caserelation id=\"1\" case=\"1\" subject=\"5\" modifier=\"2\" typerelation=\"has-state:condition:state\"/>" })
			assertTrue(xml, xml.contains(line + "\n"));
		// A second request after the read-back must give identical text, so nothing the writer
		// prints was lost in the round trip.
		assertEquals(xml, reader.remoteRequest("all"));
		String out = stream(false, () -> assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<onyx>\n</onyx>\n",
			reader.remoteRequest("bogus")));
		assertEquals("WriteXML: unknown request: bogus\n", out);
	}

	@Test
	public void malformedXMLIsReportedAndReadingStops() {
		String err = stream(true, () -> {
			// The first XML has a net whose id is "x", which is not a number: the word before it
			// is kept and the word after it is not. The second XML has an unclosed "ddd" element,
			// so only "ccc" is added.
			reader.readXML("<onyx><word word=\"aaa\"/><net id=\"x\" name=\"n\"/><word word=\"bbb\"/></onyx>");
			reader.readXML("<onyx><word word=\"ccc\"/><word word=\"ddd\"</onyx>");
		});
		assertTrue(err, err.contains("NumberFormatException: For input string: \"x\""));
		assertTrue(err, err.contains("SAXParseException"));
		assertEquals("true false true false", (Lexicon.currentLexicon.getWord("aaa") != null) + " "
			+ (Lexicon.currentLexicon.getWord("bbb") != null) + " " + (Lexicon.currentLexicon.getWord("ccc") != null) + " "
			+ (Lexicon.currentLexicon.getWord("ddd") != null));
	}

	/** What the code prints on System.err (or System.out) while it runs. */
	static String stream(boolean err, Runnable code) {
		// The stream is saved before it is replaced and restored in finally, so code that fails
		// still gives the real stream back.
		PrintStream saved = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(bytes, true);
		if (err)
			System.setErr(stream);
		else
			System.setOut(stream);
		try {
			code.run();
		} finally {
			if (err)
				System.setErr(saved);
			else
				System.setOut(saved);
		}
		return bytes.toString();
	}
}
