/*
 * Holds, for each editor UID, the map of auxiliary data a collection service stores while building
 * the property state, so later element-state calls for the same editor can fetch it again.
 */
package atg.remote.assetmanager.editor.service.collection;

import atg.remote.assetmanager.editor.service.CollectionPropertyServiceInfo;
import atg.repository.RepositoryItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom implementation of the CollectionPropertyServiceInfo that saves
 * the intermediate item along with the values propered for each collection element 
 */
public class ArbitraryElementDataCollectionPropertyServiceInfo<T> extends CollectionPropertyServiceInfo {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/collection/ArbitraryElementDataCollectionPropertyServiceInfo.java#4 $$Change: 1179550 $";

    /**
     * Keyed by the editor UID, so separate editors of the same property keep separate data.
     */
    public Map<String, Map<RepositoryItem, T>> mDataForAdditionalColumns = new HashMap<String, Map<RepositoryItem, T>>();

    public Map<RepositoryItem, T> getAdditionalData(String pUID) {
        // Returns null when nothing was stored for this UID; callers then treat every element as
        // having no auxiliary data.
        return mDataForAdditionalColumns.get(pUID);
    }

    public void setAdditionalData(String pUID, Map<RepositoryItem, T> pAdditionalData) {
        // A second call with the same UID replaces the earlier map.
        mDataForAdditionalColumns.put(pUID, pAdditionalData);
    }
}
