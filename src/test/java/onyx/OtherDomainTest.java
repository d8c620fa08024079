package onyx;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

import document.Document;
import utilities.FUtils;

/**
 * The start on the sample KB with its domain renamed: outside the dental domain the state
 * network's template is not complete, so the tree of the sample's case relation is not valid.
 */
public class OtherDomainTest {

	@Test
	public void startsWithoutTheInvalidTreeAndFindsTheConditions() throws Exception {
		Properties p = SampleKB.properties();
		String kb = p.getProperty("kbdirectory") + "/";
		for (String file : new String[] { "domains", "ontology", "documents" })
			FUtils.writeFile(kb + file, FUtils.readFile(kb + file).replace("dental", "teeth"));
		new File(kb + "training/expert/dental").renameTo(new File(kb + "training/expert/teeth"));
		p.setProperty("domain", "teeth");
		Onyx onyx = new Onyx(p);
		Document doc = new Document("report1", onyx.domain, FUtils.readFile(kb + "documentsFolder/report1"));
		doc.parse(onyx.kb.lexicon, onyx.kb.grammar);
		String xml = doc.toXML();
		assertTrue(xml, xml.contains("<concept name=\"*fracture\">") && xml.contains("<concept name=\"*caries\">"));
	}
}
