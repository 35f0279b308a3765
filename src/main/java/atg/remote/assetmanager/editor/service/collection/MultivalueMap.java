package atg.remote.assetmanager.editor.service.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map that maintains a list of values for each key. Each subsequent call to
 * get(K key) method of this map will yield successive objects from the list. When
 * there are no more values of yield, get calls will return null; 
 */
public class MultivalueMap<K, V> implements Map<K, V> {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/collection/MultivalueMap.java#4 $$Change: 1179550 $";

    private Map<K, List<V>> mStorageMap = new HashMap<K, List<V>>();

    /**
     * This is the read cursor per key. put creates the cursor together with the key's value list,
     * so every stored key has one.
     */
    private Map<K, Integer> mIndexes = new HashMap<K, Integer>();

    /**
     * This view of the map returns multiple keys back (one for each associated value)
     * 
     * @return
     */
    public List<K> listOfKeys() {
        List<K> allKeys = new ArrayList<K>();
        for (Map.Entry<K, List<V>> keySpecificValues : mStorageMap.entrySet()) {
            // Each key is repeated once per value. For A→[x,y] and B→[z] the result holds A twice
            // and B once, in HashMap order between keys.
            allKeys.addAll(Collections.nCopies(keySpecificValues
                    .getValue().size(), keySpecificValues.getKey()));
        }
        return allKeys;
    }

    /**
     * This method resets the 'history' of access per key, so  next multiple get 
     *  calls to the speciified key will return the same ordered sequence of values.
     */
    public void resetAccessHistory() {
        Integer zero = Integer.valueOf(0);
        // Only existing keys are reset. Writing to an existing key during this iteration does not
        // change the map's structure.
        for (K key : mIndexes.keySet()) {
            mIndexes.put(key, zero);
        }
    }

    /**
     * Convenience method to add the same value to multiple keys.
     * Has no meaningful affect if the value is null;
     * 
     * @param pKeys
     * @param pValue
     */
    public void addValueToKeys(Collection<K> pKeys, V pValue) {
        // A null value or a null key collection adds nothing.
        if (pValue == null || pKeys == null) {
            return;
        }

        for (K key : pKeys) {
            put(key, pValue);
        }
    }

    /**
     * Gets the next value associated with the current key. Returns null if there
     * are no more values of cannot find the key.
     * 
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public V get(Object key) {
        if (!mStorageMap.containsKey(key)) {
            return null;
        }
        Integer index = mIndexes.get(key);
        List<V> keyBucket = mStorageMap.get(key);
        V resultValue = null;
        // get consumes values. For A→[x,y], successive calls return x, then y, then null until
        // resetAccessHistory is called.
        if (index < keyBucket.size()) {
            resultValue = keyBucket.get(index);
            mIndexes.put((K) key, ++index);
            return resultValue;
        } else {
            return null;
        }
    }

    /**
     * Adds the value to internal list of values associated with specified key.
     * 
     * 
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public V put(K key, V value) {
            // put always appends, so duplicate values are kept. It returns the value passed in
            // rather than a previous value.
            List<V> keyBucket = mStorageMap.get(key);
            if (keyBucket == null) {
                keyBucket = new ArrayList<V>();
                mStorageMap.put(key, keyBucket);
                mIndexes.put(key, Integer.valueOf(0));
            }
            keyBucket.add(value);
            return value;
    }

    /**
     * Returns all of the valuesiated with the map.
     * 
     * 
     * @see java.util.Map#values()
     */
    @Override
    public Collection<V> values() {
        // This lists every value of every key, regardless of the read cursors.
        List<V> allValues = new ArrayList<V>();
        for (Collection<V> keySpecificValues : mStorageMap.values()) {
            allValues.addAll(keySpecificValues);
        }
        return allValues;
    }

    /**
     * Returns number of keys in this map.
     * 
     * 
     * @see java.util.Map#size()
     */
    @Override
    public int size() {

        // This counts keys, not values. A→[x,y] has size 1 while listOfKeys returns two entries.
        return mStorageMap.size();
    }

    /**
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {

        return mStorageMap.isEmpty();
    }

    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key) {

        return mStorageMap.containsKey(key);
    }

    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        mStorageMap.clear();
        mIndexes.clear();
    }

    /**
     * This clone operation copies the key-to-values map and the access indexes;
     * the value lists themselves are shared with the source map.
     * 
     * @return
     */
    @Override
    public MultivalueMap<K, V> clone() {
        MultivalueMap<K, V> clonedMap = new MultivalueMap<K, V>();
        // New outer maps with shared value lists. A put on a key both maps already hold appends to
        // the shared list, but the read cursors stay independent.
        clonedMap.mStorageMap = new HashMap<K, List<V>>(mStorageMap);
        clonedMap.mIndexes = new HashMap<K, Integer>(mIndexes);
        return clonedMap;
    }

    /**
     * @see java.util.Map#keySet()
     */
    @Override
    public Set<K> keySet() {
        // This is the storage map's own key set, not a copy.
        return mStorageMap.keySet();
    }

    /**
     * This method is not implemented. 
     * 
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public V remove(Object key) {
        // remove, containsValue, entrySet and putAll all throw, so callers must not rely on the
        // full Map contract.
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not implemented. 
     * 
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not implemented. 
     * 
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not implemented. 
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> pMap) {
        throw new UnsupportedOperationException();
    }

}
