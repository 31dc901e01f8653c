/*
 * Pairs the given FormulaCompiler with an entries Hashtable that starts empty; entries is
 * package-visible, so code in this package can read or fill it.
 */
package com.telsalio.timeiq.formulas;

import java.util.Hashtable;

class DynamicName
{
  Hashtable entries; 
  private final FormulaCompiler compiler;

  DynamicName(FormulaCompiler formulacompiler)
  {
      compiler = formulacompiler;
      entries = new Hashtable();
  }
}
