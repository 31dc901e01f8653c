package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.TiqViewChangeListener;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.functors.operators.IndexBy;
import com.telsalio.timeiq.functorsupport.AbstractMultiFunctor;
import com.telsalio.timeiq.functorsupport.Functor;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/***
 * A formula that represents a Functor given a set of dummy arguments that
 * need to be resolved into TiqViews.
 **/

class LinkedFormula implements Serializable, TiqView 
{
  /**
   * Keep this value fixed so that serialized formulas written with this UID can still be read
   * back.
   */
  static final long serialVersionUID = 2L;

  // ---------------------------------------------------------------------------

  private boolean diagnose = false;

  // the TiqView (often a Functor tree) this formula evaluates to
  private TiqView value;				

  // maps logical names to their setters
  private Hashtable logicalNames = new Hashtable();

  private Hashtable pending;	

  // flag that is set when resolve has bound every logical name
  private boolean fullyResolved = false;

  // set by the resolve method, unresolved is the set of names still unbound
  private Hashtable unresolved = null;

  // the child formulas of this formula
  private LinkedFormula[] children;

  // a string representing the reference the formula defines 
  private String leftHandSide;

  // the expression that defines a value for the lhs
  private String rightHandSide;

  private Vector extras = new Vector(); 

  // ---------------------------------------------------------------------------

  private void initialize(TiqView value, 
			  Hashtable logicalNames,
			  LinkedFormula[] children,
			  String leftHandSide, 
			  String rightHandSide) 
  { 
      this.value = value; 
      this.logicalNames = logicalNames;
      this.children = children;
      this.leftHandSide = leftHandSide;
      this.rightHandSide = rightHandSide; 
  }


  /**
   * Starts with no children; resolve and isFullyResolved read the child array without a null
   * test.
   */
  LinkedFormula() 
  { 
      initialize(null, new Hashtable(), new LinkedFormula[0], null, null);
  }


  LinkedFormula(String leftHandSide, String rightHandSide) 
  { 
      initialize(null, new Hashtable(), new LinkedFormula[0], leftHandSide, rightHandSide);
  }


  LinkedFormula(TiqView value, 
		Hashtable logicalNames,
		LinkedFormula[] children,
		String leftHandSide, 
		String rightHandSide) 
  { 
      initialize(value, logicalNames, children, leftHandSide, rightHandSide);
  }


  /**
   * Copies the references only, so the copy shares value, logicalNames and children with the
   * source. Setters invoked on the copy's Functor therefore also change this formula's value.
   */
  public LinkedFormula(LinkedFormula linked)  
  {
      initialize(linked.value, 
		 linked.logicalNames, 
		 linked.children, 
		 linked.leftHandSide, 
		 linked.rightHandSide);
  } // ---------------------------------------------------------------------------

  public void setDiagnose(boolean diagnose) { this.diagnose = diagnose; }

  /***
   * Given a mapping over external TiqViews (such as one for a
   * TiqObject) the method resolves the children of this formula and
   * then the logical names of this formula. Logical names like "$$sub"
   * and "$$multi" customize the Functor tree. As such, this method needs
   * to be called each time anything might have been added/removed in the
   * tree which will affect the resolving. The returned LinkedFormula has
   * a mapping for the logical names that are still unresolved.
   ***/
  public LinkedFormula resolve(TiqViewMap externals)
  {
      if (diagnose)
	  System.out.println("resolving "+getEquation());

      FunctorSetterInvoker invoker = new FunctorSetterInvoker();
      if (diagnose)
	  invoker.setDiagnose(true); 

      /* linked is a copy so that the returned object differs from this
       * formula.
       */
      LinkedFormula linked = new LinkedFormula(this); 

      /* for this cell, get a list of currently unresolved refs */
      Hashtable unresolved = null;

      Functor f = null;         // associated functor (if any)
      String key = null;            // set logical name
      String setter = null;         // set an associated setters
      String[] setters = new String[1];
      boolean status = false;       // status says external was retrieved

      // Only a formula returned by resolve has unresolved set, so calling resolve again on that
      // result retries just the names still unbound. Both branches copy the table, so removals
      // below never touch logicalNames.
      if (this.unresolved != null) {
	  unresolved = new Hashtable(this.unresolved);
      }
      else { // create new set of refs to be resolved 
	  unresolved = new Hashtable(logicalNames);
	  if (diagnose)
	      System.out.println("First attempt to resolve with unresolved: "+unresolved);
      }

      if (diagnose) {
	  System.out.println("externals map: "+externals);
	  System.out.println("children: "+children);
      }

      // recursively resolve child cells
      if ( children.length > 0 ) {
	  if (diagnose) System.out.println("Resolve children:");

	  for (int i = 0; i < children.length; i += 1) {

	      if (diagnose) System.out.println("----- child #"+i);

	      // The children array is shared with the formula this one was copied from, so the
	      // resolved child replaces the entry in both.
	      children[i] = children[i].resolve(externals);
	  }
      }

      if (diagnose) System.out.println("Done with children for: "+this);

      /* 
	 The strategy is to iterate thru the unresolved dummy refs and try 
	 and resolve them. If the resolve succeeds the corresponding ref is 
	 dropped from the set of unresolved refs. The external objects might 
	 have initial "$$1" place holders which is replaced with the dynamic
	 ref for this formula. "$$multi" styled names have multiple non-multis
	 from within the array of named referents.  
	 */

      Enumeration k;

      // A Hashtable key Enumeration does not throw on the removals the loop makes from unresolved.
      k = unresolved.keys();
      if (diagnose)
	  System.out.println("keys for unresolved logical names: "+k); 

      // With no names left to bind, this formula counts as resolved at once. isFullyResolved still
      // checks the children separately.
      if (!k.hasMoreElements()) {
	  if (diagnose)
	      System.out.println("Nothing to resolved return linked as fully resolved");
	  linked.fullyResolved = true;
	  return linked;
      }

      /* 
	 select dynamic name if it exists so we can "transform" logical names 
	 into external names (strings) easily. The external view of the
	 dynamic name is converted into a string representation. Without a
	 dynamic name we use "..." instead.
      */

      String dynamicName = (String)unresolved.get(new String("$$1"));
      if (diagnose)
	  System.out.println("dynamic key is: "+dynamicName);

      String name1 = null;

      if (dynamicName == null)
	  name1 = "...";
      else {
	  TiqView m = null;

	  // A failed lookup is ignored. In that case m stays null and name1 stays null.
	  try { m = externals.getTiqView( dynamicName ); }
	  catch (TiqCheckedException ex) {} // fall thru if this excpt occurs 

	  // m is cast to Object first because String is final and does not implement TiqView, so the
	  // compiler would reject a direct instanceof test on m.
	  if (((Object)m) instanceof String) {
	      name1 = (String)(Object)m;
	  }
	  else if (m instanceof Scalar) {
	      Scalar p = (Scalar)m;
	      name1 = p.getTiqValue().getStringValue();
	  }

	  if (diagnose)
	      System.out.println("Resolution of dynamic key: "+name1);
      }

      // iterate thru all unresolved dummy args (could include groups)
      while ( k.hasMoreElements() ) {

	  key = (String)k.nextElement();
	  String logicalKey = key;
	  status = false;

	  if (diagnose)
	      System.out.println("Try to resolve: "+key); 

	  // horrid case of a multi dummy i.e. $$multi
	  if (key.startsWith("$$multi")) {

	      // For a "$$multi" key, value must be an AbstractMultiFunctor and the mapped object must
	      // be a String[] of external names.
	      f = (Functor)linked.value;
	      TiqView[] TiqViews;

	      if (diagnose)
		  System.out.println("Try to set multi views for: "+f);

	      String[] names = (String[])unresolved.get(key);
	      // The array already on the functor is reused, so views bound on earlier passes are kept.
	      // Only the null slots are looked up again.
	      TiqViews = ((AbstractMultiFunctor)f).getTiqViews();

	      if (diagnose)
		  System.out.println("Views array from linked functor: "+TiqViews); 

	      if (TiqViews == null) {

		  if (diagnose)
		      System.out.println("Creating new TiqViews array");

		  TiqViews = new TiqView[names.length];
	      }

	      boolean allFound = true;

	      // resolve each name that is not bound yet
	      for (int i=0; i < names.length; i++) {

		  if (TiqViews[i] == null) {

		      try {
			  TiqViews[i] = externals.getTiqView( names[i] );
		      }
		      catch (TiqCheckedException ex) {} // just flip switch 
		      if(TiqViews[i] == null)
			  allFound = false;
		  }

		  if (diagnose)
		      System.out.println("value for "+names[i]+" is: "+TiqViews[i]);
	      }

	      ((AbstractMultiFunctor)f).setTiqViews(TiqViews);

	      if ( allFound )  // otherwise retry on a later pass
		  unresolved.remove(key);

	      // Multi keys never reach the setter handling below.
	      continue;
	  }

	  Object valueObject = unresolved.get(key);

	  // A String holds a single setter name. A String[] holds the several setters gathered by
	  // addLogicalName.
	  if (valueObject instanceof String) {

	      setter = (String)valueObject;
	      setters = new String[] { setter };

	      if (diagnose)
		  System.out.println("need to invoke setter: "+setter); 
	  }

	  else if (valueObject instanceof String[]) {
	      setters = (String[])valueObject;
	      // "///" matches neither "" nor "=lhs", so the key goes to the branch that invokes each
	      // setter.
	      setter = "///";

	      if (diagnose)
		  System.out.println("need to invoke multiple setters: "+setters); 
	  } 

	  else if (valueObject instanceof RegularCalendar) {

	      if (diagnose)
		  System.out.println("key was a RegularCalendar literal");
	      continue;
	  }

	  else {

	      if (diagnose)
		  System.out.println("unexpected class for key: "+valueObject);
	      continue;
	  }

	  // transform an obvious case of "$$1" for Functor usage 
	  // we have a trivial string replace using the name resolved above 
	  if ( key.startsWith("$$1")) {

	      if (diagnose)
		  System.out.println("Dynamic name before substitution: "+key);

	      key = name1 + key.substring(3);

	      if (diagnose)
		  System.out.println("Dynamic name after substitution: "+key);
	  }

	  // try to resolve a reference using the ref externals 
	  TiqView extern = null;
	  try {
	      extern = externals.getTiqView(key);
	  }
	  catch (TiqCheckedException ex) {
	      if ( diagnose)
		  System.out.println("getTiqView threw exception: "+ex);
	      status = false;
	  }

	  if(diagnose)
	      System.out.println("extern for key: "+key+" is: "+extern);


	  // An empty setter means the name stands for the whole formula value. It counts as bound even
	  // when extern is null.
	  if ( setter.equals("")) {

	      // A "$$sub." key needs children[0] and a value that is an IndexBy. The resolved child
	      // becomes the view that IndexBy indexes on.
	      if ( key.startsWith("$$sub.")) {

		  // resolve the subscript view and make IndexBy index on it 
		  TiqView m = linked.children[0].resolve(externals).value;

		  if(diagnose) System.out.println("Getting view for subscript: "+m);

		  IndexBy ifb = (IndexBy)linked.value;

		  ifb.setYTiqView(m); 

		  linked.value = ifb;
	      }
	      else {

		  if(diagnose)
		      System.out.println("Set variable to view: "+
					 extern);

		  linked.value = extern;
	      }
	      status = true;
	  }

	  else if (setter.equals("=lhs")) {
	      if ( extern != null) { 
		  linked.setValue( extern );
		  status = true;
	      }
	  }
	  else if (extern != null ) {
	      if (linked.value instanceof Functor) {

		  f = (Functor)linked.value;

		  if ( diagnose ) {
		      System.out.println("linked.value is: "+f);
		  }

		  // The return value of the last setter invoked decides status. A setter that throws
		  // leaves status unchanged.
		  for ( int i = 0; i < setters.length; i += 1) {

		      try {
			  if ( diagnose ) {
			      System.out.println("about to invokeSetterMethod using:");
			      System.out.println("invoker: "+invoker);
			      System.out.println("f: "+f+" setter: "+setters[i]+" view: "+extern);
			  }

			  status = invoker.invokeSetterMethod( f, setters[i], extern );
		      }
		      catch (NullPointerException ex) {
			  if (diagnose)
			      System.out.println("Failed to resolve: "+key);
		      }
		      catch (Exception ex) { 
			  if (diagnose)
			      System.out.println("Failed to resolve: "+key);
		      }
		  }
	      }
	  }

	  // A key that was not bound stays in unresolved for a later resolve call.
	  if ( !status) continue;

	  // Remove it from the list since it was resolved OK 

	  if (diagnose) System.out.println("Resolved: "+key);

	  unresolved.remove(logicalKey);
      }

      // Stored so that the next resolve on the returned formula starts from these remaining names.
      linked.unresolved = unresolved;
      // This flag covers only this formula's own names. isFullyResolved also checks every child.
      linked.fullyResolved = !unresolved.keys().hasMoreElements();

      if (diagnose && linked.fullyResolved)
	  System.out.println("linked Formula marked as fully resolved");
      else if (diagnose) {

	  Enumeration e = unresolved.keys();
	  System.out.print("exit resolve with: {");
	  while ( e.hasMoreElements()) {
	      System.out.print(" "+e.nextElement()+" ");
	  }
	  System.out.println("} remaining to be resolved");
      }

      return linked;
  }

  // ---------------------------------------------------------------------------

  /***
   * Because we might have multiple setters associated with each literal
   * or object name, we aggregate the set of associated setters for all
   * setters into an array. 
   ***/
  void addLogicalName(Object key, Object value)
  {
      String[] setters = null;

      Object obj = logicalNames.get(key);

      if ( obj != null ) {

	  if ( obj instanceof String ) {

	      setters = new String[2];

	      setters[0] = (String)obj;
	      setters[1] = (String)value;

	  } else if ( obj instanceof String[]) {

	      setters = new String[((String[])obj).length+1];

	      for (int i = 0; i<((String[])obj).length; i += 1 ) {
		  setters[i] = ((String[])obj)[i];  
	      }

	      setters[setters.length-1] = (String)value;
	  }

	  logicalNames.put(key, setters);

      } else logicalNames.put(key, (String)value);
  }

  /**
   * This replaces any setters already stored for the key and does not merge with them.
   */
  void addLogicalName(Object key, String[] values)
  {
      logicalNames.put(key,values);
  }


  /***
   * Set the value returned by this LinkedFormula.
   ***/
  void setValue( TiqView obj ) { value = obj; }

  void setFunctor( Functor f ) { value = f; }

  void setScalar( Scalar s ) { value = s; }


  /***
   * Get the value returned by this LinkedFormula. 
   ***/
  TiqView getView() { return value; }

  public void setLeftHandSide( String lhs ) {  leftHandSide = lhs; }

  public String getLeftHandSide() {  return leftHandSide; }

  void setRightHandSide(String rhs) {  rightHandSide = rhs; }

  public String getEquation() {

      return leftHandSide+" = "+rightHandSide;
  }

  public Enumeration getLogicalNames() {

      // Names are gathered from the whole tree of children, not just this formula.
      return collectLogicalNames(new Hashtable()).keys();
  }

  /**
   * The rename recurses into every child, so the name changes throughout the tree. Formulas that
   * lack the name are left as they are.
   */
  private void renameLogicalName(String beforeName, String afterName) {

      if ( logicalNames.containsKey(beforeName)) {

	  Object obj = logicalNames.get(beforeName);
	  logicalNames.put(afterName,obj);
	  logicalNames.remove(beforeName);
      }

      if ( this.children != null ) {

	  for ( int i = 0; i < children.length; i += 1 ) {

	      children[i].renameLogicalName(beforeName, afterName);
	  }
      }
  }

  public Enumeration getLogicalNameSetterPairs() {

      return new SetterPairEnumerator(this);
  }

  LinkedFormula[] getKids() { return children; }

  void setKids( LinkedFormula[] children ) { this.children = children; }

  Vector getFunctorNameSet() { return extras; }

  void setFunctorNames(Vector v) { extras = v; }


  /***
   * Method is used to harvest all unbound variables (or logical names)
   * that are associated with the LinkedFormula and its children
   * (recursively).
   ***/
  private Hashtable collectLogicalNames( Hashtable aggregate )
  {

      if ( logicalNames == null ) {
	  return new Hashtable();
      }

      Enumeration e = logicalNames.keys();

      if ( diagnose ) System.out.println("logicalNames: "+logicalNames);

      String name = null;

      // walk down further collecting up children before adding local 
      if ( children != null ) {

	  if ( diagnose ) System.out.println("children: "+children);

	  for ( int i = 0; i < children.length; i += 1 ) {

	      if ( diagnose ) System.out.println("child["+i+"] = "+children[i]);

	      aggregate = children[i].collectLogicalNames( aggregate );
	  }
      }

      while ( e.hasMoreElements() ) {

	  name = (String)e.nextElement();

	  if ( diagnose ) System.out.println("Adding key: "+name);

	  aggregate.put(name, logicalNames.get(name));
      }

      return aggregate;
  }


  /**
   * This method dumps data associated with this LinkedFormula while
   * diagnosing.
   **/
  public void dump(String pad)
  {
      // Nothing is printed unless diagnose is set on this formula. Each child checks its own flag.
      if(!diagnose) return; // dump only while diagnosing

      String pad1 = pad;

      super.toString();

      System.out.println(pad1+"Value = "+value);

      System.out.println(pad1+"Dummy args: "+logicalNames);

      for ( int i = 0; children.length != 0 && i < children.length; i += 1 ) {

	  System.out.println(pad1+"child #"+(i+1)+":");
	  children[i].dump(pad1+"  ");
      }

      if (getLeftHandSide() != null)
	  System.out.println(pad1+"Equation: "+getEquation());

      System.out.println(pad1+"fully resolved? "+isFullyResolved());

      if ( !fullyResolved ) {

	  System.out.print(pad1+"not resolved = {");
	  // Before the first resolve, unresolved is null, so every logical name is listed.
	  Enumeration k = 
	      unresolved != null ? unresolved.keys() : logicalNames.keys();

	  while (k.hasMoreElements())
	      System.out.print(" "+k.nextElement()+" ");

	  System.out.println("}");
      }
  }


  /***
   * Returns the equation in the form lhs=rhs.
   ***/
  public String toString() 
  {
      return leftHandSide+"="+rightHandSide;
  }


  /***
   * Returns a copy that shares the value, logical names and children of
   * this formula.
   ***/
  public Object clone()
  {
      return new LinkedFormula(this);
  }

  public boolean equals(Object obj) 
  {
      if (this == obj)
	  return true;  

      if ((obj == null) || (getClass() != obj.getClass()))
	  return false; 

      LinkedFormula linked = (LinkedFormula)obj;
      boolean flag = true;
      int i;

      if (children.length != linked.children.length) 
	  flag = false;

      else for (i = 0; i < children.length; i += 1) {

	  if (!children[i].equals(linked.children[i])) {
	      flag = false;
	      break;
	  }
      }

      // leftHandSide and rightHandSide are compared by content.
      return (value.equals(linked.value) &&
	      logicalNames.equals(linked.logicalNames) &&
	      flag   &&
	      (leftHandSide == null ? linked.leftHandSide == null : leftHandSide.equals(linked.leftHandSide)) && 
	      (rightHandSide == null ? linked.rightHandSide == null : rightHandSide.equals(linked.rightHandSide)));
  }


  public boolean isFullyResolved() 
  {
      boolean resolved = true;

      if ( children.length > 0 ) {

	  for ( int i = 0; i < children.length; i += 1 ) {

	      resolved = resolved && children[i].isFullyResolved();
	  }
      }

      return resolved && fullyResolved;
  }

  /**
   * Every TiqView method below forwards to value, so value must be set before any of them is
   * called.
   */
  public void addTiqViewChangeListener(TiqViewChangeListener l) { 
      value.addTiqViewChangeListener(l); 
  }
  public void removeTiqViewChangeListener(TiqViewChangeListener l) {
      value.removeTiqViewChangeListener(l); 
  }
  public int getVersionNumber() { return value.getVersionNumber(); }
  public boolean hasListeners() { return value.hasListeners(); }
  public Observation getObservation(long date,TimeScaling ts) 
      throws DateAlignmentChkException, FunctorConsistencyChkException { 
      return value.getObservation(date,ts); 
  }
  public Observation getObservation(long date) 
      throws DateAlignmentChkException, FunctorConsistencyChkException { 
      // A null TimeScaling is passed on to the scaled overload.
      return getObservation(date,null); 
  }
  public ObservationList getObservations(long fromDate,long toDate,TimeScaling ts) 
      throws FunctorConsistencyChkException { 
      return value.getObservations(fromDate,toDate,ts); 
  }
  public ObservationList getObservations() throws FunctorConsistencyChkException { return value.getObservations(); }
  public ObservationList getObservations(long fromDate,long toDate) throws FunctorConsistencyChkException { return value.getObservations(fromDate,toDate); }
  public ObservationList getObservations(TimeScaling ts) throws FunctorConsistencyChkException { return value.getObservations(ts); }
  public boolean isSeries() throws FunctorConsistencyChkException { return value.isSeries(); }
  public boolean isSeries(TimeScaling ts) throws FunctorConsistencyChkException { return value.isSeries(ts); }
  public boolean isRegular() throws FunctorConsistencyChkException { return value.isRegular(); }
  public boolean isRegular(TimeScaling ts) throws FunctorConsistencyChkException { return value.isRegular(ts); }
  public TiqValue getTiqValue(long fromDate,long toDate,TimeScaling ts)
      throws FunctorConsistencyChkException { 
      return value.getTiqValue(fromDate,toDate,ts); 
  }
  public TiqValue getTiqValue() throws FunctorConsistencyChkException { return value.getTiqValue(); }
  public TiqClass getTiqClass() throws FunctorConsistencyChkException {return value.getTiqClass();}
  public TiqClass getTiqClass(TimeScaling ts) throws FunctorConsistencyChkException { return value.getTiqClass(ts); }
  public TiqType getTiqType() throws FunctorConsistencyChkException {return value.getTiqType();}
  public TiqType getTiqType(TimeScaling ts) throws FunctorConsistencyChkException { return value.getTiqType(ts); }
  public RegularCalendar getCalendar() throws FunctorConsistencyChkException {return value.getCalendar();}
  public RegularCalendar getCalendar(TimeScaling ts) throws FunctorConsistencyChkException {return value.getCalendar(ts);}
  public long getMinIndex(TimeScaling ts) throws FunctorConsistencyChkException { return value.getMinIndex(ts); }
  public long getMinIndex() throws FunctorConsistencyChkException { return value.getMinIndex(); }
  public long getMaxIndex(TimeScaling ts) throws FunctorConsistencyChkException { return value.getMaxIndex(ts); }
  public long getMaxIndex() throws FunctorConsistencyChkException { return value.getMaxIndex(); }
  public String getName() { return value.getName(); }
  public void setName(String s) { value.setName(s); }
  public Attribute getAttribute(String name) { return value.getAttribute(name); }
  public AttributeMap getAttributes() { return value.getAttributes(); }
  public void setAttribute(Attribute a) { value.setAttribute(a); }
  public void setAttributes(AttributeMap a) { value.setAttributes(a); }
  public RegularCalendar getValueCalendar() throws FunctorConsistencyChkException { return value.getValueCalendar(); }
  public RegularCalendar getValueCalendar(TimeScaling ts) throws FunctorConsistencyChkException { return value.getValueCalendar(ts); }
  public void setValueCalendar(RegularCalendar rc) throws DateAlignmentChkException { value.setValueCalendar(rc); }
  public boolean hasMoreValues(WhichEnd whichEnd) throws FunctorConsistencyChkException { return value.hasMoreValues(whichEnd); }
  public boolean isNic(long date,TimeScaling ts) throws FunctorConsistencyChkException { return value.isNic(date,ts); }
  public boolean isNic(long date) throws FunctorConsistencyChkException { return value.isNic(date); }
  public TiqObserved getObserved(TimeScaling ts) throws FunctorConsistencyChkException { return value.getObserved(ts); }
  public TiqObserved getObserved() throws FunctorConsistencyChkException { return value.getObserved(); }
  public RegularCalendar getBasis(TimeScaling ts) throws FunctorConsistencyChkException { return value.getBasis(ts); }
  public RegularCalendar getBasis() throws FunctorConsistencyChkException { return value.getBasis(); }
  public TiqObject getTiqObjectCopy(long fromDate, long toDate,TimeScaling timeScaling, String[] attributes) throws FunctorConsistencyChkException {return value.getTiqObjectCopy(fromDate,toDate,timeScaling,attributes);}
  public TiqObject getTiqObjectCopy(long fromDate, long toDate,TimeScaling timeScaling) throws FunctorConsistencyChkException {return value.getTiqObjectCopy(fromDate,toDate,timeScaling);}
  public TiqObject getTiqObjectCopy() throws FunctorConsistencyChkException {return value.getTiqObjectCopy();}
  public TiqObject getTiqObjectCopy(long fromDate, long toDate) throws FunctorConsistencyChkException {return value.getTiqObjectCopy(fromDate,toDate);}
  public TiqObject getTiqObjectCopy(TimeScaling timeScaling) throws FunctorConsistencyChkException {return value.getTiqObjectCopy(timeScaling);}

  /**
   * This static form lets SetterPairEnumerator reach the private instance method.
   */
  static Hashtable collectLogicalNames(LinkedFormula linked, Hashtable table) 
  { 
      return linked.collectLogicalNames(table); 
  }
}
