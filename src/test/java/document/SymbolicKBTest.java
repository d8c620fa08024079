/*
 * Tests that read back what Document.populateSymbolicKB and Parse.addInterpretation add to a KB.
 * forms flattens each form into a "relation term term..." string, so each test can check a
 * relation with contains. populateSymbolicKB is called on unparsed documents, so it does its own
 * sentence analysis and parsing.
 */
package document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import asl.KB;
import asl.expression.Expression;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.Term;
import asl.expression.term.UserObject;

import onyx.Onyx;
import onyx.SampleKB;
import parse.sentence.Parse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Document.populateSymbolicKB(kb) on a parsed report, read back from the KB's forms.
 */
public class SymbolicKBTest {

	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		onyx = SampleKB.start();
	}

	/** The KB's forms, each as "relation term term...": a document by its name, a sentence by
	 * its text, a network's template by its type name. */
	static Vector<String> forms(KB kb) {
		// Stays empty when kb.forms is null, which happens when nothing was added.
		Vector<String> forms = new Vector<String>();
		if (kb.forms != null)
			for (Expression e : kb.forms) {
				// Every form is cast to RelSent.
				RelSent rs = (RelSent) e;
				String form = rs.getRelation().getName();
				for (Object term : rs.terms) {
					// UserObject wrappers are opened first so that the Document, Sentence or typed
					// Term inside can be mapped to a readable name.
					Object o = term instanceof UserObject ? ((UserObject) term).getObject() : term;
					if (o instanceof Document)
						o = ((Document) o).name;
					else if (o instanceof Sentence)
						o = ((Sentence) o).text;
					else if (o instanceof Term && ((Term) o).getType() != null)
						o = ((Term) o).getType().getName();
					form += " " + o;
				}
				forms.add(form);
			}
		return forms;
	}

	@Test
	public void populateSymbolicKBAddsTheRelationsOfAReport() {
		// Two sections: the fracture lies under HISTORY and the negated caries under FINDINGS.
		Document doc = new Document("report", onyx.domain, "HISTORY:\nFracture of tooth 3.\n\nFINDINGS:\nNo caries on tooth 14.");
		KB kb = new KB();
		doc.populateSymbolicKB(kb);
		Vector<String> forms = forms(kb);
		for (String form : new String[] { "is_document report", "sentence_of fracture Fracture of tooth 3.",
				"sentence_of caries No caries on tooth 14.", "document_contains report fracture",
				"document_contains report caries", "is_condition fracture", "is_condition caries",
				"context_negated caries", "section_character fracture historical",
				"cooccurring_conditions report fracture caries" })
			assertTrue(form + " in " + forms, forms.contains(form));
		// Negation and the historical section must stay with their own condition and not spread to
		// the other.
		assertFalse(forms.toString(), forms.contains("context_negated fracture"));
		assertFalse(forms.toString(), forms.contains("section_character caries historical"));
		// After the one-argument call the document's XML is still empty.
		assertEquals("", doc.toXML());
	}

	@Test
	public void parseOfADocumentSentenceAddsItsInterpretation() {
		Document doc = new Document("report", onyx.domain, "HISTORY:\nFracture of tooth 3.");
		// analyzeSentences splits the text into sentences without parsing it; both Parse
		// constructors must still carry the HISTORY context into the interpretation.
		doc.analyzeSentences();
		Sentence sentence = doc.getAllSentences().firstElement();
		for (Parse parse : new Parse[] { new Parse(sentence), new Parse(sentence, onyx.kb.lexicon, onyx.kb.grammar) }) {
			parse.doParse();
			KB kb = new KB();
			parse.addInterpretation(kb, new Vector());
			assertTrue(forms(kb).toString(), forms(kb).contains("section_character fracture historical"));
		}
	}

	@Test
	public void eachSentencesConditionIsItsOwnObject() {
		Document doc = new Document("report", onyx.domain, "FINDINGS:\nNo caries on tooth 3. Caries on tooth 5. Fracture of tooth 12.");
		KB kb = new KB();
		doc.populateSymbolicKB(kb);
		// The first term of each is_condition and context_negated form is collected so that the
		// objects can be compared by identity.
		Vector<Object> conditions = new Vector<Object>();
		Vector<Object> negated = new Vector<Object>();
		for (Expression e : kb.forms) {
			RelSent rs = (RelSent) e;
			Object o = rs.terms.firstElement();
			if ("is_condition".equals(rs.getRelation().getName()))
				conditions.add(o);
			else if ("context_negated".equals(rs.getRelation().getName()))
				negated.add(o);
		}
		assertEquals(3, conditions.size());
		assertEquals(1, negated.size());
		// the caries of the first sentence, not that of the second
		assertSame(conditions.firstElement(), negated.firstElement());
		int pairs = 0;
		for (String form : forms(kb))
			if (form.startsWith("cooccurring_conditions"))
				pairs++;
		// Three conditions give three unordered pairs: 3 * 2 / 2 = 3.
		assertEquals(3, pairs);
	}

	@Test
	public void oneConditionGivesNoCooccurrenceAndNoInterpretationNoForms() {
		Document doc = new Document("report", onyx.domain, "Caries on tooth 14.");
		KB kb = new KB();
		// With false, the caries finding does reach the XML, as checked below.
		doc.populateSymbolicKB(kb, false);
		Vector<String> forms = forms(kb);
		assertTrue(forms.toString(), forms.contains("is_condition caries"));
		assertFalse(forms.toString(), forms.toString().contains("cooccurring_conditions"));
		assertTrue(doc.toXML().contains("*caries"));

		kb = new KB();
		// Words the lexicon lacks add no form, so kb.forms stays null.
		new Document("report", onyx.domain, "Zebras gallop quickly.").populateSymbolicKB(kb);
		assertNull(kb.forms);
	}
}
