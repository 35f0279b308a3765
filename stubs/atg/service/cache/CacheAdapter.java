// Stand-in for the platform cache's loader: computes the element for a key on a miss.
package atg.service.cache;

public interface CacheAdapter {
  Object getCacheElement(Object pKey) throws Exception;
  Object[] getCacheElements(Object[] pKeys) throws Exception;
  int getCacheKeySize(Object pKey);
  int getCacheElementSize(Object pElement, Object pKey);
  void removeCacheElement(Object pElement, Object pKey);
}
