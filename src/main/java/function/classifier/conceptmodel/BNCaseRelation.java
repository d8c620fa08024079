package function.classifier.conceptmodel;

import asl.expression.form.sentence.RelSent;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeRelSent;

import mysql.AccessDB;

import onyx.Onyx;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * A relation between two cases of one case group (e.g. a condition case and the case of its
 * location): an instance of an ontology relation sentence (TypeRelSent) whose subject and
 * modifier are BNCases. Stored as CASE_RELATIONS rows or "caserelations" file rows.
 */
public class BNCaseRelation extends RelSent {

	public BNCaseGroup caseGroup = null;

	public static Vector<BNCaseRelation> allCaseRelations = new Vector(0);

	/**
	 * A relation not yet stored (id -1) and not yet in a group.
	 */
	public BNCaseRelation(TypeRelSent typeRelSent, BNCase subject, BNCase modifier) {
		super();
		this.typeRelSent = typeRelSent;
		if (typeRelSent != null)
			this.relation = typeRelSent.getRelation();
		this.terms = new Vector(2);
		this.terms.add(subject);
		this.terms.add(modifier);
	}

	/**
	 * A stored relation (database row, file row or remote XML): added to its group and to
	 * allCaseRelations. Subject or modifier may be null when their cases were not found.
	 */
	public BNCaseRelation(int id, BNCaseGroup group, TypeRelSent typeRelSent, BNCase subject, BNCase modifier) {
		this(typeRelSent, subject, modifier);
		this.id = id;
		group.addCaseRelation(this);
		allCaseRelations = VUtils.addIfNot(allCaseRelations, this);
	}

	public static BNCaseRelation create(RelSent typeRelSent, BNCase subject, BNCase modifier) {
		return new BNCaseRelation((TypeRelSent) typeRelSent, subject, modifier);
	}

	public BNCaseGroup getCaseGroup() {
		return caseGroup;
	}

	public String getTypeRelationString() {
		return packTypeRelationString(typeRelSent);
	}

	/**
	 * "relation:subject:modifier", the names of the sentence's relation, subject type and
	 * modifier type; null without a sentence.
	 */
	public static String packTypeRelationString(TypeRelSent rs) {
		if (rs == null)
			return null;
		return rs.getRelation().getName() + ":" + rs.getSubject().getName() + ":" + rs.getModifier().getName();
	}

	/**
	 * The parts of a "relation:subject:modifier" string; null for null.
	 */
	public static Vector unpackTypeRelationString(String str) {
		return StrUtils.stringList(str, ':');
	}

	/**
	 * True when one of the relations joins the two cases, in either direction.
	 */
	public static boolean connectingRelationsExist(Vector sentences, BNCase case1, BNCase case2) {
		if (sentences != null) {
			Enumeration e = sentences.elements();
			while (e.hasMoreElements()) {
				RelSent rs = (RelSent) e.nextElement();
				if ((rs.getSubject() == case1 && rs.getModifier() == case2)
					|| (rs.getSubject() == case2 && rs.getModifier() == case1))
					return true;
			}
		}
		return false;
	}

	/**
	 * Row: (id subjectCaseID modifierCaseID groupID "relation:subject:modifier"); a missing case
	 * is written as -1.
	 */
	public String toLispString() {
		int sid = getSubject() != null ? getSubject().getId() : -1;
		int mid = getModifier() != null ? getModifier().getId() : -1;
		int gid = caseGroup != null ? caseGroup.getId() : -1;
		return "(" + getId() + " " + sid + " " + mid + " " + gid + " \"" + getTypeRelationString() + "\")";
	}

	public static void initialize() {
		allCaseRelations = new Vector(0);
	}

	public static void readMySQL(Onyx onyx) throws Exception {
		AccessDB.bnCaseRelationReadMySQL(onyx);
	}

	public static void readMySQL(Onyx onyx, Vector groups) throws Exception {
		AccessDB.bnCaseRelationReadMySQL(onyx, groups);
	}

	public void insertMySQL(Onyx onyx) throws Exception {
		AccessDB.bnCaseRelationInsertMySQL(onyx, this);
		allCaseRelations = VUtils.addIfNot(allCaseRelations, this);
	}

	public void updateMySQL(Onyx onyx) throws Exception {
		AccessDB.bnCaseRelationUpdateMySQL(onyx, this);
	}

	public void deleteMySQL(Onyx onyx) throws Exception {
		deleteMySQL(onyx, "CASE_RELATIONS");
		remove();
	}

	/**
	 * Leaves allCaseRelations; the group drops its relations itself (BNCaseGroup.removeCaseRelation).
	 */
	public void remove() {
		setValid(false);
		allCaseRelations.remove(this);
	}

	/**
	 * By the offsets of the subject cases, then of the modifier cases; a missing case counts as -1.
	 */
	public static class offsetSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNCaseRelation r1 = (BNCaseRelation) o1;
			BNCaseRelation r2 = (BNCaseRelation) o2;
			int c = Integer.compare(caseOffset(r1.getSubject()), caseOffset(r2.getSubject()));
			if (c == 0)
				c = Integer.compare(caseOffset(r1.getModifier()), caseOffset(r2.getModifier()));
			return c;
		}

		static int caseOffset(Object o) {
			return o instanceof BNCase ? ((BNCase) o).offset : -1;
		}
	}
}
