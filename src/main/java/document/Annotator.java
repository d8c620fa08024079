package document;

import asl.expression.term.ObjConstant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.VUtils;

/**
 * A person (or program) whose case groups are stored under its id. The annotator named "all"
 * stands for every annotator; every other annotator counts towards the gold standard.
 */
public class Annotator extends ObjConstant {

	/** All annotators, in the order they were created. */
	public static Vector<Annotator> allAnnotators = new Vector<Annotator>(0);

	/** Annotators by id. */
	public static Hashtable<Integer, Annotator> annotatorHash = new Hashtable<Integer, Annotator>();

	/** The gold standard annotators, as last gathered by getGoldStandardAnnotators. */
	public static Vector<Annotator> goldStandardAnnotators = null;

	public Annotator(int id, String name) {
		this.id = id;
		this.name = name;
		allAnnotators.add(this);
		annotatorHash.put(new Integer(id), this);
	}

	/** Reads the annotators table. */
	public static void readMySQL(Onyx onyx) {
		AccessDB.annotatorReadMySQL(onyx);
	}

	public static Annotator findByID(int id) {
		return annotatorHash.get(new Integer(id));
	}

	/** Finds the annotator with this name, ignoring case; null for none. */
	public static Annotator findByName(String name) {
		if (name == null)
			return null;
		for (Annotator annotator : allAnnotators)
			if (name.equalsIgnoreCase(annotator.name))
				return annotator;
		return null;
	}

	/** True for the annotator that stands for all annotators. */
	public boolean isAll() {
		return "all".equalsIgnoreCase(name);
	}

	public boolean isGoldStandard() {
		return !isAll();
	}

	/** Gathers the gold standard annotators into goldStandardAnnotators and returns them. */
	public static Vector<Annotator> getGoldStandardAnnotators() {
		Vector<Annotator> annotators = new Vector<Annotator>(0);
		Enumeration<Annotator> e = allAnnotators.elements();
		while (e.hasMoreElements()) {
			Annotator annotator = e.nextElement();
			if (annotator.isGoldStandard())
				annotators = VUtils.add(annotators, annotator);
		}
		goldStandardAnnotators = annotators;
		return goldStandardAnnotators;
	}

	/** Returns the annotators file row: (id "name"). */
	@Override
	public String toLispString() {
		return "(" + id + " \"" + name + "\")";
	}

	@Override
	public String toString() {
		return "[Annotator: " + name + "]";
	}
}
