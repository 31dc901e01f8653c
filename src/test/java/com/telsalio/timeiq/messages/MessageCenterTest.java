package com.telsalio.timeiq.messages;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.telsalio.timeiq.messages.Messenger.*;
import static org.junit.Assert.*;

public class MessageCenterTest {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  private static final Messenger CENTER = MessageCenter.getInstance();

  private static BufferedReader rules(String... lines) {
    return new BufferedReader(new StringReader(String.join("\n", lines)));
  }

  private static boolean passes(MessageFilter f, Class source, MessageType t, MessageLevel l) {
    return f.passes(new MessageEvent(source, t, l, "m"));
  }

  private static String[] lines(StringWriter out) {
    String s = out.toString().trim();
    return s.isEmpty() ? new String[0] : s.split("\\R");
  }

  @Test
  public void centerDeliversFilteredMessagesToALogger() throws IOException {
    ClassNameFilter filter = new ClassNameFilter(rules(
        "# warnings and up from the data package, OPS errors from java.lang",
        "",
        "-1 5 com.telsalio.timeiq.data.*",
        "0 6 java.lang.*"));
    StringWriter out = new StringWriter();
    MessageLogger log = new MessageLogger(new PrintWriter(out), filter);
    log.setLogSourceClass(true);
    log.setSepChar(';');
    assertTrue(CENTER.allListeners().contains(log));
    CENTER.send(DoubleList.class, DI_TYPE, WARNING_LEVEL, "grew");
    CENTER.send(DoubleList.class, DI_TYPE, STATUS_LEVEL, "level too low");
    CENTER.send(String.class, OPS_TYPE, ERROR_LEVEL, new IllegalStateException("boom"));
    CENTER.send(String.class, DI_TYPE, ERROR_LEVEL, "wrong type");
    CENTER.send(TiqDate.class, OPS_TYPE, SEVERE_LEVEL, "wrong class");
    CENTER.removeMessageListener(log);
    assertFalse(CENTER.allListeners().contains(log));
    CENTER.send(DoubleList.class, DI_TYPE, SEVERE_LEVEL, "after removal");
    log.flush();
    String[] got = lines(out);
    assertEquals(out.toString(), 2, got.length);
    assertTrue(got[0], got[0].endsWith(";DI;WARNING;com.telsalio.timeiq.data.DoubleList;grew"));
    assertTrue(got[1], got[1].endsWith(";OPS;ERROR;java.lang.String;java.lang.IllegalStateException: boom"));
  }

  @Test
  public void typesAddedLaterReachRegisteredListeners() throws IOException {
    StringWriter out = new StringWriter();
    // a listener joins the center only if it wants some existing type; new types are then offered to it
    MessageLogger log = new MessageLogger(new PrintWriter(out),
        new ClassNameByStringFilter(rules("com.telsalio.** 0 AUDIT", "java.** 7 OPS")));
    MessageType audit = CENTER.getMessageType("AUDIT");
    assertSame(audit, CENTER.getMessageType("AUDIT"));
    assertTrue(CENTER.allMessageTypes().contains(audit));
    CENTER.send(DoubleList.class, audit, LOWEST_LEVEL, "audited");
    CENTER.send(DoubleList.class, OPS_TYPE, SEVERE_LEVEL, "not an audit");
    CENTER.removeMessageListener(log);
    log.flush();
    String[] got = lines(out);
    assertEquals(out.toString(), 1, got.length);
    assertTrue(got[0], got[0].endsWith("|AUDIT|LOWEST|audited"));

    assertEquals(WARNING_LEVEL, CENTER.getMessageLevel("Warning"));
    assertEquals(TRACE_LEVEL, CENTER.getMessageLevel("3"));
    assertThrows(IllegalArgumentUchkException.class, () -> CENTER.getMessageLevel("loud"));
    assertThrows(IllegalArgumentUchkException.class, () -> CENTER.getMessageLevel("8"));
  }

  @Test
  public void classNameRulesDecideInOrderByTypeLevelAndSegments() throws IOException {
    ClassNameFilter f = new ClassNameFilter(rules(
        "!-1 3 com.telsalio.timeiq.*.TiqDate",
        "-1 2 com.telsalio.**",
        "0 5 java.*.String",
        "-1 3 java.lang.String.**"));
    assertFalse(passes(f, TiqDate.class, OPS_TYPE, TRACE_LEVEL));     // rejected up to TRACE
    assertTrue(passes(f, TiqDate.class, OPS_TYPE, STATUS_LEVEL));     // above the rejection level
    assertTrue(passes(f, DoubleList.class, OPS_TYPE, TRACE_LEVEL));   // last segment differs
    assertFalse(passes(f, DoubleList.class, OPS_TYPE, DETAIL_LEVEL)); // below the allow level
    assertTrue(passes(f, String.class, OPS_TYPE, WARNING_LEVEL));
    assertFalse(passes(f, String.class, DI_TYPE, SEVERE_LEVEL));      // other type, "**" needs a segment
    assertFalse(passes(f, String.class, OPS_TYPE, STATUS_LEVEL));
    assertFalse(passes(f, Vector.class, OPS_TYPE, SEVERE_LEVEL));
    assertFalse(f.mightPass(DI_TYPE, DETAIL_LEVEL));
    assertTrue(f.mightPass(DI_TYPE, METHOD_LEVEL));
    assertFalse(passes(new ClassNameFilter(rules("-1 0 com.telsalio.*")), DoubleList.class, OPS_TYPE, SEVERE_LEVEL));

    // the first deciding rule wins
    assertTrue(passes(new ClassNameFilter(rules("-1 0 java.**", "!-1 7 java.lang.*")),
        String.class, OPS_TYPE, SEVERE_LEVEL));
    assertFalse(passes(new ClassNameFilter(rules("!-1 7 java.lang.*", "-1 0 java.**")),
        String.class, OPS_TYPE, SEVERE_LEVEL));

    for (String bad : new String[] {"0 5", "0 5 a.b c", "x 5 a.b", "0 high a.b"}) {
      assertThrows(bad, IllegalArgumentException.class, () -> new ClassNameFilter(rules(bad)));
    }
  }

  @Test
  public void byStringRulesMatchTypeNames() throws IOException {
    ClassNameByStringFilter f = new ClassNameByStringFilter(rules(
        "!com.telsalio.timeiq.dates.* 3 *",
        "com.telsalio.** 4 OPS",
        "java.lang.* 0 *",
        "! java.** 7 *"));
    assertFalse(passes(f, TiqDate.class, OPS_TYPE, TRACE_LEVEL));
    assertTrue(passes(f, TiqDate.class, OPS_TYPE, STATUS_LEVEL));
    assertFalse(passes(f, DoubleList.class, DI_TYPE, SEVERE_LEVEL));
    assertTrue(passes(f, String.class, DEVEL_TYPE, LOWEST_LEVEL));
    assertFalse(passes(f, Vector.class, OPS_TYPE, SEVERE_LEVEL));
    assertTrue(f.mightPass(DEVEL_TYPE, LOWEST_LEVEL));
    assertFalse(new ClassNameByStringFilter(rules("com.** 4 OPS")).mightPass(DI_TYPE, SEVERE_LEVEL));
    assertThrows(IllegalArgumentException.class, () -> new ClassNameByStringFilter(rules("a.b 3")));
  }
}
