/*
 * Starts Onyx once on a fresh copy of the sample KB, then checks in one test the objects read from
 * its files: domain, annotator, document, case group, lexicon word, grammar rule, ontology type,
 * networks, states, cases, case relation and ConText pattern. The @BeforeClass method sets the
 * shared onyx before the test runs, and the test reaches everything else through static finders
 * that read from that same load.
 */
package onyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import asl.expression.term.Domain;
import conText.ConTextPattern;
import document.Document;
import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.SupportSet;
import knowledge.ontology.TypeConstant;
import lexicon.Word;
import utilities.VUtils;

/**
 * The start in file mode: every kind of KB object of the sample files is loaded.
 */
public class FileModeLoadTest {

	static Onyx onyx;

	@BeforeClass
	public static void start() throws Exception {
		onyx = SampleKB.start();
	}

	@Test
	public void loadsEveryPartOfTheSampleKB() {
		// assertSame, not assertEquals: the chosen domain must be the very object registered under
		// the name "dental".
		assertSame(Domain.findByName("dental"), onyx.domain);
		assertEquals("expert", onyx.annotator.getName());
		Document report = Document.findByID(1);
		assertTrue(report.getText().startsWith("HISTORY:\nFracture of tooth 3."));

		BNCaseGroup group = BNCaseGroup.findByID(1);
		assertSame(report, group.document);
		assertEquals("sample", group.comment);
		assertEquals(5, group.cases.size());

		Word word = onyx.kb.lexicon.getWord("fractured");
		assertEquals("fracture", word.base.string);
		assertEquals("[adj, v]", word.partsOfSpeech.toString());
		assertTrue(word.states.contains(BNState.findByID(2004)));
		// The ninth rule (index 8), in Lisp form: an np built from an np ?c and a pp ?l, with the
		// pattern has-location ?c ?l.
		assertEquals("(np ((?c np) (?l pp)) ((has-location ?c ?l)))", onyx.kb.grammar.rules.elementAt(8).toLispString());

		TypeConstant caries = TypeConstant.findByName("caries");
		assertTrue(caries.isCondition());
		// The ontology type and the network share the name "caries", and the type's jFuncConstant
		// must be that same network object.
		assertSame(BNLite.findByName("caries"), caries.jFuncConstant);
		BNLite tooth = BNLite.findByName("tooth location");
		assertEquals("tooth number", tooth.getTopicHeadNode().getName());
		BNState no = BNState.findByID(4008);
		assertEquals("negation", no.getBNNode().getName());
		assertEquals("[without, not]", no.synonyms.toString());

		BNCase bncase = BNCase.findByID(2);
		assertEquals("[*absent, *null, no]", bncase.getStates().toString());
		assertSame(group, bncase.getCaseGroup());
		// trained: the case's words give its summary
		assertEquals("*absent", SupportSet.getSupportSet(VUtils.listify(no)).summary.getName());

		// Takes the first relation loaded, which links case 5 as subject to case 2 as modifier.
		BNCaseRelation relation = BNCaseRelation.allCaseRelations.firstElement();
		assertSame(BNCase.findByID(5), relation.getSubject());
		assertSame(bncase, relation.getModifier());
		assertEquals("(has-state condition state)", relation.getTypeRelSent().toString());

		assertTrue(ConTextPattern.getPatternWrappers("without", 0, 0).firstElement().isNegation());
	}
}
