package fenneNo;

import document.Document;

import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.DisagreementBNCaseGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import utilities.SetUtils;
import utilities.VUtils;

/**
 * Lines up the case groups that several annotators made on a document, stretch of text by
 * stretch of text, so that they can be compared and reconciled into the gold standard.
 */
public class FenneNo {

	/**
	 * The document's case groups by the given annotators (and the disagreement groups reconciling
	 * them), gathered into sets of overlapping groups, one set per stretch of text, in text order.
	 * Each set holds the annotators' groups first and ends with the group that speaks for the
	 * set: its DisagreementBNCaseGroup where one exists, else the group covering the most text.
	 * Groups marked for deletion are left out. Returns an empty vector when there are none.
	 */
	public static Vector prepareGroups(Vector annotators, Document document) {
		Vector sets = new Vector(0);
		Vector groups = null;
		if (annotators == null || document == null || document.getCaseGroups() == null)
			return sets;
		Enumeration e = document.getCaseGroups().elements();
		while (e.hasMoreElements()) {
			BNCaseGroup group = (BNCaseGroup) e.nextElement();
			if (group.isMarkedForDeletion())
				continue;
			boolean byAnnotators = annotators.contains(group.annotator);
			if (group instanceof DisagreementBNCaseGroup
				&& SetUtils.intersects(((DisagreementBNCaseGroup) group).annotators, annotators))
				byAnnotators = true;
			if (byAnnotators)
				groups = VUtils.add(groups, group);
		}
		if (groups == null)
			return sets;
		Collections.sort(groups, new BNCaseGroup.BNCaseGroupSentenceSorter());
		Vector set = null;
		for (int i = 0; i < groups.size(); i++) {
			BNCaseGroup group = (BNCaseGroup) groups.elementAt(i);
			if (set != null && group.findOneMatching(set) == null) {
				sets.add(set);
				set = null;
			}
			set = VUtils.add(set, group);
		}
		sets.add(set);
		for (int i = 0; i < sets.size(); i++)
			Collections.sort((Vector) sets.elementAt(i), new SpeakerLastSorter());
		return sets;
	}

	/**
	 * Annotators' groups by text length, shortest first, then by annotator id; disagreement
	 * groups after all of them, by id.
	 */
	static class SpeakerLastSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			BNCaseGroup g1 = (BNCaseGroup) o1;
			BNCaseGroup g2 = (BNCaseGroup) o2;
			boolean d1 = g1 instanceof DisagreementBNCaseGroup;
			boolean d2 = g2 instanceof DisagreementBNCaseGroup;
			if (d1 != d2)
				return d1 ? 1 : -1;
			if (d1)
				return Integer.compare(g1.id, g2.id);
			int c = Integer.compare(g1.textEnd - g1.textStart, g2.textEnd - g2.textStart);
			if (c == 0)
				c = Integer.compare(annotatorID(g1), annotatorID(g2));
			return c;
		}

		static int annotatorID(BNCaseGroup group) {
			return group.annotator != null ? group.annotator.id : -1;
		}
	}
}
