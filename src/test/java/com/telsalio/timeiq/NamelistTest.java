/*
 * Tests Namelist with the native licence granted before any test. They cover adds, deletes and
 * renumbering, when a status may be set and when it is cleared, and how deleting a name keeps each
 * status with its entry.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.testsupport.NativeLicence;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class NamelistTest implements TiqConstants {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  @Test
  public void addsAndDeletesNames() {
    Namelist nl = new Namelist(new String[] {"A", "X", "B", "X", "C"});
    assertTrue(nl.isNameList());
    assertEquals(TiqClass.NAMELIST, nl.getTiqClass());
    // addName skips a name already in the list, so only D is appended, while duplicates given to
    // the constructor stay.
    nl.addName("B");  // already present
    nl.addName("D");
    assertEquals("A, X, B, X, C, D", nl.toString());
    nl.deleteName("X");  // every occurrence goes
    assertEquals("A, B, C, D", nl.toString());
    nl.addName("E");
    // Entries are numbered from 1 in list order, so the numbers close up after the delete.
    assertEquals("[1 A, 2 B, 3 C, 4 D, 5 E]", nl.getObservations().toString());
  }

  @Test
  public void statusAndMissingEntriesFollowTheRules() {
    ObservationList obs = new ObservationList(RegularCalendar.CASE, 1, 3,
        new StringList(new String[] {"a", "b", "c"}), new byte[] {0, STATUS_NA, 0});
    Namelist nl = new Namelist(obs);  // missing entries are dropped and the rest renumbered
    assertEquals("[1 a, 2 c]", nl.getObservations().toString());
    assertThrows(IllegalArgumentUchkException.class, () -> nl.setStatus(STATUS_NA));  // not empty
    Namelist empty = new Namelist(new String[0]);
    empty.setStatus(STATUS_NC);
    assertEquals("NC", empty.toString());
    empty.addName("z");  // a name clears the status
    assertEquals(0, empty.getStatus());
    assertEquals("z", empty.toString());
    // A status code outside the accepted ones is refused even when the list is empty.
    assertThrows(IllegalArgumentUchkException.class, () -> empty.setStatus((byte) 3));
  }

  @Test
  public void deletingANameKeepsTheStatusesInLine() throws TiqCheckedException {
    Namelist nl = new Namelist(new String[] {"A", "X", "B"});
    // Position 3 holds B. Marking it NA and then deleting X at position 2 must move the NA down to
    // position 2 along with its entry.
    nl.setObservation(3, "B", STATUS_NA);
    nl.deleteName("X");
    assertEquals("[1 A, 2 NA]", nl.getObservations().toString());
  }
}
