package function.classifier.conceptmodel;

/**
 * A pattern of state names a case may follow (BNCase.casePattern).
 */
public class CasePattern {

	public static void initialize() {
	}

}
