package function.classifier.conceptmodel;

import asl.expression.form.sentence.PatternRelSent;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.GraphNode;
import asl.expression.term.Term;

import function.classifier.Classifier;
import function.classifier.ClassifierState;
import function.classifier.ClassifierTree;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import parse.sentence.Parse;
import parse.sentence.Phrase;

import utilities.SetUtils;
import utilities.VUtils;

public class ParseInterpretation implements Enumeration  {
	public Vector<ClassifierTree> trees = null;
	public Vector<RelSent> allSentences = null;
	
	boolean isValid = true;
	float goodness = 1;
	public Vector signature = null;  // Vector of term IDs

	Enumeration enumerator = null;
	
	static boolean reinterpretWithStubs = false;
	
	// Empty constructor.
	public ParseInterpretation() {
	}
	
	// Constructor for a single tree
	public ParseInterpretation(ClassifierTree bntree) {
		trees = VUtils.listify(bntree);
		postProcess();
	}
	
	// Constructor for a list of trees
	public ParseInterpretation(Vector trees) {
		this.trees = trees;
		postProcess();
	}
	
	// Copy constructor
	public ParseInterpretation(ParseInterpretation interp) {
		// The tree vector is copied, so adding a tree to the copy leaves the source unchanged. The
		// signature vector is shared, the enumerator is not copied and postProcess is not run.
		trees = new Vector<ClassifierTree>(interp.trees);
		if (interp.allSentences != null)
			allSentences = new Vector<RelSent>(interp.allSentences);
		isValid = interp.isValid;
		goodness = interp.goodness;
		signature = interp.signature;
	}

	// Assumes trees are already instantiated
	void postProcess() {
		validate();
		createSignature();
		calculateGoodness();
		extractEquivalentSentences();
	}
	
	// Reinstantiates the BNTree relations representing this interpretation with stubs
	// for all the problem terms.  Creates new trees with the stubs and stores the trees
	// back in the interpretation.
	public void reinstantiateWithStubs() {
		// This static flag can be read by the tree code called in the loop, through
		// isReinterpretWithStubs. It is reset at the end of the method.
		reinterpretWithStubs = true;
		Vector newtrees = new Vector(0);
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree) e.nextElement();
			// Trees that are not BNTrees, and BNTrees that yield no new tree, are kept as they are.
			if (!(tree instanceof BNTree)) {
				newtrees.add(tree);
			} else {
				BNTree oldtree = (BNTree) tree;
				ClassifierTree newtree = oldtree.reinstantiateWithStubs(true);
				if (newtree != null) {
					newtrees.add(newtree);
					// Put new trees into phrases
					Vector<Phrase> phrases = Parse.currentParse.getCoveringPhrases(oldtree);
					if (phrases != null) {
						// Iterating over a copy means that storing into the phrase hash cannot
						// alter the vector being walked.
						for (Phrase phrase : new Vector<Phrase>(phrases)) {
							newtree.storeInterpHash(phrase);
						}
					}
				} else {
					newtrees.add(tree);
				}
			}
		}
		// The list is replaced, and the cached values are worked out again for the new trees.
		if (!newtrees.isEmpty()) {
			trees = newtrees;
			postProcess();
		}
		reinterpretWithStubs = false;
	}
	
	// Static method for creating a new ParseInterpretation.
	public static ParseInterpretation create(ClassifierTree graphNode) {
		return new ParseInterpretation(graphNode);
	}
	
	// Static method for creating a new ParseInterpretation.
	public static ParseInterpretation create(Vector trees) {
		return new ParseInterpretation(trees);
	}
	
	/**
	 * Static method returns a new ParseInterpretation from a ClassifierState.
	 */
	public static ParseInterpretation create(ClassifierState state){
		ParseInterpretation interp = null;
		// This uses getType(), not getRelevantType(), and does not check the tree's validity.
		Classifier c = (Classifier)state.getType().getFunction();
		
		// A classifier function may or may not create a BNTree
		ClassifierTree bntree = c.createTree(state);
		if (bntree != null) 
			interp = new ParseInterpretation(bntree);
		
		return interp;
	}
	
	
	// This method may return a list of interpretations.  When the assumption is
	// made that the inputs are each an instance of the ambiguous classifier, the
	// inputs will pass to the classifier and one interpretation will be returned.
	// However, if the assumption has been made that the inputs are conjunctive, then
	// multiple interpretations will be returned.
	public static Vector createFromStates(Vector states) {
		Vector interpretations = null;
		ParseInterpretation interp = null;
		
		// states must be non-empty. The classifier is taken from the first state and applied to
		// every state.
		ClassifierState state = (ClassifierState)states.firstElement();
		Classifier c = (Classifier)state.getRelevantType().getFunction();
		
		if (states.size() > 1) { 	// Handle a conjunction of inputs
			Vector trees = null;
			
			Enumeration e = states.elements();
			while (e.hasMoreElements()) {
				state = (ClassifierState)e.nextElement();
				ClassifierTree tree = c.createTree(state);
		
				// Invalid trees are dropped. If only one tree survives, the result is a single
				// interpretation.
				if ((tree != null) && (tree.isValid()))
					trees = VUtils.add(trees, tree);
			}
		
		
			// If a trees were created from the states ...
			if (trees != null) {
				if (trees.size() == 1) {
					interp = ParseInterpretation.create((ClassifierTree)trees.firstElement());
					interpretations = VUtils.listify(interp);
				}
				
				// If there are multiple conjunctive trees, then they need to be unified
				else {
					ClassifierTree tree = (ClassifierTree)trees.firstElement();
					// Each unified tree becomes its own interpretation. The result is null if
					// unification gives nothing.
					Vector newtrees = tree.unifyTrees(trees);
					if (newtrees != null) {
						Enumeration e1 = newtrees.elements();
						while (e1.hasMoreElements()) {
							tree = (ClassifierTree)e1.nextElement();
							interp = new ParseInterpretation(tree);
							interpretations = VUtils.add(interpretations, interp);
						}
					}
				}
			}
		}
		
		// Or there is just one state ...
		else {
			// The single-state path passes the whole vector, not the state.
			ClassifierTree bntree = c.createTree(states);
			
			if ((bntree != null) && (bntree.isValid())) {
					interp = ParseInterpretation.create(bntree);
					if (interp != null)
						interpretations = VUtils.listify(interp);
			}
		}
		
		// The result is null when no valid tree was produced.
		return interpretations;
	}
	
	
	/**
	 * A pattern variable must first expand its bindings before attempting to instantiate
	 * into an interpretation.
	 */
	public static ParseInterpretation instantiateSemanticPattern(Vector pvars, Vector sentences) {
		ParseInterpretation interp = null;
		
		Vector alltrees = PatternRelSent.instantiateTrees(pvars, sentences);
		if (alltrees != null)
			interp = ParseInterpretation.create(alltrees);
		
		return interp;
	}


	/**
	 * Always returns null. An empty tree list counts as valid. A null list, or any invalid tree,
	 * makes the interpretation invalid.
	 */
	public Object validate() {
		boolean isvalid = true;
		
		if (trees != null) {
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree bntree = (ClassifierTree)e.nextElement();
				if (!bntree.isValid())
					isvalid = false;
			}
		}
		
		else
			isvalid = false;
		
		isValid = isvalid;
		
		return null;
	}


	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			sb.append(tree.toString());
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	// This method returns a text string summarizing this ParseInterpretation in
	// logical notation.  In simple cases, a term will be reported as an
	// [EXPLANATION].  If it is more complicated, the syntax is 
	// (PREDICATE_RELATION [TERM] [TERM] [TERM]). 
	public String toSummaryString() {
		// Trees are appended without a separator between them.
		StringBuffer sb = new StringBuffer();
		
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			if (tree.getSentences() == null)
				sb.append("["+tree.term.toSummaryString()+"]");
			else {
				Enumeration se = tree.getSentences().elements();
				while (se.hasMoreElements()) {
					RelSent rs = (RelSent)se.nextElement();
					sb.append(rs.toSummaryString());
					if (se.hasMoreElements())
						sb.append(" ");
				}
			}
		}
		
		return sb.toString();
	}
	
	
	// This method returns a text string summarizing this ParseInterpretation in
	// logical notation.  In simple cases, a term will be reported as an
	// [EXPLANATION].  If it is more complicated, the syntax is 
	// (PREDICATE_RELATION [TERM] [TERM] [TERM]). 
	//
	// The INPUT parse should be the one that contains the phrases covered by
	// this interpretation or an exception may occur.
	public String toContentString(Parse parse) {
		StringBuffer sb = new StringBuffer();
		
		if (allSentences != null) {
			Enumeration e = allSentences.elements();
			while (e.hasMoreElements()) {
				RelSent rs = (RelSent)e.nextElement();
				sb.append(rs.toContentString(parse));
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	
	// Two interpretations are equivalent if they consist of
	// equal lists of trees
	public boolean equals(Object o) {
		// Equality follows the order of trees, since Vector.equals compares element by element.
		if (o instanceof ParseInterpretation) {
			ParseInterpretation interp = (ParseInterpretation)o;
			
			return this.trees.equals(interp.trees);
		}
		else
			return false;
	}
	
	// Consistent with equals: based on the list of trees
	public int hashCode() {
		return trees.hashCode();
	}
	
	
	// Returns true if this interpretation contains all the states found in the parameter interpretation
	public boolean contains(Object o) {
		if (o instanceof ParseInterpretation) {
			Vector states = getAllInputs();
			
			ParseInterpretation other = (ParseInterpretation)o;
			Vector otherStates = other.getAllInputs();
			
			return SetUtils.isSubset(otherStates, states);			
		}
		else
			return false;
	}
	
	// Returns the type of the first tree in the interpretation.
	public TypeConstant getType() {
		if (trees != null) {
			// An empty list raises NoSuchElementException.
			ClassifierTree tree = trees.firstElement();
			return tree.getType();
		}
		else
			return null;
	}
	
	
	// Returns the types of all terms found in all trees in the interpretation.
	public Vector getTypes() {
		Vector types = null;
		
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			Enumeration te = tree.allTerms.elements();
			while (te.hasMoreElements()) {
				Term term = (Term)te.nextElement();
				types = VUtils.addIfNot(types, term.getType());
			}
		}
		
		return types;
	}
	
	
	// A conjunct interpretation consists of multiple trees and
	// thus more than one input.  The inputs are assumed to be 
	// conjoined.
	public boolean isConjunct() {
		return (trees != null) && (trees.size() > 1);
	}
	
	
	// Returns the last tree in the list.  Return a null if
	// there are no trees.
	public ClassifierTree lastGraphNode() {
		if (trees != null) {
			return trees.lastElement();
		}
		else 
			return null;
	}
	
	
	public GraphNode firstClassifierTree() {
		if (trees != null) 
			return trees.firstElement();
		else 
			return null;
	}
	
	
	// Returns the nth tree in the list.  Return a null if
	// there are no trees or the index is out of range.
	public ClassifierTree nthClassifierTree(int index) {
		// A negative index is not guarded.
		if ((trees != null) && (trees.size() > index)) {
			return trees.elementAt(index);
		}
		else 
			return null;
	}
	
	
	/**
	 * Returns the classifier trees that comprised this parse interpretation.
	 */
	public Vector<ClassifierTree> getAllClassifierTrees() {
		return ClassifierTree.getAllClassifierTrees(trees);
	}
	
	
	/**
	 * Returns the full set of inputs for the trees.
	 */
	public Vector getAllInputs() {
		Vector inputs = null;
		
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			inputs = VUtils.appendIfNot(inputs, tree.getAllInputStates());
		}
		
		return inputs;
	}
	
	
	/**
	 * Returns a global vector of all relations produced by all the trees.
	 */
	public Vector<RelSent> getRelations() {
		Vector<RelSent> sentences = null;
		
		if (trees != null) {
			Enumeration te = trees.elements();
			while (te.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)te.nextElement();
				if (tree.getSentences() != null) {
					Enumeration rse = tree.getSentences().elements();
					while (rse.hasMoreElements()) {
						RelSent rs = (RelSent)rse.nextElement();
						sentences = VUtils.add(sentences, rs);
					}
				}
			}
		}
		
		return sentences;
	}
	
	
	/**
	 * Returns the number of trees in the interpretation.
	 */
	public int size() {
		if (trees != null)
			return trees.size();
		else
			return 0;
	}


	/**
	 * This gathers all sentences from the trees comprising the interpretation
	 * into one vector. A vector can contain another vector.
	 */
	public void extractEquivalentSentences() {
		// The field is looked up by its name string, so it must stay named "sentences".
		Vector v = VUtils.gatherFields(trees,"sentences");
		allSentences = VUtils.flatten(v);
	}
	
	//*******************************************************************************
	// Tree search criteria 
	//*******************************************************************************
	
	// Returns true if the interpretation is semantically complete.  
	// This means that every tree without outedges is itself complete.
	public boolean isComplete() {
		// Only trees with no out edges are checked. An empty valid list is complete.
		if ((isValid)&&(trees != null)) {
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();			
				if ((tree.outEdges == null) && (!tree.isComplete())) 
					return false;
			}
			return true;
		}
		
		else
			return false;
	}
	
	
	public boolean isComplex() {
		if ((isValid)&&(trees != null)) {
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
				if (tree.isComplex())
					return true;
			}
			return false;
		}
		
		else
			return false;
	}
	
	
	public boolean isSingleCase() {
		if (trees.size() == 1) {
			ClassifierTree tree = trees.firstElement();
			if (tree instanceof BNTree) {
				// The term of a BNTree is expected to be a BNTemplate.
				BNTemplate bni = (BNTemplate)tree.term;
				return bni.isSingleCase();
			}
		}
		return false;
	}
	
	//*******************************************************************************
	// Accessors and Mutators
	//*******************************************************************************
	
	public Vector<ClassifierTree> getTrees() {
		return trees;
	}


	public void setTrees(Vector trees) {
		this.trees = trees;
	}
	

	public float getGoodness(){
		return goodness;
	}
	
	public void setGoodness(float goodness){
		this.goodness = goodness;
	}
	
	
	public Vector getSignature() {
		return signature;
	}


	public void setSignature(Vector signature) {
		this.signature = signature;
	}
	
	/**
	 * Stores parseinterpretations in the covering phrase hash list of Parses.
	 */
	public void storeInterpHash(Phrase phrase){
		phrase.getParse().storeCoveringPhraseHash(phrase,this);
		
		// goes through each graphnode in the parseintrepretation
		Enumeration e = getTrees().elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			tree.storeInterpHash(phrase);
		}	
	}
	
	
	/**
	 * Determines the goodness of the interpretation from the trees' average
	 * goodness and the number of trees; conjuncts also weigh in their
	 * semantic similarity.
	 */
	public void calculateGoodness() {
		float overallfactor = 0;
		
		if (trees != null) {
			float treeGoodnessFactor = 0;
			float fragmentationFactor = 0;
			
			float treeSizeFloat = trees.size();
			
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
				treeGoodnessFactor += tree.goodness;
			}
			// With n trees the fragmentation factor reduces to n/5: 1 tree gives 0.2, 5 trees give
			// 1.0, and more than 5 exceed 1. Example: trees of goodness 0.8 and 0.6 give a mean of
			// 0.7, a factor of 0.4 and an overall factor of 0.9*0.7 + 0.1*0.4 = 0.67. An empty
			// tree list divides 0 by 0 and yields NaN.
			treeGoodnessFactor = treeGoodnessFactor/treeSizeFloat;
			
			// A fragmentation factor considers the number of trees involved in the full 
			// interpretation.
			fragmentationFactor = 1 - (5 - treeSizeFloat)/5;
			
			// The overall factor is a combination of tree goodness and fragmentation.  
			overallfactor = 0.9f*treeGoodnessFactor + 0.1f*fragmentationFactor;
		}
		
		// However, a conjunct has even more to consider in terms of goodness, its 
		// semantic similarity.
		if (this.isConjunct()) {
			float similarity = calculateSimilarity();
			this.goodness = (0.5f * overallfactor) + (0.5f * similarity);
		}
		
		else
			this.goodness = overallfactor;		
	}
	
	
	private float calculateSimilarity() {
		float similarity = 1;
		
		if (this.isConjunct()) {
			float similaritytotal = 0;
			float count = 0;
			
			boolean foundIncompatibleTypes = false;
			
			// Only neighbouring trees are compared, so count is size-1 and the order of trees
			// affects the result.
			for (int i=0; i < this.trees.size() - 1; i++) {
				count++;

				ClassifierTree tree1 = this.nthClassifierTree(i);
				ClassifierTree tree2 = this.nthClassifierTree(i+1);
				similaritytotal += tree1.calculateSimilarity(tree2);
				
				if (!TypeConstant.sameAbstractType(tree1.getType(), tree2.getType()))
					foundIncompatibleTypes = true;
			}
			
			float similarityfactor = similaritytotal/count;
			float treecount = this.trees.size();
			// Unlike the fragmentation factor, this falls as trees are added: 2 trees give 0.6, 5
			// give 0, and more go negative. Example: 2 trees with pairwise similarity 0.5 give
			// 0.2*0.6 + 0.8*0.5 = 0.52, or 0.26 with incompatible types. With an overall factor of
			// 0.67 the goodness becomes 0.595.
			float numfactor = 1 - treecount/5;
			
			// The similarity is a combination of the tree count and the pairwise similarity.  
			similarity = (0.2f * numfactor) + (0.8f * similarityfactor);
			
			// Further divide the similarity by two if there are incompatible types
			// in the conjunct.
			if (foundIncompatibleTypes)
				similarity = similarity/2;
		}
		
		return similarity;
	}	
	
	
	/**
	 * This method creates a signature for an interpretation.  The signature consists of a sorted Vector
	 * of term IDs for all the terms found in the trees that comprise the interpretation.
	 */
	public void createSignature(){
		Vector v = new Vector(0);
		
		// Going through elements() replaces the shared enumerator.
		Enumeration e = this.elements();
		while (e.hasMoreElements()){
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			Enumeration te = tree.allTerms.elements();
			while (te.hasMoreElements()) {
				Term term = (Term) te.nextElement();
				v.add(new Integer(term.termID));
			}			
		}
		
		// Term IDs are sorted ascending and duplicates are kept.
		Collections.sort(v);
		
		this.signature = v;
	}
	
	
	public boolean hasMoreElements() {
		return enumerator.hasMoreElements();
	}

	public Object nextElement() {
		return enumerator.nextElement();
	}

	public Enumeration elements() {
		enumerator = trees.elements();
		return enumerator;
	}

	// Combines the trees of one interpretation with the ones in
	// a parameter interpretation to form a new interpretation.
	public static ParseInterpretation combine(ParseInterpretation interp1, 
			ParseInterpretation interp2) {
		Vector newlist = VUtils.appendNew(interp1.trees, interp2.trees);
		return ParseInterpretation.create(newlist);
	}
	
	
	/**
	 * This method combines two interpretation lists such that each interpretation 
	 * in the interpretation list is instantiated with each of the new trees in 
	 * the list.
	 */
	public static Vector expandWithNewTerms(Vector interps, Vector trees) {
		Vector newinterps = null;
		
		// If the interps is null, we create a new list of interpretations
		// out of each tree.
		
		if (interps == null) {
			
			// trees must be non-null. An empty trees list returns null.
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
			
				ParseInterpretation newinterp = new ParseInterpretation(tree);
				newinterps = VUtils.add(newinterps, newinterp);
			}
		}
		
		// If the list is not null, then the algorithm changes
		else {
			
			// Go through the trees ... 
			Enumeration e = trees.elements();
			// This forms the cross product, ordered by tree and then by interpretation. Every
			// result holds one extra tree, and the source interpretations are not modified.
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
				
				// ... and go through the interpretations ...
				Enumeration ie = interps.elements();
				while (ie.hasMoreElements()) {
					ParseInterpretation interp = (ParseInterpretation)ie.nextElement();
					
					// ... and create new interpretations by adding each tree to each
					// interpretation.
					ParseInterpretation newinterp = new ParseInterpretation(interp);
					newinterp.trees.add(tree);
					// The copy constructor does not recompute the cached values, so this call is
					// needed.
					newinterp.postProcess();
					newinterps = VUtils.add(newinterps, newinterp);
				}
			}
		}
		
		return newinterps;
	}
	
	
	/**
	 * Sorts the caller's vector in place. Ties keep their existing order because the sort is
	 * stable. An empty vector raises NoSuchElementException.
	 */
	public static ParseInterpretation findBest(Vector v) {
		// Sort the interpretations by goodness
		Collections.sort(v, new ParseInterpretation.GoodnessSorter());
		
		// Return the first interpretation found in the vector.
		return (ParseInterpretation)v.firstElement();		
	}
	
	
	static public class GoodnessSorter implements Comparator {
		
		// Order the interpretations from highest goodness value to lowest.
		public int compare(Object o1, Object o2) {
			ParseInterpretation i1 = (ParseInterpretation)o1;
			ParseInterpretation i2 = (ParseInterpretation)o2;
			
			// NaN goodness compares as equal to every value.
			if (i1.goodness > i2.goodness)
				return -1;
			else if (i1.goodness < i2.goodness)
				return +1;
			else
				return 0;
		}
		
	}
	
	
	/**
	 * Resets static info in ClassifierTree.
	 */
	public static void initialize() {
		ClassifierTree.initialize();
	}


	public Vector getAllSentences() {
		return allSentences;
	}


	public void setAllSentences(Vector allSentences) {
		this.allSentences = allSentences;
	}


	public boolean isValid() {
		return isValid;
	}


	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}


	public static boolean isReinterpretWithStubs() {
		return reinterpretWithStubs;
	}


	public static void setReinterpretWithStubs(boolean reinterpretWithStubs) {
		ParseInterpretation.reinterpretWithStubs = reinterpretWithStubs;
	}
}
