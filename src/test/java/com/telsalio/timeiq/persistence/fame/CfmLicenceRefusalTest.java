package com.telsalio.timeiq.persistence.fame;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.telsalio.cfm.Cfmini;
import com.telsalio.timeiq.UnlicensedProductUchkException;

import org.junit.Test;

/**
 * Without NativeLicence, Cfmini asks the native library, and the jchli stand-in refuses every
 * licence. Runs in a JVM of its own, so Cfmini starts unmarked.
 */
public class CfmLicenceRefusalTest {

  @Test
  public void refusedLicenceIsThrownAndRemembered() {
    UnlicensedProductUchkException first = null;
    try {
      Cfmini.cfmini();
      fail("licence accepted");
    } catch (UnlicensedProductUchkException e) {
      first = e;
    }
    // the outcome is cached: a second check throws the same exception without asking again
    try {
      Cfmini.cfmini();
      fail("licence accepted");
    } catch (UnlicensedProductUchkException e) {
      assertSame(first, e);
    }
  }
}
