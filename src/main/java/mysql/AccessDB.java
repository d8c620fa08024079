/*
 * Static helpers copy lexicon words, annotators, domains, documents and a concept model (networks,
 * nodes, states, case groups, cases and case relations) between memory and MySQL tables, using the
 * JDBC connection in ONYX.dbaccess. Each reader runs one query and builds one object per row,
 * keeping no reference to it. Readers resolve stored foreign ids through lookups such as
 * BNCaseGroup.findByID, BNCase.findCase and BNLite.findByID, so referenced objects must be loaded
 * first: groups before cases and relations, and cases before relations. Each insert takes a fresh
 * id from getNextID and stores it in the object before binding it. Every method except
 * lexiconWriteMySQL returns at once when no connection is open.
 */
package mysql;

import static onyx.Onyx.ONYX;

import asl.expression.Expression;
import asl.expression.term.Domain;

import com.mysql.jdbc.PreparedStatement;

import document.Annotator;
import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;
import function.classifier.conceptmodel.DisagreementBNCase;
import function.classifier.conceptmodel.DisagreementBNCaseGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;
import knowledge.ontology.TypeRelSent;

import lexicon.Lexicon;
import lexicon.Word;

import onyx.Onyx;

import utilities.StrUtils;
import utilities.VUtils;

//----------------------------------------------------------------------
// Methods to read and write MySQL data
//----------------------------------------------------------------------

public class AccessDB
// extends Object
{
  /**
   * Returns one more than the largest id in the table, or -1 when there is no connection. For
   * example, a MAX(id) of 41 gives 42. On an empty table MAX(id) is SQL NULL, getInt reads it as
   * 0, and the result is 1. Insert methods call this and put the result into the object's id field
   * before binding the row.
   */
  public static int getNextID(Onyx onyx, String tablename) throws Exception {
    if (ONYX.dbaccess.connection == null) return -1;
    int rv = -1;
    String sql = "select MAX(id) from " + tablename;
    // Lowercasing turns upper-case table names passed by callers, such as CASE_GROUPS, into the
    // names the server receives, such as case_groups. The statement has no string literals, so
    // nothing else is changed.
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    if (rs.first()) rv = rs.getInt(1);
    rs.close();
    ps.close();
    return rv + 1;
  }


  /**
   * Removes the row of the named table whose id equals expr.id. The table name goes straight into
   * the SQL text, and only the id is bound as a parameter.
   */
  public static void expressionDeleteMySQL(Expression expr, Onyx onyx, String tablename) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "delete from " + tablename + " where id = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, expr.id);
    ps.execute();
  }


  /**
   * Builds one Word per dictionary row. The last five columns are comma-separated lists that
   * StrUtils.stringList splits into Vectors. Any exception is printed and ends the loop, so words
   * built from earlier rows remain in the lexicon.
   */
  public static void lexiconReadMySQL(Lexicon lexicon) {
    if (ONYX.dbaccess.connection == null) return;
    try {
      String sql = "select word, base, parts_of_speech, form_types, form_values, ";
      sql += "variants, spelling_variants from dictionary";
      sql = sql.toLowerCase();
      PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
      ResultSet rs = ps.executeQuery();
      boolean validrow = rs.first();
      while (validrow) {
        String word = rs.getString(1);
        String base = rs.getString(2);
        // Column order in the select fixes the index used here: 3 is parts_of_speech, and so on
        // through 7 for spelling_variants.
        Vector partsOfSpeech = StrUtils.stringList(rs.getString(3), ',');
        Vector formTypes = StrUtils.stringList(rs.getString(4), ',');
        Vector formValues = StrUtils.stringList(rs.getString(5), ',');
        Vector variants = StrUtils.stringList(rs.getString(6), ',');
        Vector spellingVariants = StrUtils.stringList(rs.getString(7), ',');
        new Word(lexicon, word, base, partsOfSpeech, formTypes, formValues, variants, spellingVariants);
        validrow = rs.next();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Replaces the entire dictionary table with the lexicon's current words. One delete is followed
   * by one insert per word, all inside a single transaction.
   */
  public static void lexiconWriteMySQL(Lexicon lexicon) {
    try {
      Vector<Word> allWords = lexicon.getAllWords();
      // With auto-commit off, the delete and all the inserts become visible only at commit. A
      // failure part way through therefore cannot leave the table empty or half filled.
      ONYX.dbaccess.connection.setAutoCommit(false);
      // Delete all words
      String sql = "delete from dictionary";
      PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
      ps.execute();
      for (Word word:allWords) {
        // Create a new word
        sql = "insert into dictionary (word, base, parts_of_speech, form_types, form_values, variants, spelling_variants, source_type) values(?,?,?,?,?,?,?,?)";
        sql = sql.toLowerCase();
        ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
        // Variants, spelling variants and base may be absent, and each is then stored as SQL NULL.
        // Parts of speech, form types and form values are always joined with commas.
        String varstr = (word.getVariants() != null) ? StrUtils.stringListConcat(word.getVariants(), ",") : null;
        String svstr = (word.getSpellingVariants() != null) ? StrUtils.stringListConcat(word.getSpellingVariants(), ",") : null;
        String baseStr = (word.getBase() != null) ? word.getBase().getString() : null;
        ps.setString(1, word.getString());
        ps.setString(2, baseStr);
        ps.setString(3, StrUtils.stringListConcat(word.getPartsOfSpeech(), ","));
        ps.setString(4, StrUtils.stringListConcat(word.getFormTypes(), ","));
        ps.setString(5, StrUtils.stringListConcat(word.getFormValues(), ","));
        ps.setString(6, varstr);
        ps.setString(7, svstr);
        ps.setInt(8, 0);
        ps.execute();
      }
      ONYX.dbaccess.connection.commit();
      // Auto-commit is restored so that later statements on the shared connection, which never
      // call commit, take effect immediately.
      ONYX.dbaccess.connection.setAutoCommit(true);
    } catch (Exception e) {
      e.printStackTrace();
      // The words stay as they were, and the connection applies each statement at once again.
      try {
        ONYX.dbaccess.connection.rollback();
        ONYX.dbaccess.connection.setAutoCommit(true);
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }


  // BNCaseRelation methods
  public static void bnCaseRelationReadMySQL(Onyx onyx) throws Exception {
    // Loads every stored case relation. The type relation is found first by its stored id. If that
    // fails, the stored "relation:subject:modifier" string is unpacked and its three elements are
    // passed to TypeRelSent.getSentence. A row is skipped when its group is not loaded or no type
    // relation can be resolved. The subject and modifier cases may come back null, for example
    // from the -1 that the insert writes when a case is absent.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "select id, typerelation, subjectcase, modifiercase, casegroup, typerelationstring from CASE_RELATIONS";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      int typerelsentid = rs.getInt(2);
      int subjectid = rs.getInt(3);
      int modifierid = rs.getInt(4);
      int groupid = rs.getInt(5);
      String typerelstring = rs.getString(6);
      TypeRelSent typerelsent = TypeRelSent.findByID(typerelsentid);
      if (typerelsent == null && typerelstring != null) {
        Vector v = BNCaseRelation.unpackTypeRelationString(typerelstring);
        typerelsent = TypeRelSent.getSentence((String) v.elementAt(0), (String) v.elementAt(1), (String) v.elementAt(2));
      }
      BNCase subjectcase = BNCase.findCase(subjectid);
      BNCase modifiercase = BNCase.findCase(modifierid);
      BNCaseGroup group = BNCaseGroup.findByID(groupid);
      if (group != null && typerelsent != null) new BNCaseRelation(id, group, typerelsent, subjectcase, modifiercase);
      validrow = rs.next();
    }
  }

  //reads only the relations belonging to the given casegroups
  public static void bnCaseRelationReadMySQL(Onyx onyx, Vector groups) throws Exception {
    // The group ids are written straight into an IN list. For groups 3, 7 and 9 the text ends
    // "casegroup in (3,7,9)". The vector must therefore be non-null and hold at least one group to
    // form valid SQL.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "select id, typerelation, subjectcase, modifiercase, casegroup, typerelationstring from CASE_RELATIONS where casegroup in (";
    Enumeration e = groups.elements();
    while (e.hasMoreElements()) {
      BNCaseGroup group = (BNCaseGroup) e.nextElement();
      sql += group.id;
      if (e.hasMoreElements()) sql += ",";
    }
    sql += ")";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      int typerelsentid = rs.getInt(2);
      int subjectid = rs.getInt(3);
      int modifierid = rs.getInt(4);
      int groupid = rs.getInt(5);
      String typerelstring = rs.getString(6);
      TypeRelSent typerelsent = TypeRelSent.findByID(typerelsentid);
      if (typerelsent == null && typerelstring != null) {
        Vector v = BNCaseRelation.unpackTypeRelationString(typerelstring);
        typerelsent = TypeRelSent.getSentence((String) v.elementAt(0), (String) v.elementAt(1), (String) v.elementAt(2));
      }
      BNCase subjectcase = BNCase.findCase(subjectid);
      BNCase modifiercase = BNCase.findCase(modifierid);
      // The group is looked up only among the groups passed in, not in the global registry. Rows
      // can only match because the IN list limited them to these ids.
      BNCaseGroup group = (BNCaseGroup) Expression.findByID(groups, groupid);
      if (group != null && typerelsent != null) new BNCaseRelation(id, group, typerelsent, subjectcase, modifiercase);
      validrow = rs.next();
    }
  }


  //bnCaseRelationInsertTypeRelSentStrings()
  //--------------------------
  public static void bnCaseRelationInsertTypeRelSentStrings() throws Exception {
    // Stores, for every relation in BNCaseRelation.allCaseRelations, the names of its relation,
    // subject and modifier joined by colons. For example, relation has, subject A and modifier B
    // give "has:A:B". This string is the fallback the readers use when a stored type-relation id
    // no longer resolves. One prepared statement is reused, and its two parameters are rebound for
    // each relation.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update CASE_RELATIONS set typerelationstring=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
    Enumeration e = BNCaseRelation.allCaseRelations.elements();
    while (e.hasMoreElements()) {
      BNCaseRelation cr = (BNCaseRelation) e.nextElement();
      String str = cr.getTypeRelSent().getRelation().getName() + ":" + cr.getTypeRelSent().getSubject().getName() + ":" + cr.getTypeRelSent().getModifier().getName();
      ps.setString(1, str);
      ps.setInt(2, cr.id);
      ps.execute();
    }
  }


  //bnCaseRelationInsertMySQL(Onyx onyx, BNCaseRelation bncaserelation)
  //-------------------------------------------------------------------
  public static void bnCaseRelationInsertMySQL(Onyx onyx, BNCaseRelation cr) throws Exception {
    // The new id is assigned to cr before any parameter is bound, so the caller's object matches
    // the inserted row. A missing subject or modifier is written as -1. The type relation and case
    // group must be present, because their ids are read without a check.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into CASE_RELATIONS (id, typerelation, subjectcase, modifiercase, casegroup, typerelationstring)";
    sql += "values(?,?,?,?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    cr.id = getNextID(onyx, "CASE_RELATIONS");
    ps.setInt(1, cr.id);
    ps.setInt(2, cr.getTypeRelSent().id);
    ps.setInt(3, (cr.getSubject() != null) ? cr.getSubject().id : -1);
    ps.setInt(4, (cr.getModifier() != null) ? cr.getModifier().id : -1);
    ps.setInt(5, cr.caseGroup.id);
    ps.setString(6, cr.getTypeRelationString());
    ps.execute();
  }// bnCaseRelationInsertMySQL


  //bnCaseRelationUpdateMySQL(Onyx onyx, BNCaseRelation cr)
  //----------------------------
  public static void bnCaseRelationUpdateMySQL(Onyx onyx, BNCaseRelation cr) throws Exception {
    // Only the type relation id and its string form are rewritten. Subject, modifier and group
    // stay as first inserted.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update CASE_RELATIONS set typerelation=?, typerelationstring=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, cr.getTypeRelSent().id);
    ps.setString(2, cr.getTypeRelationString());
    ps.setInt(3, cr.id);
    ps.execute();
  }// bnCaseRelationUpdateMySQL()


  // BNCaseGroup methods
  //--------------------
  public static void bnCaseGroupReadMySQL(Onyx onyx, Annotator annotator) throws Exception {
    // Passing an annotator whose isAll() is true is the same as passing null: every group is
    // loaded instead of one annotator's groups. A row with a sources or annotators string becomes
    // a DisagreementBNCaseGroup, even when its annotator or document is not found. Other rows
    // become a plain BNCaseGroup only when both lookups succeed. Annotators and documents must
    // therefore be read before this is called.
    if (ONYX.dbaccess.connection == null) return;
    BNCaseGroup newgroup = null;
    if ((annotator != null) && annotator.isAll()) annotator = null;
    String sql = null;
    if (annotator != null) {
      sql = "select id, annotator, document, textstart, textend, comment, sources, annotators, invalidateGS from CASE_GROUPS where annotator = ?";
    } else {
      sql = "select id, annotator, document, textstart, textend, comment, sources, annotators, invalidateGS from CASE_GROUPS";
    }
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    if (annotator != null) ps.setInt(1, annotator.id);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      Annotator ann = Annotator.findByID(rs.getInt(2));
      Document document = Document.findByID(rs.getInt(3));
      int textstart = rs.getInt(4);
      int textend = rs.getInt(5);
      String comment = rs.getString(6);
      String sstr = rs.getString(7);
      String astr = rs.getString(8);
      if (sstr != null || astr != null) {
        newgroup = new DisagreementBNCaseGroup(id, ann, document, textstart, textend, comment, sstr, astr);
      } else {
        if (ann != null && document != null) {
          newgroup = new BNCaseGroup(id, ann, document, textstart, textend, comment);
          // The invalidateGS flag is read only for plain groups. The disagreement constructor does
          // not take it.
          newgroup.invalidateGS = rs.getBoolean(9);
        }
      }
      // A group left without an annotator or document is kept in memory but marked for deletion,
      // instead of being dropped.
      if (newgroup != null && (newgroup.annotator == null || newgroup.document == null)) {
        newgroup.setMarkedForDeletion(true);
      }
      validrow = rs.next();
    }
  }


  //bnCaseGroupReadMySQL() for single annotator-single-document case
  //------------------------------------
  public static void bnCaseGroupReadMySQL(Onyx onyx, Annotator annotator, Document document) throws Exception {
    // Loads only one annotator's groups for one document, then the cases and relations of those
    // groups. Both arguments must be non-null, since their ids are bound directly. The select
    // omits sources and annotators, so every group is built as a plain BNCaseGroup. When no row
    // matches, groups stays null and no cases or relations are read.
    if (ONYX.dbaccess.connection == null) return;
    Vector groups = null;
    String sql = "select id, textstart, textend, comment from CASE_GROUPS where annotator = ? and document = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, annotator.id);
    ps.setInt(2, document.id);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      int textstart = rs.getInt(2);
      int textend = rs.getInt(3);
      String comment = rs.getString(4);
      BNCaseGroup group = new BNCaseGroup(id, annotator, document, textstart, textend, comment);
      groups = VUtils.add(groups, group);
      validrow = rs.next();
    }
    if (groups != null) {
      BNCase.readMySQL(onyx, groups);
      BNCaseRelation.readMySQL(onyx, groups);
    }
  }


  //bncasegroup insert mysql method
  //--------------------------------
  public static void bnCaseGroupInsertMySQL(Onyx onyx, BNCaseGroup group) throws Exception {
    // Stores a new case group under a fresh id. The group's annotator must be set. The
    // invalidateGS flag is not written here.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into CASE_GROUPS (id, annotator, document, textstart, textend, comment, sources, annotators)";
    sql += " values(?,?,?,?,?,?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    group.id = getNextID(onyx, "CASE_GROUPS");
    ps.setInt(1, group.id);
    ps.setInt(2, group.annotator.id);
    Document document = group.document;
    // A document whose id is -1 has no row of its own, so the group is filed under the domain's
    // storage document instead. If that also cannot be found, -1 is stored as the document id.
    if (document.id == -1) document = Document.findStorageDocument(onyx.domain);
    int docid = (document == null) ? -1 : document.id;
    ps.setInt(3, docid);
    ps.setInt(4, group.textStart);
    ps.setInt(5, group.textEnd);
    ps.setString(6, group.comment);
    String sstr = null;
    String astr = null;
    // Disagreement groups save their sources and annotators as sorted id strings and are flagged
    // as saved. Plain groups write NULL in both columns, which is what makes the group reader
    // rebuild them as plain groups.
    if (group instanceof DisagreementBNCaseGroup) {
      DisagreementBNCaseGroup dgroup = (DisagreementBNCaseGroup) group;
      sstr = Expression.getSortedIDString(dgroup.sources);
      astr = Expression.getSortedIDString(dgroup.annotators);
      dgroup.isSaved = true;
    }
    ps.setString(7, sstr);
    ps.setString(8, astr);
    ps.execute();
  } //end bnCaseGroupInsertMySQL(...)


  //bncasegroup update mysql method
  //--------------------------------
  public static void bnCaseGroupUpdateMySQL(Onyx onyx, BNCaseGroup group) throws Exception {
    // Rewrites the annotator, text span, comment, sources and annotators of an existing row. The
    // document and invalidateGS columns are left unchanged. The NULL-versus-string rule for
    // sources and annotators is the same as on insert.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update CASE_GROUPS set annotator=?, textstart=?, textend=?, comment=?, sources=?, annotators=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, group.annotator.id);
    ps.setInt(2, group.textStart);
    ps.setInt(3, group.textEnd);
    ps.setString(4, group.comment);
    String sstr = null;
    String astr = null;
    if (group instanceof DisagreementBNCaseGroup) {
      DisagreementBNCaseGroup dgroup = (DisagreementBNCaseGroup) group;
      sstr = Expression.getSortedIDString(dgroup.sources);
      astr = Expression.getSortedIDString(dgroup.annotators);
      dgroup.isSaved = true;
    }
    ps.setString(5, sstr);
    ps.setString(6, astr);
    ps.setInt(7, group.id);
    ps.execute();
  } //end bnCaseGroupUpdateMySQL(...)


  // BNCase methods
  //---------------
  public static void bnCaseReadMySQL(Onyx onyx, BNLite bnlite, Annotator annotator) throws Exception {
    // Loads every stored case of one network. A row is skipped when its states cannot be gathered
    // from the stored id string or its group is not loaded. A null annotator, or one whose isAll()
    // is true, accepts every group. Otherwise a group is accepted when it has no annotator or has
    // an equal one.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "select id, casegroup, states, offset, sources, disagreements, textstart, textend, isrule from NETINSTANCES where network = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, bnlite.id);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      int groupid = rs.getInt(2);
      BNCaseGroup group = BNCaseGroup.findByID(groupid);
      String statestr = rs.getString(3);
      Vector states = BNState.gatherStatesFromIDString(bnlite, statestr);
      if (states != null) {
        int offset = rs.getInt(4);
        String sourcestr = rs.getString(5);
        String disstr = rs.getString(6);
        int textstart = rs.getInt(7);
        int textend = rs.getInt(8);
        boolean isRule = rs.getBoolean(9);
        if (group != null && (annotator == null || annotator.isAll() || group.annotator == null || group.annotator.equals(annotator))) {
          // Either a sources string or a disagreements string makes the row a DisagreementBNCase,
          // whose disagreement node ids are decoded here. That constructor receives no isRule
          // flag.
          if (sourcestr != null || disstr != null) {
            Vector dnodes = BNNode.gatherNodesFromIDString(disstr);
            new DisagreementBNCase(bnlite, id, group, states, offset, sourcestr, dnodes, textstart, textend);
          } else {
            new BNCase(bnlite, id, group, states, offset, textstart, textend, isRule);
          }
        }
      }
      validrow = rs.next();
    }
  }


  // reads only the cases belonging to the given casegroups
  //-------------------------------
  public static void bnCaseReadMySQL(Onyx onyx, Vector groups) throws Exception {
    // Loads the cases of the given groups across all networks. A null groups vector returns
    // without querying. The network is resolved per row, and a row is skipped when its network or
    // states cannot be found. The group may still be null if its id is not among those passed.
    // Sources and disagreements are not selected, so every case is built as a plain BNCase.
    if (ONYX.dbaccess.connection == null) return;
    if (groups == null) return;
    String sql = "select id, casegroup, network, states, offset, textstart, textend, isrule from NETINSTANCES where casegroup in (";
    Enumeration e = groups.elements();
    while (e.hasMoreElements()) {
      BNCaseGroup group = (BNCaseGroup) e.nextElement();
      sql += group.id;
      if (e.hasMoreElements()) sql += ",";
    }
    sql += ")";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      int groupid = rs.getInt(2);
      int netid = rs.getInt(3);
      String statestr = rs.getString(4);
      int offset = rs.getInt(5);
      int textstart = rs.getInt(6);
      int textend = rs.getInt(7);
      boolean isRule = rs.getBoolean(8);
      BNCaseGroup group = (BNCaseGroup) Expression.findByID(groups, groupid);
      BNLite bnlite = BNLite.findByID(netid);
      Vector states = BNState.gatherStatesFromIDString(bnlite, statestr);
      if (bnlite != null && states != null) new BNCase(bnlite, id, group, states, offset, textstart, textend, isRule);
      validrow = rs.next();
    }
  }


  /**
   * Stores a new case under a fresh id. A case without a group is written with casegroup -1.
   */
  public static void bnCaseInsertMySQL(Onyx onyx, BNCase bncase) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into NETINSTANCES (id, network, casegroup, states, offset, sources, disagreements, textstart, textend, isrule)";
    sql += " values(?,?,?,?,?,?,?,?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    bncase.id = getNextID(onyx, "NETINSTANCES");
    ps.setInt(1, bncase.id);
    ps.setInt(2, bncase.net.id);
    int groupid = (bncase.caseGroup != null) ? bncase.caseGroup.id : -1;
    ps.setInt(3, groupid);
    // States are written in their vector order, which is unsorted. Sources and disagreement nodes
    // below are written sorted.
    String statestr = Expression.getUnsortedIDString(bncase.states);
    ps.setString(4, statestr);
    ps.setInt(5, bncase.offset);
    String sstr = null;
    String dstr = null;
    if (bncase instanceof DisagreementBNCase) {
      DisagreementBNCase dcase = (DisagreementBNCase) bncase;
      sstr = Expression.getSortedIDString(dcase.sources);
      dstr = Expression.getSortedIDString(dcase.disagreementNodes);
    }
    ps.setString(6, sstr);
    ps.setString(7, dstr);
    ps.setInt(8, bncase.textStart);
    ps.setInt(9, bncase.textEnd);
    ps.setBoolean(10, bncase.isRule());
    ps.execute();
  } //end bnCaseInsertMySQL()


  /**
   * Rewrites every stored field of an existing case except its network and case group. The sources
   * and disagreements columns get NULL unless the case is a DisagreementBNCase.
   */
  public static void bnCaseUpdateMySQL(Onyx onyx, BNCase bncase) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update NETINSTANCES set states = ?, offset = ?, sources = ?, disagreements = ?, textstart = ?, textend = ?, isrule = ? where id = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    String statestr = Expression.getUnsortedIDString(bncase.states);
    ps.setString(1, statestr);
    ps.setInt(2, bncase.offset);
    String sstr = null;
    String dstr = null;
    if (bncase instanceof DisagreementBNCase) {
      DisagreementBNCase dcase = (DisagreementBNCase) bncase;
      sstr = Expression.getSortedIDString(dcase.sources);
      dstr = Expression.getSortedIDString(dcase.disagreementNodes);
    }
    ps.setString(3, sstr);
    ps.setString(4, dstr);
    ps.setInt(5, bncase.textStart);
    ps.setInt(6, bncase.textEnd);
    ps.setBoolean(7, bncase.isRule());
    ps.setInt(8, bncase.id);
    ps.execute();
  } //end BNCase method there


  /**
   * Takes the id from the first column and the name from the second, so the reader depends on the
   * column order of the annotators table. An SQLException is printed, and annotators built from
   * earlier rows remain.
   */
  public static void annotatorReadMySQL(Onyx onyx) {
    if (ONYX.dbaccess.connection == null) return;
    try {
      String sql = "select * from annotators";
      PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
      ResultSet rs = ps.executeQuery();
      boolean validrow = rs.first();
      while (validrow) {
        int id = rs.getInt(1);
        String name = rs.getString(2);
        new Annotator(id, name);
        validrow = rs.next();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }


  /**
   * Same scheme as annotatorReadMySQL: the first two columns of domains are taken as id and name,
   * and earlier rows survive an SQLException.
   */
  public static void domainReadMySQL(Onyx onyx) {
    if (ONYX.dbaccess.connection == null) return;
    try {
      String sql = "select * from domains";
      PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
      ResultSet rs = ps.executeQuery();
      boolean validrow = rs.first();
      while (validrow) {
        int id = rs.getInt(1);
        String name = rs.getString(2);
        new Domain(id, name);
        validrow = rs.next();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  } //end domainReadMySQL(Onyx onyx)


  // Document methods
  //-----------------
  public static void documentReadMySQL(Onyx onyx) {
    // Loads only the documents of onyx.domain, so the current domain must be set first. The text
    // column is not read here.
    if (ONYX.dbaccess.connection == null) return;
    try {
      String sql = "select id, name, description, filepath from documents where domain = ?";
      PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
      ps.setInt(1, onyx.domain.id);
      ResultSet rs = ps.executeQuery();
      boolean validrow = rs.first();
      while (validrow) {
        int id = rs.getInt(1);
        String name = rs.getString(2);
        String description = rs.getString(3);
        String filepath = rs.getString(4);
        if (filepath != null) {
          // An empty file path, or one starting with '[', is treated as no file path. For example,
          // "[none]" becomes null.
          if (filepath.length() == 0 || filepath.charAt(0) == '[') filepath = null;
        }
        new Document(id, name, onyx.domain, description, filepath);
        validrow = rs.next();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  } //end documentReadMySQL


  /**
   * Stores a new document under a fresh id. The text column is filled only when the document has
   * no file path. With a file path, text is stored as NULL and the path is kept instead. The
   * domain must be set, since its id is read without a check.
   */
  public static void documentInsertMySQL(Onyx onyx, Document document) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into documents (id, name, description, domain, text, filepath) values(?,?,?,?,?,?)";
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    document.id = getNextID(onyx, "DOCUMENTS");
    ps.setInt(1, document.id);
    ps.setString(2, document.name);
    ps.setString(3, document.description);
    ps.setInt(4, document.domain.id);
    String text = (document.filePath == null) ? document.text : null;
    ps.setString(5, text);
    ps.setString(6, document.filePath);
    ps.execute();
  } //end documentInsertMySQL(Onyx onyx, Document document)


  /**
   * Only the text column is rewritten. Name, description, domain and file path stay as inserted.
   */
  public static void documentUpdateMySQL(Onyx onyx, Document document) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update documents set text = ? where id = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setString(1, document.text);
    ps.setInt(2, document.id);
    ps.execute();
  }


  // BNLite methods
  //---------------
  public static void bnliteReadMySQL(Onyx onyx, Annotator annotator, Domain domain) throws Exception {
    // Loads every row of the networks table, giving each network the passed annotator. The type is
    // found first by its stored id, then by the stored type_name if the id does not resolve.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "select id, name, type, type_name from NETWORKS";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      String name = rs.getString(2);
      int typeint = rs.getInt(3);
      String typeName = rs.getString(4);
      TypeConstant type = TypeConstant.findByID(typeint);
      if (type == null) type = TypeConstant.findByName(typeName);
      new BNLite(onyx, id, name, type, annotator);
      validrow = rs.next();
    }
  } //end bnliteReadMySQL()


  /**
   * Stores a new network under a fresh id. Only the type id is written, and the type_name column
   * that the reader falls back on is left unset.
   */
  public static void bnliteInsertMySQL(Onyx onyx, BNLite bnlite) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into NETWORKS (id, name, type) values(?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    bnlite.id = getNextID(onyx, "NETWORKS");
    ps.setInt(1, bnlite.id);
    ps.setString(2, bnlite.name);
    ps.setInt(3, bnlite.type.id);
    ps.execute();
  } //end bnliteInsertMySQL()


  /**
   * Rewrites the name and type id of an existing network. The type must be set.
   */
  public static void bnliteUpdateMySQL(Onyx onyx, BNLite bnlite) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update NETWORKS set name=?, type=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setString(1, bnlite.name);
    ps.setInt(2, bnlite.type.id);
    ps.setInt(3, bnlite.id);
    ps.execute();
  }


  // BNNode methods
  //---------------
  public static void bnNodeReadMySQL(Onyx onyx, BNLite bnlite) throws Exception {
    // Builds every node of one network in a first pass, then links parents in a second pass. This
    // lets a child row that comes before its parent row still find the parent. Only the first
    // entry of parentIDs is used, looked up in the network's nodeHash.
    if (ONYX.dbaccess.connection == null) return;
    String sql = "select id, name, parentid, offset, source from NODES where network = ?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, bnlite.id);
    ResultSet rs = ps.executeQuery();
    Vector nodes = new Vector(0);
    boolean validrow = rs.first();
    while (validrow) {
      int id = rs.getInt(1);
      String name = rs.getString(2);
      int parentid = rs.getInt(3);
      int offset = rs.getInt(4);
      int stubsourceid = rs.getInt(5);
      BNNode node = new BNNode(onyx, bnlite, id, name, parentid, offset, stubsourceid);
      nodes.add(node);
      validrow = rs.next();
    }

    Enumeration e = nodes.elements();
    while (e.hasMoreElements()) {
      BNNode node = (BNNode) e.nextElement();
      if (node.parentIDs != null) {
        BNNode parent = bnlite.nodeHash.get(node.parentIDs.firstElement());
        node.parents = VUtils.add(node.parents, parent);
      }
    }
  } //end bnNodeReadMySQL()


  /**
   * Stores a new node under a fresh id. Only the first parent is saved, matching the single parent
   * id the reader restores. A node with no parent, or no stub source node, gets -1 in that column.
   */
  public static void bnNodeInsertMySQL(Onyx onyx, BNNode node) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into NODES (id, name, network, parentid, offset, source) values(?,?,?,?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    node.id = getNextID(onyx, "NODES");
    ps.setInt(1, node.id);
    ps.setString(2, node.name);
    ps.setInt(3, node.bnlite.id);
    int pid = -1;
    if (node.parents != null) {
      BNNode parent = node.parents.firstElement();
      pid = parent.id;
    }
    ps.setInt(4, pid);
    ps.setInt(5, node.offset);
    int source = -1;
    if (node.stubSourceNode != null) {
      source = node.stubSourceNode.id;
    }
    ps.setInt(6, source);
    ps.execute();
  } //end bnNodeInsertMySQL()


  /**
   * Rewrites all stored fields of an existing node, using the same rules as the insert: first
   * parent only, and -1 for an absent parent or stub source.
   */
  public static void bnNodeUpdateMySQL(Onyx onyx, BNNode node) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    int pid = -1;
    if (node.parents != null) {
      BNNode parent = node.parents.firstElement();
      pid = parent.id;
    }
    int source = -1;
    if (node.stubSourceNode != null) {
      source = node.stubSourceNode.id;
    }
    String sql = "update NODES set name=?, network=?, parentid=?, offset=?, source=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) onyx.dbaccess.connection.prepareStatement(sql);
    ps.setString(1, node.name);
    ps.setInt(2, node.bnlite.id);
    ps.setInt(3, pid);
    ps.setInt(4, node.offset);
    ps.setInt(5, source);
    ps.setInt(6, node.id);
    ps.execute();
  }


  // BNState methods
  //----------------
  public static void bnStateReadMySQL(BNNode node) throws Exception {
    // Builds every state of one node. The query uses the shared ONYX connection, since no Onyx
    // instance is passed in.
    if (ONYX.dbaccess.connection == null) return;

    // Get the id, name, offset, and synonyms from STATES where
    // nodeid = node.id
    String sql = "select id, name, offset, synonyms from STATES where nodeid = ?";
    sql = sql.toLowerCase();

    PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
    ps.setInt(1, node.id);
    ResultSet rs = ps.executeQuery();
    boolean validrow = rs.first();

    // Determines if there is valid data returned
    while (validrow) {
      int id = rs.getInt(1);
      String name = rs.getString(2);
      int offset = rs.getInt(3);
      String synstr = rs.getString(4);

      Vector synonyms = null;
      // A null or empty synonyms column leaves synonyms null. This is how the empty string written
      // for a state without synonyms reads back.
      if ((synstr != null) && (synstr.length() > 0)) synonyms = StrUtils.stringList(synstr, ',');
      new BNState(node, id, name, offset, synonyms);
      validrow = rs.next();
    }
  }


  /**
   * Stores a new state under a fresh id taken from the shared ONYX instance. A null synonym list
   * is stored as an empty string rather than NULL.
   */
  public static void bnStateInsertMySQL(BNState state) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "insert into STATES (id, name, nodeid, offset, synonyms) values(?,?,?,?,?)";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
    state.id = getNextID(ONYX, "STATES");
    ps.setInt(1, state.id);
    ps.setString(2, state.name);
    ps.setInt(3, state.getBNNode().id);
    ps.setInt(4, state.offset);
    if (state.synonyms != null) {
      String synstr = StrUtils.stringListConcat(state.synonyms, ",");
      ps.setString(5, synstr);
    } else ps.setString(5, "");
    ps.execute();
  }


  /**
   * Rewrites the name, node, offset and synonyms of an existing state. A null synonym list is
   * written as an empty string, as on insert.
   */
  public static void bnStateUpdateMySQL(BNState state) throws Exception {
    if (ONYX.dbaccess.connection == null) return;
    String sql = "update states set name=?, nodeid=?, offset=?, synonyms=? where id=?";
    sql = sql.toLowerCase();
    PreparedStatement ps = (PreparedStatement) ONYX.dbaccess.connection.prepareStatement(sql);
    ps.setString(1, state.name);
    ps.setInt(2, state.getBNNode().id);
    ps.setInt(3, state.offset);
    if (state.synonyms != null) {
      String synstr = StrUtils.stringListConcat(state.synonyms, ",");
      ps.setString(4, synstr);
    } else ps.setString(4, "");
    ps.setInt(5, state.id);
    ps.execute();
  }


}// End AccessDB Class
