/*
 * Holds a text string, null at construction, together with the FormulaCompiler it was built with.
 */
package com.telsalio.timeiq.formulas;

class DateLiteral
{
  String text;
  private final FormulaCompiler compiler;


  DateLiteral(FormulaCompiler formulacompiler)
  {
    compiler = formulacompiler;
    text = null;
  }
}
