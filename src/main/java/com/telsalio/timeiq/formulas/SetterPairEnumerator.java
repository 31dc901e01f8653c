/*
 * Yields each logical name of a LinkedFormula and its children as a two-element Vector of the name
 * and its setter value (a String or String[]).
 */
package com.telsalio.timeiq.formulas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class SetterPairEnumerator implements Enumeration 
{
  Hashtable snapshot;
  Enumeration keys; 
  private final LinkedFormula formula;


  SetterPairEnumerator(LinkedFormula linkedformula)
  { 
      formula = linkedformula;
      // Built once here, so names added to the formula later are not seen; where a parent and a
      // child share a name, the parent's entry wins.
      snapshot = LinkedFormula.collectLogicalNames(formula, new Hashtable()); 
      keys = snapshot.keys();
  }


  public boolean hasMoreElements() { return keys.hasMoreElements(); }


  public Object nextElement()
  {
      String refName = null;
      Vector pair = new Vector();

      refName = (String)keys.nextElement();

      pair.addElement(refName);
      pair.addElement(snapshot.get(refName));

      return pair;
  }
}
