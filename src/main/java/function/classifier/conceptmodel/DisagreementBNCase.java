package function.classifier.conceptmodel;

import java.util.Enumeration;
import java.util.Vector;

import utilities.StrUtils;
import utilities.VUtils;

/**
 * A case of a disagreement group: the case that reconciles the annotators' cases it was made
 * from (its sources), with the nodes on which those cases disagreed. Stored as a NETINSTANCES row
 * whose sources and disagreements columns are filled.
 */
public class DisagreementBNCase extends BNCase {

	public Vector<BNCase> sources = null;
	public Vector<BNNode> disagreementNodes = null;
	String sourceString = null;

	public static Vector<DisagreementBNCase> allDisagreementCases = new Vector(0);

	/**
	 * sourceString holds the source case ids ("3,7"); they are resolved by gatherSources once all
	 * cases are read.
	 */
	public DisagreementBNCase(BNLite net, int id, BNCaseGroup group, Vector states, int offset,
			String sourceString, Vector disagreementNodes, int textStart, int textEnd) {
		super(net, id, group, states, offset, textStart, textEnd, false);
		this.sourceString = sourceString;
		this.disagreementNodes = disagreementNodes;
		allDisagreementCases.add(this);
	}

	/**
	 * Resolves every disagreement case's source ids to the loaded cases; ids of cases not loaded
	 * are left out.
	 */
	public static void gatherSources() {
		Enumeration e = allDisagreementCases.elements();
		while (e.hasMoreElements()) {
			DisagreementBNCase dcase = (DisagreementBNCase) e.nextElement();
			dcase.sources = null;
			Vector idstrs = StrUtils.stringList(dcase.sourceString, ',');
			if (idstrs != null) {
				Enumeration ie = idstrs.elements();
				while (ie.hasMoreElements()) {
					BNCase source = BNCase.findByID(Integer.parseInt((String) ie.nextElement()));
					dcase.sources = VUtils.addIfNot(dcase.sources, source);
				}
			}
		}
	}

	public static void initialize() {
		allDisagreementCases = new Vector(0);
	}
}
