/*
 * Edits a fresh copy of the sample KB, starts Onyx on it, then checks which rows the loader kept
 * and that networks were left untrained. The @BeforeClass method must finish all file edits before
 * new Onyx(p) runs, because the start reads those files. The test holds no field and reaches the
 * loaded KB through static finders and Onyx.ONYX.
 */
package onyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import document.Document;
import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.BNTemplate;
import function.classifier.conceptmodel.SupportSet;
import utilities.FUtils;
import utilities.StrUtils;
import utilities.VUtils;

/**
 * The start in file mode on a KB whose files hold what the loader checks for: a missing file,
 * case rows naming no loaded group or network, and training turned off.
 */
public class FileModeRowsTest {

	@BeforeClass
	public static void start() throws Exception {
		Properties p = SampleKB.properties();
		// With training off, "no" has no support set and a template gets no summary state, as the
		// test asserts.
		p.setProperty("loadtrainingcases", "false");
		String training = p.getProperty("kbdirectory") + "/training/expert/dental/";
		// Deleting the case-relation file leaves allCaseRelations empty after the start.
		new File(training + "caserelations").delete();
		String cases = FUtils.readFile(training + "cases");
		// Inserts three rows before the closing parenthesis of the cases list; the test expects
		// rows 6 and 7 to be dropped and row 8 to load with states 4002,4006,4007, printed as
		// *present, present, *null.
		FUtils.writeFile(training + "cases", cases.replace("\n)", "\n(6 4 9 \"4003,4005,4008\" 0 -1 -1 \"false\")"
			+ "\n(7 9 1 \"4003,4005,4008\" 0 -1 -1 \"false\")\n(8 4 1 \"4002,4006,4007\" 0 -1 -1 \"false\")\n)"));
		new Onyx(p);
	}

	@Test
	public void dropsUnresolvedRowsAndLeavesNetworksUntrained() {
		assertNull(BNCase.findByID(6));
		assertNull(BNCase.findByID(7));
		assertEquals("[*present, present, *null]", BNCase.findByID(8).getStates().toString());
		assertTrue(BNCaseRelation.allCaseRelations.isEmpty());

		BNLite net = BNLite.findByName("state");
		assertEquals(4, net.getCases().size());
		assertNull(SupportSet.getSupportSet(VUtils.listify(BNState.findByID(4008))));
		BNTemplate template = net.createTemplate(BNState.findByNames(net, StrUtils.stringList("no", ' ')));
		assertNull(template.getSummaryState());
		// untrained, "no" says nothing of the state
		Document doc = new Document("report", Onyx.ONYX.domain, "No fracture of tooth 4.");
		doc.parse(Onyx.ONYX.kb.lexicon, Onyx.ONYX.kb.grammar);
		String xml = doc.toXML();
		// The xml is passed as the message, so a failure shows the whole output.
		assertTrue(xml, xml.contains("<concept name=\"*fracture\">") && xml.contains("<state name=\"acute\"/>"));
	}
}
