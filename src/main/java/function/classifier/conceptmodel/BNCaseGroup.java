/*
 * Groups annotated concept cases and the relations between them under one annotator's text span of
 * a document, and keeps class-wide indexes over all loaded groups. Groups come either from
 * interpretation trees, where the constructor makes one BNCase per in-domain template and one
 * BNCaseRelation per tree edge, or from MySQL through readMySQL. initialize must run first,
 * because it creates the static hashes that the constructors and storeGroupIndexes write into.
 * storeAllGroupIndexes then sorts each group's cases and fills the type-relation index, the type
 * and word co-occurrence counts and the tree lookup that the static query methods read. The
 * insert, update and delete methods write the group's row and then its cases and relations, and
 * remove takes the group out of the in-memory lists and indexes.
 */
package function.classifier.conceptmodel;

import asl.expression.Expression;
import asl.expression.form.sentence.GraphEdge;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.GraphNode;
import asl.expression.term.SententialTerm;
import asl.expression.term.Term;

import com.mysql.jdbc.PreparedStatement;

import document.Annotator;
import document.Document;

import fenneNo.FenneNo;

import function.classifier.ClassifierState;
import function.classifier.ClassifierStateWrapper;
import function.classifier.ClassifierTree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

import mysql.AccessDB;

import onyx.Onyx;

import parse.sentence.Parse;

import tokenizer.Token;

import utilities.HUtils;
import utilities.SeqUtils;
import utilities.SetUtils;
import utilities.StrUtils;
import utilities.VUtils;

/**
 * <p>A BN Case Group ties a set of dependent semantic concepts
 * to a specific text span within a document.</p>
 *
 */

public class BNCaseGroup extends SententialTerm {

	/**
	 * Read through getAnnotator().getId() in toLispString and compared with equals in the
	 * annotator searches, so a group without an annotator fails there.
	 */
	public Annotator annotator = null;
	public Document document = null;
	/**
	 * Character span in the document text; getText treats the end as inclusive only for
	 * gold-standard documents.
	 */
	public int textStart = -1, textEnd = -1;
	/**
	 * Kept sorted by BNCase offset by storeGroupIndexes and gatherCasesByOffset; many loops here
	 * assume it is non-null.
	 */
	public Vector<BNCase> cases = new Vector(0);
	/**
	 * Built from an interpretation in the constructor, or lazily by BNTree.create(this) in
	 * storeStateBNTreeIndexes.
	 */
	public Vector<BNTree> bnTrees = null;
	Vector<Token> wordTokens = null;
	public String comment = null;
	public boolean invalidateGS = false;

	/**
	 * Cached list of unique case types in word-offset order; once set it is never rebuilt, and it
	 * is the content key under which the group is filed in typeRelationCaseIndexHash.
	 */
	Vector contentSummaryIndex = null;

	/**
	 * Every group reachable by id; findByID, storeAllGroupIndexes and removeEmptyGroups scan it.
	 */
	public static Vector<BNCaseGroup> allCaseGroups = new Vector(0);
	/**
	 * Maps a sorted pair of types to the number of case relations linking them.
	 */
	static Hashtable typeCooccurrenceCountHash = null;
	/**
	 * Holds counts under two kinds of sorted keys: pairs of BNState terms and pairs of their
	 * names.
	 */
	static Hashtable wordCooccurrenceCountHash = null;
	/**
	 * Maps a content-summary key or a relation-type key to the vector of groups filed under it.
	 */
	static Hashtable typeRelationCaseIndexHash = null;
	/**
	 * Each tree is stored under its input states and under its sorted term types, so either kind
	 * of key finds it.
	 */
	static Hashtable<Vector,ClassifierTree> stateBNTreeIndexHash = null;
	static Hashtable contentHash = null;

	public Vector provisionalBNStates = null;

	/**
	 * Returned by findByID for id -1; initialize replaces it with a fresh empty group.
	 */
	public static BNCaseGroup unattachedGroup = null;



	public BNCaseGroup() {
	}

	/**
	 * Loaded groups are registered through updateLists; only a group whose id is -1 files itself
	 * in the type-relation index here, because that step needs the static hashes and the document
	 * text.
	 */
	public BNCaseGroup(
		int id,
		Annotator annotator,
		Document document,
		int start, int end, String comment)
	{
		this.id = id;
		this.annotator = annotator;
		this.document = document;
		this.textStart = start;
		this.textEnd = end;
		this.comment = comment;
		updateLists();
		if (this.id == -1)
			addToTypeRelationCaseIndex();
	}

	/**
	 * Copies only the document and span; cases, relations and annotator stay empty.
	 */
	public BNCaseGroup(BNCaseGroup group)
	{
		this.document = group.document;
		this.textStart = group.textStart;
		this.textEnd = group.textEnd;
	}

	/**
	 * Builds a group from one parse interpretation and requires initialize to have run, since
	 * storeStateBNTreeIndexes writes into the static tree index. The local offset counts condition
	 * trees that produced at least one relation, and each case keeps the first offset it receives.
	 * For example, condition tree T1 with an edge to M1, then T2 with an edge to M2, gives T1 and
	 * M1 offset 0 and T2 and M2 offset 1, unless a case already had an offset other than -1.
	 */
	public BNCaseGroup(
		Annotator annotator,
		Document document,
		int start, int end,
		ParseInterpretation interp)
	{
		this.annotator = annotator;
		this.document = document;
		this.textStart = start;
		this.textEnd = end;
		int offset = 0;
		updateLists();

		// Keyed by the template term, so subject trees and edge modifiers that share a template
		// resolve to the same BNCase.
		Hashtable hash = new Hashtable(); // map BNTemplates to BNCases
		bnTrees = BNTree.gatherAllTrees(interp.trees);
		storeStateBNTreeIndexes();

		// create a BNCase for each BNTemplate of the document's domain that has an input
		Enumeration e = bnTrees.elements();
		while (e.hasMoreElements()) {
			BNTree tree = (BNTree)e.nextElement();
			if (tree == null || tree.allTerms == null)
				continue;
			Enumeration te = tree.allTerms.elements();
			while (te.hasMoreElements()) {
				Term term = (Term)te.nextElement();
				if (term instanceof BNTemplate) {
					BNTemplate bni = (BNTemplate)term;
					// Templates from another domain or without input get no case, so edges that
					// touch them are skipped below.
					if (document.getDomain().sameDomain(bni)
						&& bni.input != null) {
						BNCase bncase = new BNCase(bni);
						hash.put(term, bncase);
					}
				}
			}
		}

		// one case relation per BNTree edge, associate with the new Case objects

		Enumeration e1 = bnTrees.elements();
		while (e1.hasMoreElements()) {
			BNTree subjectTree = (BNTree)e1.nextElement();
			// Only condition trees act as subjects; other trees contribute cases only as modifiers
			// of a condition tree's edges.
			if (subjectTree.getType().isCondition()) {
				BNCase subjectCase = (BNCase)hash.get(subjectTree.term);
				boolean addedRelation = false;
				if (subjectCase != null) {
					subjectCase.caseGroup = this; // associate back to group
					this.cases = VUtils.addIfNot(cases, subjectCase);
					if (subjectCase.offset == -1)
						subjectCase.offset = offset;
					if (subjectTree.allEdges != null) {
						Enumeration ee = subjectTree.allEdges.elements();
						while (ee.hasMoreElements()) {
							GraphEdge edge = (GraphEdge)ee.nextElement();
							BNCase modifierCase = (BNCase)hash.get(((GraphNode)edge.getModifier()).term);
							if (modifierCase != null) {
								modifierCase.caseGroup = this; // associate back to group
								this.cases = VUtils.addIfNot(cases, modifierCase);
								if (modifierCase.offset == -1)
									modifierCase.offset = offset;
								BNCaseRelation cr = BNCaseRelation.create(edge.getTypeRelSent(), subjectCase, modifierCase);
								cr.caseGroup = this; // associate back to group
								addSentence(cr);
								addedRelation = true;
							}
						}
					}
				}
				// The offset advances once per subject tree, and only if that tree linked at least
				// one pair of cases.
				if (addedRelation)
					offset++;
			}
		}

	}

	// set each case's word offset from a parse of this group's text
	public void setCaseWordOffsets()
	{
		// Re-parses the group's text and matches each non-stub word by object identity against the
		// parse's wrapped states, taking the start of the first wrapper that holds it.
		Parse parse = new Parse(document.getDomain(), getText());
		if (parse.wrappedStates != null) {
			Enumeration e = cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				boolean found = false;
				if (bncase.words != null) {
					Enumeration we = bncase.words.elements();
					while (!found && we.hasMoreElements()) {
						BNState word = (BNState)we.nextElement();
						if (word.isStub())
							continue;
						Enumeration wse = parse.wrappedStates.elements();
						while (!found && wse.hasMoreElements()) {
							ClassifierStateWrapper ws = (ClassifierStateWrapper)wse.nextElement();
							Enumeration se = ws.states.elements();
							while (!found && se.hasMoreElements()) {
								Object state = se.nextElement();
									// this algorithm will ultimately fail because of duplicate references to the same BNState objects,
									// however it should work for the one example at hand
								if (word == state) {
									found = true;
									bncase.wordOffset = ws.start; // caution, might not work for multi-words
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only a stored group (id above -1) that is not marked for deletion is put into its document's
	 * list and allCaseGroups, through Expression.replaceByID.
	 */
	public void updateLists()
	{
		if (id > -1
			&& !isMarkedForDeletion()
			&& document != null
			&& document.getCaseGroups() != null) {
			Expression.replaceByID(document.getCaseGroups(), this);
			Expression.replaceByID(allCaseGroups, this);
		}
	}

	/**
	 * Return a clone for this object.
	 */

	public Object clone()
	{
		BNCaseGroup newgroup = new BNCaseGroup();
		copy(newgroup);
		return newgroup;
	}

	public void copy(BNCaseGroup newgroup)
	{
		copy(newgroup, document, annotator, textStart, textEnd);
	}

	/**
	 * Cases whose summary state is missing or null are not copied; the rest are cloned and
	 * re-pointed at the new group. Relations are not carried over.
	 */
	public void copy(BNCaseGroup newgroup, Document doc, Annotator annotator, int start, int end)
	{
		newgroup.document = doc;
		newgroup.annotator = annotator;
		newgroup.textStart = start;
		newgroup.textEnd = end;

		if (cases != null) {
			Enumeration e = cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (bncase.summaryState == null
					|| bncase.summaryState.isNull())
					continue;
				BNCase newcase = (BNCase)bncase.clone();
				newcase.caseGroup = newgroup;
				newgroup.cases = VUtils.add(newgroup.cases, newcase);
			}
		}
	}

	/**
	 * For each relation between two BNCases, every pair of distinct unifiable types, one type from
	 * each side, adds one to a sorted key. For example, types {A, X} on the subject and {B} on the
	 * modifier add one each to the keys for A,B and for X,B. Sorting makes the key the same
	 * whichever case is the subject.
	 */
	void storeTypeCooccurrenceCounts()
	{
		if (getSentences() != null) {
			for (RelSent rs : getSentences()) {
				if (rs.getSubject() instanceof BNCase
					&& rs.getModifier() instanceof BNCase) {
					BNCase case1 = (BNCase)rs.getSubject();
					BNCase case2 = (BNCase)rs.getModifier();
					for (TypeConstant tc1 : case1.getType().getUnifiableTypes()) {
						for (TypeConstant tc2 : case2.getType().getUnifiableTypes()) {
							if (tc1 != tc2) {
								Vector key = RelSent.getTermKey(tc1, tc2);
								Collections.sort(key);
								HUtils.incrementCount(typeCooccurrenceCountHash, key);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Counts every word pair inside each case, i < j, so a case with 3 words adds 3 pairs.
	 * Cross-case pairs, which grow as the product of the word counts, are added only when the
	 * group has fewer than 10 cases.
	 */
	public void storeWordCooccurrenceCounts()
	{
		for (BNCase bncase : getCases()) {
			if (bncase.getWords() != null) {
				for  (int i = 0; i < bncase.getWords().size() - 1; i++) {
					BNState state1 = bncase.getWords().elementAt(i);
					for  (int j = i + 1; j < bncase.getWords().size(); j++) {
						BNState state2 = bncase.getWords().elementAt(j);
						storeWordCooccurrenceCounts(state1, state2);
					}
				}
			}
		}
		if (getCases().size() < 10) {
			for (int i = 0; i < getCases().size() - 1; i++) {
				BNCase case1 = getCases().elementAt(i);
				for (int j = i + 1; j < getCases().size(); j++) {
					BNCase case2 = getCases().elementAt(j);
					if (case1.getWords() != null && case2.getWords() != null) {
						for (BNState state1 : case1.getWords()) {
							for (BNState state2 : case2.getWords()) {
								storeWordCooccurrenceCounts(state1, state2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Links the two states to each other and adds one under the sorted state pair and one under
	 * the sorted name pair. The name key is what the String overload reads, so "fever","cough" and
	 * "cough","fever" hit the same count.
	 */
	void storeWordCooccurrenceCounts(BNState state1, BNState state2)
	{
			state1.addCooccurringCaseState(state2);
			state2.addCooccurringCaseState(state1);
			Vector key = RelSent.getTermKey(state1, state2);
			Collections.sort(key);
			HUtils.incrementCount(wordCooccurrenceCountHash, key);
			key = new Vector(0);
			key.add(state1.getName());
			key.add(state2.getName());
			Collections.sort(key);
			HUtils.incrementCount(wordCooccurrenceCountHash, key);
	}

	/**
	 * The key is sorted the same way as in storeTypeCooccurrenceCounts, so argument order does not
	 * matter.
	 */
	public static int getTypeCooccurrenceCount(TypeConstant tc1, TypeConstant tc2)
	{
		Vector key = RelSent.getTermKey(tc1, tc2);
		Collections.sort(key);
		return HUtils.getCount(typeCooccurrenceCountHash, key);
	}

	public static int getWordCooccurrenceCount(Term t1, Term t2) {
		return 0;
	}

	public static int getWordCooccurrenceCount(BNState w1, BNState w2)
	{
		Vector key = RelSent.getTermKey(w1, w2);
		Collections.sort(key);
		return HUtils.getCount(wordCooccurrenceCountHash, key);
	}

	public static int getWordCooccurrenceCount(String w1, String w2) {
		Vector key = new Vector(0);
		key.add(w1);
		key.add(w2);
		Collections.sort(key);
		return HUtils.getCount(wordCooccurrenceCountHash, key);
	}

	/**
	 * When either template lacks a summary or topic head, the templates are taken to co-occur.
	 * Otherwise they co-occur if any of the four summary/topic-head name pairs has a count above
	 * zero, or if a stub state linked to the subject's topic head has a name that contains the
	 * modifier topic head's name.
	 */
	public static boolean templatesCooccur(BNTemplate stemplate, BNTemplate mtemplate)
	{
		boolean cooccurs = true;
		if (stemplate.getSummary() == null
			|| stemplate.getTopicHeadState() == null
			|| mtemplate.getSummary() == null
			|| mtemplate.getTopicHeadState() == null) {
			return cooccurs;
		}
		BNState subjectSummaryState = stemplate.getSummaryState().getBNState();
		BNState subjectTopicHeadState = stemplate.getTopicHeadState().getBNState();
		BNState modifierSummaryState = mtemplate.getSummaryState().getBNState();
		BNState modifierTopicHeadState = mtemplate.getTopicHeadState().getBNState();
		int sscount =
			getWordCooccurrenceCount(subjectSummaryState.getName(), modifierSummaryState.getName());
		int tscount =
			getWordCooccurrenceCount(subjectTopicHeadState.getName(), modifierSummaryState.getName());
		int stcount =
			getWordCooccurrenceCount(subjectSummaryState.getName(), modifierTopicHeadState.getName());
		int ttcount =
			getWordCooccurrenceCount(subjectTopicHeadState.getName(), modifierTopicHeadState.getName());
		boolean found = false;
		if (sscount > 0 || tscount > 0 || stcount > 0 || ttcount > 0)
			found = true;
		if (!found) {
			if (subjectTopicHeadState.getCooccurringCaseStates() != null) {
				for (BNState state : subjectTopicHeadState.getCooccurringCaseStates()) {
					if (state.isStub()
						&& state.getName().indexOf(modifierTopicHeadState.getName()) >= 0) {
						found = true;
						break;
					}
				}
			}
		}
		if (!found) 
			cooccurs = false;
		return cooccurs;
	}

	/**
	 * Sums the name-pair counts over the cross product of the two lists; it returns 0 if either
	 * list is null.
	 */
	public static int getWordCooccurrenceCount(Vector strings1, Vector strings2)
	{
		int count = 0;
		if (strings1 != null && strings2 != null) {
			Enumeration e1 = strings1.elements();
			while (e1.hasMoreElements()) {
				String word1 = (String)e1.nextElement();
				Enumeration e2 = strings2.elements();
				while (e2.hasMoreElements()) {
					String word2 = (String)e2.nextElement();
					count += getWordCooccurrenceCount(word1, word2);
				}
			}
		}
		return count;
	}

	/**
	 * Returns the share of state pairs whose names were ever counted together. For example, 3
	 * states give 3 pairs, and if 2 of them have a count the result is 2/3. Fewer than two states,
	 * or null, give 0.0f.
	 */
	public static float getWordCooccurrenceProbability(Vector<BNState> states)
	{
		if (states != null) {
			int pairCount = 0, cooccursCount = 0;
			for (int i = 0; i < states.size() - 1; i++) {
				ClassifierState state1 = states.elementAt(i);
				for (int j = i + 1; j < states.size(); j++) {
					ClassifierState state2 = states.elementAt(j);
					pairCount++;
					if (getWordCooccurrenceCount(state1.name, state2.name) > 0)
						cooccursCount++;
				}
			}
			if (pairCount > 0)
				return (new Float(cooccursCount)) / (new Float(pairCount));
		}
		return 0.0f;
	}

	/**
	 * Sorts the caller's vector in place by name before the lookup, so the caller sees the new
	 * order.
	 */
	public static ClassifierTree getBNTreeMatchingInputStates(Vector<BNState> states)
	{
		Collections.sort(states, new BNState.NameSorter());
		return stateBNTreeIndexHash.get(states);
	}

	/**
	 * Types are sorted with the same TypeSorter that storeStateBNTreeIndexes uses, so equal type
	 * sets give equal keys.
	 */
	public static ClassifierTree getBNTreeMatchingTermTypes(Vector<Term> terms)
	{
		Vector<TypeConstant> types = TypeConstant.getTypes(terms);
		Collections.sort(types, new TypeConstant.TypeSorter());
		return stateBNTreeIndexHash.get(types);
	}

	/**
	 * Resets the classifier tree state first, then indexes each group in allCaseGroups.
	 */
	public static void storeAllGroupIndexes()
	{
		ClassifierTree.initialize();
		Enumeration e = allCaseGroups.elements();
		while (e.hasMoreElements()) {
			BNCaseGroup group = (BNCaseGroup)e.nextElement();
			group.storeGroupIndexes();
		}
	}

	public void storeGroupIndexes()
	{
		// Cases are put in offset order before the index and count steps read them.
		Collections.sort(cases, new BNCase.OffsetSorter());
		addToTypeRelationCaseIndex();
		storeTypeCooccurrenceCounts();
		storeWordCooccurrenceCounts();
		storeStateBNTreeIndexes();
	}

	void storeStateBNTreeIndexes()
	{
		// A group read from MySQL has no trees yet, so they are built from its own cases and
		// relations.
		if (bnTrees == null)
			bnTrees = BNTree.create(this);
		if (bnTrees != null) {
			for (ClassifierTree tree : bnTrees) {
				stateBNTreeIndexHash.put(tree.getAllInputStates(), tree);
				Vector<TypeConstant> types = TypeConstant.getTypes(tree.getAllTerms());
				Collections.sort(types, new TypeConstant.TypeSorter());
				stateBNTreeIndexHash.put(types, tree);
			}
		}
	}

	/**
	 * Builds a compound index for search on all cases sorted by word offset.
	 */

	void buildContentSummaryIndex()
	{
		// Sorts a copy, so the cases field keeps its offset order.
		if (contentSummaryIndex == null) {
			Vector cases = new Vector(this.cases);
			Collections.sort(cases, new BNCase.WordOffsetSorter());
			contentSummaryIndex = Term.gatherUniqueTypes(cases);
		}
	}

	void addToTypeRelationCaseIndex()
	{
		// Requires relations and document text, since setCaseWordOffsets parses that text. Only a
		// group with at least two distinct types is filed, under both its content summary and its
		// relation types, and findGroupsByType looks it up by either key.
		if (getSentences() != null && document != null && document.getText() != null) {
			setCaseWordOffsets();
			buildContentSummaryIndex();
			if (contentSummaryIndex != null && contentSummaryIndex.size() >= 2) {
				VUtils.pushHashVector(typeRelationCaseIndexHash, contentSummaryIndex, this);
				Vector relationKey = RelSent.getUniqueTypes(getSentences());
				if (relationKey != null)
					VUtils.pushHashVector(typeRelationCaseIndexHash, relationKey, this);
			}
		}
	}

	void deleteFromTypeRelationCaseIndex()
	{
		// The group leaves every key it is filed under: its content-summary key and its relation
		// key, whose relations may be gone by now.
		if (contentSummaryIndex != null)
			for (Object key : new Vector(typeRelationCaseIndexHash.keySet()))
				VUtils.popHashVector(typeRelationCaseIndexHash, key, this);
	}

	/**
	 * Returns null when no group is filed under that exact key.
	 */
	public static Vector findGroupsByType(Vector content)
	{
		return (Vector)typeRelationCaseIndexHash.get(content);
	}

	/**
	 * Builds one group per interpretation. If any interpretation holds a tree that is not a
	 * BNTree, the whole call returns null and groups built so far are dropped, although their
	 * trees are already in the static tree index.
	 */
	public static Vector createFromInterpretations(
		Annotator annotator,
		Document document,
		Vector interps,
		int start, int end)
	{
		Vector groups = null;
		if (interps != null) {
			Enumeration e = interps.elements();
			while (e.hasMoreElements()) {
				ParseInterpretation interp = (ParseInterpretation)e.nextElement();
				// every tree of every interpretation must be a BNTree
				for (ClassifierTree tree : interp.getAllClassifierTrees()) {
					if (!(tree instanceof BNTree))
						return null;
				}
				BNCaseGroup group = new BNCaseGroup(annotator, document, start, end, interp);
				groups = VUtils.add(groups, group);
			}
		}
		return groups;
	}

	public boolean isGoldStandard()
	{
		// True only for DisagreementBNCaseGroup instances, whatever the annotator is.
		return this instanceof DisagreementBNCaseGroup;
	}

	public void addCase(BNCase bncase)
	{
		// Re-adding a case clears the group's deletion mark, so a group emptied and refilled is
		// not dropped on the next write.
		cases = VUtils.addIfNot(cases, bncase);
		bncase.caseGroup = this;
		setMarkedForDeletion(false);
		setMarkedForUpdate(true);
	}

	public void addCaseRelations(Vector relations)
	{
		// The group is flagged for update even when the list is null or empty.
		setMarkedForUpdate(true);
		if (relations != null && !relations.isEmpty()) {
			Enumeration e = relations.elements();
			while (e.hasMoreElements()) {
				BNCaseRelation cr = (BNCaseRelation)e.nextElement();
				if (!cr.isMarkedForDeletion())
					addCaseRelation(cr);
			}
		}
	}

	public void addCaseRelation(BNCaseRelation relation)
	{
		addIfNotSentence(relation);
		// Relations are re-sorted after every add, so the order holds for later iteration and
		// writes.
		Collections.sort(getSentences(), new BNCaseRelation.offsetSorter());
		relation.caseGroup = this;
	}

	/**
	 * Returns all of the unique words in a BNCaseGroup,
	 * NOT including stub words.
	 */

	public Vector gatherUniqueWords()
	{
		Vector words = null;
		if (cases != null) {
			Enumeration e = cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (bncase.words != null) {
					Enumeration we = bncase.words.elements();
					while (we.hasMoreElements()) {
						BNState word = (BNState)we.nextElement();
						if (!word.isStub())
							words = VUtils.addIfNot(words, word);
					}
				}
			}
		}
		return words;
	}

	/**
	 * Unlike gatherUniqueWords, stub states are kept here; both return null when nothing is found.
	 */
	public Vector gatherUniqueConcepts()
	{
		Vector concepts = null;
		if (cases != null) {
			Enumeration e = cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (bncase.concepts != null) {
					Enumeration ce = bncase.concepts.elements();
					while (ce.hasMoreElements()) {
						BNState concept = (BNState)ce.nextElement();
						concepts = VUtils.addIfNot(concepts, concept);
					}
				}
			}
		}
		return concepts;
	}

	/**
	 * Splits the offset-sorted cases into runs that share an offset. For example, offsets 0,0,1,3
	 * give [[a,b],[c],[d]]. A case with offset -1 seen before any larger offset joins the initial
	 * vector.
	 */
	public Vector gatherCasesByOffset()
	{
		Vector groups = new Vector(0);
		Collections.sort(cases, new BNCase.OffsetSorter());
		int lastoffset = -1;
		Vector group = new Vector(0); // place left dangling cases here
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			if (bncase.offset > lastoffset) {
				lastoffset = bncase.offset;
				if (!group.isEmpty())
					groups.add(group);
				group = new Vector(0);
			}
			group.add(bncase);
		}
		if (!group.isEmpty())
			groups.add(group);
		return groups;
	}

	/**
	 * The group counts as valid when at least one case not marked for deletion validates. An empty
	 * group is invalid, and the scan stops at the first valid case.
	 */
	public Object validate()
	{
		boolean containsValidCase = false;
		if (cases != null) {
			Enumeration e = cases.elements();
			while (!containsValidCase && e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (!bncase.isMarkedForDeletion()) {
					bncase.validate();
					if (bncase.isValid())
						containsValidCase = true;
				}
			}
		}
		Object o = containsValidCase ? null : "Contains no valid case";
		setValid(o == null);
		return null;
	}

	/**
	 * Concatenates each case's states in case order; returns null if no case has states.
	 */
	public Vector allStates()
	{
		Vector states = null;
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			states = VUtils.append(states, bncase.states);
		}
		return states;
	}

	public String toString()
	{
		return "[id=" + id + ",start=" + textStart
			+ ",end=" + textEnd + ",text=" + getText() + ",cases=" + cases + "]"; 
	}

	/**
	 * Renders the id, annotator id, document id (-1 without a document), span and an optional
	 * quoted comment, for example (12 3 45 100 140 "note").
	 */
	public String toLispString()
	{
		int docid = getDocument() != null ? getDocument().getId() : -1;
		String str = "(" + getId()
			+ " " + getAnnotator().getId()
			+ " " + docid
			+ " " + getTextStart()
			+ " " + getTextEnd();
			if (getComment() != null)
				str += " \"" + getComment() + "\"";
			str += ")";
		return str;
	}

	public String getText()
	{
		int start = textStart, end = textEnd;
		// Gold-standard documents store an inclusive end. For example, start 10 and end 14 give
		// substring(10, 15), which is 5 characters.
		if (document.isGoldStandard())
			end += 1;
		if (document.getText() != null
			&& end < document.getText().length())
			return document.getText().substring(start, end);
		return "NO TEXT";
	}

	// match the relation's cases to this group's cases by shared words

	public boolean connectingRelationsExist(BNCaseRelation cr)
	{
		if (getSentences() != null
				&& cr.getSubject() instanceof BNCase
				&& cr.getModifier() instanceof BNCase) {
			Vector words1 = ((BNCase)cr.getSubject()).words;
			Vector words2 = ((BNCase)cr.getModifier()).words;
			BNCase case1 = findBestMatchingBNCase(words1);
			BNCase case2 = findBestMatchingBNCase(words2);
			if (case1 != null && case2 != null)
				return BNCaseRelation.connectingRelationsExist(getSentences(), case1, case2);
		}
		return false;
	}

	/**
	 * The case with the most shared words wins and ties keep the earlier case. No overlap gives
	 * null.
	 */
	BNCase findBestMatchingBNCase(Vector words)
	{
		int bestcount = 0;
		BNCase bestcase = null;
		Enumeration e = cases.elements();
		while (e.hasMoreElements()) {
			BNCase bncase = (BNCase)e.nextElement();
			Vector v = SetUtils.intersection(words, bncase.words);
			if (v != null && v.size() > bestcount) {
				bestcase = bncase;
				bestcount = v.size();
			}
		}
		return bestcase;
	}

	/**
	 * Resets all indexes, then reads BNCaseGroups from MySQL.
	 */

	public static void readMySQL(Onyx onyx, Annotator annotator)
		throws Exception
	{
		initialize();
		AccessDB.bnCaseGroupReadMySQL(onyx, annotator);
		Collections.sort(allCaseGroups, new BNCaseGroupSorter());
	}

	/**
	 * Loads one document's groups without resetting the indexes, so it adds to what is already in
	 * memory.
	 */
	public static void readMySQL(Onyx onyx, Annotator annotator, Document document)
		throws Exception
	{
		AccessDB.bnCaseGroupReadMySQL(onyx, annotator, document);
	}

	/**
	 * Inserts this group, then writes its cases and relations.
	 */

	public void insertMySQL(Onyx onyx)
		throws Exception
	{
		AccessDB.bnCaseGroupInsertMySQL(onyx, this);
		updateLists();
		if (cases != null) {
			Enumeration e = new Vector(cases).elements();	// avoid concurrency errors
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				bncase.writeMySQL(onyx);
			}
			removeCasesMarkedForDeletion();
		}
		if (getSentences() != null) {
			Enumeration e = getSentences().elements();
			while (e.hasMoreElements()) {
				BNCaseRelation cr = (BNCaseRelation)e.nextElement();
				cr.writeMySQL(onyx);
			}
		}
	}

	/**
	 * Same order as insertMySQL, then the update flag is cleared.
	 */
	public void updateMySQL(Onyx onyx)
		throws Exception
	{
		AccessDB.bnCaseGroupUpdateMySQL(onyx, this);
		if (cases != null) {
			Enumeration e = cases.elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				bncase.writeMySQL(onyx);
			}
			removeCasesMarkedForDeletion();
		}
		if (getSentences() != null) {
			Enumeration e = getSentences().elements();
			while (e.hasMoreElements()) {
				BNCaseRelation cr = (BNCaseRelation)e.nextElement();
				cr.writeMySQL(onyx);
			}
		}
		setMarkedForUpdate(false);
	}

	/**
	 * Deletes the group row, each case and each relation, then remove() drops the group from the
	 * in-memory lists and indexes.
	 */
	public void deleteMySQL(Onyx onyx)
		throws Exception
	{
		deleteMySQL(onyx, "CASE_GROUPS");
		if (cases != null) {
			Enumeration e = new Vector(cases).elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				bncase.deleteMySQL(onyx);
			}
		}
		if (getSentences() != null) {
			Enumeration e = getSentences().elements();
			while (e.hasMoreElements()) {
				BNCaseRelation cr = (BNCaseRelation)e.nextElement();
				cr.deleteMySQL(onyx);
			}
		}
		remove();
	}

	/**
	 * SQL errors are printed and leave invalidateGS false.
	 */
	public void invalidateGoldStandard() {
		try {
			String sql = "update CASE_GROUPS set invalidateGS = ? where id=?";
			sql = sql.toLowerCase();
			PreparedStatement ps = (PreparedStatement)Onyx.ONYX.dbaccess.connection.prepareStatement(sql);
			ps.setBoolean(1, true);
			ps.setInt(2, id);
			ps.execute();
			ps.close();
			invalidateGS = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: relations are removed before the group leaves allCaseGroups and the index.
	 * Any exception is printed, and later steps are then skipped.
	 */
	public void remove()
	{
		try {
			removeCasesMarkedForDeletion();
			setValid(false);
			if (document != null && document.getCaseGroups() != null)
				document.getCaseGroups().remove(this);
			removeCaseRelations();
			allCaseGroups.remove(this);
			deleteFromTypeRelationCaseIndex();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Iterates a copy because removing a case can change this vector.
	 */
	public void removeCasesMarkedForDeletion()
		throws Exception
	{
		if (cases != null) {
			Enumeration e = new Vector(cases).elements();
			while (e.hasMoreElements()) {
				BNCase bncase = (BNCase)e.nextElement();
				if (bncase.isMarkedForDeletion())
					bncase.remove();
			}
		}
	}

	/**
	 * Works on a copy of allCaseGroups because writing a group marked for deletion can remove it.
	 * Disagreement groups are caught when the annotator is one of their annotators.
	 */
	public static void deleteAllAnnotatorCases(Onyx onyx, Annotator annotator)
		throws Exception
	{
		Enumeration e = new Vector(allCaseGroups).elements();
		while (e.hasMoreElements()) {
			BNCaseGroup group = (BNCaseGroup)e.nextElement();
			if (annotator.equals(group.annotator)) {
				group.setMarkedForDeletion(true);
				group.writeMySQL(onyx);
			} else if (group instanceof DisagreementBNCaseGroup) {
				DisagreementBNCaseGroup dgroup = (DisagreementBNCaseGroup)group;
				if (dgroup.annotators != null
					&& dgroup.annotators.contains(annotator)) {
					dgroup.setMarkedForDeletion(true);
					dgroup.writeMySQL(onyx);
				}
			}
		}
	}

	public void removeCaseRelation(BNCaseRelation cr)
	{
		try {
			if (getSentences() != null) {
				removeSentence(cr);
				// The relation's row is deleted through the global Onyx.ONYX connection.
				cr.deleteMySQL(Onyx.ONYX);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void removeCaseRelations()
	{
		// Runs until getSentences() returns null, removing the first relation and its row on each
		// pass.
		while (getSentences() != null) {
			BNCaseRelation cr = (BNCaseRelation)getSentences().firstElement();
			removeCaseRelation(cr);
		}
	}

	/**
	 * Groups with no cases are deleted from MySQL and memory; errors are printed and stop the
	 * scan.
	 */
	public static void removeEmptyGroups(Onyx onyx)
	{
		try {
			if (allCaseGroups != null) {
				Enumeration e = new Vector(allCaseGroups).elements();
				while (e.hasMoreElements()) {
					BNCaseGroup group = (BNCaseGroup)e.nextElement();
					if (group.cases == null || group.cases.isEmpty()) {
						group.deleteMySQL(onyx);
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

	}

	/**
	 * Looks up the stored row with the same annotator, document and span, and returns the first
	 * column of the first row, or -1 when there is none.
	 */
	public int findIDByContent(Onyx onyx)
		throws Exception
	{
		int id = -1;
		String sql = "select * from CASE_GROUPS where annotator=?" + " and document=?" + " and textstart=? and textend=?";
		sql = sql.toLowerCase();
		PreparedStatement ps = (PreparedStatement)onyx.dbaccess.connection.prepareStatement(sql);
		ps.setInt(1, annotator.id);
		ps.setInt(2, document.id);
		ps.setInt(3, textStart);
		ps.setInt(4, textEnd);
		ResultSet rs = ps.executeQuery();
		if (rs.first())
			id = rs.getInt(1);
		rs.close();
		ps.close();
		return id;
	}

	public static BNCaseGroup findByID(int id)
	{
		// An id of -1 means the case is not in any stored group.
		if (id == -1)
			return unattachedGroup;
		return (BNCaseGroup)Expression.findByID(allCaseGroups, id);
	}

	public static BNCaseGroup findByAnnotator(Vector groups, Annotator annotator)
	{
		if (groups != null) {
			Enumeration e = groups.elements();
			while (e.hasMoreElements()) {
				BNCaseGroup group = (BNCaseGroup)e.nextElement();
				if (annotator.equals(group.annotator))
					return group;
			}
		}
		return null;
	}

	// find a group whose text contains or overlaps the selected text position
	public static BNCaseGroup findByTextPosition(Vector groups, int start, int end, Annotator annotator, BNCaseGroup currentGroup)
	{
	    // if the current group overlaps the selected text, return it
		if (currentGroup != null
			&& SeqUtils.simpleOverlap(currentGroup.textStart, currentGroup.textEnd, start, end))
			return currentGroup;
	    // otherwise look for another BNCaseGroup
		if (groups != null) {
			Enumeration e = groups.elements();
			while (e.hasMoreElements()) {
				BNCaseGroup cg = (BNCaseGroup)e.nextElement();
				if (cg.sameAnnotator(annotator)
					&& (SeqUtils.contains(cg.textStart, cg.textEnd, start, end)
						|| SeqUtils.simpleOverlap(cg.textStart, cg.textEnd, start, end)))
					return cg;
			}
		}
		return null;
	}

	private boolean sameAnnotator(Annotator annotator)
	{
		if (annotator != null
			&& !annotator.equals(this.annotator)) return false;
		return true;
	}

	/**
	 * Returns the first overlapping group in vector order, other than this one, from any
	 * annotator.
	 */
	public BNCaseGroup findOneMatching(Vector groups)
	{
		Enumeration e = groups.elements();
		while (e.hasMoreElements()) {
			BNCaseGroup cg = (BNCaseGroup)e.nextElement();
			if (this != cg
				&& textOverlaps(cg)) {
				return cg;
			}
		}
		return null;
	}

	/**
	 * Collects the cases of every gold-standard group, in group order.
	 */
	public static Vector gatherAllGoldStandardCases()
	{
		Vector gsgroups = gatherGoldStandardGroups();
		Vector allgscases = null;
		if (gsgroups != null) {
			Enumeration e = gsgroups.elements();
			while (e.hasMoreElements()) {
				BNCaseGroup gs = (BNCaseGroup)e.nextElement();
				allgscases = VUtils.append(allgscases, gs.cases);
			}
		}
		return allgscases;
	}

	// write the gold standard groups not yet stored in MySQL

	public static void storeGoldStandardGroups()
	{
		try {
			Vector groups = gatherGoldStandardGroups();
			Enumeration e = groups.elements();
			while (e.hasMoreElements()) {
				BNCaseGroup group = (BNCaseGroup)e.nextElement();
				if (group.id == -1)
					group.writeMySQL(Onyx.ONYX);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Takes the groups of gold-standard annotators and, for each prepared set, its last element if
	 * that is a disagreement group, skipping duplicates. The result is sorted by text start, or is
	 * null.
	 */
	public static Vector gatherGoldStandardGroups()
	{
		Vector groups = null;
		Vector gsdocs = Document.gatherGoldStandardDocuments();
		// gather BNCaseGroups of gold standard annotators
		Enumeration e = gsdocs.elements();
		while (e.hasMoreElements()) {
			Document doc = (Document)e.nextElement();
			if (doc.getCaseGroups() != null) {
				Enumeration ge = doc.getCaseGroups().elements();
				while (ge.hasMoreElements()) {
					BNCaseGroup group = (BNCaseGroup)ge.nextElement();
					if (group.annotator.isGoldStandard())
						groups = VUtils.add(groups, group);
				}
			}
			// gather disagreement view gold standard DisagreementBNCaseGroups
			Vector gsets = FenneNo.prepareGroups(Annotator.getGoldStandardAnnotators(), doc);
			Enumeration ge = gsets.elements();
			while (ge.hasMoreElements()) {
				Vector set = (Vector)ge.nextElement();
				BNCaseGroup group = (BNCaseGroup)set.lastElement();
				if (group instanceof DisagreementBNCaseGroup)
					groups = VUtils.addIfNot(groups, group);
			}
		}
		if (groups != null)
			Collections.sort(groups, new BNCaseGroupSentenceSorter());
		return groups;
	}

	/**
	 * <p>Returns the other groups whose text overlaps this BNCaseGroup,
	 * at most one per annotator.</p>
	 */

	public Vector findAllMatching(Vector groups)
	{
		Vector matching = null;
		Vector annotators = VUtils.listify(annotator);
		Enumeration e = groups.elements();
		while (e.hasMoreElements()) {
			BNCaseGroup cg = (BNCaseGroup)e.nextElement();
			if (this != cg
				&& textOverlaps(cg)
				&& !annotators.contains(cg.annotator)) {
				matching = VUtils.add(matching, cg);
				annotators.add(cg.annotator);
			}
		}
		return matching;
	}

	public boolean textOverlaps(BNCaseGroup group)
	{
		// Groups in different documents never overlap, whatever their spans.
		if (document.equals(group.document)
			&& SeqUtils.simpleOverlap(textStart, textEnd, group.textStart, group.textEnd))
			return true;
		return false;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
		setMarkedForUpdate(true);
	}

	/**
	 * <p>Creates a vector of BNCases from a vector of BNCaseGroups.
	 * Used to access the states within all cases.</p>
	 */

	public static Vector gatherCases(Vector groups)
	{
		Vector allcases = new Vector(0);
		Enumeration ge = groups.elements();
		while (ge.hasMoreElements()) {
			BNCaseGroup group = (BNCaseGroup)ge.nextElement();
			Enumeration ce = group.cases.elements();
			while (ce.hasMoreElements()) {
				BNCase bncase = (BNCase)ce.nextElement();
				allcases.add(bncase);
			}
		}
		return allcases;
	}

	/**
	 * For example, "3,7" gives the groups with ids 3 and 7. A non-numeric entry throws
	 * NumberFormatException.
	 */
	public static Vector gatherGroupsFromIDString(String str)
	{
		Vector idstrs = StrUtils.stringList(str, ','); // strings of group IDs
		Vector groups = null;
		if (idstrs != null) {
			Enumeration e= idstrs.elements();
			while (e.hasMoreElements()) {
				String idstr = (String)e.nextElement();
				int id = Integer.parseInt(idstr);
				BNCaseGroup group = findByID(id);
				groups = VUtils.add(groups, group);
			}
		}
		return groups;
	}

	/**
	 * Compares text start only, so groups from different documents can tie.
	 */
	static public class BNCaseGroupSentenceSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNCaseGroup g1 = (BNCaseGroup)o1;
			BNCaseGroup g2 = (BNCaseGroup)o2;
			if (g1.textStart < g2.textStart)
				return -1;
			else if (g1.textStart > g2.textStart)
				return 1;
			else
				return 0;
		}
	}

	static public class BNCaseGroupAnnotatorSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNCaseGroup g1 = (BNCaseGroup)o1;
			BNCaseGroup g2 = (BNCaseGroup)o2;
			return g1.annotator.id < g2.annotator.id ? -1 : (g1.annotator.id > g2.annotator.id ? 1 : 0);
		}
	}

	static public class BNCaseGroupSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNCaseGroup g1 = (BNCaseGroup)o1;
			BNCaseGroup g2 = (BNCaseGroup)o2;
			return compareBNCaseGroups(g1, g2);
		}
	}

	static public class BNCaseGroupSetSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			Vector v1 = (Vector)o1;
			Vector v2 = (Vector)o2;
			BNCaseGroup g1 = (BNCaseGroup)v1.firstElement();
			BNCaseGroup g2 = (BNCaseGroup)v2.firstElement();
			return compareBNCaseGroups(g1, g2);
		}
	}

	/**
	 * Orders by document id, then by text start; groups that tie on both compare equal.
	 */
	static int compareBNCaseGroups(BNCaseGroup g1, BNCaseGroup g2)
	{
		if (g1.document.id < g2.document.id)
			return -1;
		else if (g1.document.id > g2.document.id)
			return 1;
		else if (g1.textStart < g2.textStart)
			return -1;
		else if (g1.textStart > g2.textStart)
			return 1;
		else
			return 0;
	}

	/**
	 * Must run before constructing or indexing groups, because the static hashes are null until it
	 * creates them.
	 */
	public static void initialize()
	{
		allCaseGroups = new Vector(0);
		DisagreementBNCaseGroup.initialize();
		Document.clearCaseGroups();
		typeCooccurrenceCountHash = new Hashtable();
		wordCooccurrenceCountHash = new Hashtable();
		typeRelationCaseIndexHash = new Hashtable();
		contentHash = new Hashtable();
		stateBNTreeIndexHash = new Hashtable();
		unattachedGroup = new BNCaseGroup();
	}

	public Annotator getAnnotator() {
		return annotator;
	}

	public void setAnnotator(Annotator annotator) {
		this.annotator = annotator;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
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

	public Vector<BNCase> getCases() {
		return cases;
	}

	public void setCases(Vector<BNCase> cases) {
		this.cases = cases;
	}

	public Vector<BNTree> getBnTrees() {
		return bnTrees;
	}

	public void setBnTrees(Vector<BNTree> bnTrees) {
		this.bnTrees = bnTrees;
	}

	public Vector<Token> getWordTokens() {
		return wordTokens;
	}

	public void setWordTokens(Vector<Token> wordTokens) {
		this.wordTokens = wordTokens;
	}

}
