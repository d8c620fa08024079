package asl.expression.form.sentence;

import asl.expression.Expression;
import asl.expression.term.GraphNode;
import asl.expression.term.Term;

import function.classifier.ClassifierTree;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeRelSent;

/**
 * An edge of a graph of terms: the relation of a type relation sentence from a subject node to
 * a modifier node (terms holds the two nodes; the subject is set when the node the edge issues
 * from is made). equivRelSent is the same relation stated between the terms of the two nodes.
 */
public class GraphEdge extends RelSent {

	public RelSent equivRelSent = null;

	public GraphEdge(TypeRelSent typeRelSent, Term modifier) {
		this(typeRelSent, null, modifier);
	}

	public GraphEdge(TypeRelSent typeRelSent, Term subject, Term modifier) {
		this.typeRelSent = typeRelSent;
		if (typeRelSent != null) {
			this.relation = typeRelSent.getRelation();
		}
		terms = new Vector(0);
		terms.add(subject);
		terms.add(modifier);
		if (subject instanceof GraphNode) {
			setSubject((GraphNode) subject);
		}
	}

	public static Expression create(TypeRelSent typeRelSent, Term subject, Term modifier) {
		return new GraphEdge(typeRelSent, subject, modifier);
	}

	/**
	 * Makes the node the subject of this edge, and states the edge's relation between the node's
	 * term and the modifier's term in equivRelSent.
	 */
	public void setSubject(GraphNode node) {
		terms.set(0, node);
		Vector eterms = new Vector(0);
		eterms.add(node.term);
		eterms.add(nodeTerm(getModifier()));
		equivRelSent = new RelSent(relation, eterms);
		equivRelSent.typeRelSent = typeRelSent;
	}

	static Term nodeTerm(Term term) {
		return (term instanceof GraphNode) ? ((GraphNode) term).term : term;
	}

	/**
	 * The first unvisited edge in edges with the sentence's relation whose modifier's type
	 * unifies with the type of the sentence's modifier; null when there is none.
	 */
	public static Expression findUnifiable(RelSent rs, Vector edges) {
		if (edges != null && rs.getRelation() != null) {
			for (Enumeration e = edges.elements(); e.hasMoreElements();) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				if (!edge.isVisited() && rs.getRelation().equals(edge.getRelation())
					&& (rs.getModifier() == null || edge.getModifier() == null
						|| Term.typesAreUnifiable(rs.getModifier(), edge.getModifier()))) {
					return edge;
				}
			}
		}
		return null;
	}

	/**
	 * The terms of the edges' modifier nodes, in order; null for null edges.
	 */
	public static Vector getModifierTerms(Vector edges) {
		Vector modifiers = null;
		if (edges != null) {
			modifiers = new Vector(0);
			for (Enumeration e = edges.elements(); e.hasMoreElements();) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				modifiers.add(nodeTerm(edge.getModifier()));
			}
		}
		return modifiers;
	}

	/**
	 * An edge with the first edge's relation to the unification of the two modifiers (the first
	 * edge itself when both have the same modifier); null when the modifiers do not unify.
	 */
	public Expression unify(Expression e1, Expression e2) {
		GraphEdge edge1 = (GraphEdge) e1;
		GraphEdge edge2 = (GraphEdge) e2;
		Term m1 = edge1.getModifier();
		Term m2 = edge2.getModifier();
		if (m1 == m2 || (m1 != null && m1.equals(m2))) {
			return edge1;
		}
		if (m1 == null || m2 == null) {
			return null;
		}
		Expression modifier = null;
		if ((m1 instanceof ClassifierTree) && (m2 instanceof ClassifierTree)) {
			modifier = ((ClassifierTree) m1).unifySameTypes((ClassifierTree) m1, (ClassifierTree) m2);
		} else {
			modifier = m1.unify(m1, m2);
		}
		if (modifier == null) {
			return null;
		}
		return new GraphEdge(edge1.typeRelSent, (Term) modifier);
	}

	public String toString() {
		return "<GraphEdge " + relation + " " + nodeTerm(getSubject()) + " " + nodeTerm(getModifier()) + ">";
	}
}
