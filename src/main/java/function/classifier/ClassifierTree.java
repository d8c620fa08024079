/*
 * Builds and caches graph-shaped classifier trees whose nodes hold object constants and whose
 * edges link through relations to modifier subtrees. New trees go through create, which looks up a
 * cache keyed by a sorted list of term keys, relation IDs and arity. On a miss it builds an
 * instance of the receiver's runtime class by reflection, and it parks trees that fail isValid in
 * invalidHash. unifyTrees merges a list of trees, trying partialKeyHash before pairwise
 * unification, and the pattern methods graft relation sentences onto bound trees. initialize must
 * run before create, getCached or the partial-key methods, since they read the two static hash
 * tables.
 */
package function.classifier;

import asl.expression.Expression;
import asl.expression.Signature;
import asl.expression.form.sentence.GraphEdge;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.GraphNode;
import asl.expression.term.ObjConstant;
import asl.expression.term.Term;
import asl.expression.term.Variable;

import function.classifier.conceptmodel.BNTemplate;
import function.classifier.umls.CUITemplate;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypePath;

import lexicon.Word;

import parse.sentence.Parse;
import parse.sentence.Phrase;

import utilities.VUtils;

public class ClassifierTree extends GraphNode {

	/**
	 * Filled lazily by getAllInputStates with the sorted input states of the templates among this
	 * tree's terms; while none are found it stays null, so the scan repeats on each call.
	 */
	public Vector allInputStates = null;
	/**
	 * Read by getCached; when false, create never reuses an earlier tree and always builds a new
	 * one.
	 */
	public static boolean usingCachedClassifierTrees = true;
	public static boolean allTreesAreValid = false;
	/**
	 * Incremented once by each createSignature call.
	 */
	public static int classifierTreeCount = 0;
	/**
	 * Maps a sorted partial key to a vector of valid trees; written by storeViaPartialKey and read
	 * by getViaPartialKey.
	 */
	public static Hashtable partialKeyHash = null;
	/**
	 * Holds trees that failed isValid, keyed by full key, so getCached can find them and create
	 * can turn them into null without rebuilding.
	 */
	public static Hashtable invalidHash = null;
	
	/**
	 * Shared base-class instance; since create reflects on the receiver's runtime class, create
	 * called on this builds plain ClassifierTree objects.
	 */
	public static ClassifierTree staticGenericClassifierTree = new ClassifierTree();

	public ClassifierTree() {
	}

	public ClassifierTree(ClassifierTemplate template) {
		super (template);
	}
	
	/**
	 * create looks up this (Term, Vector) signature by reflection, so any subclass used with
	 * create needs a public constructor of this shape.
	 */
	public ClassifierTree(Term t, Vector relsents) {
		super (t,relsents);
	}
	
	public ClassifierTree(GraphEdge edge) {
		super ();
	}

	/**
	 * this instantiates a new anonymous of our subject and returns it (even if it is a
	 * previously existing one)
	 */
	public Expression create(ObjConstant oc, Vector relsents, boolean temp) {
		// The result is a cached or newly built tree that passes isValid, otherwise null; a
		// reflection failure prints its trace and also yields null.
		Vector key = getFullKey(oc,relsents);
		// getCached returns hits from both the signature store and invalidHash, so a cached
		// invalid tree reaches the else branch and becomes null instead of being rebuilt.
		ClassifierTree tree = getCached(oc,relsents);
		if (tree==null) {
			Constructor constructor;
			Object[] args = null;
			// create any special features required such as stubs
			if (oc instanceof ClassifierTemplate) {
				ClassifierTemplate bni = (ClassifierTemplate)oc;
				if (relsents!=null) {
					// Only temporary builds with a BNTemplate subject swap in a copy carrying
					// stubs for the edges' modifier terms; the cache lookup above still used the
					// original subject.
					if (temp && (bni instanceof BNTemplate)) {
						BNTemplate template = (BNTemplate)bni;
						Vector modifiers = GraphEdge.getModifierTerms(relsents);
						oc = template.reinstantiateWithStubs(modifiers);
					}
				}	
			} 
			ClassifierTree newtree = null;		
			try {
				Class[] argTypes = new Class[] {Term.class, Vector.class};
				// getConstructor resolves on the receiver's runtime class, so a subclass receiver
				// builds a subclass instance; if that class lacks a public (Term, Vector)
				// constructor, the exception is caught and null is returned.
				constructor = this.getClass().getConstructor(argTypes);
				args = new Object[] {oc, relsents};
				newtree =  (ClassifierTree)constructor.newInstance(args);
			} catch (Exception e) {
				e.printStackTrace();	
				return null;
			}
			if (newtree.isValid()) {
				tree = newtree;
			} else {
				// A tree that fails isValid is still cached under its full key. The next create call
				// then finds it through getCached and returns null without rebuilding it. This needs
				// initialize to have run first.
				invalidHash.put(newtree.getFullKey(), newtree);
			}
		} else {
			// A cached tree is checked again, so an entry that came from invalidHash gives null.
			if (!tree.isValid()) tree=null;
		}
		return tree;
	}
	
	public void storeInterpHash(Phrase p) {
		// Registers this tree as an interpretation of the phrase with its parse, then lets each
		// template among all terms register itself for the same phrase.
		p.getParse().storeCoveringPhraseHash(p,this);
		Vector terms = getAllTerms();
		Enumeration e = terms.elements();
		while (e.hasMoreElements()) {
			Term term = (Term)e.nextElement();
			if (term instanceof ClassifierTemplate) {
				ClassifierTemplate template = (ClassifierTemplate)term;
				template.storeInterpHash(p);
			}
		}
	}
	
	public ClassifierTree specialize(TypeConstant specType) {
		Vector newedges = null;
		if (outEdges!=null) {
			// The edge vector is cloned so the specialized tree gets its own list, though the edge
			// objects themselves are shared with this tree.
			newedges = (Vector)outEdges.clone();
		}
		// Note that we create a new instance of thespecialized type since our super class type may be an absract class
		ObjConstant oc = specType.instantiate(null, null, false);
		// create runs on this, so the new node has this tree's runtime class with the specialized
		// subject, and is null when it fails isValid.
		return (ClassifierTree)create(oc, newedges, false);
	}
	
	
	// Convenience method
	public TypeConstant getRelevantType() {
		return term.getRelevantType();
	}
	
	// Convenience method
	public Vector getRelevantTypes() {
		return term.getRelevantTypes();
	}
	
	
	
	/**
	 * This method takes a vector for trees and returns unified trees, if they exist
	 * It is possible for a vector of trees to unify into more than one vector of trees.
	 * This is not a particularly efficient algorithm, especially when most of the incoming trees
	 * do not unify.
	 * @param trees
	 * @return Vector of trees
	 */
	public Vector unifyTrees (Vector trees) {
	// First try getting these trees via a partial key hash.
		Vector newtrees = getViaPartialKey(trees);
		// On a partial-key miss the trees are folded left to right: the first becomes the sole
		// candidate, and each later tree is unified against every current candidate, with all
		// results pooled as the new candidate set. Example: for trees A, B, C, if A with B gives X
		// and Y, then C is unified with X and with Y; if neither succeeds the whole call returns
		// null.
		if (newtrees==null) {
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
	//save first tree
				if (newtrees==null) {
					newtrees = VUtils.listify(tree);
				} else {
	// unify new tree against all existing
					Vector collector = null;
					Enumeration te = newtrees.elements();
					while (te.hasMoreElements()) {
						ClassifierTree lasttree = (ClassifierTree)te.nextElement();
						// The pairwise overload is dispatched on tree; the base version returns
						// null, so a fold over two or more base-class trees ends in null here.
						Vector nexttrees = tree.unifyTrees(tree,lasttree);
						if (nexttrees!=null) {
							collector = VUtils.append(collector, nexttrees);
						}
					}
	//if last tree fails then we fail
					if (collector==null)  {
						return null;
					} else {
						newtrees = collector; // replace with what we got;
					}
				}
			} 
		}
		return newtrees;
	}
	
	/**
	 * Method referenced by unifyTrees; this base implementation unifies nothing
	 * @param tree1
	 * @param tree2
	 * @return unified trees
	 */
	public Vector unifyTrees (ClassifierTree tree1, ClassifierTree tree2) {
		// Overridable hook; this version reports that the pair does not unify.
		return null;
	}	
	
	public ClassifierTree unifySameTypes(ClassifierTree tree1, ClassifierTree tree2) {
		GraphEdge newedge = null;
		Vector newedges = null;
		// Null in gives null out, so a failed branch from a recursive caller passes straight
		// through.
		if ((tree1 == null) || (tree2 == null)) {
			return null;
		} else {
			// try matching conpcet trees
			ObjConstant newterm = (ObjConstant)tree1.term.unify(tree1.term,tree2.term);
			if (newterm==null) {
				return null;
			}
			// note that we can't do any blind 1 to 1 unifications
			if (tree1.outEdges != null) {
				Enumeration e = tree1.outEdges.elements();
				while (e.hasMoreElements()) {
					GraphEdge edge1 = (GraphEdge)e.nextElement();
					// Each edge of tree1 is paired with a unifiable edge of tree2 if one exists;
					// unmatched edges are kept as they are, while a matched pair that then fails
					// to unify aborts the whole merge.
					GraphEdge edge2 = (GraphEdge)GraphEdge.findUnifiable(edge1,tree2.outEdges);
					if (edge2==null) {
						newedges = VUtils.add(newedges,edge1);
					} else {
						newedge = (GraphEdge)edge1.unify(edge1,edge2);
						if (newedge==null) {
							return null;
						}
						newedges = VUtils.add(newedges,newedge);
					}
				}
			}
			if (tree2.outEdges != null) {
				Enumeration e = tree2.outEdges.elements();
				while (e.hasMoreElements()) {
					GraphEdge edge2 = (GraphEdge)e.nextElement();
					// tree2's edges are checked against the merged list rather than tree1's, so an
					// edge already folded into a unified edge is not added a second time.
					GraphEdge edge1 = (GraphEdge)GraphEdge.findUnifiable(edge2,newedges);
					if (edge1==null) {
						newedges = VUtils.add(newedges,edge2);
					} 
				}
			}
			// The merged node goes through create, so it may come from the cache and is null when
			// it fails isValid.
			return (ClassifierTree)tree1.create(newterm,newedges, false);
		} 
	}
	
	/**
	 * Unifies two trees whose subjects have different types, via the ontology paths between them
	 * @param tree1
	 * @param tree2
	 * @return unified trees
	 */
	public Vector unifyDifferentTypes (ClassifierTree tree1, ClassifierTree tree2) {
		Vector newtrees = null;
		// find path between subjects
		Vector paths = tree1.findOntologyPaths (tree1.term,tree2.term);
		if (paths!=null) {	  
			Enumeration e = paths.elements();
			while (e.hasMoreElements()) {
				TypePath path = (TypePath)e.nextElement();
				ClassifierTree newtree = path.unifyTrees(tree1, tree2);
				if (newtree!=null && newtree.isValid()) {			
					newtrees = VUtils.add(newtrees,newtree);
				}
			}
			return newtrees;
		} else {
			return newtrees;
		}
	}
	
	
	
	public Vector createTreesFromPattern(Vector<RelSent> pattern, Vector vars) {
		Vector trees = null;
		// Each root variable of the pattern is resolved to its counterpart in vars and grown into
		// a tree; roots that fail are dropped rather than failing the call.
		Vector roots = RelSent.findRootTerms(pattern);
		Enumeration e = roots.elements();
		while (e.hasMoreElements()) {
			Variable root = (Variable)e.nextElement();
			Variable rvar = Variable.find(vars, root); 
			ClassifierTree tree = createTreesFromPatternAux(rvar,pattern,vars);

			if (tree!=null) {
				trees = VUtils.add(trees,tree);
			}
		}
		// Visited flags set during the recursion are cleared here so the pattern can be matched
		// again; this runs even when every root fails.
		for (RelSent rs: pattern) {
			rs.setVisited(false);
		}
		return trees;
	}	
	
	public ClassifierTree createTreesFromPatternAux( Variable svar, Vector<RelSent> pattern, Vector vars) {
		// The variable's value must already be a ClassifierTree; it is the node onto which
		// matching sentences are grafted.
		ClassifierTree stree = (ClassifierTree)svar.getValue();
		Vector<GraphEdge> newedges = null;
		boolean found = false;
		// for all sentences involving ourself as root
		for (RelSent rs: pattern) {
			// A sentence applies when it is unvisited and its subject is this variable, or is a
			// type constant or variable whose type unifies with it; marking it visited before
			// recursing keeps the same sentence from being used twice, including through cycles.
			if (!rs.isVisited() && (rs.getSubject().equals(svar)  // most efficient
					|| ((rs.getSubject().isTypeConstant() || rs.getSubject().isVariable()) && rs.getSubject().typesAreUnifiable(svar))) ) {
				found = true;
				Variable mvar = Variable.find(vars, rs.getModifier());
				rs.setVisited();
				// get the tree of of the branch that issues out of me
				ClassifierTree mtree = createTreesFromPatternAux(mvar,pattern,vars);
				// if the branch that issues out of me was successful
				// see if a tree already issues out of me that connects via the same relation 
				GraphEdge uedge = (GraphEdge)GraphEdge.findUnifiable(rs, stree.outEdges);
				if ((mtree!=null) && (uedge!=null)) {
					uedge.setVisited(true);
					// unify the two modifiers of the two edges
					mtree = unifySameTypes(mtree,(ClassifierTree)uedge.getModifier());
				}
				// A failed branch fails this node too; resetVisited is called on the bound tree
				// before null is returned.
				if (mtree==null) {
					stree.resetVisited();
					return null;
				}
				GraphEdge edge = new GraphEdge(rs.getTypeRelSent(), mtree);
				newedges = VUtils.add(newedges, edge);
			}
		}
		if (found) {
			//add each unvisited edge
			if (stree.outEdges!=null) {
			// Existing edges that were not merged above are carried over unchanged, and every
			// edge's flag is cleared for later passes.
			for (GraphEdge edge: stree.outEdges) {
				if (!edge.isVisited()) {
					newedges = VUtils.add(newedges,edge);
				}
					// reset visited
				edge.setVisited(false); 
				}
			}
			// When no sentence matched, the bound tree is returned untouched; otherwise a new node
			// is built through create and is null if it fails isValid.
			stree = (ClassifierTree)create((ObjConstant)stree.term,newedges, false);
		}
		return stree;
	}
	
	
	/**
	 * Collects all matching sentences before growing any branch, recurses through the current
	 * createTreesFromPatternAux, and returns null at the first failed branch.
	 */
	public ClassifierTree createTreesFromPatternAuxOLD( Variable svar, Vector pattern, Vector vars) {
		ClassifierTree stree = (ClassifierTree)svar.getValue();
		Vector matching = null; 
		Enumeration e = pattern.elements();
		while (e.hasMoreElements()) {
			RelSent rs = (RelSent)e.nextElement();
			if (!rs.isVisited() && (rs.getSubject().equals(svar) //faster
					|| ((rs.getSubject().isTypeConstant() || rs.getSubject().isVariable())
							&& rs.getSubject().typesAreUnifiable(svar))) ) {
				matching = VUtils.add(matching, rs);
			}
		}
		if (matching!=null) {
			Vector newedges = new Vector(0);
			Enumeration e1 = matching.elements();
			while (e1.hasMoreElements()) {
				RelSent rs = (RelSent)e1.nextElement();
				Variable mvar = Variable.find(vars, rs.getModifier());
				rs.setVisited();
				ClassifierTree mtree = createTreesFromPatternAux(mvar,pattern,vars);
				// Here each sentence's flag is cleared right after its own recursion, so other
				// branches may reach the same sentence again.
				rs.setVisited(false);
				// see if a tree already issues out of the modifier that connects via the same relation 
				GraphEdge uedge = (GraphEdge)GraphEdge.findUnifiable(rs, stree.outEdges);
				if (uedge!=null) {
					uedge.setVisited(true);
					// unify these two trees
					mtree = unifySameTypes(mtree,(ClassifierTree)uedge.getModifier());
				}
				if (mtree==null)
					return null;
				GraphEdge edge = new GraphEdge(rs.getTypeRelSent(), mtree);
				newedges = VUtils.add(newedges, edge);
			}
			//add each unvisited edge
			if (stree.outEdges!=null) {
				Enumeration e2 = stree.outEdges.elements();
				while (e2.hasMoreElements()) {
					GraphEdge edge = (GraphEdge)e2.nextElement();
					if (!edge.isVisited()) {
						newedges = VUtils.add(newedges,edge);
						}
					edge.setVisited(false); // reset visited
					}
			}
			stree = (ClassifierTree)create((ObjConstant)stree.term,newedges, false);
		} 
		return stree;
	}
	
	
	public Vector<RelSent> getSentences() {
		return getSentences(false);
	}
		
	/**
	 * Sentences are cached on the node and update forces a rebuild; a node without out-edges
	 * builds nothing and returns whatever the superclass holds.
	 */
	public Vector<RelSent> getSentences(boolean update) {
		if (update) {
			super.setSentences(null);
		}
		if (super.getSentences() ==null) {
			if (outEdges!=null) {
				Vector sentences = new Vector(0);
				extractSentences(sentences);
				super.setSentences(sentences);
			}
		}
		return super.getSentences();
	}
	
	private void extractSentences(Vector sentences) {
		if (outEdges!=null) {
			Enumeration e = outEdges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge)e.nextElement();
				// Depth-first pre-order: each edge's sentence precedes the sentences of its
				// modifier subtree, and every modifier must be a ClassifierTree for the cast to
				// hold.
				sentences.add(edge.equivRelSent);
				ClassifierTree ctree = (ClassifierTree)edge.getModifier();
				ctree.extractSentences(sentences);
			}
		}
	}

	/**
	 * Flattens each tree and every subtree reached through edges into one vector, parents before
	 * children; a node reachable by two paths appears twice.
	 */
	public static Vector<ClassifierTree> getAllClassifierTrees(Vector<ClassifierTree> trees) {
		Vector<ClassifierTree> v = new Vector<ClassifierTree>(0);
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			tree.getClassifierTrees(v);
		}
		return v;
	}

	void getClassifierTrees(Vector<ClassifierTree> v) {
		v.add(this);
		if (outEdges!=null) {
			Enumeration e = outEdges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge)e.nextElement();
				ClassifierTree tree =  (ClassifierTree)edge.getModifier();
				tree.getClassifierTrees(v);
			}
		}
	}

	
	
	/**
	 * Pools the input states of each tree through appendIfNot and sorts them with NameSorter; the
	 * result is null when trees is null or no states turn up.
	 */
	public static Vector getAllInputStates(Vector<ClassifierTree> trees) {
		Vector<ClassifierState> allInputStates = null;
		if (trees != null) {
			for (ClassifierTree tree: trees) {
				allInputStates = VUtils.appendIfNot(allInputStates,tree.getAllInputStates());
			}
			if (allInputStates != null)
				Collections.sort(allInputStates,new ClassifierState.NameSorter());
		}
		return allInputStates;
	}
	
	
	/**
	 * Gathers the input vectors of every template among allTerms and sorts them; the result is
	 * stored in the field only when non-null.
	 */
	public Vector getAllInputStates() {
		if (allInputStates==null) {
			Vector states = null;
			Enumeration e = allTerms.elements();
			while(e.hasMoreElements()){
				Object o = e.nextElement();
				if(o instanceof ClassifierTemplate) {
					ClassifierTemplate template = (ClassifierTemplate)o;
					states = VUtils.appendIfNot(states,template.input);
				}
			}
			if (states!=null) {
				allInputStates = states;
				Collections.sort(allInputStates,new ClassifierState.NameSorter());
			}
		}
		return allInputStates;
	}
	
	/**
	 * Only valid trees are indexed; the key is recomputed from allTerms and also stored in
	 * partialKey for getPartialKey.
	 */
	public void storeViaPartialKey() {
		if (isValid()) {
			partialKey = getPartialKey(this.allTerms);
			VUtils.pushIfNotHashVector(partialKeyHash, partialKey, this);
		}
	}
	
	/**
	 * Builds the same sorted partial key from the combined terms of several trees, so trees stored
	 * earlier under that key are returned as the unified result without pairwise work; a null key
	 * means no lookup.
	 */
	public static Vector getViaPartialKey (Vector trees) {
		Vector rv = null;
		Vector allterms = GraphNode.getAllTerms(trees);
		Vector key = getPartialKey(allterms);
		if (key != null)
			rv = (Vector)partialKeyHash.get(key);
		return rv;
	}
	
	
	public static boolean usingCachedClassifierTrees() {
		return usingCachedClassifierTrees;
	}
		
	public static void setUsingCachedBNTrees(boolean using) {
		usingCachedClassifierTrees = using;
	}
	
	/**
	 * The signature store is checked first, then invalidHash, both under the same full key; with
	 * caching off nothing is looked up.
	 */
	public static ClassifierTree getCached(ObjConstant oc, Vector edges) {
		if (usingCachedClassifierTrees()) {
			Vector key = getFullKey(oc,edges);
			ClassifierTree tree = (ClassifierTree)Signature.get(ClassifierTree.class,key);
			if (tree==null)
			 	tree = (ClassifierTree)invalidHash.get(key);
			return tree;
		}
		 else
			 return null;
	}
		
	/**
	 * Every BNTemplate of this tree is scored against every BNTemplate of tree2 with the same
	 * abstract type, each score counting twice, and the sum is divided by both trees' term counts.
	 * Example: one matching pair scoring 0.6, with 3 and 2 terms, gives 1.2 / 5 = 0.24.
	 */
	public float calculateSimilarity(ClassifierTree tree2) {
		float similarityFactor = 0;
		Enumeration e1 = this.allTerms.elements();
		while (e1.hasMoreElements()) {
			Term term1 = (Term) e1.nextElement();
			 if (term1 instanceof BNTemplate) {
				 BNTemplate template1 = (BNTemplate)term1;
				Enumeration e2 = tree2.allTerms.elements();
				while (e2.hasMoreElements()) {
					Term term2 = (Term) e2.nextElement();
					if (term2 instanceof BNTemplate) {
						BNTemplate template2 = (BNTemplate)term2;
						// only if actual factors
						if (TypeConstant.sameAbstractType(template1.getType(), template2.getType())) {
							float sim = template1.calculateSimilarity(template2);
							similarityFactor+= sim*2;
						}
					}
				}
			}
		}
		// normalize by the total number of terms in both trees
		float count = this.allTerms.size() + tree2.allTerms.size();
		return similarityFactor / count;
	}
	
	/**
	 * Must run before create, getCached and the partial-key methods; calling it again discards
	 * both caches.
	 */
	public static void initialize() {
		partialKeyHash = new Hashtable();
		invalidHash = new Hashtable();
	}
	
	
	/**
	 * Signatures for ClassifierTree are represented by the
	 * the concept IDS in the tree,
	 * the relation IDS in the tree,
	 * and the arity of the tree.
	 */
	public Vector getFullKey() {
		// A node that already has a signature returns a copy of its content; otherwise the key is
		// the sorted union of term keys, relation IDs over allEdges and the count of outgoing
		// edges.
		if (signature!=null)
			return new Vector((Vector)getSignature().getContent());
		Vector ids = VUtils.append(getTermKey(),getRelationKey());
		int arity = (outEdges!=null)?outEdges.size():0;
		ids.add(new Integer(arity));
    	Collections.sort(ids);
		return ids;
	}
	
	/**
	 * Key for a tree before it exists: the subject's key, each modifier signature's content minus
	 * its first element, the relation IDs and the edge count, sorted so edge order doesn't matter.
	 * create and getCached look trees up under this key.
	 */
	public static Vector getFullKey(ObjConstant subject, Vector edges) {
		Vector ids = subject.getFullKey();
		if (edges!=null) {
			Enumeration e = edges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge)e.nextElement();
				Vector ekey = (Vector)edge.getModifier().getSignature().getContent();
				// Note that we skip the first element of each modifier key
				for (int i=1;i<ekey.size();i++) {
					ids = VUtils.addIfNot(ids, ekey.elementAt(i));
				}
			}
			ids = VUtils.appendIfNot(ids,getRelationKey(edges));
		}
		int arity = (edges!=null)?edges.size():0;
		ids.add(new Integer(arity));
    	Collections.sort(ids);
		return ids;
	}
	
	public Vector getRelationKey() {
		return getRelationKey(allEdges);
	}
		
	/**
	 * Distinct relation term IDs in ascending order; an empty vector, never null, when edges is
	 * null.
	 */
	public static Vector getRelationKey(Vector edges) {
		Vector ids = new Vector(0);
		if (edges!=null) {
			Enumeration e = edges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge)e.nextElement();
				ids = VUtils.addIfNot(ids, new Integer(edge.getRelation().termID));
			}
	    	Collections.sort(ids);
			return ids;
		} else {
			return ids;
		}
	}
	
	public Vector getTermKey() {
		return getTermKey(allTerms);
	}
	
	/**
	 * Concatenates each term's full key and sorts the result; every element must be an ObjConstant
	 * or the cast fails.
	 */
	public static Vector getTermKey(Vector terms) {
		Vector ids = null;
		Enumeration e = terms.elements();
		while (e.hasMoreElements()) {
			ObjConstant oc = (ObjConstant)e.nextElement();
			ids = VUtils.appendIfNot(ids,oc.getFullKey());
		}
    	Collections.sort(ids);
		return ids;
	}
	
  /**
   * Computed once from allTerms and kept; storeViaPartialKey overwrites it.
   */
  public Vector getPartialKey() {
	  if (partialKey==null) {
		  	partialKey = getPartialKey(allTerms);
	  }
	  return  partialKey;
  }
  
  /**
   * Null for an empty term list, which makes getViaPartialKey skip its lookup.
   */
  public static Vector getPartialKey(Vector terms) {
	  Vector ids = null;
	  Enumeration e = terms.elements();
	  while (e.hasMoreElements()) {
		  ObjConstant oc = (ObjConstant)e.nextElement();
		  ids = VUtils.appendIfNot(ids,oc.getPartialKey());
	  }
	  if (ids!=null)
		  Collections.sort(ids);
	  return ids;
  }
  
  /**
   * Registers the full key as this tree's Signature under the ClassifierTree class, the same class
   * getCached passes to Signature.get.
   */
  public void createSignature() {
	  Vector key = getFullKey();
	  signature = new Signature(ClassifierTree.class,key);
	  classifierTreeCount++;
 	 }

	/**
	 * Accepts either a vector of words, returned as is, or a vector of states whose non-null words
	 * are collected; the first element alone decides which case applies.
	 */
	public static Vector getWords(Vector states) {
		Vector words = null;
		if (states!=null) {
			if (states.firstElement() instanceof Word) {
				words = states;
			} else {
				Enumeration e = states.elements();
				while (e.hasMoreElements()) {
					ClassifierState state = (ClassifierState) e.nextElement();
					if (state.word!=null) {
						words = VUtils.add(words, state.word);
					}
				}
			}
		}
		return words;
	}
	
	/**
	 * Appends the input vectors of all CUITemplate terms across all trees into one vector, null
	 * when none are found.
	 */
	public static Vector gatherWordStates(Vector trees) {
		Vector wordStates = null;
		Enumeration e = trees.elements();
		while (e.hasMoreElements()) {
			ClassifierTree tree = (ClassifierTree)e.nextElement();
			Enumeration te = tree.allTerms.elements();
			while (te.hasMoreElements()) {
				Term term = (Term)te.nextElement();
				if (term instanceof CUITemplate) {
					CUITemplate ct = (CUITemplate)term;
					wordStates = VUtils.append(wordStates,ct.input);
				}
			}
		}
		return wordStates;
	}

	
	public String toString() {
		return "<ClassifierTree>";
	}
	
	public String toSummaryString() {
		return "<ClassifierTree Summary String>";
	}

	public String toContentString(Parse parse) {
		return "<ClassifierTree Content String>";
	}

	
	public Vector findOntologyPaths (Term t1, Term t2) {
		return TypePath.getTypePaths(t1.getType(),t2.getType());
	}
	

	
	/**
	 * Same pre-order flattening as getAllClassifierTrees, but accepts a null input and returns
	 * null instead of an empty vector.
	 */
	public static Vector gatherAllTrees(Vector trees) {
		Vector allTrees = new Vector(0);
		if (trees!=null) {
			Enumeration e = trees.elements();
			while (e.hasMoreElements()) {
				ClassifierTree tree = (ClassifierTree)e.nextElement();
				tree.gatherAllTreesAux(allTrees);
			}
		}
		return (allTrees.size() > 0) ? allTrees: null;
	}
	
	void gatherAllTreesAux(Vector allTrees) {
		allTrees.add(this);
		if (outEdges!=null) {
			Enumeration e = outEdges.elements();
			while (e.hasMoreElements()) {
				GraphEdge edge = (GraphEdge)e.nextElement();
				ClassifierTree etree = (ClassifierTree)edge.getModifier();
				etree.gatherAllTreesAux(allTrees);
			}
		}
	}
		
}
