package jlisp;

/**
 * Raised by the JLisp reader for text that does not read as s-expressions (an unclosed list or
 * string, a stray close parenthesis, a quote with nothing after it).
 */
public class JLispException extends java.lang.Exception {

	public JLispException(String message) {
		super(message);
	}
}
