package parse.sentence;

import function.classifier.ClassifierStateWrapper;
import function.classifier.conceptmodel.BNTree;

import java.util.Enumeration;
import java.util.Vector;

import utilities.VUtils;

/**
 * A candidate of the grammar-free search (Parse.doParseWithoutGrammar): a run of adjacent
 * StringDefs whose states unify into one BNTree, the wrappers of those states, and the phrase
 * type the run takes.
 */
public class LinearPhraseInterp
{
    public BNTree bntree = null;
    public Vector stringdefs = null;
    public Vector wrappedStates = null;
    public boolean containsPreposition = false;
    public String ptype = null;

    /**
     * Starts a run at one StringDef.
     */
    public LinearPhraseInterp(BNTree tree, StringDef sd)
    {
	this.bntree = tree;
	this.stringdefs = VUtils.listify(sd);
	this.containsPreposition = sd.isPreposition();
	gatherWrappedStates();
    }

    /**
     * Extends a run by the next StringDef, with the tree unified so far.
     */
    public LinearPhraseInterp(BNTree tree, LinearPhraseInterp interp, StringDef sd)
    {
	this.bntree = tree;
	this.stringdefs = new Vector(interp.stringdefs);
	this.stringdefs.add(sd);
	this.containsPreposition = interp.containsPreposition || sd.isPreposition();
	gatherWrappedStates();
    }

    /**
     * The wrappers of the run's StringDefs that hold a state the tree takes as input.
     */
    void gatherWrappedStates()
    {
	this.wrappedStates = null;
	Vector inputs = (bntree != null ? bntree.getAllInputStates() : null);
	if (inputs == null)
	    return;
	for (Enumeration e = stringdefs.elements(); e.hasMoreElements();)
	{
	    StringDef sd = (StringDef) e.nextElement();
	    if (sd.states != null)
		for (Enumeration we = sd.states.elements(); we.hasMoreElements();)
		{
		    ClassifierStateWrapper wrapper = (ClassifierStateWrapper) we.nextElement();
		    for (Enumeration se = wrapper.states.elements(); se.hasMoreElements();)
			if (inputs.contains(se.nextElement()))
			{
			    this.wrappedStates = VUtils.addIfNot(this.wrappedStates, wrapper);
			    break;
			}
		}
	}
    }

    /**
     * Sets ptype from the run's last StringDef (null when the run ends in a preposition or a
     * determinant).
     */
    public void determineType()
    {
	this.ptype = StringDef.determineType(this.stringdefs);
    }

    public String toString()
    {
	return "<Linear:\"" + StringDef.stringConcat(stringdefs) + "\"," + ptype + ">";
    }
}
