package function.classifier.conceptmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import asl.expression.form.sentence.RelSent;
import document.Document;
import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;
import utilities.FUtils;
import utilities.VUtils;

/**
 * Training cases in file mode: case groups made from the parse of a sentence of the sample report,
 * stored with file ids and written to the training files, and cases proposed for a text.
 */
public class TrainingCasesTest {

	static Onyx onyx;
	static Document report;

	@BeforeClass
	public static void start() throws Exception {
		onyx = SampleKB.start();
		report = Document.findByID(1);
	}

	static BNCaseGroup group(String sentence, int start) {
		Parse parse = new Parse(onyx.domain, sentence);
		parse.doParse();
		Vector groups = BNCaseGroup.createFromInterpretations(onyx.annotator, report,
			VUtils.listify(parse.getInterpretation()), start, start + sentence.length());
		assertEquals(1, groups.size());
		return (BNCaseGroup) groups.firstElement();
	}

	@Test
	public void groupOfAParsedSentenceIsStoredAndWritten() throws Exception {
		BNCaseGroup group = group("No fracture of tooth 4.", 61);
		assertEquals("No fracture of tooth 4.", group.getText());
		assertEquals("[[*fracture, fracture], [*4, 4], [*absent, *null, no]]", VUtils.gatherFields(group.cases, "states").toString());
		BNCase fracture = group.cases.get(0), tooth = group.cases.get(1), state = group.cases.get(2);
		assertEquals("[(has-location " + fracture + " " + tooth + "), (has-state " + fracture + " " + state + ")]",
			group.getSentences().toString());

		group.writeMySQL(onyx);
		assertEquals(2, group.id);
		assertSame(group, BNCaseGroup.findByID(2));
		assertTrue(report.getCaseGroups().contains(group));
		assertEquals("[6, 7, 8]", VUtils.gatherFields(group.cases, "id").toString());
		assertSame(state, BNCase.findByID(8));
		// the new case trains its network
		BNLite net = BNLite.findByName("state");
		net.train();
		assertTrue(SupportSet.getSupportSet(VUtils.listify(BNState.findByID(4008))).exactCases.contains(state));

		onyx.kb.fileIO.writeConceptModelFiles();
		String dir = onyx.KBDirectory + "/training/expert/dental/";
		assertTrue(FUtils.readFile(dir + "casegroups").contains("(1 2 1 0 64 \"sample\")\n(2 2 1 61 84)\n"));
		String cases = FUtils.readFile(dir + "cases");
		assertTrue(cases, cases.contains("(6 2 2 \"2002,2004\" 0 -1 -1 \"false\")"));
		assertTrue(cases, cases.contains("(7 3 2 \"3104,3204\" 0 -1 -1 \"false\")"));
		assertTrue(cases, cases.contains("(8 4 2 \"4003,4005,4008\" 0 -1 -1 \"false\")"));
		assertTrue(FUtils.readFile(dir + "caserelations").contains("(1 5 2 1 \"has-state:condition:state\")\n"
			+ "(2 6 7 2 \"has-location:condition:location\")\n(3 6 8 2 \"has-state:condition:state\")\n"));
	}

	@Test
	public void onlyConditionTreesMakeCasesNumberedByTree() {
		// a location alone is no subject
		assertTrue(group("Tooth 4.", 0).cases.isEmpty());
		// a condition without a relation keeps its case
		BNCaseGroup group = group("Caries.", 0);
		assertEquals("[[*caries, caries]]", VUtils.gatherFields(group.cases, "states").toString());
		assertNull(group.getSentences());
		// the location of both conditions is one case, with the offset of the first tree
		group = group("Caries and fracture of tooth 3.", 0);
		assertEquals("[[*caries, caries], [*3, 3], [*fracture, fracture]]", VUtils.gatherFields(group.cases, "states").toString());
		assertEquals("[0, 0, 1]", VUtils.gatherFields(group.cases, "offset").toString());
		assertEquals(2, group.getSentences().size());
		Vector<BNCase> reversed = new Vector<BNCase>(group.cases);
		Collections.sort(reversed, new BNCase.ReverseOffsetSorter());
		assertEquals("[1, 0, 0]", VUtils.gatherFields(reversed, "offset").toString());
	}

	@Test
	public void removedGroupLeavesTheTypeIndex() {
		// filed under a content key and a relation key: [state, caries, fracture] and [state,
		// fracture], then twice under [caries, fracture, tooth location]
		for (String sentence : new String[] { "Caries and no fracture.", "Caries and fracture of tooth 3." }) {
			BNCaseGroup group = group(sentence, 0);
			Vector key = RelSent.getUniqueTypes(group.getSentences());
			group.storeGroupIndexes();
			assertTrue(BNCaseGroup.findGroupsByType(key).contains(group));
			group.remove();
			Vector left = BNCaseGroup.findGroupsByType(key);
			assertTrue(sentence, left == null || !left.contains(group));
		}
	}

	@Test
	public void casesProposedForATextAreNotAttached() {
		BNLite net = BNLite.findByName("state");
		int trained = net.cases.size();
		Vector<BNCase> cases = BNCase.createInstantiatedCases(net, "not seen");
		assertEquals(2, cases.size());
		// summary from the training cases of the words; the empty case last
		assertEquals("[*absent, present, no]", cases.get(0).getStates().toString());
		assertEquals("[*null, *null, *null]", cases.get(1).getStates().toString());
		assertFalse(cases.get(0).attached);
		assertEquals(trained, net.cases.size());
		assertNull(BNCase.createInstantiatedCases(BNLite.findByName("fracture"), "caries"));
	}
}
