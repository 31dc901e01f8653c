package com.telsalio.timeiq.formulas;

/**
 * Thrown by the parser's lookahead scan when the last token of its depth budget has matched. The
 * lookahead methods catch it and count the lookahead as a success. One instance is reused, so it
 * carries no stack trace.
 */
final class LookaheadSignal extends Error
{
  static final long serialVersionUID = 2L;

  private final FormulaCompiler compiler;


  LookaheadSignal(FormulaCompiler formulacompiler)
  {
    super(null, null, false, false);
    compiler = formulacompiler;
  }
}
