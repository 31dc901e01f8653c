/*
 * Tests ArrayAdapter with the native licence granted first. The tests cover which list class
 * makeList picks, how values are coerced on set, get and copy, and what fills new slots. They also
 * check how narrowing keeps low bits and which types and indexes are refused.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ArrayAdapterTest {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  /**
   * A list of n slots of the given type, at monthly frequency.
   */
  private static ArrayAdapter make(TiqType type, int n) {
    return ArrayAdapter.makeList(ArrayAdapterTest.class, n, type, TiqFrequency.MONTHLY);
  }

  private static ArrayAdapter of(Object array) {
    return ArrayAdapter.makeList(array, TiqFrequency.UNDEFINED);
  }

  @Test
  public void makesTypedListsAndCoercesOnSetAndGet() {
    ArrayAdapter d = make(TiqType.DOUBLE, 3);
    assertTrue(d instanceof DoubleList);
    d.set(0, 2.75);
    d.set(1, 7);
    d.set(2, Float.valueOf(1.5f));
    assertEquals("[2.75, 7.0, 1.5]", d.toString());
    // getInt on 2.75 drops the fraction and gives 2.
    assertEquals(2, d.getInt(0));
    assertEquals("7.0", d.getString(1));
    d.add(4, 1.0);  // past the end: the gap is filled with the missing value
    assertEquals("[2.75, 7.0, 1.5, NaN, 1.0]", d.toString());
    ArrayAdapter s = make(TiqType.STRING, 1);
    s.add(true);
    s.add(3L);
    // The first slot of a new string list holds the empty string, and the boolean and long added
    // after it are stored as text.
    assertEquals("[, true, 3]", s.toString());
    ArrayAdapter dates = make(TiqType.DATE, 1);
    dates.set(0, new TiqDate(2001, 3, 1, TiqFrequency.MONTHLY));
    assertEquals("Mar2001", dates.getString(0));
    assertEquals(TiqFrequency.MONTHLY, dates.getDate(0).getFrequency());
    assertEquals(LongList.class, of(new long[] {5}).getClass());
    // With no frequency a long array wraps as a LongList, but the same kind of array with a daily
    // frequency becomes a DateList.
    assertEquals(DateList.class, ArrayAdapter.makeList(new long[] {5}, TiqFrequency.DAILY).getClass());
    // The backing array of a wrapped Integer array is a plain Object[], not an Integer[].
    assertEquals(Object[].class, of(new Integer[] {1}).getArrayObject().getClass());
  }

  @Test
  public void copiesAndExtractsBetweenTypes() {
    ArrayAdapter d = of(new double[] {9, 9, 9, 9});
    // Copies the three ints from position 0 into positions 1 to 3 of the doubles, widening each
    // value.
    ArrayAdapter.copy(of(new int[] {1, 2, 3}), 0, d, 1, 3);
    assertEquals("[9.0, 1.0, 2.0, 3.0]", d.toString());
    ArrayAdapter s = make(TiqType.STRING, 0);
    // Copying into an empty string list grows it and stores each double as its text.
    ArrayAdapter.copy(d, 2, s, 0, 2);
    assertEquals("[2.0, 3.0]", s.toString());
    ArrayAdapter x = d.extract(1, 3);
    assertEquals(DoubleList.class, x.getClass());
    assertEquals("[1.0, 2.0]", x.toString());
    // extract takes the half-open range from 1 to 3; a start past the end gives an empty list, not
    // an error.
    assertEquals(0, d.extract(3, 1).size());
    d.remove(0);
    assertEquals("[1.0, 2.0, 3.0]", d.toString());
    d.setSize(4);
    assertTrue(Double.isNaN(d.getDouble(3)));
    assertThrows(ClassCastException.class, () -> ArrayAdapter.copy(d, 0, of(new int[1]), 0, 1));  // narrowing
    assertThrows(ClassCastException.class, () -> ArrayAdapter.copy(of(new boolean[1]), 0, d, 0, 1));
    // After setSize(4) only two elements remain from position 2, so a count of 3 runs past the
    // end.
    assertThrows(IndexOutOfBoundsException.class, () -> ArrayAdapter.copy(d, 2, s, 0, 3));
  }

  @Test
  public void missingValuesAndNarrowing() {
    // new slots hold each type's missing value
    assertTrue(Double.isNaN(make(TiqType.DOUBLE, 1).getDouble(0)));
    assertTrue(Float.isNaN(make(TiqType.FLOAT, 1).getFloat(0)));
    assertEquals("", make(TiqType.STRING, 1).getString(0));
    assertEquals(TiqConstants.DATE_MISSING, make(TiqType.DATE, 1).getLong(0));
    assertEquals(0, make(TiqType.INTEGER, 1).getInt(0));
    // a missing float reads as 0 through the integer getters and stays NaN when widened
    ArrayAdapter f = of(new float[] {Float.NaN, 2.5f});
    assertEquals(0, f.getInt(0));
    assertEquals(0L, f.getLong(0));
    // getIntArray applies the same rule to the whole list: NaN gives 0 and 2.5 gives 2.
    assertArrayEquals(new int[] {0, 2}, f.getIntArray());
    ArrayAdapter d = make(TiqType.DOUBLE, 0);
    ArrayAdapter.copy(f, 0, d, 0, 2);
    assertTrue(Double.isNaN(d.getDouble(0)));
    // NaN stored into an integer list becomes 0; wider values keep their low bits
    ArrayAdapter b = make(TiqType.BYTE, 2);
    b.set(0, 300);
    b.set(1, Double.NaN);
    // 300 keeps its low eight bits, 300 - 256 = 44, and NaN stored as a byte becomes 0.
    assertEquals("[44, 0]", b.toString());
    ArrayAdapter sh = of(new short[1]);
    sh.set(0, 40000);
    // 40000 is above the short range and wraps to 40000 - 65536 = -25536.
    assertEquals(-25536, sh.getShort(0));
    // 4294967297 is 2^32 + 1, and its low 32 bits give 1.
    assertEquals(1, of(new long[] {4294967297L}).getInt(0));
  }

  @Test
  public void rejectsWrongTypesAndIndexes() {
    assertThrows(IndexOutOfBoundsException.class, () -> of(new int[] {1}).getString(1));
    assertThrows(ClassCastException.class, () -> make(TiqType.DATE, 1).add(1.0));
    assertThrows(ClassCastException.class, () -> of(new boolean[1]).getInt(0));
    assertThrows(ClassCastException.class, () -> make(TiqType.DOUBLE, 1).add(0, "x"));
    // A char array is refused, and the message names the valueArray argument.
    assertTrue(assertThrows(IllegalArgumentUchkException.class, () -> of(new char[] {'a'}))
        .getMessage().contains("valueArray"));
    assertTrue(assertThrows(IllegalArgumentUchkException.class, () -> make(TiqType.UNDEFINED, 1))
        .getMessage().contains("UNDEFINED"));
  }

  @Test
  public void emptyListHashesLikeTheListsItEquals() {
    ArrayAdapter empty = make(TiqType.STRING, 0);
    // The empty list must hash like an empty ArrayList as well as equal it, or the set lookup
    // would miss.
    assertTrue(new HashSet<Object>(Arrays.asList(empty)).contains(new ArrayList<Object>()));
  }
}
