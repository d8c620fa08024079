package function.classifier.conceptmodel;

import java.util.Vector;

/**
 * A pattern of state names a case may follow (BNCase.casePattern). The registry is emptied by
 * initialize().
 */
public class CasePattern {

	public Vector<String> stateNames = null;

	public static Vector<CasePattern> allCasePatterns = null;

	public static void initialize() {
		allCasePatterns = new Vector<CasePattern>(0);
	}

}
