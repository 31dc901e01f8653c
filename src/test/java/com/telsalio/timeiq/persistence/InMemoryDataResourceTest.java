package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Series;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class InMemoryDataResourceTest {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  private static long month(int m) {
    return DateHelper.ymdToIndex(2001, m, 1);
  }

  @Test
  public void storesAndReadsBackCopies() throws TiqCheckedException {
    RegularSeries gdp = new RegularSeries(new IndexValueRange(RegularCalendar.MONTHLY, month(1), month(3)),
        new double[] {1.5, 2.5, 3.5}, new byte[3]);
    InMemoryDataResource res = new InMemoryDataResource();
    res.storeObject("gdp.us", gdp);
    assertTrue(res.exists("gdp.us"));
    assertFalse(res.exists("gdp.uk"));
    Series copy = (Series) res.getTiqObjectCopy("gdp.us");
    assertEquals(gdp.getObservations(), copy.getObservations());
    assertEquals("[980985600000 2.5, 983404800000 3.5]",
        res.getTiqObjectCopy("gdp.us", month(2), Long.MIN_VALUE).getObservations().toString());
    copy.setObservation(month(1), 100.0);  // the stored view is not changed through a copy
    assertEquals(1.5, res.getTiqObjectCopy("gdp.us").getObservation(month(1)).getDoubleValue(), 0);
    res.storeObject("gdp.us", copy);  // storing again replaces
    assertEquals(100.0, res.getTiqObjectCopy("gdp.us").getObservation(month(1)).getDoubleValue(), 0);

    Hashtable table = new Hashtable();
    table.put("x", gdp);
    InMemoryDataResource fromTable = new InMemoryDataResource(table);
    table.remove("x");  // the resource keeps its own table
    assertTrue(fromTable.exists("x"));
  }

  @Test
  public void copiesCarryTheAskedAttributes() throws TiqCheckedException {
    RegularSeries gdp = new RegularSeries(new IndexValueRange(RegularCalendar.MONTHLY, month(1), month(1)),
        new double[] {1.5}, new byte[1]);
    gdp.setAttribute(new Attribute("UNITS", "bn"));
    gdp.setAttribute(new Attribute("SCALE", Integer.valueOf(3)));
    InMemoryDataResource res = new InMemoryDataResource();
    res.storeObject("gdp.q", gdp);
    assertEquals("[UNITS]", Arrays.toString(res.getTiqObjectCopy("gdp.q", new String[] {"UNITS"}).getAttributes().getNames()));
    assertEquals(2, res.getTiqObjectCopy("gdp.q", TiqConstants.ALL_ATTRIBUTES).getAttributes().getNames().length);
  }

  @Test
  public void unknownNamesAndUnsupportedLookupsFail() throws TiqCheckedException {
    InMemoryDataResource res = new InMemoryDataResource();
    NotFoundChkException e = assertThrows(NotFoundChkException.class, () -> res.getTiqObjectCopy("nope"));
    assertEquals(4001, e.getCode());
    assertTrue(e.getMessage().contains("nope"));
    assertThrows(UnsupportedOperationUchkException.class, () -> res.matchWildCard("gdp.*"));
    Hashtable bad = new Hashtable();
    bad.put("x", "not a view");
    assertThrows(ClassCastException.class, () -> new InMemoryDataResource(bad));
  }
}
