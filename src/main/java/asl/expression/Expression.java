package asl.expression;

import asl.KB;
import asl.expression.form.sentence.Sentence;
import asl.expression.term.ProofVariable;
import asl.expression.term.Term;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import jlisp.Sexp;

import knowledge.ontology.TypeConstant;

import mysql.AccessDB;

import onyx.Onyx;

import parse.sentence.Parse;

import utilities.VUtils;

/**
 * Base class for Term, Formula, and Sentence that represent a meaning.
 */
public class Expression extends Information {

  public int id = -1; //this is the database id when writing out to a database.

  public int termID = -1;
  public TypeConstant type = null; //type
  public String name = null; //instance
  public String description = null; //logical description
  public Sexp sexp = null; //an s-expression describing this term

  public Vector variables = null; ///Variable objects for all variables in expression
  public Vector terms = null;
  public Vector<Vector> proofVariableStack = null; //Stack of Pvar vectors when processing the KBexpression

  public Vector validBindingStack = null; //binding used to determine validity of assertion when sentence has defaults

  public Expression containingKBExpression = null;
  public KB knowledgeBase = null;

  public Signature signature = null;

  public float goodness = 0f;
  public boolean isValid = true;
  public boolean markedForDeletion = false;
  public boolean markedForUpdate = false;
  public boolean needsValidation = false;
  public boolean visited = false;
  public boolean isComplete = true; //has this expression passed syntax but not certain semantics
  public static Vector relationSentenceList = null; ////all sentences that have relations in them


  static int lastTermID = 0;
  public static boolean DEBUG = false;

  public boolean failedMethodInvocation = false;
  //used to store an Anything object for plugins.
  Object userObject = null;

  //******************************************************************
  // CONSTRUCTOR
  //******************************************************************

  public Expression() {
    super();
    // termID comes from a static counter, so it reflects creation order within this run and is
    // separate from the database id.
    this.termID = lastTermID++;
  }

  public Expression(TypeConstant type) {
    this();
    this.type = type;
  }

  public Expression(Sexp sexp) {
    this();
    this.sexp = sexp;
    // The name is lowercased here, so name lookups against expressions built from s-expressions
    // have to use lowercase.
    name = sexp.getCar().toString().toLowerCase();
  }

 public Object toLisp() {
    return this;
  }

  //******************************************************************
  // UNIFICATION
  //******************************************************************

  public boolean isSame(Expression obj) {
    return this.equals(obj);
  }

  /**
   * Evaluate this Expression by attempting to find a term, formula or
   * sentence that is an instance of the same type as the input.
   *
   *@return     The evaluation.
   */
  public Object eval() {
    return null;
  }

  public Object eval(Vector binds) {
    return eval(binds, true);
  }
  
  public Object eval(Vector binds, boolean unpackResults){
  	return null;
  }

  public void assignContainingKBExpression(Expression containingKBExpression) {
    this.containingKBExpression = containingKBExpression;
    // Propagates to the direct terms, and through their own assignContainingKBExpression calls to
    // any deeper terms.
    if (this.terms != null) {
      Enumeration e = this.terms.elements();
      while (e.hasMoreElements()) {
        Term term = (Term) e.nextElement();
        term.assignContainingKBExpression(containingKBExpression);
      }
    }
  }

  /**
   * Bind the ProofVariables used by containingKBExpression, one model index
   * position at a time.
   *<p>
   * Modifies  bind instances for ProofVariables used by containingKBExpression.
   *
   *@param  binds  vector of possible bindings, one item for each
   *proofvariable.
   */
  public void pushProofVariables(Vector binds) {
    // Binding happens on a fresh wrapped set of the containing expression's variables, pushed as a
    // new stack frame, so nested evaluations do not overwrite each other's bindings.
    // containingKBExpression must be set before this is called.
    Vector pvars = ProofVariable.wrapVariables(this.containingKBExpression.variables);
    if (pvars != null) {
      this.containingKBExpression.proofVariableStack = VUtils.add(this.containingKBExpression.proofVariableStack, pvars);
      if (binds != null) {
        // binds is matched to pvars by position, so it must be no longer than pvars. A null entry
        // leaves that variable unbound.
        for (int i = 0; i < binds.size(); i++) {
          ProofVariable pvar = (ProofVariable) pvars.elementAt(i);
          Object value = binds.elementAt(i);
          if(value != null){
            pvar.bind(value);
          }
        }
      }
    }
  }

  public void popProofVariables() {
    if (this.containingKBExpression.proofVariableStack != null) {
      // Drops only the top frame, which should pair with one pushProofVariables call.
      this.containingKBExpression.proofVariableStack.remove(this.containingKBExpression.proofVariableStack.size() - 1);
      // An empty stack is reset to null so that getProofVariables returns null rather than reading
      // from an empty vector.
      if (this.containingKBExpression.proofVariableStack.isEmpty()) {
        this.containingKBExpression.proofVariableStack = null;
      }
    }
  }

  public Vector getProofVariables() {
    Vector pvars = null;
    if (this.containingKBExpression.proofVariableStack != null) {
      pvars = this.containingKBExpression.proofVariableStack.lastElement();
    }
    return pvars;
  }

  /**
   * Find the proofvariables present in a vector of sentences.
   *
   *@param  sentences  Vector of sentences with possible proofvariables.
   *@return            A vector of proof variables, or null if none are found.
   */
  public static Vector getProofVariables(Vector<Sentence> sentences) {
    Vector pvars = null;
    if (sentences != null) {
      Enumeration e = sentences.elements();
      while (e.hasMoreElements()) {
        Sentence sentence = (Sentence) e.nextElement();
        pvars = VUtils.appendIfNot(pvars, sentence.getProofVariables());
      }
    }
    return pvars;
  }

  public boolean isBound() {
    // Only meaningful between push and pop. With no frame on the stack, pvars is null.
    Vector pvars = this.getProofVariables();
    Enumeration e = pvars.elements();
    while (e.hasMoreElements()) {
      ProofVariable pvar = (ProofVariable) e.nextElement();
      if (!pvar.isBound()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Unify specializations of types in their appropriate instances.  Instances
   * are subclasses of correct type; variables are instances of proofvariable.
   */
public Expression unify(Expression e) {
    Expression mostSpecific = null;
    // Passes the more specific of the two expressions, if one is found, to the two-argument unify.
    // Otherwise the result is null.
    if (e.getClass().isInstance(this)) {
        mostSpecific = this;
    } else if (this.getClass().isInstance(e)) {
      mostSpecific = e;
    }
    if (mostSpecific != null) {
      return mostSpecific.unify(this, e);
    }
    return null;
  }

  /**
   * Unification method for same-class e1,e2.
   */
  public Expression unify(Expression e1, Expression e2) {
    return e1.unify(e2);
  }
  public Expression unify(Expression e, Vector bindings) {
    return null;
  }

  public Expression unify(Expression e1, Expression e2, Vector bindings) {
    return null;
  }



  public Expression unify(Vector v) {
    return null;
  }

  public Vector unifyDifferentTypesAll(Vector nodes){
  	return null;
  }


  /**
   * Ask whether two expressions can be unified.  The list of bindings for
   * proofvariables (if any) may be extended by the attempt.
   *
   *@param  s2    Other expression to attempt to unify with this one.
   *@return       true iff unification would succeed.
   */
  public boolean canUnify(Expression s2) {
    return false;
  }

  /**
   * The base class never unifies. Subclasses supply the real test.
   */
  public static boolean canUnify(Expression s1, Expression s2) {
    return false;
  }

  public static boolean canUnify(Expression v1, Expression v2, Vector vars) {
    return false;
  }

  //******************************************************************
  // COMPARISION METHODS
  //******************************************************************

  public Signature getSignature() {
    // The signature is built lazily and registered in Signature only when first created. The base
    // createSignature does nothing, so here it stays null and is retried on every call.
    if (this.signature == null) {
      createSignature();
      if (this.signature != null) {
        Signature.put(this.signature, this);
      }
    }
    return this.signature;
  }

//************Methods for getting goodness*******************
  public void createSignature() {
  }

  public Signature combineSignatures(Vector sentences) {
       return null;
  }

  public Signature combineSignatures(Signature sig1,Signature sig2){
    return null;
  }


// find the best of a set of expressions after ordering by calculating goodness
  public void calculateGoodness() {
  }

  public static Expression findBest(Vector expressions){
    Expression best = null;
    if(expressions != null){
      // Sorts the caller's vector in place, highest goodness first. A non-null but empty vector
      // makes firstElement throw.
      Collections.sort(expressions, new Expression.GoodnessSorter());
      best = (Expression) expressions.firstElement();
    }
    return best;
  }

  /**
   * Get Vector containing information to store in an index for this
   * expression.
   */
  public Vector getIndexContent() {
    Vector v = new Vector(0);
    // The base index content is just the database id.
    v.add(new Integer(this.id));
    return v;
  }

  //******************************************************************
  // Check validity of expression
  //******************************************************************


   public Object validate(){
    this.setValid(true);
    return null;
  }

  public boolean isValid(){
    return this.isValid;
  }

  public boolean isComplete(){
    return this.isComplete;
  }

  public void setIsComplete(boolean isComplete){
    this.isComplete = isComplete;
  }

  public void setValid(boolean isValid){
    this.isValid = isValid;
  }

  public void setNeedsValidation(){
    needsValidation = true;
  }

  public void setNeedsValidation(boolean needsValidation){
    this.needsValidation = needsValidation;
  }

  public boolean needsValidation(){
    return this.needsValidation;
  }

  public static Vector removeIfInvalid(Vector expressions){
    Vector valids = null;
    if(expressions != null){
      Enumeration e = expressions.elements();
      while(e.hasMoreElements()){
        Expression exp = (Expression) e.nextElement();
        // Expressions marked for deletion are dropped even when valid. Returns null when nothing
        // passes or the input is null.
        if(exp.isValid() && !exp.isMarkedForDeletion()){
          valids = VUtils.add(valids,exp);
        }
      }
    }
    return valids;
  }

//******************************************************************
//Writing to file or DB
//******************************************************************
  public boolean hasValidID() {
    // An id of -1, the initial value, means the expression has not been stored yet.
    if(this.id >= 0){
      return true;
    }else{
      return false;
    }
  }

  public void wrapup(){
    // Validation comes first, because the signature and goodness are computed only for expressions
    // that pass.
    this.validate();
    if(this.isValid()){
      this.getSignature();
      this.calculateGoodness();
    }
  }

  public void preSaveProcess(){

  }

  public boolean isEmpty(){
    return false;
  }

  public void setMarkedForDeletion(boolean markedForDeletion){
    this.markedForDeletion = markedForDeletion;
  }

  public boolean isMarkedForDeletion(){
    return this.markedForDeletion;
  }

  public void setMarkedForUpdate(boolean markedForUpdate){
    this.markedForUpdate = markedForUpdate;
  }

  public boolean isMarkedForUpdate(){
    //let inserts go through even if not marked for update.
    if(this.hasValidID() && !this.markedForUpdate){
      return false;
    }else{
      return true;
    }
  }

  public void writeMySQL(Onyx onyx) throws Exception{
    // Deletion wins over update and insert. Update needs a stored id, validity and the update
    // flag. Insert needs no stored id and validity. An invalid expression is not written.
    if(this.isMarkedForDeletion()){
      this.deleteMySQL(onyx);
    }else if(this.hasValidID() && this.isValid() && this.isMarkedForUpdate()){
      this.updateMySQL(onyx);
    }else if(!this.hasValidID() && this.isValid()){
      //we are not using mySQL but we are using file IO. Get next ID before writing.
      if(!onyx.useMySQL() && onyx.kb.fileIO != null){
        this.setId(onyx.kb.fileIO.incrementHighestID(this.getClass()));
      }
      this.insertMySQL(onyx);
    }

    // Cleared on every path, including deletion and the case where nothing was written.
    this.setMarkedForUpdate(false);
  }

  public void insertMySQL(Onyx onyx) throws Exception{}

  public void updateMySQL(Onyx onyx) throws Exception{}

  public void deleteMySQL(Onyx onyx) throws Exception{}

  public void deleteMySQL(Onyx onyx, String tablename) throws Exception{
    if(this.hasValidID()){
      // Only an expression with a stored id reaches the database call. It is flagged for deletion
      // before the call is made.
      this.setMarkedForDeletion(true);
      AccessDB.expressionDeleteMySQL(this, onyx, tablename);
    }
  }



//******************************************************************
// Misc
//******************************************************************

  public void remove(){

  }

public String toSummaryString() {
    return this.toString();
  }


  public String toContentString(Parse parse) {
    return this.toString();
  }


  public String toLispString() {
    return this.toString();
  }


  /**
   * Return true iff both expressions are null or iff both are non-null
   * and are equal.
   *
   *@param  e1  First Expression to check.
   *@param  e2  Second Expression to check.
   *@return     described above.
   */
  public static boolean bothNullOrEqual(Expression e1, Expression e2) {
    if ((e1 == null && e2 == null) ||
        (e1 != null && e2 != null && e1.equals(e2))) {
      return true;
    }
    return false;
  }

  /**
   *@return    The name String.
   */
  public String getName() {
    return this.name;
  }

	public static Expression findByID(Vector expressions, int id){
		if(expressions != null && id >= 0){
			Enumeration e = expressions.elements();
			while(e.hasMoreElements()){
				Expression expr = (Expression) e.nextElement();
				if(expr.id == id){
					return expr;
				}
			}
		}
		return null;
	}

	public static void replaceByID(Vector expressions, Expression exp){
		if(expressions != null){
			// Only the first element with the same id is replaced. An exp with id -1 never matches
			// and is simply appended. The whole vector is then re-sorted by id.
			Expression other = Expression.findByID(expressions, exp.id);
			if(other != null){
				expressions.remove(other);
			}
			expressions.add(exp);
			Collections.sort(expressions, new Expression.IDSorter());
		}
	}



  public static Expression findByName(Vector expressions, String name){
    if(expressions != null){
      Enumeration e = expressions.elements();
      while(e.hasMoreElements()){
        Expression expr = (Expression) e.nextElement();
        // Every element must have a non-null name. The first match wins.
        if(expr.name.equals(name)){
          return expr;
        }
      }
    }
    return null;
  }

  /**
   * Reset visited fields in all expressions to boolean "value"
   */
  public static void resetVisited(Vector expressions, boolean value) {
    if (expressions != null) {
      Enumeration e = expressions.elements();
      while (e.hasMoreElements()) {
        Expression exp = (Expression) e.nextElement();
        exp.setVisited(value);
      }
    }
  }

    public static void resetVisited(Vector expressions) {
      Expression.resetVisited(expressions, false);
    }

  public static boolean isAllVisited(Vector expressions){
    // A null vector counts as all visited.
    if (expressions != null) {
      Enumeration e = expressions.elements();
      while (e.hasMoreElements()) {
        Expression expr = (Expression) e.nextElement();
        if(!expr.isVisited()){
          return false;
        }
      }
    }
    return true;
  }

  public boolean isVisited(){
    return this.visited;
  }

  public void setVisited(){
    this.visited = true;
  }

  public void setVisited(boolean visited){
    this.visited = visited;
  }

 public static void setDebug(boolean debug){
    DEBUG = debug;
  }

  public static boolean isDebug(){
    return DEBUG;
  }

  public static String getSortedIDString(Vector expressions) {
    return getIDString(expressions, true);
  }

  public static String getUnsortedIDString(Vector expressions) {
    return getIDString(expressions, false);
  }

  private static String getIDString(Vector expressions, boolean issorted) {
    String str = null;
    // Returns null for a null or empty vector. When issorted is true, the caller's vector is
    // reordered. For example, ids 7, 3 and 5 give "3,5,7".
    if (expressions != null && !expressions.isEmpty()) {
      //sort the expressions according to ID
      if(issorted){
        Collections.sort(expressions, new Expression.IDSorter());
      }
      StringBuffer sb = new StringBuffer();
      Enumeration e = expressions.elements();
      while (e.hasMoreElements()) {
        Expression exp = (Expression) e.nextElement();
        sb.append(exp.id);
        if (e.hasMoreElements()) {
          sb.append(",");
        }
      }
      str = sb.toString();
    }
    return str;
  }

  public static Vector getSortedTermIDs(Vector expressions){
    // expressions must be non-null. Returns the term ids as Integers in ascending order.
    Vector ids = new Vector(0);
    Enumeration e = expressions.elements();
    while(e.hasMoreElements()){
      Expression exp = (Expression) e.nextElement();
      ids.add(new Integer(exp.termID));
    }
    Collections.sort(ids);
    return ids;
  }

//**********************************************************************
// Sorters
//**********************************************************************


 public static class GoodnessSorter implements Comparator{
    public GoodnessSorter(){}
    public int compare(Object o1, Object o2){
      Expression e1 = (Expression) o1;
      Expression e2 = (Expression) o2;
      // Descending by goodness, so 0.9 sorts before 0.4, and findBest takes the first element.
      if(e1.goodness > e2.goodness){
        return -1;
      }else if(e1.goodness < e2.goodness){
        return 1;
      }else{
        return 0;
      }
    }
  }

  public static class IDSorter implements Comparator{
    public IDSorter(){}
    public int compare(Object o1, Object o2){
      Expression e1 = (Expression) o1;
      Expression e2 = (Expression) o2;
      // Ascending by database id. Unstored expressions with id -1 sort first.
      return (e1.id < e2.id ? -1 : (e1.id > e2.id ? 1 : 0));
    }
  }

public static class TermIDSorter implements Comparator{
    public TermIDSorter(){}
    public int compare(Object o1, Object o2){
      Expression e1 = (Expression) o1;
      Expression e2 = (Expression) o2;
      return (e1.termID < e2.termID ? -1 : (e1.termID > e2.termID ? 1 : 0));
    }
  }

  public static class NameSorter implements Comparator{
    public NameSorter(){}
    public int compare(Object o1, Object o2){
      Expression e1 = (Expression) o1;
      Expression e2 = (Expression) o2;
      return e1.name.compareTo(e2.name);
    }
  }
  
  public static class DescriptionSorter implements Comparator{
    public DescriptionSorter(){}
    public int compare(Object o1, Object o2){
      Expression e1 = (Expression) o1;
      Expression e2 = (Expression) o2;
      // When either description is null, the two are compared by name instead, so both must then
      // have names.
      if(e1.description != null && e2.description != null){
        return e1.description.compareTo(e2.description);
      }else{
        return e1.name.compareTo(e2.name);
      } 
    }
  }

  // -------------------------------
  // Accesor Methods
  // --------------------------------

 public Vector getVariables(){
    return this.variables;
  }
  
  public void setVariables(Vector variables){
    this.variables = variables;
  }
  
  public Expression getContainingKBExpression(){
    return this.containingKBExpression;
  }
  
  public void setContainingKBExpression(Expression containingKBExpression){
    this.containingKBExpression = containingKBExpression;
  }
    
  public int getTermID(){
    return termID;
  }

  public void setTermID(int termID){
    this.termID = termID;
  }

  public float getGoodness(){
    return this.goodness;
  }

  public void setGoodness(float goodness){
    this.goodness = goodness;
  }

  public void setName(String name){
    this.name = name;
  }

  public int getId(){
    return id;
  }

  public void setId(int id){
    this.id = id;
  }

  public String getDescription(){
    return description;
  }

  public void setDescription(String description){
    this.description = description;
  }

  @Override
  public Sexp getSexp() {
    return sexp;
  }

  @Override
  public void setSexp(Sexp sexp){
    this.sexp = sexp;
  }

 public Vector getTerms(){
    return terms;
  }

  public void setTerms(Vector terms){
    this.terms = terms;
  }
  

  public void setSignature(Signature signature){
    this.signature = signature;
  }

  public void setComplete(boolean isComplete){
    this.isComplete = isComplete;
  }

  public Object getUserObject(){
    return userObject;
  }

  public void setUserObject(Object userObject){
    this.userObject = userObject;
  }

} //end Expression class
