/*
 * Holds one Object value, null at construction, together with the FormulaCompiler it was built
 * with.
 */
package com.telsalio.timeiq.formulas;

class ValueHolder
{
  Object value;
  private final FormulaCompiler compiler;


  ValueHolder(FormulaCompiler formulacompiler)
  {
    compiler = formulacompiler;
    value = null;
  }
}
