package com.telsalio.timeiq.formulas;

/**
 * Token kinds of the formula language, as FormulaCompiler switches on them, and their images
 * for error messages. Kinds 1 to 3 are skipped between tokens, and the kinds whose image is in
 * angle brackets and that the parser never asks for are parts of other tokens; the token
 * manager never returns them except INVALID_CHAR, for a character that starts no token.
 */
public interface FormulaCompilerConstants {

  int EOF = 0;
  int EOL = 4;
  int PLUS = 5;
  int MINUS = 6;
  int MULTIPLY = 7;
  int DIVIDE = 8;
  int MODULO = 9;
  int POWER = 10;
  int ASSIGN = 11;
  int GE = 12;
  int GT = 13;
  int LT = 14;
  int LE = 15;
  int AND = 16;
  int OR = 17;
  int NOT = 18;
  int XOR = 19;
  int NE = 20;
  int EQ = 21;
  int IF = 22;
  int THEN = 23;
  int ELSE = 24;
  /** Joins a name whose value gives a prefix to the rest of a name, as in db.gdp. */
  int QUALIFIER = 25;
  /** Starts a lead/lag subscript, as in x[t-1]. */
  int TIME = 26;
  int INTEGER_LITERAL = 27;
  int DIGITS = 28;
  int EXPONENT = 29;
  int ESCAPE = 30;
  int FLOATING_POINT_LITERAL = 31;
  int LETTER = 32;
  /** Double quoted string. */
  int STRING_LITERAL = 33;
  /** Single quoted string, also used for dates, as in x['15Jan99']. */
  int QUOTED_LITERAL = 34;
  int TRUE = 35;
  int FALSE = 36;
  int IDENTIFIER = 37;
  int DIGIT = 38;
  int PART_LETTER = 39;
  int WHITESPACE = 40;
  int INVALID_CHAR = 41;
  /** Joins a name to the name that follows it; only the second name is kept. */
  int JOIN = 42;
  int AT = 43;
  int LPAREN = 44;
  int COMMA = 45;
  int RPAREN = 46;
  int LBRACKET = 47;
  int RBRACKET = 48;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token images, indexed by kind. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\r\"",
    "\"\\n\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"%\"",
    "\"**\"",
    "\"=\"",
    "\">=\"",
    "\">\"",
    "\"<\"",
    "\"<=\"",
    "\"&&\"",
    "\"||\"",
    "\"!\"",
    "\"^^\"",
    "\"!=\"",
    "\"==\"",
    "\"if\"",
    "\"then\"",
    "\"else\"",
    "\".\"",
    "\"t\"",
    "<INTEGER_LITERAL>",
    "<DIGITS>",
    "<EXPONENT>",
    "<ESCAPE>",
    "<FLOATING_POINT_LITERAL>",
    "<LETTER>",
    "<STRING_LITERAL>",
    "<QUOTED_LITERAL>",
    "\"true\"",
    "\"false\"",
    "<IDENTIFIER>",
    "<DIGIT>",
    "<PART_LETTER>",
    "<WHITESPACE>",
    "<INVALID_CHAR>",
    "\":\"",
    "\"@\"",
    "\"(\"",
    "\",\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
  };
}
