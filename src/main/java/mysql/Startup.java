/*
 * Loads startup properties into the shared Onyx instance, builds a MySQL JDBC connection string
 * from them, and, when enough UMLS settings exist, also builds a UMLS connection string on
 * Onyx.ONYX. The Onyx constructor registers this object as onyx.dbaccess, reads parameters, then
 * connects only if useMySQL is true. The string constructor skips properties entirely. readMySQL
 * relies on annotatorName and domainName having been read first.
 */
package mysql;

import asl.expression.term.Domain;

import com.mysql.jdbc.Connection;

import document.Annotator;
import document.Document;

import general.Globals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import onyx.Onyx;

public class Startup {
	public Onyx onyx = null;
	public Connection connection = null;
	/**
	 * Static copy of the most recently opened connection, overwritten by every successful
	 * openConnection on any instance.
	 */
	public static Connection mysqlConnection = null;
	public String connectionString = null;
	public String annotatorName = null;
	public String domainName = null;
	public String classifierType = null;
	public String databaseName = null;
	public String umlsIPAddr = null;
	public String umlsDatabaseName = null;
	public String umlsUserName = null;
	public String umlsPassword = null;
	
	public Startup(Onyx onyx) throws Exception {
		this.onyx = onyx;
		// Registering before anything else lets readMySQL reach the annotator and domain names
		// through onyx.dbaccess.
		this.onyx.dbaccess = this;
		getStartupParameters();
		if (onyx.useMySQL()) {
			openConnection();
		}
	}
	public void getStartupParameters() throws Exception {
		// Properties are loaded only once; if Onyx already holds a Properties object it is reused
		// as is.
		if (onyx.properties == null) {
			onyx.properties = new Properties();
			InputStream is = null;
			try {
				is = getClass().getResourceAsStream("/startup.properties");
		        if (is == null) {
		        	is = new FileInputStream("startup.properties");
		        }
			} catch (Exception e) {
				throw new Exception("Unable to find startup property file");
		    }
			onyx.properties.load(is);
			is.close();
		}
		String ipaddr = onyx.properties.getProperty("ipaddr");
		String porttunnelport = onyx.properties.getProperty("porttunnelport");
		String mysqluser = onyx.properties.getProperty("mysqluser");
		String mysqlpassword = onyx.properties.getProperty("mysqlpassword");
		databaseName = onyx.properties.getProperty("dbname");
		annotatorName = onyx.properties.getProperty("annotator");
		domainName = onyx.properties.getProperty("domain");
		classifierType = onyx.properties.getProperty("classifier");
		umlsIPAddr = onyx.properties.getProperty("umlsipaddr");
		umlsDatabaseName = onyx.properties.getProperty("umlsdbname");
		umlsUserName = onyx.properties.getProperty("umlsusername");
		umlsPassword = onyx.properties.getProperty("umlspassword");
		// Values shorter than two characters, such as an empty entry, count as absent so they are
		// left out of the URL.
		if (porttunnelport != null && porttunnelport.length() < 2) {
			porttunnelport = null;
		}
		if (mysqlpassword != null && mysqlpassword.length() < 2) {
			mysqlpassword = null;
		}
		if (umlsIPAddr != null && umlsIPAddr.length() < 2) {
			umlsIPAddr = null;
		}
		if (umlsDatabaseName != null && umlsDatabaseName.length() < 2) {
			umlsDatabaseName = null;
		}
		if (umlsUserName != null && umlsUserName.length() < 2) {
			umlsUserName = null;
		}
		if (umlsPassword != null && umlsPassword.length() < 2) {
			umlsPassword = null;
		}
		// Example: ipaddr "db", porttunnelport "3306", dbname "x", mysqluser "u", mysqlpassword
		// "pw" gives jdbcPrefix + "db:3306/x?user=u&password=pw" followed by dbOptionString.
		connectionString = Globals.jdbcPrefix + ipaddr;
		if (porttunnelport != null) {
			connectionString = connectionString + ":" + porttunnelport;
		}
		connectionString = connectionString + "/" + databaseName;
		connectionString = connectionString + "?user=" + mysqluser;
		if (mysqlpassword != null) {
			connectionString = connectionString + "&password=" + mysqlpassword;
		}
		connectionString = connectionString + Globals.dbOptionString;
		// Built only when address, database and user are all present; the password is optional and
		// no port is added.
		if (umlsIPAddr != null && umlsDatabaseName != null && umlsUserName != null) {
			Onyx.ONYX.umlsMySQLConnectionString = Globals.jdbcPrefix + umlsIPAddr;
			Onyx.ONYX.umlsMySQLConnectionString += "/" + umlsDatabaseName;
			Onyx.ONYX.umlsMySQLConnectionString += "?user=" + umlsUserName;
			if (umlsPassword != null) {
				Onyx.ONYX.umlsMySQLConnectionString += "&password=" + umlsPassword;
			}
			Onyx.ONYX.umlsMySQLConnectionString += Globals.dbOptionString;
		}
	}
	/**
	 * No Onyx is set here, so onyx stays null and openConnection always connects.
	 */
	public Startup(String connectionString) throws Exception {
		this.connectionString = connectionString;
		openConnection();
	}
	public Connection openConnection() throws Exception {
		// no Onyx instance when constructed from a bare connection string
		if (onyx == null || onyx.useMySQL()) {
			try {
				// Masks the password value up to the next "&" before logging.
				System.out.println("MySQL connection string = " + (connectionString != null ? connectionString.replaceAll("password=[^&]*", "password=****") : null));
				// Loading the driver class registers it with DriverManager before getConnection is
				// called.
				Class driverClass = Class.forName("com.mysql.jdbc.Driver");
				driverClass.newInstance();
				connection = (Connection) DriverManager.getConnection(connectionString);
				mysqlConnection = connection;
				System.out.println("Connection succeeded...");
				return connection;
			}
			catch (Exception ex) {
				System.out.println("SQLException: " + ex.getMessage());
				// Records the failure in Onyx.fatalErrorMessage before rethrowing.
				Onyx.fatalErrorMessage = ex.getMessage();
				throw ex;
			}
		}
		// Reached only when an Onyx is present but MySQL is disabled.
		return null;
	}
	public void closeConnection() throws SQLException {
		if (onyx == null || onyx.useMySQL()) {
			try {
				System.out.println("Disconnecting from MySQL...");
				connection.close();
				System.out.println("Disconnect succeeded");
			}
			catch (SQLException ex) {
				ex.printStackTrace();
				Onyx.fatalErrorMessage = ex.getMessage();
				throw ex;
			}
		}
	}
	/**
	 * Annotators and domains are loaded before being looked up by name; documents are read last.
	 */
	void readMySQL() throws Exception {
		Annotator.readMySQL(onyx);
		onyx.annotator = Annotator.findByName(onyx.dbaccess.annotatorName);
		Domain.readMySQL(onyx);
		onyx.domain = Domain.findByName(onyx.dbaccess.domainName);
		Document.readMySQL(onyx);
	}

}
