package function.classifier.conceptmodel;

import asl.expression.term.ObjConstant;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * A node of a network (BNLite). The nodes of a network form a tree: the root (offset 0) is the
 * summary node, interior nodes are concept nodes and leaves are word nodes, whose states are
 * named by words. A stub node is a leaf whose states stand for the summary states of the node
 * of another network it names as its stub source. A node whose name ends with "head" is a head
 * node (in a network without one, its first word node under the root is), one whose name
 * contains "topic" a topic node. Every node has a null state.
 */
public class BNNode extends ObjConstant {

	public BNLite bnlite = null;
	public int offset = -1;
	public Vector<Integer> parentIDs = null;
	public Vector<BNNode> parents = null;
	public Vector<BNNode> children = null;
	public Vector<BNNode> ancestors = null;
	public Vector<BNNode> descendants = null;
	public Vector<BNNode> implicitLinks = null;
	public int stubSourceID = -1;
	public BNNode stubSourceNode = null;
	public Vector<BNNode> stubNodes = null;
	public Vector<BNState> states = new Vector<BNState>(0);
	public BNState nullState = null;
	public BNState defaultState = null;
	public boolean permitMultipleInstantiation = false;
	boolean isHeadNode = false;

	public static Vector<BNNode> allNodes = new Vector<BNNode>(0);
	static Hashtable<Integer, BNNode> idHash = new Hashtable<Integer, BNNode>();

	public BNNode() {
		super();
	}

	/**
	 * Builds the node and adds it to the network (when given).
	 */
	public BNNode(Onyx onyx, BNLite bnlite, int id, String name, int parentID, int offset, int stubSourceID) {
		super();
		initializeBNNode(onyx, id, name, parentID, offset, stubSourceID);
		if (bnlite != null)
			addToBNLite(bnlite);
	}

	/**
	 * A parent or stub source id below 0 means none.
	 */
	public void initializeBNNode(Onyx onyx, int id, String name, int parentID, int offset, int stubSourceID) {
		this.id = id;
		this.name = name;
		this.offset = offset;
		this.stubSourceID = stubSourceID;
		if (parentID >= 0)
			parentIDs = VUtils.add(parentIDs, new Integer(parentID));
		allNodes = VUtils.add(allNodes, this);
		if (id >= 0)
			idHash.put(new Integer(id), this);
	}

	public void addToBNLite(BNLite bnlite) {
		this.bnlite = bnlite;
		this.type = bnlite.type;
		bnlite.nodes = VUtils.addIfNot(bnlite.nodes, this);
		if (id >= 0)
			bnlite.nodeHash.put(new Integer(id), this);
	}

	public static void initialize() {
		allNodes = new Vector<BNNode>(0);
		idHash = new Hashtable<Integer, BNNode>();
	}

	/**
	 * Orders the states by offset and finds the null and default states; a node without a null
	 * state gets one.
	 */
	public void initializeStates() {
		Collections.sort(states, new OffsetSorter());
		nullState = null;
		defaultState = null;
		for (BNState state : states) {
			if (state.isNull() && nullState == null)
				nullState = state;
			if (state.isDefault() && defaultState == null)
				defaultState = state;
		}
		if (nullState == null)
			nullState = new BNState(this, -1, BNState.NULLNAME, states.size(), null);
		for (int i = 0; i < states.size(); i++)
			states.elementAt(i).offset = i;
	}

	/**
	 * Parents from parentIDs (through the network's nodeHash), then children. Ancestors and
	 * descendants follow once every node of the network is linked (see BNLite.initializeNodes).
	 */
	void linkParents() {
		if (parentIDs != null) {
			for (Integer pid : parentIDs) {
				BNNode parent = bnlite.nodeHash.get(pid);
				if (parent != null && parent != this)
					parents = VUtils.addIfNot(parents, parent);
			}
		}
		if (parents != null) {
			for (BNNode parent : parents)
				parent.children = VUtils.addIfNot(parent.children, this);
		}
	}

	void gatherAncestors() {
		ancestors = null;
		Vector<BNNode> queue = (parents != null) ? new Vector<BNNode>(parents) : new Vector<BNNode>(0);
		while (!queue.isEmpty()) {
			BNNode node = queue.remove(0);
			if (node != this && (ancestors == null || !ancestors.contains(node))) {
				ancestors = VUtils.add(ancestors, node);
				if (node.parents != null)
					queue.addAll(node.parents);
			}
		}
		if (ancestors == null)
			ancestors = new Vector<BNNode>(0);
	}

	void gatherDescendants() {
		descendants = null;
		implicitLinks = null;
		Vector<BNNode> queue = (children != null) ? new Vector<BNNode>(children) : new Vector<BNNode>(0);
		while (!queue.isEmpty()) {
			BNNode node = queue.remove(0);
			if (node != this && (descendants == null || !descendants.contains(node))) {
				descendants = VUtils.add(descendants, node);
				// Nodes below the children are linked to this node only through them.
				if (children == null || !children.contains(node))
					implicitLinks = VUtils.add(implicitLinks, node);
				if (node.children != null)
					queue.addAll(node.children);
			}
		}
		if (descendants == null)
			descendants = new Vector<BNNode>(0);
	}

	/**
	 * Sets each node's stub source from its stub source id and lists the node among the source's
	 * stub nodes.
	 */
	public static void linkStubs(Vector<BNNode> nodes) {
		if (nodes != null) {
			for (BNNode node : nodes) {
				if (node.stubSourceID >= 0) {
					BNNode source = BNNode.findByID(node.stubSourceID);
					if (source != null) {
						node.stubSourceNode = source;
						source.stubNodes = VUtils.addIfNot(source.stubNodes, node);
					}
				}
			}
		}
	}

	public static BNNode findByID(int id) {
		return idHash.get(new Integer(id));
	}

	public static BNNode findByName(BNLite bnlite, String name) {
		if (bnlite != null && bnlite.nodes != null && name != null) {
			for (BNNode node : bnlite.nodes) {
				if (name.equalsIgnoreCase(node.name))
					return node;
			}
		}
		return null;
	}

	/**
	 * Comma-separated node ids; unknown ids are left out. Null for a null or empty string.
	 */
	public static Vector gatherNodesFromIDString(String str) {
		Vector nodes = null;
		Vector idstrs = (str != null) ? StrUtils.stringList(str, ',') : null;
		if (idstrs != null) {
			for (Enumeration e = idstrs.elements(); e.hasMoreElements();) {
				String idstr = ((String) e.nextElement()).trim();
				if (idstr.length() == 0)
					continue;
				BNNode node = BNNode.findByID(Integer.parseInt(idstr));
				if (node != null)
					nodes = VUtils.add(nodes, node);
			}
		}
		return nodes;
	}

	/**
	 * The deepest node that is one of the nodes or an ancestor of each of them; null when they
	 * share none.
	 */
	public static BNNode lowestCommonAncestor(Vector nodes) {
		BNNode lca = null;
		if (nodes == null || nodes.isEmpty())
			return null;
		BNNode first = (BNNode) nodes.firstElement();
		Vector<BNNode> candidates = new Vector<BNNode>(0);
		candidates.add(first);
		if (first.ancestors != null)
			candidates.addAll(first.ancestors);
		for (BNNode candidate : candidates) {
			boolean common = true;
			for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
				BNNode node = (BNNode) e.nextElement();
				if (node != candidate && !candidate.isAncestorOf(node)) {
					common = false;
					break;
				}
			}
			if (common && (lca == null || candidate.ancestors.size() > lca.ancestors.size()))
				lca = candidate;
		}
		return lca;
	}

	public boolean isAncestorOf(BNNode node) {
		return node != null && node.ancestors != null && node.ancestors.contains(this);
	}

	public boolean isAncestorOfOneOf(Vector nodes) {
		if (nodes != null) {
			for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
				if (isAncestorOf((BNNode) e.nextElement()))
					return true;
			}
		}
		return false;
	}

	public boolean isParentOf(BNNode node) {
		return node != null && node.parents != null && node.parents.contains(this);
	}

	public BNState findNullState() {
		return nullState;
	}

	public boolean isRoot() {
		return parents == null;
	}

	public boolean isConcept() {
		return children != null || isRoot();
	}

	public boolean isWord() {
		return !isConcept();
	}

	public boolean isStub() {
		return stubSourceID >= 0 || stubSourceNode != null;
	}

	/**
	 * Set by BNLite.initializeNodes (see namedHead).
	 */
	public boolean isHead() {
		return isHeadNode;
	}

	boolean namedHead() {
		return name != null && name.toLowerCase().endsWith("head");
	}

	public boolean isTopic() {
		return name != null && name.toLowerCase().indexOf("topic") >= 0;
	}

	public int getIndex() {
		return offset;
	}

	public Vector<BNState> getStates() {
		return states;
	}

	public Vector<BNNode> getImplicitLinks() {
		return implicitLinks;
	}

	/**
	 * Row of the nodes file: (id "name" netID parentID offset stubSourceID), -1 for none.
	 */
	public String toLispString() {
		int pid = (parents != null) ? parents.firstElement().id
				: ((parentIDs != null) ? parentIDs.firstElement().intValue() : -1);
		int sid = (stubSourceNode != null) ? stubSourceNode.id : stubSourceID;
		return "(" + id + " \"" + name + "\" " + bnlite.id + " " + pid + " " + offset + " " + sid + ")";
	}

	public void insertMySQL(Onyx onyx) throws Exception {
		AccessDB.bnNodeInsertMySQL(onyx, this);
	}

	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.bnNodeUpdateMySQL(onyx, this);
	}

	public String toString() {
		return name;
	}

	public static class OffsetSorter implements java.util.Comparator {
		public int compare(Object o1, Object o2) {
			int off1 = (o1 instanceof BNNode) ? ((BNNode) o1).offset : ((BNState) o1).offset;
			int off2 = (o2 instanceof BNNode) ? ((BNNode) o2).offset : ((BNState) o2).offset;
			return (off1 < off2) ? -1 : ((off1 > off2) ? 1 : 0);
		}
	}

}
