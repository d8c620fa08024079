package asl.expression.form.sentence;

import asl.expression.term.RelConstant;
import asl.expression.term.Term;
import asl.expression.term.Variable;

import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.ParseInterpretation;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypeRelSent;

import utilities.VUtils;

/**
 * A relation sentence of a grammar rule's semantic pattern, such as (has-location ?c ?l), whose
 * terms are pattern variables. instantiateTrees builds the classifier trees the pattern
 * describes once its variables are bound to trees; the type relation sentence of a bound
 * sentence is found from its relation and the types of the trees.
 */
public class PatternRelSent extends RelSent {

	/**
	 * The relation of that name from the subject to the modifier; a null modifier is left out.
	 */
	public PatternRelSent(String relation, Term subject, Term modifier) {
		this.relation = RelConstant.create(relation);
		terms = VUtils.add(terms, subject);
		if (modifier != null) {
			terms = VUtils.add(terms, modifier);
		}
	}

	PatternRelSent(RelConstant relation, Vector terms) {
		this.relation = relation;
		this.terms = terms;
	}

	/**
	 * The ontology's sentence for this relation between the types of the subject and the
	 * modifier: the one named by the relation and the two type names, else the first one with
	 * this relation whose types unify with them. Null when there is none.
	 */
	public TypeRelSent getTypeRelSent() {
		if (typeRelSent == null && relation != null && getSubject() != null && getModifier() != null) {
			TypeConstant stype = getSubject().getType();
			TypeConstant mtype = getModifier().getType();
			if (stype != null && mtype != null) {
				typeRelSent = TypeRelSent.getSentence(relation.getName(), stype.getName(), mtype.getName());
			}
			if (typeRelSent == null && TypeRelSent.allTypeRelSents != null) {
				for (TypeRelSent trs : TypeRelSent.allTypeRelSents) {
					if (relation.equals(trs.getRelation()) && Term.typesAreUnifiable(getSubject(), trs.getSubject())
						&& Term.typesAreUnifiable(getModifier(), trs.getModifier())) {
						typeRelSent = trs;
						break;
					}
				}
			}
		}
		return typeRelSent;
	}

	/**
	 * Each pattern variable's value is expanded into the trees it stands for (a tree, the trees
	 * of an interpretation, or those of a Vector of these; several trees are a conjunct, as in
	 * "teeth 3 and 4"). Every combination of bindings is then tried, each variable bound to one
	 * of its trees: the sentences are bound to the variables (a sentence over a variable without
	 * a value is left out) and the trees they describe are built. Returns the trees of all
	 * combinations, each once; null when none yields any.
	 */
	public static Vector instantiateTrees(Vector pvars, Vector sentences) {
		if (pvars == null || pvars.isEmpty() || sentences == null) {
			return null;
		}
		Vector<Vector> choices = new Vector<Vector>(0);
		for (Enumeration e = pvars.elements(); e.hasMoreElements();) {
			Variable var = (Variable) e.nextElement();
			Vector trees = expandBinding(var.getValue(), null);
			if (trees == null) {
				return null;
			}
			choices.add(trees);
		}
		Vector alltrees = null;
		int[] index = new int[choices.size()];
		while (true) {
			alltrees = VUtils.appendIfNot(alltrees, instantiateTrees(pvars, sentences, choices, index));
			int i = 0;
			while (i < index.length && ++index[i] == choices.elementAt(i).size()) {
				index[i] = 0;
				i++;
			}
			if (i == index.length) {
				return alltrees;
			}
		}
	}

	/**
	 * The trees for one combination of bindings, or null.
	 */
	static Vector instantiateTrees(Vector pvars, Vector sentences, Vector<Vector> choices, int[] index) {
		Vector vars = new Vector(0);
		for (int i = 0; i < index.length; i++) {
			Variable var = new Variable((Variable) pvars.elementAt(i));
			var.value = choices.elementAt(i).elementAt(index[i]);
			vars.add(var);
		}
		Vector<RelSent> bound = null;
		for (Enumeration e = sentences.elements(); e.hasMoreElements();) {
			RelSent rs = (RelSent) e.nextElement();
			Vector bterms = new Vector(0);
			for (Enumeration te = rs.terms.elements(); te.hasMoreElements();) {
				Term term = (Term) te.nextElement();
				if (term instanceof Variable) {
					term = Variable.find(vars, term);
					if (term == null) {
						break;
					}
				}
				bterms.add(term);
			}
			if (bterms.size() == rs.terms.size() && bterms.size() > 1) {
				PatternRelSent brs = new PatternRelSent(rs.relation, bterms);
				if (brs.getTypeRelSent() == null) {
					return null;
				}
				bound = VUtils.add(bound, brs);
			}
		}
		if (bound == null) {
			return null;
		}
		Vector roots = RelSent.findRootTerms(bound);
		if (roots.isEmpty() || !(roots.firstElement() instanceof Variable)) {
			return null;
		}
		ClassifierTree tree = (ClassifierTree) ((Variable) roots.firstElement()).getValue();
		return tree.createTreesFromPattern(bound, vars);
	}

	static Vector expandBinding(Object value, Vector trees) {
		if (value instanceof ClassifierTree) {
			trees = VUtils.addIfNot(trees, value);
		} else if (value instanceof ParseInterpretation) {
			trees = expandBinding(((ParseInterpretation) value).trees, trees);
		} else if (value instanceof Vector) {
			for (Enumeration e = ((Vector) value).elements(); e.hasMoreElements();) {
				trees = expandBinding(e.nextElement(), trees);
			}
		}
		return trees;
	}
}
