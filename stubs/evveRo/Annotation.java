// Stand-in: evveRo is an outside concept analyser that no package registry serves. This file
// gives only what the project calls, so that the project builds and runs without it.
package evveRo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A span of a sentence's word tokens (start and end inclusive) that the analysis marked, with
 * its CUI (when it names one directly), string properties and the annotations it was built
 * from.
 */
public class Annotation {

	int tokenStart = -1;
	int tokenEnd = -1;
	String cui = null;
	Hashtable<String, String> stringProperties = new Hashtable<String, String>();
	Vector<Annotation> sourceAnnotations = new Vector<Annotation>(0);

	public Annotation(int tokenStart, int tokenEnd) {
		this.tokenStart = tokenStart;
		this.tokenEnd = tokenEnd;
	}

	public int getTokenStart() {
		return tokenStart;
	}

	public int getTokenEnd() {
		return tokenEnd;
	}

	/**
	 * The CUI the annotation names directly; null when it has none (see getStringProperty("cui")).
	 */
	public String getCui() {
		return cui;
	}

	public String getStringProperty(String name) {
		return stringProperties.get(name);
	}

	public void setStringProperty(String name, String value) {
		stringProperties.put(name, value);
	}

	public Vector<Annotation> getSourceAnnotations() {
		return sourceAnnotations;
	}

	public void addSourceAnnotation(Annotation annotation) {
		sourceAnnotations.add(annotation);
	}

	public String toString() {
		String c = (cui != null) ? cui : getStringProperty("cui");
		return "<" + getClass().getSimpleName() + " " + tokenStart + ":" + tokenEnd + " " + c + ">";
	}

}
