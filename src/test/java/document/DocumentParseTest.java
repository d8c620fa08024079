/*
 * Tests that parse reports through Document with the sample KB's lexicon and grammar and check the
 * sections, the sentence splitting and the XML of findings. parsed builds and parses a report, and
 * finding builds a pattern that locates one finding in the XML.
 */
package document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import onyx.Onyx;
import onyx.SampleKB;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through Document: sections and sentences found in a report, each sentence parsed, the
 * XML findings, on the sample KB in file mode.
 */
public class DocumentParseTest {

	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		onyx = SampleKB.start();
	}

	static Document parsed(String text) {
		Document doc = new Document("report", onyx.domain, text);
		doc.parse(onyx.kb.lexicon, onyx.kb.grammar);
		return doc;
	}

	static String finding(String text, String concept, String state) {
		// (?s) lets .* cross newlines, and the star is escaped because concept names carry a
		// leading "*"; finding("Caries on tooth 14", "caries", "acute") matches <text>Caries on
		// tooth 14</text> followed by <concept name="*caries"> and <state name="acute"/>.
		return "(?s).*<text>" + text + "</text>\\s*<concept name=\"\\*" + concept + "\">\\s*<state name=\"" + state + "\"/>.*";
	}

	@Test
	public void reportWithoutHeadersIsOneSectionWithFindings() {
		Document doc = parsed("Caries on tooth 14. Fracture of tooth 3.\n");
		// A report without headers still has one section, whose name is null.
		assertEquals(1, doc.getHeaders().size());
		assertNull(doc.getHeaders().get(0).name);
		assertEquals(2, doc.getAllSentences().size());
		String xml = doc.toXML();
		assertTrue(xml, xml.matches(finding("Caries on tooth 14", "caries", "acute")));
		assertTrue(xml, xml.matches(finding("Fracture of tooth 3", "fracture", "acute")));
	}

	@Test
	public void headersInCapitalsOrEndingTheirLineOpenSections() {
		// "Clinical history:" opens a section by ending its line and "FINDINGS:" by being in
		// capitals, while "Note:" does neither and stays inside the second FINDINGS sentence.
		Document doc = parsed("Clinical history:\nFracture of tooth 3.\n\nFINDINGS: Caries on tooth 14.\nNote: caries on tooth 5.");
		Vector<Header> headers = doc.getHeaders();
		assertEquals(2, headers.size());
		assertEquals("Clinical history", headers.get(0).name);
		assertTrue(headers.get(0).isHistorical());
		assertEquals("FINDINGS", headers.get(1).name);
		assertFalse(headers.get(1).isHistorical());
		assertEquals("Note: caries on tooth 5.", headers.get(1).sentences.get(1).text);
		String xml = doc.toXML();
		// The historical section turns the fracture's state to "historical" instead of "acute".
		assertTrue(xml, xml.matches(finding("Fracture of tooth 3", "fracture", "historical")));
		assertTrue(xml, xml.matches(finding("Caries on tooth 14", "caries", "acute")));
	}

	@Test
	public void sentencesEndAtBlankLinesAndSentencesWithoutWordsDrop() {
		// The list numbers "1." and "2." become sentences without words and are dropped; the line
		// break inside the second item becomes a space.
		Document doc = parsed("1. Caries on tooth 14\n\n2. Fracture of\ntooth 3");
		assertEquals(Arrays.asList("Caries on tooth 14", "Fracture of tooth 3"), doc.getSentenceStrings());
	}

	@Test
	public void wordsTheLexiconLacksGiveNoFindingAndEmptyXML() {
		// A document that was never parsed gives empty XML.
		assertEquals("", new Document("report", onyx.domain, "Caries on tooth 14.").toXML());
		Document doc = parsed("Zebras gallop quickly.");
		assertEquals(1, doc.getAllSentences().size());
		assertEquals("", doc.toXML());
	}
}
