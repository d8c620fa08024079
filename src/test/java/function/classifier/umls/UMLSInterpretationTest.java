package function.classifier.umls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;
import utilities.FUtils;

/**
 * With the startup property classifier=umls: Parse interprets words through CUIClassifier,
 * on CUI rows of condition, location and other types added to a copy of the sample KB.
 */
public class UMLSInterpretationTest {

	@BeforeClass
	public static void start() throws Exception {
		start("umls");
	}

	/** Starts on a KB copy holding the CUI rows, their words and types, with the classifier given. */
	static void start(String classifier) throws Exception {
		java.util.Properties p = SampleKB.properties();
		String kb = p.getProperty("kbdirectory") + "/";
		FUtils.writeFile(kb + "ontology", FUtils.readFile(kb + "ontology").replace("(state)",
			"(state) (\"disease or syndrome\" condition) (t023 location)"));
		add(kb + "dictionary", "(\"chest\" \"chest\" \"n\" \"\") (\"pain\" \"pain\" \"n\" \"\") (\"patient\" \"patient\" \"n\" \"\")"
			+ " (\"severe\" \"severe\" \"adj\" \"\") (\"left\" \"left\" \"adj\" \"\") (\"lung\" \"lung\" \"n\" \"\")"
			+ " (\"coughing\" \"cough\" \"v\" \"\") (\"sitting\" \"sit\" \"v\" \"\") (\"pulpitis\" \"pulpitis\" \"n\" \"\")");
		add(kb + "tuiInfo", "(\"T047\" \"Disease or Syndrome\") (\"T023\" \"Body Part, Organ, or Organ Component\")"
			+ " (\"T101\" \"Patient or Disabled Group\")");
		add(kb + "cuiphrases", "(\"chest,pain\" 1 \"C0008031\" \"T047\") (\"caries\" 1 \"C0011334\" \"T047\")"
			+ " (\"lung\" 1 \"C0024109\" \"T023\") (\"left,lung\" 1 \"C0225730\" \"T023\") (\"patient\" 1 \"C0030705\" \"T101\")"
			+ " (\"coughing\" 1 \"C0010201\" \"T047\") (\"sitting\" 1 \"C0277814\" \"T101\") (\"acute,pulpitis\" 1 \"C0034103\" \"T047\")");
		p.setProperty("classifier", classifier);
		new Onyx(p);
	}

	static void add(String file, String rows) {
		String text = FUtils.readFile(file);
		if (text == null)
			text = "'(\n)\n";
		int end = text.lastIndexOf(')');
		FUtils.writeFile(file, text.substring(0, end) + rows + "\n" + text.substring(end));
	}

	static String parse(String text) {
		Parse parse = new Parse(Onyx.ONYX.getDomain(), text);
		parse.doParse();
		return parse.hasInterpretation() ? parse.getInterpretation().trees.toString() : null;
	}

	@Test
	public void interpretsACUIPhraseOfConditionOrLocationTypeAsACUITree() {
		// "coughing" is a verb, so only the classifier gives it a tree
		assertEquals("[<CUITree <CUITemplate C0010201 [coughing] disease or syndrome>>]", parse("the patient is coughing"));
		assertEquals("[<CUITree <CUITemplate C0225730 [left, lung] t023>>]", parse("left lung"));
	}

	@Test
	public void cuiClassifierTakesThePlaceOfTheNetworksAndSkipsOtherTypes() {
		assertEquals("[<CUITree <CUITemplate C0011334 [caries] disease or syndrome>>]", parse("caries"));
		assertNull(parse("sitting"));
		// "acute pulpitis" is a CUI phrase only with "acute", which the dictionary lacks
		assertNull(parse("pulpitis"));
	}
}
