package parse.sentence;

import asl.expression.Expression;
import asl.expression.term.Variable;

import conText.ConTextPattern;
import conText.ConTextPatternWrapper;

import function.classifier.ClassifierStateWrapper;
import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.ParseInterpretation;

import grammar.Grammar;
import grammar.GrammarLinkInstance;
import grammar.GrammarRule;
import grammar.GrammarRuleComponent;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import utilities.VUtils;

/**
 * A phrase of a parse: a token span with a phrase type, built from a StringDef, from wrapped
 * states, from a grammar rule over adjacent phrases, or pieced from interpreted phrases, with the
 * interpretation its states or children give. Phrases are ordered by goodness.
 */
public class Phrase extends Expression
{
    public Parse parse = null;
    public StringDef stringDef = null;
    public String string = null;
    public String ptype = null;
    public int start = 0;
    public int end = 0;
    public ParseInterpretation interpretation = null;
    public Vector<Phrase> children = null;
    public GrammarRule rule = null;
    public boolean coversParseRange = false;
    public boolean coversSentenceRange = false;
    public boolean hasMultiWordStates = false;
    // Set once the phrase has been taken from the process list and joined with its neighbours.
    public boolean expanded = false;

    /**
     * A phrase over a span with an interpretation, made from the first wrapped states' states
     * when none is given. The features are not kept.
     */
    public Phrase(Parse parse, StringDef sd, String string, String ptype, int start, int end, Vector wrappedStates,
	    ParseInterpretation interp, Vector features)
    {
	this.parse = parse;
	this.stringDef = sd;
	this.string = string;
	this.ptype = ptype;
	this.start = start;
	this.end = end;
	if (interp == null && wrappedStates != null && !wrappedStates.isEmpty())
	{
	    ClassifierStateWrapper wrapper = (ClassifierStateWrapper) wrappedStates.firstElement();
	    ClassifierTree tree = parse.classifier.createTree(wrapper.states);
	    if (tree != null)
		interp = ParseInterpretation.create(tree);
	}
	this.interpretation = interp;
	enter();
    }

    /**
     * A phrase of a StringDef without states.
     */
    public Phrase(Parse parse, StringDef sd, String ptype, ParseInterpretation interp)
    {
	this(parse, sd, sd.string, ptype, sd.start, sd.end, null, interp, null);
    }

    /**
     * A phrase of a type made from child phrases, such as a generated inflection. The variables
     * that name the children are not kept.
     */
    public Phrase(Parse parse, String ptype, String name, Vector children, Vector variables)
    {
	this.parse = parse;
	this.ptype = ptype;
	this.name = name;
	this.children = children;
	setSpanFromChildren();
	this.interpretation = unifyInterpretations(getChildInterpretations(children));
	enter();
    }

    /**
     * A "pieced" phrase: the non-overlapping phrases given, with all their trees side by side. It
     * enters allPhrases only.
     */
    public Phrase(Parse parse, String ptype, Vector phrases)
    {
	this.parse = parse;
	this.ptype = ptype;
	this.children = phrases;
	setSpanFromChildren();
	Vector trees = null;
	for (ParseInterpretation interp : getChildInterpretations(phrases))
	    trees = VUtils.append(trees, interp.trees);
	if (trees != null)
	    this.interpretation = ParseInterpretation.create(trees);
	enter();
    }

    /**
     * A phrase built by a grammar rule from adjacent children, with one of the interpretations
     * the rule gives them (or none).
     */
    public Phrase(Parse parse, GrammarRule rule, Vector<Phrase> children, ParseInterpretation interp)
    {
	this.parse = parse;
	this.rule = rule;
	this.ptype = rule.ptype;
	this.children = children;
	setSpanFromChildren();
	this.interpretation = interp;
	enter();
    }

    void setSpanFromChildren()
    {
	if (children != null && !children.isEmpty())
	{
	    this.start = children.firstElement().start;
	    this.end = children.lastElement().end;
	    this.string = parse.getString(this.start, this.end);
	}
    }

    /**
     * Enters the phrase in the parse: its allPhrases and, unless pieced, its chart and process
     * list and, when interpreted, the covering-phrase hash.
     */
    void enter()
    {
	parse.allPhrases.add(this);
	this.coversParseRange = (start == parse.parseRangeStart && end == parse.parseRangeEnd);
	this.coversSentenceRange = (start == 0 && end == parse.length - 1 && Grammar.isSentenceType(ptype) && interpretation != null);
	calculateGoodness();
	if (isPieced())
	    return;
	if (parse.chart != null)
	    parse.chart.addPhrase(this);
	parse.phraseProcessList.add(this);
	if (this.interpretation != null)
	    this.interpretation.storeInterpHash(this);
    }

    /**
     * Goodness grows with the goodness of the interpretation and with the share of the sentence
     * covered; words of guessed type count for less.
     */
    public void calculateGoodness()
    {
	float igoodness = 0;
	if (interpretation != null)
	{
	    igoodness = interpretation.getGoodness();
	    if (Float.isNaN(igoodness))
		igoodness = 0;
	}
	float coverage = (parse.length > 0 ? (float) getLength() / (float) parse.length : 0);
	this.goodness = 0.6f * igoodness + 0.4f * coverage;
	if (stringDef != null && stringDef.guessed)
	    this.goodness *= 0.5f;
    }

    /**
     * Joins this phrase with adjacent phrases already expanded in the chart, through every grammar
     * rule with a component that accepts it, making a new phrase per match and interpretation.
     */
    public void expand()
    {
	this.expanded = true;
	Grammar grammar = parse.grammar;
	if (grammar == null)
	    return;
	Vector comps = ("string".equals(ptype) ? grammar.getStringRuleComponents(string) : grammar
		.getTypeRuleComponents(ptype));
	if (comps == null)
	    return;
	for (Enumeration e = new Vector(comps).elements(); e.hasMoreElements();)
	{
	    GrammarRuleComponent comp = (GrammarRuleComponent) e.nextElement();
	    GrammarRule rule = comp.rule;
	    // A rule with literal strings applies only to a parse whose text holds one of them.
	    if (rule.hasStringComponents && rule.currentParse != parse)
		continue;
	    if (!comp.accepts(this))
		continue;
	    Vector<Vector<Phrase>> lefts = matchLeft(rule, comp.index - 1, start - 1);
	    if (lefts == null)
		continue;
	    Vector<Vector<Phrase>> rights = matchRight(rule, comp.index + 1, end + 1);
	    if (rights == null)
		continue;
	    for (Vector<Phrase> left : lefts)
		for (Vector<Phrase> right : rights)
		{
		    Vector<Phrase> phrases = new Vector<Phrase>(left);
		    phrases.add(this);
		    phrases.addAll(right);
		    applyRule(rule, phrases);
		}
	}
    }

    /**
     * The sequences of expanded phrases matching components 0..index and ending at position, or
     * null; a sequence of no phrases when index is below 0.
     */
    Vector<Vector<Phrase>> matchLeft(GrammarRule rule, int index, int position)
    {
	Vector<Vector<Phrase>> result = null;
	if (index < 0)
	    return VUtils.listify(new Vector<Phrase>(0));
	Vector<Phrase> ending = parse.chart.getPhrasesEndingAt(position);
	if (ending == null)
	    return null;
	GrammarRuleComponent comp = rule.getComponent(index);
	for (Phrase phrase : new Vector<Phrase>(ending))
	{
	    if (phrase.expanded && comp.accepts(phrase))
	    {
		Vector<Vector<Phrase>> lefts = matchLeft(rule, index - 1, phrase.start - 1);
		if (lefts != null)
		    for (Vector<Phrase> left : lefts)
		    {
			left.add(phrase);
			result = VUtils.add(result, left);
		    }
	    }
	}
	return result;
    }

    /**
     * The sequences of expanded phrases matching components index..last and starting at
     * position, or null; a sequence of no phrases past the last component.
     */
    Vector<Vector<Phrase>> matchRight(GrammarRule rule, int index, int position)
    {
	Vector<Vector<Phrase>> result = null;
	if (index >= rule.size())
	    return VUtils.listify(new Vector<Phrase>(0));
	Vector<Phrase> starting = parse.chart.getPhrasesStartingAt(position);
	if (starting == null)
	    return null;
	GrammarRuleComponent comp = rule.getComponent(index);
	for (Phrase phrase : new Vector<Phrase>(starting))
	{
	    if (phrase.expanded && comp.accepts(phrase))
	    {
		Vector<Vector<Phrase>> rights = matchRight(rule, index + 1, phrase.end + 1);
		if (rights != null)
		    for (Vector<Phrase> right : rights)
		    {
			right.insertElementAt(phrase, 0);
			result = VUtils.add(result, right);
		    }
	    }
	}
	return result;
    }

    /**
     * Builds the phrase of one rule application, once per application, with the interpretation
     * the children give under the rule (or none).
     */
    void applyRule(GrammarRule rule, Vector<Phrase> phrases)
    {
	StringBuffer sb = new StringBuffer().append(rule.id);
	for (Phrase phrase : phrases)
	    sb.append(":").append(phrase.termID);
	String key = sb.toString();
	if (parse.chart.linkHash.get(key) != null)
	    return;
	GrammarLinkInstance link = new GrammarLinkInstance(rule, phrases);
	parse.chart.linkHash.put(key, link);
	ParseInterpretation interp = null;
	if (parse.doInterpret)
	    interp = interpretRule(rule, phrases);
	// A phrase of the same type, span and interpretation already in the chart stands for this one.
	int pstart = phrases.firstElement().start;
	int pend = phrases.lastElement().end;
	for (Phrase other : parse.chart.getPhrasesStartingAt(pstart))
	{
	    if (other.end == pend && rule.ptype.equals(other.ptype)
		    && (other.interpretation == null ? interp == null : other.interpretation.equals(interp)))
		return;
	}
	new Phrase(parse, rule, phrases, interp);
    }

    /**
     * The interpretation of a rule application: a conjunct rule puts the children's trees side
     * by side; a rule with a semantic pattern instantiates it over the children bound to its
     * variables; otherwise the children's trees are unified. Null when they do not combine.
     */
    static ParseInterpretation interpretRule(GrammarRule rule, Vector<Phrase> phrases)
    {
	Vector<ParseInterpretation> interps = getChildInterpretations(phrases);
	if (interps.isEmpty())
	    return null;
	if (rule.isConjunct)
	{
	    Vector trees = null;
	    for (ParseInterpretation interp : interps)
		trees = VUtils.appendIfNot(trees, interp.trees);
	    return ParseInterpretation.create(trees);
	}
	if (rule.pattern != null)
	{
	    Vector pvars = null;
	    Vector<ParseInterpretation> others = new Vector<ParseInterpretation>(0);
	    for (int i = 0; i < phrases.size(); ++i)
	    {
		Phrase child = phrases.elementAt(i);
		String vname = rule.getComponent(i).variable;
		// A pattern variable left without an interpretation: the children that have one are
		// unified as in a rule without a pattern.
		if (child.interpretation == null && vname != null)
		    return unifyInterpretations(interps);
		if (child.interpretation == null)
		    continue;
		if (vname != null)
		    pvars = VUtils.add(pvars, new Variable(vname, child.interpretation));
		else
		    others.add(child.interpretation);
	    }
	    if (pvars == null)
		return unifyInterpretations(others);
	    ParseInterpretation pinterp = ParseInterpretation.instantiateSemanticPattern(pvars, rule.pattern);
	    if (pinterp == null)
		return null;
	    others.insertElementAt(pinterp, 0);
	    return unifyInterpretations(others);
	}
	return unifyInterpretations(interps);
    }

    static Vector<ParseInterpretation> getChildInterpretations(Vector phrases)
    {
	Vector<ParseInterpretation> interps = new Vector<ParseInterpretation>(0);
	if (phrases != null)
	    for (Enumeration e = phrases.elements(); e.hasMoreElements();)
	    {
		Phrase phrase = (Phrase) e.nextElement();
		if (phrase.interpretation != null && phrase.interpretation.trees != null
			&& !phrase.interpretation.trees.isEmpty())
		    interps.add(phrase.interpretation);
	    }
	return interps;
    }

    /**
     * Unifies the trees of the interpretations (ClassifierTree.unifyTrees). A conjunct
     * interpretation (several trees, as in "teeth 3 and 4") is distributed: each of its trees is
     * unified with the others' trees, and the results stand side by side. A single
     * interpretation is returned as it is; null when some combination does not unify.
     */
    static ParseInterpretation unifyInterpretations(Vector<ParseInterpretation> interps)
    {
	if (interps == null || interps.isEmpty())
	    return null;
	if (interps.size() == 1)
	    return interps.firstElement();
	Vector<Vector<ClassifierTree>> combinations = new Vector<Vector<ClassifierTree>>(0);
	combinations.add(new Vector<ClassifierTree>(0));
	for (ParseInterpretation interp : interps)
	{
	    Vector<Vector<ClassifierTree>> next = new Vector<Vector<ClassifierTree>>(0);
	    for (Vector<ClassifierTree> combination : combinations)
		for (ClassifierTree tree : interp.trees)
		{
		    Vector<ClassifierTree> v = new Vector<ClassifierTree>(combination);
		    v.add(tree);
		    next.add(v);
		}
	    combinations = next;
	}
	Vector trees = null;
	for (Vector<ClassifierTree> combination : combinations)
	{
	    Vector unified = combination.firstElement().unifyTrees(combination);
	    if (unified == null || unified.isEmpty())
		return null;
	    ClassifierTree best = (ClassifierTree) Expression.findBest(unified);
	    trees = VUtils.addIfNot(trees, best);
	}
	return ParseInterpretation.create(trees);
    }

    /**
     * The ConText patterns of the parse's trigger wrappers that apply to this phrase.
     */
    public Vector<ConTextPattern> getConTextRelations()
    {
	Vector<ConTextPattern> patterns = null;
	Vector<ConTextPatternWrapper> wrappers = parse.getConTextPatternWrappers();
	if (wrappers != null)
	    for (ConTextPatternWrapper wrapper : wrappers)
	    {
		ConTextPattern pattern = wrapper.getConTextPattern(this);
		if (pattern != null)
		    patterns = VUtils.addIfNot(patterns, pattern);
	    }
	return patterns;
    }

    /**
     * True when this phrase's span includes the other's.
     */
    public boolean covers(Phrase phrase)
    {
	return this.start <= phrase.start && phrase.end <= this.end;
    }

    public boolean isPieced()
    {
	return "pieced".equals(ptype);
    }

    public boolean hasInterpretation()
    {
	return interpretation != null;
    }

    public ParseInterpretation getInterpretation()
    {
	return interpretation;
    }

    public Parse getParse()
    {
	return parse;
    }

    public GrammarRule getRule()
    {
	return rule;
    }

    public int getStart()
    {
	return start;
    }

    public int getEnd()
    {
	return end;
    }

    public int getLength()
    {
	return end - start + 1;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("[").append(ptype).append(":\"").append(string).append("\"(").append(start).append("-")
		.append(end).append(")");
	if (interpretation != null)
	    sb.append(" ").append(interpretation.toSummaryString());
	sb.append("]");
	return sb.toString();
    }

    /**
     * Orders phrases by start position, then by end position.
     */
    public static class StartPositionSorter implements Comparator
    {
	public int compare(Object o1, Object o2)
	{
	    Phrase p1 = (Phrase) o1;
	    Phrase p2 = (Phrase) o2;
	    if (p1.start != p2.start)
		return p1.start - p2.start;
	    return p1.end - p2.end;
	}
    }
}
