package function.classifier.conceptmodel;

import function.classifier.ClassifierState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * A state of a network node. States of word nodes are named by a word or phrase (plus
 * synonyms); states of concept nodes are concepts, named with a leading '*' (e.g. "*present",
 * "*absent"); a stub node's states carry the names of the summary states of its source node.
 * Each node has a null state "*null" and may have a default state "*default". A state is
 * listed on the lexicon words of its name and synonyms.
 */
public class BNState extends ClassifierState {

	public static final String NULLNAME = "*null";
	public static final String DEFAULTNAME = "*default";

	public BNNode node = null;
	public int offset = -1;
	public Vector<String> synonyms = null;
	public Vector<BNState> oneToOneConcepts = null;
	public Vector<BNState> caseDependentConceptInstances = null;
	public Vector<BNState> cooccurringCaseStates = null;

	public static Vector<BNState> allStates = new Vector<BNState>(0);
	static Hashtable<Integer, BNState> idHash = new Hashtable<Integer, BNState>();
	// lower-case name or synonym -> states
	static Hashtable<String, Vector<BNState>> phraseHash = new Hashtable<String, Vector<BNState>>();

	public BNState() {
		super();
	}

	public BNState(BNNode node, int id, String name, int offset, Vector synonyms) {
		super();
		this.node = node;
		this.id = id;
		this.name = name;
		this.offset = offset;
		this.synonyms = synonyms;
		if (node != null) {
			if (node.bnlite != null)
				this.type = node.bnlite.type;
			node.states = VUtils.addIfNot(node.states, this);
		}
		allStates = VUtils.add(allStates, this);
		if (id >= 0)
			idHash.put(new Integer(id), this);
		if (!isNull() && !isDefault()) {
			this.word = addToWord(name);
			storePhrase(name);
			if (synonyms != null) {
				for (Enumeration e = synonyms.elements(); e.hasMoreElements();) {
					String syn = (String) e.nextElement();
					addToWord(syn);
					storePhrase(syn);
				}
			}
		}
	}

	void storePhrase(String str) {
		if (str != null && str.length() > 0) {
			String key = str.toLowerCase();
			Vector<BNState> v = phraseHash.get(key);
			v = VUtils.addIfNot(v, this);
			phraseHash.put(key, v);
		}
	}

	public static void initialize() {
		allStates = new Vector<BNState>(0);
		idHash = new Hashtable<Integer, BNState>();
		phraseHash = new Hashtable<String, Vector<BNState>>();
	}

	//-- finders -----------------------------------------------------------

	public static BNState findByID(int id) {
		return idHash.get(new Integer(id));
	}

	/**
	 * The states (of any network) whose name or synonym is the string, ignoring case; null when
	 * none.
	 */
	public static Vector<BNState> findByPhrase(String str) {
		return (str != null) ? phraseHash.get(str.toLowerCase()) : null;
	}

	/**
	 * The states of the network whose name is the given name.
	 */
	public static Vector findByName(BNLite bnlite, String name) {
		Vector states = null;
		if (bnlite != null && bnlite.nodes != null) {
			for (BNNode node : bnlite.nodes) {
				for (BNState state : node.states) {
					if (state.name.equals(name))
						states = VUtils.add(states, state);
				}
			}
		}
		return states;
	}

	public static BNState findByName(BNNode node, String name) {
		if (node != null) {
			for (BNState state : node.states) {
				if (state.name.equals(name))
					return state;
			}
		}
		return null;
	}

	/**
	 * The states of the network named (name or synonym) by one of the words or by a run of
	 * consecutive words joined with spaces; null when none.
	 */
	public static Vector findByNames(BNLite bnlite, Vector words) {
		Vector states = null;
		if (words != null) {
			for (int i = 0; i < words.size(); i++) {
				String str = null;
				for (int j = i; j < words.size(); j++) {
					str = (str == null) ? (String) words.elementAt(j) : str + " " + words.elementAt(j);
					Vector<BNState> v = findByPhrase(str);
					if (v != null) {
						for (BNState state : v) {
							if (state.getBNLite() == bnlite)
								states = VUtils.addIfNot(states, state);
						}
					}
				}
			}
		}
		return states;
	}

	public static BNState findFirstStateByName(String name) {
		for (BNState state : allStates) {
			if (state.name != null && state.name.equals(name))
				return state;
		}
		return null;
	}

	public static Vector findByNode(BNNode node, Vector<BNState> states) {
		Vector v = null;
		if (states != null) {
			for (BNState state : states) {
				if (state != null && state.node == node)
					v = VUtils.add(v, state);
			}
		}
		return v;
	}

	/**
	 * Comma-separated state ids, each of a state of the network. Null when the network or string
	 * is missing or an id does not resolve to a state of the network.
	 */
	public static Vector gatherStatesFromIDString(BNLite bnlite, String str) {
		Vector states = null;
		if (bnlite == null || str == null)
			return null;
		Vector idstrs = StrUtils.stringList(str, ',');
		if (idstrs == null)
			return null;
		for (Enumeration e = idstrs.elements(); e.hasMoreElements();) {
			String idstr = ((String) e.nextElement()).trim();
			BNState state = null;
			try {
				state = BNState.findByID(Integer.parseInt(idstr));
			} catch (NumberFormatException ex) {
				return null;
			}
			if (state == null || state.getBNLite() != bnlite)
				return null;
			states = VUtils.add(states, state);
		}
		return states;
	}

	/**
	 * The states that can instantiate a template: all but null and default states.
	 */
	public static Vector gatherInstantiableStates(Vector states) {
		Vector v = null;
		if (states != null) {
			for (Enumeration e = states.elements(); e.hasMoreElements();) {
				BNState state = (BNState) e.nextElement();
				if (!state.isNull() && !state.isDefault())
					v = VUtils.add(v, state);
			}
		}
		return v;
	}

	/**
	 * The sets of states of the network named in the text: at each word the longest run of words
	 * naming states of the network is taken. Each set holds at most one state per node; where
	 * two named states fall on one node the sets split. Null when the text names none.
	 */
	public static Vector gatherMaximalStates(BNLite bnlite, String text) {
		if (bnlite == null || text == null)
			return null;
		Vector words = StrUtils.stringList(text.toLowerCase().replaceAll("[^a-z0-9*#'-]+", " ").trim(), ' ');
		if (words == null)
			return null;
		Vector<Vector<BNState>> alternatives = new Vector<Vector<BNState>>(0);
		int i = 0;
		while (i < words.size()) {
			Vector<BNState> found = null;
			int foundEnd = i;
			String str = null;
			for (int j = i; j < words.size(); j++) {
				str = (str == null) ? (String) words.elementAt(j) : str + " " + words.elementAt(j);
				Vector<BNState> v = findByPhrase(str);
				Vector<BNState> netstates = null;
				if (v != null) {
					for (BNState state : v) {
						if (state.getBNLite() == bnlite)
							netstates = VUtils.add(netstates, state);
					}
				}
				if (netstates != null) {
					found = netstates;
					foundEnd = j;
				}
			}
			if (found != null) {
				alternatives.add(found);
				i = foundEnd + 1;
			} else {
				i++;
			}
		}
		if (alternatives.isEmpty())
			return null;
		Vector<Vector<BNState>> sets = new Vector<Vector<BNState>>(0);
		sets.add(new Vector<BNState>(0));
		for (Vector<BNState> alts : alternatives) {
			Vector<Vector<BNState>> newsets = new Vector<Vector<BNState>>(0);
			for (Vector<BNState> set : sets) {
				boolean kept = false;
				for (BNState state : alts) {
					Vector<BNState> v = findByNode(state.node, set);
					Vector<BNState> newset = new Vector<BNState>(set);
					if (v != null) {
						// the node is taken: keep the set, and a copy with this state instead
						if (!kept) {
							addIfNotSameSet(newsets, set);
							kept = true;
						}
						newset.remove(v.firstElement());
					}
					newset.add(state);
					addIfNotSameSet(newsets, newset);
				}
			}
			sets = newsets;
		}
		return sets;
	}

	static void addIfNotSameSet(Vector<Vector<BNState>> sets, Vector<BNState> set) {
		for (Vector<BNState> other : sets) {
			if (other.size() == set.size() && other.containsAll(set))
				return;
		}
		sets.add(set);
	}

	/**
	 * The same state, or two null states, or two default states.
	 */
	public static boolean statesAreEquivalent(BNState state1, BNState state2) {
		if (state1 == state2)
			return true;
		if (state1 == null || state2 == null)
			return false;
		return (state1.isNull() && state2.isNull()) || (state1.isDefault() && state2.isDefault());
	}

	/**
	 * A word state corresponds one to one with the concept states of its network named "*"
	 * plus its name.
	 */
	public static void determineOneToOneCorrespondences() {
		for (BNState state : allStates) {
			state.oneToOneConcepts = null;
			if (state.isWord() && !state.isStub() && !state.isNull() && !state.isDefault()) {
				Vector v = findByName(state.getBNLite(), "*" + state.name);
				if (v != null) {
					for (Enumeration e = v.elements(); e.hasMoreElements();) {
						BNState concept = (BNState) e.nextElement();
						if (!concept.isWord())
							state.oneToOneConcepts = VUtils.addIfNot(state.oneToOneConcepts, concept);
					}
				}
			}
		}
	}

	//-- instance -------------------------------------------------------------

	public BNNode getBNNode() {
		return node;
	}

	public BNNode getNode() {
		return node;
	}

	public BNLite getBNLite() {
		return (node != null) ? node.bnlite : null;
	}

	public boolean isNull() {
		return NULLNAME.equals(name);
	}

	public boolean isDefault() {
		return DEFAULTNAME.equals(name);
	}

	public boolean isWord() {
		return node != null && node.isWord();
	}

	public boolean isStub() {
		return node != null && node.isStub();
	}

	public boolean isSummary() {
		return node != null && node.offset == 0;
	}

	/**
	 * A plain word: a word state, not a stub, null or default state.
	 */
	public boolean isSimpleWord() {
		return isWord() && !isStub() && !isNull() && !isDefault();
	}

	public boolean isNonStubWord() {
		return isWord() && !isStub();
	}

	/**
	 * Stub states may be dropped when they clash with other input.
	 */
	public boolean canIgnoreInParse() {
		return isStub();
	}

	/**
	 * Two states of one node that name each other (by name or synonym).
	 */
	public boolean isInterchangeable(BNState other) {
		if (other == null || other.node != this.node)
			return false;
		if (this.name.equalsIgnoreCase(other.name))
			return true;
		return namedBy(other.name) || other.namedBy(this.name);
	}

	boolean namedBy(String str) {
		if (synonyms != null) {
			for (Enumeration e = synonyms.elements(); e.hasMoreElements();) {
				if (((String) e.nextElement()).equalsIgnoreCase(str))
					return true;
			}
		}
		return false;
	}

	public Vector getOneToOneConcepts() {
		return oneToOneConcepts;
	}

	/**
	 * For a template without a summary: this state when it lies on the root, otherwise the
	 * root's state named "*" plus this state's name, if there is one.
	 */
	public void assignTemplateSummaryState(BNTemplate template) {
		BNState summary = null;
		if (node != null && node.offset == 0) {
			summary = this;
		} else if (node != null && node.bnlite != null && !node.bnlite.nodes.isEmpty()) {
			summary = findByName(node.bnlite.nodes.firstElement(), "*" + name);
		}
		if (summary != null)
			template.summaryState = new BNStateInstance(summary, 1.0f);
	}

	public void addCooccurringCaseState(BNState state) {
		cooccurringCaseStates = VUtils.addIfNot(cooccurringCaseStates, state);
	}

	public Vector<BNState> getCooccurringCaseStates() {
		return cooccurringCaseStates;
	}

	/**
	 * Row of the states file: (id "name" nodeID offset "syn1,syn2"), "*" when there are no
	 * synonyms.
	 */
	public String toLispString() {
		String synstr = (synonyms != null && !synonyms.isEmpty()) ? StrUtils.stringListConcat(synonyms, ",") : "*";
		return "(" + id + " \"" + name + "\" " + node.id + " " + offset + " \"" + synstr + "\")";
	}

	public String toSummaryString() {
		return name;
	}

	public String toString() {
		return name;
	}

	public void insertMySQL(Onyx onyx) throws Exception {
		AccessDB.bnStateInsertMySQL(this);
	}

	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.bnStateUpdateMySQL(this);
	}

}
