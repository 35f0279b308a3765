/*
 * Hands out transient repository items for ids that have no stored item, reusing one object per
 * asset, so repeated requests for the same id and type return the same instance.
 * getRepopsitoryItem builds an asset URI from the repository name, item descriptor name and id,
 * and uses it as the cache key. The nested TransientRepositoryItem holds only the id, repository,
 * descriptor and that key, and returns null for display name, memberships and property values. Its
 * equals compares repository, descriptor and id, so a transient item can also equal a stored item
 * that has the same three values.
 */
package atg.remote.assetmanager.transfer.service.validators.circularreference;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.service.TransferUtils;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class that cares about synchronizing: if transient repository item
 * has analog in storage, then this analog should be returned instead
 * of creating new transient item.
 */

class TransientRepositoryItemsStorage {

    public static String CLASS_VERSION = 
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/circularreference/TransientRepositoryItemsStorage.java#4 $$Change: 1179550 $";

    /**
     * Keyed by asset URI; ConcurrentHashMap rejects null keys, which is why getRepopsitoryItem
     * skips the cache when no URI could be built.
     */
    private Map<String, RepositoryItem> mCache = 
        new ConcurrentHashMap<String, RepositoryItem>();
    
    /**
     * Minimal RepositoryItem with no property data that reports itself transient; only the
     * identity-related methods return real values.
     */
    private static class TransientRepositoryItem implements RepositoryItem {        

        /**
         * @param pItemId item id
         * @param pAssetType asset type
         * @param pKey asset URI used as cache key
         */
        public TransientRepositoryItem(String pItemId, String pAssetType,
                String pKey) {
            super();
            mKey = pKey;
            mItemId = pItemId;
            mRepository = TransferUtils.getRepositoryByAssetType(pAssetType);
            // A failed descriptor lookup is logged and leaves the descriptor null, after which
            // equals returns false for anything but the same object.
            try {
                mRepositoryItemDecriptor = 
                    ServiceUtils.getItemDescriptor(pAssetType, true);
            } catch (RepositoryException e) {
                ServiceUtils.logErrorInSessionInfo(
                        "Can't obtain repository item descriptor by assetType " 
                        + pAssetType, e);
            }
        }

        private String mKey;

        private String mItemId;

        private Repository mRepository;

        private RepositoryItemDescriptor mRepositoryItemDecriptor;

        @Override
        public String getItemDisplayName() {
            return null;
        }

        @Override
        public Collection<String> getContextMemberships() 
                throws RepositoryException {
            return null;
        }

        /**
         * An unsaved asset has no known properties, so every property reads as null.
         */
        @Override
        public Object getPropertyValue(String pPropertyName) {
            return null;
        }

        @Override
        public String getRepositoryId() {
            return mItemId;
        }

        @Override
        public Repository getRepository() {
            return mRepository;
        }

        @Override
        public RepositoryItemDescriptor getItemDescriptor() 
                throws RepositoryException {
            return mRepositoryItemDecriptor;
        }

        @Override
        public boolean isTransient() {
            return true;
        }
        
        /**
         * Combines the hash codes of repository, item id and item descriptor.
         */
        @Override
        public int hashCode() {
            return (mRepository == null ? 0 : mRepository.hashCode()) >> 16
                    + (mItemId == null ? 0 : mItemId.hashCode()) + 
                    (mRepositoryItemDecriptor == null ? 0
                        : mRepositoryItemDecriptor.hashCode()) << 16;
        }

        @Override
        public boolean equals(Object pThat) {
            // Identity is checked first, so an item with null fields still equals itself.
            if (pThat == this) {
                return true;
            }
            
            if (!(pThat instanceof RepositoryItem)) {
                return false;
            }

            // Without all three fields there is nothing to compare, so the item equals no other
            // object.
            if (mRepository == null || mRepositoryItemDecriptor == null || 
                 mItemId == null) {
                 return false;
            }
            
            RepositoryItem that = (RepositoryItem)pThat;

            boolean isItemsEqual = false;
            try {
                // Matches any RepositoryItem, stored or transient, with an equal repository,
                // descriptor and id; if reading the other item's descriptor throws, the error is
                // logged and false is returned.
                isItemsEqual = 
                    mRepository.equals(that.getRepository())
                    && 
                    mRepositoryItemDecriptor.equals(that.getItemDescriptor())
                    && mItemId.equals(that.getRepositoryId());
            } catch (RepositoryException e) {
                ServiceUtils.logErrorInSessionInfo(
                        "Error in equality test for items " 
                        + mItemId + " and " + that.getRepositoryId(), e);
            }

            return isItemsEqual;
        }

        @Override
        public String toString() {
            // Returns the asset URI key, or null when it could not be built.
            return mKey;
        }
    }
    
    /**
     * Checks if item exists in cache. If item exists there, then it will be
     * returned, othrwise it will be added to cache and returned.
     * @param pItemId item id
     * @param pAssetType asset type
     * @return the cached or newly created transient item
     */
    RepositoryItem getRepopsitoryItem( 
            String pItemId, String pAssetType) {
        // Asking twice for the same id and asset type builds the same URI, so the second call
        // returns the first object. If building the URI throws, the error is logged, the key stays
        // null, and each call returns a new item that is not cached.
        String key = null;
        try {
            key = AssetUtils.createAssetURI(null, null, null, 
                    TransferUtils.getRepositoryByAssetType(pAssetType)
                        .getRepositoryName(), 
                    TransferUtils.getItemDescriptorName(pAssetType),
                    pItemId,  
                    null);
        } catch (AssetResolverException e) {
            ServiceUtils.logErrorInSessionInfo(
                    "Can't create assetURI for " +
                    "transient item with id " 
                    + pItemId, e);
        }
        RepositoryItem item = null;
        if (key != null){
            item = mCache.get(key);
            if (item != null){
                return item;
            }
        }
        item = new TransientRepositoryItem(pItemId, pAssetType, key);
        if (key != null){
            mCache.put(key, item);
        }
        return item;
    }
}
