// Host part of the stand-in: a name context over a map of component paths to components (a session's or a
// request's component store), so that a resolver can hand the store to the container.
package atg.naming;

import java.util.HashMap;
import java.util.Map;

public class MapNameContext implements NameContext {
  private final Map<String, Object> mElements;

  public MapNameContext() {
    this(new HashMap<>());
  }

  public MapNameContext(Map<String, Object> pElements) {
    mElements = pElements;
  }

  public Map<String, Object> getElements() { return mElements; }

  public Object getElement(String pName) {
    synchronized (mElements) {
      return mElements.get(pName);
    }
  }

  public void putElement(String pName, Object pElement) {
    synchronized (mElements) {
      mElements.put(pName, pElement);
    }
  }
}
