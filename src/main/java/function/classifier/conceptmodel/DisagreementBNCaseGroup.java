package function.classifier.conceptmodel;

import document.Annotator;
import document.Document;

import java.util.Enumeration;
import java.util.Vector;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * A case group that reconciles the groups several annotators made on the same text (its
 * sources); it stands for the gold standard of that text. Stored as a CASE_GROUPS row whose
 * sources and annotators columns are filled.
 */
public class DisagreementBNCaseGroup extends BNCaseGroup {

	public Vector<BNCaseGroup> sources = null;
	public Vector<Annotator> annotators = null;
	public boolean isSaved = false;
	String sourceString = null;
	String annotatorString = null;

	public static Vector<DisagreementBNCaseGroup> allDisagreementGroups = new Vector(0);

	/**
	 * From a CASE_GROUPS row: sourceString holds the source group ids and annotatorString the
	 * annotator ids ("3,7"); gatherSourcesAndAnnotators resolves them once all groups are read.
	 */
	public DisagreementBNCaseGroup(int id, Annotator annotator, Document document, int start, int end,
			String comment, String sourceString, String annotatorString) {
		super(id, annotator, document, start, end, comment);
		this.sourceString = sourceString;
		this.annotatorString = annotatorString;
		this.isSaved = true;
		allDisagreementGroups.add(this);
	}

	/**
	 * Resolves every disagreement group's source group ids and annotator ids; ids not loaded are
	 * left out.
	 */
	public static void gatherSourcesAndAnnotators() {
		Enumeration e = allDisagreementGroups.elements();
		while (e.hasMoreElements()) {
			DisagreementBNCaseGroup dgroup = (DisagreementBNCaseGroup) e.nextElement();
			dgroup.sources = null;
			dgroup.annotators = null;
			Vector idstrs = StrUtils.stringList(dgroup.sourceString, ',');
			if (idstrs != null) {
				Enumeration ie = idstrs.elements();
				while (ie.hasMoreElements()) {
					BNCaseGroup source = BNCaseGroup.findByID(Integer.parseInt((String) ie.nextElement()));
					dgroup.sources = VUtils.addIfNot(dgroup.sources, source);
				}
			}
			idstrs = StrUtils.stringList(dgroup.annotatorString, ',');
			if (idstrs != null) {
				Enumeration ie = idstrs.elements();
				while (ie.hasMoreElements()) {
					Annotator annotator = Annotator.findByID(Integer.parseInt((String) ie.nextElement()));
					dgroup.annotators = VUtils.addIfNot(dgroup.annotators, annotator);
				}
			}
		}
	}

	public static void initialize() {
		allDisagreementGroups = new Vector(0);
	}
}
