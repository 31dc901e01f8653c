package com.telsalio.timeiq.testsupport;

import com.telsalio.cfm.Cfmini;

import java.lang.reflect.Field;

/**
 * Test-only: marks the native licence check in Cfmini as already passed, with enterprise
 * access, so that tests start behind the licence check. It writes no licence and no key; it
 * only sets Cfmini's remembered outcome, by reflection, before the library is touched. Each
 * test class runs in a JVM of its own (see the surefire settings in pom.xml).
 */
public final class NativeLicence {

  private NativeLicence() {
  }

  public static void pass() {
    set("nativeInitialized", Boolean.TRUE);
    set("_licenseChecked", Boolean.TRUE);
    set("_licenseException", null);
    set("_enterpriseEnabled", Boolean.TRUE);
  }

  private static void set(String name, Object value) {
    try {
      Field f = Cfmini.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
