/*
 * Builds the sample ontology from src/main/resources/kb/ontology and checks its types, parents,
 * relation sentences, the type paths between types and the domain matching of terms. load resets
 * the TypeConstant, TypeRelSent and TypePath registries before Ontology.create, so each test
 * starts without the types of an earlier one. setUp runs KnowledgeBase.preInitialize and registers
 * the dental domain once, before any ontology text is read.
 */
package knowledge.ontology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import asl.expression.Signature;
import asl.expression.term.Domain;
import asl.expression.term.Variable;
import function.classifier.ClassifierTree;
import knowledge.KnowledgeBase;
import utilities.FUtils;
import utilities.VUtils;

/**
 * The ontology of the sample KB: read from its text, and the type questions the parser asks of
 * it.
 */
public class OntologyTest {

	/**
	 * Read once when the class loads, relative to the working directory.
	 */
	static String sampleText = FUtils.readFile("src/main/resources/kb/ontology");

	@BeforeClass
	public static void setUp() {
		KnowledgeBase.preInitialize();
		new Domain(1, "dental");
	}

	/** A fresh ontology from the text, as a new start reads it. */
	static Ontology load(String text) throws Exception {
		// Resetting these three registries first means the names that type() looks up resolve to
		// the objects this call creates.
		TypeConstant.initialize();
		TypeRelSent.initialize();
		TypePath.initialize();
		return Ontology.create(text);
	}

	static TypeConstant type(String name) {
		return TypeConstant.findByName(name);
	}

	@Test
	public void textGivesTheTypesAndRelationsAndNoTextNone() throws Exception {
		Ontology ontology = load(sampleText);
		// The expected list also fixes the order in which create registers the types.
		assertEquals("[condition, location, state, caries, fracture, tooth location]", ontology.types.toString());
		assertEquals("[location]", type("tooth location").parents.toString());
		assertEquals("dental", type("tooth location").getDomain().getName());
		TypeRelSent rs = TypeRelSent.getSentence("has-state", "condition", "state");
		// The sentence found by its names is the same object as the second relation of the
		// ontology.
		assertEquals(rs, ontology.relations.elementAt(1));
		assertEquals(type("state"), rs.getModifier());
		// With no text, create still returns an ontology, whose types list stays null.
		assertNull(load(null).types);
	}

	@Test
	public void typeQuestionsFollowParentsAndRelations() throws Exception {
		load(sampleText);
		TypeConstant caries = type("caries"), fracture = type("fracture"), tooth = type("tooth location");
		assertTrue(caries.isCondition());
		assertFalse(caries.isLocation());
		assertTrue(tooth.isLocation());
		// Both questions are strict: condition is not counted as a condition itself, and a type
		// does not subsume itself.
		assertFalse(type("condition").isCondition());
		assertTrue(caries.isSubsumedBy(type("condition")));
		assertFalse(type("condition").isSubsumedBy(caries));
		assertFalse(caries.isSubsumedBy(caries));

		Vector<TypePath> paths = TypePath.getTypePaths(caries, tooth);
		assertEquals(1, paths.size());
		assertEquals("[(has-location condition location)]", paths.firstElement().sentences.toString());
		// forward holds one flag per sentence of the path; true here means has-location is
		// followed from its subject, condition, to its modifier, location.
		assertEquals("[true]", paths.firstElement().forward.toString());
		// backward to the condition, then forward to the state: one root
		paths = TypePath.getTypePaths(tooth, type("state"));
		// Reaching state from tooth location takes has-location backward (false) to condition,
		// then has-state forward (true).
		assertEquals("[false, true]", paths.firstElement().forward.toString());
		// caries and fracture are joined only through a type with two subjects: no single root
		assertNull(TypePath.getTypePaths(caries, fracture));
		// With the third argument 1, the same pair that has a two-sentence path above gives null.
		assertNull(TypePath.getTypePaths(tooth, type("state"), 1));
	}

	@Test
	public void aTermWithoutATypeIsInEveryDomain() throws Exception {
		load(sampleText);
		Domain dental = Domain.findByName("dental");
		Variable untyped = new Variable("x");
		assertTrue(dental.sameDomain(untyped));
		assertTrue(Domain.sameDomain(untyped, type("caries")));
		// A new cardiac domain with id 2 does not match caries, whose domain is dental.
		assertFalse(new Domain(2, "cardiac").sameDomain(type("caries")));
	}

	@Test
	public void initializeForgetsTheTypesAndTheirSignatures() throws Exception {
		load(sampleText);
		// The key is the caries term id as a one-element vector; after initialize, neither the
		// TypeConstant nor the ClassifierTree signature table holds it.
		Vector key = VUtils.listify(type("caries").getTermID());
		TypeConstant.initialize();
		assertNull(type("caries"));
		assertNull(Signature.get(TypeConstant.class, key));
		assertNull(Signature.get(ClassifierTree.class, key));
	}
}
