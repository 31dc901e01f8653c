package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**<p>
 * Instances of <code>WildCardSelector</code> encapsulate two elements:
 * a wild-card string and a {@link ScreeningCriteria}.
 */

public final class WildCardSelector implements ObjectSelector, Serializable {
  static final long serialVersionUID = 2L;

  /**<p>
   * The wild-card string to be matched.
   * @see #setWildCard
   * @see #getWildCard
   */
  private String wildCard;

  /**<p>
   * Selection criteria.
   * @see #setCriteria
   * @see #getCriteria
   */
  private ScreeningCriteria criteria;

  /**<p>
   * The constructor.
   * @param wildCard the wild-card string to be matched
   */
  public WildCardSelector (String wildCard) {
    // The wild card is stored as given, null included.
    this.wildCard = wildCard;
    criteria = new ScreeningCriteria ();
  }

  /**<p>
   * The constructor.
   * @param wildCard the wild-card string to be matched
   * @param criteria the selection criteria to be matched
   */
  public WildCardSelector (String wildCard, ScreeningCriteria criteria) {
    this.wildCard = wildCard;
    // A null criteria becomes an empty ScreeningCriteria, so criteria is never null. A non-null
    // argument is cloned, so the caller's instance is not shared with this selector.
    this.criteria = criteria == null
      ?                new ScreeningCriteria ()
      :                (ScreeningCriteria) criteria.clone ();
  }

  /**<p>
   * Set the wild-card string.
   * @param wildCard the wild-card string to be matched
   */
  public void setWildCard (String wildCard) {
    this.wildCard = wildCard; }

  /**<p>
   * Set the screening criteria.
   * @param criteria the selection criteria; a copy is kept
   */
  public void setCriteria (ScreeningCriteria criteria) {
    this.criteria = criteria == null
      ?                new ScreeningCriteria ()
      :                (ScreeningCriteria) criteria.clone ();
    }

  /**<p>
   * Get the wild-card string
   * @return wild-card string
   */
  public String getWildCard () {
    return wildCard; }

  /**<p>
   * Get the screening criteria
   * @return screening criteria
   */
  public ScreeningCriteria getCriteria () {
    // Returns the held instance itself, so changes made through it alter this selector's criteria.
    return criteria; }
}
