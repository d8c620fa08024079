/*
 * Runs Onyx.main as a user would, feeding standard input and capturing standard output through
 * run, then matches the printed XML and messages. Each call to run swaps System.out and System.in
 * and restores both in a finally block, so a failing main still leaves the real streams for later
 * tests.
 */
package onyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The start, onyx.Onyx, run as its user runs it: the sample KB from startup.properties.
 */
public class OnyxTest {

	/**
	 * Returns everything main printed; input holds the typed lines, for example "no\nseen\nquit\n"
	 * for three entries at the Words> prompt.
	 */
	static String run(String input, String... args) {
		PrintStream out = System.out;
		java.io.InputStream in = System.in;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bytes, true));
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			Onyx.main(args);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return bytes.toString();
	}

	@Test
	public void printsFindingsOfAReport() {
		String out = run("", "src/main/resources/kb/documentsFolder/report1");
		assertTrue(out, out.contains("<system_output source_file=\"report1\""));
		// (?s) lets . cross line breaks, so the pattern finds the sentence's text followed, over
		// any whitespace, by its concept and then its state.
		assertTrue(out, out.matches("(?s).*Fracture of tooth 3</text>\\s*<concept name=\"\\*fracture\">\\s*<state name=\"historical\"/>.*"));
		assertTrue(out, out.matches("(?s).*Caries on tooth 14</text>\\s*<concept name=\"\\*caries\">\\s*<state name=\"acute\"/>.*"));
		assertTrue(out, out.matches("(?s).*No fracture of tooth 4</text>\\s*<concept name=\"\\*fracture\">\\s*<state name=\"absent\"/>.*"));
	}

	@Test
	public void reportsAMissingFileInOneLineAndGoesOnPastAnEmptyReport() throws Exception {
		String out = run("", "no/such/report");
		// endsWith: the missing file's one-line message is the last thing printed.
		assertTrue(out, out.endsWith("No such file: no/such/report\n"));
		java.io.File empty = java.io.File.createTempFile("empty", "");
		empty.deleteOnExit();
		// The empty file comes first; output for report1 shows that main went on to the next
		// argument.
		out = run("", empty.getPath(), "src/main/resources/kb/documentsFolder/report1");
		assertTrue(out, out.contains("<system_output source_file=\"report1\""));
	}

	@Test
	public void wordsInterfaceGivesTheSummaryOfTypedWords() {
		String out = run("no\nseen\nquit\n", "-words", "state");
		assertTrue(out, out.contains("Words> "));
		assertTrue(out, out.contains("*absent"));
		assertTrue(out, out.contains("*present"));
		out = run("", "-words", "nosuchnet");
		assertTrue(out, out.endsWith("Unknown network: nosuchnet\n"));
	}
}
