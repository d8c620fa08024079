package function.classifier.conceptmodel;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import utilities.VUtils;

/**
 * A node of a network within a template: the states the template gives the node, each with its
 * probability, kept most probable first by sort().
 */
public class BNNodeInstance implements Cloneable {

	public BNNode node = null;
	public Vector<BNStateInstance> states = null;

	public BNNodeInstance(BNNode node) {
		this.node = node;
	}

	public BNNode getNode() {
		return node;
	}

	public void addState(BNStateInstance si) {
		states = VUtils.add(states, si);
	}

	/**
	 * Gives the state probability 1.0, adding an instance of it when the node has none.
	 */
	public BNStateInstance addOrCreate(BNState state) {
		BNStateInstance si = findStateInstance(state);
		if (si == null) {
			si = new BNStateInstance(state, 1.0f);
			addState(si);
		} else {
			si.probability = 1.0f;
		}
		return si;
	}

	public BNStateInstance findStateInstance(BNState state) {
		if (states != null) {
			for (Enumeration e = states.elements(); e.hasMoreElements();) {
				BNStateInstance si = (BNStateInstance) e.nextElement();
				if (si.state == state)
					return si;
			}
		}
		return null;
	}

	/**
	 * Halves the probability of every state of the node.
	 */
	public void makeStatesLessProbable() {
		if (states != null) {
			for (Enumeration e = states.elements(); e.hasMoreElements();) {
				BNStateInstance si = (BNStateInstance) e.nextElement();
				si.probability *= 0.5f;
			}
		}
	}

	/**
	 * The state of highest probability (the first of equal ones), or null when the node has
	 * none.
	 */
	public BNStateInstance mostProbableState() {
		BNStateInstance best = null;
		if (states != null) {
			for (Enumeration e = states.elements(); e.hasMoreElements();) {
				BNStateInstance si = (BNStateInstance) e.nextElement();
				if (best == null || si.probability > best.probability)
					best = si;
			}
		}
		return best;
	}

	public void sort() {
		if (states != null)
			Collections.sort(states, new BNStateInstance.ProbabilitySorter());
	}

	public static BNNodeInstance findByNode(Vector instances, BNNode node) {
		if (instances != null) {
			for (Enumeration e = instances.elements(); e.hasMoreElements();) {
				BNNodeInstance ni = (BNNodeInstance) e.nextElement();
				if (ni.node == node)
					return ni;
			}
		}
		return null;
	}

	public Object clone() {
		BNNodeInstance ni = new BNNodeInstance(node);
		if (states != null) {
			for (Enumeration e = states.elements(); e.hasMoreElements();) {
				BNStateInstance si = (BNStateInstance) e.nextElement();
				ni.addState((BNStateInstance) si.clone());
			}
		}
		return ni;
	}

	public String toString() {
		return node + "=" + states;
	}

}
