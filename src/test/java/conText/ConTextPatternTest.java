/*
 * Starts the sample knowledge base, writes a temporary folder of ConText rule files, loads the
 * patterns once for the class and then checks both the pattern index and the negation that parses
 * find. Both tests share the static onyx and the static ConTextPattern.conTextHash.
 */
package conText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import function.classifier.ClassifierTemplate;
import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;

/**
 * ConText patterns read from defaults, ConTextRules and trigger files in a folder, and the
 * negation Parse finds with them.
 */
public class ConTextPatternTest {

	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		onyx = SampleKB.start();
		// The pattern table is static, so it is cleared here to make the counts below reflect only
		// these files.
		ConTextPattern.conTextHash.clear();
		Path dir = Files.createTempDirectory("onyx-context");
		// The defaults make each pattern a negation with window 4 that precedes its condition; the
		// second rule overrides these with precedes nil and window 3.
		Files.writeString(dir.resolve("defaults"), "; defaults\n'((Context_Relation directionality)\n"
				+ "  (context_value context_negated) (window 4) (precedes t))");
		Files.writeString(dir.resolve("ConTextRules"), "'(rules\n ((sourcefile \"pre\"))\n"
				+ " ((precedes nil) (window 3) (sourcefile \"" + dir.resolve("post") + "\")))");
		// The tests expect "no" to be indexed in lower case, and "free of", which comes after a
		// blank line, not to be indexed at all.
		Files.writeString(dir.resolve("pre"), "# triggers\nNo \n\n free of\n");
		Files.writeString(dir.resolve("post"), "ruled out\n");
		// "pre" is found through root_directory alone
		onyx.getProperties().setProperty("root_directory", dir.toString());
		ConTextPattern.readPatterns(dir.toString());
	}

	@Test
	public void patternsAreIndexedUnderTheirTriggersWithDefaults() throws Exception {
		ConTextPattern pre = ConTextPattern.getPatternWrappers("no", 0, 0).firstElement().pattern;
		assertTrue(pre.isNegation());
		assertTrue(pre.isPrecedes());
		assertEquals(4, pre.getWindow());
		ConTextPattern post = ConTextPattern.getPatternWrappers("ruled out", 0, 1).firstElement().pattern;
		assertTrue(post.isNegation());
		assertFalse(post.isPrecedes());
		assertEquals(3, post.getWindow());
		// The two entries are "no" and "ruled out".
		assertEquals(2, ConTextPattern.conTextHash.size());

		// a folder with neither file loads nothing and throws nothing
		ConTextPattern.readPatterns(Files.createTempDirectory("onyx-empty").toString());
		assertEquals(2, ConTextPattern.conTextHash.size());
		assertNull(ConTextPattern.getPatternWrappers("free of", 0, 1));
	}

	static boolean cariesNegated(String sentence) {
		Parse parse = new Parse(onyx.domain, sentence);
		parse.doParse();
		// The first covering-phrase key whose template type is named caries decides the answer.
		for (Object key : parse.interpCoveringPhraseHash.keySet())
			if (key instanceof ClassifierTemplate && ((ClassifierTemplate) key).getType().getName().equals("caries"))
				return parse.isConTextNegated((ClassifierTemplate) key);
		// This fails the test when the parse finds no caries at all.
		throw new AssertionError("no caries in " + sentence);
	}

	@Test
	public void parseFindsNegationWithinTheWindowOnTheTriggerSide() {
		assertTrue(cariesNegated("no caries on tooth 3"));
		assertFalse(cariesNegated("caries on tooth 3"));
		// following trigger: starts after the condition, fewer than 3 tokens after its end
		assertTrue(cariesNegated("caries ruled out"));
		// Here "ruled out" starts more than 3 tokens after the end of caries, which is outside the
		// window.
		assertFalse(cariesNegated("caries on tooth 3 ruled out"));
		// This trigger comes before the condition, but its pattern only applies to conditions it
		// follows.
		assertFalse(cariesNegated("ruled out caries"));
	}
}
