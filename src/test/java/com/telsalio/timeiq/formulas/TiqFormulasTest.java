/*
 * Compiles formula text with TiqFormulas and evaluates it against named series. The tests check
 * the results, the names the compiler collects, default arguments and compile errors. Every series
 * comes from one static table that setUp fills and the anonymous TiqViewMap reads, so setUp must
 * run before any getResults call. Results come back one view per equation, in equation order, and
 * a later equation may name an earlier left-hand side.
 */
package com.telsalio.timeiq.formulas;

import static com.telsalio.timeiq.functors.TestSeries.annual;
import static com.telsalio.timeiq.functors.TestSeries.dump;
import static com.telsalio.timeiq.functors.TestSeries.scalar;
import static com.telsalio.timeiq.functors.TestSeries.series;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Compiling formula text and evaluating it against named series. */
public class TiqFormulasTest {

  /**
   * Shared by all tests and written only in setUp; a name never put here reaches the formulas as
   * null from get.
   */
  private static final Hashtable views = new Hashtable();

  private static final TiqViewMap map = new TiqViewMap() {
    public TiqView getTiqView(String name) {
      return (TiqView) views.get(name);
    }
  };

  @BeforeClass
  public static void setUp() throws Exception {
    NativeLicence.pass();
    views.put("x", annual(2000, 1, 2, 3, 4));
    views.put("y", annual(2000, 10, 20, 30, 40));
    views.put("s", series(RegularCalendar.ANNUAL, new TiqDate(2000), new String[] {"abcd", "xy"}, new byte[2]));
  }

  private static TiqView[] evaluate(String... equations) throws Exception {
    return new TiqFormulas(equations).getResults(map);
  }

  @Test
  public void formulasCompileAndEvaluate() throws Exception {
    TiqFormulas formulas = new TiqFormulas(new String[] {
        "z = x + 2 * y",
        "m = Mave(x, span = 2)",
        "v = x['2002']",
        "lag = x[t-1]",
        "w = z - lag",
        "big = x[Which(x > 2)]"});
    TiqView[] r = formulas.getResults(map);
    // At 2000, z is 1 + 2 * 10 = 21, so * binds tighter than +.
    assertEquals("2000: 21 42 63 84", dump(r[0]));
    // With span 2 the first window holds only 1, and the next is (1 + 2) / 2 = 1.5.
    assertEquals("2000: 1 1.5 2.5 3.5", dump(r[1]));
    assertEquals("3", scalar(r[2]));
    assertEquals("2001: 1 2 3 4", dump(r[3]));
    // a later formula uses the results of earlier ones
    assertEquals("2001: 41 61 81", dump(r[4]));
    // a subscript expression gives the dates to pick
    assertEquals("1: 3 4", dump(r[5]));
    assertArrayEquals(new String[] {"z", "m", "v", "lag", "w", "big"}, formulas.getLeftHandSides());
    // Only names looked up in the map count. z and lag come from earlier equations, so w adds
    // none, and t is not listed.
    assertArrayEquals(new String[] {"x", "y"}, formulas.getLogicalNames());
    assertArrayEquals(new String[] {"Mave", "Which"}, formulas.getFunctorNames());
  }

  @Test
  public void setEquationsReplacesTheCompiledFormulas() throws Exception {
    TiqFormulas formulas = new TiqFormulas(new String[] {"a = x + 1", "b = a * 2"});
    assertEquals("2000: 4 6 8 10", dump(formulas.getResults(map)[1]));
    formulas.setEquations(new String[] {"c = y - 1"});
    TiqView[] r = formulas.getResults(map);
    assertEquals(1, r.length);
    assertEquals("2000: 9 19 29 39", dump(r[0]));
    assertArrayEquals(new String[] {"c"}, formulas.getLeftHandSides());
  }

  @Test
  public void operatorsAndLiteralsFollowTheGrammar() throws Exception {
    TiqView[] r = evaluate("2 ** 3 ** 2", "x ** 2 * 2", "-x + 1.5e1 % 4", "'it\\'s'",
        "if x > 2 && !(y == 40) then x else -y", "x >= 2 || false");
    assertEquals("512", scalar(r[0]));                 // ** groups to the right
    assertEquals("2000: 2 8 18 32", dump(r[1]));
    // % binds tighter than + and unary minus takes x alone: 15 % 4 = 3, so 2000 gives -1 + 3 = 2.
    assertEquals("2000: 2 1 0 -1", dump(r[2]));
    assertEquals("it's", scalar(r[3]));
    // In 2003, x > 2 holds but y is 40, so the else branch gives -40. In 2002 the condition holds
    // and x gives 3.
    assertEquals("2000: -10 -20 3 -40", dump(r[4]));
    assertEquals("2000: false true true true", dump(r[5]));
  }

  @Test
  public void positionalLeftAndRightTakeTheCount() throws Exception {
    TiqView[] r = evaluate("Left(s, 2)", "Right(s, 1)");
    // The second argument is a count from the left: "abcd" keeps "ab", and "xy", already two long,
    // stays whole.
    assertEquals("2000: ab xy", dump(r[0]));
    assertEquals("2000: d y", dump(r[1]));
  }

  @Test
  public void omittedArgumentsTakeTheirDefaults() throws Exception {
    Hashtable defaults = new Hashtable();
    defaults.put("Mave.span", new Scalar(new Integer(3)));
    // The first equation omits span and the second asks for its default with *, so both take 3
    // from the table.
    TiqFormulas formulas = new TiqFormulas(new String[] {"Mave(x)", "Mave(x, *)"});
    formulas.setDefaults(defaults);
    TiqView[] r = formulas.getResults(map);
    // Span 3 gives 1, then (1 + 2) / 2 = 1.5, (1 + 2 + 3) / 3 = 2 and (2 + 3 + 4) / 3 = 3.
    assertEquals("2000: 1 1.5 2 3", dump(r[0]));
    assertEquals("2000: 1 1.5 2 3", dump(r[1]));
    assertCompileError("m = Mave(x)", TiqCheckedException.NO_DEFAULT_VALUE_SUPPLIED,
        "No value was given for span of function Mave");
  }

  @Test
  public void malformedFormulasFailNamingThePosition() throws Exception {
    assertCompileError("y = (x + 1", TiqCheckedException.PARSE_EXCEPTION,
        "Encountered <EOF> at line 1, column 10.");
    assertCompileError("y = x # 2", TiqCheckedException.PARSE_EXCEPTION,
        "Encountered \"#\" at line 1, column 7.");
    // The reported position is the + on the first line, not the * on the second.
    assertCompileError("y = x +\n* 2", TiqCheckedException.PARSE_EXCEPTION,
        "Encountered \"+\" at line 1, column 7.");
    assertCompileError("y = Nosuch(x)", TiqCheckedException.PARSE_EXCEPTION,
        "Cannot find functor: Nosuch");
    // Operators may not be called by functor name; the message points to the operator form.
    assertCompileError("y = Add(x, y)", TiqCheckedException.PARSE_EXCEPTION,
        "use v1 + v2 instead");
  }

  /**
   * A compile error must surface as FormulaCompilerChkException from the constructor or
   * getLeftHandSides; if both return normally the test fails.
   */
  private static void assertCompileError(String equation, int code, String text) {
    try {
      new TiqFormulas(new String[] {equation}).getLeftHandSides();
      fail("compiled: " + equation);
    } catch (FormulaCompilerChkException e) {
      assertEquals(code, e.getCode());
      // The code must match exactly, but the message need only contain the text; on failure the
      // full message is shown.
      assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
    }
  }
}
