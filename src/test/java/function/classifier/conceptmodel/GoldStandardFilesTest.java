package function.classifier.conceptmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

import document.Document;
import onyx.Onyx;
import onyx.SampleKB;

/**
 * A gold standard document made in file mode is saved with the KB and comes back, with its group,
 * at the next start.
 */
public class GoldStandardFilesTest {

	@Test
	public void goldDocumentReloadsWithItsGroup() throws Exception {
		Properties p = SampleKB.properties();
		Onyx onyx = new Onyx(p);
		Document.createGoldStandardDocuments(onyx);
		Document gsdoc = (Document) Document.gatherGoldStandardDocuments().firstElement();
		String states = states(gsdoc);
		assertEquals("[[*absent, *null, no], [*absent, present, no], [*caries, caries], [*fracture, fracture], [*present, present, *null]]", states);
		// a stored reconciling group takes the next case-group id (the gold copy has 2)
		DisagreementBNCaseGroup agreed = new DisagreementBNCaseGroup(-1, onyx.annotator, Document.findByID(1), 0, 20, "agreed", "1", "2");
		agreed.writeMySQL(onyx);
		assertEquals(3, agreed.id);
		assertSame(Document.findByID(1), BNCaseGroup.findByID(1).document);
		onyx.kb.fileIO.writeAllKBFiles();

		new Onyx(p);
		// the names are read back in lower case
		Document reloaded = Document.findByID(gsdoc.id);
		assertNotSame(gsdoc, reloaded);
		assertEquals("report1 (gold)", reloaded.getName());
		assertTrue(reloaded.isGoldStandard());
		assertEquals(gsdoc.getText(), reloaded.getText());
		assertEquals(1, reloaded.getCaseGroups().size());
		assertEquals(states, states(reloaded));
	}

	static String states(Document doc) {
		TreeSet<String> states = new TreeSet<String>();
		for (BNCase bncase : doc.getCaseGroups().firstElement().cases)
			states.add(bncase.getStates().toString());
		return states.toString();
	}
}
