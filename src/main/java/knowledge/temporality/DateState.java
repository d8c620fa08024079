package knowledge.temporality;

/**
 * Date states, states that stand for a point in time. KnowledgeBase calls initialize before the
 * knowledge base is read and again once the networks are read; no date state is kept.
 */
public class DateState
{
	public static void initialize()
	{
	}
}
