/*
 * Builds and scores a probabilistic template over a BNLite network. `event` holds one node
 * instance per network node, and each instance ranks candidate states by probability. Given input
 * states, the constructor seeds each input state into its node at probability 1. It then fills the
 * other nodes by rules, or by support sets when the rules fail, promotes a deterministic summary,
 * and takes the root node's most probable state as the summary. Other methods test completeness,
 * score goodness and similarity, unify two templates by merging their inputs, and drive console
 * tests. `instantiate` must run first, because every other step looks up node instances in `event`
 * by node offset.
 */
package function.classifier.conceptmodel;

import asl.expression.Expression;
import asl.expression.term.Domain;
import asl.expression.term.Term;

import function.classifier.ClassifierTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import parse.sentence.Parse;

import utilities.SetUtils;
import utilities.StrUtils;
import utilities.VUtils;

/********************************************************************************

 This class represents a template probabilistic construct consisting of 
 multiple nodes.

 ********************************************************************************/
public class BNTemplate extends ClassifierTemplate {

	/**
	 * One instance per node, in the order of `bnlite.nodes`, looked up by a node's offset; the
	 * first element is read as the root.
	 */
	public Vector<BNNodeInstance> event = null;
	public BNLite bnlite = null;

	/**
	 * Maps each BNNode to its instance; filled only by `instantiate` and only when input is
	 * non-null.
	 */
	public Hashtable nodeStateHash = new Hashtable();

	/**
	 * Sum of section weights scaled by how much of each section the input covers; written by
	 * `calculateCompleteness`.
	 */
	public float completeness = 0.0f;

	/**
	 * Disjoint support sets found by the fallback path; stays null when rules succeed, and feeds
	 * goodness and `isSingleCase`.
	 */
	public Vector supportSets = null;

	public boolean instantiated = false;

	//--------------------------- constructor ---------------------------

	public BNTemplate() { super(); }

	public BNTemplate(TypeConstant type)
	{
		super(type);
	}

	/**
	 * The calls run in a required order: `instantiate` builds `event`, the one-to-one pass edits
	 * its ranked states, and `assignSummaryState` reads the final top states.
	 */
	public BNTemplate(BNLite bnlite, Vector input)
	{
		super(bnlite.type);
		this.bnlite = bnlite;
		this.classifier = bnlite;
		this.input = input;

		// Cleared so that `instantiate`'s `VUtils.add` starts a fresh node list.
		this.event = null;
		if (input != null)
		{
			for (Enumeration e = input.elements(); e.hasMoreElements();)
			{
				BNState state = (BNState)e.nextElement();
				if (state.isWord()) this.wordInputs = VUtils.add(this.wordInputs, state);
			}
			instantiate();
			updateWithOneToOneMatches();
			assignSummaryState();			
			wrapup();
		} else
		{
			// Without input, every node instance is left with no states, which `create(BNCase)`
			// relies on to load case states.
			instantiate();
		}
	}

	//---------------------------- static methods ------------------------------

	public static Expression create(BNCase bncase)
	{
		// Only word states drive template creation; the case's own states then overwrite whatever
		// the network inferred.
		Vector<BNState> input = null;
		BNState state;
        
		for(Enumeration e = bncase.states.elements();e.hasMoreElements();)
		{
			state = (BNState)e.nextElement();
			if (state.isNull()) continue;
				if (state.isWord()) input = VUtils.add(input, state);
		}			
		BNTemplate template = null;
		if (input != null)
		{
            
			template = (BNTemplate)BNTemplate.create(input);
		} else
		{
			//create an empty template so we can input the bncase states
			template = new BNTemplate(bncase.getStates().firstElement().getBNLite(), null);
		}

		for (BNNodeInstance bni : template.event)
		{

			// States are discarded, so a node the case gives no non-null state for ends with no
			// states.
			bni.states = null;
	

			for (BNState state2 : bncase.states)
			{
				if (state2.isNull()) continue;
				if (bni.getNode().equals(state2.getNode()))
				{
					BNStateInstance newsi = new BNStateInstance(state2, 1.0f);
					bni.addState(newsi);

				}

			}
		}

		// The summary is recomputed because the node states were just replaced.
		template.assignSummaryState();
		return template;

	}

	// in-line instantiation ------------------------

	public static Expression create(Vector states)
	{
		// The template is built by the network of the first state's node; `Vector.firstElement`
		// throws on an empty vector.
		BNState state = (BNState)states.firstElement();
		return state.getBNNode().bnlite.createTemplate(states);
	}

	//--------------------------- instance methods ------------------------------

	public Vector getInput()
	{ return this.wordInputs; }

	/*
	 * Raises concepts matched one-to-one by the input to the most probable
	 * state of their node; currently only the deterministic summary is used.
	 */
	public void updateWithOneToOneMatches()
	{
		// `findSummary` receives only the template, so each non-stub word yields the same summary;
		// once it tops its node, later words skip it.
		if (this.input != null)
		{
			Enumeration e = this.input.elements();
			while (e.hasMoreElements())
			{
				BNState word = (BNState)e.nextElement();
				if (word.isStub()) continue;
				Vector concepts = null;
				BNState summary = DeterministicStateAssignments.findSummary(this);
				if (summary != null)
				{
					concepts = VUtils.add(concepts, summary);
				}
				if (concepts != null)
				{
					Enumeration ce = concepts.elements();
					while (ce.hasMoreElements())
					{
						BNState concept = (BNState)ce.nextElement();
						// The concept's node instance is found by the offset of its node.
						BNNodeInstance ni = this.event.elementAt(concept.getBNNode().offset);
						BNStateInstance si = ni.mostProbableState();

						// If the concept already tops its node, probabilities are left as they
						// are.
						if ((si != null) && (si.state == concept)) continue;
						// Competing states are lowered first, so the concept at 1.0 ends above
						// them.
						ni.makeStatesLessProbable();
						BNStateInstance csi = (BNStateInstance)VUtils.findIfMatchingFieldFirst(ni.states, "state", concept);
						if (csi != null)
						{
							csi.probability = 1.0f;
							ni.sort();
						} else
						{
							ni.addOrCreate(concept);

							ni.sort(); // need to put the new state at the head of the list
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a new template through the type from this input plus the modifiers, leaving this
	 * template unchanged.
	 */
	public BNTemplate reinstantiateWithStubs(Vector modifiers)
	{
		return (BNTemplate)(this.getType().instantiate(this.input, modifiers, true));
	}

	/**
	 * True means the rules handled instantiation; false makes `instantiate` fall back to support
	 * sets.
	 */
	boolean instantiateWithRules()
	{
		return BNLiteTermInstantiationRules.instantiate(this);
	}

	public Vector gatherInstantiableStates()
	{
		return BNTemplate.gatherInstantiableStates(this.getDomain(), this.getInput());
	}

	public static Vector<BNState> gatherInstantiableStates(Domain domain, Vector words)
	{
		// For the pulmonary domain, or when words is null, the words pass through unfiltered.
		return (domain.isPulmonaryDomain() || words == null) ? words : BNState.gatherInstantiableStates(words);
	}

	void instantiateWithSupportSets()
	{
		// Each concept adds its probability times its set's probability. A new state gets that
		// product, and an existing one is multiplied by it. Example: concept 0.8 in a set of 0.5
		// gives 0.4, and an input state already at 1.0 drops to 0.4.
		this.supportSets = SupportSet.gatherDisjointSupportSets(BNTemplate.gatherInstantiableStates(this.getDomain(), this.input), true, false);
		if (supportSets != null)
		{
			for (Enumeration e = supportSets.elements();
					e.hasMoreElements();
					)
			{

				SupportSet ss = (SupportSet)e.nextElement();
				for (Enumeration se = ss.concepts.elements();
						se.hasMoreElements();
						)
				{
					BNStateInstance si = (BNStateInstance)se.nextElement();
					if (ss.isSingleStub )
					{ 
						// A single-stub set only contributes when the input consists of that one
						// state.
						if (this.input.size() > 1) continue;
					}
					float siprob = si.probability * (float) ss.probability;
					BNState state = (BNState)si.state;
					BNNodeInstance bni = this.event.elementAt(state.getBNNode().offset);
					BNStateInstance esi = bni.findStateInstance(state);
					if (esi == null)
					{
						// A clone receives the scaled probability, not the set's own instance.
						BNStateInstance newsi = (BNStateInstance)si.clone();
						newsi.probability = siprob;
						bni.addState(newsi);
					} else
					{
						esi.probability *= siprob;
					}
				}
			}
			/*
			 *  if there is a single support set with a summary, force that
			 *  summary onto the root node with full probability.
			 */
			if (this.supportSets.size() == 1)
			{
				SupportSet ss = (SupportSet)this.supportSets.firstElement();
				if (ss.summary != null)
				{
					BNNodeInstance bni = this.event.firstElement();
					BNStateInstance esi = bni.findStateInstance(ss.summary);
					if (esi == null)
					{
						BNStateInstance newsi = new BNStateInstance(ss.summary, 1.0f);
						bni.addState(newsi);
					} else
					{
						esi.probability = 1.0f;
					}
				}
			}
		}
	}

	/**
	 * Each input state is seeded at 1.0 into the node its BNNode's offset selects. Several input
	 * states on one node all join that node's list.
	 */
	public void instantiate()
	{
		Enumeration e = bnlite.nodes.elements();
		while (e.hasMoreElements())
		{
			BNNode node = (BNNode)e.nextElement();
			this.event = VUtils.add(this.event, new BNNodeInstance(node));
		}

		if (this.input != null)
		{
			Enumeration e1 = this.input.elements();
			while (e1.hasMoreElements())
			{
				BNState state = (BNState)e1.nextElement();

				if (state.isSimpleWord()) this.hasWordInputs = true;
				if (state.isNonStubWord()) this.hasNonStubWordInputs = true;

				BNStateInstance si = new BNStateInstance(state, 1.0f);
				BNNodeInstance bni = this.event.elementAt(state.getBNNode().offset);
				bni.states = VUtils.add(bni.states, si);
			}

			/* rules */
			if (!this.instantiateWithRules())
			{
				this.instantiateWithSupportSets();
			}

			// Reuses `e` to walk the node instances, registering each in the hash and sorting its
			// states with `ProbabilitySorter`.
			for (e = this.event.elements(); e.hasMoreElements();)
			{
				BNNodeInstance bni = (BNNodeInstance)e.nextElement();
				this.nodeStateHash.put(bni.node, bni);
				if (bni.states != null)
				{
					Collections.sort(bni.states, new BNStateInstance.ProbabilitySorter());
				}
			}
		}
	}

	/**
	 * The root's top state becomes the summary. The topic head's instance is found by `getIndex`,
	 * not by offset.
	 */
	public void assignSummaryState()
	{
		BNNodeInstance root = this.event.firstElement();
		this.summaryState = root.mostProbableState();

		BNNodeInstance topicHeadNode = this.event.elementAt(this.bnlite.getTopicHeadNode().getIndex());
		this.topicHeadState = topicHeadNode.mostProbableState();

		// With no root state, the first input state sets the summary; with null input the summary
		// stays null.
		if (this.summaryState == null)
		{
			if (this.input != null)
			{ 
				BNState state = (BNState)this.input.firstElement();
				state.assignTemplateSummaryState(this);
			}
		}
	}

	/* Fills concept nodes that have no states from the support sets of the
	 * root's likely states (probability above 0.5).
	 */
	void downwardInstantiate()
	{
		// Only concept nodes with no states are filled; nodes that already have states are
		// untouched even if a support set names them.
		Vector unfilled = null;
		for (Enumeration e = this.event.elements();
				e.hasMoreElements();
				)
		{
			BNNodeInstance bni = (BNNodeInstance)e.nextElement();
			if (bni.states == null && bni.getNode().isConcept()) unfilled = VUtils.add(unfilled, bni);
		}
		if (unfilled != null)
		{
			BNNodeInstance root = this.event.firstElement();
			for (Enumeration e1 = root.states.elements();
					e1.hasMoreElements();
					)
			{
				BNStateInstance si = (BNStateInstance)e1.nextElement();
				// Each root state above 0.5 adds its probability times the concept's, and these
				// sums accumulate. Example: root states 0.9 and 0.6, each with a support-set
				// concept at 0.5, give 0.45 + 0.3 = 0.75.
				if (si.probability > 0.5f)
				{
					SupportSet ss = SupportSet.getSupportSet(VUtils.listify(si.state));

					if (ss != null)
					{
						for (Enumeration se = ss.concepts.elements();
								se.hasMoreElements();
								)
						{
							BNStateInstance csi = (BNStateInstance)se.nextElement();
							float siprob = si.probability * csi.probability;
							BNState state = (BNState)csi.state;
							BNNodeInstance bni = BNNodeInstance.findByNode(unfilled, state.getBNNode());
							if (bni != null)
							{
								BNStateInstance esi = bni.findStateInstance(state);
								if (esi == null)
								{
									BNStateInstance newsi = (BNStateInstance)csi.clone();
									newsi.probability = siprob;
									bni.addState(newsi);
								} else
								{
									esi.probability += siprob;
								}
							}
						}

					}
				}
			}

		}
	}

	/** Add a case-specific instance state for words that lack one if there is an 
	 *  unfilled ancestor node.
	 *
	 */
	public void augmentInstantiation()
	{
		// For a word named x with no case-dependent instances, each ancestor node whose top state
		// is missing or null gets its state named "*x", if that node has one.
		if (this.input != null)
		{
			Enumeration e = this.input.elements();
			while (e.hasMoreElements())
			{
				BNState word = (BNState)e.nextElement();
				if (word.isWord() && word.caseDependentConceptInstances == null)
				{
					String cname = "*" + word.name;
					for (Enumeration ne = word.getBNNode().ancestors.elements();
							ne.hasMoreElements();
							)
					{
						BNNode cnode = (BNNode)ne.nextElement();
						BNNodeInstance bni = this.event.elementAt(cnode.offset);
						BNStateInstance csi = bni.mostProbableState();
						BNState state = (csi != null) ? (BNState)csi.state : null;
						if (csi == null || state.isNull())
						{
							BNState cstate = BNState.findByName(cnode, cname);
							if (cstate != null) bni.addOrCreate(cstate);
						}
					}
				}
			}
		}
	}

	//- validity  --------------------------------------------------------

	public void setValid(boolean isValid)
	{ this.isValid = isValid; }

	public boolean isValid()
	{
		return this.isValid;
	}

	public boolean isComplete()
	{
		// Input is complete when there is no input, in the dental domain, or when a summary exists
		// with a head, or with a stub while stub reinterpretation is on. It is also complete when
		// the type is named "date".
		if (this.input == null) return true;

		if (this.getDomain().isDentalDomain()) return true;
		if (this.hasSummary() && (this.hasHead() || (this.hasStub() && ParseInterpretation.isReinterpretWithStubs())))
		{
			return true;
		}			
		if ("date".equals(this.getType().getName()))

		{			
			return true;
		}			
		return false;
	}

	public boolean hasStub()
	{
		// `isEmpty` tests only for null, so an empty non-null input loops zero times and returns
		// false.
		if (!this.isEmpty())
		{
			for (Enumeration e = this.input.elements(); e.hasMoreElements();)
			{
				BNState state = (BNState)e.nextElement();
				if (state.isStub()) return true;
			}
		}
		return false;
	}

	public boolean hasTopic()
	{
		if (!this.isEmpty())
		{
			for (Enumeration e = this.input.elements(); e.hasMoreElements();)
			{
				BNState state = (BNState)e.nextElement();
				if (state.node.isTopic()) return true;
			}
		}
		return false;
	}

	public boolean hasHead()
	{
		if (!this.isEmpty())
		{
			for (Enumeration e = this.input.elements(); e.hasMoreElements();)
			{
				BNState state = (BNState)e.nextElement();
				if (state.node.isHead()) return true;
			}
		}
		return false;
	}

	public boolean hasSummary()
	{

		// A summary whose state is the null state does not count.
		if (this.summaryState != null && !((BNState)this.summaryState.state).isNull())
		{

			return true;
		}
		return false;
	}

	public boolean isEmpty()
	{ if (this.input == null)
		{
			return true;
		}
		return false;
	}

	//- goodness  --------------------------------------------------------	

	public void calculateGoodness()
	{
		// Goodness stays 0 unless the template is valid and has a summary. Otherwise it is the
		// mean of support-set goodness and summary probability: 0.6 and 1.0 give 0.8. Completeness
		// is refreshed along the way.
		this.goodness = 0.0f;
		if (this.isValid() && this.summaryState != null)
		{

			calculateCompleteness();

			float summaryStateProbability = this.summaryState.probability;
			float supportSetFactor = (float)SupportSet.calculateGoodness(this.supportSets);
			this.goodness = 0.5f * supportSetFactor + 0.5f * summaryStateProbability;

		}
	}

	private void calculateCompleteness()
	{
		// A section scores 1 with head and modifiers, 0.5 with head only, else 0, times its
		// weight. Example: weights 0.6 full and 0.4 head-only give 0.8. With no sections the
		// result is 0.
		float rv = 0.0f;
		float factor;
		if (this.bnlite.sections != null)
		{
			for (Enumeration e = this.bnlite.sections.elements(); e.hasMoreElements();)
			{
				BNLite.Section s = (BNLite.Section)e.nextElement();

				boolean hashead = s.inputContainsHead(this.input);
				boolean hasmods = s.inputContainsModifiers(this.input);
				factor = (hashead && hasmods) ? 1.0f : (hashead) ? 0.5f : 0.0f;
				rv += (factor * s.weight);
			}
		}
		this.completeness = rv;
	}

	//-- similarity ----------------------------------------------------

	public float calculateSimilarity(ClassifierTemplate other)
	{
		// Each state here whose node name appears in the other input adds 2, and the total is
		// divided by both sizes. Example: 2 states here, both matched, with 3 there give 4/5 =
		// 0.8. Only this side is counted, so the score is not symmetric.
		if (this.input == null || other.input == null) return 0.0f;
		if (!TypeConstant.sameAbstractType(this.getType(), other.getType())) return 0.0f;

		float same = 0.0f;
		for (Enumeration e1 = this.input.elements(); e1.hasMoreElements();)
		{
			BNState state1 = (BNState)e1.nextElement();
			for (Enumeration e2 = other.input.elements(); e2.hasMoreElements();)
			{
				BNState state2 = (BNState)e2.nextElement();
				if (state1.getBNNode().getName().equals(state2.getBNNode().getName()))
				{
					same += 2.0f;
					break;
				}
			}
		}

		return same / (this.input.size() + other.input.size());
	}

	public boolean hasCompleteInput()
	{
		return true;
	}

	//-- disambiguation ----------------------------------------------------

	public boolean isSingleCase()
	{
		// True only when exactly one support set was found.
		if (this.supportSets != null && this.supportSets.size() == 1) return true;
		return false;
	}

	//-- print -------------------------------------------------------------

	public String toString()
	{
		return "[" + this.bnlite.type + ":" + this.summaryState + "(" + this.input + ")]";
	}

	public String toString(Parse parse)
	{
		// The first input state that has a parse user object prints as "[object]"; otherwise
		// input=summary is printed.
		boolean userObjectFound = false;
		String str = "";
		if (this.input != null)
		{
			Enumeration e = this.input.elements();
			while (e.hasMoreElements())
			{
				BNState state = (BNState)e.nextElement();
				Object uo = parse.getStateUserObject(state);
				if (uo != null)
				{
					userObjectFound = true;
					str += "[" + uo + "]";
					break;
				}
			}
		}
		if (!userObjectFound) str = this.input + "=" + this.summaryState;
		return str;
	}

	public String toSummaryString()
	{
		if (this.summaryState != null)
		{
			BNState bnstate = (BNState)this.summaryState.state;
			return bnstate.toSummaryString();
		} else
		{
			return "|" + this.input + "|";
		}
	}

	/**
	 * Lists each node whose top state is not the null state, with that state's user object in
	 * angle brackets.
	 */
	public String toContentString(Parse parse)
	{
		String str = "[" + this.bnlite.type + "=";
		for (Enumeration e = this.event.elements(); e.hasMoreElements();)
		{
			BNNodeInstance ni = (BNNodeInstance)e.nextElement();
			BNStateInstance si = ni.mostProbableState();
			BNState state = (si != null) ? (BNState)si.state : null;
			if (si != null && !state.isNull())
			{
				str += ni.node + "=" + si;

				// user vectors
				Object uo = parse.getStateUserObject(state);
				if (uo != null)
				{
					str += "<" + uo + ">";
				}
			}
		}
		str += "]";
		return str;
	}

	//-- unification utilities -----------------------------------------

	public Expression unify(Expression e1, Expression e2)
	{
		// Both expressions are cast to Term before any test, so other expression kinds throw
		// ClassCastException.
		Term t1 = (Term) e1;
		Term t2 = (Term) e2;

		if (e1.equals(e2)) return e1;

		// Terms of different types resolve to the more specific one; an empty side yields the
		// other side.
		if (!Term.sameType(t1, t2))
		{ return mostSpecific(t1, t2);
		}

		if (t1.isEmpty())
		{ return t2;
		}
		if (t2.isEmpty())
		{ return t1;
		}

		if (t1 instanceof BNTemplate && t2 instanceof BNTemplate)
		{
			BNTemplate b1 = (BNTemplate)t1;
			BNTemplate b2 = (BNTemplate)t2;

			BNTemplate template;
			// A state-type merge is tried first; otherwise the joined inputs are rebuilt through
			// b1's network. The result is null if the inputs conflict or either side is not a
			// BNTemplate.
			template = unifyStatesByType(b1, b2);
			if (template != null) return template;

			Vector input = combineInputs(b1, b2);
			if (input != null)
			{
				return b1.bnlite.createTemplate(input);
			}
		}

		return null;
	}

	public BNTemplate unifyStatesByType(BNTemplate t1, BNTemplate t2 )
	{
		BNTemplate result = null;
		// Only a state type on t1 triggers this merge. Equal summaries are kept; otherwise
		// "*absent" outranks "*possible", which outranks "*present". Example: "*possible" with
		// "*present" gives "*possible".
		if (t1.getType().isState()) //is a state
		{


			BNState summary1 = (BNState)t1.getSummary();
			BNState summary2 = (BNState)t2.getSummary();

			BNState newState = null;

			if (summary1.equals(summary2))
			{
				newState = summary1;
			} else if ("*absent".equals(summary1.getName()) || "*absent".equals(summary2.getName()))
			{
				newState = BNState.findFirstStateByName("*absent");
			} else if ("*possible".equals(summary1.getName()) || "*possible".equals(summary2.getName()))
			{
				newState = BNState.findFirstStateByName("*possible");
			} else
			{
				newState = BNState.findFirstStateByName("*present");
			}

			if (newState != null)
			{
				Vector input = SetUtils.union(t1.input, t2.input);
				if (input != null)
				{
					// The new template's inferred summary is replaced by the merged state at 1.0.
					result = t1.bnlite.createTemplate(input);

					result.summaryState = new BNStateInstance(newState, 1.0f);

					return result;
				}
			}
		}
		return null;
	}


	public Term getSource()
	{
		// A template with no recorded source is its own source.
		return (this.source != null) ? this.source : this;
	}

	public Vector combineInputs(BNTemplate first, BNTemplate second)
	{
		return first.combineInputs(first.input, second.input);
	}

	//----------------------------------------------------
	// Return the join of inputs v1 and v2, dropping ignorable states that
	// cannot share a slot; null if an unignorable conflict remains.
	//----------------------------------------------------

	public Vector combineInputs(Vector v1, Vector v2)
	{
		// handle situations where one or both of v1 and v2 is null
		if (v1 == null) return v2;
		// A null side makes the other side the result unchanged, even if it is null too.
		if (v2 == null) return v1;

		v1 = new Vector(v1);

		Vector v = VUtils.appendIfNot(v1, v2);
		Vector combinedInputs = new Vector(v);

		// Every pair is tested. On a clash state1 is dropped if ignorable, else state2, else the
		// whole join fails. Removal only touches `combinedInputs`, so a dropped state is still
		// compared with later ones.
		for (int i = 0; i < v.size(); i++)
		{
			BNState state1 = (BNState)v.elementAt(i);
			for (int j = i + 1; j < v.size(); j++)
			{
				BNState state2 = (BNState)v.elementAt(j);
				if (!canSlotStatesTogether(state1, state2))
				{
					if (state1.canIgnoreInParse())
					{			
						combinedInputs.remove( state1);
					} 
					else if (state2.canIgnoreInParse())
					{
						combinedInputs.remove(state2);
					} 		
					else
					{
						return null;
					}
				}
			}
		}
		// If every state was dropped, null is returned, as for a conflict.
		if (combinedInputs.isEmpty()) combinedInputs = null;

		return combinedInputs;
	}

	//---------------------------------------------------------------------------
	// Two different states of the same node can only be combined if the net is
	// 'surface', the state is a state type, the node permits multiple
	// instantiation, or the states are interchangeable.
	//---------------------------------------------------------------------------
	static boolean canSlotStatesTogether(BNState state1, BNState state2)
	{
		// A clash needs the same node, a network not named "surface", a non-state type, no
		// multiple instantiation, and states that are not interchangeable.
		if (state1.equals(state2)) return true;

		if (state1.getBNNode().equals(state2.getBNNode()) &&
				!state1.getBNNode().bnlite.name.equals("surface") &&
				!state1.getType().isState() &&
				!state1.getBNNode().permitMultipleInstantiation &&
				!state1.isInterchangeable(state2))
		{
			return false;
		}
		return true;
	}

	public static Vector gatherStubInputs(BNLite bnlite, Vector sources)
	{
		// For each template source with a summary, every stub node of the summary's node that lies
		// in the target network supplies its state of the same name. Non-template sources are
		// ignored.
		Vector inputs = null;
		if (bnlite != null && sources != null)
		{
			for (Enumeration e = sources.elements(); e.hasMoreElements();)
			{
				Term term = (Term)e.nextElement();
				if (term instanceof BNTemplate)
				{
					BNTemplate bni = (BNTemplate)term;
					BNStateInstance summaryState = bni.summaryState;
					if (summaryState != null)
					{
						BNState state = (BNState)summaryState.state;
						if (state != null)
						{
							if (state.getBNNode().stubNodes != null)
							{
								for (Enumeration se = state.getBNNode().stubNodes.elements(); se.hasMoreElements();)
								{
									BNNode targetnode = (BNNode)se.nextElement();
									if (bnlite.equals(targetnode.bnlite))
									{
										BNState targetstate = BNState.findByName(targetnode, bni.summaryState.getBNState().name);
										if (targetstate != null)
										{ inputs = VUtils.add(inputs, targetstate);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return inputs;
	}

	//-- tests ----------------------------------------------------------

	public boolean sameType(Term t)
	{
		// Requires the exact class BNTemplate, so subclasses never match, plus the same network.
		if (BNTemplate.class.equals(t.getClass()))
		{
			BNTemplate bnt = (BNTemplate) t;
			return this.bnlite.equals(bnt.bnlite);
		}
		return false;
	}

	/**
	 * Each fixed sentence is lowercased, split on spaces and mapped to network states; those
	 * states are sorted by name, built into a template and printed.
	 */
	public static void processSentenceList(BNLite net)
	{
		Vector words;
		Vector states;
		BNTemplate bni;
		String[] sentences =
			{
					"Fine interstitial edema",
					"cardiac size upper normal",
					"Trachea is at the midline",
					"No change in pulmonary findings",
					"THORACIC AORTA PARTIALLY CALCIFIED",
					"HEALED RIB FRACTURE LOWER LIMITS OF THE RIGHT HEMITHORAX",
					"right hemidiaphragm is elevated",
					"Cardiac size slightly enlarged",
					"no pulmonary changes",
					"NO ACUTE PULMONARY ABNORMALITY",
					"Heart size slightly enlarged",
					"Left ventricle prominent",
					"Thoracic aorta tortuous",
					"Left lung clear",
					"suprahilar mass density",
					"ABNORMAL OPACIFICATION OF THE RIGHT PERIHILAR REGION",
					"ENLARGEMENT OF THE SUPERIOR VENA CAVA",
					"NO CHANGE IN APPEARANCE OF CARDIAC SILHOUETTE",
					"Heart size is mildly enlarged",
					"Lung volumes are low",
					"lungs are clear",
					"The heart remains enlarged",
					"Improved lung volumes"
			};

		String str;

		for (int i = 0; i < sentences.length; i++)
		{
			str = sentences[i];
			// `toLowerCase` never returns null, so a sentence is skipped only when word splitting
			// or state lookup gives null.
			if ((str = str.toLowerCase()) != null &&
					(words = StrUtils.stringList(str, ' ')) != null &&
					(states = BNState.findByNames(net, words)) != null)
			{
				Collections.sort(states, new BNState.NameSorter());
				bni = net.createTemplate(states);
				System.out.println("\nSentence=" + str);
				System.out.println(bni);

			}
		}
	}

	public static void useKeyboardInterface(BNLite net)
	{
		// test code with keyboard input

		BufferedReader in;
		String str;
		Vector words, states;

		try
		{

			in = new BufferedReader(new InputStreamReader(System.in));
			str = "";
			boolean quit = false;

			// Loops until end of input or "quit"; a line of one character or less is ignored.
			while (!quit)
			{
				BNTemplate bni;
				System.out.print("Words> ");
				str = in.readLine();
				if (str == null || ("quit").equals(str))
				{
					return;
				}
				if ((str != null) && (str.length() > 1) && ((str = str.toLowerCase()) != null) &&
						((words = StrUtils.stringList(str, ' ')) != null) &&
						(states = BNState.findByNames(net, words)) != null)
				{

					Collections.sort(states, new BNState.NameSorter());
					bni = net.createTemplate( states);


					System.out.println("Support sets: " + bni.supportSets);
					System.out.println(bni);

				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public BNLite getBNlite() {
		return bnlite;
	}

	/**
	 * Only `bnlite` changes; `classifier` and `event` keep what the constructor set.
	 */
	public void setBNlite(BNLite bnlite) {
		this.bnlite = bnlite;
	}

}
