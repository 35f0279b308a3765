package atg.remote.assetmanager.selector.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ApplicationInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;

/**
 * This class maintains a collection of AssetNavigatorContext objects.
 * It puts and retrieves these objects in the current application info
 * of the user's session.
 */
public class AssetNavigatorContextManager extends GenericService
{

  /*===========================================================================
   * Statics
   *===========================================================================*/

  /**
   * Class version string
   */
  public static String CLASS_VERSION
    = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorContextManager.java#4 $$Change: 1179550 $";

  /*===========================================================================
   * Property constants
   *===========================================================================*/

  public static String UNIQUE_KEY_SEPARATOR = ".";

  /*===========================================================================
   * Property members
   *===========================================================================*/
  private String mAssetNavigatorKey = null;


  /**
   * Return the AssetNavigatorKey property value.<p>
   * This property is used to construct a unique key for the contexts stored
   * by this manager, so that more than one manager can keep its own
   * contexts.
   *
   * @return the asset navigator key
   */
  public String getAssetNavigatorKey() {
    return mAssetNavigatorKey;
  }

  /**
   * Set the AssetNavigatorKey property value.<p>
   * Note: this method should NOT be called by the application.  The
   * AssetNavigatorKey property is expected to be initialized via
   * configuration.
   *
   * @see #getAssetNavigatorKey()
   */
  public void setAssetNavigatorKey(String pAssetNavigatorKey) {
    mAssetNavigatorKey = pAssetNavigatorKey;
  }

  /*===========================================================================
   * Lifecycle methods
   *===========================================================================*/
  /**
   * GenericService.doStartService()
   */
  public void doStartService()
           throws ServiceException {
    super.doStartService();
    // Every stored key is prefixed with this key, so a blank key is rejected at startup rather
    // than producing keys like ".42". Two managers configured with the same key would share
    // contexts.
    if (StringUtils.isBlank(getAssetNavigatorKey()))
      throw new ServiceException("Invalid asset navigator key specified.");
  }

  /*===========================================================================
   * Property methods
   *===========================================================================*/


  //-------------------------------------
  /**
   * This method returns the context information for a specified
   * context ID.
   */
  public AssetNavigatorContext getContext(String pContextId)
  {
    // Contexts live in the current application info of the session. The same ID can therefore map
    // to different contexts in different sessions or applications.
    ApplicationInfo appinfo = ServiceUtils.getSessionInfo().getCurrentApplicationInfo();
    AssetNavigatorContext context = appinfo.getAssetNavigatorContext(generateUniqueKey(pContextId));
    if (isLoggingDebug()) {
      // A missing context is only logged at debug level. Callers receive null and must handle it.
      if (context == null)
        logDebug("AssetNavigatorContext for id " + pContextId + ", key " + generateUniqueKey(pContextId) + " is NULL");
    }
    return context;
  }

  /**
   * Add a new context.
   *
   * @param pContextId the id of the context, must be non-blank
   * @param pContext the AssetNavigatorContext to associate with pContextId; if null,
   * nothing is added
   * @throws AssetNavigatorException if pContextId is empty or null
   */
  public void addContext(String pContextId, AssetNavigatorContext pContext)
    throws AssetNavigatorException
  {
    // Blank IDs are rejected. A null context is silently ignored and does not remove an existing
    // entry for that ID; use removeContext for that.
    if(StringUtils.isBlank(pContextId)) {
      throw new AssetNavigatorException("addContext() was invoked with a null pContextId");
    }
    if (pContext != null) {
      ApplicationInfo appinfo = ServiceUtils.getSessionInfo().getCurrentApplicationInfo();
      appinfo.addAssetNavigatorContext(generateUniqueKey(pContextId), pContext);
    }
  }

  /**
   * remove a context.
   *
   * @param pContextId the id of the context
   */
  public void removeContext(String pContextId)
  {
    // The ID is not validated here; a null ID builds a key ending in "null".
    ApplicationInfo appinfo = ServiceUtils.getSessionInfo().getCurrentApplicationInfo();
    appinfo.removeAssetNavigatorContext(generateUniqueKey(pContextId));
  }

  private String generateUniqueKey(String pContextId)
  {
    // For example, key "assetNav" and ID "42" give "assetNav.42". The separator is not escaped, so
    // key "a" with ID "b.c" produces the same string as key "a.b" with ID "c".
    return getAssetNavigatorKey() + UNIQUE_KEY_SEPARATOR + pContextId;
  }
}
