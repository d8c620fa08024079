package function.classifier.conceptmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import document.Annotator;
import document.Document;
import knowledge.KnowledgeBase;
import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;
import utilities.VUtils;

/**
 * The gold standard in file mode: two annotators' case groups on the sentences of the sample
 * report, lined up by FenneNo, copied to a "(GOLD)" document, and the networks retrained on them.
 */
public class GoldStandardTest {

	static Onyx onyx;
	static Document report;
	static Annotator expert, second;
	static BNCaseGroup a1, b1, a2, b2;
	static DisagreementBNCaseGroup agreed;

	@BeforeClass
	public static void start() throws Exception {
		onyx = SampleKB.start();
		report = Document.findByID(1);
		// the sample group spans the whole report
		BNCaseGroup sample = BNCaseGroup.findByID(1);
		sample.setMarkedForDeletion(true);
		sample.writeMySQL(onyx);
		expert = onyx.annotator;
		second = new Annotator(3, "second");
		a1 = group(expert, "Fracture of tooth 3.", 9, 29);
		b1 = group(second, "Fracture of tooth 3.", 9, 29);
		a2 = group(expert, "Caries on tooth 14.", 41, 60);
		// the second annotator takes both sentences of the line as one
		b2 = group(second, "No fracture of tooth 4.", 41, 84);
		// reconciles the line; its id puts it first in the document's list
		agreed = new DisagreementBNCaseGroup(1, expert, report, 41, 60, "agreed", a2.id + "," + b2.id, "2,3");
		DisagreementBNCaseGroup.gatherSourcesAndAnnotators();
		new Document(-1, "report2", onyx.domain, "no groups", null).writeMySQL(onyx);
	}

	static BNCaseGroup group(Annotator annotator, String sentence, int start, int end) throws Exception {
		Parse parse = new Parse(onyx.domain, sentence);
		parse.doParse();
		BNCaseGroup group = (BNCaseGroup) BNCaseGroup.createFromInterpretations(annotator, report,
			VUtils.listify(parse.getInterpretation()), start, end).firstElement();
		group.writeMySQL(onyx);
		return group;
	}

	@Test
	public void goldStandardDocumentHoldsCopiesAndNetworksRetrainOnThem() throws Exception {
		Document.createGoldStandardDocuments(onyx);
		Vector gold = Document.gatherGoldStandardDocuments();
		// report2, without groups, has no copy
		assertEquals(1, gold.size());
		Document gsdoc = (Document) gold.firstElement();
		assertEquals("report1 (GOLD)", gsdoc.getName());
		// the text of each line is its speaker's
		assertEquals("Fracture of tooth 3.\n\nCaries on tooth 14.\n\n", gsdoc.getText());
		Vector<BNCaseGroup> copies = gsdoc.getCaseGroups();
		BNCaseGroup[] sources = { a1, b1, a2, b2 };
		assertEquals(4, copies.size());
		for (int i = 0; i < 4; i++) {
			BNCaseGroup copy = copies.get(i);
			assertSame(sources[i].annotator, copy.annotator);
			assertEquals(i < 2 ? "Fracture of tooth 3." : "Caries on tooth 14.", copy.getText());
			assertSame(copy, BNCaseGroup.findByID(copy.id));
			assertEquals(VUtils.gatherFields(sources[i].cases, "states"), VUtils.gatherFields(copy.cases, "states"));
			assertSame(copy, copy.cases.firstElement().caseGroup);
			assertTrue(copy.cases.firstElement().id > 0);
		}

		// a gold group not yet stored gets its ids
		BNCaseGroup late = new BNCaseGroup(-1, expert, gsdoc, 0, 19, "late");
		late.addCase(BNCase.createInstantiatedCase(BNLite.findByName("caries"), VUtils.listify(BNState.findByID(1004))));
		gsdoc.addCaseGroup(late);
		BNCaseGroup.storeGoldStandardGroups();
		assertSame(late, BNCaseGroup.findByID(late.id));
		assertTrue(late.cases.firstElement().id > 0);

		Vector<BNState> present = VUtils.listify(BNState.findByID(4006));
		assertNotNull(SupportSet.getSupportSet(present));
		Vector saved = new Vector(report.getCaseGroups());
		KnowledgeBase.adjustForGoldStandard();
		Vector gscases = BNCaseGroup.gatherAllGoldStandardCases();
		assertEquals(10, gscases.size());
		int count = 0;
		for (BNLite net : BNLite.allBNLites) {
			assertTrue(gscases.containsAll(net.cases));
			count += net.cases.size();
		}
		assertEquals(10, count);
		assertTrue(report.getCaseGroups().isEmpty());
		// only the sample cases had "present"
		assertNull(SupportSet.getSupportSet(present));
		assertEquals(3, SupportSet.getSupportSet(VUtils.listify(BNState.findByID(2004))).exactCases.size());
		report.setCaseGroups(saved);
	}
}
