package function.classifier.conceptmodel;

import asl.expression.Expression;
import asl.expression.form.sentence.GraphEdge;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.ObjConstant;
import asl.expression.term.Term;

import document.Sentence;

import function.classifier.ClassifierTree;
import function.classifier.umls.CUIStructure;
import function.classifier.umls.UMLSStructures;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import parse.sentence.Parse;

import utilities.VUtils;

/**
 * 
 * BNTree captures the parse structure of the sentence.  
 * It contains BNTemplates.
 * 
 *
 */

public class BNTree extends ClassifierTree {

	public Vector sigVector = null;
	public CUIStructure CUIPhrase = null;
	static public int indentation = 0;

	static BNTree staticBNTree = new BNTree();	// used to call inherited methods that reference non-static vars.
	
	public BNTree() {}
	
	public BNTree(BNTemplate bni) {
		super(bni);
		doInit();
		wrapup();
	}
	
	public BNTree(Term bterm, Vector outedges) {
		super(bterm, outedges);
		doInit();
		wrapup();
		// Only the Term and GraphEdge constructors store the tree via its partial key; the
		// template constructor does not.
		storeViaPartialKey();
	}

	public BNTree(GraphEdge edge) {
		super(edge);
		doInit();
		wrapup();
		storeViaPartialKey();
	}
	
	/**
	 * Create one or more Concept Trees, from a group of BNCases.  Each distinct root case results in a
	 * separate concept tree.
	 */
	public static Vector<BNTree> create(BNCaseGroup group) {

		Vector<BNTree> trees = null;
		BNTree newtree = null;
		
		// With no sentences the result is null, not an empty vector.
		if (group.getSentences() != null) {			
			Vector roots = RelSent.findRootTerms(group.getSentences());		
			Enumeration e = roots.elements();
			while(e.hasMoreElements()) {
				// Every root is checked before any tree is built, so one non-BNCase root makes the
				// whole group return null rather than a partial list.
				if (!(e.nextElement() instanceof BNCase)) {
					return null;		// can't create a tree if the root is not a BNCase!!
				}
			}
			e = roots.elements();
			while(e.hasMoreElements()) {
				BNCase root = (BNCase) e.nextElement();
				newtree = BNTree.create(root, group.getSentences());
				trees = VUtils.add(trees, newtree);
			}
		}
		return(trees);
	}
	
	/**
	 * The tree the classifier builds from the states; null when it builds none.
	 */
	public static BNTree create(Vector states) {
		return (BNTree) BNLite.staticBNLite.createTree(states);
	}

	public static BNTree create(BNCase root, Vector<RelSent> sentences) {
	
		BNTree stree = null;
		Vector<GraphEdge> outedges = null;
				
		BNTemplate sterm = (BNTemplate) BNTemplate.create(root);
		Vector<RelSent> v = VUtils.findIfMatchingField(sentences, "subject", root);	// find all relsents where this term is the subject
		if (v != null) {
			for(RelSent rs : v) {
				if ((rs.getModifier() instanceof BNCase) && (rs.getSubject() instanceof BNCase)) {
					BNTree modifier = BNTree.create((BNCase)rs.getModifier(), sentences);		// recurse!
					GraphEdge edge = (GraphEdge) GraphEdge.create(rs.getTypeRelSent(), null, modifier);
					outedges = VUtils.add(outedges, edge);
				} else {
					// One RelSent whose subject or modifier is not a BNCase abandons this whole
					// subtree with null.
					return null;		// can't create a BNTree when some relsents are not BNCases!
				}
			}
		}
		// create(ObjConstant, Vector, boolean) is an instance method, so the shared staticBNTree instance
		// is used to reach it from this static context.
		stree = (BNTree) staticBNTree.create(sterm, outedges, false);			// calls containing class's version of create()

		return(stree);
	}
	
	public void doInit() {

		getAllInputStates();
	}

	/**
	 * Validate the tree: sentence consistency, edge validity, template completeness
	 * and stitch validations.
	 */
	@Override
	public Object validate() {
		
		boolean sentencesAreConsistent = true;
		boolean isvalid = true;
		boolean isStitchValid = true;
		boolean edgesAreValid = true;
		boolean termsAreComplete = true;
		
		if (this.getOutEdges() != null) {
			sentencesAreConsistent = RelSent.isConsistent(this.getSentences()); 
			Enumeration e = this.getOutEdges().elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				if (!edge.isValid()) {
					edgesAreValid = false;
				}
			}
			Enumeration e1 = this.getAllTerms().elements();
			while(e1.hasMoreElements()) {
				Term term = (Term) e1.nextElement();
				if (term instanceof BNTemplate) {
					BNTemplate template = (BNTemplate) term;
					if (!template.isComplete()) {
						termsAreComplete = false;
					}
					if (!StitchValidations.isStitchComplexTermValid(term)) {
						isStitchValid = false;
					}
				}
			}
		} else {
			// A leaf tree gets only the single-term stitch check; completeness and consistency
			// stay true.
			isStitchValid = StitchValidations.isStitchSingleTermValid(term);
		}
		// When allTreesAreValid is set, every computed check is ignored and the tree counts as
		// valid.
		if (allTreesAreValid) {
			isvalid = true;
		} else {
			isvalid = term.isValid() && termsAreComplete && edgesAreValid && isStitchValid && sentencesAreConsistent;
		}
		setValid(isvalid);
	
		// Null means valid; any non-null value is the failure message.
		return(isvalid ? null : "Invalid BNTree");
	}

	/**
	 * computes a score from 0 to 1.0 combining
	 * - word cooccurrence probability of the input states, and
	 * - the average goodness of the templates in the tree
	 */
	@Override
	public void calculateGoodness() {
				
		if (allTreesAreValid) {
			goodness = 1;
			return;
		}
		
		// This local shadows the goodness field, which is written only at the end.
		float goodness = 1;
		
		if (allTerms.size() > 1) {
			float interTemplateScore = BNCaseGroup.getWordCooccurrenceProbability(allInputStates);
			float templateScore = 0;
			float numTemplates = 0;
			Enumeration e = allTerms.elements();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof BNTemplate) {
					BNTemplate template = (BNTemplate) o;
					numTemplates++;
					templateScore += template.goodness;
				}
			}
			// numTemplates is a float, so with no templates among several terms this is 0/0 and
			// yields NaN instead of throwing.
			templateScore = templateScore / numTemplates;
			// Equal weighting, e.g. co-occurrence 0.6 with templates scoring 0.8 and 0.4 (average
			// 0.6) gives 0.5*0.6 + 0.5*0.6 = 0.6.
			goodness = 0.5f * interTemplateScore + 0.5f * templateScore;
		} else if (term instanceof BNTemplate) {
			BNTemplate template = (BNTemplate) term;
			goodness = template.goodness;
		}

		this.goodness = goodness;
	}

	/**
	 * For a list of trees, a list of all matching subtrees is returned.
	 * This returns only one subtree from each of the trees.
	 */
	public static Vector findUnifiableSubtrees(Vector trees, TypeConstant type) {

		BNTree tree = null, stree = null;
		Vector strees = null;
		Enumeration e = null;
		
		if (trees != null) {
			e = trees.elements();
			while (e.hasMoreElements()) {
				tree = (BNTree) e.nextElement();
				// At most one subtree per tree is kept; trees with no match add nothing, and no
				// matches at all gives null.
				stree = tree.findUnifiableSubtree(type);
				if (stree != null) {
					strees = VUtils.add(strees, stree);
				}
			}
			return(strees);
		}
		return(strees);
	}
	
	/**
	 * Returns the first subtree (this tree first, then the modifiers depth-first)
	 * whose type is unifiable with the given type.
	 */
	public BNTree findUnifiableSubtree(TypeConstant type) {

		BNTree stree = null;
		GraphEdge edge = null;
		BNTree modifier = null;
		Enumeration e = null;
		
		// Pre-order search: this node first, then each modifier's subtree in edge order, stopping
		// at the first match.
		if (typesAreUnifiable(this, type)) {
			return(this);
		} else if (outEdges != null){
			e = outEdges.elements();
			while (e.hasMoreElements()) {
				edge = (GraphEdge) e.nextElement();
				modifier = (BNTree) edge.getModifier();
				stree = modifier.findUnifiableSubtree(type);
				if (stree != null) {
					return(stree);
				}
			}
			return(null);		// no unifiable subtrees
		} else {
			return(null);
		}
	}

	/**
	 * The best tree that unifyTrees gives for the two trees, or null when they do not unify.
	 */
	@Override
	public Expression unify(Expression e1, Expression e2) {
		return Expression.findBest(unifyTrees((ClassifierTree) e1, (ClassifierTree) e2));
	}

	/**
	 * Given two trees which are each unifiable, combine them.
	 */
	@Override
	public Vector unifyTrees(ClassifierTree tree1, ClassifierTree tree2) {

		ClassifierTree newtree;
		Vector<ClassifierTree> newtrees = null;
		
		if (tree1.sameType(tree2)) {

			newtree = tree1.unifySameTypes(tree1, tree2);
			if (newtree != null) {
				newtrees = VUtils.listify(newtree);
			}
		} else if (tree1.getType().isSubsumedBy((tree2.getType()))) {
			// tree1 is the narrower type, so tree2 is specialized down to it before the same-type
			// merge.
			ClassifierTree newtn = tree2.specialize(tree1.getType());
			newtree = tree1.unifySameTypes(tree1, newtn);
			if (newtree != null) {
				newtrees = VUtils.listify(newtree);
			}
		} else if (tree2.getType().isSubsumedBy((tree1.getType()))) {
			ClassifierTree newtn = tree1.specialize(tree2.getType());
			// Mirror case: tree1 is specialized to tree2's narrower type, and tree2 is passed
			// first.
			newtree = tree1.unifySameTypes(tree2, newtn);
			if (newtree != null) {
				newtrees = VUtils.listify(newtree);
			}
		} else {
			newtrees = tree1.unifyDifferentTypes(tree1, tree2);
		}
		return(newtrees);
	}
	
	/**
	 * Sets CUIPhrase to the largest CUI structure matching the words of all input states.
	 */
	public void assignCUIPhrase() {	
		CUIPhrase = UMLSStructures.getUMLSStructures().getLargestCUIStructure(getWords(getAllInputStates()));
	}
	
	public BNTemplate getToothLocation() {
		
		BNTemplate bni;
		
		Enumeration e = allTerms.elements();
		while(e.hasMoreElements()) {
			Term term = (Term) e.nextElement();
			if (term instanceof BNTemplate) {
				bni = (BNTemplate) term;
				if (bni.getType().isLocation()) {
					return(bni);
				}
			}
		}
		return(null);
	}
	
	public Vector gatherAllInputStates() {
		
		BNTemplate bni;
		Vector allstates = new Vector(0);
	
		Enumeration e = allTerms.elements();
		while(e.hasMoreElements()) {
			Term t = (Term) e.nextElement();
			if (t instanceof BNTemplate) {
				bni = (BNTemplate) t;
				allstates = VUtils.append(allstates, bni.input);
			}
		}
		return(allstates);
	}

	/**
	 * Create a new version of this tree, where each subject is replaced by a stub object.
	 */
	public BNTree reinstantiateWithStubs(boolean top) {
		
		BNTree modifier, newmodifier, newtree = null;
		GraphEdge edge, newedge;
		Vector newedges;
		Vector newterms;
		Enumeration e;
		
		if ((getTerm() instanceof BNTemplate) && (outEdges != null)) {
			newedges = new Vector(0);
			newterms = new Vector(0);
	
			e = outEdges.elements();
			while (e.hasMoreElements()) {
				edge = (GraphEdge) e.nextElement();
				if (edge.getModifier() instanceof BNTree) {
					modifier = (BNTree) edge.getModifier();
					// Nested trees always get top = true; only the caller decides the flag for the
					// root.
					newmodifier = modifier.reinstantiateWithStubs(true);
					newterms.add(newmodifier.term);
					newedge = (GraphEdge) GraphEdge.create(edge.getTypeRelSent(), this, newmodifier);
					newedges.add(newedge);
				} else {
					// Edges whose modifier is not a BNTree are reused as they are.
					newedges.add(edge);
				}
			}
			Vector input = null;
			if (term instanceof BNTemplate) {
				BNTemplate bni = (BNTemplate) term;
				input = bni.input;
			}
			ObjConstant newsubject = term.getType().instantiate(input, newterms, top);	// instantiates an object on the fly for the variable subj.
	
			if (newsubject.isValid()) {
				newtree = (BNTree) create(newsubject, newedges, true);
			} 
			return(newtree);
		} else {
			// Leaves and non-template roots are returned as this, not copied.
			return(this);
		}
	}
	
	@Override
	public Term getSummary() {
		return(term.getSummary());
	}
	
	@Override
	public Vector getInput() {
		// The root term must be a BNTemplate or this cast throws.
		return(((BNTemplate) term).wordInputs);
	}
	
	@Override
	public String toString() {
	
		String str = "";
	
		str += term.toString();
		if (outEdges != null) {
			Enumeration e = outEdges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				// The indent is static and shared, so each increase must be undone right after the
				// edge is printed.
				increaseIndent(4);
				str += "\n" + edge.toSummaryString();
				increaseIndent(-4);
			}
		}
		if (CUIPhrase != null) {
			str += "<" + CUIPhrase.CUI + ">";
		}
		return(str);
	}

	@Override
	public String toSummaryString() {
		
		String str = term.toSummaryString();
		if (CUIPhrase != null) {
			str += "<" + CUIPhrase.CUI + ">";
		}
		return(str);
	}
	
	@Override
	public String toContentString(Parse parse) {
		
		String str = "";
		
		if (term instanceof BNTemplate) {
			str += ((BNTemplate) term).toString(parse);
		} else {
			str += term.toString();
		}
		if (outEdges != null) {
			Enumeration e = outEdges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge) e.nextElement();
				increaseIndent(4);
				str += "\n" + edge.toContentString(parse);
				increaseIndent(-4);
			}
		}
		if (CUIPhrase != null) {
			str += "<" + CUIPhrase.CUI + ">";
		}
		return(str);
	}
	
	public String toXML(Sentence sentence, int depth) {
		
		String str = "\n" + this.getXMLPadding(depth);
		
		str += "<concept name=";
		// The root term must be a BNTemplate or this cast throws.
		BNTemplate template = (BNTemplate) term;
		str += "\"" + template.summaryState.state.name.toString() + "\">";
		str += "\n" + this.getXMLPadding(depth+1) + "<state name=\"" + this.getCOEState(sentence) + "\"/>";
		str += "\n" + this.getXMLPadding(depth);
		str += "</concept>";
		
		return(str);
	}
	
	/**
	 * Returns "historical", "absent" or "acute", based on the sentence header and the state
	 * attached to this condition node.
	 */
	private String getCOEState(Sentence sentence) {
		
		GraphEdge edge;
		BNTemplate template;
		String statename = null;
		
		if ((outEdges != null) && getType().isCondition()) {
			Enumeration e = outEdges.elements();
			while(e.hasMoreElements()) {
				edge = (GraphEdge) e.nextElement();
				// If several state modifiers exist, the last one wins.
				if (edge.getModifier().getType().isState()) {
					template = (BNTemplate) ((BNTree) edge.getModifier()).term;
					statename = template.summaryState.state.name.toString();
				}
			}
		}
		// A historical header takes priority over an absent state; a null statename falls through
		// to "acute".
		if (sentence.header.isHistorical() || ("*old".equals(statename)) || ("*chronic".equals(statename))){
			return("historical");
		} else if ("*absent".equals(statename)) {
			return("absent");
		} else {
			return("acute");
		}
	}
	
	private String getXMLPadding(int depth) {
		
		String str = "";
		for(int i = 0; i < depth; i++) {
			// Four spaces per level, e.g. depth 2 gives eight spaces.
			str += "    ";
		}
		return(str);
	}
	
	@Override
	public boolean isComplete() {

		BNTemplate template;
		Enumeration e = allTerms.elements();
		while(e.hasMoreElements()) {
			Term term = (Term) e.nextElement();
			// Terms that are not templates are ignored, so a tree with no templates is complete.
			if (term instanceof BNTemplate) {
				template = (BNTemplate) term;
				if (!template.isComplete()) {
					return(false);
				}
			}
		}
		return(true);
	}
	
	public static void setIndent(int indent) {
	
		indentation = indent;
	}

	/**
	 * Increment the indentation for printing.
	 */
	public static void increaseIndent(int indent) {
	
		indentation += indent;
	}

}
