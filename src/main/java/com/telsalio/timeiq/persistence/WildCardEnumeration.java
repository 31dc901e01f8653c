package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqConstants;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**<p>
 * Instances of this class are used in accessing lists of objects from
 * the wild card matching over several data resources.
 *
 */

final class WildCardEnumeration implements Enumeration, TiqConstants {
  
  /**
   * Wildcard string.
   **/
  String getWildCard(){
    return this.wildCard;
  }

  // Maximum number of results to request from each data resource.
  private int maxResults;

  private DataObjectInfo objectInfo;

  private ScreeningCriteria criteria;
  private String wildCard;
  private String objectType;
  private boolean exactMatch;

  // Enumerations over the data resources.
  private Enumeration [] resourceEnumerations;

  // Index to current enumeration.
  private int currentIndex;

  // Constructor takes pattern and starts matches and stores enumerations in
  // instance.
  WildCardEnumeration (String wildCard, ScreeningCriteria criteria, int max,
                String objectType, boolean exactMatch,
                DataResource [] resources)
                throws ObjectAccessChkException, ConnectionFailedChkException {
    // The limit applies to each resource, so the total can reach max times resources.length. For
    // example, 10 for each of 3 resources allows 30 results.
    maxResults = max;

    // At least one result is always requested.
    if (maxResults <= 0)
      maxResults = 1;

    // Keep the match parameters.
    this.wildCard       = wildCard;
    this.criteria       = criteria;
    this.objectType     = objectType;
    this.exactMatch     = exactMatch;

    // Allocate space for the resource enumerations
    resourceEnumerations = new Enumeration[resources.length];

    // Every resource's matchWildCard runs here, before any element is read. An exception from any
    // resource aborts construction. currentIndex serves as the loop counter, so it must be reset
    // afterwards.
    for (currentIndex=0; currentIndex < resources.length; ++currentIndex)
      resourceEnumerations[currentIndex] = resources[currentIndex].matchWildCard (this.wildCard,
          this.criteria, maxResults, this.objectType, this.exactMatch);

    currentIndex = 0;
  }

  //
  // Methods that implement the Enumeration interface.
  //

  public Object nextElement () throws NoSuchElementException {
    // hasMoreElements must run first, because it moves currentIndex onto an enumeration that still
    // has elements.
    if (hasMoreElements ())
      return resourceEnumerations [currentIndex].nextElement ();
    throw new NoSuchElementException ();
  } //nextElement()

  public boolean hasMoreElements () {
    // Exhausted enumerations are skipped by advancing currentIndex, so results come in resource
    // order. Once currentIndex passes the end it stays there, and later calls return false.
    while (currentIndex < resourceEnumerations.length)
      if (resourceEnumerations [currentIndex].hasMoreElements ())
        return true;
      else
        ++currentIndex; //move to next enumeration.

    return false;
  } //hasMoreElements()
}
