package knowledge.ontology;

import asl.expression.term.Domain;

import java.util.Enumeration;
import java.util.Vector;

import jlisp.JLisp;
import jlisp.JLispException;
import jlisp.Sexp;
import jlisp.Symbol;

import utilities.VUtils;

/**
 * The ontology: the types (TypeConstants with their parents and domains) and the relations between
 * types (TypeRelSents), read from and written back to a Lisp text:
 *
 * '((types (condition) (location))
 *   (types dental (caries condition) (tooth-location location))
 *   (relations (has-location condition location)))
 *
 * A "types" section may name a domain after the word types; each type row is the type's name
 * followed by its parents. A relation row is the relation, the subject type and the modifier type.
 * Types and relations get ids by their order in the text, counted from 1.
 */
public class Ontology
{
	public Vector<TypeConstant> types = null;
	public Vector<TypeRelSent> relations = null;

	public Ontology()
	{
	}

	/**
	 * Reads the ontology text; a null text gives an empty ontology. TypeConstant.initialize and
	 * TypeRelSent.initialize must have run first.
	 */
	public static Ontology create(String text) throws JLispException
	{
		Ontology ontology = new Ontology();
		if (text != null)
		{
			Object o = JLisp.getJLisp().readFromString(text);
			if (o instanceof Sexp)
				ontology.read((Sexp) o);
		}
		return ontology;
	}

	void read(Sexp sexp)
	{
		Vector<Vector> typerows = null;
		Vector<Sexp> relationrows = null;
		for (Enumeration e = sexp.elements(); e.hasMoreElements(); )
		{
			Object o = e.nextElement();
			if (!(o instanceof Sexp))
				continue;
			Vector section = elements((Sexp) o);
			String kind = atomName(section.firstElement());
			Domain domain = Domain.noDomain;
			for (int i = 1; i < section.size(); i++)
			{
				Object row = section.elementAt(i);
				if (!(row instanceof Sexp))
				{
					// the atom after "types" names the domain of the section
					Domain d = Domain.findByName(atomName(row));
					if (d != null)
						domain = d;
				}
				else if ("types".equals(kind))
				{
					Vector typerow = elements((Sexp) row);
					TypeConstant tc = (TypeConstant) TypeConstant.create(atomName(typerow.firstElement()));
					tc.setDomain(domain);
					types = VUtils.addIfNot(types, tc);
					tc.id = types.indexOf(tc) + 1;
					typerows = VUtils.add(typerows, typerow);
				}
				else if ("relations".equals(kind))
					relationrows = VUtils.add(relationrows, (Sexp) row);
			}
		}
		// parents may be named before they are defined, so they are set once all types exist
		if (typerows != null)
			for (Vector typerow : typerows)
			{
				TypeConstant tc = TypeConstant.findByName(atomName(typerow.firstElement()));
				for (int i = 1; i < typerow.size(); i++)
				{
					TypeConstant parent = TypeConstant.findByName(atomName(typerow.elementAt(i)));
					if (parent == null)
						System.out.println("Ontology: unknown parent type " + typerow.elementAt(i) + " of " + tc);
					tc.addParentType(parent);
				}
			}
		if (relationrows != null)
			for (Sexp row : relationrows)
			{
				Vector v = elements(row);
				TypeRelSent rs = TypeRelSent.create(atomName(v.elementAt(0)), atomName(v.elementAt(1)), atomName(v.elementAt(2)));
				if (rs == null)
					System.out.println("Ontology: relation with an unknown type: " + v);
				else
					relations = VUtils.addIfNot(relations, rs);
			}
		TypeConstant.gatherUnifiables(types);
		if (relations != null)
			TypeConstant.inheritRelations(relations);
	}

	static Vector elements(Sexp sexp)
	{
		Vector v = new Vector(0);
		for (Enumeration e = sexp.elements(); e.hasMoreElements(); )
			v.add(e.nextElement());
		return v;
	}

	static String atomName(Object o)
	{
		if (o instanceof Symbol)
			return ((Symbol) o).getName().toLowerCase();
		return o.toString().toLowerCase();
	}

	/**
	 * A name is written as a symbol, or as a "string" when it holds characters a symbol can't.
	 */
	static String lispName(String name)
	{
		if (name.matches("[a-z0-9*_+.-]+") && !name.matches("[0-9.+-]+"))
			return name;
		return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Writes the ontology in the form create reads, keeping the order of the types (a new
	 * "types" section wherever the domain changes) and of the relations.
	 */
	public String toLispString()
	{
		StringBuffer sb = new StringBuffer("'(");
		Domain domain = null;
		if (types != null)
			for (TypeConstant tc : types)
			{
				if (domain == null || tc.getDomain() != domain)
				{
					if (domain != null)
						sb.append(")");
					domain = tc.getDomain();
					sb.append("\n  (types");
					if (domain != null && domain != Domain.noDomain)
						sb.append(" " + lispName(domain.getName()));
				}
				sb.append("\n    (" + lispName(tc.getName()));
				if (tc.parents != null)
					for (TypeConstant parent : tc.parents)
						sb.append(" " + lispName(parent.getName()));
				sb.append(")");
			}
		if (domain != null)
			sb.append(")");
		if (relations != null)
		{
			sb.append("\n  (relations");
			for (TypeRelSent rs : relations)
				sb.append("\n    " + rs.toLispString());
			sb.append(")");
		}
		sb.append("\n)\n");
		return sb.toString();
	}
}
