/*
 * Represents one instantiation of a BNLite network: states holds one BNState per network node,
 * indexed by node offset. initializeLists derives the word, non-stub word, concept and null-word
 * lists, the head term and the summary state from states, so it must run again after states
 * changes. Cases are built from text by createInstantiatedCases, which fills an empty case with
 * matched states, lets instantiate complete it from a BNTemplate and scores it with
 * calculateGoodness. Static registries shared by all cases map ids to cases (filled by attach,
 * emptied by remove), hold allBNCases, and keep the highest issued id, which is mirrored in a
 * file. Other methods validate a case, score similarity between cases, sort and pair cases by
 * offset, and hand persistence to AccessDB.
 */
package function.classifier.conceptmodel;

import asl.expression.Expression;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.ObjConstant;
import asl.expression.term.Term;

import document.Annotator;

import general.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypePath;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.SetUtils;
import utilities.StrUtils;
import utilities.VUtils;

public class BNCase extends ObjConstant {
	public int oldid = -1;
	public BNCaseGroup caseGroup=null;
	/**
	 * Position of the case in its text; the offset sorters and the pair-distance helpers compare
	 * cases by this value, and -1 means unset.
	 */
	public int offset=-1;
	/**
	 * Ordering key used only by WordOffsetSorter in this class.
	 */
	public int wordOffset=-1;
	public BNLite net=null;
	
	public Vector <BNState> states=new Vector(0);
		//this vector has dimensions matching the nodes in net
		//it contains the state for each node within the instantiation
	
	public Vector <BNState> words=null; 
	/**
	 * The lists below are rebuilt by initializeLists and stay null when no state qualifies, so
	 * callers must check them for null rather than for emptiness.
	 */
	public Vector <BNState> nonStubWords=null;
	public Vector <BNState> concepts=null;
	public Vector <BNState> nullWords=null;
	/**
	 * Set by initializeLists to the first element of states, whether or not that state is null.
	 */
	public BNState summaryState=null;
	public BNState headTerm=null;
	
	public CasePattern casePattern=null;
	public boolean attached=false;
	/**
	 * Character span of the case in its text; -1 marks an unknown span, and the text-length
	 * sorters subtract textStart from textEnd.
	 */
	public int textStart=-1;
	public int textEnd=-1;
	public boolean isRule=false;

	/**
	 * Maps Integer ids to attached cases; attach fills it, remove and initialize clear entries,
	 * and findCase reads it.
	 */
	static Hashtable caseIDHash = new Hashtable();
	
	/**
	 * Last id handed out by assignID, loaded by readHighestCaseID and written back by
	 * storeHighestCaseID.
	 */
	static int highestCaseID = 0;
	
	/**
	 * Global case list, reset by initialize; the full constructor replaces any entry with the same
	 * id, and remove drops a case from it only when the case still has a group.
	 */
	public static Vector allBNCases=null;

	public BNCase () {
		super();
	}

	public BNCase (TypeConstant type, int id) {
		super(type);
		this.id = id;
	}
	
	/**
	 * states is still the empty default vector here, so calculateGoodness returns at once and
	 * goodness stays 0.
	 */
	public BNCase (BNLite net, int offset) {
		super(net.type);
		this.net=net;
		this.type=net.type;
		this.offset=offset;
		calculateGoodness();
	}
	
	/**
	 * Rebuilds a stored case from saved fields; all failures are caught and printed, which can
	 * leave the case partly set up.
	 */
	public BNCase (BNLite net, int id, BNCaseGroup group, Vector states, int offset, int textStart, int textEnd, boolean isRule) {
		super(net.type);
		try {
			this.net=net;
			this.id=id;
			this.caseGroup = group;
			this.states = states;
			this.offset = offset;
			this.isRule = isRule;
			// Only a positive start is copied, so a start of 0 leaves both bounds at -1.
			if (textStart>0) {
				this.textStart=textStart;
				this.textEnd=textEnd;
			}
			// A case with a group joins the id registry, the group and the network; a case without
			// a group is marked for deletion and its record is written so deleteOrphanedCases can
			// remove it later.
			if (group!=null)
				attach();
			else {
				setMarkedForDeletion(true);
				writeMySQL(net.onyx);
			}
			// Derived lists are built only after states is set, because initializeLists reads
			// every state.
			initializeLists();
			// Registers this case in allBNCases, replacing any entry with the same id so that
			// reloading does not duplicate it.
			Expression.replaceByID(allBNCases, this);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Builds a case from a template by taking, for each node instance in event order, its most
	 * probable state; the implicit super() call leaves type unset here.
	 */
	public BNCase (BNTemplate bni) {
		net=bni.bnlite;
		states=new Vector(0);
		for (int i=0; i<bni.event.size(); i++) {
			BNNodeInstance ni = (BNNodeInstance)bni.event.elementAt(i);
			BNStateInstance si = ni.mostProbableState();
			if (si!=null)
				states.add((BNState)si.state);
			else {
				// A node with no probable state gets its null state, so states keeps one entry per
				// node position.
				BNState state =  ni.getNode().findNullState();
				states.add(state);
			}
		}
		initializeLists();
		setNeedsValidation();
	}
	
	public void setIsRule(boolean isRule) {
		this.isRule=isRule;
	}
	
	public boolean isRule() {
		return isRule;
	}
	
	/**
	 * Only the fields set in copy reach the clone; id, text bounds, isRule and attached keep their
	 * defaults.
	 */
	public Object clone() {
		BNCase newcase=new BNCase();
		copy(newcase);
		return newcase;
	}
	
	public TypeConstant getType() {
		return net.getType();
	}
	
	/**
	 * The state lists are cloned through VUtils so the copy can be edited separately, while
	 * summaryState and headTerm stay shared references.
	 */
	public void copy(BNCase newcase) {
		newcase.caseGroup = caseGroup;
		newcase.offset = offset;
		newcase.net = net;
		newcase.states = VUtils.clone(this.states);
		newcase.words = VUtils.clone(this.words);
		newcase.nonStubWords = VUtils.clone(this.nonStubWords);
		newcase.concepts = VUtils.clone(this.concepts);
		newcase.nullWords = VUtils.clone(this.nullWords);
		newcase.summaryState = summaryState;
		newcase.headTerm = headTerm;
	}
	
	public Term getSummary() {
		return summaryState;
	}
	
	public Vector getInput() {
		return words;
	}
	
	/**
	 * Does nothing without a group; otherwise registers the id, adds this case to the group's
	 * cases without duplicates, and indexes it in the network.
	 */
	public void attach() {
		if (caseGroup != null) {
			caseIDHash.put(new Integer(id), this);
			caseGroup.cases = VUtils.addIfNot(caseGroup.cases, this);
			addToNetwork();
			attached = true;
		}
	}

	/**
	 * The attached flag guards against indexing a case twice; every state that is neither null nor
	 * default maps back to this case in net.stateCaseHash.
	 */
	public void addToNetwork() {
		if (!attached) {
			attached=true;
			Enumeration e = states.elements();
			while (e.hasMoreElements()) {
				BNState state = (BNState)e.nextElement();
				if (!state.isDefault() && !state.isNull())
					VUtils.pushHashVector(net.stateCaseHash, state, this);
			}
			net.cases = VUtils.add(net.cases, this);
		}
	}
	
	/**
	 * Pre-increments, so the first id after a stored 0 is 1; the file is rewritten on each call.
	 */
	public void assignID() {
		id=++highestCaseID;
		storeHighestCaseID();
	}
	
	/**
	 * Clears and recomputes every derived field from states; words and nonStubWords skip
	 * duplicates, whereas concepts and nullWords use plain add.
	 */
	public void initializeLists () {
		this.nullWords = null;
		this.nonStubWords = null;
		this.concepts = null;
		this.words = null;
		this.summaryState=null;
		this.headTerm=null;
		Enumeration e=states.elements();
		while (e.hasMoreElements()) {
			BNState state = (BNState)e.nextElement();
			// Null and default states never count as words or concepts; a null word state is kept
			// in nullWords instead.
			if (!state.isDefault() && !state.isNull()) {
				if (state.getBNNode().isHead())
					this.headTerm = state;
				if (state.isWord()) {
					this.words=VUtils.addIfNot(this.words, state);
					if (!state.isStub())
						this.nonStubWords=VUtils.addIfNot(this.nonStubWords, state);
				}
				else
					this.concepts=VUtils.add(this.concepts, state);
			}
			else if (state.isWord() && state.isNull())
				this.nullWords = VUtils.add(this.nullWords, state);
		}
		// firstElement throws NoSuchElementException on an empty states vector, so callers need at
		// least one state.
		summaryState=states.firstElement();
		// Words are sorted only when some word is not a stub; when every word is a stub, words
		// keeps state order.
		if (nonStubWords != null) {
			Collections.sort(words,new BNState.NameSorter());	
			Collections.sort(nonStubWords,new BNState.NameSorter());
		}
		if (concepts != null)
			Collections.sort(concepts,new BNState.NameSorter());
	}
	
	/**
	 * goodness = 0.5 * template goodness + 0.5 * min(words + concepts, 5) / 5. For example 3
	 * words, 4 concepts and a template goodness of 0.6 give 0.3 + 0.5 * (5 / 5) = 0.8.
	 */
	public void calculateGoodness() {
		this.goodness=0.0f;
		if (states == null || states.isEmpty())
			return;
		float templateFactor=0.0f;
		// Without words the template half of the score is 0, so a case with only concepts scores
		// at most 0.5.
		if (words!=null) {
			BNTemplate template = net.createTemplate(words);
			templateFactor=template.goodness;
		}
		float wordCount = words != null ? (float) words.size() : 0.0f;
		float conceptCount = concepts != null ? (float) concepts.size() : 0.0f;
		float nonNullStateCount = (wordCount + conceptCount) > 5.0f ? 5.0f : wordCount + conceptCount;
		float countFactor = nonNullStateCount / 5.0f;
		this.goodness = (.5f * templateFactor)+(.5f * countFactor);
	}
	
	/**
	 * Places the state at its node's offset, which requires states to already hold one entry per
	 * node, then rebuilds the derived lists.
	 */
	public void setState(BNState state) {
		states.setElementAt(state, state.getBNNode().offset);
		initializeLists();
	}

	/**
	 * Keeps the first expression unless it is empty.
	 */
	public Expression unify (Expression e1, Expression e2) {
		return e1.isEmpty() ? e2 : e1;
	}
	
	/**
	 * Realigns states with the network's current node list: each node keeps the first state found
	 * for it, or gets its null state. The derived lists are not rebuilt here.
	 */
	public void adjustToAlteredNetwork() {
		Vector states = new Vector(0);
		Enumeration ne=net.nodes.elements();
		while (ne.hasMoreElements()) {
			BNNode node = (BNNode)ne.nextElement();
			Vector v = BNState.findByNode(node, this.states);
			if (v != null)
				states.add(v.firstElement());
			else 
				states.add(node.findNullState());
		}
		this.states = states;
	}
	
	public BNState getStateAt(int index) {
		return states.elementAt(index);
	}
	
	/**
	 * Returns the non-null, non-default states in this case's child slots of the concept,
	 * optionally words only; implicit links are consulted only when the children supply nothing.
	 * Returns null for a null or default concept or a childless node.
	 */
	public Vector gatherImmediateSupportingStates (BNState concept, boolean wordsonly) {
		Vector supporting = null;
		if (concept.isNull() || concept.isDefault() || concept.getBNNode().children==null) {
			return supporting;
		}
		Enumeration e = concept.getBNNode().children.elements();
		while (e.hasMoreElements()) {
			BNNode cnode = (BNNode)e.nextElement();
			BNState cstate = states.elementAt(cnode.offset);
			if (cstate.isNull() || cstate.isDefault())
				continue;
			if (wordsonly && !cstate.isWord())
				continue;
			supporting = VUtils.add(supporting, cstate);
		}
		if (supporting==null && concept.getBNNode().getImplicitLinks()!=null) {
			Enumeration e1 = concept.getBNNode().getImplicitLinks().elements();
			while (e1.hasMoreElements()) {
				BNNode cnode = (BNNode)e1.nextElement();
				BNState cstate = states.elementAt(cnode.offset);
				if (cstate.isNull() || cstate.isDefault())
					continue;
				if (wordsonly && !cstate.isWord())
					continue;
				supporting = VUtils.add(supporting, cstate);
			}
		}
		return supporting;
	}
	
	/**
	 * Collects the word states filled anywhere below the concept's node, sorted by name; null when
	 * none are filled.
	 */
	public Vector gatherDescendantSupportingWordStates (BNState concept) {
		Vector supporting = null;
		if (concept.isNull() || concept.isDefault()) {
			return supporting;
		}
		Enumeration e = concept.getBNNode().descendants.elements();
		while (e.hasMoreElements()) {
			BNNode cnode = (BNNode)e.nextElement();
			BNState cstate = states.elementAt(cnode.offset);
			if (!cstate.isWord() || cstate.isNull() || cstate.isDefault())
				continue;
			supporting = VUtils.add(supporting, cstate);
		}
		if (supporting != null)
			Collections.sort(supporting,new BNState.NameSorter());
		return supporting;
	}
	
	/**
	 * Takes the nodes of the given states, finds their lowest common ancestor, and returns the
	 * state in that slot plus each concept lying between that ancestor and at least one of the
	 * nodes, sorted by name.
	 */
	public Vector gatherSupportedStates (Vector ss) {
		Vector wordnodes = VUtils.gatherFields(ss, "node");
		Vector supported=null;
		BNNode lca=BNNode.lowestCommonAncestor(wordnodes);
		if (lca != null) {
			// When the ancestor's slot is null or default, the result is null and no concepts are
			// checked.
			BNState higheststate=states.elementAt(lca.offset);
			if (higheststate.isNull() || higheststate.isDefault())
				return supported;
			supported=VUtils.add(supported, higheststate);
			Enumeration e=concepts.elements();
			while (e.hasMoreElements()) {
				BNState concept = (BNState)e.nextElement();
				if (concept.isNull() || concept.isDefault())
					continue;
				if (lca.isAncestorOf(concept.getBNNode()) && concept.getBNNode().isAncestorOfOneOf(wordnodes))
					supported = VUtils.add(supported, concept);
			}
			Collections.sort(supported, new BNState.NameSorter());
		}
		return supported;
	}

	/**
	 * Other cases on the same network object (compared by identity) and at the same offset; null
	 * when there are none.
	 */
	public Vector findAllMatching (Vector cases) {
		Vector matching=null;
		Enumeration e=cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase=(BNCase)e.nextElement();
			if (this != bncase && this.net==bncase.net && this.offset==bncase.offset)
				matching=VUtils.add(matching, bncase);
		}
		return matching;
	}
	
	/**
	 * Shows the group's annotator, or "(NoGroup)", followed by the state list.
	 */
	public String toString() {
		String cgstr = caseGroup != null ? caseGroup.annotator.toString() : "(NoGroup)";
		String sstr = states != null ? states.toString() : "[]";
		return "["+cgstr+":"+sstr+"]";
	}
	
	/**
	 * Shows the summary state followed by the non-stub words joined with commas.
	 */
	public String toSummaryString() {
		String wstr=StrUtils.stringListConcat(nonStubWords, ",");
		String sstr = summaryState!=null ? summaryState.toString() : "null";
		return "["+sstr+"("+wstr+")"+"]";
	}

	/**
	 * Produces "(id netId groupId "s1,s2,..." offset textStart textEnd "true"|"false")" with state
	 * ids in node order; it needs a case group, since getCaseGroup() is dereferenced.
	 */
	public String toLispString() {
		String idstr = "";
		Enumeration<BNState> e = getStates().elements();
		while (e.hasMoreElements()) {
			BNState state = e.nextElement();
			idstr += state.getId();
			if (e.hasMoreElements())
				idstr += ",";
		}
		idstr = "\"" + idstr + "\"";
		return "(" + getId()
				+ " " + getNet().getId() + " "
				+ getCaseGroup().getId() + " "
				+ idstr + " "
				+ getOffset() + " "
				+ getTextStart() + " "
				+ getTextEnd() + " "
				+ (isRule() ? "\"true\"" : "\"false\"")
				+ ")";
	}

	/**
	 * Returns null when no validation is pending, otherwise newline-separated problem messages,
	 * which are null when the case is valid; in both validating paths the case and its group are
	 * marked for update.
	 */
	public Object validate() {
		if (!needsValidation())
			return null;
		// The pending flag is cleared before checking, so a second call returns null until
		// something sets it again.
		setNeedsValidation(false);
		String msg=null;
		if (words != null) {
			Enumeration e=words.elements();
			while (e.hasMoreElements()) {
				BNState state = (BNState)e.nextElement();
				if (!parentNodesAreSlotted(state)) {
					msg = StrUtils.appendWithNewline(msg, "Missing parent state for "+state);
				}
			}
		}
		if (concepts != null) {
			Enumeration e=concepts.elements();
			while (e.hasMoreElements()) {
				BNState state = (BNState)e.nextElement();
				if (!childNodesAreSlotted(state)) {
					msg = StrUtils.appendWithNewline(msg, "Missing child state for "+state);
				}
			}
		}
		// Also reports concepts whose words do not back them according to SupportSet.
		String str=wordConceptMismatch();
		if (str != null)
			msg = StrUtils.appendWithNewline(msg,str);
		this.setValid(msg==null);
		setMarkedForUpdate(true);
		return msg;
	}
	
	/**
	 * When a grouped case is marked, its group is revalidated and marked for deletion too if it is
	 * no longer valid; clearing the flag does not reach the group.
	 */
	public void setMarkedForDeletion (boolean markedForDeletion) {
		this.markedForDeletion = markedForDeletion;
		if (markedForDeletion && caseGroup != null && !caseGroup.isMarkedForDeletion()) {
			caseGroup.validate();
			if (!caseGroup.isValid())
				caseGroup.setMarkedForDeletion(true);
		}
	}
	
	/**
	 * Any update flag change, true or false, marks the owning group for update.
	 */
	public void setMarkedForUpdate(boolean markedForUpdate) {
		this.markedForUpdate = markedForUpdate;
		if (caseGroup != null)
			caseGroup.setMarkedForUpdate(true);
	}
	
	/**
	 * For each non-stub word with a SupportSet, reports every ancestor concept in this case that
	 * the set's concepts do not include; returns null when either list is missing.
	 */
	private String wordConceptMismatch() {
		String msg=null;
		if (words==null || concepts == null)
			return msg;
		Enumeration e=words.elements();
		while (e.hasMoreElements()) {
			BNState wstate = (BNState)e.nextElement();
			if (wstate.isStub())
				continue;
			SupportSet ss = SupportSet.getSupportSet(VUtils.listify(wstate));
			if (ss==null)
				continue;
			// Reads the "state" field of each concept in the support set, giving the states the
			// word can back.
			Vector supported = VUtils.gatherFields(ss.concepts, "state");
			if (supported != null) {
				Enumeration ce=concepts.elements();
				while (ce.hasMoreElements()) {
					BNState cstate = (BNState)ce.nextElement();
					if (cstate.getBNNode().isAncestorOf(wstate.getBNNode()) && !supported.contains(cstate))
						msg = StrUtils.appendWithNewline(msg, "\""+wstate+"\" does not support \""+cstate+"\"");
				}
			}
		}
		return msg;
	}
	
	/**
	 * Walks up through every parent slot recursively and fails on the first null state; default
	 * states count as filled.
	 */
	private boolean parentNodesAreSlotted(BNState state) {
		if (state.getBNNode().parents==null)
			return true;
		Enumeration e=state.getBNNode().parents.elements();
		while (e.hasMoreElements()) {
			BNNode pnode = (BNNode)e.nextElement();
			BNState pstate = states.elementAt(pnode.offset);
			if (pstate.isNull())
				return false;
			if (!parentNodesAreSlotted(pstate))
				return false;
		}
		return true;
	}
	
	/**
	 * A non-null word, or any state of a stub node, ends the descent successfully.
	 */
	private boolean childNodesAreSlotted(BNState state) {
		if (!state.isNull() && (state.isWord() || state.getBNNode().isStub())) 
			return true;
		if (state.getBNNode().children!=null) {
			Enumeration e=state.getBNNode().children.elements();
			while (e.hasMoreElements()) {
				BNNode cnode = (BNNode)e.nextElement();
				BNState cstate = states.elementAt(cnode.offset);
				if (cstate.isNull())
					continue;
				// Only the first non-null child is followed, and its result is returned at once;
				// when every child is null, or there are no children, the result is false.
				return childNodesAreSlotted(cstate);
			}
		}
		return false;
	}
	
	/**
	 * A case is treated as empty when it has no word states, even if it holds concepts.
	 */
	public boolean isEmpty() {
		if (this.words == null)
			return true;
		return false;
	}
	
	/**
	 * Two cases are the same when their summary states are equal; a case without a summary state
	 * matches nothing.
	 */
	public boolean isSame(Expression o) {
		if (o instanceof BNCase) {
			BNCase ocase=(BNCase)o;
			if (summaryState!=null)
				return summaryState.equals(ocase.summaryState);
		}
		return false;
	}
	
	public Vector getIndexContent() {
		return words;
	}
	
	/**
	 * Dice overlap of the word lists: 2 * shared / (size1 + size2). For example 2 shared words out
	 * of 3 and 5 gives 4 / 8 = 0.5; different networks or a missing word list give 0.
	 */
	public static float calculateInputSimilarity (BNCase case1, BNCase case2) {
		float rv=0.0F;
		if (!case1.net.equals(case2.net) || case1.words==null || case2.words == null)
			return rv;
		Vector v = SetUtils.intersection(case1.words, case2.words);
		if (v != null)
			rv = (float) (2*v.size()) / (case1.words.size()+case2.words.size());
		return rv;
	}
	
	/**
	 * A strict comparison keeps the earliest case on ties and returns null when no case shares a
	 * word.
	 */
	public BNCase mostInputSimilar(Vector cases) {
		float highestSimilarity=0.0f;
		BNCase mostSimilar = null;
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			float similarity = calculateInputSimilarity(this, bncase);
			if (similarity > highestSimilarity) {
				highestSimilarity=similarity;
				mostSimilar = bncase;
			}
		}
		return mostSimilar;
	}
	
	/**
	 * Weighted share of matching slots mixed with offset nearness: 0.8 * same / slotCount + 0.2 *
	 * (1 - |offset difference| / 4). The factor turns negative once offsets differ by more than 4.
	 */
	public static float calculateSimilarity (BNCase case1, BNCase case2) {
		float same=0;
		float weight=0;
		float offsetfactor=1.0f - (float) Math.abs(case1.offset - case2.offset) / 4.0f;
		if (!case1.net.equals(case2.net))
			return 0.0f;
		for (int i=0; i<case1.states.size(); i++) {
			BNState state1 = case1.states.elementAt(i);
			BNState state2 = case2.states.elementAt(i);
			// Slot 0 weighs 1.0, other slots 0.8 when this case's state is non-null and 0.3
			// otherwise. For 4 slots matching at 0, at a non-null slot 1 and at a null slot 2,
			// with offsets 2 apart, this gives 0.8 * 2.1 / 4 + 0.2 * 0.5 = 0.52.
			if (i==0)
				weight=1.0f;
			else if (!state1.isNull())
				weight=0.8f;
			else
				weight=0.3f;
			if (BNState.statesAreEquivalent(state1,state2))
				same += weight;
		}
		// Divides by this case's slot count and indexes the other case by the same positions, so
		// both cases are expected to come from the same node layout.
		float similarity = same / case1.states.size();
		return (.8f*similarity) + (.2f*offsetfactor);
	}
	
	/**
	 * Prefers candidates on the same network whose summary state is the identical object, falling
	 * back to all cases when none qualify; a strict comparison keeps the first best and returns
	 * null if nothing scores above 0.
	 */
	public BNCase mostSimilar(Vector cases) {
		float highestSimilarity=0.0f;
		BNCase mostSimilar = null;
		Vector comparables = null;
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			if (this.net==bncase.net && this.summaryState==bncase.summaryState)
				comparables=VUtils.add(comparables, bncase);
		}
		if (comparables==null)
			comparables=cases;
		e = comparables.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			float similarity = calculateSimilarity(this, bncase);
			if (similarity > highestSimilarity) {
				highestSimilarity=similarity;
				mostSimilar = bncase;
			}
		}
		return mostSimilar;
	}

	/**
	 * Loading is done entirely by AccessDB, which is expected to build cases through the full
	 * constructor.
	 */
	public static void readMySQL(Onyx onyx, BNLite bnlite, Annotator annotator) throws Exception {
		AccessDB.bnCaseReadMySQL(onyx, bnlite, annotator);
	}
	
	public static void readMySQL(Onyx onyx, Vector groups) throws Exception {
		AccessDB.bnCaseReadMySQL(onyx, groups);		
	}

	/**
	 * Lets each state prepare itself before the case is saved.
	 */
	public void preSaveProcess() {
		for (int i = 0; i < states.size(); i++) {
			BNState state = states.elementAt(i);
			state.preSaveProcess();
		}		
	}
	
	/**
	 * A case without a state vector is not stored; a stored case is attached if it was not
	 * already.
	 */
	public void insertMySQL(Onyx onyx) throws Exception {
		if (states == null)
			return;
		AccessDB.bnCaseInsertMySQL(onyx, this);
		if (!attached)
			attach();
	}
	
	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.bnCaseUpdateMySQL(onyx, this);
	}
	
	/**
	 * Deletes the database record through the inherited overload with the table name, then unlinks
	 * the case in memory.
	 */
	public void deleteMySQL(Onyx onyx) throws Exception {
		deleteMySQL(onyx, "NETINSTANCES");
		remove();
	}
	
	/*
	 * delete all of the cases in BNCase.allBNCases that are marked for deletion
	 */
	public static void deleteOrphanedCases (Onyx onyx) {
		try {
			// Iterates over a copy because deleteMySQL calls remove, which takes cases out of
			// allBNCases.
			Enumeration e = new Vector(allBNCases).elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (bncase.isMarkedForDeletion()) {
					System.out.println("DELETING ORPHANED CASE");
					bncase.deleteMySQL(onyx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	
	/**
	 * Unlinks the case from its network, the id registry and its group; it leaves allBNCases only
	 * when a group was present.
	 */
	public void remove() {
		this.setValid(false);
		net.cases.remove(this);
		this.attached=false;
		caseIDHash.remove(new Integer(id));
		if (this.caseGroup != null) {
			caseGroup.cases.remove(this);
			this.caseGroup=null;
			allBNCases.remove(this);
		}
	}
	
	/**
	 * Returns null for an id that is not registered.
	 */
	public static BNCase findCase (int id) {
		return (BNCase)caseIDHash.get(new Integer(id));
	}
	
	public static BNCase findByID (int id) {
		return BNCase.findCase(id);
	}
	
	/**
	 * Returns every registered case whose state names include all the given names, or null when
	 * none match.
	 */
	public static Vector findByStates (Vector stateNames) {
		Vector cases=null;
		if (stateNames!=null) {
			Enumeration e=allBNCases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase=(BNCase)e.nextElement();
				Vector caseStateNames=VUtils.gatherFields(bncase.states,"name");
				if (SetUtils.isSubset(stateNames, caseStateNames))
					cases=VUtils.add(cases, bncase);
			}
		}
		return cases;
	}

	/**
	 * Builds an unattached case with id -1 holding each node's null state in node order, marked as
	 * needing validation.
	 */
	public static BNCase createEmptyCase (BNLite net) {
		BNCase bncase = new BNCase(net, -1);
		bncase.attached=false;
		bncase.setNeedsValidation();
		Enumeration e=net.nodes.elements();
		while (e.hasMoreElements()) {
			BNNode node = (BNNode)e.nextElement();
			BNState state = node.findNullState();
			bncase.states=VUtils.add(bncase.states, state);
		}
		bncase.initializeLists();
		return bncase;
	}
		
	/**
	 * Turns each maximal state set matched in the text into a case, keeps those passing the
	 * tooth-location check, adds one empty case, and sorts all of them by goodness. BN instance
	 * caching is off while this runs.
	 */
	public static Vector createInstantiatedCases (BNLite net, String str) {
		BNLite.setUseCachedBNInstances(false);
		Vector cases=null;
		Vector sets = BNState.gatherMaximalStates(net, str);
		if (sets != null) {
			Enumeration e=sets.elements();
			while (e.hasMoreElements()) {
				Vector v=(Vector)e.nextElement();
				BNCase bncase=createInstantiatedCase(net, v);
				if (StitchValidations.isToothLocationSingleTermValid(bncase))
					cases=VUtils.add(cases, bncase);
			}
			// The empty case is added only when some state set was found, even if every
			// instantiated case failed the check.
			BNCase emptycase = createEmptyCase(net);
			cases = VUtils.add(cases, emptycase);
		}
		if (cases != null)
			Collections.sort(cases, new Expression.GoodnessSorter());
		BNLite.setUseCachedBNInstances(true);
		return cases;
	}
	
	/**
	 * Starts from an all-null case, drops each given state into its node's slot, then lets
	 * instantiate and calculateGoodness complete it; with null states the empty case is returned
	 * without goodness.
	 */
	public static BNCase createInstantiatedCase (BNLite net, Vector states) {
		BNCase bncase = createEmptyCase(net);
		if (states!=null) {
			Enumeration e=states.elements();
			while (e.hasMoreElements()) {
				BNState state=(BNState)e.nextElement();
				bncase.states.setElementAt(state, state.getBNNode().offset);
			}
			bncase.initializeLists();
			bncase.instantiate();
			bncase.calculateGoodness();
		}
		return bncase;
	}
	
	/**
	 * Passes no exclusions, so every slot may be overwritten.
	 */
	public void instantiate() {
		instantiate(null);
	}
	
	/**
	 * Builds a template from the current words and writes each node's most probable state into the
	 * case, unless the slot is filled and its node is in excludedNodes; heuristic concepts are
	 * added afterwards. Without words nothing changes.
	 */
	public void instantiate(Vector excludedNodes) {
		if (words!=null) {
			BNTemplate bni = new BNTemplate(net,words);
			for (int i=0; i<states.size(); i++ ) {
				BNNodeInstance ninst=(BNNodeInstance)bni.event.elementAt(i);
				BNStateInstance sinst=ninst.mostProbableState();
				BNState currentstate=states.elementAt(i);
				// The template's event list is indexed by the same node offsets as states;
				// setState rebuilds the derived lists on each write.
				if (sinst!=null && (currentstate.isNull() || excludedNodes==null || !excludedNodes.contains(currentstate.getNode())))
					setState((BNState)sinst.state);
			}
			addHeuristicConcepts();
			initializeLists();
		}
	}
	
	/**
	 * For each word without case-dependent concept instances, looks up states named "*" plus the
	 * word's name on the same network and sets the ones that fill an empty slot on a parent of the
	 * word's node. Returns the concept list that results.
	 */
	public Vector addHeuristicConcepts () {
		Enumeration e = words.elements();
		while (e.hasMoreElements()) {
			BNState word = (BNState)e.nextElement();
			if (word.caseDependentConceptInstances == null) {
				String conceptname = "*"+word.name;
				Vector states = BNState.findByName(net, conceptname);
				if (states != null) {
					Enumeration se = states.elements();
					while (se.hasMoreElements()) {
						BNState concept = (BNState)se.nextElement();
						if (concept.getBNNode().bnlite.equals(word.getBNNode().bnlite)) {
							BNState casestate = this.states.elementAt(concept.getBNNode().offset);
							if (casestate.isNull() && concept.getBNNode().isParentOf(word.getBNNode()))
								setState(concept);
						}
					}
				}
			}
		}
		return concepts;
	}
	
	/**
	 * Sorts a copy by network name, then splits it into runs of consecutive cases with equal
	 * networks; the input vector is not reordered.
	 */
	public static Vector groupCasesByNetwork (Vector cases) {
		Vector v = new Vector(cases);
		Vector group=null;
		Vector groups=null;
		Collections.sort(v, new NetworkSorter());
		Enumeration e=v.elements();
		while (e.hasMoreElements()) {
			BNCase current = (BNCase)e.nextElement();
			if (group != null) {
				BNCase first = (BNCase)group.firstElement();
				if (first.net.equals(current.net))
					group.add(current);
				else {
					groups=VUtils.add(groups, group);
					group = new Vector(0);
					group.add(current);
				}
			}
			else {
				group = new Vector(0);
				group.add(current);				
			}
		}
		if (group != null)
			groups=VUtils.add(groups, group);
		return groups;
	}
	
	/**
	 * Parses a comma-separated list of ids and looks each one up in the registry; a non-numeric
	 * entry throws NumberFormatException.
	 */
	public static Vector gatherCasesFromIDString (String str) {
		Vector idstrs = StrUtils.stringList(str,',');
		Vector cases = null;
		if (idstrs != null) {
			Enumeration e = idstrs.elements();
			while (e.hasMoreElements()) {
				String idstr=(String)e.nextElement();
				int id=Integer.parseInt(idstr);
				BNCase bncase=BNCase.findByID(id);
				cases=VUtils.add(cases, bncase);
			}
		}
		return cases;
	}

	/**
	 * False for a null state, or when some case holds the state and its node has no null state to
	 * put in its place.
	 */
	public static boolean canRemoveState(Vector cases, BNState state) {
		if (state.isNull())
			return false;
		int offset=state.getBNNode().offset;
		Enumeration e=cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			if (state.equals(bncase.states.elementAt(offset))) {
				BNState nullstate = state.getBNNode().findNullState();
				if (nullstate == null)
					return false;
			}
		}
		return true;
	}

	/**
	 * Swaps the state for its node's null state in every case holding it and marks those cases
	 * invalid. Only states changes; the lists built by initializeLists keep their old contents.
	 */
	public static boolean removeState(Vector cases, BNState state) {
		if (canRemoveState(cases, state)) {
			int offset=state.getBNNode().offset;
			Enumeration e=cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (state.equals(bncase.states.elementAt(offset))) {
					bncase.setValid(false);
					BNState nullstate = state.getBNNode().findNullState();
					if (nullstate != null) {
						bncase.states.setElementAt(nullstate, offset);
					}
				}
			}
			return true;
		}
		else return false;
	}
	
	/**
	 * For each pair of cases whose types are linked by a type path (the third argument to
	 * getTypePaths), keeps one pair per sorted term key, the pair with the smallest offset
	 * distance.
	 */
	public static Vector gatherClosestLinkableCases (Vector cases) {
		Vector rv=null;
		Vector pairs=SetUtils.allPairs(cases);
		Hashtable typehash=new Hashtable();
		if (pairs!=null) {
			Enumeration e = pairs.elements();
			while (e.hasMoreElements()) {
				Vector pair = (Vector)e.nextElement();
				BNCase case1 = (BNCase)pair.elementAt(0);
				BNCase case2 = (BNCase)pair.elementAt(1);
				Vector paths = TypePath.getTypePaths(case1.getType(), case2.getType(), 1);
				if (paths != null) {
					Vector key = RelSent.getTermKey(case1, case2);
					Collections.sort(key);
					int dist1 = Math.abs(case1.offset - case2.offset);
					// A first pair for a key is stored only if its distance is below 1000, and
					// ties keep the pair seen first.
					int dist2 = 1000;
					Vector opair=(Vector)typehash.get(key);
					if (opair!=null) {
						BNCase ocase1 = (BNCase)opair.elementAt(0);
						BNCase ocase2 = (BNCase)opair.elementAt(1);
						dist2 = Math.abs(ocase1.offset - ocase2.offset);
					}
					if (dist1 < dist2)
						typehash.put(key, pair);
				}
			}
			rv=new Vector(typehash.values());
		}
		return rv;
	}

	/**
	 * Resets the id registry and allBNCases, reinitializes DisagreementBNCase, and creates an
	 * UnderspecifiedBNCase for each type constant.
	 */
	public static void initialize () {
		caseIDHash = new Hashtable();
		DisagreementBNCase.initialize();
		allBNCases=new Vector(0);
		Enumeration e=TypeConstant.allTypeConstants.elements();
		while (e.hasMoreElements()) {
			TypeConstant type=(TypeConstant)e.nextElement();
			new UnderspecifiedBNCase(type);
		}
	}
	
	/**
	 * The file holds the id as its first line; read or parse failures are printed and the previous
	 * value is kept.
	 */
	public static void readHighestCaseID() {
		try {
		   BufferedReader in = new BufferedReader(new FileReader(Globals.HIGHESTCASEIDFILE));
		   String str =in.readLine();
		   in.close();
		   highestCaseID = Integer.parseInt(str);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Overwrites the file with the current id alone; failures are printed and ignored.
	 */
	public static void storeHighestCaseID () {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(Globals.HIGHESTCASEIDFILE));
			out.write(String.valueOf(highestCaseID));
			out.close();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public BNLite getNet() {
		return net;
	}
	
	public void setNet(BNLite net) {
		this.net=net;
	}

	public BNCaseGroup getCaseGroup() {
		return caseGroup;
	}

	public void setCaseGroup(BNCaseGroup caseGroup) {
		this.caseGroup = caseGroup;
	}

	public Vector <BNState> getStates() {
		return states;
	}

	public void setStates(Vector <BNState> states) {
		this.states = states;
	}

	public Vector <BNState> getWords() {
		return words;
	}

	public void setWords(Vector <BNState> words) {
		this.words = words;
	}

	public Vector <BNState> getNonStubWords() {
		return nonStubWords;
	}

	public void setNonStubWords(Vector <BNState> nonStubWords) {
		this.nonStubWords = nonStubWords;
	}

	public Vector <BNState> getConcepts() {
		return concepts;
	}

	public void setConcepts(Vector <BNState> concepts) {
		this.concepts = concepts;
	}

	public Vector <BNState> getNullWords() {
		return nullWords;
	}

	public void setNullWords(Vector <BNState> nullWords) {
		this.nullWords = nullWords;
	}

	public BNState getSummaryState() {
		return summaryState;
	}

	public void setSummaryState(BNState summaryState) {
		this.summaryState = summaryState;
	}

	public int getTextStart() {
		return textStart;
	}

	public void setTextStart(int textStart) {
		this.textStart = textStart;
	}

	public int getTextEnd() {
		return textEnd;
	}

	public void setTextEnd(int textEnd) {
		this.textEnd = textEnd;
	}
	
	public void setRule(boolean isRule) {
		this.isRule = isRule;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public BNState getHeadTerm() {
		return headTerm;
	}

	public void setHeadTerm(BNState headTerm) {
		this.headTerm = headTerm;
	}
	
	/**
	 * Orders cases by network name; groupCasesByNetwork depends on this to put cases of one
	 * network next to each other.
	 */
	public static class NetworkSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			return c1.net.name.compareTo(c2.net.name);
		}
	}
	
	public static class OffsetSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			return c1.offset < c2.offset ? -1 : (c1.offset > c2.offset ? 1 : 0);
		}
	}
	
	/**
	 * Higher offsets come first.
	 */
	public static class ReverseOffsetSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			return c1.offset > c2.offset ? -1 : (c1.offset < c2.offset ? 1 : 0);
		}
	}
	
	public static class WordOffsetSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			return c1.wordOffset < c2.wordOffset ? -1 : (c1.wordOffset > c2.wordOffset ? 1 : 0);
		}
	}
	
	/**
	 * Orders case pairs by their offset distance, nearest first.
	 */
	public static class casePairOffsetDistanceSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			int odist1 = casePairDistance((Vector)o1);
			int odist2 = casePairDistance((Vector)o2);
			return odist1 < odist2 ? -1 : (odist1 > odist2 ? 1 : 0);
		}
	}
	
	/**
	 * Longer text spans come first; inverseTextLengthSorter below gives the opposite order.
	 */
	public static class textLengthSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			int length1 = c1.textEnd - c1.textStart;
			int length2 = c2.textEnd - c2.textStart;
			if (length1 > length2)
				return -1;
			else if (length2 > length1)
				return 1;
			else
				return 0;
		}
	}
	
	public static class inverseTextLengthSorter implements Comparator {
		public int compare (Object o1, Object o2) {
			BNCase c1 = (BNCase)o1;
			BNCase c2 = (BNCase)o2;
			int length1 = c1.textEnd - c1.textStart;
			int length2 = c2.textEnd - c2.textStart;
			if (length1 < length2)
				return -1;
			else if (length2 < length1)
				return 1;
			else
				return 0;
		}
	}
	
	/**
	 * For pairs with matching case types that share their first or second case, removes the pair
	 * farther apart, or the later pair when the distances are equal. It scans a snapshot so the
	 * passed vector can shrink during the loop.
	 */
	public static void prunePairsByOffsetDistance (Vector pairs) {
		if (pairs != null) {
			Vector v = new Vector(pairs);
			for (int i=0; i<v.size(); i++) {
				Vector pair1 = (Vector)v.elementAt(i);
				BNCase c11 = (BNCase)pair1.elementAt(0);
				BNCase c12 = (BNCase)pair1.elementAt(1);
				for (int j=i+1; j<v.size(); j++) {
					Vector pair2 = (Vector)v.elementAt(j);
					BNCase c21 = (BNCase)pair2.elementAt(0);
					BNCase c22 = (BNCase)pair2.elementAt(1);
					if (c11.sameType(c21) && c12.sameType(c22)) {
						/* if shared cases */
						if (c11==c21 || c12==c22) {
							int dist1 = casePairDistance(pair1);
							int dist2 = casePairDistance(pair2);
							pairs.remove(dist1 > dist2 ? pair1 : pair2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns every pair of cases at the same offset, earlier index first, or null when there are
	 * none.
	 */
	public static Vector<Vector<BNCase>> gatherColumnPairs (Vector<BNCase> cases) {
		Vector<Vector<BNCase>> pairs = null;
		if (cases != null) {
			for (int i=0; i<cases.size()-1; i++) {
				BNCase case1 = cases.elementAt(i);
				for (int j=i+1; j<cases.size(); j++) {
					BNCase case2 = cases.elementAt(j);
					if (case1.getOffset() == case2.getOffset()) 
						pairs = VUtils.add(pairs, VUtils.arrayToVector(new Object[] { case1, case2 }));
				}
			}
		}
		return pairs;
	}
	
	/**
	 * Absolute offset difference of the two cases, e.g. offsets 3 and 7 give 4; 0 when either
	 * element is not a BNCase.
	 */
	public static int casePairDistance (Vector pair) {
		Object o1 = pair.elementAt(0);
		Object o2 = pair.elementAt(1);
		if (o1 instanceof BNCase && o2 instanceof BNCase) {
			BNCase case1 = (BNCase)pair.elementAt(0);
			BNCase case2 = (BNCase)pair.elementAt(1);
			return Math.abs(case1.offset - case2.offset);
		}
		return 0;
	}

}
