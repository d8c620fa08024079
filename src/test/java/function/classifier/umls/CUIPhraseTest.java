/*
 * Tests, with classifier "bn" on the KB copy that UMLSInterpretationTest.start builds, that CUI
 * phrases become locked spans in a parse, that concepts of an Analysis set on Onyx become
 * annotation phrases, and that the CUI and TUI files are written and read back unchanged. parse
 * renders a parse as one comparable string, and dropAnalysis clears the analysis after each test
 * so that it cannot affect the next.
 */
package function.classifier.umls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import evveRo.Analysis;
import onyx.Onyx;
import parse.sentence.Parse;
import parse.sentence.Phrase;
import parse.sentence.StringDef;

/**
 * With the default classifier, CUI phrases found by UMLSStructures and the concepts
 * of an evveRo.Analysis become locked CUI phrases; FileIO writes the CUI and TUI rows back.
 */
public class CUIPhraseTest {

	@BeforeClass
	public static void start() throws Exception {
		// With "bn" the networks interpret the words, while the CUI rows added to the KB copy are
		// still loaded.
		UMLSInterpretationTest.start("bn");
	}

	/** The interpretation, the locked spans and the phrases made from outside annotations. */
	static String parse(String text) {
		Parse parse = new Parse(Onyx.ONYX.getDomain(), text);
		parse.doParse();
		// Collapsing each newline and its surrounding spaces into one space puts a multi-line
		// interpretation on one line.
		String str = parse.getInterpretation().toString().replaceAll("\\s*\n\\s*", " ").trim() + " locked";
		// Locked spans are word positions: in "the patient has severe chest pain", "chest" is word
		// 4 and "pain" word 5, giving "4:4 5:5".
		for (Object o : parse.stringDefs)
			if (((StringDef) o).locked)
				str += " " + ((StringDef) o).start + ":" + ((StringDef) o).end;
		for (Phrase phrase : parse.allPhrases)
			if (phrase.getUserObject() != null)
				str += ", " + phrase.getUserObject() + " " + phrase.interpretation.trees;
		return str;
	}

	@After
	public void dropAnalysis() {
		Onyx.ONYX.setTopazAnalysis(null);
	}

	@Test
	public void cuiPhrasesAreLockedUnlessAHeadStateCoversThem() {
		// "patient" is a CUI phrase of neither condition nor location type
		assertEquals("<CUITree <CUITemplate C0008031 [chest, pain] disease or syndrome>> locked 4:4 5:5",
			parse("the patient has severe chest pain"));
		// Once a rule covers caries with its location, no span is left locked.
		assertEquals("[caries:*caries:1.0([caries])] (has-location [*caries] [*3]) locked", parse("caries in tooth 3"));
		assertEquals("[fracture:*fracture:1.0([fracture])] (has-location [*fracture] [*3]) locked", parse("fracture of tooth 3"));
	}

	@Test
	public void conceptsOfAnAnalysisBecomeLockedCUIPhrases() {
		Analysis analysis = new Analysis();
		// The third argument is null here, whereas the next test tags its concept as "finding".
		analysis.addConcept("caries", "C0011334", null);
		Onyx.ONYX.setTopazAnalysis(analysis);
		assertEquals("<CUITree <CUITemplate C0011334 [caries] disease or syndrome>> locked 0:0,"
			+ " <ConceptAnnotation 0:0 C0011334> [<CUITree <CUITemplate C0011334 [caries] disease or syndrome>>]",
			parse("caries in tooth 3"));
		// no rule covers the sentence: the CUI phrase is pieced beside the other words' trees
		assertEquals("<CUITree <CUITemplate C0011334 [caries] disease or syndrome>> [state:*present:1.0([present])] locked 0:0,"
			+ " <ConceptAnnotation 0:0 C0011334> [<CUITree <CUITemplate C0011334 [caries] disease or syndrome>>]",
			parse("caries seen"));
	}

	@Test
	public void aTaggedCompoundConceptTakesTheCUIOfItsSource() {
		Analysis analysis = new Analysis();
		analysis.addConcept("chest pain", "C0008031", "finding");
		Onyx.ONYX.setTopazAnalysis(analysis);
		// The tagged two-word concept becomes a compound word annotation over words 1 to 2,
		// carrying the CUI of its CUI phrase.
		assertTrue(parse("severe chest pain").endsWith(
			", <CompoundWordAnnotation 1:2 C0008031> [<CUITree <CUITemplate C0008031 [chest, pain] disease or syndrome>>]"));
	}

	@Test
	public void writesCUIAndTUIRowsThatReload() throws Exception {
		String rows = rows();
		assertTrue(rows, rows.contains("(\"left,lung\" 1 \"C0225730\" \"T023\") t023\n"));
		String kb = Onyx.ONYX.KBDirectory + "/";
		// The files are deleted so that the files read back come only from this write;
		// UMLSStructures is then reset before the reload.
		new File(kb + "cuiphrases").delete();
		new File(kb + "tuiInfo").delete();
		Onyx.ONYX.kb.fileIO.writeTUIFile();
		Onyx.ONYX.kb.fileIO.writeCUIFile();
		UMLSStructures.initialize();
		Onyx.ONYX.kb.fileIO.loadTUIFile();
		Onyx.ONYX.kb.fileIO.loadCUIFile();
		assertEquals(rows, rows());
	}

	/**
	 * Lists each TUI row and then each CUI row, each followed by its type, so that a reload can be
	 * compared as one string.
	 */
	static String rows() {
		String str = "";
		for (UMLSTypeInfo info : UMLSTypeInfo.getAllTypeInfos())
			str += info.toLispString() + " " + info.getType() + "\n";
		for (CUIStructure cs : UMLSStructures.getUMLSStructures().getAllCUIStructures())
			str += cs.toLispString() + " " + cs.getType() + "\n";
		return str;
	}
}
