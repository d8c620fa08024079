package asl.expression.form.sentence;

import asl.expression.term.RelConstant;
import asl.expression.term.Term;
import asl.expression.term.UserObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeRelSent;

import parse.sentence.Parse;

import utilities.VUtils;

/**
 * A relation sentence: a relation (RelConstant) over an ordered list of terms, as in
 * (sentence_of condition sentence). The first term is the subject, the second the modifier.
 * typeRelSent is the relation between types in the ontology that the sentence instantiates,
 * when known.
 */
public class RelSent extends Sentence {

	public RelConstant relation = null;
	public TypeRelSent typeRelSent = null;

	public RelSent() {
	}

	/**
	 * The relation of that name over the given objects, in order; an object that is no term is
	 * wrapped in a UserObject.
	 */
	public RelSent(String relation, Object... forms) {
		this(relation, VUtils.arrayToVector(forms));
	}

	public RelSent(String relation, Vector forms) {
		this.relation = (relation != null ? RelConstant.create(relation) : null);
		if (forms != null) {
			for (Enumeration e = forms.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				terms = VUtils.add(terms, (o instanceof Term) ? o : new UserObject(o));
			}
		}
	}

	public RelSent(RelConstant relation, Term subject, Term modifier) {
		this.relation = relation;
		terms = new Vector(0);
		terms.add(subject);
		terms.add(modifier);
	}

	public RelSent(RelConstant relation, Vector terms) {
		this.relation = relation;
		this.terms = terms;
	}

	public RelConstant getRelation() {
		return relation;
	}

	public Term getSubject() {
		return getTerm(0);
	}

	public Term getModifier() {
		return getTerm(1);
	}

	/**
	 * The term at index i, or null when there is none.
	 */
	public Term getTerm(int i) {
		if (terms != null && i < terms.size()) {
			return (Term) terms.elementAt(i);
		}
		return null;
	}

	public TypeRelSent getTypeRelSent() {
		return typeRelSent;
	}

	/**
	 * The subjects that are nobody's modifier, each once, in order of the sentences: the roots
	 * of the trees the sentences describe. An empty vector when there is none.
	 */
	public static Vector findRootTerms(Vector<RelSent> sentences) {
		Vector roots = new Vector(0);
		Vector modifiers = null;
		if (sentences != null) {
			for (RelSent rs : sentences) {
				if (rs.getModifier() != null) {
					modifiers = VUtils.add(modifiers, rs.getModifier());
				}
			}
			for (RelSent rs : sentences) {
				Term subject = rs.getSubject();
				if (subject != null && (modifiers == null || !modifiers.contains(subject)) && !roots.contains(subject)) {
					roots.add(subject);
				}
			}
		}
		return roots;
	}

	/**
	 * True when the sentences can describe one tree: no sentence relates a term to itself, and
	 * no term is the modifier of two different subjects.
	 */
	public static boolean isConsistent(Vector<RelSent> sentences) {
		if (sentences != null) {
			Hashtable<Term, Term> parents = new Hashtable<Term, Term>();
			for (RelSent rs : sentences) {
				Term subject = rs.getSubject();
				Term modifier = rs.getModifier();
				if (subject == null || modifier == null) {
					continue;
				}
				if (subject.equals(modifier)) {
					return false;
				}
				Term parent = parents.get(modifier);
				if (parent != null && !parent.equals(subject)) {
					return false;
				}
				parents.put(modifier, subject);
			}
		}
		return true;
	}

	/**
	 * The key of a pair of terms: their term ids, as Integers, in the order given.
	 */
	public static Vector getTermKey(Term t1, Term t2) {
		Vector key = new Vector(0);
		key.add(new Integer(t1.termID));
		key.add(new Integer(t2.termID));
		return key;
	}

	/**
	 * The distinct types of the terms of the sentences, sorted by type id; null when there are
	 * none.
	 */
	public static Vector getUniqueTypes(Vector<RelSent> sentences) {
		Vector terms = null;
		if (sentences != null) {
			for (RelSent rs : sentences) {
				if (rs.terms != null) {
					for (Object o : rs.terms) {
						Term term = (Term) o;
						if (term != null && term.getType() != null) {
							terms = VUtils.add(terms, term);
						}
					}
				}
			}
		}
		return Term.gatherUniqueTypes(terms);
	}

	/**
	 * (relation [term] [term] ...), each term by its summary string.
	 */
	public String toSummaryString() {
		StringBuffer sb = new StringBuffer("(").append(relation);
		if (terms != null) {
			for (Object o : terms) {
				Term term = (Term) o;
				sb.append(" [").append(term != null ? term.toSummaryString() : null).append("]");
			}
		}
		return sb.append(")").toString();
	}

	/**
	 * (relation [term] [term] ...), each term by its content string in the parse.
	 */
	public String toContentString(Parse parse) {
		StringBuffer sb = new StringBuffer("(").append(relation);
		if (terms != null) {
			for (Object o : terms) {
				Term term = (Term) o;
				sb.append(" [").append(term != null ? term.toContentString(parse) : null).append("]");
			}
		}
		return sb.append(")").toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("(").append(relation);
		if (terms != null) {
			for (Object o : terms) {
				sb.append(" ").append(o);
			}
		}
		return sb.append(")").toString();
	}
}
