package grammar;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jlisp.JLisp;
import jlisp.Sexp;
import jlisp.Symbol;

import utilities.VUtils;

/**
 * The grammar of the chart parser: rules read from Lisp text, a quoted list of rows
 * (TYPE (COMPONENT ...) [(PATTERN ...)]), indexed by the phrase types and literal strings their
 * components accept.
 */
public class Grammar
{
    // Parts of speech given to words the lexicon does not know.
    public static Vector<String> GUESSED_TYPES = VUtils.arrayToVector(new String[] { "n", "adj" });
    // Parts of speech a grammar-free (linear) interpretation may start with.
    public static Vector<String> WORD_LEVEL_PHRASE_TYPES = VUtils.arrayToVector(new String[] { "n", "adj", "num",
	    "v", "adv" });
    // Parts of speech a linear interpretation may continue with.
    public static Vector<String> VALID_LINEAR_PHRASE_TYPES = VUtils.arrayToVector(new String[] { "n", "adj", "num",
	    "adv" });
    // The phrase type of a whole sentence.
    public static String SENTENCE_PHRASE_TYPE = "s";

    public Vector<GrammarRule> rules = null;
    public Hashtable<String, Vector<GrammarRuleComponent>> stringComponentHash = new Hashtable<String, Vector<GrammarRuleComponent>>();
    public Hashtable<String, Vector<GrammarRuleComponent>> typeComponentHash = new Hashtable<String, Vector<GrammarRuleComponent>>();

    /**
     * Reads the rules from the text; null text (no grammar file or form) gives an empty grammar.
     */
    public Grammar(String text)
    {
	if (text == null)
	    return;
	try
	{
	    Object o = JLisp.getJLisp().readFromString(text);
	    if (o instanceof Sexp)
	    {
		int id = 0;
		for (Enumeration e = ((Sexp) o).elements(); e.hasMoreElements();)
		{
		    Sexp rsexp = (Sexp) e.nextElement();
		    GrammarRule rule = new GrammarRule(this, id++, rsexp);
		    addRule(rule);
		}
	    }
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    void addRule(GrammarRule rule)
    {
	rules = VUtils.add(rules, rule);
	for (GrammarRuleComponent comp : rule.components)
	{
	    if (comp.isString())
		VUtils.pushHashVector(stringComponentHash, comp.string, comp);
	    else
		VUtils.pushHashVector(typeComponentHash, comp.ptype, comp);
	}
    }

    /**
     * The rule components that name the literal string, or null.
     */
    public Vector getStringRuleComponents(String string)
    {
	if (string == null)
	    return null;
	return stringComponentHash.get(string.toLowerCase());
    }

    /**
     * The rule components that accept a phrase of the type, or null.
     */
    public Vector<GrammarRuleComponent> getTypeRuleComponents(String ptype)
    {
	if (ptype == null)
	    return null;
	return typeComponentHash.get(ptype);
    }

    public static boolean isSentenceType(String ptype)
    {
	return SENTENCE_PHRASE_TYPE.equals(ptype);
    }

    static String atomString(Object o)
    {
	if (o instanceof Symbol)
	    return ((Symbol) o).getName().toLowerCase();
	return o.toString().toLowerCase();
    }

    public String toLispString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("'(\n");
	if (rules != null)
	{
	    for (GrammarRule rule : rules)
		sb.append(" ").append(rule.toLispString()).append("\n");
	}
	sb.append(")\n");
	return sb.toString();
    }

    public String toString()
    {
	return "<Grammar:" + (rules != null ? rules.size() : 0) + " rules>";
    }
}
