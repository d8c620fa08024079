// Stand-in: evveRo is an outside concept analyser that no package registry serves. This file
// gives only what the project calls, so that the project builds and runs without it.
package evveRo;

/**
 * A concept named by one word token: it carries its CUI directly.
 */
public class ConceptAnnotation extends evveRo.Annotation {

	public ConceptAnnotation(int tokenStart, int tokenEnd, String cui) {
		super(tokenStart, tokenEnd);
		this.cui = cui;
	}

}
