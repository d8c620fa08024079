package function.classifier.conceptmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Properties;

import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;
import utilities.FUtils;
import utilities.StrUtils;

/**
 * Templates of the sample network "state" from typed words: their summary follows the network's
 * training cases.
 */
public class BNTemplateTest {

	static BNLite net;

	@BeforeClass
	public static void start() throws Exception {
		// three more cases say that "no" alone means *present
		Properties p = SampleKB.properties();
		String cases = p.getProperty("kbdirectory") + "/training/expert/dental/cases";
		String no = " 4 1 \"4002,4005,4008\" 0 -1 -1 \"false\")";
		FUtils.writeFile(cases, FUtils.readFile(cases).replace("\n)", "\n(8" + no + "\n(9" + no + "\n(10" + no + "\n)"));
		new Onyx(p);
		net = BNLite.findByName("state");
	}

	static String summary(String words) {
		BNTemplate template = net.createTemplate(BNState.findByNames(net, StrUtils.stringList(words, ' ')));
		return template.getSummaryState().toString();
	}

	@Test
	public void sentenceListPrintsTemplatesOfSentencesWithTheNetworksWords() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bytes, true));
			BNTemplate.processSentenceList(net);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		assertTrue(printed, printed.contains("Sentence=no pulmonary changes\n[state:*present:1.0([no])]"));
		assertFalse(printed, printed.contains("Sentence=lungs are clear"));
	}

	@Test
	public void summaryFollowsTheTrainingCases() {
		// trained at the start: three cases of four give *present
		assertEquals("*present:1.0", summary("no"));
		Parse parse = new Parse(Onyx.ONYX.getDomain(), "no fracture of tooth 4");
		parse.doParse();
		assertTrue(parse.getInterpretation().toString(), parse.getInterpretation().toString().contains("(has-state [*fracture] [*present])"));
		// "seen" is one-to-one with *present; "no" beside it leaves the summary to case 3
		assertEquals("*present:1.0", summary("seen"));
		assertEquals("*absent:1.0", summary("no seen"));

		BNCase changed = BNCase.findByID(3);
		try {
			changed.setState(BNState.findByID(4002));
			net.train();
			assertEquals("*present:1.0", summary("no seen"));
		} finally {
			changed.setState(BNState.findByID(4003));
			net.train();
		}
	}
}
