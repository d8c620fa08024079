// Stand-in: evveRo is an outside concept analyser that no package registry serves. This file
// gives only what the project calls, so that the project builds and runs without it.
package evveRo;

import document.Sentence;

import java.util.Vector;

import tokenizer.Token;

/**
 * An analysis built with the concepts it knows: each a phrase (words separated by blanks), its
 * CUI and optionally a tag. gatherCoreConcepts finds them in a sentence.
 */
public class Analysis {

	Vector<String[]> concepts = new Vector<String[]>(0);

	public Analysis() {
	}

	/**
	 * A concept whose annotations are tagged with the tag (null for none).
	 */
	public void addConcept(String phrase, String cui, String tag) {
		concepts.add(new String[] { phrase.trim().toLowerCase(), cui, tag });
	}

	/**
	 * The known concepts spelled by the sentence's tokens (words compared without case), from
	 * left to right, the longest at each token, not overlapping. A one-word concept gives a
	 * ConceptAnnotation, a longer one a CompoundWordAnnotation, either wrapped in a
	 * TaggedConceptAnnotation when the concept has a tag. Null when none is found.
	 */
	public Vector<Annotation> gatherCoreConcepts(Sentence sentence) {
		Vector<Annotation> annotations = null;
		Vector<Token> tokens = (sentence != null) ? sentence.getTokens() : null;
		if (tokens == null)
			return null;
		int i = 0;
		while (i < tokens.size()) {
			String[] best = null;
			int bestLength = 0;
			for (String[] concept : concepts) {
				String[] words = concept[0].split("\\s+");
				if (words.length <= bestLength || i + words.length > tokens.size())
					continue;
				boolean matches = true;
				for (int j = 0; j < words.length && matches; j++)
					matches = words[j].equalsIgnoreCase(tokens.elementAt(i + j).getString());
				if (matches) {
					best = concept;
					bestLength = words.length;
				}
			}
			if (best == null) {
				i++;
				continue;
			}
			int end = i + bestLength - 1;
			Annotation annotation = (bestLength == 1) ? new ConceptAnnotation(i, end, best[1])
					: new CompoundWordAnnotation(i, end, best[1]);
			if (best[2] != null)
				annotation = new TaggedConceptAnnotation(annotation, best[2]);
			if (annotations == null)
				annotations = new Vector<Annotation>(0);
			annotations.add(annotation);
			i = end + 1;
		}
		return annotations;
	}

}
