package com.telsalio.timeiq.license;

import com.telsalio.timeiq.UnlicensedProductUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs without NativeLicence.pass(): there is no licence class, and the native stand-in refuses
 * every licence, so the library must refuse to run, with messages taken from the exception
 * bundle.
 */
public class LicenseCheckTest {

  private static void assertFromBundle(UnlicensedProductUchkException e) {
    String m = e.getMessage();
    assertFalse(m, m.startsWith("missing resource") || m.startsWith("missing argument"));
    assertTrue(m, m.startsWith("No license for TIMEIQ. Java license: "));
    assertTrue(m, m.contains(" Native license: No valid license for FAME database access."));
  }

  @Test
  public void checkProductRefusesWithoutALicence() {
    LicenseCheck check = LicenseCheck.getInstance();
    for (int i = 0; i < 2; i++) {  // the outcome is resolved once and then kept
      assertFromBundle(assertThrows(UnlicensedProductUchkException.class,
          () -> check.checkProduct("TIMEIQ", Character.valueOf('F'), Boolean.FALSE, false)));
    }
    assertFalse(check.isJavaLicensed());
    // The native library links, so the native route is taken, and its licence check refuses.
    assertTrue(check.isNativeLicensed());
  }

  @Test
  public void libraryClassesRefuseToInitialize() {
    Throwable cause = assertThrows(ExceptionInInitializerError.class, () -> RegularCalendar.DAILY.getFrequency()).getCause();
    assertTrue(String.valueOf(cause), cause instanceof UnlicensedProductUchkException);
    assertFromBundle((UnlicensedProductUchkException) cause);
  }

  @Test
  public void licenseInfoMainReportsTheMissingLicence() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        LicenseInfo.class.getName()).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      in.transferTo(out);
    }
    assertTrue("LicenseInfo did not end", p.waitFor(60, TimeUnit.SECONDS));
    String text = out.toString(StandardCharsets.UTF_8);
    assertEquals(text, 0, p.exitValue());
    assertEquals("License not found in classpath.", text.trim());
  }
}
