/*
 * Checks MRUcache against a CountingGetter that serves a fixed scalar and logs every key it is
 * asked for, so a test can tell cache hits apart from reads that reach the getter. The tests cover
 * eviction order, the read, hit and failure counters, removal by predicate, and how a not-found
 * read is handled.
 */
package com.telsalio.timeiq.enterprise.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object cache on a getter that serves scalars by name and records each read.
 */
public class MRUcacheTest {

  @BeforeClass
  public static void behindLicence() {
    NativeLicence.pass();
  }

  /** Serves the scalar 1.0 under any name but MISSING, which is not found. */
  static final class CountingGetter extends SingleObjectGetter {
    /**
     * Every key passed to getTiqObjectCopy, in call order; its size is the number of reads that
     * got past the cache to the getter.
     */
    final List<Object> reads = new ArrayList<Object>();

    public TiqObject getTiqObjectCopy(Object key, long start, long end, boolean allAttributes)
        throws ObjectAccessChkException {
      reads.add(key);
      if (key.equals("MISSING"))
        throw new NotFoundChkException(this, "Resource", new Object[] {key});
      Scalar read = new Scalar(Double.valueOf(1.0));
      // as a data store would: the copy carries the info of its source
      read.createObjectInfo(Long.MIN_VALUE, Long.MIN_VALUE, null, null, (String) key, TiqClass.SCALAR);
      return read;
    }
  }

  /**
   * Reads through the cache's one-argument getTiqObjectCopy and unwraps the double, so each call
   * counts as one cache read.
   */
  private static double value(MRUcache cache, String key) throws Exception {
    return ((Scalar) cache.getTiqObjectCopy(key)).getTiqValue().getDoubleValue();
  }

  @Test
  public void leastRecentlyUsedGoesFirst() throws Exception {
    CountingGetter getter = new CountingGetter();
    MRUcache cache = new MRUcache(2, getter);
    value(cache, "A");
    value(cache, "B");
    assertEquals(1.0, value(cache, "A"), 0);
    // With capacity 2, A and B are fetched and A is then read again as a hit, so B is least
    // recently used and C evicts it: 4 reads, 1 hit, 3 getter calls.
    value(cache, "C");
    assertEquals(2, cache.size());
    assertTrue(cache.containsKey("A"));
    assertFalse(cache.containsKey("B"));
    assertEquals(4, cache.getReads());
    assertEquals(1, cache.getHits());
    assertEquals(3, getter.reads.size());

    // Removes every key the predicate accepts; only C matches, which leaves A.
    cache.remove(new Predicate() {
      public boolean isTrue(Object key) {
        return key.equals("C");
      }
    });
    assertEquals(1, cache.size());
    assertTrue(cache.containsKey("A"));
  }

  @Test
  public void failedReadIsCountedAndNotKept() throws Exception {
    MRUcache cache = new MRUcache(2, new CountingGetter());
    try {
      cache.getTiqObjectCopy("MISSING");
      fail("missing object served");
    } catch (NotFoundChkException expected) {
    }
    // The not-found read counts both as a read and as a failure, and nothing is stored under its
    // key.
    assertEquals(1, cache.getFailures());
    assertEquals(1, cache.getReads());
    assertFalse(cache.containsKey("MISSING"));
  }
}
