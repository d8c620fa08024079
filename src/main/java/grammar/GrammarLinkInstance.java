package grammar;

import java.util.Vector;

import parse.sentence.Phrase;

/**
 * One application of a grammar rule to a sequence of adjacent phrases of a parse. The counter is
 * reset at the start of every parse.
 */
public class GrammarLinkInstance
{
    public static int grammarLinkInstanceCount = 0;
    public GrammarRule rule = null;
    public Vector<Phrase> phrases = null;

    public GrammarLinkInstance(GrammarRule rule, Vector<Phrase> phrases)
    {
	this.rule = rule;
	this.phrases = phrases;
	grammarLinkInstanceCount++;
    }

    public String toString()
    {
	return "<Link:" + rule + "," + phrases + ">";
    }
}
