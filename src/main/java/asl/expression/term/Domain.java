/*
 * Holds named domains identified by an integer id, and each one is added to a static list when it
 * is built so it can later be found by id or by name. Domains with positive ids are also kept in a
 * second list. The shared noDomain, with id 0, acts as a wildcard when the domains of two terms
 * are compared. Documents can be attached to a domain, and one current domain is held statically.
 */
package asl.expression.term;

import asl.expression.Expression;

import document.Document;

import java.util.Collections;
import java.util.Vector;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.VUtils;

public class Domain extends ObjConstant
    {	
	public Vector documents = null;
	/**
	 * This must be declared before noDomain, because static fields initialize in order and the
	 * noDomain constructor appends itself here.
	 */
	public static Vector<Domain> allDomains = new Vector<Domain>(0);
	public static Domain noDomain = new Domain(0, "nodomain");
	public static Vector nonNullDomains = new Vector<Domain>(0);
	static Domain currentDomain = null;
		
    public Domain(int id, String name)
        {
    	this.id = id;
    	this.name = name;
    	allDomains.add(this);
    	// Only ids above zero go into this list, so noDomain with id 0 is left out.
    	if (this.id > 0) nonNullDomains.add(this);
        }   
    
    public boolean isNoDomain()
    {
    	if (this == Domain.noDomain) return true;
    	return false;
    }
    
    public boolean isDentalDomain()
    {
    	return name.equals("dental"); 
    }
    
    public boolean isPulmonaryDomain()
    {
    	return name.equals("pulmonary");
    }
    
    public void addDocument(Document doc)
    {
    	documents =  VUtils.add(documents, doc);
    	// The list is re-sorted after every insertion so it stays in description order.
    	Collections.sort(documents, new Expression.DescriptionSorter());
    }
    
    public String toString()
    {
    	return name;
    }

	public String toLispString() 
	{
		return new StringBuilder("(").append(getId()).append(" \"").append(getName()).append("\")").toString();
	}

	public boolean sameDomain(Term t)
	{
		Domain d1 = t.getDomain();
        // A term with no type, a missing type domain or noDomain on either side matches any domain.
        if ((d1 == null) || ((d1 == noDomain)) ||
        	(this == noDomain) || 
            (this.equals(d1))) return true;
        return false;
	}
	
	/**
	 * A missing domain on either term, or noDomain on either side, counts as a match.
	 */
	public static boolean sameDomain(Term t1, Term t2)
	{
	    if ((t1.getDomain() == null) ||
	    	(t2.getDomain() == null) ||
	    	(t1.getDomain() == noDomain) || 
	    	(t2.getDomain() == noDomain) ||
	    	(t1.getDomain().equals(t2.getDomain()))) return true;
	    return false;
	}
	
	public static void readMySQL(Onyx onyx) {AccessDB.domainReadMySQL(onyx);}
	public static Domain findByID(int id) {return (Domain) Expression.findByID(allDomains,id);}
	
	public static Domain findByName(String name) 
	{return (Domain) Expression.findByName(allDomains, name);}

	/**
	 * @return the currentDomain
	 */
	public static Domain getCurrentDomain() {
		return currentDomain;
	}

	/**
	 * @param currentDomain the currentDomain to set
	 */
	public static void setCurrentDomain(Domain currentDomain) {
		Domain.currentDomain = currentDomain;
	}	
    }
