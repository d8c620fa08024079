package onyx;

import asl.expression.term.Domain;

import document.Annotator;
import document.Document;

import evveRo.Analysis;

import function.classifier.ClassifierTree;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNTemplate;

import java.io.File;
import java.util.Properties;

import knowledge.KnowledgeBase;

import mysql.Startup;

import utilities.FUtils;

/**
 * The start of the program. It reads startup.properties (Startup), loads the knowledge base from
 * the KB files or from MySQL (KnowledgeBase), then analyses each report named on the command line
 * and prints its XML findings; "-words NETNAME" runs the keyboard interface of that network.
 */
public class Onyx {
	public static Onyx ONYX = null;
	public static String fatalErrorMessage = null;

	public Properties properties = null;
	public Startup dbaccess = null;
	public KnowledgeBase kb = null;
	public Annotator annotator = null;
	public Domain domain = null;
	public String KBDirectory = null;
	public String umlsMySQLConnectionString = null;
	Analysis topazAnalysis = null;

	/**
	 * Properties may be given; when null they are read from startup.properties.
	 */
	public Onyx(Properties properties) throws Exception {
		ONYX = this;
		this.properties = properties;
		dbaccess = new Startup(this);
		KBDirectory = this.properties.getProperty("kbdirectory");
		kb = new KnowledgeBase(this);
		// The templates that loading built from training cases are not handed out again.
		ClassifierTree.initialize();
	}

	/**
	 * MySQL mode when the usemysql key is "true"; file mode otherwise.
	 */
	public boolean useMySQL() {
		return "true".equals(getProperties().getProperty("usemysql"));
	}

	public boolean doLoadTrainingCases() {
		return !"false".equals(getProperties().getProperty("loadtrainingcases"));
	}

	/**
	 * True when the classifier key names UMLS.
	 */
	public static boolean useUMLSForInterpretation() {
		return ONYX != null && ONYX.dbaccess != null && "umls".equalsIgnoreCase(ONYX.dbaccess.classifierType);
	}

	public Properties getProperties() {
		return properties;
	}

	public Annotator getAnnotator() {
		return annotator;
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * The outside analyser's analysis a caller set, or null.
	 */
	public Analysis getTopazAnalysis() {
		return topazAnalysis;
	}

	public void setTopazAnalysis(Analysis analysis) {
		this.topazAnalysis = analysis;
	}

	public static void main(String[] args) {
		try {
			Onyx onyx = new Onyx(null);
			for (int i = 0; i < args.length; i++) {
				if ("-words".equals(args[i]) && i + 1 < args.length) {
					String netname = args[++i];
					BNLite net = BNLite.findByName(netname);
					if (net == null) {
						System.out.println("Unknown network: " + netname);
					} else {
						BNTemplate.useKeyboardInterface(net);
					}
				} else {
					File file = new File(args[i]);
					if (!file.isFile()) {
						System.out.println("No such file: " + args[i]);
						continue;
					}
					Document doc = new Document(file.getName(), onyx.domain, FUtils.readFile(args[i]));
					doc.parse(onyx.kb.lexicon, onyx.kb.grammar);
					System.out.println(doc.toXML());
				}
			}
		} catch (Exception e) {
			System.out.println("Onyx: " + (fatalErrorMessage != null ? fatalErrorMessage : e.toString()));
		}
	}
}
