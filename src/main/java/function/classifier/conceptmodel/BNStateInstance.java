/*
 * Pairs a classifier state with the probability a template gives it, plus a comparator that orders
 * such pairs from most to least probable.
 */
package function.classifier.conceptmodel;

import function.classifier.ClassifierState;

import java.util.Comparator;

/**
 * A state of a node within a template, with the probability the template gives it.
 */
public class BNStateInstance implements Cloneable {

	public ClassifierState state = null;
	public float probability = 0.0f;

	public BNStateInstance(ClassifierState state, float probability) {
		this.state = state;
		this.probability = probability;
	}

	public BNState getBNState() {
		return (BNState) state;
	}

	public float getProbability() {
		return probability;
	}

	public void setProbability(float probability) {
		this.probability = probability;
	}

	/**
	 * The copy shares the same state object; only its probability can then change apart from the
	 * original.
	 */
	public Object clone() {
		return new BNStateInstance(state, probability);
	}

	public String toString() {
		return state + ":" + probability;
	}

	/**
	 * Highest probability first.
	 */
	public static class ProbabilitySorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNStateInstance si1 = (BNStateInstance) o1;
			BNStateInstance si2 = (BNStateInstance) o2;
			// The arguments are swapped so higher probabilities sort first: 0.9 comes before 0.4,
			// and equal ones keep their order under Collections.sort.
			return Float.compare(si2.probability, si1.probability);
		}
	}

}
