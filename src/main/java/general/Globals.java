package general;

/**
 * Constants shared by the MySQL start-up and the case store.
 */
public class Globals {

	public static String jdbcPrefix = "jdbc:mysql://";

	/**
	 * Appended after the user and password of a connection string.
	 */
	public static String dbOptionString = "&useSSL=false&characterEncoding=UTF-8";

	/**
	 * Holds the highest case id handed out, one number on one line.
	 */
	public static String HIGHESTCASEIDFILE = "highestcaseid";
}
