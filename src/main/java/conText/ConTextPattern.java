package conText;

import asl.expression.Information;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import jlisp.JLUtils;
import jlisp.JLisp;
import jlisp.Sexp;

import onyx.Onyx;

import utilities.VUtils;

/**
 * Building a pattern registers it in the static conTextHash under each trigger phrase in its
 * source file.
 */
public class ConTextPattern extends Information {
    String relation = NEGATION;
    String value = "*";
    /**
     * These starting values are replaced in the constructor by whatever the property getters
     * return.
     */
    int window = 6;
    boolean precedes = true;
    static String NEGATION = "negation";
    static Hashtable<String, Vector<ConTextPattern>> conTextHash = new Hashtable<String, Vector<ConTextPattern>>();

    public ConTextPattern(Vector pattern) {
	super(pattern);
	/*
	 * properties include: context_relation, context_value, window,
	 * precedes and sourcefile.  If sourcefile is not found as given,
	 * it is looked up relative to the root_directory property.
	 */
	window = getIntProperty("window");
	precedes = getBooleanProperty("precedes");
	relation = getStringProperty("context_relation");
	value = getStringProperty("context_value");
	// Must come after the properties are read, since it uses the sourcefile property and stores
	// this object in conTextHash.
	readFromFile();
    }

    /*
     * if property has sourcefile, then read lines of sourcefile.  Takes all
     * lines beginning with a letter, and enters them into the conTextHash
     */

    void readFromFile() {
	String filename = getStringProperty("sourcefile");
	// Onyx.ONYX must exist before any pattern is built, even one with no sourcefile.
	String rootdir = Onyx.ONYX.getProperties().getProperty("root_directory");
	if (filename != null) {
	    try {
		File f = new File(filename);
		// The root_directory fallback is tried only when the path as given does not exist. If
		// neither exists, nothing is loaded and no error is shown.
		if (!f.exists() && (rootdir != null)) {
		    filename = rootdir + "/" + filename;
		    f = new File(filename);
		}
		if (f.exists()) {
		    BufferedReader in = new BufferedReader(new FileReader(f));
		    String line = null;
		    while ((line=in.readLine())!=null) 
			if (line.length() > 0 && Character.isLetter(line.charAt(0))) {
			    String str = line.trim().toLowerCase();
			    VUtils.pushIfNotHashVector(conTextHash, str, this);
			}
		    in.close();
		}
	    } catch (Exception e) {e.printStackTrace();}
	}
    }

    public static void readPatterns(String directory) throws Exception 
    /*
     * load defaults, then read patterns from the ConTextRules file in
     * the given directory (or the current directory if none is given)
     */
    {
    	// Defaults are loaded first so they are set before any pattern reads its properties.
    	initialize(directory);
    	String ruleFileName = (directory != null ? (directory + "/ConTextRules") : "ConTextRules");
    	JLisp jlisp = JLisp.getJLisp();
    	Sexp sexp = (Sexp) jlisp.loadFile(ruleFileName); 
    	if (sexp != null) {
    		Vector v = JLUtils.toVector(sexp, true);
    		// The first element of the loaded list is dropped. Each remaining one must be a Vector
    		// describing one pattern.
    		v = VUtils.rest(v);
    		if (v != null) {
    			ListIterator it = v.listIterator();
    			while (it.hasNext()) {
    				Vector pattern = (Vector) it.next();
    				// The object is not kept here. The constructor's registration in conTextHash
    				// is what matters.
    				new ConTextPattern(pattern);
    			}
    		}
    	}
    }
    
    public static Vector<ConTextPatternWrapper> getPatternWrappers(String str, int tokenStart, int tokenEnd)
    {
        // Exact key lookup, so str must already be trimmed and lowercased. Gives null when nothing
        // matches.
        Vector<ConTextPattern> patterns = conTextHash.get(str);
        Vector<ConTextPatternWrapper> wrappers = null;
        if (patterns != null)
        	for (ConTextPattern pattern : patterns)
        	{wrappers = VUtils.add(wrappers, new ConTextPatternWrapper(pattern, str, tokenStart, tokenEnd));}
        return wrappers;
    }
    
    public boolean isNegation() {
	// Constants are on the left, so a null relation or value gives false.
	return "directionality".equals(relation) && "context_negated".equals(value);
    }

    public String toString() {
	return new StringBuilder("[Relation=").append(relation).append(",Value=").append(value).append(",Window=").append(window).append(",Precedes=").
	    append(precedes).append("]").toString();
    }
        
	/**
	 * @return the relation
	 */
	public String getRelation() {
		return relation;
	}

	/**
	 * @param relation the relation to set
	 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the window
	 */
	public int getWindow() {
		return window;
	}

	/**
	 * @param window the window to set
	 */
	public void setWindow(int window) {
		this.window = window;
	}

	/**
	 * @return the precedes
	 */
	public boolean isPrecedes() {
		return precedes;
	}

	/**
	 * @param precedes the precedes to set
	 */
	public void setPrecedes(boolean precedes) {
		this.precedes = precedes;
	}

	/* Loads default property values from the defaults file. */
	
	public static void initialize(String directory)
	{
		// Failures are printed and swallowed, so readPatterns goes on without defaults.
		try
		{	
		String defaultFile = (directory != null ? (directory + "/defaults") : "defaults");		
    	Sexp sexp = (Sexp) JLisp.jLisp.loadFile(defaultFile);
		Vector v = JLUtils.convertSexpToJVector(sexp);
		setDefaults(v);
		} catch (Exception e) {e.printStackTrace();}
	}
}
