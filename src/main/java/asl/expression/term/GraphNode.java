package asl.expression.term;

import asl.expression.Expression;
import asl.expression.form.sentence.GraphEdge;

import java.util.Enumeration;
import java.util.Vector;

import utilities.VUtils;

/**
 * A node of a graph of terms: the term it stands for and the edges that issue from it, each
 * edge a relation to a modifier node. allTerms and allEdges hold the terms and edges of the
 * whole graph below this node (this node's term first); the node's type is its term's type.
 */
public class GraphNode extends SententialTerm {

	public Term term = null;
	public Vector<GraphEdge> outEdges = null;
	public Vector<Term> allTerms = null;
	public Vector<GraphEdge> allEdges = null;

	public GraphNode() {
	}

	public GraphNode(Term term) {
		this(term, null);
	}

	/**
	 * A node for the term with the given out edges; each edge gets this node as its subject. An
	 * edge that issues from a node of another term is copied first, so that the edge of the
	 * other node keeps its own equivRelSent.
	 */
	public GraphNode(Term term, Vector edges) {
		this.term = term;
		if (term != null) {
			this.type = term.getType();
			allTerms = VUtils.add(allTerms, term);
		}
		if (edges != null) {
			for (Enumeration e = edges.elements(); e.hasMoreElements();) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				if ((edge.getSubject() instanceof GraphNode) && ((GraphNode) edge.getSubject()).term != term) {
					edge = new GraphEdge(edge.getTypeRelSent(), edge.getModifier());
				}
				outEdges = VUtils.add(outEdges, edge);
				edge.setSubject(this);
				allEdges = VUtils.add(allEdges, edge);
				if (edge.getModifier() instanceof GraphNode) {
					GraphNode modifier = (GraphNode) edge.getModifier();
					allTerms = VUtils.appendIfNot(allTerms, modifier.allTerms);
					allEdges = VUtils.appendIfNot(allEdges, modifier.allEdges);
				} else if (edge.getModifier() != null) {
					allTerms = VUtils.addIfNot(allTerms, edge.getModifier());
				}
			}
		}
	}

	/**
	 * A new node for the object and edges; subclasses make nodes of their own kind.
	 */
	public Expression create(ObjConstant oc, Vector relsents, boolean temp) {
		return new GraphNode(oc, relsents);
	}

	public Term getTerm() {
		return term;
	}

	public Vector<GraphEdge> getOutEdges() {
		return outEdges;
	}

	public Vector<Term> getAllTerms() {
		return allTerms;
	}

	/**
	 * The terms of all the nodes, each once.
	 */
	public static Vector getAllTerms(Vector nodes) {
		Vector terms = null;
		if (nodes != null) {
			for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
				GraphNode node = (GraphNode) e.nextElement();
				terms = VUtils.appendIfNot(terms, node.allTerms);
			}
		}
		return terms;
	}

	/**
	 * True when edges issue from this node.
	 */
	public boolean isComplex() {
		return outEdges != null;
	}

	/**
	 * Clears the visited flags of this node and of the edges of its graph.
	 */
	public void resetVisited() {
		setVisited(false);
		Expression.resetVisited(allEdges);
	}

	public String toString() {
		return "<GraphNode " + term + ">";
	}
}
