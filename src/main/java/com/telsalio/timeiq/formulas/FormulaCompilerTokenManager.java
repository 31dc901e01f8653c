package com.telsalio.timeiq.formulas;

import java.io.IOException;

/**
 * The lexer for FormulaCompiler. Blanks, tabs and carriage returns separate tokens, a line feed
 * is a token of its own (EOL), and the end of input is an EOF token with image "". Operators
 * are read by longest match, so "**" is POWER and not two MULTIPLY tokens. Names are letters,
 * digits, '_' and '$', not starting with a digit; if, then, else, t, true and false are
 * reserved. Numbers have no sign: digits alone are an INTEGER_LITERAL, and digits with a
 * fraction or an exponent (1.5, .5, 2e3) a FLOATING_POINT_LITERAL. Strings are quoted with '"'
 * (STRING_LITERAL) or '\'' (QUOTED_LITERAL); a backslash escapes the character after it, and the
 * image keeps the quotes and backslashes. A character that starts no token, including a quote
 * that is not closed on its line, is returned alone as INVALID_CHAR, which the parser accepts
 * nowhere, so it is reported as a ParseException at its position.
 */
public class FormulaCompilerTokenManager implements FormulaCompilerConstants {

  protected SimpleCharStream input_stream;

  public FormulaCompilerTokenManager(SimpleCharStream stream) {
    input_stream = stream;
  }

  public void ReInit(SimpleCharStream stream) {
    input_stream = stream;
  }

  /** Returns the next token; at the end of input, and after it, an EOF token. */
  public Token getNextToken() {
    char c;
    while (true) {
      try {
        c = input_stream.BeginToken();
      } catch (IOException e) {
        return makeToken(EOF, "");
      }
      if (c != ' ' && c != '\t' && c != '\r' && c != '\f') {
        break;
      }
    }
    int kind = scan(c);
    return makeToken(kind, input_stream.GetImage());
  }

  private Token makeToken(int kind, String image) {
    Token t = new Token(kind, image);
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }

  /** Reads the rest of the token that starts with c and returns its kind. */
  private int scan(char c) {
    switch (c) {
      case '\n': return EOL;
      case '+': return PLUS;
      case '-': return MINUS;
      case '/': return DIVIDE;
      case '%': return MODULO;
      case '*': return next('*') ? POWER : MULTIPLY;
      case '=': return next('=') ? EQ : ASSIGN;
      case '>': return next('=') ? GE : GT;
      case '<': return next('=') ? LE : LT;
      case '!': return next('=') ? NE : NOT;
      case '&': return next('&') ? AND : INVALID_CHAR;
      case '|': return next('|') ? OR : INVALID_CHAR;
      case '^': return next('^') ? XOR : INVALID_CHAR;
      case ':': return JOIN;
      case '@': return AT;
      case '(': return LPAREN;
      case ',': return COMMA;
      case ')': return RPAREN;
      case '[': return LBRACKET;
      case ']': return RBRACKET;
      case '"': return quoted('"', STRING_LITERAL);
      case '\'': return quoted('\'', QUOTED_LITERAL);
      case '.':
        if (digits() == 0) {
          return QUALIFIER;
        }
        exponent();
        return FLOATING_POINT_LITERAL;
      default:
        break;
    }
    if (c >= '0' && c <= '9') {
      digits();
      boolean fraction = next('.');
      if (fraction) {
        digits();
      }
      return (exponent() || fraction) ? FLOATING_POINT_LITERAL : INTEGER_LITERAL;
    }
    if (isNameStart(c)) {
      int ch;
      while ((ch = read()) >= 0 && (isNameStart((char) ch) || (ch >= '0' && ch <= '9')))
        ;
      if (ch >= 0) {
        input_stream.backup(1);
      }
      String image = input_stream.GetImage();
      if (image.equals("if")) return IF;
      if (image.equals("then")) return THEN;
      if (image.equals("else")) return ELSE;
      if (image.equals("t")) return TIME;
      if (image.equals("true")) return TRUE;
      if (image.equals("false")) return FALSE;
      return IDENTIFIER;
    }
    return INVALID_CHAR;
  }

  private static boolean isNameStart(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '$';
  }

  /** The next character, or -1 at the end of input. */
  private int read() {
    try {
      return input_stream.readChar();
    } catch (IOException e) {
      return -1;
    }
  }

  /** Consumes the next character if it is ch. */
  private boolean next(char ch) {
    int c = read();
    if (c == ch) {
      return true;
    }
    if (c >= 0) {
      input_stream.backup(1);
    }
    return false;
  }

  /** Consumes a run of digits and returns its length. */
  private int digits() {
    int count = 0;
    int c;
    while ((c = read()) >= '0' && c <= '9') {
      count++;
    }
    if (c >= 0) {
      input_stream.backup(1);
    }
    return count;
  }

  /** Consumes an exponent such as e5, E-3 or e+2, or nothing if none follows. */
  private boolean exponent() {
    int c = read();
    if (c != 'e' && c != 'E') {
      if (c >= 0) {
        input_stream.backup(1);
      }
      return false;
    }
    int taken = 1;
    if (next('+') || next('-')) {
      taken++;
    }
    if (digits() == 0) {
      input_stream.backup(taken);
      return false;
    }
    return true;
  }

  /** Consumes a string up to the closing quote; an unclosed one leaves only the quote taken. */
  private int quoted(char quote, int kind) {
    int taken = 0;
    while (true) {
      int c = read();
      if (c < 0 || c == '\n') {
        if (c >= 0) {
          taken++;
        }
        input_stream.backup(taken);
        return INVALID_CHAR;
      }
      taken++;
      if (c == quote) {
        return kind;
      }
      if (c == '\\') {
        c = read();
        if (c < 0) {
          input_stream.backup(taken);
          return INVALID_CHAR;
        }
        taken++;
        if (c == '\n') {
          input_stream.backup(taken);
          return INVALID_CHAR;
        }
      }
    }
  }
}
