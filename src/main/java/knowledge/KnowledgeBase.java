/*
 * Builds and holds the program's language and network knowledge. The constructor registers the new
 * instance as the static KB and on the given Onyx, loads Lisp, and then fills itself either from
 * MySQL or from files through FileIO. The MySQL path reads annotators, domains and documents,
 * resets static registries, then loads the ontology and grammar text from the forms table, the
 * lexicon, UMLS structures and network case data, and runs post-initialization last.
 * adjustForGoldStandard later rebuilds case lists from gold-standard groups and retrains the
 * networks.
 */
package knowledge;

import asl.expression.term.Domain;
import asl.expression.term.RelConstant;

import com.mysql.jdbc.Clob;
import com.mysql.jdbc.PreparedStatement;

import conText.ConTextPattern;

import document.Annotator;
import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.CasePattern;
import function.classifier.conceptmodel.DeterministicStateAssignments;
import function.classifier.conceptmodel.DisagreementBNCase;
import function.classifier.conceptmodel.DisagreementBNCaseGroup;
import function.classifier.conceptmodel.StateNames;
import function.classifier.conceptmodel.StitchValidations;
import function.classifier.umls.UMLSStructures;

import grammar.Grammar;

import io.file.FileIO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import jlisp.JLisp;

import knowledge.ontology.Ontology;
import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypePath;
import knowledge.ontology.TypeRelSent;
import knowledge.temporality.DateState;

import lexicon.Lexicon;

import onyx.Onyx;

import utilities.VUtils;

public class KnowledgeBase {
  /**
   * Set by the constructor, so it refers to the most recently constructed knowledge base.
   */
  public static KnowledgeBase KB = null; // master reference

  public Onyx onyx = null;
  public Lexicon lexicon = null;
  public Grammar grammar = null;
  public Grammar simpleGrammar = null;

  public Vector networks = null;
  public Ontology ontology = null;
  
  public FileIO fileIO = null;

  public Vector<BNNode> remoteNodes = null;
  
  public KnowledgeBase(Onyx onyx_) throws Exception {
    // Both back-references are assigned before any loading starts, so they are already in place
    // while readMySQL or loadAllKBFiles runs.
    KB = this;
    onyx_.kb = this;
    onyx = onyx_;
    System.out.println("Loading Lisp");
    JLisp.getJLisp();
    if (onyx_.useMySQL()) {
      readMySQL();
    }
    else {
        fileIO = new FileIO(onyx_);
        fileIO.loadAllKBFiles();
    }
  }

  void readMySQL() throws Exception {
    Annotator.readMySQL(onyx);
    // The annotator and domain are looked up by the names held in dbaccess only after their tables
    // have been read, because findByName searches the loaded entries.
    onyx.annotator = Annotator.findByName(onyx.dbaccess.annotatorName);
    Domain.readMySQL(onyx);
    onyx.domain = Domain.findByName(onyx.dbaccess.domainName);
    Document.readMySQL(onyx);
    // The static registries are reset here, before the ontology, lexicon, grammar and networks are
    // read into them.
    preInitialize();
    ontology = KnowledgeBase.readOntologyFromForm(onyx);
    lexicon = Lexicon.createFromMySQL();
    UMLSStructures.initialize();
    UMLSStructures.getUMLSStructures();
    // The grammar text comes from the forms row whose type is "grammar"; if readForm returns null,
    // that null is passed to the Grammar constructor.
    grammar = new Grammar(KnowledgeBase.readForm(onyx, "grammar"));
    loadNetworksFromMySQL();
    postInitialize();
  }

  public static Ontology readOntologyFromForm(Onyx onyx) throws Exception {
    String ostr = KnowledgeBase.readForm(onyx, "simple_ontology");
    return Ontology.create(ostr);
  }

  /**
   * Case groups are read before the networks and case relations, and the group indexes are stored
   * only after all three are loaded. ConText patterns are read from the directory named by the
   * resource_directory property.
   */
  public void loadNetworksFromMySQL() throws
      Exception {
    BNCaseGroup.readMySQL(onyx, onyx.annotator);
    StateNames.initialize();
    BNLite.readMySQL(onyx, onyx.annotator, onyx.domain);
    DateState.initialize();
    BNCaseRelation.readMySQL(onyx);
    BNCaseGroup.storeAllGroupIndexes();
    TypeRelSent.calculateGoodnessAll();
    DisagreementBNCaseGroup.gatherSourcesAndAnnotators();
    DisagreementBNCase.gatherSources();
    ConTextPattern.readPatterns(onyx.getProperties().getProperty("resource_directory"));
  }

  /**
   * Clears every document's case groups and every BNLite's case list. It then adds each
   * gold-standard group back to its document and each case in that group to the case list of the
   * case's network, and finally trains every BNLite on these rebuilt lists. A group whose cases
   * are null is attached to its document but adds no cases.
   */
  public static void adjustForGoldStandard() {
    Vector gsgroups = BNCaseGroup.gatherGoldStandardGroups();
    Enumeration docs, bnLites, groups, cases;
    Document doc;
    BNLite bnlite;
    BNCase bncase;
    BNCaseGroup group;
    docs = Document.allDocuments.elements();
    while (docs.hasMoreElements()) {
      doc = (Document) docs.nextElement();
      doc.setCaseGroups(new Vector(0));
    }
    bnLites = BNLite.allBNLites.elements();
    while (bnLites.hasMoreElements()) {
      bnlite = (BNLite) bnLites.nextElement();
      bnlite.cases = new Vector(0);
    }
    groups = gsgroups.elements();
    while (groups.hasMoreElements()) {
      group = (BNCaseGroup) groups.nextElement();
      group.document.getCaseGroups().add(group);
      if (group.cases != null) {
        cases = group.cases.elements();
        while (cases.hasMoreElements()) {
          bncase = (BNCase) cases.nextElement();
          bncase.net.cases.add(bncase);
        }
      }
    }
    Enumeration bnLitesToTrain = BNLite.allBNLites.elements();
    while (bnLitesToTrain.hasMoreElements()) {
      bnlite = (BNLite) bnLitesToTrain.nextElement();
      bnlite.train();
    }
  }

  /**
   * Returns the content of the first forms row whose type matches. It returns null when there is
   * no connection, when no row matches, or when an SQLException occurs, which is printed.
   */
  public static String readForm(Onyx onyx, String type) {
    Connection connection;
    String form = null;
    try {
      if (onyx.dbaccess.connection != null) {
        connection = onyx.dbaccess.connection;
        String sql = "select content from forms where type = ?";
        // Lowercasing changes only the statement text, because the type value is bound afterwards.
        sql = sql.toLowerCase();
        PreparedStatement ps = (PreparedStatement) connection.prepareStatement(sql);
        ps.setString(1, type);
        ResultSet rs = ps.executeQuery();
        if (rs.first()) {
          Clob clob = (Clob) rs.getClob(1);
          // Clob positions start at 1, so this reads the whole content, with its length narrowed
          // to int.
          form = clob.getSubString(1, (int) clob.length());
        }
        rs.close();
        ps.close();
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    return form;
  }

  /**
   * Runs before the ontology, grammar and network data are read, as called from readMySQL.
   */
  public static void preInitialize() {
    TypeConstant.initialize();
    TypeRelSent.initialize();
    TypePath.initialize();
    RelConstant.initialize();
    TypeConstant.initialize();
    TypeRelSent.initialize();
    BNLite.initialize();
    BNNode.initialize();
    BNState.initialize();
    BNCaseGroup.initialize();
    BNCase.initialize();
    DeterministicStateAssignments.initialize();
    StateNames.initialize();
    DateState.initialize();
    BNCaseRelation.initialize();
    CasePattern.initialize();
  }

  /**
   * Runs at the end of readMySQL, after the networks have been loaded.
   */
  public static void postInitialize() {
    StitchValidations.initialize();
  }

  // Accessor Methods ..........................................................

  public Onyx getOnyx() {
    return onyx;
  }

  public void setOnyx(Onyx onyx) {
    this.onyx = onyx;
  }

  public Lexicon getLexicon() {
    return lexicon;
  }

  public void setLexicon(Lexicon lexicon) {
    this.lexicon = lexicon;
  }

  public Grammar getGrammar() {
    return grammar;
  }

  public void setGrammar(Grammar grammar) {
    this.grammar = grammar;
  }

  public Vector getNetworks() {
    return networks;
  }

  public void setNetworks(Vector networks) {
    this.networks = networks;
  }

  public void addNetwork(BNLite network) {
    // networks starts out null, so the result of VUtils.add is assigned back to the field.
    networks = VUtils.add(networks, network);
  }

  public Ontology getOntology() {
    return ontology;
  }

  public void setOntology(Ontology ontology) {
    this.ontology = ontology;
  }

}
