package atg.remote.assetmanager.common.service;

import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetWrapper;
import atg.service.cache.CacheAdapter;

/*
* <P> PropertyValueCacheAdapter - class to enable caching of Property Values.</P>
*/
public class PropertyValueCacheAdapter implements CacheAdapter {

  // -----------------------------------
  // class version string

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PropertyValueCacheAdapter.java#4 $$Change: 1179550 $";

  /**
  * <P>
  * Returns the property value loaded from the asset for the specfied key
  * </p>
  *
  * @param pKey
  *            - the key identifying the asset and property
  *
  * @return PropertyValue loaded, or null
  * @throws Exception
  */

  public Object getCacheElement(Object pKey) throws Exception {

    // Keys of any other type yield null rather than an error.
    if (!(pKey instanceof PropertyValueCacheKey)) {
      return null;
    }

    PropertyValueCacheKey theKey = (PropertyValueCacheKey) pKey;

    // An asset that cannot be resolved caches as null.
    AssetWrapper aw = ServiceUtils.getAsset(theKey.getAssetURI());
    if (aw == null) {
      return null;
    }

    RepositoryItem item = ServiceUtils.getAssetRepositoryItem(aw);

    // -------------------------------
    // look for property

    String propName = theKey.getPropertyName();
   
    // if the property contains a ".", then we need to check for a nested property
    boolean isSubProperty = propName.indexOf(".") != -1;

    Object val = null;

    // Only one level of nesting is read. For "a.b" property b is read from the item held in a, and
    // only the first two segments are used.
    if (isSubProperty) {

      String[] subPropertyString = StringUtils.splitStringAtString(propName,
          ".");

      Object childItem = item.getPropertyValue(subPropertyString[0]);
      // If the first segment does not hold a repository item, the value is null.
      if (childItem != null && childItem instanceof RepositoryItem) {
        val = ((RepositoryItem) childItem)
            .getPropertyValue(subPropertyString[1]);
      }      
    } else {

      // normal property look-up
      val = item.getPropertyValue(propName);
    }

    return val;
  }

  // interface definition requires implementation

  public Object[] getCacheElements(Object[] keys) throws Exception {
    // Bulk lookup always returns null, and sizes are reported as 0.
    return null;
  }

  public int getCacheKeySize(Object key) {
    return 0;
  }

  public int getCacheElementSize(Object element, Object key) {
    return 0;
  }

  /**
   * Nothing needs releasing when an entry is evicted.
   */
  public void removeCacheElement(Object element, Object key) {

  }
  
  // --------------------------
  
  /**
   * <P>a simple bean-like class as a key in the PropertyValueCache.  It uses the asset URI
   * and property name to uniquely identify the property.  Be aware of the equals and hash
   * code methods when adding new properties.</P>
   * 
   * @version $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PropertyValueCacheAdapter.java#4 $
   *
   */
  public class PropertyValueCacheKey {
    
    //-------------------------------------
    // member variables 
    
    /**
     * <P>the Asset URI to which this information relates</P>
     */
    String mAssetURI;
    
    /**
     * <P>the property name</P>
     */
    String mPropertyName;
    
    //-------------------------------------
    // properties
    
    /**
     * <P>get the held Asset URI</P>
     *
     * @return the assetURI
     */
    public String getAssetURI() {
      return mAssetURI;
    }
    /**
     * <P>set the held Asset URI</P>
     *
     * @param pAssetURI the assetURI to set
     */
    public void setAssetURI(String pAssetURI) {
      mAssetURI = pAssetURI;
    }

    /**
     * <P>get the held Property Name</P>
     *
     * @return the propertyName
     */
    public String getPropertyName() {
      return mPropertyName;
    }
    /**
     * <P>set the held Property Name</P>
     *
     * @param pPropertyName the propertyName to set
     */
    public void setPropertyName(String pPropertyName) {
      mPropertyName = pPropertyName;
    }
    
    @Override
    public boolean equals(Object pObj) {
      if (pObj instanceof PropertyValueCacheKey == false) {
        return false;
      }
      PropertyValueCacheKey obj = (PropertyValueCacheKey)pObj;
      // Matching references, including both null, count as equal. Otherwise both values must be
      // non-null and equal.
      if (getAssetURI() != obj.getAssetURI() && 
          (getAssetURI() == null || obj.getAssetURI() == null || 
           getAssetURI().equals(obj.getAssetURI()) == false)) {
        return false;

      }
      if (getPropertyName() != obj.getPropertyName() && 
          (getPropertyName() == null || obj.getPropertyName() == null || 
           getPropertyName().equals(obj.getPropertyName()) == false)) {
        return false;

      }
      return true;
    }
    
    @Override
    public int hashCode () {
      // Because ret starts at 0, the result is 29 * hash(assetURI) + hash(propertyName). A null
      // field contributes 0.
      int ret = 0;
      ret *= 29;
      if (getAssetURI() != null)
        ret += getAssetURI().hashCode();
      ret *= 29;
      if (getPropertyName() != null)
        ret += getPropertyName().hashCode();
      return ret;
    }
  }
}
