/*
 * Tests for Document's file import, word search and sub-report splitting, on a sample KB started
 * once for the class. Each test writes its reports with folder into a fresh temp directory, then
 * calls Document's static methods and checks the shared registry through allDocuments, findByName
 * and findByID. That registry outlives a single test, so counts are compared with a size taken
 * before the import, and each test uses its own document names.
 */
package document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import onyx.Onyx;
import onyx.SampleKB;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Importing report files as documents, splitting a report into sub-reports and finding
 * documents by words, on the sample KB in file mode.
 */
public class DocumentImportSearchTest {

	/**
	 * Started once in load; its domain goes to every import, lookup and Document constructor
	 * below.
	 */
	static Onyx onyx;

	@BeforeClass
	public static void load() throws Exception {
		onyx = SampleKB.start();
	}

	/**
	 * Arguments come in pairs, file name then file text; an odd count makes namesAndTexts[i + 1]
	 * run past the end.
	 */
	static Path folder(String... namesAndTexts) throws Exception {
		Path dir = Files.createTempDirectory("onyx-reports");
		for (int i = 0; i < namesAndTexts.length; i += 2)
			Files.writeString(dir.resolve(namesAndTexts[i]), namesAndTexts[i + 1]);
		return dir;
	}

	@Test
	public void storeFileDocumentsStoresNewFilesOnce() throws Exception {
		// The dot file and the subfolder sit beside two plain files, yet the count below grows by
		// exactly two, so both are expected to be skipped.
		Path dir = folder("imported1", "FINDINGS:\nCaries on tooth 5.\n", "imported2", "Fracture of tooth 6.\n",
				".hidden", "Caries on tooth 7.\n");
		Files.createDirectory(dir.resolve("subfolder"));
		int before = Document.allDocuments.size();
		Document.storeFileDocuments(dir.toString(), onyx.domain);
		assertEquals(before + 2, Document.allDocuments.size());
		Document d1 = Document.findByName("imported1", onyx.domain);
		Document d2 = Document.findByName("imported2", onyx.domain);
		assertNotNull(d1);
		assertNotNull(d2);
		// Ids must be positive and distinct so that findByID can return each exact instance.
		assertTrue(d1.id > 0 && d2.id > 0 && d1.id != d2.id);
		assertSame(d1, Document.findByID(d1.id));
		assertSame(d2, Document.findByID(d2.id));
		assertEquals("Fracture of tooth 6.\n", d2.getText());

		// Importing the same folder again must not add the names already stored, and a missing
		// folder must add nothing without throwing.
		Document.storeFileDocuments(dir.toString(), onyx.domain);
		Document.storeFileDocuments(dir.resolve("no-such-folder").toString(), onyx.domain);
		assertEquals(before + 2, Document.allDocuments.size());
		// After remove, the document's id no longer resolves.
		d1.remove();
		assertNull(Document.findByID(d1.id));
	}

	@Test
	public void getDocumentsContainingWordsFindsWordsAndPhrases() throws Exception {
		Document.storeFileDocuments(folder("search1", "FINDINGS:\nBroken tooth 7. Caries on tooth 5.\n",
				"search2", "Cracked\ntooth 9.\n").toString(), onyx.domain);
		Document s1 = Document.findByName("search1", onyx.domain);
		Document s2 = Document.findByName("search2", onyx.domain);

		// Each vector element is a phrase; "cracked tooth 9" matches search2 even though its text
		// breaks the line after "Cracked".
		assertEquals(Arrays.asList(s2), Document.getDocumentsContainingWords(words("cracked")));
		assertEquals(Arrays.asList(s1), Document.getDocumentsContainingWords(words("broken tooth")));
		assertEquals(Arrays.asList(s2), Document.getDocumentsContainingWords(words("cracked tooth 9")));
		// With several phrases, a document matching any one of them is returned, so both reports
		// come back.
		Vector<Document> both = Document.getDocumentsContainingWords(words("tooth 5", "cracked"));
		assertTrue(both.contains(s1) && both.contains(s2));
		// When nothing matches, the result is null rather than an empty vector.
		assertNull(Document.getDocumentsContainingWords(words("zebra", "tooth 99")));
	}

	static Vector<String> words(String... words) {
		return new Vector<String>(Arrays.asList(words));
	}

	@Test
	public void gatherSubDocumentsSplitsAtBlankLines() {
		// Four blank-line blocks give three sub-reports: the first two blocks join unnamed, the
		// block opened by "1004" is named by that line, and the last block stands alone.
		String text = "Fracture of tooth 8.\n\n"
				+ "Caries on tooth 14 and fracture of tooth 3.\n\n"
				+ "1004\nNo caries on tooth 5 or fracture of tooth 6.\n\n"
				+ "Fracture of tooth 9.";
		Vector<Document> subdocs = Document.gatherSubDocuments(new Document("many", onyx.domain, text));
		assertEquals(3, subdocs.size());
		assertEquals(Arrays.asList("Fracture of tooth 8.", "Caries on tooth 14 and fracture of tooth 3."),
				subdocs.get(0).getSentenceStrings());
		// The "1004" line and the sentence under it are joined by a space into one sentence.
		assertEquals(Arrays.asList("1004 No caries on tooth 5 or fracture of tooth 6."), subdocs.get(1).getSentenceStrings());
		assertEquals(Arrays.asList("Fracture of tooth 9."), subdocs.get(2).getSentenceStrings());
		assertNull(subdocs.get(0).name);
		assertEquals("1004", subdocs.get(1).name);
	}
}
