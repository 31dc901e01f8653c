/*
 * Keeps attributes in a HashMap keyed by their upper-cased names, one entry per name, so a later
 * setAttribute replaces an earlier one. setAttribute drops an empty DESCRIPTION or DOCUMENTATION
 * string or an empty ASSOCIATE list instead of storing it. The description getters turn an absent
 * entry back into an empty string. writeAttribs pushes a chosen set of names to a DataStore, and
 * objectSize estimates the map's memory.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class AttributeMap implements TiqConstants, Serializable {
  static final long serialVersionUID = 2L;
  private HashMap attributes;

  public AttributeMap()
  {
    this.attributes = new HashMap();
  }

  /**
   * Copies the entries into a new HashMap, but the Attribute objects themselves are shared, so
   * clone is shallow.
   */
  public AttributeMap(AttributeMap attributes) {
    this.attributes = new HashMap();

    Iterator i = attributes.iterator();
    while (i.hasNext()) {
      Attribute next = (Attribute)i.next();
      this.attributes.put(next.getName(), next);
      if (ArrayAdapter.checkPending) {
        return;
      }
    }
  }

  public Object clone() {
    return new AttributeMap(this);
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if ((other == null) || (getClass() != other.getClass())) {
      return false;
    }
    AttributeMap attrMap = (AttributeMap)other;
    return this.attributes.equals(attrMap.attributes);
  }

  public int hashCode() {
    return this.attributes.hashCode();
  }

  public Iterator iterator() {
    return this.attributes.values().iterator();
  }

  public void setDescription(String description) {
    setAttribute(new Attribute("DESCRIPTION", description, (byte)0));
  }
  public void setDocumentation(String documentation) {
    setAttribute(new Attribute("DOCUMENTATION", documentation, (byte)0));
  }

  public String getDescription() {
    Attribute attr = getAttribute("DESCRIPTION");
    return attr == null ? "" : (String)attr.getValue();
  }

  public String getDocumentation() {
    Attribute attr = getAttribute("DOCUMENTATION");
    return attr == null ? "" : (String)attr.getValue();
  }

  /**
   * DESCRIPTION and DOCUMENTATION values are cast to String and ASSOCIATE values to String[], so
   * another value type under those names throws ClassCastException, and a null value there throws
   * NullPointerException.
   */
  public void setAttribute(Attribute attr)
  {
    String name = attr.getName();

    if (((name.equals("DESCRIPTION")) || (name.equals("DOCUMENTATION"))) && 
      (((String)attr.getValue()).equals(""))) {
      this.attributes.remove(name);
      return;
    }

    if ((name.equals("ASSOCIATE")) && (((String[])attr.getValue()).length == 0))
    {
      this.attributes.remove("ASSOCIATE");
      return;
    }
    this.attributes.put(attr.getName(), attr);
  }

  /**
   * The name must already be upper case, since stored keys come from Attribute.getName.
   */
  public Attribute getAttribute(String name) {
    return (Attribute)this.attributes.get(name);
  }

  public void deleteAttributes(String[] names) {
    int i = 0;
    while (i < names.length) {
      deleteAttribute(names[i]);
      i++;
      if (ArrayAdapter.checkPending)
        break;
    }
  }

  /**
   * Returns whether an entry was removed; an unknown name leaves the map unchanged.
   */
  public boolean deleteAttribute(String name)
  {
    if (this.attributes.containsKey(name)) {
      this.attributes.remove(name);
      return true;
    }
    return false;
  }

  /**
   * A first name of "*" returns a full copy and ignores the rest, and an empty array throws
   * ArrayIndexOutOfBoundsException. Otherwise names with no entry are skipped, and the found
   * attributes pass through setAttribute again.
   */
  public AttributeMap getAttributes(String[] names)
  {
    if (names[0].equals("*")) {
      return (AttributeMap)clone();
    }

    AttributeMap result = new AttributeMap();
    Attribute attr = null;

    int i = 0;
    while (i < names.length) {
      attr = getAttribute(names[i]);
      if (attr != null) {
        result.setAttribute(attr);
      }
      i++;
      if (ArrayAdapter.checkPending)
        break;
    }
    return result;
  }

  /**
   * The order follows the HashMap's iteration order, not insertion order.
   */
  public String[] getNames()
  {
    String[] names = new String[this.attributes.size()];

    Iterator values = this.attributes.values().iterator();
    int i = 0;
    while (i < this.attributes.size()) {
      names[i] = ((Attribute)values.next()).getName();
      i++;
      if (ArrayAdapter.checkPending)
        break;
    }
    return names;
  }

  /**
   * A requested name present here is written with store.setAttribute. An absent one is sent to
   * store.deleteAttribute, so names missing on both sides still reach the store as deletions.
   */
  public void writeAttribs(String objectId, DataStore store, HashSet names)
    throws ObjectAccessChkException, ConnectionFailedChkException
  {
    boolean verify = ArrayAdapter.checkPending;

    Iterator i = names.iterator();
    while (i.hasNext()) {
      String name = (String)i.next();

      Attribute attr = (Attribute)this.attributes.get(name);
      if (attr == null) {
        store.deleteAttribute(objectId, name);
        if (!verify)
          continue;
      }
      store.setAttribute(objectId, attr);

      if (verify)
        break;
    }
  }

  /**
   * Models HashMap memory: the table starts at 16 buckets and doubles while the entry count
   * exceeds three quarters of it, then each attribute's own size is added. For example, 13 entries
   * exceed 12, so the table grows to 32, giving 56 + 8*((128+19)/8) + 24*13 = 56 + 144 + 312 = 512
   * before the attribute sizes.
   */
  public int objectSize() {
    boolean verify = ArrayAdapter.checkPending;

    int nActual = this.attributes.size();
    int nAllocated = 16;
    while (nActual > 3 * (nAllocated >> 2)) {
      nAllocated <<= 1;
      if (verify)
        break;
    }
    int size = 56 + 8 * ((nAllocated * 4 + 12 + 7) / 8) + 24 * nActual;

    Iterator i = iterator();
    while (i.hasNext()) {
      size += ((Attribute)i.next()).objectSize();
      if (verify)
        break;
    }
    return size;
  }
}
