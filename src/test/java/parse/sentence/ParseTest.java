package parse.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import asl.expression.form.sentence.RelSent;
import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.BNTemplate;
import function.classifier.conceptmodel.BNTree;
import onyx.Onyx;
import onyx.SampleKB;
import utilities.VUtils;

/**
 * One sentence parsed through the grammar and the networks of the sample KB, its pieced
 * parse, the tooth-number run, a multi-word state and the grammar-free parse.
 */
public class ParseTest {

	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		Properties p = SampleKB.properties();
		Path states = Paths.get(p.getProperty("kbdirectory"), "states");
		Files.writeString(states, Files.readString(states).replace("carious\"", "carious,dental decay\""));
		onyx = new Onyx(p);
	}

	static Parse parse(String text) {
		Parse parse = new Parse(onyx.domain, text);
		parse.doParse();
		return parse;
	}

	/** The sentence phrase's trees: relations between template summaries, or a lone summary. */
	static String trees(Parse parse) {
		StringJoiner sj = new StringJoiner(" ");
		for (ClassifierTree tree : parse.sentencePhrase.interpretation.trees) {
			assertTrue(tree instanceof BNTree);
			if (tree.getSentences() == null || tree.getSentences().isEmpty())
				sj.add(tree.toSummaryString());
			else
				for (RelSent rs : tree.getSentences())
					sj.add(rs.getRelation().getName() + "(" + ((BNTemplate) rs.getSubject()).getSummary() + ","
							+ ((BNTemplate) rs.getModifier()).getSummary() + ")");
		}
		return sj.toString();
	}

	@Test
	public void grammaticalSentenceRelatesConditionAndLocationThroughTheRulePattern() {
		Parse parse = parse("caries on tooth 14");
		assertTrue(parse.isGrammatical);
		assertEquals("s", parse.sentencePhrase.ptype);
		assertEquals("has-location(*caries,*14)", trees(parse));
		// the rule covers the sentence but its pattern does not interpret it: pieced from its parts
		parse = parse("tooth 8 without decay");
		assertFalse(parse.isGrammatical);
		assertEquals("*8 has-state(*caries,*absent)", trees(parse));
		// a pattern variable whose phrase has no interpretation leaves the others' trees
		assertEquals("*caries", trees(parse("caries on the crown")));
	}

	@Test
	public void interpretedPhrasesAndTemplatesOfAParse() {
		Parse parse = parse("caries on tooth 14");
		// templates and trees are keys of the covering phrases too
		assertTrue(parse.gatherBestInterpretedPhrases(VUtils.listify("s"), null).contains(parse.sentencePhrase));
		parse.gatherInterpretationSentences();
		BNTemplate template = (BNTemplate) parse.sentencePhrase.interpretation.trees.firstElement().term;
		assertSame(template, template.unify(template));
		assertNull(ClassifierTree.getAllInputStates(new Vector()));
	}

	@Test
	public void sentenceNoRuleCoversIsPiecedFromTheLargestNonOverlappingInterpretations() {
		Parse parse = parse("fracture of tooth 3 seen");
		assertFalse(parse.isGrammatical);
		assertTrue(parse.sentencePhrase.isPieced());
		assertEquals("has-location(*fracture,*3) *present", trees(parse));
		// "caries tooth 4" wins over "caries" and "4" alone
		assertEquals("*3 has-location(*caries,*4) *fracture", trees(parse("tooth 3 caries tooth 4 fracture")));
	}

	@Test
	public void toothNumberRunGivesOneTreePerTooth() {
		String both = "has-location(*caries,*3) has-location(*caries,*4)";
		assertEquals(both, trees(parse("teeth 3 and 4 have caries")));
		// numbers side by side, the run closing at the last word: no grammar rule joins them
		assertEquals(both, trees(parse("caries on teeth 3 4")));
	}

	@Test
	public void multiWordStateIsOnePhrase() {
		Parse parse = parse("dental decay on tooth 3");
		assertEquals("has-location(*caries,*3)", trees(parse));
		int multi = 0;
		for (Phrase phrase : parse.allPhrases) {
			assertFalse(phrase.toString(), phrase.start == 1 && phrase.end == 1);
			if (phrase.hasMultiWordStates && phrase.start == 0 && phrase.end == 1)
				multi++;
		}
		assertEquals(1, multi);
	}

	@Test
	public void parseWithoutGrammarPiecesTheLinearPhrases() {
		Parse parse = new Parse(onyx.domain, "fracture of tooth 3 seen");
		parse.doParseWithoutGrammar();
		assertTrue(parse.sentencePhrase.isPieced());
		assertEquals("*fracture *3 *present", trees(parse));
		assertEquals("vp", parse.sentencePhrase.children.get(2).ptype);
		assertNull(parse.sentencePhrase.children.get(0).rule);
		// adjacent states join across one preposition
		parse = new Parse(onyx.domain, "caries on 14");
		parse.doParseWithoutGrammar();
		assertEquals(1, parse.sentencePhrase.children.size());
		assertEquals("has-location(*caries,*14)", trees(parse));
	}

	@Test
	public void unknownWordsGiveNoInterpretation() {
		assertFalse(parse("zebras gallop quickly").hasInterpretation());
		Parse parse = new Parse(onyx.domain, "zebras gallop quickly");
		parse.doParseWithoutGrammar();
		assertNull(parse.sentencePhrase);
	}
}
