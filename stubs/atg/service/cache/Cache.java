// Stand-in for the platform cache component: elements loaded through a CacheAdapter on a miss, kept in
// least-recently-used order up to maximumCacheEntries, and dropped after maximumEntryLifetime ms (<= 0: never).
package atg.service.cache;

import atg.nucleus.GenericService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounds entries by count and age only: the adapter's getCacheKeySize and getCacheElementSize are
 * never called here, unlike the platform cache, which uses them to cap the total size of what it
 * holds.
 */
public class Cache extends GenericService {
  private CacheAdapter mCacheAdapter;
  private int mMaximumCacheEntries = 1000;
  private long mMaximumEntryLifetime = -1;
  private final LinkedHashMap<Object, Entry> mEntries = new LinkedHashMap<>(16, 0.75f, true);

  private static class Entry {
    final Object mValue;
    final long mTime = System.currentTimeMillis();
    Entry(Object pValue) { mValue = pValue; }
  }

  public CacheAdapter getCacheAdapter() { return mCacheAdapter; }
  /** Sets the loader; the entries already cached stay. */
  public synchronized void setCacheAdapter(CacheAdapter pCacheAdapter) { mCacheAdapter = pCacheAdapter; }
  public int getMaximumCacheEntries() { return mMaximumCacheEntries; }
  public void setMaximumCacheEntries(int pValue) { mMaximumCacheEntries = pValue; }
  public long getMaximumEntryLifetime() { return mMaximumEntryLifetime; }
  public void setMaximumEntryLifetime(long pValue) { mMaximumEntryLifetime = pValue; }

  /** The element for a key: the cached one, else the adapter's (then cached; null is not cached). */
  public Object get(Object pKey) throws Exception {
    CacheAdapter adapter;
    synchronized (this) {
      Entry entry = mEntries.get(pKey);
      if (entry != null && !expired(entry))
        return entry.mValue;
      if (entry != null)
        remove(pKey);
      adapter = mCacheAdapter;
    }
    if (adapter == null)
      return null;
    Object value = adapter.getCacheElement(pKey);
    if (value != null)
      put(pKey, value);
    return value;
  }

  /** The cached element for a key, without loading. */
  public synchronized Object peek(Object pKey) {
    Entry entry = mEntries.get(pKey);
    return entry == null || expired(entry) ? null : entry.mValue;
  }

  public synchronized void put(Object pKey, Object pValue) {
    mEntries.put(pKey, new Entry(pValue));
    Iterator<Map.Entry<Object, Entry>> it = mEntries.entrySet().iterator();
    while (mMaximumCacheEntries > 0 && mEntries.size() > mMaximumCacheEntries && it.hasNext()) {
      Map.Entry<Object, Entry> eldest = it.next();
      it.remove();
      release(eldest.getKey(), eldest.getValue());
    }
  }

  public synchronized boolean contains(Object pKey) {
    Entry entry = mEntries.get(pKey);
    return entry != null && !expired(entry);
  }

  public synchronized void remove(Object pKey) {
    Entry entry = mEntries.remove(pKey);
    if (entry != null)
      release(pKey, entry);
  }

  public synchronized void flush() {
    for (Map.Entry<Object, Entry> entry : mEntries.entrySet())
      release(entry.getKey(), entry.getValue());
    mEntries.clear();
  }

  public synchronized int getNumElements() { return mEntries.size(); }

  private boolean expired(Entry pEntry) {
    return mMaximumEntryLifetime > 0 && System.currentTimeMillis() - pEntry.mTime > mMaximumEntryLifetime;
  }

  private void release(Object pKey, Entry pEntry) {
    if (mCacheAdapter != null)
      mCacheAdapter.removeCacheElement(pEntry.mValue, pKey);
  }
}
