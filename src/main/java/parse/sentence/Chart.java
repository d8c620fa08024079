/*
 * Indexes a parse's phrases by start and end token, so rule matching can fetch neighbours by
 * position; linkHash keeps each rule application already made, so none is built twice.
 */
package parse.sentence;

import java.util.Hashtable;
import java.util.Vector;

import grammar.GrammarLinkInstance;

/**
 * The chart of a parse: its phrases indexed by the token position where they start and where
 * they end, and the rule applications already made.
 */
public class Chart
{
    public Vector<Phrase> phrases = new Vector<Phrase>(0);
    /**
     * One bucket per token, made in the constructor; the chart never grows them.
     */
    public Vector<Vector<Phrase>> startPhrases = new Vector<Vector<Phrase>>(0);
    public Vector<Vector<Phrase>> endPhrases = new Vector<Vector<Phrase>>(0);
    public Hashtable<String, GrammarLinkInstance> linkHash = new Hashtable<String, GrammarLinkInstance>();

    public Chart(Parse parse)
    {
	for (int i = 0; i < parse.length; ++i)
	{
	    startPhrases.add(new Vector<Phrase>(0));
	    endPhrases.add(new Vector<Phrase>(0));
	}
    }

    public void addPhrase(Phrase phrase)
    {
	phrases.add(phrase);
	// A phrase whose start or end falls outside the token range still counts in phrases but is not
	// indexed there.
	if (phrase.start >= 0 && phrase.start < startPhrases.size())
	    startPhrases.elementAt(phrase.start).add(phrase);
	if (phrase.end >= 0 && phrase.end < endPhrases.size())
	    endPhrases.elementAt(phrase.end).add(phrase);
    }

    public Vector<Phrase> getPhrasesStartingAt(int position)
    {
	// Null, not an empty list, for a position outside the parse, such as start - 1 at the first
	// token.
	if (position < 0 || position >= startPhrases.size())
	    return null;
	return startPhrases.elementAt(position);
    }

    public Vector<Phrase> getPhrasesEndingAt(int position)
    {
	if (position < 0 || position >= endPhrases.size())
	    return null;
	return endPhrases.elementAt(position);
    }

    public int getPhraseCount()
    {
	return phrases.size();
    }

    public String toString()
    {
	return "<Chart:" + phrases.size() + " phrases>";
    }
}
