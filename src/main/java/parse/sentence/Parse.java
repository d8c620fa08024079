/*
 * Parses one sentence into phrases over a chart, picks the best phrase that spans the whole
 * sentence, and can turn that phrase's classifier interpretation into relation sentences in a
 * knowledge base. Each constructor fixes the word tokens and calls initializeSentence. That method
 * records the lower-cased text and the classifier states of every token span, builds StringDef
 * entries for usable spans, files them by start position, and creates the Chart. doParse then
 * seeds phrases from multi-word classifier states, Topaz annotations, UMLS structures, inflection
 * runs and tooth-location runs, most of which lock the StringDefs they cover, before
 * gatherRemainingPhrases builds phrases for what is left and expandPhrases grows them best-first.
 * When no phrase spans the sentence, doPiecedParse joins non-overlapping interpreted phrases into
 * a pieced one.
 */
package parse.sentence;

import asl.KB;
import asl.expression.Expression;
import asl.expression.Signature;
import asl.expression.form.sentence.GraphEdge;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.Domain;
import asl.expression.term.ObjConstant;
import asl.expression.term.Term;
import asl.expression.term.UserObject;
import asl.expression.term.Variable;

import conText.ConTextPattern;
import conText.ConTextPatternWrapper;

import document.Document;
import document.Header;
import document.Sentence;

import function.classifier.Classifier;
import function.classifier.ClassifierState;
import function.classifier.ClassifierStateWrapper;
import function.classifier.ClassifierTemplate;
import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.BNTemplate;
import function.classifier.conceptmodel.BNTree;
import function.classifier.conceptmodel.ParseInterpretation;
import function.classifier.umls.CUIClassifier;
import function.classifier.umls.CUIState;
import function.classifier.umls.CUIStructure;
import function.classifier.umls.CUIStructureWrapper;
import function.classifier.umls.CUITemplate;
import function.classifier.umls.CUITree;
import function.classifier.umls.UMLSStructures;

import grammar.Grammar;
import grammar.GrammarLinkInstance;
import grammar.GrammarRule;
import grammar.GrammarRuleComponent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import evveRo.Analysis;
import evveRo.Annotation;
import evveRo.CompoundWordAnnotation;
import evveRo.ConceptAnnotation;
import evveRo.TaggedConceptAnnotation;

import knowledge.KnowledgeBase;
import knowledge.ontology.TypeConstant;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import tokenizer.Token;

import utilities.SetUtils;
import utilities.StrUtils;
import utilities.VUtils;

/**
 * The span tables are filled once by the constructor, so an object is tied to one sentence. The
 * static fields, and the static counters that doParse resets, are shared by every instance.
 */
public class Parse
{

    /**
     * Only word tokens, as Token.gatherWordTokens filters them. Its size becomes length, and its
     * indices are the inclusive positions used by StringDef start and end, by stringHash keys and
     * by Phrase ranges.
     */
    public Vector<Token> wordTokens = null;
    public Sentence sentenceObject = null;
    /**
     * In the Sentence constructors this is the sentence's own text. In the token constructors it
     * is rebuilt by concatenating the word tokens. gatherIndexFinderPhrases cuts substrings from
     * it with token character offsets.
     */
    public String sentence = null;
    public Phrase sentencePhrase = null;
    /**
     * Candidates for sentencePhrase: whole-sentence phrases that expandPhrases collects, plus the
     * pieced phrase from doPiecedParse. selectBestSentence reorders this vector in place.
     */
    public Vector sentencePhrases = null;
    /**
     * doParse(boolean) changes this only for one call and then sets it back to true.
     */
    public boolean doInterpret = true;
    boolean prohibitNonCotrainedConcepts = false;
    public boolean doParseDebug = false;
    public boolean isGrammatical = false;
    /**
     * Set by gatherWrappedStates, and 0 when there are no tokens. parseRangeEnd is length - 1, so
     * it becomes -1 for an empty token list.
     */
    public int length = 0;
    public int parseRangeStart = 0;
    public int parseRangeEnd = 0;
    /**
     * The key is "start:end" with inclusive word-token indices, which gatherStringDefs splits on
     * ':'. The value is the lower-cased concatenation of those tokens, so key "1:2" holds the text
     * of tokens 1 and 2.
     */
    public Hashtable stringHash = new Hashtable();
    /**
     * The keys include ParseInterpretation, template and tree objects. Each list keeps its phrases
     * in insertion order, and the ConText lookups read only the first phrase.
     */
    public Hashtable<Object, Vector<Phrase>> interpCoveringPhraseHash = new Hashtable<Object, Vector<Phrase>>();
    public Vector stringDefs = new Vector(0);
    /**
     * Uses the same "start:end" keys as stringHash and maps each to a Vector of
     * ClassifierStateWrapper for that span.
     */
    public Hashtable wrappedStateHash = null;
    public Vector wrappedStates = null;
    /**
     * Holds one slot per start position, and each slot lists only the StringDefs that carry
     * classifier states. The linear search reads these slots.
     */
    public Vector definedStringDefs = new Vector(0);
    /**
     * Holds one slot per start position listing every StringDef starting there, in
     * StringDef.Sorter order. Code that reads slot.firstElement() therefore takes the first
     * StringDef in that order.
     */
    public Vector<Vector> indexedStringDefs = new Vector(0);
    int[] nextLegalDefinedIndex = null;
    int[] previousLegalDefinedIndex = null;
    boolean[] isClosedSet = null;
    Vector caseGroupStringDefs = null;
    Vector multiWordStates = null;
    /**
     * Agenda that expandPhrases consumes from the front after sorting it by goodness.
     */
    Vector phraseProcessList = new Vector(0);
    /**
     * gatherGrammarRulesCoveringWord scans this to find the rules of phrases that span a word.
     */
    public Vector<Phrase> allPhrases = new Vector(0);
    public Chart chart = null;
    long startTime = 0;
    boolean doDebug = false;
    Vector binaryStringDefLinks = null;
    /**
     * expandPhrases sets this once any phrase it pops covers the parse range.
     */
    boolean containsCoveringPhrases = false;
    /**
     * Gets the phrases of type "string" that processStringDef builds.
     */
    Vector stringPhrases = null;
    public Vector nonBreakingPositions = null;
    public Vector rejectedPhrases = null;
    int interpIteration = 0;
    Domain domain = null;
    /**
     * Defaults from KnowledgeBase.KB. A constructor replaces them only when given non-null values,
     * and does so before initializeSentence, which calls grammar.getStringRuleComponents.
     */
    public Grammar grammar = KnowledgeBase.KB.grammar;
    public Lexicon lexicon = KnowledgeBase.KB.lexicon;
    public int[] commaPositions = { -1, -1, -1, -1, -1, -1, -1, -1 };
    int commaPositionIndex = 0;
    /**
     * initializeSentence replaces this with a new CUIClassifier when UMLS interpretation is on.
     * That happens before gatherWrappedStates asks the classifier for span states.
     */
    public Classifier classifier = BNLite.staticBNLite;
    
    /**
     * Stays null unless some span text matched a ConText pattern in gatherWrappedStates. When it
     * is null, addConTextFeatures and isConTextNegated return at once.
     */
    Vector<ConTextPatternWrapper> conTextPatternWrappers = null;
    // When set, phrase expansion is not limited by the number of sorts
    // and the process list is not sorted.
    static public boolean doExhaustiveParse = false;

    /**
     * doParse sets this to the running object at its start and back to null at its end, so code
     * reached during parsing can find the current parse.
     */
    static public Parse currentParse = null;

    /**
     * Leaves wordTokens null and runs no initializeSentence, so no span tables, StringDefs or
     * chart exist until a caller sets them.
     */
    public Parse()
    {
    }

    public Parse(Domain domain, Vector<Token> tokens, Lexicon lexicon, Grammar grammar)
    {
	this.domain = domain;
	if (lexicon != null)
	    this.lexicon = lexicon;
	if (grammar != null)
	    this.grammar = grammar;
	// The text is rebuilt from the filtered word tokens, so it can differ from the text those
	// tokens came from.
	this.wordTokens = Token.gatherWordTokens(tokens);
	this.sentence = Token.stringListConcat(this.wordTokens);
	initializeSentence();
    }

    /**
     * Uses the KnowledgeBase lexicon and grammar defaults.
     */
    public Parse(Domain domain, Vector tokens)
    {
	this.domain = domain;
	this.wordTokens = Token.gatherWordTokens(tokens);
	this.sentence = Token.stringListConcat(this.wordTokens);
	initializeSentence();
    }

    public Parse(Sentence sentence, Lexicon lexicon, Grammar grammar)
    {
	this.sentence = sentence.text;
	this.sentenceObject = sentence;
	// The domain comes from the sentence's header document, so sentence.header and its document
	// must both be non-null.
	this.domain = sentence.header.document.getDomain();
	if (lexicon != null)
	    this.lexicon = lexicon;
	if (grammar != null)
	    this.grammar = grammar;
	this.wordTokens = Token.gatherWordTokens(sentence.tokens);
	initializeSentence();
    }

    public Parse(Sentence sentence)
    {
	this.sentence = sentence.text;
	this.sentenceObject = sentence;
	this.domain = sentence.header.document.getDomain();
	this.wordTokens = Token.gatherWordTokens(sentence.tokens);
	initializeSentence();
    }

    public Parse(Domain domain, String sentence)
    {
	this(domain, sentence, null, null);
    }

    /**
     * A null domain is replaced by the Onyx domain before it is used for tokenizing.
     */
    public Parse(Domain domain, String sentence, Lexicon lexicon, Grammar grammar)
    {
	this.sentence = sentence;
	if (domain == null)
	    domain = Onyx.ONYX.getDomain();
	this.domain = domain;
	if (lexicon != null)
	    this.lexicon = lexicon;
	if (grammar != null)
	    this.grammar = grammar;
	// Tokenizes the raw text by wrapping it in a new Document and keeping only its word tokens.
	Document doc = new Document(null, domain, this.sentence);
	this.wordTokens = Token.gatherWordTokens(doc.getTokens());
	initializeSentence();
    }

    public void doParse(boolean doInterpret)
    {
	this.doInterpret = doInterpret;
	doParse();
	// Restoring true means a later plain doParse call interprets again.
	this.doInterpret = true;
    }

    public void doParse()
    {
	currentParse = this;
	// The link-instance counter starts from zero for each parse.
	GrammarLinkInstance.grammarLinkInstanceCount = 0;
	// The property is read on every parse. Only the exact string "true" enables the prohibition; a
	// missing property disables it.
	String prohibitSetting = Onyx.ONYX.getProperties().getProperty("prohibitNonCotrainedConcepts");
	setProhibitNonCotrainedConcepts("true".equals(prohibitSetting));
	// Parses built from text or tokens get a Sentence here, because gatherTopazPhrases reads
	// sentenceObject and its tokens.
	if (this.sentenceObject == null)
	{
	    this.sentenceObject = new Sentence(sentence);
	    sentenceObject.setTokens(getWordTokens());
	}
	if (this.wordTokens == null)
	    return;
	// Done before any tree is created in this parse, along with resetting the tree counter and the
	// ClassifierTree state.
	removeParseRelatedSignatures();
	ClassifierTree.classifierTreeCount = 0;
	ClassifierTree.initialize();
	this.startTime = System.currentTimeMillis();
	// The specialised gatherers run first. Multi-word, Topaz, UMLS and tooth phrases lock the
	// StringDefs they span, and processStringDef skips locked ones, so gatherRemainingPhrases
	// builds no competing phrases for those spans.
	gatherMultiWordStatePhrases();
	gatherTopazPhrases();
	gatherIndexFinderPhrases();
	gatherProgrammaticPhrases();
	gatherRemainingPhrases();
	expandPhrases();
	selectBestSentence();
	// With no whole-sentence phrase the parse counts as ungrammatical, and a pieced phrase is
	// tried instead.
	if (sentencePhrase == null)
	{
	    isGrammatical = false;
	    doPiecedParse();
	} else
	{
	    isGrammatical = true;
	}
	if (sentencePhrase != null)
	{
	    if (sentencePhrase.hasInterpretation())
	    {
		ParseInterpretation interp = sentencePhrase.getInterpretation();
		interp.reinstantiateWithStubs();
	    }
	}

	currentParse = null;
    }

    /**
     * Skips the chart and grammar expansion. Interpreted phrases come from chaining adjacent
     * StringDefs whose trees unify, and then the best sentence phrase is chosen as in doParse.
     */
    public void doParseWithoutGrammar()
    {
	removeParseRelatedSignatures();
	BNTree.initialize();
	BNTree.allTreesAreValid = true;		// ignore validity relationships when trees are not constrained by grammar
	gatherLinearInterpretedPhrases();
	selectBestSentence();
	if (sentencePhrase == null)
	    doPiecedParse();
	// The flag is static, so it is turned back off here to keep it from affecting later
	// grammar-driven parses.
	BNTree.allTreesAreValid = false;
    }

    /**********************************************************************
     * Removes ClassifierTree/ClassifierTemplate/RelSent/GraphEdge signatures.
     **********************************************************************/
    static public void removeParseRelatedSignatures()
    {
	// Both parse entry points call this before any ClassifierTree is created for the sentence.
	ClassifierTree.classifierTreeCount = 0;
	Signature.removeClassSignatures(ClassifierTree.class);
	Signature.removeClassSignatures(ClassifierTemplate.class);
	Signature.removeClassSignatures(RelSent.class);
	Signature.removeClassSignatures(GraphEdge.class);
    }

    /**********************************************************************
     * Adds the parse interpretation as a sentence.
     **********************************************************************/
    public void addInterpretation(KB kb, Vector conditions)
    {
	// Does nothing unless a sentence phrase with an interpretation exists. sentenceObject and its
	// header must be non-null, because the current document is taken from them.
	if (hasInterpretation())
	{
	    ParseInterpretation interp = getInterpretation();
	    RelSent rs = null;
	    Document.setCurrentDocument(sentenceObject.header.document);
	    for (Enumeration te = interp.trees.elements(); te.hasMoreElements();)
	    {
		ClassifierTree tree = (ClassifierTree) te.nextElement();
		// The map is rebuilt for each tree, so a relation sentence can only be rewritten with
		// terms of the same tree. A subject or modifier from elsewhere maps to null.
		Hashtable hash = new Hashtable();
		for (Enumeration bne = tree.allTerms.elements(); bne.hasMoreElements();)
		{
		    Term term = (Term) bne.nextElement();
		    // Each term is wrapped in a new UserObject. The wrapper is what enters the knowledge
		    // base, and hash lets the tree's relation sentences be rewritten to use it.
		    UserObject uo = new UserObject(term);
		    hash.put(term, uo);
		    if (term instanceof BNTemplate)
		    {
			BNTemplate template = (BNTemplate) term;
			// Condition and report templates are both tied to the sentence and to the document.
			// Only conditions also get ConText, section, ordering and is_condition facts.
			if (template.getType().isCondition() || template.getType().isReport())
			{
			    rs = new RelSent("sentence_of", uo, sentenceObject);
			    kb.initializeAndAddForm(rs);
			    rs = new RelSent("document_contains", sentenceObject.header.document, uo);
			    kb.initializeAndAddForm(rs);
			}
			if (template.getType().isCondition())
			{
			    addConTextFeatures(kb, uo);
			    addSectionFeatures(kb, uo);
			    Document.addOrderedCondition(uo);
			    rs = new RelSent("is_condition", uo);
			    kb.initializeAndAddForm(rs);
			    // addIfNot adds to the caller's vector; a new one, made when it is null, is not seen there.
			    conditions = VUtils.addIfNot(conditions, uo);
			}
		    }
		}
		if (tree.getSentences() != null)
		{
		    for (Enumeration se = tree.getSentences().elements(); se.hasMoreElements();)
		    {
			rs = (RelSent) se.nextElement();
			String rname = rs.getRelation().getName();
			if (rname != null)
			    rname = rname.toLowerCase();
			// Only relations whose two ends are object constants are copied. The relation name is
			// lower-cased, and the two ends are swapped for their UserObject wrappers.
			if (rs.getSubject() instanceof ObjConstant && rs.getModifier() instanceof ObjConstant)
			{
			    UserObject suo = (UserObject) hash.get(rs.getSubject());
			    UserObject muo = (UserObject) hash.get(rs.getModifier());
			    rs = new RelSent(rname, suo, muo);
			    kb.initializeAndAddForm(rs);
			}
		    }
		}
	    }
	}
    }

    /**********************************************************************
     * Adds ConText features.
     **********************************************************************/
    void addConTextFeatures(KB kb, UserObject uo)
    {
	if (conTextPatternWrappers == null)
	    return;
	// uo.getObject() is the term wrapped in addInterpretation, so the lookup uses the same key
	// that covering phrases were stored under.
	Vector<Phrase> phrases = interpCoveringPhraseHash.get(uo.getObject());
	if (phrases != null)
	{
	    // Only the first phrase stored for the term supplies the ConText relations. Each pattern
	    // value becomes a one-place relation on the user object.
	    Phrase phrase = phrases.firstElement();
	    Vector<ConTextPattern> patterns = phrase.getConTextRelations();
	    if (patterns != null)
	    {
		RelSent rs = null;
		for (ConTextPattern pattern : patterns)
		{
		    rs = new RelSent(pattern.getValue(), uo);
		    kb.initializeAndAddForm(rs);
		}
	    }
	}
    }

    /**********************************************************************
     * Adds section features.
     **********************************************************************/
    void addSectionFeatures(KB kb, UserObject uo)
    {
	// Only a historical header adds a fact, section_character with a new "historical" UserObject.
	// Other headers add nothing.
	if ((getSentenceObject() != null) && (getSentenceObject().getHeader() != null))
	{
	    Header header = getSentenceObject().getHeader();
	    if (header.isHistorical())
	    {
		RelSent rs = new RelSent("section_character", uo, new UserObject("historical"));
		kb.initializeAndAddForm(rs);
	    }
	}
    }

    /**********************************************************************
     * Returns true if the specified template is negated by ConText rules.
     **********************************************************************/
    public boolean isConTextNegated(ClassifierTemplate template)
    {
	if (conTextPatternWrappers == null)
	    return false;
	if (!template.getType().isCondition())
	    return false;
	// Non-condition templates are never reported as negated. A condition counts as negated when
	// any wrapper finds a negation pattern for its first covering phrase.
	Vector<Phrase> phrases = interpCoveringPhraseHash.get(template);
	if (phrases != null)
	{
	    Phrase phrase = phrases.firstElement();
	    for (ConTextPatternWrapper wrapper : conTextPatternWrappers)
	    {
		ConTextPattern pattern = wrapper.getConTextPattern(phrase);
		if ((pattern != null) && pattern.isNegation())
		{
		    return true;
		}
	    }
	}
	return false;
    }

    public boolean hasInterpretation()
    {
	return this.sentencePhrase != null && this.sentencePhrase.hasInterpretation();
    }

    /**
     * Returns null both when no sentence phrase was chosen and when the chosen one has no
     * interpretation.
     */
    public ParseInterpretation getInterpretation()
    {
	if (hasInterpretation())
	    return this.sentencePhrase.interpretation;
	else
	    return null;
    }

    public Vector getAllClassifierTrees()
    {
	if (this.sentencePhrase != null && this.sentencePhrase.hasInterpretation())
	    return this.sentencePhrase.interpretation.getAllClassifierTrees();
	else
	    return null;
    }

    /**
     * Linear scan over all wrappers. It returns the userData of the first wrapper that holds the
     * state and has userData, and null when none matches or wrappedStates is null.
     */
    public Object getStateUserObject(ClassifierState state)
    {
	if (wrappedStates != null)
	{
	    for (Enumeration e = wrappedStates.elements(); e.hasMoreElements();)
	    {
		ClassifierStateWrapper wrapper = (ClassifierStateWrapper) e.nextElement();
		if (wrapper.states.contains(state) && wrapper.userData != null)
		    return wrapper.userData;
	    }
	}
	return null;
    }

    private void processStringDef(StringDef sd)
    {
	Phrase phrase = null;

	// Locked StringDefs are skipped. Setting processed before building phrases makes any further
	// call for the same StringDef a no-op.
	if (sd.locked || sd.processed)
	    return;
	sd.processed = true;
	for (Enumeration pe = sd.types.elements(); pe.hasMoreElements();)
	{
	    String ptype = (String) pe.nextElement();
	    // A StringDef with states gets one phrase per type for each unlocked wrapper, each phrase
	    // carrying just that wrapper. Without states, the shorter constructor builds one plain
	    // phrase per type.
	    if (sd.states != null)
	    {
		for (Enumeration se = sd.states.elements(); se.hasMoreElements();)
		{
		    ClassifierStateWrapper wrapper = (ClassifierStateWrapper) se.nextElement();
		    if (!wrapper.locked)
		    {
			phrase = new Phrase(this, sd, sd.string, ptype, sd.start, sd.end, VUtils.listify(wrapper), null, null);
		    }
		}
	    } else
		phrase = new Phrase(this, sd, ptype, null);
	    if ("string".equals(ptype))
		stringPhrases = VUtils.add(stringPhrases, phrase);
	}
    }

    void printStats()
    {
	long nummilliseconds = System.currentTimeMillis() - startTime;
	int pcount = chart.getPhraseCount();

	System.out.println(new StringBuilder().append("Milliseconds=").append(nummilliseconds).append(",Words=")
		.append(length).append(",Phrases=").append(pcount).append(",BNTreeCount=")
		.append(ClassifierTree.classifierTreeCount).toString());

    }

    /**
     * A sentence "pain" with no chosen phrase prints as <"pain>.
     */
    public String toString()
    {
	String str = "<\"" + sentence;
	if (sentencePhrase != null)
	    str += sentencePhrase;
	str += ">";
	return str;
    }

    // Sets sentencePhrase to the best of sentencePhrases.
    void selectBestSentence()
    {
	// When there are no candidates, sentencePhrase keeps its old value, which doParse reads as
	// null and treats as ungrammatical.
	if (sentencePhrases != null)
	{
	    Collections.sort(sentencePhrases, new Expression.GoodnessSorter());
	    sentencePhrase = (Phrase) sentencePhrases.firstElement();
	}
    }

    // After the parse function is called, this call gathers all distinct
    // interpretations of the sentence phrases, sorted by goodness.
    public Vector gatherDistinctSentenceInterpretations()
    {
	Vector interps = null;

	if (sentencePhrases != null)
	{
	    for (Enumeration e = sentencePhrases.elements(); e.hasMoreElements();)
	    {
		Phrase sphrase = (Phrase) e.nextElement();

		// addIfNot keeps an interpretation shared by several sentence phrases from being listed
		// twice, and phrases without one are skipped.
		if (sphrase.interpretation != null)
		    interps = VUtils.addIfNot(interps, sphrase.interpretation);
	    }
	}
	if (interps != null)
	    Collections.sort(interps, new ParseInterpretation.GoodnessSorter());

	return interps;
    }
    
    void expandPhrases()
    {
	// numsorts counts loop passes, not only sorts. The guard allows passes while it is 0 through
	// 200, so at most 201 phrases are taken unless the parse is exhaustive.
	boolean end = false;
	int lastsize = 0, numsorts = 0;

	while (!end && !this.phraseProcessList.isEmpty() &&
		(numsorts <= 200 || doExhaustiveParse))
	{
	    // Re-sorts only when the agenda grew since the last pop, because removing the head leaves
	    // the rest in order. For example, 5 phrases become 4 after a pop; if expansion then adds
	    // 3, the size is 7, which is more than 4, so the list is sorted again.
	    if (!doExhaustiveParse && this.phraseProcessList.size() > lastsize)
	    {
		Collections.sort(this.phraseProcessList, new Expression.GoodnessSorter());
	    }
	    ++numsorts;
	    Phrase phrase = (Phrase) this.phraseProcessList.firstElement();
	    this.phraseProcessList.remove(0);
	    lastsize = this.phraseProcessList.size();
	    // A phrase covering the whole sentence is kept as a candidate instead of being expanded.
	    // The search stops early once more than 10 candidates exist.
	    if (phrase.coversParseRange)
		containsCoveringPhrases = true;
	    if (phrase.coversSentenceRange)
	    {
		this.sentencePhrases = VUtils.add(this.sentencePhrases, phrase);
		if (sentencePhrases.size() > 10)
		    end = true;
	    } else
		phrase.expand();
	}
    }

    void gatherSimplePhrases()
    {
    }

    /**********************************************************************
     * Gathers remaining Phrase instances.
     **********************************************************************/
    void gatherRemainingPhrases()
    {
	// Runs over stringDefs in StringDef.Sorter order. StringDefs locked by the earlier gatherers
	// produce nothing.
	for (Enumeration e = this.stringDefs.elements(); e.hasMoreElements();)
	{
	    StringDef sd = (StringDef) e.nextElement();
	    processStringDef(sd);
	}
    }

    /**
     * Returns null for spans that have no stringHash entry, such as spans whose token
     * concatenation was null.
     */
    String getString(int start, int end)
    {
	String key = new StringBuilder().append(start).append(":").append(end).toString();
	return (String) this.stringHash.get(key);
    }

    public boolean doParseDebug()
    {
	return doParseDebug;
    }

    /**
     * The order matters: the classifier is chosen first, then gatherWrappedStates fills stringHash
     * and wrappedStateHash, and gatherStringDefs then reads both before the Chart is built.
     */
    public void initializeSentence()
    {
	if (Onyx.useUMLSForInterpretation())
	    classifier = new CUIClassifier();
	String debugSetting = Onyx.ONYX.properties.getProperty("doParseDebug");
	doParseDebug = "true".equals(debugSetting);
	gatherWrappedStates();
	gatherStringDefs();
	chart = new Chart(this);
	this.parseRangeStart = 0;
	this.parseRangeEnd = this.length - 1;
    }

    /**********************************************************************
     * Gathers ClassifierStateWrapper instances. It does this by tying
     * word combinations with states wrapped by the Word object.
     **********************************************************************/
    void gatherWrappedStates()
    {
	String substr = null, key = null;
	Vector v = null, subTokens = null, states = null, wrappers = null;
	Iterator li = null;
	ClassifierStateWrapper wrapper = null;

	// All tables are reset first. With null tokens they stay null and length stays 0, and
	// gatherStringDefs then returns at its own null check.
	this.stringHash = null;
	this.wrappedStateHash = null;
	this.wrappedStates = null;
	this.length = 0;
	if (this.wordTokens == null)
	    return;
	this.length = this.wordTokens.size();
	this.stringHash = new Hashtable();
	this.wrappedStateHash = new Hashtable();
	// Wrappers that tokens carry are filed under their single-token key. A token missing from
	// wordTokens gets index -1 and key "-1:-1".
	wrappers = Token.getClassifierStateWrappers(wordTokens);
	if (wrappers != null)
	{
	    for (li = wrappers.iterator(); li.hasNext();)
	    {
		wrapper = (ClassifierStateWrapper) li.next();
		int index = this.wordTokens.indexOf(wrapper.token);
		key = ClassifierStateWrapper.getStartEndKey(index, index);
		v = VUtils.listify(wrapper);
		this.wrappedStateHash.put(key, v);
		this.wrappedStates = VUtils.add(this.wrappedStates, wrapper);
	    }
	}
	// Visits every span with i <= j, so n tokens give n(n+1)/2 spans; 3 tokens give 6. For each
	// span it records the text, collects ConText patterns and queries the classifier.
	for (int i = 0; i < this.wordTokens.size(); ++i)
	{
	    for (int j = this.wordTokens.size() - 1; j >= i; --j)
	    {
		subTokens = VUtils.subVector(this.wordTokens, i, j + 1);
		Token firstToken = (Token) subTokens.firstElement();
		Token lastToken = (Token) subTokens.lastElement();
		substr = Token.stringListConcat(subTokens);
		if (substr != null)
		{
		    substr = substr.toLowerCase();
		    key = ClassifierStateWrapper.getStartEndKey(i, j);
		    this.stringHash.put(key, substr);
		    this.conTextPatternWrappers = VUtils.append(conTextPatternWrappers,
			    ConTextPattern.getPatternWrappers(substr, i, j));
		    states = classifier.getPhraseWrappedStates(domain, substr, i, j, firstToken.getStart(),
			    lastToken.getEnd());
		    // A non-null classifier result for a single-token span replaces the token's own
		    // wrapper list in wrappedStateHash. The earlier wrappers stay listed in wrappedStates.
		    if (states != null)
		    {
			this.wrappedStateHash.put(key, states);
			this.wrappedStates = VUtils.append(this.wrappedStates, states);
		    }
		}
	    }
	}
    }

    /**
     * Builds the same "start:end" form that getString uses, so (2, 4) gives "2:4".
     */
    String getClassifierWrapperStringKey(int start, int end)
    {
	return new StringBuilder().append(start).append(":").append(end).toString();
    }

    public void gatherStringDefs()
    {
	String substr, key;
	Vector v, states, gcomps;
	int start, end;
	if (this.stringHash == null)
	    return;
	// Hashtable keys come out in no fixed order, which is why stringDefs is sorted once the loop
	// ends.
	for (Enumeration e = this.stringHash.keys(); e.hasMoreElements();)
	{
	    key = (String) e.nextElement();
	    v = StrUtils.stringList(key, ':');
	    start = Integer.parseInt((String) v.elementAt(0));
	    end = Integer.parseInt((String) v.elementAt(1));
	    substr = (String) this.stringHash.get(key);
	    states = (Vector) wrappedStateHash.get(key);
	    gcomps = this.grammar.getStringRuleComponents(substr);
	    // A StringDef is made only for a single token or for a span the grammar has string rule
	    // components for. Other multi-word spans get none, even when they carry classifier states.
	    if (gcomps != null || start == end)
	    {
		Vector<Token> subTokens = (Vector<Token>) VUtils.subVector(this.wordTokens, start, end + 1);
		int textStart = subTokens.firstElement().getStart();
		int textEnd = subTokens.lastElement().getEnd();
		StringDef sd = new StringDef(this, substr, start, end, textStart, textEnd, states);
		this.stringDefs.add(sd);
		if (gcomps != null)
		{
		    sd.types = VUtils.add(sd.types, "string");
		    for (Enumeration ge = gcomps.elements(); ge.hasMoreElements();)
		    {
			GrammarRuleComponent gcomp = (GrammarRuleComponent) ge.nextElement();
			// Every grammar rule with a string component matching this span is pointed at this
			// parse.
			gcomp.rule.currentParse = this;
		    }
		}
		// A single token takes its word's parts of speech, with "adj" added for "do". A comma with
		// no word becomes "conj", and a non-word token uses its type string.
		if (start == end)
		{
		    Token token = this.wordTokens.elementAt(start);
		    if (token.word != null)
		    {
			sd.types = VUtils.append(sd.types, token.word.partsOfSpeech);
			if ("do".equals(substr))
			    sd.types.add("adj");
		    } else if (token.isComma())
		    {
			sd.types = VUtils.add(sd.types, "conj");
		    } else if (!token.isWord())
		    {
			sd.types = VUtils.add(sd.types, token.getTypeString());
		    }
		}
		// A StringDef left untyped is marked guessed and given the grammar's guessed type list.
		if (sd.types == null)
		{
		    sd.guessed = true;
		    sd.types = Grammar.GUESSED_TYPES;
		}
	    }
	    // Each wrapper of a multi-word span goes to multiWordStates whether or not a StringDef was
	    // made for the span, and gatherMultiWordStatePhrases builds on these.
	    if (states != null && start < end)
	    {
		for (Enumeration se = states.elements(); se.hasMoreElements();)
		{
		    ClassifierStateWrapper wrapper = (ClassifierStateWrapper) se.nextElement();
		    this.multiWordStates = VUtils.add(this.multiWordStates, wrapper);
		}
	    }
	}
	Collections.sort(this.stringDefs, new StringDef.Sorter());
	arrangeStringDefs();
    }

    void arrangeStringDefs()
    {
	Vector slot = null;

	// Makes one empty slot per token before filling, so elementAt(sd.start) is in range for every
	// StringDef of this sentence.
	for (int i = 0; i < this.wordTokens.size(); ++i)
	{
	    this.definedStringDefs.add(new Vector(0));
	    this.indexedStringDefs.add(new Vector(0));
	}
	for (Enumeration e = this.stringDefs.elements(); e.hasMoreElements();)
	{
	    StringDef sd = (StringDef) e.nextElement();
	    // stringDefs is already sorted, so each slot receives its StringDefs in sorter order.
	    slot = this.indexedStringDefs.elementAt(sd.start);
	    slot.add(sd);
	    if (sd.states != null)
	    {
		slot = (Vector) definedStringDefs.elementAt(sd.start);
		slot.add(sd);
	    }
	}
    }

    /**
     * Inflection runs are gathered before tooth runs, and inflection phrases lock nothing.
     */
    void gatherProgrammaticPhrases()
    {
	gatherInflections();
	gatherToothLocations();
    }

    /**********************************************************************
     * Gathers inflection sequences.
     **********************************************************************/
    private void gatherInflections()
    {
	Vector slot, children, vars;
	StringDef sd;
	Phrase p;

	for (int i = 0; i < this.length; ++i)
	{
	    slot = this.indexedStringDefs.elementAt(i);
	    if (slot.size() > 0)
	    {
		sd = (StringDef) slot.firstElement();
		// Only the first StringDef in a slot is tested, both to start a run and to extend it.
		if (sd.getInflectionComponentType() != null)
		{
		    children = null;
		    vars = null;
		    String ptype;
		    // i advances with j, so the outer scan resumes after the run. For a run at positions 2
		    // and 3 that breaks at 4, the outer loop continues at 5. Position 4 could not have
		    // started a run, because its type check already failed.
		    for (int j = sd.start; j < this.length; ++j, ++i)
		    {
			Vector wrappers;
			slot = this.indexedStringDefs.elementAt(j);
			if (slot.size() > 0)
			{
			    sd = (StringDef) slot.firstElement();
			    ptype = sd.getInflectionComponentType();
			    // Adverbs can continue a run as "adv", but they cannot start one, since the outer
			    // test needs an inflection type. An empty slot is passed over without ending the
			    // run.
			    if (ptype == null && sd.isAdverb())
				ptype = "adv";
			    if (ptype == null)
				break;
			    p = null;
			    wrappers = classifier.getPhraseWrappedStates(this.domain, sd.string, sd.start, sd.end,
				    sd.textStart, sd.textEnd);
			    // A member with classifier states gets an interpretation built from the first
			    // state of its first wrapper. Otherwise it becomes a plain phrase.
			    if (wrappers != null)
			    {
				ClassifierStateWrapper wrapper = (ClassifierStateWrapper) wrappers.firstElement();
				ParseInterpretation interp = ParseInterpretation
					.create(wrapper.states.firstElement());
				p = new Phrase(this, sd, sd.string, ptype, sd.start, sd.end, wrappers, interp,
					null);
			    } else
				p = new Phrase(this, sd, sd.string, ptype, sd.start, sd.end, null, null, null);
			    children = VUtils.add(children, p);
			    vars = VUtils.add(vars, new Variable(ptype, p));
			}
		    }
		    // The run's member phrases become the children of one "infl" phrase, each bound to a
		    // Variable named by its type.
		    p = new Phrase(this, "infl", "generated-inflection", children, vars);
		}
	    }
	}
    }

    /**********************************************************************
     * Gathers Phrase instances that specify tooth locations. These phrases
     * are unclassified and include BNTree instances ANDed together. These
     * are generally tagged as "np:conj".
     **********************************************************************/
    private void gatherToothLocations()
    {
	// Nothing is done when no network named "tooth location" exists.
	BNLite toothnet = BNLite.findByName("tooth location");
	if (toothnet == null)
	    return;
	BNNode toothnode = BNNode.findByName(toothnet, "tooth number");
	Vector slot, tswrappers = null;
	ClassifierStateWrapper tswrapper = null;
	StringDef sd;
	BNTree tree;
	boolean matched;
	int start = -1, end;

	for (int i = 0; i < this.length; ++i)
	{
	    slot = this.indexedStringDefs.elementAt(i);
	    if (slot.size() > 0)
	    {
		sd = (StringDef) slot.firstElement();
		tswrapper = sd.findNodeStateWrapper(toothnode);
		matched = false;
		// A run starts at the word "number" or at a token with a tooth-number state. It continues
		// over further tooth states, conjuncts, "number" and "numbers". An empty slot neither
		// continues nor ends it.
		if (start == -1)
		{
		    if ("number".equals(sd.string))
		    {
			start = i;
			matched = true;
		    } else if (tswrapper != null)
		    {
			start = i;
			tswrappers = VUtils.add(tswrappers, tswrapper);
			matched = true;
		    }
		} else
		{
		    if (tswrapper != null)
		    {
			tswrappers = VUtils.add(tswrappers, tswrapper);
			matched = true;
		    } else if (sd.isConjunct() || "number".equals(sd.string) || "numbers".equals(sd.string))
			matched = true;
		}
		if (start != -1)
		{
		    // The run closes at the first token that does not match, or at the last token. For
		    // "number 3 and 4 removed", where 3 and 4 carry tooth states, the run closes at
		    // "removed" with end 3.
		    if (!matched || i == this.length - 1)
		    {
			end = matched ? i : (i - 1);
			// Only runs with at least two tooth states produce a phrase: an "np" tagged "conj",
			// holding one tree per tooth state. A single tooth state yields nothing.
			if (tswrappers != null && tswrappers.size() > 1)
			{
			    Vector trees = new Vector(0);
			    for (Enumeration e = tswrappers.elements(); e.hasMoreElements();)
			    {
				tswrapper = (ClassifierStateWrapper) e.nextElement();
				tree = (BNTree) classifier.createTree(tswrapper.states);
				if (tree != null)
				    trees.add(tree);
			    }
			    ParseInterpretation pinterp = ParseInterpretation.create(trees);
			    new Phrase(this, null, getString(start, end), "np", start, end, tswrappers,
				    pinterp, VUtils.listify("conj"));
			    // Locks every StringDef that starts inside the run and ends by its end, so later
			    // gatherers build no phrases over those positions.
			    for (int j = start; j <= end; ++j)
			    {
				slot = indexedStringDefs.elementAt(j);
				if (slot.size() > 0)
				    for (int k = 0; k < slot.size(); ++k)
				    {
					sd = (StringDef) slot.elementAt(k);
					if (sd.end <= end)
					    sd.doLock();
				    }
			    }
			}
			tswrappers = null;
			start = -1;
		    }
		}
	    }
	}
    }

    /**********************************************************************
     * Gathers Phrase instances that represent word sequences that
     * are covered exclusively by ClassifierStateWrapper instances.
     * The ClassifierTree is thus derived from those instances.
     * These include phrases that represent multiple teeth.
     **********************************************************************/
    private void gatherMultiWordStatePhrases()
    {
	Vector allpaths, path;
	ClassifierStateWrapper wrapper;
	StringDef startsd, endsd;
	String str, ptype;
	BNTree tree;
	ParseInterpretation pinterp;
	Vector wrappedstates;

	// Only wrappers that gatherStringDefs collected from multi-word spans are used here.
	if (this.multiWordStates == null)
	    return;
	for (Enumeration e = this.multiWordStates.elements(); e.hasMoreElements();)
	{
	    wrapper = (ClassifierStateWrapper) e.nextElement();
	    // Gets the StringDef sequence over the wrapper's token range. The phrase spans the first
	    // StringDef's start to the last one's end.
	    allpaths = gatherStringDefPaths(wrapper.start, wrapper.end);
	    if (allpaths != null)
		for (Enumeration pe = allpaths.elements(); pe.hasMoreElements();)
		{
		    path = (Vector) pe.nextElement();
		    // Spans whose StringDefs give no phrase type are skipped, and so are wrappers whose
		    // states give no tree or interpretation.
		    ptype = StringDef.determineType(path);
		    if (ptype != null)
		    {
			str = StringDef.stringConcat(path);
			startsd = (StringDef) path.firstElement();
			endsd = (StringDef) path.lastElement();
			tree = (BNTree) this.classifier.createTree(wrapper.states);
			if (tree != null)
			{
			    pinterp = ParseInterpretation.create(tree);
			    if (pinterp != null)
			    {
				wrappedstates = VUtils.listify(wrapper);
				Phrase p = new Phrase(this, null, str, ptype, startsd.start, endsd.end, wrappedstates,
					pinterp, null);
				p.hasMultiWordStates = true;
				// Locking the sequence keeps gatherRemainingPhrases from building separate phrases
				// over the words this multi-word state covers.
				StringDef.doLock(path);
			    }
			}
		    }
		}
	}
    }

    /**********************************************************************
     * Gathers all possible StringDef instance sequences between the
     * specified start and end locations, which are absolute indices.
     **********************************************************************/
    private Vector gatherStringDefPaths(int start, int end)
    {
	Vector paths = null, v, path;
	StringDef sd;

	// Returns a list holding one path: every StringDef starting at start through end, in slot
	// order, including overlapping ones. For slot 1 [A] and slot 2 [B], the result is [[A, B]]. It
	// returns null when no StringDef starts in the range.
	for (int i = start; i <= end; ++i)
	{
	    v = this.indexedStringDefs.elementAt(i);
	    for (Enumeration e = v.elements(); e.hasMoreElements();)
	    {
		sd = (StringDef) e.nextElement();
		if (paths == null)
		{
		    paths = VUtils.listify(VUtils.listify(sd));
		} else
		{
		    for (Enumeration pe = paths.elements(); pe.hasMoreElements();)
		    {
			path = (Vector) pe.nextElement();
			path.add(sd);
		    }
		}
	    }
	}
	return paths;
    }

    /**********************************************************************
     * Gathers topaz phrases.
     **********************************************************************/
    private void gatherTopazPhrases()
    {
	// Nothing is done without an Onyx Topaz analysis.
	if (Onyx.ONYX.getTopazAnalysis() == null)
	    return;
	Analysis analysis = Onyx.ONYX.getTopazAnalysis();
	Vector<Annotation> annotations = analysis.gatherCoreConcepts(getSentenceObject());
	String str;
	if (annotations != null)
	{
	    for (Annotation annotation : annotations)
	    {
		// A tagged annotation is replaced by its first source annotation that is a concept or a
		// compound word, when there is one.
		if (annotation instanceof TaggedConceptAnnotation)
		{
		    for (Annotation sub : annotation.getSourceAnnotations())
		    {
			if ((sub instanceof ConceptAnnotation) || (sub instanceof CompoundWordAnnotation))
			{
			    annotation = sub;
			    break;
			}
		    }
		}
		// The CUI comes from the annotation or from its "cui" property, lower-cased. Annotations
		// without a CUI, or whose tokens give no phrase type, are skipped.
		String cui = annotation.getCui();
		if (cui == null)
		    cui = annotation.getStringProperty("cui");
		if (cui != null)
		    cui = cui.toLowerCase();
		// The annotation's token indices both slice sentenceObject.tokens and serve as the
		// phrase's start and end.
		int firstIndex = annotation.getTokenStart();
		int lastIndex = annotation.getTokenEnd();
		Vector<Token> tokens = new Vector<Token>(sentenceObject.tokens.subList(firstIndex, lastIndex + 1));
		String ptype = Token.determinePhraseType(tokens);
		if ((cui != null) && (ptype != null))
		{
		    Vector<CUIState> cuiStates = null;
		    Vector<Word> words = VUtils.gatherFields(tokens, "word");
		    for (Word word : words)
		    {
			if (word.getStates() != null)
			{
			    boolean added = false;
			    for (ClassifierState state : word.getStates())
			    {
				if ((state instanceof CUIState) && !added)
				{
				    cuiStates = VUtils.add(cuiStates, state);
				    added = true;
				}
			    }
			}
		    }
		    // The first UMLS structure for the CUI becomes the template. Summary probability and
		    // goodness are both set to 1.0, so these phrases compete at full strength.
		    Vector<CUIStructure> css = UMLSStructures.getUMLSStructures().getCUIStructures(cui);
		    CUIStructure cp = css.firstElement();
		    CUITemplate template = new CUITemplate(cp, null);
		    template.getSummaryState().setProbability(1.0f);
		    CUITree tree = new CUITree(template);
		    ParseInterpretation interp = new ParseInterpretation(tree);
		    interp.setGoodness(1.0f);
		    str = getString(annotation.getTokenStart(), annotation.getTokenEnd());
		    Phrase phrase = new Phrase(this, null, str, ptype, firstIndex, lastIndex, null, interp, null);
		    // Locks the annotated span so gatherRemainingPhrases builds nothing over it.
		    StringDef.setLocked(this, firstIndex, lastIndex, true);
		    // The annotation is kept on the phrase, and getSmallestCoveringPhrase favours phrases
		    // that carry such an object.
		    phrase.setUserObject(annotation);
		}
	    }
	}
    }

    /**********************************************************************
     * Gathers CUIStructure-based phrases.
     **********************************************************************/
    private void gatherIndexFinderPhrases()
    {
	Vector<CUIStructureWrapper> cws = UMLSStructures.getUMLSStructures().getCUIStructuresFromTokens(getWordTokens());
	// The structures found from the word tokens are reduced to covering ones before phrases are
	// made.
	cws = UMLSStructures.getUMLSStructures().getCoveringCuiStructures(cws);
	if (cws != null)
	{
	    for (ListIterator li = cws.listIterator(); li.hasNext();)
	    {
		CUIStructureWrapper cw = (CUIStructureWrapper) li.next();
		TypeConstant utype = cw.getCuiStructure().getType();
		// Only condition and location structures become phrases.
		if (!utype.isCondition() && !utype.isLocation())
		    continue;
		Token firstToken = cw.tokens.firstElement();
		Token lastToken = cw.tokens.lastElement();
		int firstIndex = getWordTokens().indexOf(firstToken);
		int lastIndex = getWordTokens().indexOf(lastToken);
		Word lastWord = lastToken.getWord();
		String ptype = null;
		// The last word decides the type: a noun gives "np" and otherwise an adjective gives "ap",
		// so a word that is both becomes "np". Any other last word, or a token not found among the
		// word tokens, skips the structure.
		if (lastWord != null)
		{
		    if (lastWord.isNoun())
			ptype = "np";
		    else if (lastWord.isAdjective())
			ptype = "ap";
		}
		// Each word contributes at most its first CUIState, and a BNState on a head node marks the
		// span as covered by the BN states.
		if ((firstIndex >= 0) && (lastIndex >= 0) && (lastWord != null) && (ptype != null))
		{
		    Vector<Word> words = VUtils.gatherFields(cw.tokens, "word");
		    Vector<CUIState> cuiStates = null;
		    boolean coversBNStates = false;
		    for (Word word : words)
		    {
			if (word.getStates() != null)
			{
			    boolean added = false;
			    for (ClassifierState state : word.getStates())
			    {
				if (state instanceof CUIState)
				{
				    if (!added)
				    {
					cuiStates = VUtils.add(cuiStates, state);
					added = true;
				    }
				} else if ((state instanceof BNState) && state.getNode().isHead())
				    coversBNStates = true;
			    }
			}
		    }
		    // The token end offset is inclusive, hence + 1, so tokens at characters 4 through 8
		    // give substring(4, 9).
		    String str = sentence.substring(firstToken.start, lastToken.end + 1);
		    // A span holding a head BN state gets no CUI phrase and is not locked.
		    if (!coversBNStates)
		    {
			CUITemplate template = new CUITemplate(cw.getCuiStructure(), cuiStates);
			template.getSummaryState().setProbability(1.0f);
			CUITree tree = new CUITree(template);
			ParseInterpretation interp = new ParseInterpretation(tree);
			interp.setGoodness(1.0f);
			new Phrase(this, null, str, ptype, firstIndex, lastIndex, null, interp, null);
			StringDef.setLocked(this, firstIndex, lastIndex, true);
		    }
		}
	    }
	}
    }

    /**********************************************************************
     * Gathers linearly-arranged interpreted phrases, regardless
     * of grammar rules. This permits an interpretation to be derived
     * when no grammar rules are available.
     **********************************************************************/
    void gatherLinearInterpretedPhrases()
    {
	Vector allinterps = new Vector(0);
	LinearPhraseInterp interp = null;
	ParseInterpretation pinterp = null;

	// Seeds come only from StringDefs with states, since definedStringDefs lists no others.
	for (int i = 0; i < this.definedStringDefs.size(); ++i)
	{
	    Vector slot = (Vector) this.definedStringDefs.elementAt(i);
	    for (Enumeration e = slot.elements(); e.hasMoreElements();)
	    {
		StringDef sd = (StringDef) e.nextElement();
		// A seed must be unlocked and carry a word-level phrase type. Each of its wrappers gives a
		// BNTree that starts its own search.
		if (!sd.locked)
		    if (VUtils.containsAny(sd.types, Grammar.WORD_LEVEL_PHRASE_TYPES))
		    {
			for (Enumeration se = sd.states.elements(); se.hasMoreElements();)
			{
			    ClassifierStateWrapper sw = (ClassifierStateWrapper) se.nextElement();
			    BNTree tree = BNTree.create(sw.states);
			    if (tree != null)
			    {
				interp = new LinearPhraseInterp(tree, sd);
				linearInterpretedPhraseSearch(interp, allinterps);
			    }
			}
		    }
	    }
	}
	// Every chain the search collected is considered, seeds included. Chains whose type cannot be
	// determined are dropped.
	for (Enumeration e = allinterps.elements(); e.hasMoreElements();)
	{
	    interp = (LinearPhraseInterp) e.nextElement();
	    interp.determineType();
	    if (interp.ptype != null)
	    {
		// The chain's wrappers are always locked. Its StringDefs are locked only when the
		// interpretation is single-case.
		ClassifierStateWrapper.doLock(interp.wrappedStates);
		String str = StringDef.stringConcat(interp.stringdefs);
		int start = ((StringDef) interp.stringdefs.firstElement()).start;
		int end = ((StringDef) interp.stringdefs.lastElement()).end;
		pinterp = new ParseInterpretation(interp.bntree);
		new Phrase(this, null, str, interp.ptype, start, end, interp.wrappedStates, pinterp, null);
		if (pinterp.isSingleCase())
		    StringDef.doLock(interp.stringdefs);
	    }
	}
    }

    /**********************************************************************
     * Gathers sentences from all interpretations.
     **********************************************************************/
    public Vector gatherInterpretationSentences()
    {
	Vector sentences = null;
	// Passing null for both type lists means no phrase types are named for filtering.
	Vector phrases = gatherBestInterpretedPhrases(null, null);

	if (phrases != null)
	{
	    for (Enumeration e = phrases.elements(); e.hasMoreElements();)
	    {
		Phrase phrase = (Phrase) e.nextElement();
		if (phrase.interpretation.allSentences != null)
		{
		    for (Enumeration se = phrase.interpretation.allSentences.elements(); se.hasMoreElements();)
		    {
			RelSent rs = (RelSent) se.nextElement();
			// A relation sentence shared by several phrases is kept once.
			sentences = VUtils.addIfNot(sentences, rs);
		    }
		}
	    }
	}
	return sentences;
    }

    /**********************************************************************
     * Gathers a collection of GrammarRule instances that cover
     * the word represented by the specified BNState instance.
     **********************************************************************/
    public Vector<GrammarRule> gatherGrammarRulesCoveringWord(BNState state)
    {
	// The state's name is matched without case against the word tokens.
	String word = state.getName().toLowerCase();
	Hashtable<GrammarRule, GrammarRule> hash = new Hashtable();
	if (getWordTokens() != null)
	{
	    int index = -1;
	    // The loop stops at the first matching token, so only the first occurrence of a repeated
	    // word is used.
	    for (int i = 0; index < 0 && i < getWordTokens().size(); ++i)
	    {
		if (word.equals(getWordTokens().elementAt(i).getString().toLowerCase()))
		{
		    index = i;
		}
	    }
	    if (index >= 0)
	    {
		// Every phrase with a rule whose range includes that token contributes its rule. The hash
		// removes duplicates, and the returned order follows the hash keys. For state "Pain" in
		// "chest pain", a phrase over tokens 0 through 1 with rule R contributes R.
		for (Phrase phrase : getAllPhrases())
		{
		    if (phrase.getRule() != null)
		    {
			if ((phrase.getStart() <= index) && (index <= phrase.getEnd()))
			{
			    hash.put(phrase.getRule(), phrase.getRule());
			}
		    }
		}
	    }
	}
	// Returns null, not an empty vector, when no rule covers the word.
	if (!hash.isEmpty())
	    return new Vector<GrammarRule>(hash.keySet());
	else
	    return null;
    }

    /**********************************************************************
     * Gathers the best interpreted phrases within this Parse object.
     * These are phrases that are unique in regard to interpreted
     * ClassifierTree objects. Only one phrase is selected per each
     * interpretation. If allowableNonTerminalTypes or allowableTerminalTypes
     * is not null, only phrases with corresponding phrase types are
     * considered. Allowing for both non-terminal and terminal types
     * permits interpreted sentences to be formed as sentences that include
     * such phrases.
     **********************************************************************/
    public Vector gatherBestInterpretedPhrases(Vector allowableNonTerminalTypes, Vector allowableTerminalTypes)
    {
	Vector phrases = null;
	Phrase best = null;

	for (Enumeration e = interpCoveringPhraseHash.keys(); e.hasMoreElements();)
	{
	    Object key = e.nextElement();
	    // Templates and trees are keys too; only interpretations are taken.
	    if (!(key instanceof ParseInterpretation))
		continue;
	    ParseInterpretation interp = (ParseInterpretation) key;
	    Vector v = interpCoveringPhraseHash.get(interp);
	    // Phrases of an allowed non-terminal type are preferred. Only when none exist are the
	    // terminal types tried.
	    Vector allowed = VUtils.findIfContainingField(v, "ptype", allowableNonTerminalTypes);
	    if (allowed == null)
		allowed = VUtils.findIfContainingField(v, "ptype", allowableTerminalTypes);
	    // One best phrase is kept per interpretation. The thinning then drops phrases that a
	    // better phrase covers, and the rest are sorted by start.
	    best = (Phrase) Expression.findBest(allowed);
	    phrases = VUtils.add(phrases, best);
	}
	if (phrases != null)
	{
	    phrases = thinPhrases(phrases);
	    Collections.sort(phrases, new Phrase.StartPositionSorter());
	}
	return phrases;
    }

    /**********************************************************************
     * Recursively derives interpreted phrases according to the BNTree
     * derived from the specified LinearPhraseInterp object. Each candidate
     * is added to the input allInterps Vector, and the search continues
     * with the StringDef instances that follow it.
     **********************************************************************/
    public void linearInterpretedPhraseSearch(LinearPhraseInterp interp, Vector allinterps)
    {
	StringDef nextsd = null, lastsd = null;
	LinearPhraseInterp newinterp = null;
	BNTree tree, newtree;
	Vector slot;

	// Every chain is recorded before it is extended, so prefixes are candidates too.
	allinterps.add(interp);
	lastsd = (StringDef) interp.stringdefs.lastElement();
	// Each recursion moves the chain end forward by at least one token, so the depth is bounded by
	// the sentence length. The search stops when the chain reaches the last token.
	if (lastsd.end + 1 < this.length)
	{
	    // When the next position has StringDefs with states, every unlocked one of a valid linear
	    // type is tried. So is a preposition, if the chain holds none yet.
	    slot = (Vector) this.definedStringDefs.elementAt(lastsd.end + 1);
	    if (slot.size() > 0)
	    {
		for (Enumeration e = slot.elements(); e.hasMoreElements();)
		{
		    nextsd = (StringDef) e.nextElement();
		    if (!nextsd.locked)
			if (VUtils.containsAny(nextsd.types, Grammar.VALID_LINEAR_PHRASE_TYPES)
				|| (!interp.containsPreposition && nextsd.isPreposition()))
			{
			    for (Enumeration se = nextsd.states.elements(); se.hasMoreElements();)
			    {
				ClassifierStateWrapper sw = (ClassifierStateWrapper) se.nextElement();
				tree = BNTree.create(sw.states);
				// Each wrapper's tree is unified with the chain's tree, and only successful
				// unifications are extended. Every branch is kept, so the number of chains can
				// grow as the product of the options at each position.
				newtree = (BNTree) tree.unify(interp.bntree, tree);
				if (newtree != null)
				{
				    newinterp = new LinearPhraseInterp(newtree, interp, nextsd);
				    linearInterpretedPhraseSearch(newinterp, allinterps);
				}
			    }
			}
		}
	    } else
	    {
		// When the next position has no states, its first StringDef joins without changing the
		// tree, but only if it is a determinant or the chain's first preposition.
		slot = (Vector) this.indexedStringDefs.elementAt(lastsd.end + 1);
		nextsd = (StringDef) slot.firstElement();
		if ((nextsd.isPreposition() && !interp.containsPreposition) || nextsd.isDeterminant())
		{
		    newinterp = new LinearPhraseInterp(interp.bntree, interp, nextsd);
		    linearInterpretedPhraseSearch(newinterp, allinterps);
		}
	    }
	}
    }

    /**********************************************************************
     * Creates a "pieced" Phrase from those within the Chart.
     **********************************************************************/
    private void doPiecedParse()
    {
	// If no interpreted phrase exists, sentencePhrase stays null.
	Vector phrases = gatherMaximalInterpretedPhrases();
	if (phrases != null)
	{
	    // The pieced phrase is both chosen as sentencePhrase and appended to the candidate list.
	    sentencePhrase = new Phrase(this, "pieced", phrases);
	    this.sentencePhrases = VUtils.add(this.sentencePhrases, sentencePhrase);
	}
    }

    /**********************************************************************
     * Returns a Vector of Phrase instances, sorted by start position
     * that do not overlap and that collectively cover the largest
     * portion of the parsed sentence. If the goal is to maximize the
     * coverage (which is laid out in the previous statement), the
     * Phrase collection would likely result in having shorter Phrases
     * that still add coverage. For this reason, between phrases that
     * would otherwise be equivalent, the one with the greater goodness
     * is selected.
     **********************************************************************/
    public Vector gatherMaximalInterpretedPhrases()
    {
	Phrase phrase = null;
	Vector phrases = null, input = null, allInputs = null, phraseInputs = null;
	Vector sortedPhrases = null;
	ParseInterpretation interp, oldinterp;
	Hashtable interpHash = new Hashtable();
	boolean isCovered;

	for (Enumeration e = this.interpCoveringPhraseHash.keys(); e.hasMoreElements();)
	{
	    Object key = e.nextElement();
	    if (key instanceof ParseInterpretation)
	    {
		interp = (ParseInterpretation) key;
		// Each interpretation is reduced to the sorted names of its inputs. Two interpretations
		// with the same names produce equal Vectors, which are equal Hashtable keys.
		input = interp.getAllInputs();
		input = VUtils.gatherFields(input, "name");
		Collections.sort(input);
		oldinterp = (ParseInterpretation) interpHash.get(input);
		// For each name set, only the interpretation with the strictly higher goodness replaces
		// the stored one, so the first seen wins a tie.
		if (oldinterp == null || interp.getGoodness() > oldinterp.getGoodness())
		    interpHash.put(input, interp);
		allInputs = VUtils.addIfNot(allInputs, input);
	    }
	}
	if (allInputs != null)
	{
	    // Name sets are then taken in LengthSorter order. A set sharing any name with one already
	    // kept is dropped.
	    Collections.sort(allInputs, new VUtils.LengthSorter());
	    phraseInputs = new Vector(0);
	    for (Enumeration e = allInputs.elements(); e.hasMoreElements();)
	    {
		input = (Vector) e.nextElement();
		isCovered = false;
		for (Enumeration pe = phraseInputs.elements(); !isCovered && pe.hasMoreElements();)
		{
		    Vector phraseInput = (Vector) pe.nextElement();
		    if (SetUtils.intersects(phraseInput, input))
			isCovered = true;
		}
		if (!isCovered)
		    phraseInputs.add(input);
	    }
	    for (Enumeration e = phraseInputs.elements(); e.hasMoreElements();)
	    {
		input = (Vector) e.nextElement();
		interp = (ParseInterpretation) interpHash.get(input);
		phrase = findBestInterpretedPhrase(interp);
		phrases = VUtils.add(phrases, phrase);
	    }
	    if (phrases != null)
	    {
		Collections.sort(phrases, new Phrase.StartPositionSorter());
		// Phrases are kept greedily by start position, and one is dropped when it starts at or
		// before the last kept end. For 0-2, 2-4 and 5-6, the phrases 0-2 and 5-6 are kept.
		int lastend = -1;
		for (Enumeration e = phrases.elements(); e.hasMoreElements();)
		{
		    phrase = (Phrase) e.nextElement();
		    if (phrase.start > lastend)
		    {
			sortedPhrases = VUtils.add(sortedPhrases, phrase);
			lastend = phrase.end;
		    }
		}
	    }
	}
	return sortedPhrases;
    }

    /**********************************************************************
     * Finds the best phrase with the specified ParseInterpretation
     * object. This object is used to compare Phrase instances to one
     * another.
     **********************************************************************/
    public Phrase findBestInterpretedPhrase(ParseInterpretation interp)
    {
	Phrase best = null;
	Vector phrases = null;

	// Returns null for a null interpretation. Otherwise it returns the best of the phrases stored
	// under it.
	if (interp != null)
	{
	    phrases = interpCoveringPhraseHash.get(interp);
	    best = (Phrase) Expression.findBest(phrases);
	}
	return best;
    }

    /**********************************************************************
     * Stores a phrase that is used in conjunction with an interpretation
     * instance, which is used as a key.
     **********************************************************************/
    public void storeCoveringPhraseHash(Phrase phrase, Object key)
    {
	// New phrases are appended, so the first phrase stored for a key stays the one the ConText
	// lookups read.
	VUtils.pushHashVector(interpCoveringPhraseHash, key, phrase);
    }
    
    /**
     * Returns null when no phrase was stored under the term.
     */
    public Vector<Phrase> getCoveringPhrases(Term term)
    {
	return interpCoveringPhraseHash.get(term);
    }
    
    public Phrase getSmallestCoveringPhrase(Term term)
    {
	Phrase smallest = null;
	Vector<Phrase> phrases = interpCoveringPhraseHash.get(term);
	if (phrases != null)
	{
	    // A phrase replaces the current choice when it is shorter or carries a user object, so the
	    // result depends on list order. With A (length 3, user object) then B (length 2), B wins;
	    // in the order B then A, A wins.
	    for (Phrase phrase : phrases)
		if ((smallest == null) || (phrase.getLength() < smallest.getLength()) 
				|| (phrase.getUserObject() != null))
		    smallest = phrase;
	}
	return smallest;
    }

    /**********************************************************************
     * Thins the specified collection of phrases so the collection
     * contains no two phrases that differ such that one of them covers
     * the other. If this condition exists, the one with the lesser
     * goodness is removed.
     **********************************************************************/
    public static Vector thinPhrases(Vector phrases)
    {
	if (phrases == null)
	    return null;
	// Removals go to a copy, so the indices over the input stay valid while the pairs are
	// compared.
	Vector allPhrases = new Vector(phrases);
	for (int i = 0; i < phrases.size(); ++i)
	{
	    Phrase phrase1 = (Phrase) phrases.elementAt(i);
	    for (int j = i + 1; j < phrases.size(); ++j)
	    {
		Phrase phrase2 = (Phrase) phrases.elementAt(j);
		Phrase covered = null, covering = null;
		// Only strictly higher goodness removes the covered phrase. Phrases of equal goodness both
		// stay even when one covers the other.
		if (phrase1.covers(phrase2) && phrase1.goodness > phrase2.goodness)
		{
		    covering = phrase1;
		    covered = phrase2;
		} else if (phrase2.covers(phrase1) && phrase2.goodness > phrase1.goodness)
		{
		    covering = phrase2;
		    covered = phrase1;
		}
		if (covered != null)
		{
		    // Each removal is also printed to standard output.
		    System.out.println(new StringBuilder().append("COVERS(\"").append(covering.string).append("\", \"")
			    .append(covered.string).append("\")").toString());
		    allPhrases.remove(covered);
		}
	    }
	}
	Collections.sort(allPhrases, new Phrase.StartPositionSorter());
	// Returns a new vector sorted by start, or null when nothing is left.
	return allPhrases.isEmpty() ? null : allPhrases;
    }

    /**
     * An inner (non-static) class, so creating one needs an enclosing Parse.
     */
    public class NonBreakingPosition
    {
	int start = 0;
	int end = 0;

	public NonBreakingPosition(int start, int end)
	{
	    this.start = start;
	    this.end = end;
	}

	/**
	 * A position from 3 to 5 prints as <NPB:3-5>.
	 */
	public String toString()
	{
	    return "<NPB:" + this.start + "-" + this.end + ">";
	}
    }

    public Vector getMultiWordStates()
    {
	return multiWordStates;
    }

    public void setMultiWordStates(Vector multiWordStates)
    {
	this.multiWordStates = multiWordStates;
    }

    public Vector<Token> getWordTokens()
    {
	return wordTokens;
    }

    /**
     * Replacing the tokens does not rebuild the span tables, StringDefs or chart built from the
     * old ones.
     */
    public void setWordTokens(Vector wordTokens)
    {
	this.wordTokens = wordTokens;
    }

    public Sentence getSentenceObject()
    {
	return sentenceObject;
    }

    public void setSentenceObject(Sentence sentenceObject)
    {
	this.sentenceObject = sentenceObject;
    }

    public String getSentence()
    {
	return sentence;
    }

    /**
     * Changing the text does not retokenize, and gatherIndexFinderPhrases keeps cutting this text
     * with the old token offsets.
     */
    public void setSentence(String sentence)
    {
	this.sentence = sentence;
    }

    public Phrase getSentencePhrase()
    {
	return sentencePhrase;
    }

    public void setSentencePhrase(Phrase sentencePhrase)
    {
	this.sentencePhrase = sentencePhrase;
    }

    public Vector getSentencePhrases()
    {
	return sentencePhrases;
    }

    public void setSentencePhrases(Vector sentencePhrases)
    {
	this.sentencePhrases = sentencePhrases;
    }

    public boolean isDoParseDebug()
    {
	return doParseDebug;
    }

    public void setDoParseDebug(boolean doParseDebug)
    {
	this.doParseDebug = doParseDebug;
    }

    public int getLength()
    {
	return length;
    }

    /**
     * parseRangeEnd is not updated here; it was set from length in initializeSentence.
     */
    public void setLength(int length)
    {
	this.length = length;
    }

    public Hashtable getStringHash()
    {
	return stringHash;
    }

    public void setStringHash(Hashtable stringHash)
    {
	this.stringHash = stringHash;
    }

    public Hashtable<Object, Vector<Phrase>> getInterpCoveringPhraseHash()
    {
	return interpCoveringPhraseHash;
    }

    public void setInterpCoveringPhraseHash(Hashtable<Object, Vector<Phrase>> interpCoveringPhraseHash)
    {
	this.interpCoveringPhraseHash = interpCoveringPhraseHash;
    }

    public Vector getStringDefs()
    {
	return stringDefs;
    }

    public void setStringDefs(Vector stringDefs)
    {
	this.stringDefs = stringDefs;
    }

    public Hashtable getWrappedStateHash()
    {
	return wrappedStateHash;
    }

    public void setWrappedStateHash(Hashtable wrappedStateHash)
    {
	this.wrappedStateHash = wrappedStateHash;
    }

    public Vector<ClassifierStateWrapper> getWrappedStates()
    {
	return wrappedStates;
    }

    public void setWrappedStates(Vector<ClassifierStateWrapper> wrappedStates)
    {
	this.wrappedStates = wrappedStates;
    }

    /**
     * Each element is a per-start-position slot, a Vector of StringDefs, as arrangeStringDefs
     * builds them.
     */
    public Vector<StringDef> getDefinedStringDefs()
    {
	return definedStringDefs;
    }

    public void setDefinedStringDefs(Vector definedStringDefs)
    {
	this.definedStringDefs = definedStringDefs;
    }

    public Vector getIndexedStringDefs()
    {
	return indexedStringDefs;
    }

    public void setIndexedStringDefs(Vector indexedStringDefs)
    {
	this.indexedStringDefs = indexedStringDefs;
    }

    public Vector getPhraseProcessList()
    {
	return phraseProcessList;
    }

    public void setPhraseProcessList(Vector phraseProcessList)
    {
	this.phraseProcessList = phraseProcessList;
    }

    public Vector<Phrase> getAllPhrases()
    {
	return allPhrases;
    }

    public void setAllPhrases(Vector allPhrases)
    {
	this.allPhrases = allPhrases;
    }

    public Chart getChart()
    {
	return chart;
    }

    public void setChart(Chart chart)
    {
	this.chart = chart;
    }

    public Vector getStringPhrases()
    {
	return stringPhrases;
    }

    public void setStringPhrases(Vector stringPhrases)
    {
	this.stringPhrases = stringPhrases;
    }

    public Domain getDomain()
    {
	return domain;
    }

    public void setDomain(Domain domain)
    {
	this.domain = domain;
    }

    public Grammar getGrammar()
    {
	return grammar;
    }

    /**
     * StringDefs already built keep the types the previous grammar gave them.
     */
    public void setGrammar(Grammar grammar)
    {
	this.grammar = grammar;
    }

    public Lexicon getLexicon()
    {
	return lexicon;
    }

    public void setLexicon(Lexicon lexicon)
    {
	this.lexicon = lexicon;
    }

    public Classifier getClassifier()
    {
	return classifier;
    }

    /**
     * Span states gathered in the constructor come from the earlier classifier. When UMLS
     * interpretation is on, initializeSentence also overrides any classifier set before it runs.
     */
    public void setClassifier(Classifier classifier)
    {
	this.classifier = classifier;
    }

    public boolean isProhibitNonCotrainedConcepts()
    {
	return prohibitNonCotrainedConcepts;
    }

    public void setProhibitNonCotrainedConcepts(boolean prohibitNonCotrainedConcepts)
    {
	this.prohibitNonCotrainedConcepts = prohibitNonCotrainedConcepts;
    }

    /**
     * Returns null when no span text matched a ConText pattern.
     */
    public Vector<ConTextPatternWrapper> getConTextPatternWrappers()
    {
	return conTextPatternWrappers;
    }
}
