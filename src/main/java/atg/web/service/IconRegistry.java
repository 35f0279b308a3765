package atg.web.service;

import atg.nucleus.GenericService;
import atg.service.asset.AssetWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry of the icons shown for assets. Icons are registered by relative URL under one of
 * these keys, tried in this order:
 * <ol>
 *   <li>"containerPath:itemType", e.g. "/atg/remote/assetmanager/sample/SampleRepository:book"</li>
 *   <li>"containerPath:*", for every type of a container</li>
 *   <li>the asset family, e.g. "RepositoryItem" or "VirtualFile"</li>
 * </ol>
 * When no key matches, the default icon URL is used. The lookups never return null; the URL of
 * the returned IconUrl is null (callers then use their own default) only when no default icon
 * is configured.
 */
public class IconRegistry extends GenericService {

  //-------------------------------------
  // Constants
  //-------------------------------------

  /** Separator between the container path and the item type in a key. */
  public static final String KEY_SEPARATOR = ":";

  /** Item type in a key that matches every type of the container. */
  public static final String ANY_TYPE = "*";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /** Small icon URLs by key. */
  private Map<String, String> mIconUrls = new HashMap<String, String>();

  /** Large icon URLs by key. */
  private Map<String, String> mLargeIconUrls = new HashMap<String, String>();

  /** The small icon used when no key matches. */
  private String mDefaultIconUrl;

  /** The large icon used when no key matches. */
  private String mDefaultLargeIconUrl;

  //-------------------------------------
  // Accessor methods
  //-------------------------------------

  /**
   * Returns the small icon URLs by key.
   * @return Map key to relative URL
   */
  public Map<String, String> getIconUrls() {
    return mIconUrls;
  }

  /**
   * Sets the small icon URLs by key.
   * @param pIconUrls key to relative URL
   */
  public void setIconUrls(Map<String, String> pIconUrls) {
    mIconUrls = pIconUrls;
  }

  /**
   * Returns the large icon URLs by key.
   * @return Map key to relative URL
   */
  public Map<String, String> getLargeIconUrls() {
    return mLargeIconUrls;
  }

  /**
   * Sets the large icon URLs by key.
   * @param pLargeIconUrls key to relative URL
   */
  public void setLargeIconUrls(Map<String, String> pLargeIconUrls) {
    mLargeIconUrls = pLargeIconUrls;
  }

  /**
   * Returns the small icon used when no key matches.
   * @return the relative URL, or null
   */
  public String getDefaultIconUrl() {
    return mDefaultIconUrl;
  }

  /**
   * Sets the small icon used when no key matches.
   * @param pDefaultIconUrl the relative URL
   */
  public void setDefaultIconUrl(String pDefaultIconUrl) {
    mDefaultIconUrl = pDefaultIconUrl;
  }

  /**
   * Returns the large icon used when no key matches.
   * @return the relative URL, or null
   */
  public String getDefaultLargeIconUrl() {
    return mDefaultLargeIconUrl;
  }

  /**
   * Sets the large icon used when no key matches.
   * @param pDefaultLargeIconUrl the relative URL
   */
  public void setDefaultLargeIconUrl(String pDefaultLargeIconUrl) {
    mDefaultLargeIconUrl = pDefaultLargeIconUrl;
  }

  //-------------------------------------
  // Lookups
  //-------------------------------------

  /**
   * Returns the small icon for an item type of a container.
   * @param pContainerPath the component path of the container
   * @param pItemType the item type
   * @param pAssetFamily the asset family, or null
   * @return the icon, never null
   */
  public IconUrl getIconUrl(String pContainerPath, String pItemType, String pAssetFamily) {
    return createIconUrl(findUrl(getIconUrls(), pContainerPath, pItemType, pAssetFamily, getDefaultIconUrl()));
  }

  /**
   * Returns the large icon for an item type of a container.
   * @param pContainerPath the component path of the container
   * @param pItemType the item type
   * @param pAssetFamily the asset family, or null
   * @return the icon, never null
   */
  public IconUrl getLargeIconUrl(String pContainerPath, String pItemType, String pAssetFamily) {
    return createIconUrl(findUrl(getLargeIconUrls(), pContainerPath, pItemType, pAssetFamily, getDefaultLargeIconUrl()));
  }

  /**
   * Returns the small icon for an asset, by its container, type and family.
   * @param pAssetWrapper the asset
   * @return the icon, never null
   */
  public IconUrl getIconUrlForAsset(AssetWrapper pAssetWrapper) {
    if (pAssetWrapper == null) {
      return createIconUrl(getDefaultIconUrl());
    }
    return getIconUrl(pAssetWrapper.getContainerPath(), pAssetWrapper.getType(), pAssetWrapper.getAssetFamily());
  }

  /**
   * Returns the large icon for an asset, by its container, type and family.
   * @param pAssetWrapper the asset
   * @return the icon, never null
   */
  public IconUrl getLargeIconUrlForAsset(AssetWrapper pAssetWrapper) {
    if (pAssetWrapper == null) {
      return createIconUrl(getDefaultLargeIconUrl());
    }
    return getLargeIconUrl(pAssetWrapper.getContainerPath(), pAssetWrapper.getType(), pAssetWrapper.getAssetFamily());
  }

  /**
   * Looks the keys up in order and returns the first URL found, else pDefault.
   */
  protected String findUrl(Map<String, String> pUrls, String pContainerPath, String pItemType,
                           String pAssetFamily, String pDefault) {
    if (pUrls != null) {
      String url = null;
      if (pContainerPath != null) {
        url = pUrls.get(pContainerPath + KEY_SEPARATOR + pItemType);
        if (url == null) {
          url = pUrls.get(pContainerPath + KEY_SEPARATOR + ANY_TYPE);
        }
      }
      if (url == null && pAssetFamily != null) {
        url = pUrls.get(pAssetFamily);
      }
      if (url != null) {
        return url;
      }
    }
    if (isLoggingDebug()) {
      logDebug("No icon registered for " + pContainerPath + KEY_SEPARATOR + pItemType + " (" + pAssetFamily + ")");
    }
    return pDefault;
  }

  /**
   * Wraps a relative URL.
   */
  protected IconUrl createIconUrl(String pRelativeUrl) {
    IconUrl iconUrl = new IconUrl(this);
    iconUrl.setRelativeUrlValue(pRelativeUrl);
    return iconUrl;
  }

  //-------------------------------------
  // Nested classes
  //-------------------------------------

  /**
   * The icon URL an IconRegistry answers: a URL relative to the client application.
   */
  public static class IconUrl {

    /** The registry that made this URL. */
    private IconRegistry mIconRegistry;

    /** The relative URL. */
    private String mRelativeUrl;

    /**
     * Constructor
     * @param pIconRegistry the registry that makes this URL
     */
    public IconUrl(IconRegistry pIconRegistry) {
      mIconRegistry = pIconRegistry;
    }

    /**
     * Returns the registry that made this URL.
     * @return the registry
     */
    public IconRegistry getIconRegistry() {
      return mIconRegistry;
    }

    /**
     * Sets the relative URL.
     * @param pRelativeUrl the relative URL
     */
    public void setRelativeUrlValue(String pRelativeUrl) {
      mRelativeUrl = pRelativeUrl;
    }

    /**
     * Returns the relative URL.
     * @return the relative URL, or null when neither a registered nor a default icon exists
     */
    public String getRelativeUrl() {
      return mRelativeUrl;
    }

    @Override
    public String toString() {
      return String.valueOf(mRelativeUrl);
    }
  }
}
