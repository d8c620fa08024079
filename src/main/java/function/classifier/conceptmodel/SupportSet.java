package function.classifier.conceptmodel;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import utilities.VUtils;

/**
 * What the training cases of a network say about a set of its states (the key, mostly word
 * states): the concept states seen with them, each with the fraction of those cases that has
 * it, and the summary (the most probable root state among them). Cases whose words are exactly
 * the key decide when there are any (probability 1.0); otherwise every case holding the key
 * does (probability 0.5). Support sets are built by BNLite.train() and looked up by their key.
 */
public class SupportSet {

	public BNLite bnlite = null;
	public Vector<BNState> states = null;
	public Vector<BNStateInstance> concepts = null;
	public double probability = 0.0;
	public BNState summary = null;
	public boolean isSingleStub = false;
	public Vector<BNCase> cases = null;
	public Vector<BNCase> exactCases = null;

	// sorted key -> support set
	static Hashtable<Vector, SupportSet> supportSetHash = new Hashtable<Vector, SupportSet>();

	static int MAXSUBSETSIZE = 12;

	SupportSet(BNLite bnlite, Vector<BNState> key) {
		this.bnlite = bnlite;
		this.states = key;
		this.isSingleStub = (key.size() == 1 && key.firstElement().isStub());
	}

	static Vector<BNState> makeKey(Vector states) {
		Vector<BNState> key = new Vector<BNState>(states);
		Collections.sort(key, new asl.expression.Expression.TermIDSorter());
		return key;
	}

	public static SupportSet getSupportSet(Vector states) {
		if (states == null || states.isEmpty())
			return null;
		return supportSetHash.get(makeKey(states));
	}

	/**
	 * Rebuilds the support sets of the network from its valid cases.
	 */
	static void train(BNLite bnlite) {
		for (Enumeration e = new Vector(supportSetHash.values()).elements(); e.hasMoreElements();) {
			SupportSet ss = (SupportSet) e.nextElement();
			if (ss.bnlite == bnlite)
				supportSetHash.remove(ss.states);
		}
		Vector<SupportSet> netsets = new Vector<SupportSet>(0);
		if (bnlite.cases != null) {
			for (Enumeration e = bnlite.cases.elements(); e.hasMoreElements();) {
				BNCase bncase = (BNCase) e.nextElement();
				if (!bncase.isValid() || bncase.isMarkedForDeletion())
					continue;
				Vector<BNState> words = BNState.gatherInstantiableStates(bncase.words);
				if (words != null) {
					for (Vector<BNState> subset : subsets(words, words.size() <= MAXSUBSETSIZE)) {
						SupportSet ss = findOrCreate(bnlite, subset, netsets);
						ss.cases = VUtils.add(ss.cases, bncase);
						if (subset.size() == words.size())
							ss.exactCases = VUtils.add(ss.exactCases, bncase);
					}
				}
				if (bncase.concepts != null) {
					for (BNState concept : bncase.concepts) {
						SupportSet ss = findOrCreate(bnlite, VUtils.listify(concept), netsets);
						ss.cases = VUtils.addIfNot(ss.cases, bncase);
						ss.exactCases = VUtils.addIfNot(ss.exactCases, bncase);
					}
				}
			}
		}
		for (SupportSet ss : netsets)
			ss.complete();
	}

	static SupportSet findOrCreate(BNLite bnlite, Vector states, Vector<SupportSet> netsets) {
		Vector<BNState> key = makeKey(states);
		SupportSet ss = supportSetHash.get(key);
		if (ss == null) {
			ss = new SupportSet(bnlite, key);
			supportSetHash.put(key, ss);
			netsets.add(ss);
		}
		return ss;
	}

	/**
	 * Every non-empty subset of the states when all is set, else the single states and the whole.
	 */
	static Vector<Vector<BNState>> subsets(Vector<BNState> states, boolean all) {
		Vector<Vector<BNState>> v = new Vector<Vector<BNState>>(0);
		int n = states.size();
		if (all) {
			for (int mask = 1; mask < (1 << n); mask++) {
				Vector<BNState> subset = new Vector<BNState>(0);
				for (int i = 0; i < n; i++)
					if ((mask & (1 << i)) != 0)
						subset.add(states.elementAt(i));
				v.add(subset);
			}
		} else {
			for (BNState state : states)
				v.add(VUtils.listify(state));
			v.add(new Vector<BNState>(states));
		}
		return v;
	}

	/**
	 * Concept probabilities, summary and probability from the deciding cases.
	 */
	void complete() {
		boolean exact = (exactCases != null);
		Vector<BNCase> deciding = exact ? exactCases : cases;
		Hashtable<BNState, Integer> counts = new Hashtable<BNState, Integer>();
		Vector<BNState> order = new Vector<BNState>(0);
		for (BNCase bncase : deciding) {
			if (bncase.concepts == null)
				continue;
			for (BNState concept : bncase.concepts) {
				if (states.contains(concept))
					continue;
				Integer count = counts.get(concept);
				if (count == null)
					order.add(concept);
				counts.put(concept, new Integer((count == null) ? 1 : count.intValue() + 1));
			}
		}
		concepts = null;
		for (BNState concept : order) {
			float p = counts.get(concept).floatValue() / (float) deciding.size();
			concepts = VUtils.add(concepts, new BNStateInstance(concept, p));
		}
		if (concepts == null)
			concepts = new Vector<BNStateInstance>(0);
		Collections.sort(concepts, new BNStateInstance.ProbabilitySorter());
		summary = null;
		for (BNStateInstance si : concepts) {
			BNState state = (BNState) si.state;
			if (state.isSummary()) {
				summary = state;
				break;
			}
		}
		probability = exact ? 1.0 : 0.5;
	}

	/**
	 * Support sets with pairwise disjoint keys covering as much of the states as can be: the
	 * largest (largestFirst) or smallest keys found are taken first, the more probable first
	 * among keys of one size; with exactOnly only sets decided by exactly matching cases count.
	 */
	public static Vector gatherDisjointSupportSets(Vector states, boolean largestFirst, boolean exactOnly) {
		Vector sets = null;
		if (states == null)
			return null;
		Vector<BNState> remaining = makeKey(states);
		while (!remaining.isEmpty()) {
			SupportSet best = null;
			Vector<Vector<BNState>> candidates = subsets(remaining, remaining.size() <= MAXSUBSETSIZE);
			for (Vector<BNState> subset : candidates) {
				SupportSet ss = supportSetHash.get(makeKey(subset));
				if (ss == null || (exactOnly && ss.exactCases == null))
					continue;
				if (best == null)
					best = ss;
				else if (ss.states.size() != best.states.size()) {
					if ((ss.states.size() > best.states.size()) == largestFirst)
						best = ss;
				} else if (ss.probability > best.probability)
					best = ss;
			}
			if (best == null)
				break;
			sets = VUtils.add(sets, best);
			remaining.removeAll(best.states);
		}
		return sets;
	}

	/**
	 * The mean probability of the support sets; 0 when there are none.
	 */
	public static double calculateGoodness(Vector supportSets) {
		if (supportSets == null || supportSets.isEmpty())
			return 0.0;
		double total = 0.0;
		for (Enumeration e = supportSets.elements(); e.hasMoreElements();)
			total += ((SupportSet) e.nextElement()).probability;
		return total / supportSets.size();
	}

	public String toString() {
		return "<" + states + "=>" + summary + " " + concepts + " p=" + probability + ">";
	}

}
