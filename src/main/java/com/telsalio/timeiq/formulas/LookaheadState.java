/*
 * Plain record of an anchor, a saved Token and a depth; next links records into a chain.
 */
package com.telsalio.timeiq.formulas;

final class LookaheadState
{
  int anchor;
  Token savedToken;
  int depth;
  LookaheadState next;


  LookaheadState()
  {
  }
}
