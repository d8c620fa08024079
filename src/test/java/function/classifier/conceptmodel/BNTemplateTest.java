package function.classifier.conceptmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import onyx.SampleKB;
import utilities.StrUtils;

/**
 * Templates of the sample network "state" from typed words: their summary follows the network's
 * training cases.
 */
public class BNTemplateTest {

	static BNLite net;

	@BeforeClass
	public static void start() throws Exception {
		SampleKB.start();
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
		assertTrue(printed, printed.contains("Sentence=no pulmonary changes\n[state:*absent:1.0([no])]"));
		assertFalse(printed, printed.contains("Sentence=lungs are clear"));
	}

	@Test
	public void summaryFollowsTheTrainingCases() {
		assertEquals("*absent:1.0", summary("no"));
		// "seen" is one-to-one with *present; "no" beside it leaves the summary to case 3
		assertEquals("*present:1.0", summary("seen"));
		assertEquals("*absent:1.0", summary("no seen"));

		BNCase changed = BNCase.findByID(2);
		try {
			changed.setState(BNState.findByID(4002));
			net.train();
			assertEquals("*present:1.0", summary("no"));
			assertEquals("*absent:1.0", summary("no seen"));
		} finally {
			changed.setState(BNState.findByID(4003));
			net.train();
		}
	}
}
