/*
 * Checks the element-wise operator functors on two annual series, x and y, built once in setUp.
 * Results run over the dates both operands cover. Where an operand is missing the result is NA,
 * except in the equality tests and for Multiply given a valueForMissing option.
 */
package com.telsalio.timeiq.functors;

import static com.telsalio.timeiq.functors.TestSeries.annual;
import static com.telsalio.timeiq.functors.TestSeries.dump;
import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.functors.operators.Add;
import com.telsalio.timeiq.functors.operators.And;
import com.telsalio.timeiq.functors.operators.Divide;
import com.telsalio.timeiq.functors.operators.EQ;
import com.telsalio.timeiq.functors.operators.GE;
import com.telsalio.timeiq.functors.operators.GT;
import com.telsalio.timeiq.functors.operators.IfThenElse;
import com.telsalio.timeiq.functors.operators.LE;
import com.telsalio.timeiq.functors.operators.LT;
import com.telsalio.timeiq.functors.operators.Multiply;
import com.telsalio.timeiq.functors.operators.NE;
import com.telsalio.timeiq.functors.operators.Not;
import com.telsalio.timeiq.functors.operators.Or;
import com.telsalio.timeiq.functors.operators.Subtract;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Element-wise operators on two annual series that overlap in 2001-2003, x missing in 2002. */
public class OperatorsTest {

  private static RegularSeries x;   // 2000: 1 2 NA 4
  private static RegularSeries y;   // 2001: 10 20 30 40

  @BeforeClass
  public static void setUp() throws Exception {
    NativeLicence.pass();
    x = annual(2000, 1, 2, Double.NaN, 4);
    y = annual(2001, 10, 20, 30, 40);
  }

  private static Scalar num(double d) {
    return new Scalar(new Double(d));
  }

  @Test
  public void arithmeticRunsOverTheCommonRangeAndPropagatesMissing() throws Exception {
    // Over 2001 to 2003: 2 + 10 = 12, NA where x is NA in 2002, and 4 + 30 = 34.
    assertEquals("2001: 12 NA 34", dump(new Add(x, y)));
    assertEquals("2001: 8 NA 26", dump(new Subtract(y, x)));
    assertEquals("2001: 20 NA 120", dump(new Multiply(x, y)));
    // 2 / 10 = 0.2, and 4 / 30 prints as its full double text.
    assertEquals("2001: 0.2 NA 0.13333333333333333", dump(new Divide(x, y)));
    // a scalar operand keeps the whole series range; division by zero is not computable
    assertEquals("2000: 9 8 NA 6", dump(new Subtract(num(10), x)));
    // A zero divisor gives NC, while the NA input stays NA rather than NC.
    assertEquals("2000: 1 NC NA NC", dump(new Divide(x, annual(2000, 1, 0, 1, 0))));
  }

  @Test
  public void multiplyCanStandAValueInForMissing() throws Exception {
    Properties options = new Properties();
    // With 1 standing in, 2000 gives 1 * 1 for the absent y, 2002 gives 1 * 20 for the NA x, and
    // 2004 gives 1 * 40.
    options.put("valueForMissing", "1");
    // the range becomes the union of both inputs
    assertEquals("2000: 1 20 20 120 40", dump(new Multiply(x, y, options)));
    options.put("valueForMissing", "0");
    // With 0, every date lacking a value on either side becomes 0.
    assertEquals("2000: 0 20 0 120 0", dump(new Multiply(x, y, options)));
  }

  @Test
  public void orderingComparisonsAreMissingWhereAnOperandIs() throws Exception {
    // x >= 2 is false only at 1, and the NA at 2002 stays NA.
    assertEquals("2000: false true NA true", dump(new GE(x, num(2))));
    assertEquals("2000: true true NA false", dump(new LE(x, num(2))));
    assertEquals("2001: true NA true", dump(new LT(x, y)));
    assertEquals("2001: false NA false", dump(new GT(x, y)));
  }

  @Test
  public void equalityComparesStatusesOfMissingValues() throws Exception {
    // Unlike the ordering tests, equality gives false, not NA, where x is NA in 2002.
    assertEquals("2000: false true false false", dump(new EQ(x, num(2))));
    assertEquals("2001: true true true", dump(new NE(x, y)));
    // Both inputs are NA in 2002 with equal statuses, so that date is true.
    assertEquals("2000: false false true false", dump(new EQ(x, annual(2000, 5, 5, Double.NaN, 5))));
  }

  @Test
  public void logicalOperatorsAndIfThenElse() throws Exception {
    GT big = new GT(x, num(1.5));                 // 2000: false true NA true
    LT small = new LT(y, num(15));                // 2001: true false false false
    // In 2001 big and small are both true, so big && !small is false; 2002 stays NA because big is
    // NA there.
    assertEquals("2001: false NA true", dump(new And(big, new Not(small))));
    // In 2002, NA || false stays NA.
    assertEquals("2001: true NA true", dump(new Or(big, small)));
    assertEquals("2000: true false NA false", dump(new Not(big)));
    // y has no value in 2000, so the else branch is missing there
    assertEquals("2000: ND 2 NA 4", dump(new IfThenElse(big, x, y)));
  }
}
