package grammar;

import parse.sentence.Phrase;

/**
 * One position of a grammar rule: either a phrase type (such as np) or a literal word string,
 * optionally named by a pattern variable (such as ?c) that the rule's semantic pattern refers to.
 */
public class GrammarRuleComponent
{
    public GrammarRule rule = null;
    public int index = 0;
    public String ptype = null;
    public String string = null;
    public String variable = null;

    public GrammarRuleComponent(GrammarRule rule, int index, String ptype, String string, String variable)
    {
	this.rule = rule;
	this.index = index;
	this.ptype = ptype;
	this.string = string;
	this.variable = variable;
    }

    public boolean isString()
    {
	return this.string != null;
    }

    /**
     * A literal component accepts a "string" phrase with the same text; a typed component accepts
     * a phrase of its type.
     */
    public boolean accepts(Phrase phrase)
    {
	if (isString())
	    return "string".equals(phrase.ptype) && this.string.equalsIgnoreCase(phrase.string);
	return this.ptype.equals(phrase.ptype);
    }

    public String toLispString()
    {
	String str = isString() ? "\"" + this.string + "\"" : this.ptype;
	if (this.variable != null)
	    str = "(" + this.variable + " " + str + ")";
	return str;
    }

    public String toString()
    {
	return toLispString();
    }
}
