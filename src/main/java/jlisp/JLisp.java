package jlisp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small Lisp reader for the knowledge-base texts. It reads lists, quoted forms ('x), strings
 * in double quotes (with backslash escapes), numbers (as Float) and symbols, and skips comments
 * from ';' to the end of the line. Evaluation goes no further than quote: a quoted form gives
 * the form, anything else gives itself.
 */
public class JLisp {

	public static JLisp jLisp = new JLisp();

	static Symbol QUOTE = new Symbol("quote");

	String text = null;
	int pos = 0;

	public static JLisp getJLisp() {
		if (jLisp == null) {
			jLisp = new JLisp();
		}
		return jLisp;
	}

	/**
	 * Reads the file and returns the value of its s-expression (of the last one when it holds
	 * several), so a file holding '( row row ... ) gives the Sexp of the rows. A file that does
	 * not exist gives null, and so does a file with no s-expression in it.
	 */
	public Object loadFile(String path) throws JLispException {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		String str = null;
		try {
			str = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new JLispException("Cannot read " + path + ": " + e.getMessage());
		}
		Object value = null;
		synchronized (this) {
			startReading(str);
			Object form = null;
			while ((form = readNext()) != null) {
				value = eval(form);
			}
		}
		return value;
	}

	/**
	 * The value of the first s-expression in the string (a quoted list gives the Sexp of the
	 * list), or null when the string holds none.
	 */
	public Object readFromString(String str) throws JLispException {
		if (str == null) {
			return null;
		}
		synchronized (this) {
			startReading(str);
			Object form = readNext();
			return (form != null ? eval(form) : null);
		}
	}

	/**
	 * (quote x) gives x; any other form gives itself.
	 */
	Object eval(Object form) {
		if (form instanceof Sexp) {
			Sexp sexp = (Sexp) form;
			if (sexp.size() == 2 && QUOTE.equals(sexp.getCar())) {
				return sexp.getSecond();
			}
		}
		return form;
	}

	void startReading(String str) {
		text = str;
		pos = 0;
	}

	/**
	 * The next form, or null at the end of the text.
	 */
	Object readNext() throws JLispException {
		skipWhitespaceAndComments();
		if (pos >= text.length()) {
			return null;
		}
		return read();
	}

	Object read() throws JLispException {
		skipWhitespaceAndComments();
		if (pos >= text.length()) {
			throw new JLispException("Unexpected end of text");
		}
		char c = text.charAt(pos);
		if (c == '(') {
			int start = pos;
			pos++;
			Sexp sexp = new Sexp();
			while (true) {
				skipWhitespaceAndComments();
				if (pos >= text.length()) {
					throw new JLispException("List opened at position " + start + " is not closed");
				}
				if (text.charAt(pos) == ')') {
					pos++;
					return sexp;
				}
				sexp.add(read());
			}
		} else if (c == ')') {
			throw new JLispException("Unexpected ')' at position " + pos);
		} else if (c == '\'') {
			pos++;
			skipWhitespaceAndComments();
			if (pos >= text.length()) {
				throw new JLispException("Quote with nothing after it at the end of the text");
			}
			Sexp sexp = new Sexp();
			sexp.add(QUOTE);
			sexp.add(read());
			return sexp;
		} else if (c == '"') {
			return readString();
		}
		return readAtom();
	}

	String readString() throws JLispException {
		int start = pos;
		pos++;
		StringBuffer sb = new StringBuffer();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				if (pos >= text.length()) {
					break;
				}
				c = text.charAt(pos++);
				if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				} else if (c == 'r') {
					c = '\r';
				}
			}
			sb.append(c);
		}
		throw new JLispException("String opened at position " + start + " is not closed");
	}

	Object readAtom() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '(' || c == ')' || c == '\'' || c == '"' || c == ';') {
				break;
			}
			pos++;
		}
		String token = text.substring(start, pos);
		if (token.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			return Float.valueOf(token);
		}
		return new Symbol(token);
	}

	void skipWhitespaceAndComments() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == ';') {
				while (pos < text.length() && text.charAt(pos) != '\n') {
					pos++;
				}
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else {
				break;
			}
		}
	}
}
