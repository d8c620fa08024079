package onyx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Test support: a copy of the shipped sample knowledge base in a temporary folder, and the start
 * of Onyx on it in file mode, as startup.properties sets it up.
 */
public class SampleKB {

	/** The shipped settings, pointed at a fresh copy of the KB. */
	public static Properties properties() throws Exception {
		Properties p = new Properties();
		p.load(SampleKB.class.getResourceAsStream("/startup.properties"));
		Path dir = Files.createTempDirectory("onyx-kb");
		copy(new File("src/main/resources/kb").toPath(), dir);
		dir.toFile().deleteOnExit();
		p.setProperty("kbdirectory", dir.toString());
		return p;
	}

	public static Onyx start() throws Exception {
		return new Onyx(properties());
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
	}
}
