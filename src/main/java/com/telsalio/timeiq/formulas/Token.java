package com.telsalio.timeiq.formulas;

/**
 * A token read by FormulaCompilerTokenManager. The parser links the tokens it has read through
 * next, so lookahead and the real parse share one chain.
 */
public class Token {

  /** The kind of this token, one of the constants in FormulaCompilerConstants. */
  public int kind;

  /** Position of the first character of the token, counting lines and columns from one. */
  public int beginLine, beginColumn;

  /** Position of the last character of the token. */
  public int endLine, endColumn;

  /** The text of the token as it appears in the input; "" for the end of input. */
  public String image;

  /** The token after this one, or null while it has not been read. */
  public Token next;

  public Token() {
  }

  public Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }

  public String toString() {
    return image;
  }
}
