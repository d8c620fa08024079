// Stand-in: evveRo is an outside concept analyser that no package registry serves. This file
// gives only what the project calls, so that the project builds and runs without it.
package evveRo;

/**
 * A concept annotation given a tag (string property "tag"): it spans the same tokens as the
 * concept or compound-word annotation it was made from, its one source, and names no CUI itself.
 */
public class TaggedConceptAnnotation extends evveRo.Annotation {

	public TaggedConceptAnnotation(Annotation source, String tag) {
		super(source.getTokenStart(), source.getTokenEnd());
		setStringProperty("tag", tag);
		addSourceAnnotation(source);
	}

}
