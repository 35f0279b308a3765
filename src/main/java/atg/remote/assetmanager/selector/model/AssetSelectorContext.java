package atg.remote.assetmanager.selector.model;

/**
 * Model class representing the context for an asset
 * selector.
 */
public class AssetSelectorContext {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/model/AssetSelectorContext.java#4 $$Change: 1179550 $";

  /**
   * contextId is the string that identifies the context in which
   * an asset selector is being used.
   */
  private String mContextId;

  /**
   * type is the type of repository item being selected
   */
  private String mType;

  /**
   * The ID of the site in which we're interested
   */
  private String mSiteId;

  /*===========================================================================
   *  Accessors and mutators
   *===========================================================================*/

  /**
   * Indicates the contextId for which this context is relevant.
   * @return a context ID
   */
  public String getContextId() {
    return mContextId;
  }

  /**
   * Set the context ID
   * @param pContextId the new context ID
   *
   * @see #getContextId
   */
  public void setContextId(String pContextId) {
    mContextId = pContextId;
  }

  /**
   * Return the fully qualified type for the context.
   * The type designates the repository item type being selected.
   *
   * @return a string designating a repository item type.
   */
  public String getType() {
    // The type is stored exactly as given, with no normalization of its form.
    return mType;
  }

  /**
   * Set the type associated with this context.
   *
   * @param pType the new type
   *
   * @see #getType
   */
  public void setType(String pType) {
    mType = pType;
  }

  /**
   * Get the site ID of the context
   * @return site ID
   */
  public String getSiteId() {
    return mSiteId;
  }

  /**
   * Set the site ID for the context
   * @param pSiteId site ID
   */
  public void setSiteId(String pSiteId) {
    // No field is validated; any of them may be null or blank.
    mSiteId = pSiteId;
  }

  /*===========================================================================
   *  Constructors
   *===========================================================================*/

  public AssetSelectorContext() {
  }

  /**
   *  Construct a new AssetSelector context.
   *  @param pType the type associated with the context
   *  @param pContextId the id of the context
   *  @param pSiteId the ID of the site for the assets with the context
   */
  public AssetSelectorContext(String pType, String pContextId, String pSiteId) {
    // Parameter order is type, context ID, site ID, while the fields are assigned in a different
    // order. All three are Strings, so swapped arguments compile without error.
    mContextId = pContextId;
    mType = pType;
    mSiteId = pSiteId;
  }
}
