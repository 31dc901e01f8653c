package com.telsalio.timeiq.formulas;

/**
 * Thrown by FormulaCompiler when the input does not fit the grammar. The message names the
 * token found, its line and column, and the token sequences that would have been accepted
 * there, for example:
 * <pre>
 * Encountered ")" at line 1, column 9.
 * Was expecting one of:
 *     "("
 *     &lt;IDENTIFIER&gt;
 * </pre>
 */
public class ParseException extends Exception {

  static final long serialVersionUID = 2L;

  /** The last token consumed; the offending token is currentToken.next. */
  public Token currentToken;

  /** Each entry is a sequence of token kinds that would have been accepted. */
  public int[][] expectedTokenSequences;

  /** Token images indexed by kind, as in FormulaCompilerConstants.tokenImage. */
  public String[] tokenImage;

  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal) {
    super(message(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /**
   * Thrown by a choice point that found no alternative. The parser builds the detailed
   * exception from its recorded state with generateParseException.
   */
  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }

  private static String message(Token currentToken, int[][] expected, String[] tokenImage) {
    StringBuffer text = new StringBuffer("Encountered ");
    Token tok = currentToken.next;
    if (tok == null || tok.kind == 0) {
      text.append(tokenImage[0]);
    } else {
      text.append('"').append(escape(tok.image)).append('"');
    }
    if (tok != null) {
      text.append(" at line ").append(tok.beginLine).append(", column ").append(tok.beginColumn);
    }
    text.append('.');
    if (expected.length > 0) {
      text.append(expected.length == 1 ? "\nWas expecting:" : "\nWas expecting one of:");
      for (int i = 0; i < expected.length; i++) {
        text.append("\n   ");
        for (int j = 0; j < expected[i].length; j++) {
          text.append(' ').append(tokenImage[expected[i][j]]);
        }
      }
    }
    return text.toString();
  }

  /** Shows control characters of an image as escapes, so "\n" reads as \n. */
  static String escape(String str) {
    StringBuffer retval = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case '\b': retval.append("\\b"); break;
        case '\t': retval.append("\\t"); break;
        case '\n': retval.append("\\n"); break;
        case '\f': retval.append("\\f"); break;
        case '\r': retval.append("\\r"); break;
        case '"':  retval.append("\\\""); break;
        case '\\': retval.append("\\\\"); break;
        default:
          if (ch < 0x20 || ch > 0x7e) {
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("\\u").append(s.substring(s.length() - 4));
          } else {
            retval.append(ch);
          }
      }
    }
    return retval.toString();
  }
}
