// Stand-in for the platform's Hashtable that enumerates its keys in insertion order.
package atg.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderedHashtable extends Hashtable {
  private final List mOrder = new ArrayList();

  public synchronized Object put(Object pKey, Object pValue) {
    Object previous = super.put(pKey, pValue);
    if (previous == null)
      mOrder.add(pKey);
    return previous;
  }

  public synchronized Object remove(Object pKey) {
    Object previous = super.remove(pKey);
    if (previous != null)
      mOrder.remove(pKey);
    return previous;
  }

  public synchronized void putAll(Map pMap) {
    for (Object entry : pMap.entrySet())
      put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
  }

  public synchronized void clear() {
    super.clear();
    mOrder.clear();
  }

  public synchronized Enumeration keys() {
    return Collections.enumeration(new ArrayList(mOrder));
  }

  public synchronized Enumeration elements() {
    List values = new ArrayList();
    for (Object key : mOrder)
      values.add(get(key));
    return Collections.enumeration(values);
  }

  /** A snapshot of the keys in insertion order. */
  public synchronized Set keySet() {
    return Collections.unmodifiableSet(new LinkedHashSet(mOrder));
  }
}
