package function.classifier;

import asl.expression.term.ObjConstant;
import asl.expression.term.Term;

import function.classifier.conceptmodel.BNStateInstance;

import java.util.Vector;

import knowledge.ontology.TypeConstant;

import parse.sentence.Phrase;

/**
 * An instance of a classifier built from input states: the states per node with their
 * probabilities live in the subclasses; here are the input, the word inputs and the summary and
 * topic head states the subclasses derive.
 */
public class ClassifierTemplate extends ObjConstant {

	public Classifier classifier = null;
	public Vector input = null;
	public Vector wordInputs = null;
	public BNStateInstance summaryState = null;
	public BNStateInstance topicHeadState = null;
	public boolean hasWordInputs = false;
	public boolean hasNonStubWordInputs = false;

	public ClassifierTemplate() {
		super();
	}

	public ClassifierTemplate(TypeConstant type) {
		super();
		this.type = type;
	}

	public BNStateInstance getSummaryState() {
		return summaryState;
	}

	public BNStateInstance getTopicHeadState() {
		return topicHeadState;
	}

	/**
	 * The summary state itself, or null when there is none.
	 */
	public Term getSummary() {
		return (summaryState != null) ? summaryState.state : null;
	}

	/**
	 * Records the phrase as one covering this template in the phrase's parse.
	 */
	public void storeInterpHash(Phrase p) {
		p.getParse().storeCoveringPhraseHash(p, this);
	}

}
