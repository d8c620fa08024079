package knowledge.temporality;

import java.util.Vector;

/**
 * The registry of date states (states that stand for a point in time). KnowledgeBase clears it
 * before the knowledge base is read and again once the networks are read.
 */
public class DateState
{
	// holds all existing DateStates
	public static Vector<DateState> allDateStates = null;

	public static void initialize()
	{
		allDateStates = new Vector(0);
	}
}
