/*
 * Reads one grammar rule from a Lisp row and writes it back in the same layout. The constructor
 * takes the phrase type from the first element, then builds one component per entry of the second
 * list, where an entry is a type symbol, a quoted literal or a (variable entry) pair. An optional
 * third list becomes PatternRelSents. Grammar creates the rules in text order, numbers them, and
 * indexes their components by literal string and by type.
 */
package grammar;

import asl.expression.form.sentence.PatternRelSent;
import asl.expression.term.Variable;

import java.util.Enumeration;
import java.util.Vector;

import jlisp.Sexp;

import parse.sentence.Parse;

import utilities.VUtils;

/**
 * A grammar rule: the phrase type it builds, the components it joins in order, and an optional
 * semantic pattern (relation sentences over the components' variables) that says how the
 * children's interpretations combine. Read from a row (TYPE (COMPONENT ...) [(PATTERN ...)]).
 */
public class GrammarRule
{
    public int id = 0;
    public String ptype = null;
    public Vector<GrammarRuleComponent> components = null;
    public Vector<PatternRelSent> pattern = null;
    // The pattern as read, one (relation ?var ?var) list of names per sentence.
    public Vector<Vector<String>> patternStrings = null;
    public boolean hasStringComponents = false;
    public boolean isConjunct = false;
    // The parse whose text holds one of this rule's literal strings.
    public Parse currentParse = null;

    public GrammarRule(Grammar grammar, int id, Sexp sexp)
    {
	this.id = id;
	Enumeration e = sexp.elements();
	this.ptype = Grammar.atomString(e.nextElement());
	Sexp csexp = (Sexp) e.nextElement();
	int index = 0;
	// index counts every entry, so each component's index is its position in the rule.
	for (Enumeration ce = csexp.elements(); ce.hasMoreElements(); ++index)
	{
	    Object o = ce.nextElement();
	    String variable = null;
	    // A pair such as (?c np) gives variable "?c" and type np; its second element then goes
	    // through the same literal or type test.
	    if (o instanceof Sexp)
	    {
		Enumeration ve = ((Sexp) o).elements();
		variable = Grammar.atomString(ve.nextElement());
		o = ve.nextElement();
	    }
	    GrammarRuleComponent comp;
	    if (o instanceof String)
	    {
		// Lower case matches Grammar.getStringRuleComponents, which lowercases the word before its
		// lookup.
		comp = new GrammarRuleComponent(this, index, null, ((String) o).toLowerCase(), variable);
		hasStringComponents = true;
	    } else
	    {
		comp = new GrammarRuleComponent(this, index, Grammar.atomString(o), null, variable);
		if ("conj".equals(comp.ptype))
		    isConjunct = true;
	    }
	    components = VUtils.add(components, comp);
	}
	if (e.hasMoreElements())
	{
	    Sexp psexp = (Sexp) e.nextElement();
	    for (Enumeration pe = psexp.elements(); pe.hasMoreElements();)
	    {
		Sexp rsexp = (Sexp) pe.nextElement();
		Vector<String> names = new Vector<String>(0);
		for (Enumeration re = rsexp.elements(); re.hasMoreElements();)
		    names.add(Grammar.atomString(re.nextElement()));
		// The raw names are kept so toLispString can write the pattern back exactly as it was
		// read.
		patternStrings = VUtils.add(patternStrings, names);
		// Each row must hold at least the relation and a subject; for example, (has-location ?a
		// ?b) gives relation has-location, subject ?a and modifier ?b.
		Variable subject = new Variable(names.elementAt(1));
		Variable modifier = names.size() > 2 ? new Variable(names.elementAt(2)) : null;
		PatternRelSent rs = new PatternRelSent(names.elementAt(0), subject, modifier);
		pattern = VUtils.add(pattern, rs);
	    }
	}
    }

    public GrammarRuleComponent getComponent(int index)
    {
	return components.elementAt(index);
    }

    public int size()
    {
	return components.size();
    }

    public String toLispString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("(").append(ptype).append(" (");
	for (int i = 0; i < components.size(); ++i)
	{
	    if (i > 0)
		sb.append(" ");
	    sb.append(components.elementAt(i).toLispString());
	}
	sb.append(")");
	// A rule read without a pattern list is written without one.
	if (patternStrings != null)
	{
	    sb.append(" (");
	    for (int i = 0; i < patternStrings.size(); ++i)
	    {
		if (i > 0)
		    sb.append(" ");
		Vector<String> names = patternStrings.elementAt(i);
		sb.append("(");
		for (int j = 0; j < names.size(); ++j)
		{
		    if (j > 0)
			sb.append(" ");
		    sb.append(names.elementAt(j));
		}
		sb.append(")");
	    }
	    sb.append(")");
	}
	sb.append(")");
	return sb.toString();
    }

    public String toString()
    {
	return "<Rule:" + toLispString() + ">";
    }
}
