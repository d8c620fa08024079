package knowledge.ontology;

import asl.expression.Expression;
import asl.expression.Signature;
import asl.expression.form.sentence.RelSent;
import asl.expression.term.Constant;
import asl.expression.term.Domain;
import asl.expression.term.JFuncConstant;
import asl.expression.term.ObjConstant;
import asl.expression.term.Term;
import asl.expression.term.UnderspecObjConstant;

import document.Sentence;

import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNState;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import utilities.SetUtils;
import utilities.VUtils;

/**
 * A representation of an ontological concept used as a type.
 */
public class TypeConstant extends Constant
{
	public Vector<TypeConstant> parents = null;    // parent(s) (set inclusion) of this type
	public Domain domain = Domain.noDomain;		// domain of this type
	public Vector<TypeConstant> subtypes = null;   // subtypes of this type
	public Vector<TypeConstant> unifiableTypes = null; // types this type can unify with
	public Sentence definition = null; // definition of this type in terms of other types
	public Vector<RelSent> relations = null; // relations between this type and other types
	public Vector<TypeConstant> connectedTypes = null; // all types that this node is connected to via relations
	public JFuncConstant jFuncConstant = null;	// linked JFunc
    public String JFuncConstantName = null;

	//holds all existing TypeConstants
	public static Vector<TypeConstant> allTypeConstants = null;

	/**
	 * The no-argument constructor neither sets a lowercased name nor registers the instance, so
	 * nullType is never returned by findByName or findByID.
	 */
	public static TypeConstant nullType = new TypeConstant();

	public TypeConstant()
    {
	}
    
	/**
	 * initialize() must run first, since allTypeConstants is null until then. This constructor
	 * does not check for an existing type with the same name, so use create() to keep one instance
	 * per name.
	 */
	public TypeConstant(Object obj)
    {
		name = obj.toString().toLowerCase();
		allTypeConstants.add(this);
		wrapup();		
    }
    
	/**
	 * Lookup and creation both lowercase the name, so "Report" and "report" yield the same
	 * instance.
	 */
	public static Expression create(Object obj)
    {
		String name = obj.toString().toLowerCase();
		TypeConstant tc = TypeConstant.findByName(name);
		if (tc == null)
		    tc = new TypeConstant(name);
		return tc;
    }

    public boolean isRelevant()
    {
	    return true;
    }

    public Domain getDomain()
    {
	    return domain;
    }

	public void setDomain(Domain domain)
    {
	    this.domain = domain;
    }

    public void addParentType(TypeConstant parent)
	{
		if (parent != null)
		    parents = VUtils.addIfNot(parents, parent);
	}

	public void addRelation(TypeRelSent rel)
	{
		relations = VUtils.addIfNot(relations, rel);
	}

	/**
	 * unifiableTypes includes the type itself, so a type and its own ancestor share at least that
	 * ancestor.
	 */
	public boolean canUnify( TypeConstant tc )
	{
		if (tc != null && SetUtils.intersects(tc.unifiableTypes, unifiableTypes))
			return true;
		return false;
	}

	public boolean canUnify( TypeConstant tc1, TypeConstant tc2 )
	{
		return tc1.canUnify(tc2);
	}

	/**
	 * Returns true for any TypeConstant with subtype but no JFuncConstant.
	 */
	public boolean isAbstract()
	{
		if (jFuncConstant == null && subtypes != null)
			return true;
		return false;
	}
	
	/**
	 * Returns true for any TypeConstant with neither parent nor children.
	 */
	public boolean isSolitary()
	{
		if (parents == null && subtypes == null)
			return true;
		return false;
	}
	
	public TypeConstant getType()
	{
		return this;
	}

	public JFuncConstant getFunction()
	{
		return jFuncConstant;
	}

	public static boolean sameAbstractType( TypeConstant tc1, TypeConstant tc2 )
	{
		if (SetUtils.intersection(tc1.unifiableTypes, tc2.unifiableTypes)!=null)
			return true;
		return false;
	}
	
	/**
	 * Either unifiableTypes being null throws. Returns the operand that has the other among its
	 * ancestors, or null when neither does.
	 */
	public static TypeConstant mostSpecific( TypeConstant tc1, TypeConstant tc2 )
	{
		if (tc1.unifiableTypes.contains(tc2))
			return tc1;
		if (tc2.unifiableTypes.contains(tc1))
			return tc2;
		return null;
	}
	
	/**
	 * e must be a TypeConstant. Both checks are strict, so a type unified with itself, or with an
	 * unrelated type, yields null.
	 */
	public Expression unify(Expression e)
	{
		TypeConstant result = null;
		TypeConstant tc = ((TypeConstant)e);
		if (this.isSubsumedBy(tc))
			result = this;
		else if ( tc.isSubsumedBy(this) )
			result = tc;
		return result;
	}

	public Expression unify(Expression e1, Expression e2)
	{
		return e1.unify(e2);
	}

	/**
	 * determine whether TypeConstant is strictly subsumed by another TypeConstant
	 * @param tc
	 */
	public boolean isSubsumedBy(TypeConstant tc)
	{
		if (tc != null && this != tc && unifiableTypes!=null)
			if (unifiableTypes.contains(tc))
				return true;
		return false;
	}
	
	/**
	 * determine whether Type Constant doesn't violate tc
	 * @param tc
	 */
	public boolean isEqualOrSubsumedBy(TypeConstant tc)
	{
		if ( this == tc || this.isSubsumedBy(tc) )
			return true;
		return false;
	}

	/**
	 * determine whether Type Constant doesn't violate any TypeConstant in vector
	 * @param types
	 */
	public boolean isEqualOrSubsumedBy(Vector types)
	{
		if (types != null)
			for (Enumeration e = types.elements(); e.hasMoreElements(); )
			{
				TypeConstant tc = (TypeConstant) e.nextElement();
				if (this.isEqualOrSubsumedBy(tc))
					return true;
			}
		
		return false;
	}
	
	/**
	 * Removal happens on a copy so the loops over the original keep stable indices. [dog, animal,
	 * cat] gives [animal]. A reference duplicate is never subsumed by itself, so both copies stay.
	 */
	public static Vector removeSubsumed(Vector types)
	{
		Vector mostgeneral = null;
		if (types != null)
		{
			mostgeneral = new Vector(types);
			
			// iterate over all types
			for (int i=0; i < types.size(); i++)
			{
				TypeConstant tc1 = (TypeConstant) types.elementAt(i);
				for (int j=0; j < types.size(); j++)
					if (i != j)
					{
						TypeConstant tc2 = (TypeConstant) types.elementAt(j);
						// if t1 is subsumed by other type (t2), remove from must general list
						if (tc1.isSubsumedBy(tc2))
							mostgeneral.remove(tc1);
					}
			}
		}
		return mostgeneral;
	}
	
	/**
	 * Finds the first Term in the supplied Vector with TypeConstants matching
	 * this one. This is useful when trying to find a matching parameter for an
	 * operator where the TypeConstants of the formal parameters is known but
	 * the Terms used are not.
	 * 
	 * @param terms containing a number of Terms to check for a match.
	 * @return Term with the matching TypeConstants or null.
	 */
	public Term findMatchingTerm(Vector<Term> terms)
	{
		if (terms != null)
			for (Iterator<Term> it = terms.iterator(); it.hasNext(); )
			{
				Term term = it.next();
				if (this.equals(term.getType()) || term.getType().isSubsumedBy(this))
					return term;
			}
		return null;
	}

	/**
	 * return most specific type from a Vector (null if doesn't exist)
	 */
	public static TypeConstant findMostSpecific( Vector types )
	{
		TypeConstant mostSpecific = null;
		
		if (types != null)
		{
			// mark types that are less specific than others by setting the VISITED property
			for (int i=0; i < types.size()-1; i++)
			{
				TypeConstant tc1 = (TypeConstant) types.elementAt(i);
				for (int j=i+1; j < types.size(); j++)
				{
					TypeConstant tc2 = (TypeConstant) types.elementAt(j);
					if (!tc1.equals(tc2))
						if (tc1.isSubsumedBy(tc2)) // mark more general ones
							tc2.setVisited();
						else if (tc2.isSubsumedBy(tc1))
							tc1.setVisited();
				}
			}
			
			// now get first TypeConstant that hasn't been visited -- this is the most specific
			Enumeration e = types.elements();
			while (mostSpecific == null && e.hasMoreElements())
			{
				TypeConstant tc = (TypeConstant) e.nextElement();
				if (!tc.isVisited())
					mostSpecific = tc;
			}
			
			// reset VISITED property
			Expression.resetVisited(types);
		}
		return mostSpecific;
	}

	/**
	 * determines if the TypeConstant is of type "location"
	 */
	public boolean isLocation()
	{
		if (this.getType().parents != null)
		{
			for (Enumeration e = this.getType().parents.elements(); e.hasMoreElements(); )
			{
				TypeConstant ptype = (TypeConstant)e.nextElement();			
				if ("location".equals(ptype.name))
					return true;
			}
		}
		return false;
	}

	/**
	 * determines if the TypeConstant is of type "condition"
	 */
	public boolean isCondition()
	{
		if (this.getType().parents != null)
		{
			for (Enumeration e = this.getType().parents.elements(); e.hasMoreElements(); )
			{
				TypeConstant ptype = (TypeConstant)e.nextElement();			
				if ("condition".equals(ptype.name))
					return true;
			}
		}
		return false;
	}

    public boolean isReport()
    {
        return "report".equals(name);
    }
    
	public boolean isRestoration()
	{
		return "restcond".equals(name);
	}

	public boolean isState()
	{
		return "state".equals(name);
	}

	public boolean isChangeOfState()
	{
		return "statechange".equals(name);
	}
    
    public boolean isSurface()
    {
        return "surface".equals(name);
    }

    public boolean isPart()
    {
        return "part".equals(name);
    }
    
	public boolean isDiscourseAct()
	{
		if ("elaboration".equals(name) || "reference".equals(name))
		    return true;
        return false;
	}
	
	/**
	 * Run only after all parents are set. unifiableTypes becomes this type plus every ancestor. If
	 * dog has parent animal and animal has parent thing, dog gets [dog, animal, thing], and animal
	 * and thing each list dog as a subtype. So subtypes holds all descendants, not only direct
	 * children.
	 */
	public void setupUnifiability()
	{
		addUnifier(this);
		for (Enumeration e = unifiableTypes.elements(); e.hasMoreElements(); )
		{
			TypeConstant tc = (TypeConstant)e.nextElement();
			if (!equals(tc))
				tc.subtypes = VUtils.addIfNot(tc.subtypes, this);
		}
	}

	/**
	 * Recursion follows parents without checking what was already added, so the parent graph must
	 * be acyclic. addIfNot keeps shared ancestors in a diamond from being listed twice.
	 */
	private void addUnifier(TypeConstant unifier)
	{
		unifiableTypes = VUtils.addIfNot(unifiableTypes, unifier);
		if (unifier.parents != null)
			for (Enumeration e=unifier.parents.elements(); e.hasMoreElements(); )
			{
				TypeConstant parent = (TypeConstant)e.nextElement();
				addUnifier(parent);
			}
	}

	public static Vector expandUnifiableTypes(Vector types)
	{
		return VUtils.removeDuplicates(VUtils.flatten(VUtils.gatherFields(types,"unifiableTypes")));
	}

	/**
	 *  instantiate a new Template for the TypeConstant
	 *  @param input is a Vector of BNStates that provide input instances to the template creation process
	 */
	public ObjConstant instantiate(Object input, Vector modifiers, boolean useStubs)
	{
		ObjConstant instance = null;
		Vector stubinput = null;
		BNLite target = null;
		Vector combinedinput = null;
		
		// Stub inputs are looked up only when modifiers are given and useStubs is set. Without a
		// target or any combined input, an underspecified constant is returned instead.
		if (modifiers != null && useStubs)
			stubinput = BNLite.findStubTargetInputs(this, modifiers);
			
		// look for matching BNLite
		if (jFuncConstant != null)
			target = (BNLite)jFuncConstant;
		else if (stubinput != null) // use stub inputs to find matching BNLite			
		{
			BNState state = (BNState)stubinput.firstElement();
			target = state.getBNNode().bnlite;
		}
		
		if (target != null)
		{
			if (input != null)
				combinedinput = new Vector((Vector)input);
				
			// apply stub inputs based on interpreted modifiers provided
			combinedinput = VUtils.appendIfNot(combinedinput,stubinput);
		}
		
		// if we have a BNLite and combined input vector use those
		if (target != null && combinedinput != null)
			instance = target.createTemplate(combinedinput);
		else
			instance = (ObjConstant)UnderspecObjConstant.create(this);

		return instance;
	}

	public void setJFuncConstant(JFuncConstant jFuncConstant) {
		this.jFuncConstant = jFuncConstant;
	}

	public String toString()
	{
		return name;
	}
	
	public String toReadableString()
	{
		return ("<" + name + ">"); 
	}	

	public String getName()
	{
		return name;
	}

	public static void gatherUnifiables(Vector typeConstants)
	{
		if (typeConstants != null)
			for (Enumeration e = typeConstants.elements(); e.hasMoreElements(); )
			{
				TypeConstant tc = (TypeConstant)e.nextElement();
				tc.setupUnifiability();
			}
	}
	
	public static TypeConstant findByID(int id)
	{
		return (TypeConstant)Expression.findByID(allTypeConstants, id);
	}
	
	/**
	 * Every term of each relation must be a TypeConstant. Each term gets the relation and all
	 * other distinct terms as connected types, but never itself.
	 */
	public static void inheritRelations(Vector typeRelSents)
	{
		for (Enumeration e = typeRelSents.elements(); e.hasMoreElements(); )
		{
			TypeRelSent rs = (TypeRelSent)e.nextElement();
			for (int i=0; i < rs.getArity(); i++)
			{
				TypeConstant tc = (TypeConstant) rs.terms.elementAt(i);
				tc.relations = VUtils.addIfNot(tc.relations, rs);
				for (int j=0; j < rs.getArity(); j++)
				{
					TypeConstant otc = (TypeConstant) rs.terms.elementAt(j);
					if (!otc.equals(tc))
						tc.connectedTypes = VUtils.addIfNot(tc.connectedTypes, otc);
				}
			}
		}
	}
	
	/**
	 * Orders terms ascending by the term ID of their type. Terms of the same type compare equal.
	 */
	static public class TypeSorter implements Comparator
	{
		public int compare( Object o1, Object o2 )
		{
			Term t1 = (Term) o1;
			Term t2 = (Term) o2;
			if (t1.getType().getTermID() < t2.getType().getTermID())
				return -1;
			else if (t1.getType().getTermID() > t2.getType().getTermID())
				return 1;
			return 0;
		}
	}

	/**
	 * Returns null for null or empty input. Otherwise there is one entry per term, in term order.
	 */
	public static Vector<TypeConstant> getTypes(Vector<Term> terms)
	{
		Vector<TypeConstant> types = null;
		if (terms != null)
		{
			for (Term term: terms)
				types = VUtils.add(types, term.getType());
		}
		return types;
	}

	public static TypeConstant findByName(String name)
	{
		return (TypeConstant)Expression.findByName(allTypeConstants, name);
	}

    /**
     * Call before creating any TypeConstant. This clears the registry and discards signatures
     * built for earlier instances.
     */
    public static void initialize()
    {
		allTypeConstants = new Vector(0);
		Signature.removeClassSignatures(TypeConstant.class);
	}

    public void createSignature()
    {
		// The signature key is the term ID alone.
		Vector key = VUtils.listify(getTermID());
		signature = new Signature(TypeConstant.class, key);		
	}

	public Vector<TypeConstant> getParents()
	{
		return parents;
	}

	public void setParents( Vector<TypeConstant> parents )
	{
		this.parents = parents;
	}

	public Vector<TypeConstant> getSubtypes()
	{
		return subtypes;
	}

	public void setSubtypes( Vector<TypeConstant> subtypes )
	{
		this.subtypes = subtypes;
	}

	public Vector<TypeConstant> getUnifiableTypes()
	{
		return unifiableTypes;
	}

	public void setUnifiableTypes( Vector<TypeConstant> unifiableTypes )
	{
		this.unifiableTypes = unifiableTypes;
	}

	public Sentence getDefinition()
	{
		return definition;
	}

	public void setDefinition( Sentence definition )
	{
		this.definition = definition;
	}

	public Vector<RelSent> getRelations()
	{
		return relations;
	}

	public void setRelations( Vector<RelSent> relations )
	{
		this.relations = relations;
	}

	public Vector<TypeConstant> getConnectedTypes()
	{
		return connectedTypes;
	}

	public void setConnectedTypes( Vector<TypeConstant> connectedTypes )
	{
		this.connectedTypes = connectedTypes;
	}

	public JFuncConstant getjFuncConstant()
	{
		return jFuncConstant;
	}

	public void setjFuncConstant( JFuncConstant jFuncConstant )
	{
		this.jFuncConstant = jFuncConstant;
	}

	public String getJFuncConstantName()
	{
		return JFuncConstantName;
	}

	public void setJFuncConstantName( String jFuncConstantName )
	{
		JFuncConstantName = jFuncConstantName;
	}
}
