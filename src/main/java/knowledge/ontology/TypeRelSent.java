package knowledge.ontology;

import asl.expression.Expression;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.RelConstant;

import function.classifier.conceptmodel.BNCaseRelation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A relation sentence between two types of the ontology, e.g. (has-location condition location):
 * the relation, the subject type (first term) and the modifier type (second term).
 */
public class TypeRelSent extends RelSent
{
	// holds all existing TypeRelSents, in the order they were read
	public static Vector<TypeRelSent> allTypeRelSents = null;
	// "relation:subject:modifier" -> TypeRelSent
	public static Hashtable<String, TypeRelSent> sentenceHash = null;

	/**
	 * The id is the sentence's position in allTypeRelSents, counted from 1, so the same ontology
	 * text gives the same ids on every load.
	 */
	public TypeRelSent(RelConstant relation, TypeConstant subject, TypeConstant modifier)
	{
		super(relation, subject, modifier);
		typeRelSent = this;
		allTypeRelSents.add(this);
		this.id = allTypeRelSents.size();
		sentenceHash.put(getKey(relation.getName(), subject.getName(), modifier.getName()), this);
		wrapup();
	}

	/**
	 * Finds the sentence with these names, or makes it when the subject and modifier types exist.
	 * Returns null when either type is unknown.
	 */
	public static TypeRelSent create(String relation, String subject, String modifier)
	{
		TypeRelSent rs = getSentence(relation, subject, modifier);
		if (rs == null)
		{
			TypeConstant stype = TypeConstant.findByName(subject.toLowerCase());
			TypeConstant mtype = TypeConstant.findByName(modifier.toLowerCase());
			if (stype != null && mtype != null)
				rs = new TypeRelSent(RelConstant.create(relation), stype, mtype);
		}
		return rs;
	}

	/**
	 * Looks a sentence up by the names of its relation, subject type and modifier type (as
	 * BNCaseRelation type relation strings give them). Null when there is none.
	 */
	public static TypeRelSent getSentence(String relation, String subject, String modifier)
	{
		if (sentenceHash == null || relation == null || subject == null || modifier == null)
			return null;
		return sentenceHash.get(getKey(relation, subject, modifier));
	}

	static String getKey(String relation, String subject, String modifier)
	{
		return (relation + ":" + subject + ":" + modifier).toLowerCase();
	}

	public static TypeRelSent findByID(int id)
	{
		return (TypeRelSent) Expression.findByID(allTypeRelSents, id);
	}

	public static void initialize()
	{
		allTypeRelSents = new Vector(0);
		sentenceHash = new Hashtable();
	}

	public int getArity()
	{
		return (terms != null ? terms.size() : 0);
	}

	/**
	 * Goodness is the share of all case relations that use this sentence (0 when there are none).
	 */
	public void calculateGoodness()
	{
		int count = 0;
		int total = 0;
		if (BNCaseRelation.allCaseRelations != null)
			for (Enumeration e = BNCaseRelation.allCaseRelations.elements(); e.hasMoreElements(); )
			{
				BNCaseRelation cr = (BNCaseRelation) e.nextElement();
				total++;
				if (cr.getTypeRelSent() == this)
					count++;
			}
		goodness = (total > 0 ? (float) count / total : 0f);
	}

	/**
	 * Runs once the case relations are read.
	 */
	public static void calculateGoodnessAll()
	{
		if (allTypeRelSents != null)
			for (TypeRelSent rs : allTypeRelSents)
				rs.calculateGoodness();
	}

	public String toLispString()
	{
		return "(" + Ontology.lispName(relation.getName()) + " "
			+ Ontology.lispName(getSubject().getName()) + " "
			+ Ontology.lispName(getModifier().getName()) + ")";
	}
}
