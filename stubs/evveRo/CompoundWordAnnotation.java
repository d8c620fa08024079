// Stand-in: evveRo is an outside concept analyser that no package registry serves. This file
// gives only what the project calls, so that the project builds and runs without it.
package evveRo;

/**
 * A concept named by several word tokens: its CUI is the string property "cui", and its sources
 * are the annotations of its single tokens.
 */
public class CompoundWordAnnotation extends evveRo.Annotation {

	public CompoundWordAnnotation(int tokenStart, int tokenEnd, String cui) {
		super(tokenStart, tokenEnd);
		setStringProperty("cui", cui);
		for (int i = tokenStart; i <= tokenEnd; i++)
			addSourceAnnotation(new Annotation(i, i));
	}

}
