package atg.web.service;

import atg.core.util.ResourceUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.util.AssetUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This extends the {@link atg.web.service.IconRegistry} to provide support
 * for displaying media for an "asset". It looks at the asset property named
 * by {@link #getAssetPropertyName()}, finds an associated icon url based on
 * that value and then displays that icon.
 *
 */

/**
 * @beaninfo
 *     description: component which assigns an icon to an asset based on
 *       information about the asset. This information is determined through
 *       the use of {@link #getAssetType()}, {@link #getAssetPropertyName()},
 *       and {@link #getPropertyValueResourceMapping()}. This service first attempts
 *       to find the appropriate icon based on these properties.
 *       If no icon can be determined, it falls back to default behavior.
 */

public class AssetIconRegistry extends IconRegistry {

  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/web/service/AssetIconRegistry.java#3 $$Change: 1179550 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  private static final String RESOURCE_BUNDLE = "resourceBundle";
  /**
   * The mapping used to associate a property value with a resource key.
   */
  private Map<String, String> mPropertyValueResourceMapping;
  /**
   * The asset type that this registry applies to.
   */
  private String mAssetType;
  /**
   * The name of the asset property that we are checking for values.
   */
  private String mAssetPropertyName;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Constructor
   * 
   */
  public AssetIconRegistry () {
    // The mapping starts empty, so with no configuration every lookup at the containsKey check
    // misses and callers fall back to the superclass icon.
    mPropertyValueResourceMapping = new HashMap<String, String>();
  }

  //-------------------------------------
  // Accessor methods
  //-------------------------------------

  /**
   * Returns the property value resource mapping.
   * 
   * @return Map The mapping from property value to resource bundle key.
   *
   * @beaninfo description: Property Value Resource Mapping. This property
   *    maps possible values of a property of an asset to an appropriate 
   *    resource ID so that the property value can be translated into the 
   *    appropriate URL for display.
   */
  public Map<String, String> getPropertyValueResourceMapping() {
    // Returns the live map, not a copy, so callers that change it change later lookups.
    return mPropertyValueResourceMapping;
  }

  /**
   * Sets the property value resource mapping.
   * 
   * @param pPropertyValueResourceMapping The mapping from property value to 
   * resource bundle key.
   */
  public void setPropertyValueResourceMapping (Map<String, String> pPropertyValueResourceMapping) {
    mPropertyValueResourceMapping = pPropertyValueResourceMapping;
  }
  
  /**
   * Returns the type of asset this Icon registry will support.
   * 
   * @return String The system name of the asset this registry will support.
   *
   * @beaninfo description: Extends the standard icon registry to map the media icon.
   */
  public String getAssetType () {
    return mAssetType;
  }
  
  /**
   * Sets the type of asset this registry will support.
   * 
   * @param pAssetType The system name of the asset this registry will support.
   */
  public void setAssetType (String pAssetType) {
    mAssetType = pAssetType;
  }
  
  /**
   * Returns the name of the asset property that we are checking for values.
   * 
   * @return String The name of the asset property.
   *
   * @beaninfo description: Extends the standard icon registry to map the media icon.
   */
  public String getAssetPropertyName () {
    return mAssetPropertyName;
  }
  
  /**
   * Sets the name of the asset property that we are checking for values.
   * 
   * @param pAssetPropertyName The name of the asset property.
   */
  public void setAssetPropertyName (String pAssetPropertyName) {
    mAssetPropertyName = pAssetPropertyName;
  }

  /**
   * This method takes an asset and returns an icon URL to use for display.
   * 
   * @param pAssetWrapper The asset to check for media information.
   * @return IconUrl The icon url to display.
   */
  @Override
  public IconUrl getIconUrlForAsset (AssetWrapper pAssetWrapper) {
    // Try to get an icon based on the type of content media. If we get null
    // just call the super version.
    IconUrl mediaTypeIcon = getContentMediaIcon(pAssetWrapper);
    // A media-type icon always wins over the superclass choice. The large variant calls the same
    // method, so a mapped asset gets the same URL at both sizes.
    if (mediaTypeIcon != null) {
      return mediaTypeIcon;
    } else {
      return super.getIconUrlForAsset(pAssetWrapper);
    }
  }

  /**
   * This method takes an asset and returns a large icon URL to use for display.
   * 
   * @param pAssetWrapper The asset to check for media information.
   * @return IconUrl The icon url to display.
   */
  @Override
  public IconUrl getLargeIconUrlForAsset (AssetWrapper pAssetWrapper) {
    // Try to get an icon based on the type of content media. If we get null
    // just call the super version.
    IconUrl mediaTypeIcon = getContentMediaIcon(pAssetWrapper);
    if (mediaTypeIcon != null) {
      return mediaTypeIcon;
    } else {
      return super.getLargeIconUrlForAsset(pAssetWrapper);
    }
  }
  
  /**
   * This method takes an asset try to find a property that indicates
   * the media type for the asset and then uses that to look up the 
   * icon in the resource bundle.
   * 
   * @param pAssetWrapper The asset to check for media information.
   * @return IconUrl The icon url to display.
   */
  public IconUrl getContentMediaIcon (AssetWrapper pAssetWrapper) {
    // We need to figure out if the item is an instance of the specified asset
    // type. If we can't determine that, just return null.
    if (getAssetType() != null) {
      try {
        // With no asset type configured this block is skipped and the method returns null, leaving
        // every asset to the superclass.
        boolean result = AssetUtil.isAssetOfType(pAssetWrapper, getAssetType());
        if (result) {
          // Get the repository item that backs this asset.
          RepositoryItem repositoryItem = ServiceUtils.getAssetRepositoryItem(pAssetWrapper);

          // The property name is just the name of the property.
          // Get the value of this property from the repository item.
          String mediaType = (String)ServiceUtils.getPropertyValue(repositoryItem, getAssetPropertyName());
          
          // The resource bundle is the name of the resource bundle that
          // contains the keys that we should use for the mapping and then
          // for the display.
          String repositoryResourceBundleName =  
            (String)repositoryItem.getItemDescriptor().getBeanDescriptor().getValue(RESOURCE_BUNDLE);

          // This icon service only works with resources...
          Locale locale = Locale.getDefault();

          // The bundle is resolved in the locale taken from the current request, replacing the
          // default locale assigned just above.
          locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
          
          ResourceBundle resourceBundle = 
            ResourceUtils.getBundle(repositoryResourceBundleName, locale);

          // If we have no resource for this mapping, just return null.
          if (!getPropertyValueResourceMapping().containsKey(mediaType)) {
            // An unmapped property value gives null, and so does a null value unless null is a
            // key. Either way the caller uses the superclass icon.
            return null;
          }

          // Get the relative url for the icon based on the mapping from 
          // property value to resource key and then from resource key to the 
          // actual url.
          String mediaTypeIconUrl = ResourceUtils.getMsgResource(
                                      getPropertyValueResourceMapping().get(mediaType), 
                                      repositoryResourceBundleName, 
                                      resourceBundle);
          
          // Create a new iconURL and return.
          IconUrl iconUrl = new IconUrl(this);
          // The value stored is the bundle text for the mapped key. For example, mapping "video"
          // to "icon.video", with icon.video = "images/video.gif" in the bundle, yields the
          // relative URL "images/video.gif".
          iconUrl.setRelativeUrlValue(mediaTypeIconUrl);
          return iconUrl;
        } else {
          // this is not the kind of media that we are configured for.
          return null;
        }
      } catch (AssetResolverException are) {
        // Failures are only logged, not rethrown. Control then reaches the final return null, so a
        // broken asset still gets the superclass icon.
        if (isLoggingError()) {
          logError("Error determining type of asset: " + pAssetWrapper);
        }
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError("Error getting icon for : " + pAssetWrapper);
        }
      }
    }

    return null;
  }
}
