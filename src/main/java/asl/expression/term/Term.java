/*
 * Defines the base term of the expression language: a term evaluates to itself, and static helpers
 * evaluate or unwrap whole vectors of terms. match unifies two terms by following bound
 * ProofVariables to their values and binding an unbound one to the other term. The remaining
 * helpers compare, unify and rank terms through their TypeConstant. Equality is by identity,
 * except that a UserObject argument decides for itself, and the hash code is the termID.
 */
package asl.expression.term;

import asl.expression.Expression;
import asl.expression.Signature;

import function.classifier.umls.UMLSTypeInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jlisp.Sexp;
import jlisp.Symbol;

import knowledge.ontology.TypeConstant;

import utilities.VUtils;

public class Term extends Expression
    {
	public Term source = null;
	public Vector   partialKey      = null;
	
	public UMLSTypeInfo umlsTypeInfo = null;
	public int sequenceIndex = -1;
	Object userObject = null;
	
	public Term()  {}
	
	public Term(String name) {this.name = name;}
    
    public Term(Sexp sexp)
        {
        super(sexp);
        }
    
    /**
     * The name is lower-cased, so symbols that differ only in case produce the same name.
     */
    public Term(Symbol sym) {name = sym.getName().toLowerCase();}
    public Term(TypeConstant type) {super(type);}
    
    /**
     * Two distinct Term objects are never equal here, even with the same name, which fits hashing
     * on termID.
     */
    public boolean equals(Object o)
    {
    if (o instanceof UserObject) return ((UserObject) o).equals(this);
	if (this == o) return true;
    return false;
    }
    
   /**
    * A Term evaluates to itself.  This definition
    * therefore supercedes the definition in Expression.
    */
    
    public Object eval() {return this;}
   
    /**
     * Objects that are not Terms pass through unchanged.
     */
    public static Object evalObject(Object o) {return o instanceof Term ? ((Term) o).eval() : o;}
    
    public static Object unpack(Object o) {return o instanceof UserObject ? ((UserObject) o).getObject() : o;}
    
    /**
     * Each element is evaluated and any UserObject is replaced by its wrapped object. A single
     * null value makes the whole result null, and a null or empty input also yields null.
     */
    public static Vector unpack(Vector terms)
	{
    Vector values = null;
	if (terms != null) for (Object o : terms)
		{
		Object value = Term.evalObject(o);
		if (value instanceof UserObject) value = ((UserObject) value).getObject();
		if (value == null) return null; else values = VUtils.add(values, value);
		}
	return values;
	}
    
    /**
     * This works like unpack, except that UserObject values are kept wrapped.
     */
    public static Vector evalObjects(Vector terms)
    {
    Vector values = null;
    if (terms != null)
    	{
    	Enumeration e = terms.elements();
    	while (e.hasMoreElements())
    	    {
    	    Object o = e.nextElement();
    	    Object value = Term.evalObject(o);
    	    if (value == null) return null;
    	         else values = VUtils.add(values, value);
    	    }
    	}
    return values;	
    }    
    
    static public boolean match(Term term1, Vector binds1, Term term2, Vector binds2)
        {
        Term val1 = null; Term val2 = null;
        // Two non-variable terms match when their evaluated values are equal, and an LFuncTerm
        // pair is handed on for structural comparison.
        if (!((term1 instanceof Variable) || (term2 instanceof Variable)))
			{
			Object value1 = term1.eval(); Object value2 = term2.eval();
			if ((value1 != null) && (value2 != null) && (value1.equals(value2))) return true;
			if ((term1 instanceof LFuncTerm) && (term2 instanceof LFuncTerm))
				{
				LFuncTerm lft1 = (LFuncTerm) term1; LFuncTerm lft2 = (LFuncTerm) term2;
				return match(lft1, binds1, lft2, binds2);
				}
			}
        // A bound ProofVariable (non-null eval) is replaced by its value and matching is retried,
        // so chains of bindings are followed.
        if (term1 instanceof ProofVariable)
			{
			if ((val1 = (Term) term1.eval()) != null) return match(val1, binds1, term2, binds2);
			}
        if (term2 instanceof ProofVariable)
			{
			if ((val2 = (Term) term2.eval()) != null) return match(term1, binds1, val2, binds2);
			}
        // This is reached only when term1 is unbound. It binds as a side effect, and when both
        // sides are unbound, term1 is the one bound. If neither side is a ProofVariable, the
        // result is false.
        if (term1 instanceof ProofVariable)
            {
            ((ProofVariable) term1).bind(term2);
            return true;
            }
        if (term2 instanceof ProofVariable)
			{
            ((ProofVariable) term2).bind(term1);
            return true;
            }
		return false;
        }

    public String toString() {return name;}
    /**
     * The base level gives no Lisp form.
     */
    public String toLispString() {return null;}
    
    public void createSignature()
        {
        signature = new Signature(this);
        }
    
    public boolean isVariable() {return (this instanceof Variable);}
    public boolean isTypeConstant() {return (this instanceof TypeConstant);}
    public boolean isUnderspecObjConstant() {return (this instanceof UnderspecObjConstant);}
    public Term getSummary() {return this;}
    public Vector getInput() {return null;}
	
	public static Expression create(Object o)
	    {
		System.out.println("AWWK! Should never call this method!  This method needs fixing!");
		Term term = null;
	    if ((term = (Term) Term.create(o)) == null) 
	        {
	        if ((term = (Term) Term.create(o)) == null && (term = (Constant) Constant.create(o)) == null) 
	            return null;
	        }
	    term.getSignature();
	    return term;
	    }
	
	/**
	 * Variables get a fresh copy, while every other term is shared.
	 */
	public Term copy()
		{
	    if (this instanceof Variable) return new Variable((Variable) this);
		return this;
		}
    
	public TypeConstant getType() {return type;}
	public TypeConstant getRelevantType() {return getType();} // may be implemented by subclass
	public Vector getRelevantTypes() {return VUtils.listify(getType());} // may be implemented by subclass
	/**
	 * An untyped term has a null domain, which Domain.sameDomain treats as matching anything.
	 */
	public Domain getDomain() {return getType() != null ? getType().getDomain() : null;}
	public void setType(TypeConstant type) {this.type = type;}
	
	/**
	 * Unlike the static sameType, both types must also be complete.
	 */
	public boolean sameType(Term t)
		{
        return getType() != null && t != null && t.getType() != null &&
               getType().isComplete() && t.getType().isComplete() &&
               getType().equals(t.getType());
		}
	
	public static boolean sameType(Term t1, Term t2)
		{
        if ((t1.getType() != null) && (t2.getType() != null) &&
            (t1.getType().equals(t2.getType()))) return true;
        return false;		
		}
	
	public static boolean sameAbstractType(Term t1, Term t2)
		{
        if ((t1.getType() != null) && (t2.getType() != null) && 
			(TypeConstant.sameAbstractType(t1.getType(),t2.getType()))) return true;
		return false;
		}

    /**
     * Missing types here give false, whereas the static version treats a missing type as
     * unifiable.
     */
    public boolean typesAreUnifiable(Term t)
    	{
    	TypeConstant tc1 = this.getType(); TypeConstant tc2 = t.getType();
    	if ((tc1 != null) && (tc2 != null) && (tc2.getType() != null) && (tc1.canUnify(tc2))) return true;
        return false;
    	}
	
	public static boolean typesAreUnifiable(Term t1, Term t2)
		{
		TypeConstant tc1 = t1.getType(); TypeConstant tc2 = t2.getType();
		if ((tc1 == null) || (tc2 == null) || (tc1.canUnify(tc2))) return true;
		return false;
		}

	/**
	 * The term whose type is subsumed by the other's is returned. For example, if t1 is typed as a
	 * subtype of t2's type, t1 comes back. Unrelated types, or t1 untyped with t2 not subsumed,
	 * give null.
	 */
	public static Term mostSpecific(Term t1, Term t2)
		{	
		if ((t1.getType() != null) && (t1.getType().isSubsumedBy(t2.getType()))) return t1;
		if ((t2.getType() != null) && (t2.getType().isSubsumedBy(t1.getType()))) return t2;
		return null;
		}

	public boolean isSubsumedBy(Term term)
		{
	    return getType() != null && getType().isSubsumedBy(term.getType());
		}
	
	public boolean isEqualOrSubsumedBy(Term term)
		{
		return getType() != null && getType().isEqualOrSubsumedBy(term.getType());
		}
	
	public static Term findByTypeFirst(Vector<Term> terms, TypeConstant type)
		// Pass through Vector and return first Term of that type regardless whether it
		// is arguably the best in some sense.
	// Visited terms are skipped.  If no unvisited term of that exact type is found, the first
	// unvisited term whose type unifies with it is returned.
		{
		if ((terms != null) && (type != null))
			{
			for (Term term : terms) if (!term.isVisited() && type.equals(term.getType())) return term;
			for (Term term : terms) if (!term.isVisited() && type.canUnify(term.getType())) return term;
			}
		return null;
		}
	
	/**
	 * Every term for which type.sameType accepts it is collected in order. When none qualify, or
	 * an argument is null, the result is null.
	 */
	public static Vector findByType(Vector terms, TypeConstant type)
		{
		Vector sames = null;
		if ((terms != null) && (type != null))
		    for (Enumeration e = terms.elements(); e.hasMoreElements();)
		        {
		        Term term = (Term) e.nextElement();
		        if (type.sameType(term)) sames = VUtils.add(sames, term);
		        }
		return sames;
		}
	
	/**
	 * Each type is added once, in first-seen order, and the collected types are then sorted with
	 * TypeSorter.
	 */
	public static Vector gatherUniqueTypes(Vector terms)
	    {
        Vector types = null;
		if (terms != null)  
			{
			for (Enumeration e = terms.elements(); e.hasMoreElements();)
			    {
			    Term term = (Term) e.nextElement();
			    types = VUtils.addIfNot(types, term.getType());
			    }
			if (types != null) Collections.sort(types, new TypeConstant.TypeSorter());
			}
		return types;
	    }
	
	public int hashCode() {return termID;}
	
	/**
	 * Orders terms by name using case-sensitive String.compareTo, so every name must be non-null.
	 */
	public static class NameSorter implements Comparator
		{
		public int compare(Object o1, Object o2)
			{
			Term t1 = (Term) o1; Term t2 = (Term) o2;
			return t1.name.compareTo(t2.name);
			}
		}
	
	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
    }
