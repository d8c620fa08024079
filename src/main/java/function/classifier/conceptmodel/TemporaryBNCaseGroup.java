package function.classifier.conceptmodel;

import java.util.Enumeration;
import java.util.Vector;

import onyx.Onyx;

/**
 * A case group whose insert and update behave the same. Deleting it writes nothing.
 */
public class TemporaryBNCaseGroup extends BNCaseGroup {

	
	/**
	 * Creates a case group holding the given cases.
	 */
	public TemporaryBNCaseGroup(Vector cases) {
		this.cases = cases;
	}

	
	/**
	 * Inserts a concept case group.
	 * @param onyx	a reference to the ontology
	 * @throws Exception
	 */
	public void insertMySQL(Onyx onyx) throws Exception {
			// Every case is written before the cases marked for deletion are removed. The update
			// mark is cleared even when there are no cases.
			if (cases != null) {
				Enumeration e = cases.elements();
				while (e.hasMoreElements()) {
					BNCase bncase = (BNCase)e.nextElement();
					bncase.writeMySQL(onyx);
				}
				removeCasesMarkedForDeletion();
			}
			setMarkedForUpdate(false);
	}
	
	
	
	/**
	 * Updates the concept group.
	 * @param onyx	a reference to the ontology
	 * @throws Exception
	 */
	public void updateMySQL(Onyx onyx) throws Exception {
			// Same steps as insertMySQL.
			if (cases != null) {
				Enumeration e = cases.elements();
				while (e.hasMoreElements()) {
					BNCase bncase = (BNCase)e.nextElement();
					bncase.writeMySQL(onyx);
				}
				removeCasesMarkedForDeletion();
			}
			setMarkedForUpdate(false);
	}
	
	
	/**
	 * Does nothing for a temporary case group.
	 * @param onyx	a reference to the ontology
	 * @throws Exception
	 */
	public void deleteMySQL(Onyx onyx) throws Exception {
	}

}
