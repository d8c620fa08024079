/*
 * Feeds hand-written case group rows through the dental casegroups file of the sample KB to
 * loadCaseGroupFile and checks how each column reads. The first test covers Lisp comments, a
 * quoted string with a semicolon and escaped quotes, decimal and exponent numbers in integer
 * columns, and a symbol in the comment column. The second gives an unclosed string and checks that
 * the reader's exception goes to standard error and that no group is registered.
 */
package io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import function.classifier.conceptmodel.BNCaseGroup;
import onyx.Onyx;
import onyx.SampleKB;

/**
 * KB rows as the Lisp reader gives them to a FileIO loader (the case groups file): comments,
 * strings, numbers and symbols, and text that does not read.
 */
public class LispRowsTest {

	static Onyx onyx;
	static Path groups;

	@BeforeClass
	public static void start() throws Exception {
		onyx = SampleKB.start();
		// Each test overwrites this file in the sample KB directory.
		groups = Path.of(onyx.KBDirectory, "training/expert/dental/casegroups");
	}

	@Test
	public void rowsReadWithCommentsStringsNumbersAndSymbols() throws Exception {
		// The semicolon inside the string is text, not a comment, while the one after the first
		// row starts a comment. In row 8, 1.0, -2.5 and 1e1 come back as 1, -2 and 10, so -2.5 is
		// truncated toward zero rather than floored to -3.
		Files.writeString(groups, "; groups (id annotator document start end comment)\n"
				+ "'((7 2 1 0 10 \"first; \\\"quoted\\\"\") ; after a row\n"
				+ "  (8 2 1.0 -2.5 1e1 plain))\n");
		onyx.kb.fileIO.loadCaseGroupFile();
		BNCaseGroup first = BNCaseGroup.findByID(7);
		assertEquals("first; \"quoted\"", first.comment);
		assertEquals(10, first.textEnd);
		BNCaseGroup second = BNCaseGroup.findByID(8);
		// a symbol in the comment column is no string
		assertNull(second.comment);
		assertEquals(1, second.document.getId());
		assertEquals(-2, second.textStart);
		assertEquals(10, second.textEnd);
	}

	@Test
	public void unreadableTextIsPrintedAndTheLoaderReturns() throws Exception {
		// The string "open" is never closed, so the rest of the text falls inside it and the outer
		// list never ends.
		Files.writeString(groups, "'((9 2 1 0 5 \"open\")\n (10 2 1 0 5)");
		// System.err is swapped for a buffer and restored in finally, so the printed exception can
		// be checked and later output goes to the real stream.
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setErr(new PrintStream(bytes, true));
			onyx.kb.fileIO.loadCaseGroupFile();
		} finally {
			System.setErr(err);
		}
		assertTrue(bytes.toString(), bytes.toString().startsWith("jlisp.JLispException"));
		// Row 9 comes before the bad text, yet it is not registered: nothing of an unreadable file
		// is loaded.
		assertNull(BNCaseGroup.findByID(9));
	}
}
