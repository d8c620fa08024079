/*
 * Checks that the sample knowledge base, once written to its directory, reads back the same in a
 * separate JVM, and that writing stops when the directory is missing. The round-trip test deletes
 * the regular files except the grammar, writes every KB file, changes one case and retrains,
 * writes the concept model files again, and then describes the in-memory objects as text. main
 * runs as a child java process on the same class path, builds a new Onyx from that directory and
 * writes its own description to a file, which must equal the parent's. The shared onyx comes from
 * SampleKB.start once per class, and describe reads the static registries of documents, networks,
 * groups, cases and relations.
 */
package io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import asl.expression.term.Domain;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import document.Document;
import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import lexicon.Word;
import onyx.Onyx;
import onyx.SampleKB;
import utilities.FUtils;
import utilities.StrUtils;

/**
 * The KB saved to files and loaded by a new start (a new JVM) gives the same objects.
 */
public class FileIOTest {

	/**
	 * Shared by both tests; the missing-directory test changes its KBDirectory and restores it in
	 * a finally block, so later tests see the original path.
	 */
	static Onyx onyx;

	@BeforeClass
	public static void start() throws Exception {
		onyx = SampleKB.start();
	}

	/** The loaded KB as text: the objects with the links and derived parts loading sets. */
	static String describe(Onyx o) {
		// The first line holds the annotator, the domain and the registered domains, so a reload
		// that settles on other defaults makes the texts differ.
		StringBuilder sb = new StringBuilder(o.annotator + " " + o.domain + " " + Domain.allDomains + "\n");
		for (Document d : Document.getAllDocuments())
			sb.append(d.toLispString() + d.getText() + "\n");
		for (BNLite net : BNLite.allBNLites) {
			sb.append(net.toLispString() + " head " + net.getTopicHeadNode() + " type " + net.getType().jFuncConstant + "\n");
			for (BNNode node : net.getNodes())
				for (BNState state : node.getStates())
					sb.append(node.toLispString() + state.toLispString() + state.getOneToOneConcepts() + "\n");
		}
		for (BNCaseGroup group : BNCaseGroup.allCaseGroups)
			sb.append(group.toLispString() + "\n");
		// Cases are copied and sorted by id, so only their content has to match across the two
		// JVMs, not the order in which they were registered.
		Vector<BNCase> cases = new Vector<BNCase>(BNCase.allBNCases);
		cases.sort(Comparator.comparingInt(BNCase::getId));
		for (BNCase bncase : cases)
			sb.append(bncase.toLispString() + bncase.getSummaryState() + "\n");
		for (BNCaseRelation relation : BNCaseRelation.allCaseRelations)
			sb.append(relation.toLispString() + relation.getSubject() + relation.getModifier() + "\n");
		for (Word word : o.kb.lexicon.getAllWords())
			sb.append(word.toLispString() + word.base + word.states + "\n");
		BNLite net = BNLite.findByName("state");
		// StrUtils.stringList("no", ' ') gives the single name "no", so the template of the
		// "state" network for its "no" state is part of the text and is compared too.
		sb.append(o.kb.ontology.toLispString() + net.createTemplate(BNState.findByNames(net, StrUtils.stringList("no", ' '))));
		return sb.toString();
	}

	/** The new start: loads the KB in the directory and writes its description to the file. */
	public static void main(String[] args) throws Exception {
		Properties p = SampleKB.properties();
		// The sample properties are kept, but kbdirectory points at the first argument, so this
		// Onyx loads from the files the parent test wrote.
		p.setProperty("kbdirectory", args[0]);
		// The second argument is the file the parent reads back and compares with its own
		// description.
		FUtils.writeFile(args[1], describe(new Onyx(p)));
	}

	@Test
	public void savedFilesReloadIntoTheSameObjects() throws Exception {
		File dir = new File(onyx.KBDirectory);
		// Every regular file under the KB directory is deleted except those whose last path
		// element is grammar; Path.endsWith compares whole name elements, not string suffixes. The
		// reload can then only succeed from what the writes below produce.
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			for (Path path : (Iterable<Path>) paths::iterator)
				if (Files.isRegularFile(path) && !path.endsWith("grammar"))
					Files.delete(path);
		}
		onyx.kb.fileIO.writeAllKBFiles();
		// a changed case reaches the files through writeConceptModelFiles alone
		BNCase.findByID(2).setState(BNState.findByID(4002));
		// Training runs before the write, so the concept model files hold the network as trained
		// with the changed case.
		BNLite.findByName("state").train();
		onyx.kb.fileIO.writeConceptModelFiles();
		String saved = describe(onyx);
		// This shows the change is in memory; the child's matching description then shows it also
		// reached the files.
		assertTrue(saved, saved.contains("(2 4 1 \"4002,4005,4008\""));

		File out = File.createTempFile("onyx-reload", ".txt");
		// Under Maven Surefire the test class path is given in surefire.test.class.path;
		// java.class.path is the fallback for other runners.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Runs this class's main in a fresh JVM from the same Java home; inheritIO sends the
		// child's output to this process's console.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
			FileIOTest.class.getName(), dir.getPath(), out.getPath()).inheritIO().start();
		// Exit status 0 means main returned without an exception.
		assertEquals(0, child.waitFor());
		assertEquals(saved, FUtils.readFile(out.getPath()));

		// a new group without an id and its new case: the case row carries the id the group gets
		BNCaseGroup group = new BNCaseGroup(-1, onyx.annotator, Document.findByID(1), 41, 59, "new");
		// The new group is put into document 1's list of case groups here; the constructor call
		// alone is not relied on for that.
		Document.findByID(1).getCaseGroups().add(group);
		BNCase bncase = new BNCase(BNLite.findByID(1), -1, group, new Vector(List.of(BNState.findByID(1002), BNState.findByID(1004))), 0, 41, 47, false);
		onyx.kb.fileIO.writeAllKBFiles();
		// The expected row fragment is the case's id, then 1 for BNLite 1 given to the case, then
		// the group's id as it stands after the write.
		assertTrue(FUtils.readFile(dir + "/training/expert/dental/cases").contains("(" + bncase.getId() + " 1 " + group.getId() + " "));
	}

	@Test
	public void missingKBDirectoryIsReportedAndNothingWritten() {
		// the code answers with a message dialog; only a headless run can take that path here
		Assume.assumeTrue(GraphicsEnvironment.isHeadless());
		// The directory is pointed at a subdirectory that does not exist; each write must end in a
		// HeadlessException, and fail runs only if a write returns normally.
		String kbdir = onyx.KBDirectory;
		onyx.KBDirectory = kbdir + "/missing";
		try {
			try {
				onyx.kb.fileIO.writeAllKBFiles();
				fail("no dialog");
			} catch (HeadlessException e) {
			}
			try {
				onyx.kb.fileIO.writeConceptModelFiles();
				fail("no dialog");
			} catch (HeadlessException e) {
			}
			// Neither write may create the missing directory.
			assertFalse(new File(onyx.KBDirectory).exists());
		} finally {
			onyx.KBDirectory = kbdir;
		}
	}
}
