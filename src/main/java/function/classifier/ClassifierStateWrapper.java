package function.classifier;

import java.util.Enumeration;
import java.util.Vector;

import tokenizer.Token;

/**
 * The classifier states found for one word token or one span of word tokens of a sentence.
 * start and end are word token indexes within the sentence (inclusive).
 */
public class ClassifierStateWrapper {

	public Vector<ClassifierState> states = null;
	public Token token = null;
	public int start = -1;
	public int end = -1;
	public boolean locked = false;
	public Object userData = null;

	public ClassifierStateWrapper(Vector states, Token token, int start, int end) {
		this.states = states;
		this.token = token;
		this.start = start;
		this.end = end;
	}

	public static String getStartEndKey(int start, int end) {
		return start + ":" + end;
	}

	public void doLock() {
		this.locked = true;
	}

	public static void doLock(Vector wrappers) {
		if (wrappers != null) {
			for (Enumeration e = wrappers.elements(); e.hasMoreElements();) {
				ClassifierStateWrapper wrapper = (ClassifierStateWrapper) e.nextElement();
				wrapper.doLock();
			}
		}
	}

	public String toString() {
		return "<" + start + ":" + end + "=" + states + ">";
	}

}
