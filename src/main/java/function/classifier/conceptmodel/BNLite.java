package function.classifier.conceptmodel;

import asl.expression.term.Domain;
import asl.expression.term.Term;

import document.Annotator;

import function.classifier.Classifier;
import function.classifier.ClassifierStateWrapper;
import function.classifier.ClassifierTree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.VUtils;

/**
 * A network: the classifier of one ontology type. Its nodes form a tree whose root (offset 0)
 * holds the summary states; concept nodes lie below it and word nodes (leaves) hold states
 * named by words. Training cases of the network give its support sets (train()), and a set of
 * its states gives a template (createTemplate) whose summary state follows those cases.
 * staticBNLite is the classifier that finds the states of any network named by a phrase.
 */
public class BNLite extends Classifier {

	public Onyx onyx = null;
	public Vector<BNNode> nodes = new Vector<BNNode>(0);
	public Hashtable<Integer, BNNode> nodeHash = new Hashtable<Integer, BNNode>();
	public Vector<BNCase> cases = new Vector<BNCase>(0);
	public Hashtable stateCaseHash = new Hashtable();
	public Vector<Section> sections = null;
	public BNNode topicHeadNode = null;
	Hashtable<Vector, BNTemplate> templateCache = new Hashtable<Vector, BNTemplate>();
	Hashtable templateCacheGeneration = null;

	public static Vector<BNLite> allBNLites = new Vector<BNLite>(0);
	public static BNLite staticBNLite = new BNLite();
	static boolean useCachedBNInstances = true;

	public BNLite() {
		super();
	}

	/**
	 * Links the type to this network; initializeBNLite must follow.
	 */
	public BNLite(TypeConstant type) {
		super();
		this.type = type;
		if (type != null)
			type.jFuncConstant = this;
	}

	/**
	 * In MySQL mode the network's nodes, states and cases are read from the database.
	 */
	public BNLite(Onyx onyx, int id, String name, TypeConstant type, Annotator annotator) throws Exception {
		this(type);
		initializeBNLite(onyx, id, name, annotator);
		if (onyx != null && onyx.useMySQL()) {
			AccessDB.bnNodeReadMySQL(onyx, this);
			for (BNNode node : new Vector<BNNode>(nodes))
				AccessDB.bnStateReadMySQL(node);
			for (BNNode node : nodes)
				node.initializeStates();
			initializeNodes();
			BNCase.readMySQL(onyx, this, annotator);
		}
	}

	public void initializeBNLite(Onyx onyx, int id, String name, Annotator annotator) {
		this.onyx = onyx;
		this.id = id;
		this.name = name;
		if (type != null)
			type.jFuncConstant = this;
		allBNLites = VUtils.addIfNot(allBNLites, this);
	}

	public static void initialize() {
		allBNLites = new Vector<BNLite>(0);
		useCachedBNInstances = true;
		SupportSet.supportSetHash = new Hashtable<Vector, SupportSet>();
	}

	/**
	 * Reads every network of the database, links stubs across them and trains them.
	 */
	public static void readMySQL(Onyx onyx, Annotator annotator, Domain domain) throws Exception {
		AccessDB.bnliteReadMySQL(onyx, annotator, domain);
		linkAndTrainAll(onyx);
	}

	/**
	 * Once every network's nodes are initialized: stubs linked across the networks, one-to-one
	 * concepts found, and each network trained unless training cases are off.
	 */
	public static void linkAndTrainAll(Onyx onyx) {
		BNNode.linkStubs(BNNode.allNodes);
		BNState.determineOneToOneCorrespondences();
		for (BNLite bnlite : allBNLites) {
			if (onyx.doLoadTrainingCases())
				bnlite.train();
		}
	}

	public static BNLite findByID(int id) {
		for (BNLite bnlite : allBNLites) {
			if (bnlite.id == id)
				return bnlite;
		}
		return null;
	}

	public static BNLite findByName(String name) {
		if (name != null) {
			for (BNLite bnlite : allBNLites) {
				if (name.equalsIgnoreCase(bnlite.name))
					return bnlite;
			}
		}
		return null;
	}

	/**
	 * Once all states are read: nodes ordered by offset (renumbered 0, 1, ...; the root
	 * first), linked to parents and children, ancestors and descendants, the head nodes, the
	 * topic head node and the sections.
	 */
	public void initializeNodes() {
		Collections.sort(nodes, new BNNode.OffsetSorter());
		nodeHash = new Hashtable<Integer, BNNode>();
		for (BNNode node : nodes) {
			if (node.id >= 0)
				nodeHash.put(new Integer(node.id), node);
		}
		for (BNNode node : nodes)
			node.linkParents();
		// roots first, keeping offset order
		Vector<BNNode> ordered = new Vector<BNNode>(0);
		for (BNNode node : nodes)
			if (node.parents == null)
				ordered.add(node);
		for (BNNode node : nodes)
			if (node.parents != null)
				ordered.add(node);
		nodes = ordered;
		for (int i = 0; i < nodes.size(); i++)
			nodes.elementAt(i).offset = i;
		for (BNNode node : nodes) {
			node.gatherAncestors();
			node.gatherDescendants();
		}
		boolean named = false;
		for (BNNode node : nodes) {
			node.isHeadNode = node.namedHead();
			named |= node.isHeadNode;
		}
		if (!named) {
			for (BNNode node : nodes) {
				if (node.isWord() && node.parents.contains(nodes.firstElement())) {
					node.isHeadNode = true;
					break;
				}
			}
		}
		topicHeadNode = null;
		for (BNNode node : nodes)
			if (topicHeadNode == null && node.isTopic() && node.isHead())
				topicHeadNode = node;
		for (BNNode node : nodes)
			if (topicHeadNode == null && node.isHead())
				topicHeadNode = node;
		if (topicHeadNode == null && !nodes.isEmpty())
			topicHeadNode = nodes.firstElement();
		sections = null;
		if (!nodes.isEmpty() && nodes.firstElement().children != null) {
			Vector<BNNode> tops = nodes.firstElement().children;
			for (BNNode top : tops) {
				Section s = new Section();
				s.nodes = VUtils.listify(top);
				s.nodes.addAll(top.descendants);
				s.weight = 1.0f / tops.size();
				sections = VUtils.add(sections, s);
			}
		}
		templateCache.clear();
	}

	public BNNode getTopicHeadNode() {
		return topicHeadNode;
	}

	public Vector<BNNode> getNodes() {
		return nodes;
	}

	public Vector<BNCase> getCases() {
		return cases;
	}

	/**
	 * Support sets from the network's cases; the words' case-dependent concepts (the concept
	 * states seen above each word) are gathered afresh, and cached templates dropped.
	 */
	public void train() {
		for (BNNode node : nodes)
			for (BNState state : node.states)
				state.caseDependentConceptInstances = null;
		for (BNCase bncase : cases) {
			if (bncase.words == null || bncase.concepts == null)
				continue;
			for (BNState word : bncase.words) {
				for (BNState concept : bncase.concepts) {
					if (concept.getBNNode().isAncestorOf(word.getBNNode()))
						word.caseDependentConceptInstances = VUtils.addIfNot(word.caseDependentConceptInstances, concept);
				}
			}
		}
		SupportSet.train(this);
		templateCache.clear();
	}

	public static void setUseCachedBNInstances(boolean use) {
		useCachedBNInstances = use;
	}

	/**
	 * The template of the states: while caching is on, one per set of states until
	 * ClassifierTree.initialize (at the start of each parse) begins a new generation.
	 */
	public BNTemplate createTemplate(Vector states) {
		if (!useCachedBNInstances)
			return new BNTemplate(this, states);
		if (templateCacheGeneration != ClassifierTree.partialKeyHash) {
			templateCache.clear();
			templateCacheGeneration = ClassifierTree.partialKeyHash;
		}
		Vector key = SupportSet.makeKey(states);
		BNTemplate template = templateCache.get(key);
		if (template == null) {
			template = new BNTemplate(this, states);
			templateCache.put(key, template);
		}
		return template;
	}

	/**
	 * The stub states of a network of the type that stand for the summaries of the modifier
	 * templates; null when none.
	 */
	public static Vector findStubTargetInputs(TypeConstant type, Vector modifiers) {
		if (type == null || modifiers == null)
			return null;
		if (type.getFunction() instanceof BNLite)
			return BNTemplate.gatherStubInputs((BNLite) type.getFunction(), modifiers);
		for (BNLite bnlite : allBNLites) {
			if (bnlite.type == type) {
				Vector inputs = BNTemplate.gatherStubInputs(bnlite, modifiers);
				if (inputs != null)
					return inputs;
			}
		}
		return null;
	}

	//-- classifier ---------------------------------------------------------

	/**
	 * The tree of the template of the states of the first state's network; null when the states
	 * hold none or the tree is not valid.
	 */
	public ClassifierTree createTree(Vector states) {
		if (states == null)
			return null;
		BNLite net = null;
		Vector input = null;
		for (Enumeration e = states.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof BNState))
				continue;
			BNState state = (BNState) o;
			if (net == null)
				net = state.getBNLite();
			if (state.getBNLite() == net)
				input = VUtils.addIfNot(input, state);
		}
		if (net == null || input == null)
			return null;
		Collections.sort(input, new Term.NameSorter());
		BNTemplate template = net.createTemplate(input);
		return (ClassifierTree) BNTree.staticBNTree.create(template, null, false);
	}

	/**
	 * One wrapper per network for the states (of the domain) named by the string.
	 */
	public Vector getPhraseWrappedStates(Domain domain, String string, int start, int end, int textStart, int textEnd) {
		Vector<BNState> states = BNState.findByPhrase(string);
		Vector wrappers = null;
		if (states != null) {
			Hashtable<BNLite, ClassifierStateWrapper> hash = new Hashtable<BNLite, ClassifierStateWrapper>();
			for (BNState state : states) {
				BNLite net = state.getBNLite();
				if (net == null || (domain != null && state.getType() != null && !domain.sameDomain(state)))
					continue;
				ClassifierStateWrapper wrapper = hash.get(net);
				if (wrapper == null) {
					wrapper = new ClassifierStateWrapper(new Vector(0), null, start, end);
					hash.put(net, wrapper);
					wrappers = VUtils.add(wrappers, wrapper);
				}
				wrapper.states.add(state);
			}
		}
		return wrappers;
	}

	//-- storage ------------------------------------------------------------

	/**
	 * Row of the networks file: (id "name" "type").
	 */
	public String toLispString() {
		return "(" + id + " \"" + name + "\" \"" + (type != null ? type.getName() : "") + "\")";
	}

	public void insertMySQL(Onyx onyx) throws Exception {
		AccessDB.bnliteInsertMySQL(onyx, this);
	}

	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.bnliteUpdateMySQL(onyx, this);
	}

	public String toString() {
		return name;
	}

	/**
	 * The part of the network under one child of the root. An input holding the section's head
	 * (a head word state) and some other of its word states fills it fully, the head alone half.
	 */
	public static class Section {
		public float weight = 0.0f;
		public Vector<BNNode> nodes = null;

		public boolean inputContainsHead(Vector input) {
			if (input != null && nodes != null) {
				for (Enumeration e = input.elements(); e.hasMoreElements();) {
					BNState state = (BNState) e.nextElement();
					if (nodes.contains(state.getBNNode()) && state.getBNNode().isHead())
						return true;
				}
			}
			return false;
		}

		public boolean inputContainsModifiers(Vector input) {
			if (input != null && nodes != null) {
				for (Enumeration e = input.elements(); e.hasMoreElements();) {
					BNState state = (BNState) e.nextElement();
					if (nodes.contains(state.getBNNode()) && state.isWord() && !state.getBNNode().isHead())
						return true;
				}
			}
			return false;
		}
	}

}
