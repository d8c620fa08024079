package utilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file reading and writing.
 */
public class FUtils {

	/**
	 * The file's text, or null when it does not exist or cannot be read.
	 */
	public static String readFile(String filename) {
		try {
			File f = new File(filename);
			if (f.exists() && f.isFile()) {
				return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes text to the file, creating its folder when missing.
	 */
	public static void writeFile(String filename, String text) {
		try {
			File f = new File(filename);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), (text != null ? text : "").getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
