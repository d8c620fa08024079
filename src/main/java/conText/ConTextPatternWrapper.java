/*
 * Ties a ConTextPattern to the trigger string it matched and that string's token span. A phrase
 * gets the pattern back only if it lies on the side the pattern requires and within its window.
 */
package conText;

import parse.sentence.Phrase;

public class ConTextPatternWrapper {
	ConTextPattern pattern = null;
	String matchingString = null;
	int tokenStart = 0;
	int tokenEnd = 0;
	
	public ConTextPatternWrapper(ConTextPattern pattern, String matchingString, int tokenStart, int tokenEnd) 
	{
		this.pattern = pattern;
		this.matchingString = matchingString;
		this.tokenStart = tokenStart;
		this.tokenEnd = tokenEnd;
	}
	
	public ConTextPattern getConTextPattern(Phrase phrase)
	{
	// Example: precedes, trigger tokens 2–3, window 6. A phrase starting at 7 gives a gap of 4, so
	// the pattern is returned. A phrase starting at 10 gives a gap of 7, so the result is null.
	if (pattern.precedes && (tokenStart < phrase.start) && ((phrase.start - tokenEnd) < pattern.window)) return pattern;
	// A following trigger must start after the phrase, and its gap is measured from the phrase's
	// end.
	if (!pattern.precedes && (tokenStart > phrase.start) && ((tokenStart - phrase.end) < pattern.window)) return pattern;
	return null;
	}
	
	public boolean isNegation() {
		return pattern.isNegation();
	}
	
	public String toString() 
	{
		return new StringBuilder("[Pattern=").append(pattern).append(",String=").
			append(matchingString).append(",Start=").append(tokenStart).
			append(",End=").append(tokenEnd).append("]").toString();	
	}
}
