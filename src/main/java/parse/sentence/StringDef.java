package parse.sentence;

import function.classifier.ClassifierState;
import function.classifier.ClassifierStateWrapper;
import function.classifier.conceptmodel.BNNode;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The entry of a parse for one token span: its lower-case text, its word and phrase types (parts of
 * speech, "string" for a grammar literal), and the wrapped classifier states found for it.
 */
public class StringDef
{
    public String string = null;
    public int start = 0;
    public int end = 0;
    public int textStart = 0;
    public int textEnd = 0;
    public Vector states = null;
    public Vector types = null;
    public boolean locked = false;
    public boolean processed = false;
    public boolean guessed = false;

    public StringDef(Parse parse, String string, int start, int end, int textStart, int textEnd, Vector states)
    {
	this.string = string;
	this.start = start;
	this.end = end;
	this.textStart = textStart;
	this.textEnd = textEnd;
	this.states = states;
    }

    /**
     * The phrase type of a sequence of StringDefs, read from the parts of speech of its last one:
     * a noun, number or pronoun gives "np", an adjective "ap", a verb "vp", an adverb "advp";
     * anything else (a preposition, a determinant) gives null.
     */
    public static String determineType(Vector path)
    {
	if (path == null || path.isEmpty())
	    return null;
	StringDef last = (StringDef) path.lastElement();
	Vector types = last.types;
	if (types == null)
	    return null;
	if (types.contains("n") || types.contains("num") || types.contains("pron"))
	    return "np";
	if (types.contains("adj"))
	    return "ap";
	if (types.contains("v"))
	    return "vp";
	if (types.contains("adv"))
	    return "advp";
	return null;
    }

    /**
     * The texts of the StringDefs joined by single spaces.
     */
    public static String stringConcat(Vector sds)
    {
	StringBuffer sb = new StringBuffer();
	if (sds != null)
	{
	    for (Enumeration e = sds.elements(); e.hasMoreElements();)
	    {
		StringDef sd = (StringDef) e.nextElement();
		if (sb.length() > 0)
		    sb.append(" ");
		sb.append(sd.string);
	    }
	}
	return sb.toString();
    }

    public void doLock()
    {
	this.locked = true;
    }

    public static void doLock(Vector sds)
    {
	if (sds != null)
	    for (Enumeration e = sds.elements(); e.hasMoreElements();)
		((StringDef) e.nextElement()).doLock();
    }

    /**
     * Sets the lock of every StringDef of the parse lying wholly within start..end.
     */
    public static void setLocked(Parse parse, int start, int end, boolean locked)
    {
	for (Enumeration e = parse.stringDefs.elements(); e.hasMoreElements();)
	{
	    StringDef sd = (StringDef) e.nextElement();
	    if (start <= sd.start && sd.end <= end)
		sd.locked = locked;
	}
    }

    /**
     * The wrapper of this span holding a state of the node, or null.
     */
    public ClassifierStateWrapper findNodeStateWrapper(BNNode node)
    {
	if (node == null || states == null)
	    return null;
	for (Enumeration e = states.elements(); e.hasMoreElements();)
	{
	    ClassifierStateWrapper wrapper = (ClassifierStateWrapper) e.nextElement();
	    if (wrapper.states != null)
		for (Enumeration se = wrapper.states.elements(); se.hasMoreElements();)
		{
		    ClassifierState state = (ClassifierState) se.nextElement();
		    if (state.getNode() == node)
			return wrapper;
		}
	}
	return null;
    }

    /**
     * The type this word has as part of a verb inflection ("aux" or "modal"), or null.
     */
    public String getInflectionComponentType()
    {
	if (types == null)
	    return null;
	if (types.contains("aux"))
	    return "aux";
	if (types.contains("modal"))
	    return "modal";
	return null;
    }

    public boolean isAdverb()
    {
	return types != null && types.contains("adv");
    }

    public boolean isConjunct()
    {
	return types != null && types.contains("conj");
    }

    public boolean isDeterminant()
    {
	return types != null && types.contains("det");
    }

    public boolean isPreposition()
    {
	return types != null && types.contains("prep");
    }

    public String toString()
    {
	return "<SD:\"" + string + "\"," + start + "-" + end + "," + types + (states != null ? ",states" : "")
		+ (locked ? ",locked" : "") + ">";
    }

    /**
     * Orders by start position, then shorter spans first, so the single word leads each slot.
     */
    public static class Sorter implements Comparator
    {
	public int compare(Object o1, Object o2)
	{
	    StringDef sd1 = (StringDef) o1;
	    StringDef sd2 = (StringDef) o2;
	    if (sd1.start != sd2.start)
		return sd1.start - sd2.start;
	    return sd1.end - sd2.end;
	}
    }
}
