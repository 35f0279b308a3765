package atg.remote.assetmanager.common.service;

import atg.adapter.composite.CompositeItemDescriptor;
import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredMutableRepositoryItem;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteContextException;
import atg.multisite.SiteManager;
import atg.multisite.SiteMembershipManager;
import atg.naming.NameContext;
import atg.nucleus.GenericReference;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.configuration.AssetManagerConfiguration;
import atg.remote.assetmanager.configuration.ConfigurationManager;
import atg.remote.assetmanager.configuration.ItemMappingConfiguration;
import atg.remote.assetmanager.configuration.PaneConfiguration;
import atg.remote.assetmanager.configuration.TaskConfiguration;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.editor.model.PropertyCategoryAssetViewState;
import atg.remote.assetmanager.editor.model.PropertyCategoryState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.RepositoryAssetServiceImpl;
import atg.remote.assetmanager.editor.service.TabPropertyFilter;
import atg.remote.assetmanager.multiedit.service.MultiEditBackgroundable;
import atg.remote.assetmanager.selector.model.AssetSelectorConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.controlcenter.service.ApplicationContext;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryMapper;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.rql.RqlStatement;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetResolverImpl;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.cache.Cache;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.DynamoSessionManager;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.web.Utils;
import atg.web.service.IconRegistry;
import atg.web.viewmapping.ItemMapper;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;
import atg.web.viewmapping.ViewMappingFactory;
import atg.web.viewmapping.r2j.AttributeValue;
import atg.web.viewmapping.r2j.MapMode;

import java.beans.IntrospectionException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

/**
 * A class containing static utility functions for Asset Manager
 */
public class ServiceUtils {
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/ServiceUtils.java#5 $$Change: 1190177 $";
  /**
   * Separates repository from item type in full type names, and module from view class in
   * view-mapped URIs.
   */
  public static final char VIEW_MAPPED_URI_SEPARATOR = ':';
  public static final String ATTR_LOCALE = "locale";
  public static final String ATTR_UI_STRING_ID_TYPE = "uiStringIdType";

  /**
   * Values returned by getAssetStatus.
   */
  public static final String ASSET_STATUS_ADDED = "added";
  public static final String ASSET_STATUS_EDITED = "edited";
  public static final String ASSET_STATUS_CONFLICT = "conflict";
  public static final String ASSET_STATUS_DELETED = "deleted";

  /**
   * Stores the names of all the already logged errors. Used by <code>logErrorOnlyOnceInSessionInfo</code>
   * to ensure that the same error is not logged twice.
   */
  public static HashSet<String> mOnceLoggedErrors = new HashSet<String>();

  public static void logErrorOnlyOnceInSessionInfo(String pMessage, Throwable pThrowable)
  {
    // The set is static, shared by all sessions and threads, and never cleared. Only the first
    // occurrence of a message is logged as an error, and later ones go to debug. A message is
    // recorded as seen even when no SessionInfo was there to log it.
    boolean firstTime;
    synchronized (mOnceLoggedErrors) {
      firstTime = mOnceLoggedErrors.add(pMessage);
    }
    if (firstTime) 
    {
      if (getSessionInfo() != null && getSessionInfo().isLoggingError())
      {
      getSessionInfo().logError(pMessage, pThrowable);
    }
    }
    else
    {
      if (getSessionInfo() != null && getSessionInfo().isLoggingDebug())
      {
        getSessionInfo().logDebug(pMessage, pThrowable);
      }
    }
  }
  
  /**
   * This is a convenience method meant to relieve us of the responsibility of always
   * having to check for null SessionInfo objects when we may be running in some odd
   * scenario that might not have an instance of SessionInfo, when in fact we
   * just want to log a error. If the SessionInfo is not null, and its logging
   * level is tuned to LOG_LEVEL_ERROR, then the error will be logged. Otherwise,
   * it is silently ignored.
   * @param pMessage The message to log
   * @param pThrowable A throwable to log
   */
  public static void logErrorInSessionInfo(String pMessage, Throwable pThrowable)
  {
    if(getSessionInfo() != null && getSessionInfo().isLoggingError())
    {
      getSessionInfo().logError(pMessage, pThrowable);
    }
  }

  /**
   * This returns a SessionInfo object to the caller. It resolves the
   * /atg/remote/assetmanager/common/service/SessionInfo component from the current request.
   * If this is a multiedit request, the session info instance is instead looked up using
   * the session id passed in to the fake request in MultiEditBackgroundable.
   * @return The SessionInfo instance for this request
   * @see MultiEditBackgroundable
   */
  public static SessionInfo getSessionInfo()
  {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    SessionInfo sessionInfo = null;
    //make sure the request isn't null. Probably not, but stranger things have happened.
    if(request != null)
    {
      // The request-scoped instance is the default. A multi-edit background request replaces it
      // with the originating session's instance below.
      sessionInfo = (SessionInfo) request.resolveName("/atg/remote/assetmanager/common/service/SessionInfo");
      //If the request is a multiedit request, look up the SessionInfo of the
      //originating session and return it instead.
      if(request.getRequest() instanceof MultiEditBackgroundable.SessionIdSettingGenericHttpServletRequest)
      {
        String sessionId = ((MultiEditBackgroundable.SessionIdSettingGenericHttpServletRequest) request.getRequest()).mSessionId;
        // A background request without a session id falls back to the request-scoped instance.
        if(sessionId != null)
        {
          return getSessionInfo(sessionId);
        }
      }
    }
    return sessionInfo;
  }
  
  /**
   * Gets the SessionInfo object for the session with the specified session ID.
   * @param pSessionId The session ID
   * @return the SessionInfo object
   */
  public static SessionInfo getSessionInfo(String pSessionId)
  {
    return (SessionInfo)getSessionComponent(pSessionId, "/atg/remote/assetmanager/common/service/SessionInfo");
  }
  
  /**
   * Gets the session component with the given path for the session with the given session ID.
   * @param pSessionId The session ID
   * @param pComponentPath The path of the component to return
   * @return a component at the given path, or null if not found.
   */
  public static Object getSessionComponent(String pSessionId, String pComponentPath)
  {
    try
    {
      DynamoSessionManager sessionManager = NameContextManager.getSessionManager();
      HttpSession theSession = sessionManager.getSession(pSessionId);
      Nucleus n = Nucleus.getGlobalNucleus();
      NameContext s = ServletUtil.getSessionNameContext(null, theSession, n);
      // The resolver is scoped to the target session, so session components resolve for that
      // session rather than the current request's.
      NucleusNameResolver sessionResolver = new NucleusNameResolver(n, s, s, true);
      sessionResolver.setScopeName("session", false);
      sessionResolver.setNameContext(s);
      return sessionResolver.resolveName(pComponentPath);
    } catch (Exception e)
    {
      // Any failure is logged, to the current SessionInfo if one exists and otherwise to the
      // global Nucleus, and null is returned.
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      SessionInfo sessionInfo = null;
      if(request != null)
      {
        sessionInfo = (SessionInfo) request.resolveName("/atg/remote/assetmanager/common/service/SessionInfo");
      }
      if (sessionInfo != null)
      {
        if(sessionInfo.isLoggingError())
        {
          sessionInfo.logError(null, e);
        }
      }
      else
      {
        Nucleus.getGlobalNucleus().logError(null, e);
      }
      return null;
    }
  }

  /**
   * Get the navigator context id from the navigator state, or a new random
   * context id if the state does not provide one.
   *
   * @param pState the asset selector state, may be null
   * @return java.lang.String
   */
  public static String getNavigatorContextId (AssetSelectorState pState) {

    String contextId = null;
    // first try the request context state
    if (pState!=null && pState.getContext()!=null) {
      contextId = pState.getContext().getContextId();
    }
    // if null, uuid
    if (contextId==null) {
      // A fresh random id is generated on every call without one, so two such calls never share a
      // context.
      contextId = UUID.randomUUID().toString();
    }
    return contextId;
  }

  /**
   * Get the site access info for the current user.
   *
   * @return the AssetManagerSiteAccessInfo
   */
  public static AssetManagerSiteAccessInfo getAssetManagerSiteAccessInfo() {
    DynamoHttpServletRequest request=ServletUtil.getCurrentRequest();
    if (request != null) {
      return (AssetManagerSiteAccessInfo)request.resolveName("/atg/remote/assetmanager/common/service/AssetManagerSiteAccessInfo");
    }
    return null;
  }

  /**
   * Gets the application configuration for Asset Manager.
   * @return AssetManagerConfiguration or null if application config can not
   * be found
   */
  public static AssetManagerConfiguration getAssetManagerConfiguration() {
    return (AssetManagerConfiguration) ApplicationContext.getCurrentApplicationConfiguration();
  }

  /**
   * Obtains the active configuration component representing the
   * current task, or null if not available.
   * @return a task component or null if not available
   */
  public static  TaskConfiguration getTaskConfiguration() {
    AssetManagerConfiguration amc = getAssetManagerConfiguration();
    if (amc == null) {
      return null;
    }
    ConfigurationManager cm = amc.getTaskConfigurationManager();
    if (cm == null) {
      return null;
    }
    return cm.getTaskConfiguration();
  }

  /**
   * Obtains the toolbar configuration for the left pane, or null if
   * not available.
   * @return a toolbar configuration for the left pane, or null if
   * not available
   */
  public static  ToolbarConfiguration getLeftPaneToolbarConfiguration() {
    TaskConfiguration tc = getTaskConfiguration();
    if (tc == null) {
      return null;
    }
    // The left pane is looked up by the pane id "leftPane".
    PaneConfiguration pc = tc.getPane("leftPane");
    if (pc == null) {
      return null;
    }
  	return pc.getToolbarConfiguration();
  }

  /**
   * Determines the list of normalized creatable type names, if any,
   * which have been removed from the "create" action in the left
   * pane toolbar configuration.
   * @return a set of types which have been removed as valid creation
   * types, or null if there aren't any.
   */
  static public Set<String> getTaskSpecificNonCreatableTypes() throws RepositoryException {
    ToolbarConfiguration toolbarConfig = getLeftPaneToolbarConfiguration();
    if (toolbarConfig==null) {
      return null;
    }
    Map<String, Set<String>> allRemoves = toolbarConfig.getRemoveActions();
    if (allRemoves == null) {
      return null;
    }
    // Only removals from the "create" action of the left-pane toolbar are considered.
    Set<String> fullyDefinedTypes = allRemoves.get(ToolbarUtils.TOOLBAR_TYPE_CREATE);
    if (fullyDefinedTypes == null) {
      return null;
    }
    Set<String> normalizedDisallowedTypes = new HashSet<String>();
    for (String disallowedType : fullyDefinedTypes) {
      // Configured entries may use a repository path or a repository name. Normalizing lets them
      // compare against TypeDescriptor names.
      normalizedDisallowedTypes.add(normalizeTypeName(disallowedType));
    }
    return normalizedDisallowedTypes;
  }

  /**
   * Removes all types deemed as non-creatable via the task's XML
   * configuration for create action.
   * @param pTypes a list of creatable types
   * @return the pTypes list without the entries representing non-creatable types
   */
  static public List<TypeDescriptor> removeTaskSpecificNonCreatableTypes(List<TypeDescriptor> pTypes) throws RepositoryException {
    if (pTypes == null) {
      return null;
    }
    Set<String> removeTypes = getTaskSpecificNonCreatableTypes();
    if (removeTypes==null) {
      return pTypes;
    }
    List<TypeDescriptor> returnTypes = new ArrayList<TypeDescriptor>();
    for (TypeDescriptor td : pTypes) {
      // Compared in repositoryName:itemType form, which matches the normalizeTypeName output
      // stored by getTaskSpecificNonCreatableTypes.
      if (!removeTypes.contains(td.getRepositoryName()+ServiceUtils.VIEW_MAPPED_URI_SEPARATOR+td.getItemType())) {
        returnTypes.add(td);
      }
    }
    return returnTypes;
  }

  /**
   * Returns whether there is a project in context.
   *
   * @return true if there is a project in context
   * @see SessionInfo#isProjectInContext()
   */
  public static boolean isProjectInContext() {
    // Needs a SessionInfo. getSessionInfo returns null when there is no current request.
    SessionInfo info = getSessionInfo();
    return info.isProjectInContext();
  }

  /**
   * Returns whether the project in context is editable.
   *
   * @return true if the project in context is editable
   * @see SessionInfo#isProjectEditable()
   */
  public static boolean isProjectEditable() {
    SessionInfo info = getSessionInfo();
    return info.isProjectEditable();
  }

  /**
   * Checks if data is editable.
   *
   * @param pRepository the repository to check
   * @return true if data is editable
   */
  public static boolean isDataEditable(Repository pRepository) {
    return isDataEditable(pRepository,null);
  }

  /**
   * Checks if data is editable.
   *
   * @param pRepositoryPath the path of the repository to check
   * @param pItemType the type of item to check
   * @return true if data is editable
   */
  public static boolean isDataEditable(String pRepositoryPath, String pItemType) {
    SessionInfo info = getSessionInfo();
    Repository rep = getRepositoryFromNameOrPath(pRepositoryPath);
    // A null pItemType is added as a null entry in the list.
    List<String> itemTypes = new ArrayList<String>();
    itemTypes.add(pItemType);
    return info.isDataEditable(rep, itemTypes);
  }

  /**
   * Checks if data is editable.
   *
   * @param pRepository the repository to check
   * @param pItemTypes the types of items in the repository to check
   * @return true if data is editable
   */
  public static boolean isDataEditable(Repository pRepository, List<String> pItemTypes) {
    SessionInfo info = getSessionInfo();
    return info.isDataEditable(pRepository, pItemTypes);
  }

  /**
   * Checks if data is editable.  Note that this method relies on the fact that
   * all subtypes of disallowed types are themselves disallowed.  If this
   * behavior is ever changed, this method should be refactored to account
   * for that.
   *
   * @param pItemTypes the types to check.  These are fully qualified type names
   * @return true if data is editable
   */
  public static boolean isDataEditable(Collection<String> pItemTypes) {
    SessionInfo info = getSessionInfo();
    // An empty or null collection is reported as not editable.
    if (pItemTypes == null || pItemTypes.isEmpty())
      return false;
    for (String typeName : pItemTypes)
    {
      // Retrieve the item descriptor for a type and call isDataEdiable on it
      try
      {
        // A type whose descriptor cannot be fetched is logged and skipped, so it does not make the
        // result false.
        RepositoryItemDescriptor rid = getItemDescriptor(typeName);
        if (!info.isDataEditable(rid))
          return false;
      }
      catch (Exception e)
      {
        if (info.isLoggingError())
        {
          info.logError("An error occurred while attempting to retrieve item descriptor " +
                        typeName, e);
        }
      }
    }
    return true;
  }

  public static boolean isDataEditable(Object pAsset) {
    if (pAsset instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem)pAsset;
      Repository rep = item.getRepository();
      List<String> itemType = new ArrayList<String>();
      SessionInfo info = ServiceUtils.getSessionInfo();
      try {
        // If the descriptor name cannot be read, an empty type list is passed on to SessionInfo.
        itemType.add(item.getItemDescriptor().getItemDescriptorName());
      } catch (RepositoryException e) {
        if (info.isLoggingError()) {
          info.logError(e);
        }
      }
      return info.isDataEditable(rep, itemType);
    }
    // Anything that is not a RepositoryItem is reported as editable.
    return true;
  }

  /**
   * Gets the status of the given asset within a project.
   *
   * @param pAsset the AssetWrapper to check.
   * @return The status of the asset (added, edited, conflicted) or null
   * if the asset has not changed.
   */
  public static String getAssetStatus(AssetWrapper pAsset) {
    try {
      RepositoryItem item = getAssetRepositoryItem(pAsset);
      if (item == null) {
        return null;
      }
      // Only versioned items can have a project status. Anything else returns null.
      if (pAsset.getAsset() instanceof CurrentVersionItem || 
          pAsset.getAsset() instanceof RepositoryVersionItem) {
        DevelopmentLine current = WorkingContext.getCurrentDevelopmentLine();
        VersionManagerURI vmuri = AssetUtils.createVersionManagerURI(item);
        // Outside a workspace there is no working version to inspect.
        if (!(current instanceof Workspace)) {
          //asset can't be in a project workspace
          return null;
        }
        Workspace workspace = (Workspace)current;
        WorkingVersion wv = workspace.getWorkingVersion(vmuri);
        if (wv == null) {
          //asset is not in project workspace
          return null;
        }
        // The checks run in a fixed order: added first, then edited (the working version is up to
        // date), and otherwise conflict.
        if (wv.isAdded()) {
          return ASSET_STATUS_ADDED;
        } else if (wv.isUpToDate()) {
          return ASSET_STATUS_EDITED;
        } else {
          return ASSET_STATUS_CONFLICT;
        }
      }
    } catch (RepositoryException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    } catch (VersionException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    }
     return null;
  }

  /**
   * Gets set of all the native URIs of assets contained (probably indirectly) by the current
   * Development Line (i.e. Workspace or Project).
   *
   * @return set of URIs
   */
  public static Set<String> getAssetURIsInProject() {
    Set<String> uris = new HashSet<String>();
    try {
      DevelopmentLine current = WorkingContext.getCurrentDevelopmentLine();
      if (current != null) {
        for (Object obj: current.getAssets()) {
          if (obj instanceof Asset) {
            uris.add(((Asset)obj).getURI().toString());
          }
        }
      }
    } catch (VersionException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    }
    return uris;
  }

  /**
   * Determines the logical module name (e.g. used by nucleus services) for the view mapping for a given AM component.
   * @param pContextRoot the application context root containing the module, with or without a leading "/" e.g.
   * "AssetManagerUI" or "/AssetManagerUI"
   * @param pUri the uri of a view mapped component e.g. "AssetsBeans:ViewMapped"
   * @return the logical module name of the view mapping for the component at the specified uri.
   */
  public static String getViewMappedModuleName(String pContextRoot, String pUri) {
    if (StringUtils.isEmpty(pContextRoot) || StringUtils.isEmpty(pUri)) {
      return null;
    }
    // The last separator splits module from view class, so "a:b:c" has module part "a:b". A
    // separator at position 0, at the end, or missing gives null.
    int index = pUri.lastIndexOf(VIEW_MAPPED_URI_SEPARATOR);
    if (index<1 || index>=pUri.length()-1) {
      //-1 is not found, 0 means it starts with the char
      //length-1 means if it ends in that char
      return null;
    }
    StringBuffer buf = new StringBuffer();
    if (pContextRoot.charAt(0) != '/') {
      buf.append('/');
    }
    buf.append(pContextRoot);
    // No separator is placed between the root and the module part. "AssetManagerUI" with
    // "AssetsBeans:ViewMapped" gives "/AssetManagerUIAssetsBeans".
    buf.append(pUri.substring(0,index));
    return buf.toString();
  }

  /**
   * Returns the view class portion of a view mapped URI.
   * @param pUri
   * @return the view class portion of a view mapped URI
   */
  public static String getViewMappedViewClass(String pUri) {
    if (StringUtils.isEmpty(pUri)) {
      return null;
    }
    int index = pUri.lastIndexOf(VIEW_MAPPED_URI_SEPARATOR);
    // A trailing separator returns the whole URI unchanged. A missing separator gives index -1,
    // and substring(0) also returns the whole URI. "AssetsBeans:ViewMapped" gives "ViewMapped".
    if (index>=pUri.length()-1) {
      return pUri;
    }
    return pUri.substring(index+1);
  }

  /**
   * Gets the MappedItem for an asset wrapper.
   * @param pAssetWrapper the asset
   * @return The MappedItem of the given asset.  Returns null for non-RepositoryItems
   */
  public static MappedItem getItemMapping(AssetWrapper pAssetWrapper) {
    return getItemMapping(pAssetWrapper.getContainerPath(), pAssetWrapper.getType(), pAssetWrapper, null);
  }

  /**
   * Gets the MappedItem for an asset wrapper.
   * @param pContainerPath - The container path of the asset.  This is used if
   * pAssetWrapper is null.
   * @param pItemType - The item type of the asset.  This is used if pAssetWrapper is null.
   * @param pAssetWrapper The asset. This may be null.  If it isn't null, then
   * containerPath and itemType are set from the assetWrapper.
   * @return The MappedItem of the given asset.  Returns null for non-RepositoryItems
   */
  public static MappedItem getItemMapping(String pContainerPath, String pItemType, AssetWrapper pAssetWrapper) {
    return getItemMapping(pContainerPath, pItemType, pAssetWrapper, null);
  }


  /**
   * Gets the MappedItem for an asset wrapper.
   * @param pContainerPath - The container path of the asset.  This is used if
   * pAssetWrapper is null.
   * @param pItemType - The item type of the asset.  This is used if pAssetWrapper is null.
   * @param pAssetWrapper The asset. This may be null.  If it isn't null, then
   * containerPath and itemType are set from the assetWrapper.
   * @param pMapMode the mapping mode (like "AssetManager.default"). If null then the mapping mode is read from configuration.
   * @return The MappedItem of the given asset.  Returns null for non-RepositoryItems
   */
  public static MappedItem getItemMapping(String pContainerPath, String pItemType, AssetWrapper pAssetWrapper, String pMapMode) {
    MappedItem mappedItem = null;
    try {
      // Defaults used when there is no AssetManagerConfiguration for the current application.
      String mapMode       = "AssetManager.default";
      String mappingName    = "AssetManager";
      String viewMappingFactory =        "/atg/web/viewmapping/DefaultViewMappingFactory";
      // set these configurable settings, if we have an applicationConfig object
      Object appConfig = ApplicationContext.getCurrentApplicationConfiguration();
      if (appConfig != null && appConfig instanceof AssetManagerConfiguration) {
        AssetManagerConfiguration amConfig = (AssetManagerConfiguration) appConfig;
        mapMode = amConfig.getViewMappingMode();
        mappingName = amConfig.getViewMappingName();
        viewMappingFactory = amConfig.getViewMappingFactoryPath();
        ConfigurationManager configMgr = amConfig.getTaskConfigurationManager();
        if (configMgr != null) {
          TaskConfiguration taskConfig = configMgr.getTaskConfiguration();
          // A task-specific item mapping overrides only the mode and the mapping name. The factory
          // path always comes from the application configuration.
          ItemMappingConfiguration itemMappingConfig = taskConfig.getItemMappingConfiguration(pItemType, pContainerPath, mapMode);
          if (itemMappingConfig != null) {
            mapMode = itemMappingConfig.getViewMappingMode();
            mappingName = itemMappingConfig.getItemMappingName();
          }
        }
      }
      //both modes need to be the same for editing since create doesn't readonly check!
      String readOnlyMode = mapMode;
      RepositoryItem repItem = null;

      // Without a factory path no mapper can be built. The method returns here before any cache
      // lookup or store.
      if (viewMappingFactory == null) {
        return null;
      }
       
      String itemType = pItemType;
      String containerPath = pContainerPath;

      // When a wrapper is given, its item supplies the container path and type, which then feed
      // the cache key. The cast assumes the wrapped asset is a RepositoryItem.
      if (pAssetWrapper != null) {
        // the wrapped asset is expected to be a RepositoryItem
        repItem = (RepositoryItem) pAssetWrapper.getAsset();
        containerPath = ((GenericService)repItem.getRepository()).getAbsoluteName();
        itemType = repItem.getItemDescriptor().getItemDescriptorName();
      }

      // an explicit mapping mode overrides the configured one
      if (pMapMode != null) {
        // An explicit pMapMode replaces both the edit mode and the read-only mode handed to
        // createItemMapper, so the two stay the same.
        mapMode = pMapMode;
        readOnlyMode = pMapMode;
      }

      // get IM from cache, could be null (but still cached)
      boolean useCache = true;
      String itemMappingCacheKey = null;
      List<String> mappingCacheExcludedRepositories = null;
      if (getSessionInfo()!=null) {
        mappingCacheExcludedRepositories = getSessionInfo().getMappedItemCacheExcludedRepositories();
      }
      // The cache is used only when there is a SessionInfo, it supplies an exclusion list, and
      // this repository is not on that list. A null exclusion list therefore disables caching
      // altogether.
      if (mappingCacheExcludedRepositories==null || mappingCacheExcludedRepositories.contains(containerPath) || getSessionInfo()==null) {
          useCache = false;
        }
      if (useCache) {
        // The key holds every input that changes the mapping. For example:
        // AssetManager.default:AssetManager:/atg/web/viewmapping/DefaultViewMappingFactory:/atg/commerce/catalog/ProductCatalog:product.
        itemMappingCacheKey = mapMode+":"+mappingName+":"+viewMappingFactory+":"+containerPath+":"+itemType;
        mappedItem = getSessionInfo().getMappedItemCache().get(itemMappingCacheKey);
        if (mappedItem != null) {
          return mappedItem;
        }
      }

      // if not already cached, construct a new item mapping
      // the recommendation is to use the cache instead of having unnecessary item mapping construction

      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      ViewMappingFactory factory = null;
      if (request != null) {
        factory = (ViewMappingFactory) request.resolveName(viewMappingFactory);
      }
      ItemMapper mapper = null;
      if (factory != null) {
        if (repItem != null) {
          mapper = factory.createItemMapper(request, null, repItem, mapMode, null, readOnlyMode, mappingName, null, null);
        } else {
          // With no item, the mapper is built from the type arguments as passed in, not from the
          // values derived for the cache key.
          mapper = factory.createItemMapper(request, null, pContainerPath, pItemType, mapMode, null, readOnlyMode, mappingName, null, null);
        }
      }
      if (mapper != null) {
        mapper.setShowDefault(true);
        mapper.setShowExpert(true);
        mapper.setTransient(false);
        mappedItem = factory.createMappedItem(mapper);
        // A mapped item that reports itself unmapped is treated like no mapping at all.
        if (! mappedItem.isMapped()) {
          mappedItem = null;
        }
      }

      // cache even if mapped item is null (happens whenever item mapping is not mapped nor readonly)
      // the mappedItem could still be calculated with the engine and otherwise it would not be cached!
      if (useCache) {
        // A null result is stored too, so an unmappable type is not rebuilt on every call. Because
        // get also returns null for a miss, a stored null is still rebuilt on the next lookup.
        getSessionInfo().getMappedItemCache().put(itemMappingCacheKey, mappedItem);
      }

    } catch (Exception e) {
      // Any failure is logged and whatever was built so far is returned, often null.
      ServiceUtils.logErrorInSessionInfo(null, e);
    }
    return mappedItem;
  }

  /**
   * Gets the MappedPropertyView for an asset's propertyName.
   *
   * @param pAssetWrapper the asset
   * @param pPropertyName the property
   * @return the MappedPropertyView for an asset's propertyName
   */
  public static MappedPropertyView getMappedPropertyView(AssetWrapper pAssetWrapper, String pPropertyName) {
    return getMappedPropertyView(pAssetWrapper.getContainerPath(), pAssetWrapper.getType(), pAssetWrapper, pPropertyName);
  }

  /**
   * Gets the MappedPropertyView for an asset's propertyName.
   *
   * @param pContainerPath - The container path of the asset.  This is used if
   * pAssetWrapper is null.
   * @param pItemType - The item type of the asset.  This is used if pAssetWrapper is null.
   * @param pAssetWrapper - The asset. This may be null.  If it isn't null, then
   * containerPath and itemType are set from the assetWrapper.
   * @param pPropertyName the property
   * @return the MappedPropertyView for an asset's propertyName
   */
  public static MappedPropertyView getMappedPropertyView(String pContainerPath, String pItemType, AssetWrapper pAssetWrapper, String pPropertyName) {
    MappedItem mappedItem = ServiceUtils.getItemMapping(pContainerPath, pItemType, pAssetWrapper);
    //iterate over Views to find if one of the prop views
    //in the view's property mappings matches this property
    RepositoryItemDescriptor itemDesc = null;
    try {
      // A lookup failure is logged and the search continues with a null descriptor.
      itemDesc = ServiceUtils.getItemDescriptor(pContainerPath, pItemType);
    } catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    return getMappedPropertyView(itemDesc, mappedItem, pPropertyName);
  }

  /**
   * Gets the MappedPropertyView for an asset's propertyName.
   *
   * @param pItemDesc the item desc of the MappedItem
   * @param pMappedItem the mapped item
   * @param pPropertyName the property
   * @return the MappedPropertyView for an asset's propertyName.  Null if there
   * was an error or if no view exists for the property
   */
  public static MappedPropertyView getMappedPropertyView(RepositoryItemDescriptor pItemDesc,
      MappedItem pMappedItem, String pPropertyName) {
    try {
      Iterator iter = pMappedItem.getViewMappings().iterator();
      MappedPropertyView explicitPropView = null;
      MappedPropertyView defaultPropView = null;
      // The tab filter is resolved from the current request, so this method needs one.
      TabPropertyFilter tabPropertyFilter = (TabPropertyFilter) ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/editor/service/TabPropertyFilter");
      List properties = tabPropertyFilter.getAssetProperties(null, pItemDesc);

      while (iter.hasNext()) {
        MappedItemView view = (MappedItemView) iter.next();
        // defaultPropView keeps the last view that maps the property at all. It is returned only
        // when no view also lists the property on its tab.
        MappedPropertyView thisPropView = view.getPropertyMappings().get(pPropertyName);
        if (thisPropView != null) {
          defaultPropView = thisPropView;
        }
        // A view that maps the property and whose tab filter also lists it is returned at once.
        List<TabPropertyFilter.PropertyDescriptorWrapper> tabProperties = tabPropertyFilter.filterProperties(null, pItemDesc, properties, view, pMappedItem);
        for (int i=0; tabProperties !=null && i<tabProperties.size(); i++) {
          if (tabProperties.get(i).getPropertyDescriptor().getName().equals(pPropertyName)) {
            explicitPropView = view.getPropertyMappings().get(pPropertyName);
            if (explicitPropView != null) {
              return explicitPropView;
            }
          }
        }
      }
      return defaultPropView;
    } catch (ItemMappingException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
      return null;
    }
  }

  /**
   * Returns null for other repository kinds, and callers then run without a transaction.
   */
  public static TransactionManager getRepositoryTransactionManager(Repository pRepository) {
    if (pRepository instanceof RepositoryImpl) {
      return ((RepositoryImpl)pRepository).getTransactionManager();
    } else if (pRepository instanceof GenericSecuredRepository) {
      return ((GenericSecuredRepository)pRepository).getTransactionManager();
    } else {
      return null;
    }
  }

  /**
   * Gets the display name of the given property descriptor.
   * @param pPropertyDescriptor
   * @return the DisplayName
   */
  public static String getPropertyDisplayName(DynamicPropertyDescriptor pPropertyDescriptor) {

    return pPropertyDescriptor.getDisplayName();
  }

  /**
   * Helper function since the getPropertyDisplayName call
   * is frequently used, and this significantly simpifies things.
   * @param pRepositoryPath the string repository path (see ServiceUtils getRepositoryPathFor... methods)
   * @param pRepositoryItemType the type (not fully qualified, no module prefix)
   * @param pPropertyName the name of the property for which the display name is being retrieved
   * @return the display name for the specified property
   * @throws atg.repository.RepositoryException
   */
  public static String getPropertyDisplayName(String pRepositoryPath, String pRepositoryItemType, String pPropertyName) throws RepositoryException {
    // Unwraps, since the two-argument getItemDescriptor does.
    RepositoryItemDescriptor itemDescriptor = getItemDescriptor(pRepositoryPath, pRepositoryItemType);
    if (itemDescriptor != null) {
      DynamicPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) itemDescriptor.getPropertyDescriptor(pPropertyName);
      return getPropertyDisplayName(propDesc);
    }
    return null;
  }

  /**
   * Obtains whether the property within its own repository
   * declares itself required.  Note that this does not take
   * into account any task or view specific situations where
   * a required property may be commented out simply for that 
   * context (or any other such context).
   * @param pPropertyDesc
   * @return true if the property is declared required, false
   * otherwise.
   */
  public static boolean isPropertyUIRequired(DynamicPropertyDescriptor  pPropertyDesc) {
    String uiRequired = (String)pPropertyDesc.getValue("uirequired");
    // the repo can have it either way..
    boolean required = pPropertyDesc.isRequired();
    // but the uiRequired trumps all!
    if (uiRequired!=null) {
      // Only the exact strings "true" and "false" override the repository's own setting. Any other
      // value, such as "TRUE", leaves the repository setting in force.
      if (uiRequired.equals("false")) {
        required = false;
      } else if (uiRequired.equals("true")) {
        required = true;
      }
    }
    return required;
  }

  /**
   * Obtains whether the property's view mapping says the property is required
   * @param pItemDesc the item descriptor for the specified mapped item
   * @param pMappedItem the mapped item
   * @param pPropertyName the unqualified property name (i.e. without the item
   * descriptor name prefix).
   * @return true if the view mapping declares the property is required
   */
  public static boolean isPropertyRequiredInViewMapping(RepositoryItemDescriptor pItemDesc, MappedItem pMappedItem, String pPropertyName) {
    String mapMode = "AssetManager.default";
    MapMode mode = ItemMapper.getModeFromString(mapMode);
    // The mode name is fixed. A null mode means "AssetManager.default" is unknown, and the
    // property is reported as not required.
    if (mode==null) {
      return false;
    }
    MappedPropertyView propertyView = getMappedPropertyView(pItemDesc, pMappedItem, pPropertyName);
    return propertyView==null ? false : "true".equals(propertyView.getAttributes().get("required"));
  }

  /**
   * Provides direct access to the value of the repository property designated
   * as containing version value.  This is particularly useful using the GSA.
   * 
   * @param pItem the repository item to be queried.
   * @return the <code>String</code> value of the property or <code>null</code> if
   *  the item type has no version property defined.
   */
  public static String getVersionPropertyVersion(RepositoryItem pItem) {
    Number version=null;
    RepositoryItemDescriptor itemDesc = null;
    if (pItem == null) return null;

    try {
      // Secured items expose their original descriptor so that the GSA check below can see the
      // underlying type.
      if (pItem instanceof GenericSecuredMutableRepositoryItem) {
        itemDesc = ((GenericSecuredMutableRepositoryItem)pItem).getOriginalItemDescriptor();
      } else {
        itemDesc = pItem.getItemDescriptor();
      }
    } catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    // Only GSA descriptors carry a version property. Other repositories always give null.
    if (itemDesc instanceof GSAItemDescriptor) {
      RepositoryPropertyDescriptor versionPropertyDescriptor = ((GSAItemDescriptor)itemDesc).getVersionProperty();
      if (versionPropertyDescriptor != null) {
        // The version property is expected to hold a Number, and its toString form is returned.
        version = (Number)pItem.getPropertyValue(versionPropertyDescriptor.getName());
      }
    }

    if (version!=null) {
      return version.toString();
    }
    else return null;
  }

  /**
   * Gets a list of the fully qualified names of all subtypes of the given type.
   * @param pDesc the parent item descriptor
   * @param pCreatableOnly if true only include types which support create operations
   * @return a sorted list of the fully qualified names of all subtypes of the given type.
   * @throws atg.repository.RepositoryException if there is an error
   */
  public static List<TypeDescriptor> getSubTypes(RepositoryItemDescriptor pDesc, boolean pCreatableOnly) throws RepositoryException {
    List<TypeDescriptor> subTypes = new ArrayList<TypeDescriptor>();
    if (pDesc == null) {
      return subTypes;
    }
    Repository rep = pDesc.getRepository();
    // A composite descriptor lists its members by name. They are recursed into in configured order
    // and are not sorted.
    if (pDesc instanceof CompositeItemDescriptor) {
      String[] names = ((CompositeItemDescriptor)pDesc).getItemDescriptorNames();
      if (names != null && names.length > 0) {
        // iterate subtypes from the configuration
        for (String name: names) {
          RepositoryItemDescriptor subDesc = rep.getItemDescriptor(name);
          subTypes.addAll(getSubTypes(subDesc,pCreatableOnly));
        }
      }
      if (!pCreatableOnly || SecurityUtils.isCreatableType(pDesc)) {
        TypeDescriptor td = getTypeDescriptor(pDesc);
        // add parent type as first element
        subTypes.add(0, td);
      }
    } else {
      // Non-composite descriptors are expected to unwrap to GSA descriptors, which are the ones
      // that can have subtypes.
      GSAItemDescriptor itemDesc = (GSAItemDescriptor)Utils.unwrapItemDescriptor(pDesc);
      if (itemDesc != null) {
        // Must be a GSA item desc, because other repo types can't have derived types
        GSAItemDescriptor[] subDescs = itemDesc.getSubTypeDescriptors();
        // Since subtypes are immediate subtypes we need to call getSubTypes
        // on each to get the rest.
        for (GSAItemDescriptor subDesc: subDescs) {
          RepositoryItemDescriptor wrappedDesc = rep.getItemDescriptor(subDesc);
          subTypes.addAll(getSubTypes(wrappedDesc, pCreatableOnly));
        }
        // Keep the types sorted by display names
        String[] displayNames = new String[subTypes.size()];
        // Each type is keyed by its display name, falling back to its item type name when the
        // display name is blank. The types are then rebuilt in sorted display-name order, so the
        // order from the recursive calls is discarded.
        Map<String,TypeDescriptor> nameMap = new HashMap<String, TypeDescriptor>();
        int i = 0;
        for (TypeDescriptor desc : subTypes) {
          String displayName = desc.getItemTypeDisplayName();
          if (StringUtils.isBlank(displayName)) {
            displayName = desc.getItemType();
          }
          displayNames[i++] = displayName;
          nameMap.put(displayName, desc);
        }
        Arrays.sort(displayNames);
        subTypes.clear();
        for (String name: displayNames) {
          // Two subtypes with the same display name share one map key, and only one entry remains.
          // The null check skips the second occurrence of that name in the sorted array once its
          // entry has been removed.
          if (nameMap.get(name) != null) {
            subTypes.add(nameMap.remove(name));
          }
        }
        // The parent is added after sorting so that it always stays first.
        if (!pCreatableOnly || SecurityUtils.isCreatableType(pDesc)) {
          TypeDescriptor td = getTypeDescriptor(itemDesc);
          // add parent type as first element
          subTypes.add(0, td);
        }
      }
    }
    // Task-specific exclusions are applied at every level of the recursion, so an excluded type
    // never reaches a caller.
    if (pCreatableOnly) {
      subTypes = removeTaskSpecificNonCreatableTypes(subTypes);
    }
    return subTypes;
  }

  /**
   * @param pFullType the full type (i.e. DCS:product)
   * @param pCreateableTypesOnly If true, then only creatable types are returned.
   * @return the sub type names that this type supports, includes the pFullType as the
   * first item in the list.
   * @throws atg.repository.RepositoryException if there is an error
   */
  public static List<TypeDescriptor> getSubTypeNamesForFullType(String pFullType, boolean pCreateableTypesOnly) throws RepositoryException {
    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pFullType);
    return ServiceUtils.getSubTypes(desc,pCreateableTypesOnly);
  }

  /**
   * Get a list of TypeDescriptors of the super-types of the given type.  The type names provided should be
   * fully qualified, with the repository path followed by a ':' and then the type name
   * (i.e., /atg/commerce/dcs/DCS:product)
   * @param pFullType the type
   * @return the super-type items
   * @throws atg.repository.RepositoryException if there is an error
   */
  public static List<TypeDescriptor> getSuperTypesForType(String pFullType) throws RepositoryException {
    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pFullType);
    return ServiceUtils.getSuperTypesForType(desc);
  }

  /**
   * Get a list of TypeDescriptors of the super-types of the given type.
   * @param pItemDesc the item
   * @return the super-type items
   * @throws atg.repository.RepositoryException if there is an error
   */
  public static List<TypeDescriptor> getSuperTypesForType(RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    List<TypeDescriptor> superTypes = new ArrayList<TypeDescriptor>();
    if (pItemDesc == null) {
      return superTypes;
    }
    // Unwrapped first, because secured wrappers are not GSAItemDescriptor instances and the loop
    // below would stop at once.
    pItemDesc = getUnwrappedItemDescriptor(pItemDesc);
    // The loop walks up through GSA supertypes only and stops at the first descriptor without a
    // parent. For a chain A <- B <- C, passing C gives [A, B]. The type itself is never included.
    while (pItemDesc != null && pItemDesc instanceof GSAItemDescriptor) {
      pItemDesc = ((GSAItemDescriptor)pItemDesc).getSuperTypeDescriptor();
      if (pItemDesc == null) {
        break;
      }
      TypeDescriptor td = getTypeDescriptor(pItemDesc);
      // add each ancestor as first element so that the root type comes first and the immediate parent last
      superTypes.add(0, td);
    }
    return superTypes;
  }

  /**
   * Get the root supertype name for the input type, or the type itself if it has no parent class.
   *
   * @param pRepositoryPath The repository path or name
   * @param pTypeName the type to query
   * @return the name of the super type.
   * @throws atg.repository.RepositoryException
   */
  public static String getSuperTypeForType(String pRepositoryPath, String pTypeName) throws RepositoryException {
    RepositoryItemDescriptor itemDesc = ServiceUtils.getItemDescriptor(pRepositoryPath, pTypeName, true);
    if (itemDesc == null) {
      return null;
    }
    boolean foundSuperType = false;
    // Climbs to the root GSA type. A type with no supertype, or one that is not a GSA descriptor,
    // returns its own name.
    while (!foundSuperType){
      // If this is a GSAItemDescriptor, we must check to see if it has a super type.
      // Otherwise, we can just return the given item's name;
      if (!(itemDesc instanceof GSAItemDescriptor) || ((GSAItemDescriptor)itemDesc).getSuperTypeDescriptor() == null) {
        foundSuperType = true;
      } else {
        itemDesc = ((GSAItemDescriptor)itemDesc).getSuperTypeDescriptor();
      }
    }
    return itemDesc.getItemDescriptorName();
  }

  /**
   * @param pTypeName A DCS repository and module qualified string:
   * something like /atg/commerce/dcs/DCS:product OR
   * like /atg/commerce/DCS:product
   *
   * @return the type descriptor
   * @throws atg.repository.RepositoryException
   */
  public static TypeDescriptor getTypeDescriptor(String pTypeName) throws RepositoryException {
    return getTypeDescriptor(ServiceUtils.getItemDescriptor(pTypeName));
  }

  /**
   * @param pItemDescriptor the {@link RepositoryItemDescriptor} which describes the type
   * @return the {@link TypeDescriptor} for the {@link RepositoryItemDescriptor}
   */
  public static TypeDescriptor getTypeDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    if (pItemDescriptor == null) {
      return null;
    }
    Repository rep = pItemDescriptor.getRepository();
    TypeDescriptor td = new TypeDescriptor();
    td.setItemType(pItemDescriptor.getItemDescriptorName());
    td.setItemTypeDisplayName(RepositoryUtils.getItemDescriptorDisplayName(pItemDescriptor));
    td.setRepositoryName(rep.getRepositoryName());
    // The repository must be a GenericService to supply its absolute Nucleus path.
    td.setRepositoryPath(((GenericService)rep).getAbsoluteName());
    if (pItemDescriptor instanceof CompositeItemDescriptor) {
      td.setNewDisplayName(((CompositeItemDescriptor)pItemDescriptor).getNewDisplayName());
      td.setCreateDisplayName(((CompositeItemDescriptor)pItemDescriptor).getCreateDisplayName());
    } else {
      // Non-composite descriptors must be GSA descriptors or secured wrappers of them. Otherwise
      // getUnwrappedGSAItemDescriptor returns null.
      td.setNewDisplayName(getUnwrappedGSAItemDescriptor(pItemDescriptor).getNewDisplayName());
      td.setCreateDisplayName(getUnwrappedGSAItemDescriptor(pItemDescriptor).getCreateDisplayName());
    }
    return td;
  }

  /**
   * @param pTypeDescriptor the {@link TypeDescriptor} whose normalized type
   *  is to be returned
   * @return the normalized type name for the {@link TypeDescriptor}
   * @throws atg.repository.RepositoryException
   */
  public static String getNormalizedType(TypeDescriptor pTypeDescriptor) throws RepositoryException {
    if (pTypeDescriptor != null) {
      return pTypeDescriptor.getRepositoryName() + ServiceUtils.VIEW_MAPPED_URI_SEPARATOR + pTypeDescriptor.getItemType();
    }
    return null;
  }

  /**
   * @param pTypeDescriptor the {@link TypeDescriptor} which will be used to retrieve the {@link RepositoryItemDescriptor}
   * @return the {@link RepositoryItemDescriptor} for the {@link TypeDescriptor}
   * @throws atg.repository.RepositoryException
   */
  public static RepositoryItemDescriptor getItemDescriptor(TypeDescriptor pTypeDescriptor) throws RepositoryException {
    if (pTypeDescriptor != null) {
      String typename = pTypeDescriptor.getRepositoryName() + ServiceUtils.VIEW_MAPPED_URI_SEPARATOR + pTypeDescriptor.getItemType();
      return getItemDescriptor(typename);
    }
    return null;
  }

  /**
   * Given the normalized type name of a property, returns the repository path
   * (i.e. "/atg/commerce/catalog/catalogTools")
   *
   * @param pFullType the full type name
   * @return the container path for the full type name (i.e. /atg/commerce/catalog/catalogTools)
   */
  public static String getContainerPathFromFullType(String pFullType) {
    if (pFullType != null) {
      // Splits at the first separator. "/atg/commerce/catalog/ProductCatalog:product" gives
      // "/atg/commerce/catalog/ProductCatalog". A string without a separator is returned whole.
      int splitIndex = pFullType.indexOf(ServiceUtils.VIEW_MAPPED_URI_SEPARATOR);
      if (splitIndex!=-1) {
        return pFullType.substring(0,splitIndex);
      }
    }
    return pFullType;
  }

  /**
   * Given the normalized type name of a property, returns the type name
   *
   * @param pFullType the full type name
   * @return the type part of the full type name
   */
  public static String getTypeFromFullType(String pFullType) {
    if (pFullType != null) {
      // Splits at the first separator. "DCS:product" gives "product", and a string without a
      // separator is returned whole.
      int splitIndex = pFullType.indexOf(ServiceUtils.VIEW_MAPPED_URI_SEPARATOR);
      if (splitIndex!=-1) {
        return pFullType.substring(splitIndex+1);
      }
    }
    return pFullType;
  }

  /**
   * @param pType the string to test
   * @return Returns true if the given string is a valid fully
   * qualified type string
   */
  public static boolean isFullTypeString(String pType) {
    // Only the presence of a colon is checked. Whether the type exists is not.
    if (pType != null && pType.indexOf(":") != -1) {
      return true;
    }
    return false;
  }

  /**
   * @param pType the string to test
   * @return Returns true if the given string is a valid fully
   * qualified type property name string
   */
  public static boolean isFullTypePropertyString(String pType) {
    if (pType != null && pType.indexOf(":") != -1 && pType.indexOf(".") != -1) {
      return true;
    }
    return false;
  }

  /**
   * Given a string for a fully qualified property,
   * it returns the property portion of the string
   *
   * @param pFullTypePropertyString the string
   * @return property the property
   */
  public static String getPropertyFromFullTypePropertyString(String pFullTypePropertyString) {
    if (pFullTypePropertyString != null) {
      // Splits at the first dot. "DCS:product.parentCategory.displayName" gives
      // "parentCategory.displayName".
      int splitIndex = pFullTypePropertyString.indexOf(".");
      if (splitIndex!=-1) {
        return pFullTypePropertyString.substring(splitIndex+1);
      }
    }
    return pFullTypePropertyString;
  }

  /**
   * Given a string for a fully qualified property,
   * it returns the full module type portion of the string
   *
   * @param pFullTypePropertyString the string
   * @return property the property
   */
  public static String getFullTypeFromFullTypePropertyString(String pFullTypePropertyString) {
    if (pFullTypePropertyString != null) {
      // Splits at the first dot. "DCS:product.displayName" gives "DCS:product".
      int splitIndex = pFullTypePropertyString.indexOf(".");
      if (splitIndex!=-1) {
        return pFullTypePropertyString.substring(0,splitIndex);
      }
    }
    return pFullTypePropertyString;
  }

  /**
   * @param pItemDesc the itemdescriptor of the item who's property is being tested
   * @param pPropertyName the literal property name
   * @return Returns true if the given property descriptor is a queryable String type property
   * @throws RepositoryException the repository exception
   * @throws IntrospectionException the introspection exception
   */
  public static boolean isQueryableStringProperty(RepositoryItemDescriptor pItemDesc, String pPropertyName) throws RepositoryException, IntrospectionException {
    DynamicPropertyDescriptor propdesc = getPropertyDescriptor(getNormalizedType(pItemDesc), pPropertyName);
    if(propdesc==null) {
      return false;
    }
    Class type = propdesc.getPropertyType();
    boolean isString = String.class.isAssignableFrom(type);
    boolean isQueryable = true;
    // Descriptors that are not repository property descriptors count as queryable.
    if(propdesc instanceof RepositoryPropertyDescriptor && !(((RepositoryPropertyDescriptor) propdesc).isQueryable())) {
      isQueryable = false;
    }
    return (isString && isQueryable);
  }

  /**
   * Determines if a property refers to ordered set.  In the first implementation,
   * this will be true for multi value properties which are arrays or which
   * otherwise derive from <code>List</code>.
   * @param pParent the parent item
   * @param pPropertyName the property to check
   * @return true if the property contains
   * @throws RepositoryException if the repository has a problem
   */
  public static boolean isOrderedProperty(RepositoryItem pParent, String pPropertyName) throws RepositoryException {
    RepositoryItemDescriptor parentDesc = pParent.getItemDescriptor();
    return isOrderedProperty(parentDesc, pPropertyName);
  }

  /**
   * Determines if a property refers to ordered set.  In the first implementation,
   * this will be true for multi value properties which are arrays or which
   * otherwise derive from <code>List</code>.
   * @param pParentDescriptor the parent item descriptor
   * @param pPropertyName the property to check
   * @return true if the property contains
   * @throws RepositoryException if the repository has a problem
   */
  public static boolean isOrderedProperty(RepositoryItemDescriptor pParentDescriptor, String pPropertyName) throws RepositoryException {
    RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) pParentDescriptor.getPropertyDescriptor(pPropertyName);
    if (childPropDesc.getPropertyType().isArray()) {
      return true;
    } else if (childPropDesc.getPropertyType().isAssignableFrom(Collections.EMPTY_LIST.getClass())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Determines if a property prohibits duplicate values.  Only properties
   * backed by a <code>GSAPropertyDescriptor</code> can prohibit duplicates.
   * @param pParent the parent item
   * @param pPropertyName the property to check
   * @return true if the property prohibits duplicates
   * @throws RepositoryException if the repository has a problem
   */
  public static boolean isProhibitDuplicatesProperty(RepositoryItem pParent, String pPropertyName) throws RepositoryException {
    RepositoryItemDescriptor parentDesc = pParent.getItemDescriptor();
    RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);
    if(childPropDesc instanceof RepositoryPropertyDescriptor) {
      RepositoryItemDescriptor itemDesc = childPropDesc.getItemDescriptor();
      // Secured descriptors are swapped for the underlying repository's descriptor, since only a
      // GSAPropertyDescriptor carries the prohibit-duplicates flag.
      if(itemDesc instanceof SecuredRepositoryItemDescriptor){
        Repository repository = itemDesc.getRepository();
        if(repository instanceof GenericSecuredRepository){
          repository = ((GenericSecuredRepository)repository).getRepository();
        }
        itemDesc = repository.getItemDescriptor(itemDesc.getItemDescriptorName());
        
        childPropDesc = (RepositoryPropertyDescriptor)itemDesc.getPropertyDescriptor(childPropDesc.getName());
      }
    }
    // Any other descriptor kind reports false, which means duplicates are allowed.
    if (childPropDesc instanceof GSAPropertyDescriptor) {
      return ((GSAPropertyDescriptor)childPropDesc).isProhibitDuplicates();
    } else {
      return false;
    }
  }

  /**
   * Returns a name for the Identity Property of
   * a given type (if there is one).
   *
   * @param pItemDesc a repository item descriptor
   * @return the name for the Identity property of the given
   * item descriptor
   */
  public static String getIdPropertyName(RepositoryItemDescriptor pItemDesc) {
    try {
      GSAItemDescriptor gsadesc = null;
      // Wrapped descriptors are unwrapped first. The result is expected to be a GSA descriptor.
      if (pItemDesc instanceof GSAItemDescriptor) {
        gsadesc =(GSAItemDescriptor)pItemDesc;
      }
      else {
        RepositoryItemDescriptor unwrapped = RepositoryUtils.unwrapItemDescriptor(pItemDesc);
        gsadesc = (GSAItemDescriptor) unwrapped;
      }
      if (gsadesc == null) {
        return null;
      }
      GSAPropertyDescriptor gsaprop = gsadesc.getIdProperty();
      if(gsaprop == null) {
        return null;
      }
      return gsaprop.getName();
    }
    catch (RepositoryException e) {
      if (getSessionInfo().isLoggingDebug()) {
        getSessionInfo().logDebug(e);
      }
    }
    return null;
  }

  /**
   * Returns the name of the property designated as the display name
   * property (if defined) for the specified repository item descriptor.
   * @param pItemDesc the repository item descriptor
   * @return the property name or <code>null</code> if none is defined
   */
  public static String getDisplayNamePropertyName(RepositoryItemDescriptor pItemDesc) {
    RepositoryPropertyDescriptor rpd = pItemDesc.getDisplayNameProperty();
    if (rpd != null) {
      return rpd.getName();
    }
    return null;
  }

  /**
   * Tests if the given URI's "normalized item type" is of a type a given
   * normalized Asset type.  If the test type is for a subtype of the item type then
   * this method will return false.  Note:  This method performs no caching, nor
   * does it perform any cross-repository support.
   * @param pItemURI a java.lang.String containing a URI referencing a repository item
   * @param pTestTypeName a java.lang.String containing a normalized Asset type
   * @return true if the given URI is of the type named by pTestTypeDesc, otherwise false
   * @throws atg.repository.RepositoryException if there was an error calling internal 
   * repository APIs in order to retrieve the itemdescriptor for the test type name
   * or the item itself
   */
  public static boolean isItemOfType(String pItemURI, String pTestTypeName) throws RepositoryException {
    if(pItemURI==null) {
      return false;
    }
    
    String type = getNormalizedTypeFromURI(pItemURI);
    RepositoryItemDescriptor itemdesc = getItemDescriptor(type);
    RepositoryItemDescriptor testdesc = getItemDescriptor(pTestTypeName);
    return RepositoryUtils.isTypeOfItemDesc(itemdesc, testdesc);
  }
  
 /**
  * Tests if the given item is of a type a given
  * normalized Asset type.  If the test type is for a subtype of the item type then
  * this method will return false.  Note:  This method performs no caching, nor
  * does it perform any cross-repository support.
  * @param pItem the RepositoryItem to query
  * @param pTestTypeName the name fo the type to test.
  * @return true if the given item is of the type named by pTestTypeDesc, otherwise false
  * @throws atg.repository.RepositoryException if there was an error calling internal 
  * repository APIs in order to retrieve the itemdescriptor for the test type name
  * or the item itself
  */
  public static boolean isItemOfType(RepositoryItem pItem, String pTestTypeName) throws RepositoryException {
    if (pItem==null) {
      return false;
    }
    // pTestTypeName is an item type in the item's own repository, not a normalized type.
    if ( pItem.getRepository().getItemDescriptor(pTestTypeName) == null)
      return false;
    RepositoryItemDescriptor testdesc = getUnwrappedItemDescriptor(pItem.getRepository().getItemDescriptor(pTestTypeName));
    return ServiceUtils.isItemOfType(pItem, testdesc);
  }
  
  
  /**
   * Tests if the given URI's "normalized item type" is of a type a given
   * normalized Asset type.  If the test type is for a subtype of the item type then
   * this method will return false.  Note:  This method performs no caching, nor
   * does it perform any cross-repository support.
   * @param pItem the repository item
   * @param pTestType the RepositoryItemDescriptor of the test type name
   * @return true if the given item is of the type named by pTestTypeDesc, otherwise false
   * @throws atg.repository.RepositoryException if there was an error calling internal 
   * repository APIs in order to retrieve the itemdescriptor for the test type name
   * or the item itself
   */
  public static boolean isItemOfType(RepositoryItem pItem, RepositoryItemDescriptor pTestType) throws RepositoryException {
    if (pItem==null) {
      return false;
    }
   
    RepositoryItemDescriptor itemdesc = getUnwrappedItemDescriptor(pItem.getItemDescriptor());
    RepositoryItemDescriptor testdesc = getUnwrappedItemDescriptor(pTestType);
    return RepositoryUtils.isTypeOfItemDesc(itemdesc, testdesc);
  }

  /**
   * Converts a property name into a fully qualified version.  A normalized property name
   * looks like: ContainerName:ItemTypeName.PropertyName where ItemTypeName is not fully qualified.
   *
   * @param pItemTypeName A fully qualified type string
   * @param pPropertyName the human readable property name.
   * @return the normalized property name, null if unestablished
   * @throws RepositoryException if pPropertyName was not found in the given context
   * @throws IntrospectionException if there is a problem
   */
  public static String getNormalizedPropertyName(String pItemTypeName, String pPropertyName) throws RepositoryException, IntrospectionException {
    if (pItemTypeName==null || pPropertyName==null) {
      return null;
    }

    RepositoryItemDescriptor itemDesc = ServiceUtils.getItemDescriptor(pItemTypeName);
    DynamicPropertyDescriptor dpd = null;
    // if it's a subproperty of another property, we have to look in the component item descriptor beaninfo for it.
    boolean isSubProperty = (pPropertyName.indexOf(".")!=-1);
    // Only two levels are handled here: for "a.b", the bean info of property a supplies b.
    if (isSubProperty) {
      String[] subPropertyString = StringUtils.splitStringAtString(pPropertyName, ".");
      DynamicPropertyDescriptor parentProperty = itemDesc.getPropertyDescriptor(subPropertyString[0]);
      // get the property descriptor
      DynamicBeanInfo parentItem = parentProperty.getPropertyBeanInfo();
      dpd= parentItem.getPropertyDescriptor(subPropertyString[1]);
    } else {
      dpd = itemDesc.getPropertyDescriptor(pPropertyName);
    }
    // Be sure to use the itemDesc here, and not itemType, because this will be fully qualified
    return getNormalizedType(itemDesc) + "." + dpd.getName();
  }


  /**
   * Converts a property name into a fully qualified version.  A normalized property name
   * looks like: ContainerName:ItemTypeName.PropertyName where ItemTypeName is not fully qualified.
   *
   * @param pRepItem the RepositoryItem of which this property is a part.  It is needed because if the property
   * name is in dotted notation, then this RepositoryItem is necessary particularly to assert its type, when 
   * that type may have changed because a URI was used to set the property value.
   * @param pPropertyName the human readable property name.
   * @return the normalized property name, null if unestablished
   * @throws RepositoryException if pPropertyName was not found in the given context
   * @throws IntrospectionException if there is a problem
   * @throws AssetResolverException
   */
  public static String getNormalizedPropertyName(RepositoryItem pRepItem, String pPropertyName) throws RepositoryException, IntrospectionException, AssetResolverException {

    if (pRepItem == null || pPropertyName == null) {
      return null;
    }
    String propertyName = pPropertyName;
    RepositoryItem repItem = pRepItem;

    // Splits at the last dot. For "parentCategory.displayName", "parentCategory" is read from the
    // item, and if it holds an item, "displayName" is normalized against that item's own type.
    final int lastIndex = pPropertyName.lastIndexOf(".");
    if (lastIndex != -1) {
      String subProp1 = pPropertyName.substring(0, lastIndex);
      String subProp2 = pPropertyName.substring(lastIndex + 1);

      Object value = getPropertyValue(pRepItem, subProp1);
      // If the leading path does not yield a single item, the whole dotted name is kept and
      // normalized against the original item's type.
      if (value instanceof RepositoryItem) {
        repItem = (RepositoryItem) value;
        propertyName = subProp2;
      }
    }

    // The type comes from the item's asset URI, so it follows the item's actual type rather than
    // the declared property type.
    String uri = AssetUtils.createAssetURI(repItem);
    String normalizedType = getNormalizedTypeFromURI(uri);
    return normalizedType + "." + propertyName;
  }  
  
  /**
   * Returns the <code>DynamicPropertyDescriptor</code> specified by the repositoryPropertyName. The repositoryPropertyName is expected to be
   * the fully qualified repository name.
   *
   * @param pItemTypeName the item descriptor name of the repository item descriptor containing the property
   * @param pPropertyName the property name
   * @return the dynamic property descriptor.
   * @throws RepositoryException if pPropertyName was not found in the given context
   * @throws IntrospectionException if there is a problem
   */
  public static DynamicPropertyDescriptor getPropertyDescriptor(String pItemTypeName, String pPropertyName) throws RepositoryException, IntrospectionException {
    RepositoryItemDescriptor itemDesc = ServiceUtils.getItemDescriptor(pItemTypeName);
    return getPropertyDescriptor(itemDesc, pPropertyName);
  }

  /**
   * Returns the <code>DynamicPropertyDescriptor</code> specified by the repositoryPropertyName. The repositoryPropertyName is expected to be
   * the fully qualified repository name.
   *
   * @param pItemDesc the item descriptor containing the property
   * @param pPropertyName the property name
   * @return the dynamic property descriptor.
   * @throws RepositoryException if pPropertyName was not found in the given context
   * @throws IntrospectionException if there is a problem
   */
  public static DynamicPropertyDescriptor getPropertyDescriptor(RepositoryItemDescriptor pItemDesc, String pPropertyName) throws RepositoryException, IntrospectionException {

    DynamicPropertyDescriptor dpd = null;
    // if it's a subproperty of another property, we have to look in the component item descriptor beaninfo for it.
    boolean isSubProperty = (pPropertyName.indexOf(".")!=-1);
    if (isSubProperty) {
      String[] subPropertyString = StringUtils.splitStringAtString(pPropertyName, ".");
      // The first segment finds the parent property and the last segment is looked up under it.
      // For a two-part name such as "parentCategory.displayName", these are the two parts.
      final int lastIndex = subPropertyString.length -1;
      DynamicPropertyDescriptor parentProperty = pItemDesc.getPropertyDescriptor(subPropertyString[0]);
      // A string-id property (uiStringIdType) is resolved through its referenced item type before
      // any bean info is consulted.
      RepositoryItemDescriptor parentItemDesc = ServiceUtils.getStringIdPropertyItemDescriptor(parentProperty);
      if (parentItemDesc != null) {
         dpd = parentItemDesc.getPropertyDescriptor(subPropertyString[lastIndex]);
      }
      else {
        // Component bean info covers multi-valued properties. The property's own bean info is the
        // fallback for single-valued ones.
        DynamicBeanInfo parentItem = parentProperty.getComponentPropertyBeanInfo();
        if(parentItem == null) {
          parentItem = parentProperty.getPropertyBeanInfo();
        }
        dpd = parentItem.getPropertyDescriptor(subPropertyString[lastIndex]);
      }
    } else {
      dpd = pItemDesc.getPropertyDescriptor(pPropertyName);
    }
    return dpd;
  }

  /**
   * Looks through one level of wrapping only.
   */
  public static DerivedPropertyDescriptor getUnwrappedDerivedPropertyDescriptor(DynamicPropertyDescriptor pPropDesc) {
    if (pPropDesc instanceof DerivedPropertyDescriptor) {
      return (DerivedPropertyDescriptor)pPropDesc;
    } else if (pPropDesc instanceof WrappedRepositoryPropertyDescriptor) {
      RepositoryPropertyDescriptor rpd = ((WrappedRepositoryPropertyDescriptor)pPropDesc).getRepositoryPropertyDescriptor();
      if (rpd instanceof DerivedPropertyDescriptor) {
        return (DerivedPropertyDescriptor)rpd;
      }
    }
    return null;
  }

  public static GSAPropertyDescriptor getUnwrappedGSAPropertyDescriptor(DynamicPropertyDescriptor pPropDesc) {
    if (pPropDesc instanceof GSAPropertyDescriptor) {
      return (GSAPropertyDescriptor)pPropDesc;
    } else if (pPropDesc instanceof WrappedRepositoryPropertyDescriptor) {
      RepositoryPropertyDescriptor rpd = ((WrappedRepositoryPropertyDescriptor)pPropDesc).getRepositoryPropertyDescriptor();
      if (rpd instanceof GSAPropertyDescriptor) {
        return (GSAPropertyDescriptor)rpd;
      }
    }
    return null;
  }

  /**
   * Looks through one level of secured wrapping only.
   */
  public static GSAItemDescriptor getUnwrappedGSAItemDescriptor(RepositoryItemDescriptor pItemDesc) {
    if (pItemDesc instanceof GSAItemDescriptor) {
      return (GSAItemDescriptor)pItemDesc;
    } else if (pItemDesc instanceof GenericSecuredRepositoryItemDescriptor) {
      RepositoryItemDescriptor itemDesc = ((GenericSecuredRepositoryItemDescriptor)pItemDesc).getRawItemDescriptor();
      if (itemDesc instanceof GSAItemDescriptor) {
        return (GSAItemDescriptor)itemDesc;
      }
    }
    return null;
  }

  public static String getTypeDisplayNameForFullyQualifiedType(String pType) throws RepositoryException {
    RepositoryItemDescriptor itemdesc = getItemDescriptor(pType, true);
    return RepositoryUtils.getItemDescriptorDisplayName(itemdesc);
  }

  /**
   * Fetch the type's plural display name
   * @param pType the fully qualified type
   * @return the plural display name for the type <code>pType</code> or {@code null} if there is no display name
   *          or if {@code pType} is not a valid type
   * @throws RepositoryException
   */
  public static String getPluralTypeDisplayNameForFullyQualifiedType(String pType) throws RepositoryException {
    // The descriptor is unwrapped and must be an ItemDescriptorImpl.
    ItemDescriptorImpl itemdesc = (ItemDescriptorImpl) getItemDescriptor(pType, true);
    return itemdesc.getPluralDisplayName();
  }
  
  /**
   * Returns the repository item for this asset wrapper asset object.
   * @param pAsset - The asset
   * @return the RepositoryItem associated with this asset
   */
  public static RepositoryItem getAssetRepositoryItem(AssetWrapper pAsset) {
    if (pAsset == null) {
      return null;
    }
    Object asset = pAsset.getAsset();
    if (asset == null) {
      return null;
    }
    // Accepts a plain item, a repository virtual file, or an asset version. Other asset kinds give
    // null.
    if (asset instanceof RepositoryItem) {
      return (RepositoryItem)asset;
    } else if (asset instanceof RepositoryVirtualFile) {
      return ((RepositoryVirtualFile)asset).getRepositoryItem();
    } else if (asset instanceof AssetVersion) {
      try {
        return ((AssetVersion)asset).getRepositoryItem();
      } catch (Exception e) {
          // The failure is logged to the repository component named by the wrapper's container
          // path, if it resolves to a GenericService.
          Object container = ServletUtil.getCurrentRequest().resolveName(pAsset.getContainerPath());
          if (container instanceof GenericService) {
            GenericService gs = (GenericService)container;
            if (gs.isLoggingError()) {
              gs.logError(e);
              return null;
            }
          }
          return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Gets a query based on RQL
   *
   * @param pRepositoryPath the repository path or name
   * @param pTypeName the type to be queried
   * @param pQueryString the RQL query
   * @param pStartIndex the 0-based index to start at for paging
   * @param pCount the number of items in the range
   * @return the list of RepositoryItems
   * @throws RepositoryException if the repository had a problem executing the query
   */
  public static List<RepositoryItem> getRepositoryAssets(String pRepositoryPath, String pTypeName, String pQueryString, int pStartIndex, int pCount) throws RepositoryException {
    Repository rep = getRepositoryFromNameOrPath(pRepositoryPath);
    RepositoryView view = rep.getView(pTypeName);

    StringBuffer rangeclause = new StringBuffer();
    // Builds the RQL RANGE suffix. Start 20 with count 10 gives " RANGE 20+10", start 0 with count
    // 10 gives " RANGE +10", start 20 with count 0 gives " RANGE 20+". With neither set, nothing
    // is appended.
    if (pStartIndex > 0 || pCount > 0) {
      rangeclause.append(" RANGE ");
      if (pStartIndex>0) {
        rangeclause.append(pStartIndex);
      }
      rangeclause.append("+");
      if (pCount>0) {
        rangeclause.append(pCount);
      }
    }
    String querystr = pQueryString + rangeclause.toString();
    RqlStatement  stmt = RqlStatement.parseRqlStatement(querystr);
    Object[] queryparams = new Object[0];
    RepositoryItem[] results = stmt.executeQuery(view, queryparams);
    if (results == null || results.length == 0) {
      return new ArrayList<RepositoryItem>();
    }
    // Arrays.asList returns a fixed-size list backed by the array, while the empty case above
    // returns a growable ArrayList.
    return Arrays.asList(results);
  }

  /**
   * Gets the count of a RQL query
   *
   * @param pRepositoryPath the repository path or name
   * @param pTypeName the type to be queried
   * @param pQueryString the RQL query
   * @return the count of the query
   * @throws RepositoryException if the repository had a problem executing the query
   */

  public static int countRepositoryAssets(String pRepositoryPath, String pTypeName, String pQueryString) throws RepositoryException {

    Repository rep = getRepositoryFromNameOrPath(pRepositoryPath);    
    RepositoryView view = rep.getView(pTypeName);
    // Unlike getRepositoryAssets, no RANGE clause is added, so the count covers every match.
    RqlStatement  stmt = RqlStatement.parseRqlStatement(pQueryString);
    Object[] queryparams = new Object[0];
    return stmt.executeCountQuery(view, queryparams);

  }

  /**
   * Gets the count of all members of a multi-valued property,
   * or all members of a multi-valued property's descriptor,
   * if the property is not queryable for some reason. If the property is
   * a foreign key, will run a faster query if optionally optionally-filtered
   * on the type. Otherwise, will get the values of the property and then count
   * them.
   *
   * @param pItem the parent item
   * @param pPropertyName the name of the multi-value property
   * @param pFilter A query filter if one exists, or null to return all child types
   * @return The count of all items
   * @throws atg.repository.RepositoryException
   *
   */
  public static int countMultiValuedPropertyMembers(RepositoryItem pItem, String pPropertyName, Query pFilter) throws RepositoryException, AssetResolverException {
    return countMultiValuedPropertyMembers(pItem, pPropertyName, pFilter, false);
  }

  /**
   * Gets the count of all members of a multi-valued property,
   * or all members of a multi-valued property's descriptor,
   * if the property is not queryable for some reason. If the property is
   * a foreign key, will run a faster query if optionally optionally-filtered
   * on the type. Otherwise, will get the values of the property and then count
   * them.
   *
   * @param pItem the parent item
   * @param pPropertyName the name of the multi-value property
   * @param pFilter A query filter if one exists, or null to return all child types
   * @param pCache true means get property value from cache
   * @return The count of all items
   * @throws atg.repository.RepositoryException
   *
   */
  public static int countMultiValuedPropertyMembers(RepositoryItem pItem, String pPropertyName, Query pFilter, boolean pCache) throws RepositoryException, AssetResolverException {
    // Get the childPropDesc
    RepositoryItemDescriptor parentDesc = pItem.getItemDescriptor();
    RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);
    boolean orderedProp = ServiceUtils.isOrderedProperty(pItem, pPropertyName);
    boolean prohibitDuplicatesProp = ServiceUtils.isProhibitDuplicatesProperty(pItem, pPropertyName);
    // The query route is taken only when the property is queryable and a count of query matches
    // equals the count wanted. That holds when a filter is present, the property is unordered, or
    // duplicates are prohibited. An unfiltered ordered property that allows duplicates falls to
    // the value-counting branch below, so repeated entries each count.
    if (childPropDesc.isQueryable() && (pFilter != null || !orderedProp || prohibitDuplicatesProp)) {
      //There is an existing query which may be used to get the child types of the property
      Query query = null;
      try {
        query = ServiceUtils.getReferencedByQuery(pItem, pPropertyName);
      } catch (UnsupportedFeatureException exc) {
        //The repository doesn't support referencedBy Queries, so we should use a fall-back
        //strategy of looking it up in the property and then filtering
        query = null;
      }
      if (query == null) {
        List<RepositoryItem> items;
        if (pCache) {
          // pCache passes true for invalidation, so the cached entry is removed before it is read
          // and the earlier cached value is not reused for the count.
          items = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName, true);
        } else {
          items = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
        }
        return items == null ? 0 : items.size();
      }

      //get the view
      RepositoryItemDescriptor childItemDesc;
      if (childPropDesc.isMultiValued()) {
        childItemDesc = childPropDesc.getComponentItemDescriptor();
      } else {
        childItemDesc = childPropDesc.getPropertyItemDescriptor();
      }
      RepositoryView queryview = childItemDesc.getRepositoryView();

      //if there is a filter it must be dealt with
      if (pFilter != null) {
        Query[] queryPlusFilters = new Query[] {query, pFilter};
        query = queryview.getQueryBuilder().createAndQuery(queryPlusFilters);
      }

      //deal with SQL repositories where parent and child's are different datasource
      boolean sameDatasource = true;
      // Data sources are compared by reference. A parent and child held in different data sources
      // cannot be counted with one native query, so that case counts the property value instead.
      if ((parentDesc.getRepository() instanceof GSARepository) &&
          (childItemDesc.getRepository() instanceof GSARepository) &&
          ((GSARepository)parentDesc.getRepository()).getDataSource() != 
          ((GSARepository)childItemDesc.getRepository()).getDataSource()) {
        sameDatasource = false;
      }

      //note sort has no effect on count results
      if (orderedProp && !prohibitDuplicatesProp) {
        //Ordered, non prohibit-duplicates property case:  Count how many items in childView that are also in this property
        RepositoryItem[] possibleItemsArray = queryview.executeQuery(query);
        Set possibleItems;
        if (possibleItemsArray == null) {
          possibleItems = new HashSet();
        } else {
          possibleItems = new HashSet(possibleItemsArray.length);
          for (int i = 0; i < possibleItemsArray.length; i++) {
            possibleItems.add(possibleItemsArray[i]);
          }
        }
        List<RepositoryItem> items;
        if (pCache) {
          items = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName, true);
        } else {
          items = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
          if (possibleItems.contains(items.get(i))) {
            count++;
          }
        }
        return count;

      } else if (sameDatasource) {
        // Set property or multi-valued property with prohibit-duplicates:  Use the native query to count
        return queryview.executeCountQuery(query);
      } else {
        //deal with SQL repositories where parent and child's are different datasource
        List<RepositoryItem> items;
        if (pCache) {
          items = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName, true);
        } else {
          items = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
        }
        return items == null ? 0 : items.size();
      }

    } else {
      //the property is not queryable
      if (pFilter != null) {
        // Filtering needs a query, so a filter on a non-queryable property is treated as a caller
        // error and raises IllegalArgumentException.
        throw new IllegalArgumentException("ServiceUtils.countMultiValuedProperty cannot filter on property " + pPropertyName + " because it is not queryable");
      }
      List<RepositoryItem> items;
      if (pCache) {
        items = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName, true);
      } else {
        items = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
      }
      return items == null ? 0 : items.size();
    }
  }

  /**
   * Returns only the items in the given multi-valued property, or its descriptor.
   *
   * @param pItem the parent repository item
   * @param pPropertyName the property on the parent
   * @param pFilter  the filter may be null if no filtering
   * @param pSortDirectives the sort directives to apply
   * @param pStartIndex for paging the start item, may be 0 for beginning
   * @param pCount for paging. The number of items in the range, may be -1 for no limit
   * @param pPreloadPropertyNames the properties to make sure get loaded on the items to avoid
   * repeated join queries on the database. Null means don't preload props.
   * @return the items
   * @throws atg.repository.RepositoryException if it had a repository problem
   * @throws atg.service.asset.AssetResolverException
   */
  public static List<RepositoryItem> getMultiValuedPropertyMembers(RepositoryItem pItem, String pPropertyName, Query pFilter, SortDirectives pSortDirectives, int pStartIndex, int pCount, List<String> pPreloadPropertyNames) throws RepositoryException, AssetResolverException {
    return getMultiValuedPropertyMembers(pItem, pPropertyName, pFilter, pSortDirectives, pStartIndex, pCount, pPreloadPropertyNames, false);
  }

  /**
   * Returns only the items in the given multi-valued property, or its descriptor.
   *
   * @param pItem the parent repository item
   * @param pPropertyName the property on the parent
   * @param pFilter  the filter may be null if no filtering
   * @param pSortDirectives the sort directives to apply
   * @param pStartIndex for paging the start item, may be 0 for beginning
   * @param pCount for paging. The number of items in the range, may be -1 for no limit
   * @param pPreloadPropertyNames the properties to make sure get loaded on the items to avoid
   * repeated join queries on the database. Null means don't preload props.
   * @param pCache return property values from cache
   * @return the items
   * @throws atg.repository.RepositoryException if it had a repository problem
   * @throws atg.service.asset.AssetResolverException
   */
  public static List<RepositoryItem> getMultiValuedPropertyMembers(RepositoryItem pItem, String pPropertyName, Query pFilter, SortDirectives pSortDirectives, int pStartIndex, int pCount, List<String> pPreloadPropertyNames, boolean pCache) throws RepositoryException, AssetResolverException {

    //run within a transaction if the repository has a transaction manager
    TransactionDemarcation td = null;
    // Repositories that are neither RepositoryImpl nor GenericSecuredRepository yield no
    // transaction manager, and all reads below then run without demarcation.
    TransactionManager tm = ServiceUtils.getRepositoryTransactionManager(pItem.getRepository());
    try {
      if (tm != null) {
        td = new TransactionDemarcation();
        try {
          // If begin fails, td is reset to null so the finally block does not end a transaction
          // that was never started. The reads then run without one.
          td.begin(tm, TransactionDemarcation.REQUIRED);
        } catch (TransactionDemarcationException exc) {
          //cannot make a tx
          td = null;
        }
      }

      List<RepositoryItem> results = null;
      boolean doSort = true;
      if (pSortDirectives == null || pSortDirectives.isEmpty()) {
        doSort = false;
      }
      boolean orderedProp = ServiceUtils.isOrderedProperty(pItem, pPropertyName);
      boolean prohibitDuplicatesProp = false;
      // prohibitDuplicatesProp stays false for unordered properties. Every branch below that reads
      // it also requires orderedProp, so the skipped check changes nothing.
      if (orderedProp) {
        //We only need to check duplicates if it's an ordered property
        prohibitDuplicatesProp = ServiceUtils.isProhibitDuplicatesProperty(pItem, pPropertyName);
      }

      // Get the childPropDesc
      RepositoryItemDescriptor parentDesc = pItem.getItemDescriptor();
      RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);

      //There is an existing query which may be used to get the child types of the property
      Query query = null;
      try {
        if (childPropDesc.isQueryable()) {
          query = ServiceUtils.getReferencedByQuery(pItem, pPropertyName);
        }
      } catch (UnsupportedFeatureException exc) {
        //The repository doesn't support referencedBy Queries, so we should use a fall-back
        //strategy of looking it up in the property and then filtering
        query = null;
      }
      // Without a referencedBy query, the raw property value is paged directly. The filter and
      // sort directives are not applied on this path.
      if (query == null) {
        List<RepositoryItem> items;
        if (pCache) {
          items = ServiceUtils.getCachedPropertyValueRange(pItem, pPropertyName, pStartIndex, pCount);
        } else {
          items = ServiceUtils.getPropertyValue(pItem, pPropertyName, pStartIndex, pCount);
        }
        return items;
      }

      RepositoryItemDescriptor childItemDesc;
      if (childPropDesc.isMultiValued()) {
        childItemDesc = childPropDesc.getComponentItemDescriptor();
      } else {
        childItemDesc = childPropDesc.getPropertyItemDescriptor();
      }
      RepositoryView queryview = childItemDesc.getRepositoryView();

      //if there is a filter it must be dealt with
      if (pFilter != null) {
        Query[] queryPlusFilters = new Query[] {query, pFilter};
        query = queryview.getQueryBuilder().createAndQuery(queryPlusFilters);
      }

      // Shortcut 1 relies on the stored value of an ordered property already being in the wanted
      // order. So with no filter and no sort, a page of the value is the answer.
      if (pFilter == null && !doSort && orderedProp) {
        //Shortcut #1:  If it is an ordered property with no sort options and no filter, we just call getPropertyValue
        if (pCache) {
          results = ServiceUtils.getCachedPropertyValueRange(pItem, pPropertyName, pStartIndex, pCount);
        } else {
          results = ServiceUtils.getPropertyValue(pItem, pPropertyName, pStartIndex, pCount);
        }
      } else if ((doSort && prohibitDuplicatesProp) || !orderedProp) {
        //Shortcut #2:  If there are sort options and the property is either prohibit duplicates or not ordered, then we know there are no duplicates,
        //so we can do a sorted paged query with no fear of getting the wrong count of results back from the repository
        String[] precacheProps = (pPreloadPropertyNames != null && pPreloadPropertyNames.size() > 0 ?
        pPreloadPropertyNames.toArray(new String[pPreloadPropertyNames.size()]) : null);
        // QueryOptions takes a start index and an end index, not a count. pStartIndex 20 with
        // pCount 10 asks for 20 to 30, and pCount -1 passes -1 as the end, meaning no upper bound.
        // Repository-side paging is only used when every match occurs at most once in the
        // property.
        QueryOptions queryOptions = new QueryOptions(pStartIndex, pCount > -1 ? pStartIndex + pCount : -1,
                                                     pSortDirectives, precacheProps);
        // If the view returns null, results stays null, so this branch can return null instead of
        // an empty list.
        RepositoryItem[] resultArray = queryview.executeQuery(query, queryOptions);
        if (resultArray != null) {
          results = Arrays.asList(resultArray);
        }
      } else {
        //Long way: It's an ordered property allowing duplicated children, and it's either unsorted or sorted
        //We have to do some crazy stuff to get the right number of entries, including duplicates, and the right order.

        //There may be duplicates.  Unless duplicates are prohibited, technically any child instance
        //in the child view can be referred to more than once by the parent's property.  To make sure,
        //We get all the parents where query will be null (no filter) or where query will be the
        //filter (so duplicates will be correct), then execute a query on the unordered query, then sort/filter it
        QueryOptions queryOptions = null;
        // Fetches every match with no paging, because when duplicates are allowed the start of a
        // page is unknown until each match is expanded to one entry per occurrence. The page is
        // cut with subList at the end. For example, if position 0 duplicates position 5, start 3
        // cannot be located without the full set.
        queryOptions = new QueryOptions(0, -1, doSort ? pSortDirectives : null,
                                        (pPreloadPropertyNames == null || pPreloadPropertyNames.size() == 0 ?
                                         null : pPreloadPropertyNames.toArray(new String[pPreloadPropertyNames.size()])));
        RepositoryItem[] unordered = queryview.executeQuery(query, queryOptions);
        if (unordered == null) {
          unordered = new RepositoryItem[0];
        }
        List<RepositoryItem> ordered;
        if (pCache) {
          ordered = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName);
        } else {
          ordered = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
        }
        // Maps each repository id to its position in the stored property value. When duplicates
        // are prohibited, indexMap holds one position per id. Otherwise indexMapMultiple holds
        // every position, so an id stored at positions 0 and 5 maps to {0, 5}.
        HashMap<String, Integer> indexMap = new HashMap<String, Integer>(ordered.size());
        HashMap<String, Set<Integer>> indexMapMultiple = new HashMap<String, Set<Integer>>(ordered.size());

        for (int ii=0; ii<ordered.size(); ii++) {
          RepositoryItem item = ordered.get(ii);
          String id = item.getRepositoryId();
          if (prohibitDuplicatesProp) {
            indexMap.put(id, new Integer(ii));
          } else {
            //not prohibit dups so we have to keep a map with a set of indices
            Set<Integer> indexSet = indexMapMultiple.get(id);
            if (indexSet == null) {
              indexSet = new HashSet<Integer>(1);
              indexMapMultiple.put(id, indexSet);
            }
            indexSet.add(new Integer(ii));
          }
        }

        // With no sort directives, each match is paired with every position it holds in the stored
        // property value, and the pairs go into a TreeSet ordered by
        // ItemWithIndex.getComparator(). Matches that do not occur in the property value get no
        // pair and are dropped.
        if (!doSort) {
          //Don't need to sort - just get back the items which are present in the unordered query in the order in which they appear in the ordered property
          SortedSet<ItemWithIndex> orderedSet = new TreeSet<ItemWithIndex>(ItemWithIndex.getComparator());
          for (int ii=0; ii<unordered.length; ii++) {
            RepositoryItem item = unordered[ii];

            if (prohibitDuplicatesProp) {
              Integer indexInt = indexMap.get(item.getRepositoryId());
              if (indexInt != null) {
                orderedSet.add(new ItemWithIndex(item, indexInt.intValue()));
              }
            } else {
              //add one ItemWithIndex for each entry in the set, because the same item can be referenced multiple times by the property
              Set<Integer> indexSet = indexMapMultiple.get(item.getRepositoryId());
              if (indexSet != null) {
                Iterator<Integer> indexIter = indexSet.iterator();
                while (indexIter.hasNext()) {
                  orderedSet.add(new ItemWithIndex(item, indexIter.next().intValue()));
                }
              }
            }
          }
          List<ItemWithIndex> resultsWithIndices = new ArrayList<ItemWithIndex>(orderedSet);

          //Copy the result list with indices back to a list of just items
          results = new ArrayList<RepositoryItem>(resultsWithIndices.size());
          for (int i=0; i<resultsWithIndices.size(); i++) {
            results.add(resultsWithIndices.get(i).getRepositoryItem());
          }
        } else {
          //DO need to sort - just get back the items which are present in the unordered query in the order in which they appear in the unordered result list
          results = new ArrayList<RepositoryItem>(unordered.length);
          for (int ii=0; ii<unordered.length; ii++) {
            RepositoryItem item = unordered[ii];

            Set<Integer> indexSet = indexMapMultiple.get(item.getRepositoryId());
            if (indexSet != null) {
              //add one result item for each index in
              //the set associated with the property
              Iterator<Integer> indexIter = indexSet.iterator();
              while (indexIter.hasNext()) {
                indexIter.next();
                results.add(item);
              }
            }
          }
        }
        // Paging is applied after expansion. With 12 results, pStartIndex 10 and pCount 5 give
        // subList(10, 12), and pCount -1 keeps everything from pStartIndex on. pStartIndex must
        // not exceed the result size, or subList rejects the range.
        int endIndex = pCount > -1 ? Math.min(pStartIndex + pCount, results.size()) : results.size();
        results = results.subList(pStartIndex, endIndex);
      }
      return results;
    } finally {
      try {
        if (td != null) {
          // Runs on every exit path, including the early return above. An exception from end is
          // ignored, so it never replaces the method's result or exception.
          td.end();
        }
      } catch (TransactionDemarcationException exc) {
        //cannot commit
      }
    }
  }

  /**
   * Returns only the items in the given multi-valued property, or its descriptor, with
   * their indices in the list.
   *
   * @param pItem the parent repository item
   * @param pPropertyName the property on the parent
   * @param pFilter  the filter may be null if no filtering
   * @param pSortDirectives the sort directives to apply
   * @param pStartIndex for paging the start item, may be 0 for beginning
   * @param pCount for paging. The number of items in the range, may be -1 for no limit
   * @param pPreloadPropertyNames the properties to make sure get loaded on the items to avoid
   * repeated join queries on the database. Null means don't preload props.
   * @return the items
   * @throws atg.repository.RepositoryException if it had a repository problem
   * @throws atg.service.asset.AssetResolverException
   */
  public static List<ItemWithIndex> getMultiValuedPropertyMembersWithIndices(RepositoryItem pItem, String pPropertyName, Query pFilter, SortDirectives pSortDirectives, int pStartIndex, int pCount, List<String> pPreloadPropertyNames) throws RepositoryException, AssetResolverException {

    //run within a transaction if the repository has a transaction manager
    TransactionDemarcation td = null;
    TransactionManager tm = ServiceUtils.getRepositoryTransactionManager(pItem.getRepository());
    try {
      if (tm != null) {
        td = new TransactionDemarcation();
        try {
          td.begin(tm, TransactionDemarcation.REQUIRED);
        } catch (TransactionDemarcationException exc) {
          //cannot make a tx
          td = null;
        }
      }

      List<ItemWithIndex> results = null;
      boolean doSort = true;
      if (pSortDirectives == null || pSortDirectives.isEmpty()) {
        doSort = false;
      }
      boolean orderedProp = ServiceUtils.isOrderedProperty(pItem, pPropertyName);
      // Positions only have meaning for ordered properties (arrays and List-like types), so
      // anything else is rejected before a query runs.
      if (!orderedProp) {
        throw new AssetResolverException("ServiceUtils.getMultiValuedPropertyMembersWithIndices called on a non-ordered property " + pPropertyName + " in descriptor " + pItem.getItemDescriptor().getItemDescriptorName());
      }

      boolean prohibitDuplicatesProp = ServiceUtils.isProhibitDuplicatesProperty(pItem, pPropertyName);

      // Get the childPropDesc
      RepositoryItemDescriptor parentDesc = pItem.getItemDescriptor();
      RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);

      //There is an existing query which may be used to get the child types of the property
      Query query = null;
      try {
        if (childPropDesc.isQueryable()) {
          query = ServiceUtils.getReferencedByQuery(pItem, pPropertyName);
        }
      } catch (UnsupportedFeatureException exc) {
        //The repository doesn't support referencedBy Queries, so we should use a fall-back
        //strategy of looking it up in the property and then filtering
        query = null;
      }
      // Indices are positions in the stored property value, offset by the page start. With
      // pStartIndex 10, the first returned item gets index 10.
      if (query == null) {
        List<RepositoryItem> resultsNoIndex = ServiceUtils.getPropertyValue(pItem, pPropertyName, pStartIndex, pCount);
        results = new ArrayList<ItemWithIndex>(resultsNoIndex.size());
        for (int i=0; i<resultsNoIndex.size(); i++) {
          results.add(new ItemWithIndex(resultsNoIndex.get(i), i + pStartIndex));
        }
        return results;
      }

      RepositoryItemDescriptor childItemDesc;
      if (childPropDesc.isMultiValued()) {
        childItemDesc = childPropDesc.getComponentItemDescriptor();
      } else {
        childItemDesc = childPropDesc.getPropertyItemDescriptor();
      }
      RepositoryView queryview = childItemDesc.getRepositoryView();

      //if there is a filter it must be dealt with
      if (pFilter != null) {
        Query[] queryPlusFilters = new Query[] {query, pFilter};
        query = queryview.getQueryBuilder().createAndQuery(queryPlusFilters);
      }

      if (pFilter == null && !doSort) {
        //Shortcut #1:  If it is an ordered property with no sort options and no filter, we just call getPropertyValue
        List<RepositoryItem> resultsNoIndex = ServiceUtils.getPropertyValue(pItem, pPropertyName, pStartIndex, pCount);
        results = new ArrayList<ItemWithIndex>(resultsNoIndex.size());
        for (int i=0; i<resultsNoIndex.size(); i++) {
          results.add(new ItemWithIndex(resultsNoIndex.get(i), i + pStartIndex));
        }
      } else {
        //The property is ordered
        //Long way: It's either unsorted or sorted
        //We have to do some magic stuff to get the right number of entries, including duplicates, and the right order.
        List<RepositoryItem> ordered = ServiceUtils.getPropertyValue(pItem, pPropertyName, 0, -1);
        HashMap<String, Integer> indexMap = new HashMap<String, Integer>(ordered.size());
        HashMap<String, Set<Integer>> indexMapMultiple = new HashMap<String, Set<Integer>>(ordered.size());

        for (int ii=0; ii<ordered.size(); ii++) {
          RepositoryItem item = ordered.get(ii);
          String id = item.getRepositoryId();
          if (prohibitDuplicatesProp) {
            indexMap.put(id, new Integer(ii));
          } else {
            //not prohibit dups so we have to keep a map with a set of indices
            Set<Integer> indexSet = indexMapMultiple.get(id);
            if (indexSet == null) {
              indexSet = new HashSet<Integer>(1);
              indexMapMultiple.put(id, indexSet);
            }
            indexSet.add(new Integer(ii));
          }
        }

        // With sort directives and no duplicates, the repository can page the sorted query
        // directly. Each result then takes its position from indexMap. Results absent from the
        // stored value are dropped, so a page can hold fewer than pCount entries.
        if (doSort && prohibitDuplicatesProp) {
          //Shortcut #2:  If there are sort options and the property is prohibit duplicates, then we know there are no duplicates,
          //so a sorted paged query can be used directly
          String[] precacheProps = (pPreloadPropertyNames != null && pPreloadPropertyNames.size() > 0 ?
              pPreloadPropertyNames.toArray(new String[pPreloadPropertyNames.size()]) : null);
          QueryOptions queryOptions = new QueryOptions(pStartIndex, pCount > -1 ? pStartIndex + pCount : -1,
                                                       pSortDirectives, precacheProps);
          RepositoryItem[] resultArray = queryview.executeQuery(query, queryOptions);
          List<RepositoryItem> resultsNoIndex = resultArray == null ? new ArrayList<RepositoryItem>() : Arrays.asList(resultArray);
          results = new ArrayList<ItemWithIndex>(resultsNoIndex.size());
          for (int i = 0; i < resultsNoIndex.size(); i++) {
            Integer indexInt = indexMap.get(resultsNoIndex.get(i).getRepositoryId());
            if (indexInt != null) {
              results.add(new ItemWithIndex(resultsNoIndex.get(i), indexInt.intValue()));
            }
          }
        } else {
          //There may be duplicates.  Unless duplicates are prohibited, technically any child instance
          //in the child view can be referred to more than once by the parent's property.  To make sure,
          //We get all the parents where query will be null (no filter) or where query will be the
          //filter (so duplicates will be correct), then execute a query on the unordered query, then sort/filter it

          // Note: If duplicates are prohibited we could use pStartIndex and pCount, but since duplicates are allowed we can't directly. i.e.,
          // if index0 is a dup of index5 you can't know that your start is 3 unless you query the full set.
          QueryOptions queryOptions = null;
          // Same full fetch as in getMultiValuedPropertyMembers: with duplicates possible, the
          // page start is only known after expanding every match to its occurrences.
          queryOptions = new QueryOptions(0, -1, doSort ? pSortDirectives : null,
                                          (pPreloadPropertyNames == null || pPreloadPropertyNames.size() == 0 ?
                                           null : pPreloadPropertyNames.toArray(new String[pPreloadPropertyNames.size()])));
          RepositoryItem[] unordered = queryview.executeQuery(query, queryOptions);
          if (unordered == null) {
            unordered = new RepositoryItem[0];
          }

          if (!doSort) {
            //Don't need to sort - just get back the items which are present in the unordered query in the order in which they appear in the ordered property
            SortedSet<ItemWithIndex> orderedSet = new TreeSet<ItemWithIndex>(ItemWithIndex.getComparator());
            for (int ii = 0; ii < unordered.length; ii++) {
              RepositoryItem item = unordered[ii];

              if (prohibitDuplicatesProp) {
                Integer indexInt = indexMap.get(item.getRepositoryId());
                if (indexInt != null) {
                  orderedSet.add(new ItemWithIndex(item, indexInt.intValue()));
                }
              } else {
                //add one ItemWithIndex for each entry in the set, because the same item can be referenced multiple times by the property
                Set<Integer> indexSet = indexMapMultiple.get(item.getRepositoryId());
                if (indexSet != null) {
                  Iterator<Integer> indexIter = indexSet.iterator();
                  while (indexIter.hasNext()) {
                    orderedSet.add(new ItemWithIndex(item, indexIter.next().intValue()));
                  }
                }
              }
            }
            results = new ArrayList<ItemWithIndex>(orderedSet);
          } else {
            //DO need to sort - just get back the items which are present in the unordered query in the order in which they appear in the unordered result list
            //   and return an item for each entry in the set
            results = new ArrayList<ItemWithIndex>(unordered.length);
            for (int ii = 0; ii < unordered.length; ii++) {
              RepositoryItem item = unordered[ii];

              Set<Integer> indexSet = indexMapMultiple.get(item.getRepositoryId());
              if (indexSet != null) {
                //add one result item for each index in
                //the set associated with the property
                Iterator<Integer> indexIter = indexSet.iterator();
                while (indexIter.hasNext()) {
                  results.add(new ItemWithIndex(item, indexIter.next().intValue()));
                }
              }
            }
          } //end non-optimized case

          // With 12 expanded results, pStartIndex 10 and pCount 5 give subList(10, 12). A start
          // beyond the result size is rejected by subList.
          int endIndex = pCount > -1 ? Math.min(pStartIndex + pCount, results.size()) : results.size();
          results = results.subList(pStartIndex, endIndex);
        } // end not(doSort && prohibitDuplicates)
      } // end not simple shortcut
      return results;
    } finally {
      try {
        if (td != null) {
          td.end();
        }
      } catch (TransactionDemarcationException exc) {
      }
    }
  }

  /**
   * Tests whether a multi-valued property contains an item.
   * @param pParentItem parent item
   * @param pPropertyName the name of the multi-valued property
   * @param pChild the child item
   * @return whether the given child item is a member of this item's
   * multi-valued property named by pPropertyName
   * @throws RepositoryException
   */
  public static boolean multiValuedPropertyContainsItem(RepositoryItem pParentItem, String pPropertyName, RepositoryItem pChild) throws RepositoryException {
    List<RepositoryItem> children = new ArrayList<RepositoryItem>(1);
    children.add(pChild);
    return multiValuedPropertyContainsAnyItem(pParentItem, pPropertyName, children);
  }

  /**
   * Tests whether a multi-valued property contains any of a list of items.
   * @param pParentItem parent item
   * @param pPropertyName the name of the multi-valued property
   * @param pChildren the child items
   * @return whether the given parent item contains in the multivalued
   * property named by pPropertyName any of the child items in the
   * specified list.
   * @throws RepositoryException
   */
  public static boolean multiValuedPropertyContainsAnyItem(RepositoryItem pParentItem, String pPropertyName, List<RepositoryItem> pChildren) throws RepositoryException {
    RepositoryItemDescriptor parentDesc = pParentItem.getItemDescriptor();
    RepositoryView parentView = parentDesc.getRepositoryView();
    QueryBuilder parentBuilder = parentView.getQueryBuilder();

    RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);
    RepositoryItemDescriptor childItemDesc;
    if (childPropDesc.isMultiValued()) {
      childItemDesc = childPropDesc.getComponentItemDescriptor();
    } else {
      childItemDesc = childPropDesc.getPropertyItemDescriptor();
    }
    RepositoryView childView = childItemDesc.getRepositoryView();
    QueryBuilder childBuilder = childView.getQueryBuilder();
    // An empty child list builds an id query with no ids.
    String[] childIds = new String[pChildren.size()];
    for (int i=0; i<pChildren.size(); i++) {
      childIds[i] = (pChildren.get(i)).getRepositoryId();
    }

    String[] parentId = new String[1];
    parentId[0] = pParentItem.getRepositoryId();

    //Here's a nested query expression:
    //Get parent items whose property includes (has) children whose ids match the contents of pChildren
    Query childIdQuery = childBuilder.createIdMatchingQuery(childIds);
    QueryExpression propExp = parentBuilder.createPropertyQueryExpression(pPropertyName);
    Query includesChildQuery = parentBuilder.createIncludesItemQuery(propExp, childIdQuery);

    //Here's where we make sure that children who meet the above criteria, aren't just anywhere in the database:
    //The property must be on the parent which matches parentId
    Query parentIdQuery = parentBuilder.createIdMatchingQuery(parentId);
    // Restricting to the parent's own id keeps matches held by other parents from being counted.
    Query[] andQueryElems = {parentIdQuery, includesChildQuery};
    Query parentAndQuery = parentBuilder.createAndQuery(andQueryElems);
    int count = parentView.executeCountQuery(parentAndQuery);
    return count > 0;
  }

  /**
   * Returns a Query which may be used to filter a repository item query or query for a single repository item descriptor,
   * given the configured filter for the AssetManager.  This method is
   * defined here in order to provide a consistent means of producing these filters
   * wherever they are needed in AssetManager.
   *
   * @param pItemDesc an item descriptor representing the item descriptor that will be queried
   * @return either a query which can be used to filter queries of the given item descriptor,
   * or null if the application has not defined the necessary filter descriptor
   * @throws atg.repository.RepositoryException from the repository on any error
   */
  public static Query getAssetFilterQuery(RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    return ServiceUtils.getAssetFilterQuery((String)null, pItemDesc);
  }

  /**
   * Returns a Query which may be used to filter a repository item query or query for a single repository item descriptor,
   * given the configured filter.  This method is defined here in order to provide a consistent means of reporting these failures
   * anywhere that they occur in AssetManager.
   *
   * @param pSelectorState used to pull out the filter key. May be null if not known.
   * @param pItemDesc The item descriptor that will be queried
   * @return either a query which can be used to filter queries of the given item descriptor,
   * or null if the application has not defined the necessary filter descriptor
   * @throws atg.repository.RepositoryException from the repository on any error
   */
  public static Query getAssetFilterQuery(AssetSelectorState pSelectorState, RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    String replacementFilterKey = null;
    if (pSelectorState!=null) {
      AssetSelectorConfiguration ac = pSelectorState.getConfig();
      // An optional "filterKey" in the selector's additional parameters chooses the filter.
      // Otherwise the default key (null) is used.
      if (ac.getAdditionalParameters()!=null && ac.getAdditionalParameters().containsKey("filterKey")) {
        replacementFilterKey = ac.getAdditionalParameters().get("filterKey");
      }
    }
    return getAssetFilterQuery(replacementFilterKey, pItemDesc);
  }

  /**
   * Returns a Query which may be used to filter a repository item query or query for a single repository item descriptor,
   * given the configured filter.  This method is defined here in order to provide a consistent means of reporting these failures
   * anywhere that they occur in AssetManager.
   *
   * @param pKey A filter key, may be null
   * @param pItemDesc The item descriptor that will be queried
   * @return either a query which can be used to filter queries of the given item descriptor,
   * or null if the application has not defined the necessary filter descriptor
   * @throws atg.repository.RepositoryException from the repository on any error
   */
  public static Query getAssetFilterQuery(String pKey, RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    // A missing application configuration, filter registry path or registry component each give
    // null, meaning no filtering.
    AssetManagerConfiguration am = getAssetManagerConfiguration();
    if (am == null) {
      //1) null application config
      return null;
    }

    String assetFilterRegistryPath = am.getAssetFilterRegistryPath();
    if (assetFilterRegistryPath == null) {
      //2) application config missing filter registry
      return null;
    }
    //resolve the filter registry component
    AssetFilterRegistry filterRegistry = (AssetFilterRegistry) ServletUtil.getCurrentRequest().resolveName(assetFilterRegistryPath);
    if (filterRegistry != null) {
      return filterRegistry.getAssetFilterQuery(pKey, pItemDesc);
    }
    //3) filter registry could not be resolved
    return null;
  }

  /**
   * Gets a query for child assets of the given parent item based on the name
   * of the parent property.
   *
   * @param pItem The parent repository item
   * @param pPropertyName The name of the multi-valued property on the
   * parent
   * @return a repository query for all assets who are referenced by the
   * given item's given multi-valued property
   * @throws RepositoryException
   */
  public static Query getReferencedByQuery(RepositoryItem pItem, String pPropertyName) throws RepositoryException {
    RepositoryItemDescriptor parentDesc = pItem.getItemDescriptor();
    RepositoryView parentview = parentDesc.getRepositoryView();
    QueryBuilder parentBuilder = parentview.getQueryBuilder();

    RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor) parentDesc.getPropertyDescriptor(pPropertyName);
    RepositoryItemDescriptor childItemDesc;
    if (childPropDesc.isMultiValued()) {
      childItemDesc = childPropDesc.getComponentItemDescriptor();
    } else {
      childItemDesc = childPropDesc.getPropertyItemDescriptor();
    }
    RepositoryView childview = childItemDesc.getRepositoryView();
    QueryBuilder childBuilder = childview.getQueryBuilder();

    String[] ids = new String[1];
    ids[0] = pItem.getRepositoryId();
    Query parentIdQuery = parentBuilder.createIdMatchingQuery(ids);
    // Produces a query on the child view for items referenced by this parent's property. It is
    // used by the count and paging methods above.
    return childBuilder.createReferencedByQuery(childPropDesc, parentIdQuery);
  }

  /**
   * This is a utility method which allows paging over the values of a property.
   *
   * @param pItem the repository item
   * @param pPropName the name of the property on the item
   * @param pStartIndex for paging
   * @param pCount for paging. If -1 then it is treated as no limit 
   * @return the value
   * @exception RepositoryException the repository exception
   */
  public static List<RepositoryItem> getPropertyValue(RepositoryItem pItem, String pPropName, int pStartIndex, int pCount) throws RepositoryException {
    if (pItem == null) return null;
    if (StringUtils.isBlank(pPropName)) return null;
    // Reads the whole value and then pages it. A null item or a blank name gives null.
    Object fullResult = getPropertyValue(pItem, pPropName);
    return getSubList(fullResult, pStartIndex, pCount);
  }

  /**
   * Gets the value of an item's property. The property name may be a dotted
   * path of nested properties, and list elements can be selected with an
   * index, such as jobs[0].title.
   *
   * @param pItem the repository item
   * @param pPropName the name of the property on the item (mandatory)
   * @return the value mightbe null
   * @exception RepositoryException the repository exception
   */
  public static Object getPropertyValue(RepositoryItem pItem, String pPropName) throws RepositoryException {
    //Check for x.y.z property syntax
    boolean isSubProperty = (pPropName.indexOf(".")!=-1);
    Collection subMultiValue = null;
    Object subValue = null;

    if (isSubProperty){
      //break up into nested properties
      String[] subPropertyNames = StringUtils.splitStringAtString(pPropName, ".");
      int propNameCount = subPropertyNames.length;
      subValue = pItem;

      //walk nested property path down to the longer property
      for (int i=0; i<propNameCount; i++){
        String subPropName = subPropertyNames[i];
        int index = -1;

        //Support indcies of list values, such as jobs[0].title
        String[] subPropertyNameParts= subPropName.split("[\\[\\]]+");
        if (subPropertyNameParts.length == 2) {
          subPropName = subPropertyNameParts[0];
          index = new Integer(subPropertyNameParts[1]);
        }

        //find the correct property or value to return
        if (subValue != null){
          if (subValue instanceof RepositoryItem) {
            RepositoryItem item = (RepositoryItem) subValue;

            // For items flagged as file uploads, use the localUrl property as subPropName.
            if (item != null && item.getItemDescriptor().hasProperty("fileUpload")
                && item.getPropertyValue("fileUpload")!=null && ((Boolean)item.getPropertyValue("fileUpload"))) {
              // File-upload items hold their location in localUrl, so whatever segment name was
              // asked for, that item's localUrl is read instead.
              subPropName = "localUrl";
            }
            
            subValue = item.getPropertyValue(subPropName);
            // String ids flagged with uiStringIdType become repository items here, so the next
            // segment can step into the referenced item.
            subValue = ServiceUtils.convertStringIdPropertyValue(subValue, item, subPropName);
          }
        } else if (subMultiValue instanceof Collection) {
          Iterator it = subMultiValue.iterator();
          Collection collectionHolder = null;

          //Use the same type of collection required by the enclosing property - HashSet if a set, otherwise list
          if (subMultiValue instanceof Set) {
            collectionHolder = new HashSet();
          } else {
            collectionHolder = new ArrayList();
          }

          //iterate down the property, collecting nested (multi-valued) properties into a new list
          while(it.hasNext()){
            Object itemObj = it.next();
            // each thing in here should be RI, but could be malformed
            if (itemObj instanceof RepositoryItem) {
              RepositoryItem item = (RepositoryItem) itemObj;

              Object value = item.getPropertyValue(subPropName);
              value = ServiceUtils.convertStringIdPropertyValue(value, item, subPropName);
              collectionHolder.add(value);
            }
          }
          //replace multiValue with collected value
          subMultiValue = collectionHolder;
        }

        //a collection in the middle of the chain is either indexed or collected over
        if (i != propNameCount - 1 && subValue instanceof Collection){
          // A collection in the middle of the path is either collected over (no index) or reduced
          // to one element (an index). An index past the end returns null at once. A non-List
          // collection is indexed in its toArray order.
          if (index == -1) {
            subMultiValue = (Collection)subValue;
            subValue = null;
          } else {
            if (index >= ((Collection)subValue).size()) {
              return null;
            }
            subMultiValue = null;

            //preserve list order if it's an ordered property
            if (subValue instanceof List) {
              subValue = ((List)subValue).get(index);
            } else {
              subValue = ((Collection)subValue).toArray()[index];
            }
          }
        }

      }
    } else {
      subValue = pItem.getPropertyValue(pPropName);
    }

    // A single value takes precedence over a collected multi-value, and a path that ends nowhere
    // yields null.
    if (subValue != null) {
      return subValue;
    } else if (subMultiValue != null) {
      return subMultiValue;
    } else {
      return null;
    }
  }

  /**
   * This method will parse and return date property values to a String with non-time values.
   * Generic call for get property value is returning date property values with time values.
   *
   * @param pValue the value to normalize
   * @param pDateFormat the date format pattern to use
   * @return The date without time values
   */
  public static Object normalizeDatePropertyValues(Object pValue, String pDateFormat) {
    if (pValue != null) {
      // Only exact Timestamp, java.sql.Date and java.util.Date classes are formatted. Subclasses
      // and other types pass through unchanged.
      if (pValue.getClass().equals(Timestamp.class) || pValue.getClass().equals(java.sql.Date.class)) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pDateFormat);
        pValue = dateFormat.format(pValue).toString();
      } else if (pValue.getClass().equals(java.util.Date.class)) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pDateFormat);
        Date sqlDate = new java.sql.Date(((java.util.Date) pValue).getTime());
        pValue = dateFormat.format(sqlDate).toString();
      }
    }
    return pValue;
  }

  /**
   * This method will fetch the default value for a property from the itemdescriptor
   * @param pItemDescriptor The item descriptor containing the property
   * @param pPropertyName The name of the property
   * @return The default value of the property or null if there is none
   */
  public static Object getDefaultValue(RepositoryItemDescriptor pItemDescriptor,
      String pPropertyName) {
    RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) pItemDescriptor.getPropertyDescriptor(pPropertyName);
    return propDesc.getDefaultValue();
  }

  /**
   * This method will tell us whether a property is available on an item
   * @param pItem The item we are checking
   * @param pPropertyName The name of the property
   * @return Boolean result
   * @throws RepositoryException
   * @throws IntrospectionException
   */
  public static boolean propertyExists(RepositoryItem pItem, String pPropertyName) throws RepositoryException, IntrospectionException {
    return propertyExists(pItem.getItemDescriptor(), pPropertyName);
  }

  /**
   * This method will tell us whether a property is available on an item descriptor
   * @param pItemDescriptor The item descriptor we are checking
   * @param pPropertyName The name of the property
   * @return Boolean result
   * @throws RepositoryException
   * @throws IntrospectionException
   */
  public static boolean propertyExists(RepositoryItemDescriptor pItemDescriptor, String pPropertyName) throws RepositoryException, IntrospectionException {
    //Check for x.y.z property syntax
    boolean isSubProperty = (pPropertyName.indexOf(".")!=-1);
    // Only two levels are checked: the first segment on the item and the second on that property's
    // bean info.
    String[] subPropertyString = StringUtils.splitStringAtString(pPropertyName, ".");
    if (Arrays.asList(pItemDescriptor.getPropertyNames()).contains(subPropertyString[0])) {
      //nested properties found
      if(isSubProperty){
        //does the main property have nested properties?
        DynamicPropertyDescriptor mainPropertyDescriptor = pItemDescriptor.getPropertyDescriptor(subPropertyString[0]);
        DynamicBeanInfo mainPropertyBeanInfo = mainPropertyDescriptor.getPropertyBeanInfo();
        if(Arrays.asList(mainPropertyBeanInfo.getPropertyNames()).contains(subPropertyString[1])){
          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    } else {
      //no property / first piece only found
      return false;
    }
  }

  // Settings of the property value cache
  private static boolean sPropertyValueCacheAdapterSet = false;
  private static String sPropertyValueCacheNucleusPath = "/atg/remote/assetmanager/common/service/PropertyValueCache";
  
  private static PropertyValueCacheAdapter sPropertyValueCacheAdapter = new PropertyValueCacheAdapter();
  
  /**
   * Get the value of the given item's property from cache.  If it isn't in cache then
   * null is returned.
   * @param pItem the item
   * @param pPropertyName the property name on the item.  Cannot be a nested property, i.e.,
   * foo.bar is not permitted by this method.
   * @return the cached value of the property
   */
  public static List<RepositoryItem> getCachedPropertyValue(RepositoryItem pItem, String pPropertyName) {
    return getCachedPropertyValue(pItem, pPropertyName, false);
  }

  /**
   * Get the value of the given item's property from cache.  If it isn't in cache then
   * null is returned. If pInvalidate is true then the cache entry is first removed, before it's value is checked.
   * @param pItem the item
   * @param pPropertyName the property name on the item.  Cannot be a nested property, i.e.,
   * foo.bar is not permitted by this method.
   * @param pInvalidate Invlidate the cache entry before it is retrieved
   * @return the cached value of the property
   */
  public static List<RepositoryItem> getCachedPropertyValue(RepositoryItem pItem, String pPropertyName, boolean pInvalidate) {
    try {
      PropertyValueCacheAdapter.PropertyValueCacheKey key = sPropertyValueCacheAdapter.new PropertyValueCacheKey();
      // Versioned items are keyed by their version manager URI and others by their asset URI, so a
      // working version and the base item get separate entries.
      if (pItem instanceof RepositoryVersionItem) {
        VersionManagerURI vmuri = AssetUtils.createVersionManagerURI(pItem);
        key.setAssetURI(vmuri.toString());
      } else {
        key.setAssetURI(AssetUtils.createAssetURI(pItem));
      }
      key.setPropertyName(pPropertyName);
      
      Cache propertyValueCache = (Cache) Nucleus.getGlobalNucleus().resolveName(sPropertyValueCacheNucleusPath);
    
      // Set the property value cache adapter
      if (!sPropertyValueCacheAdapterSet) {
          propertyValueCache.setCacheAdapter(sPropertyValueCacheAdapter);
      }

      // Removing the entry first means the get below does not return the value cached earlier.
      if (pInvalidate) {
        propertyValueCache.remove(key);
      }

      Object valObj = propertyValueCache.get(key);
      // A Set is returned as an ArrayList in the set's iteration order.
      if (valObj instanceof List) {
        return (List)valObj;
      } else if (valObj instanceof Set) {
        //Multi-valued properties of type Set are cached as Sets, but we need an ordered
        //multi value property, so the set is translated into a list.
        return new ArrayList<RepositoryItem>((Set)valObj);
      } else {
          return null;
      }
    } catch (Exception e) {
      // Any failure looks the same as a cache miss to the caller.
      return null;
    }
  }
  
  /**
   * Flushes the property value cache.
   */
  public static void refreshPropertyValueCache() {
      // Drops every cached property value, for all items.
      Cache propertyValueCache = (Cache) Nucleus.getGlobalNucleus().resolveName(sPropertyValueCacheNucleusPath);
      propertyValueCache.flush();
  }

  /**
   * Retrieve a range of values from an item's property from the cache.
   * @param pItem the item
   * @param pPropertyName the property name
   * @param pStartIndex the starting index of the property's value
   * @param pCount the number of values to return
   * @return the list of values
   */
  public static List<RepositoryItem> getCachedPropertyValueRange(RepositoryItem pItem, String pPropertyName, int pStartIndex, int pCount) {
    Object fullResult = ServiceUtils.getCachedPropertyValue(pItem, pPropertyName);
    return getSubList(fullResult, pStartIndex, pCount);
  }

  /**
   * Determines if a tab is empty.
   * Calls TabPropertyFilter.findTabProperties
   * @param pEditorInfo the current editor info
   * @param pMappedItemView the MappedItemView of the tab
   * @param pTabPropertyFilterPath the path of the TabPropertyFilter
   * @return true if the tab is empty
   */
  public static boolean isTabEmpty(AssetEditorInfo pEditorInfo,
    MappedItemView pMappedItemView, String pTabPropertyFilterPath) {
    TabPropertyFilter filter = (TabPropertyFilter)
      ServletUtil.getCurrentRequest().resolveName(pTabPropertyFilterPath);
    List<TabPropertyFilter.PropertyCategoryDescriptor> categories =
      filter.findTabProperties(pEditorInfo, pMappedItemView,
        pMappedItemView.getItemMapping());
    if ((categories == null) || (categories.size() == 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Based upon the object passed in, get an appropriate display name for it.
   */
  public static String getDisplayName(Object pObject)
  {
    if (pObject instanceof RepositoryItem)
    {
      return ((RepositoryItem) pObject).getItemDisplayName();
    }
    return null;
  }

  /**
   * Given a view state, this method removes a property state for a certain
   * property from a view state. If you are using this method to remove properties
   * from a view, then you may want to ensure that you are explicitly declaring
   * the properties to include instead of setting the view to include all
   * properties.
   *
   * @param pPropertyName the name of the property to remove
   * @param pViewState the <code>PropertyCategoryAssetViewState</code> to modify
   */
  public static void removePropertyFromView(String pPropertyName,
                                            PropertyCategoryAssetViewState pViewState)
  {
    List<PropertyCategoryState> propCategoryStates = pViewState.getPropertyCategoryStates();
    for (PropertyCategoryState categoryState : propCategoryStates)
    {
      List<PropertyState> propertyStates = categoryState.getPropertyStates();
      for (PropertyState propertyState : propertyStates)
      {
        // Matching ignores case. Only the first match is removed. Returning right after the remove
        // also keeps the for-each from continuing over a list it has just modified.
        if (propertyState.getDescriptor().getPropertyName().equalsIgnoreCase(pPropertyName))
        {
          propertyStates.remove(propertyState);
          return;
        }
      }
    }
  }

  /**
   * Parses the string input into a Number object that represents the user understood number format.
   * @param pFormattedNumberString a string in the user understood number format that needs to be unformatted.
   * @return Number object representing the language specific number.
   * @throws ParseException - if the string passed in can not be parsed into a Number.
   */
  public static Number parseFormattedNum(String pFormattedNumberString, NumberFormat pNumberFormat)
    throws ParseException
  {
        
    Number unformattedNumber=0;
    if(pNumberFormat == null){
      throw new ParseException("Null number format object passed in. Cannot begin parsing.", 0);
    }

    // Check against the unicode character 160 which looks like whitespace
    //   but isn't regarded as a valid whitespace character in java.
    String whiteSpaceRemoved = pFormattedNumberString.replaceAll("[\\s\\u00A0]", "");
    ParsePosition position = new ParsePosition(0);
   
    // All whitespace, including the no-break space (U+00A0), is removed first, so "1 234" is
    // parsed as "1234".
    unformattedNumber = pNumberFormat.parse(whiteSpaceRemoved, position);
    
    
    // The whole string must be consumed, so "12abc" fails at position 2. An empty or
    // all-whitespace input consumes nothing, passes this check, and returns null.
    if ( position.getIndex() != (whiteSpaceRemoved.length())){
      throw new ParseException ("failed to parse entire string: " + whiteSpaceRemoved , position.getIndex());
    }
   
    return unformattedNumber;

  }
  /**
   * Parses the string into a Number object (double, double, int, long) and create a NumberFormat object based from the current one from request.
   * The current one from request could be a customized NumberFormat object.
  * @param pFormattedNumberString a string in the user understood number format that needs to be unformatted.
   * @return Number object representing the language specific number.
   * @throws ParseException - if the string passed in can not be parsed into a Number.
   */
  public static Number parseFormattedNumUserLocale(String pFormattedNumberString)
                  throws ParseException{
    NumberFormat numberFormat = NumberFormat.getNumberInstance(ServletUtil.getUserLocale());
    if(numberFormat!=null){
      return parseFormattedNum(pFormattedNumberString, numberFormat);
    } else{
        throw new ParseException("Unable to retrive a number format for the returned locale. Cannot begin parsing.", 0);
    }
    
  }

  /**
   * Easy way to find out if we're running inside a multiedit session.
   * @return true if we're running in multiedit, false if not.
   */
  public static boolean isMultiEdit() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null && request.getRequest() instanceof MultiEditBackgroundable.SessionIdSettingGenericHttpServletRequest) 
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Obtains the URL to an image represented by a
   * mime type and a property containing the URL to a
   * document of that type.
   * @param pItem the item
   * @return the URL to an image, if the conditions were met to identify
   * the URL of an image, else null
   */
  public static String getImageURL(RepositoryItem pItem) {

    if (pItem == null)
    {
      return null;
    }
    String imageUrl = null;
    try {
      RepositoryItemDescriptor itemDesc = pItem.getItemDescriptor();
      // The mimeType check runs first. The mediaType check below runs afterwards and overrides it
      // when both apply.
      if (itemDesc.hasProperty("mimeType") && itemDesc.hasProperty("url")) {
        String mimeType = (String) pItem.getPropertyValue("mimeType");
        if (!StringUtils.isBlank(mimeType) && mimeType.toLowerCase().startsWith("image/")) {
          imageUrl = (String) pItem.getPropertyValue("url");
        }
      }
      if (itemDesc.hasProperty("mediaType") && itemDesc.hasProperty("url")) {
        String mediaType = (String)pItem.getPropertyValue("mediaType");
        if (!StringUtils.isBlank(mediaType) && mediaType.toLowerCase().equals("image")) {
          // Items flagged as file uploads point to localUrl instead of url
          if (itemDesc.hasProperty("fileUpload") && pItem.getPropertyValue("fileUpload")!=null && ((Boolean)pItem.getPropertyValue("fileUpload"))) {
            imageUrl = (String) pItem.getPropertyValue("localUrl");
          } else {
          imageUrl = (String) pItem.getPropertyValue("url");
          }
        }
      }
      if (imageUrl != null) {
        // The URL is formatted under the "url" property even when it was read from localUrl.
        String formattedUrl = formatURLString(pItem, "url", imageUrl);
        imageUrl = formattedUrl;
      }
    } catch (Exception e) {
        ServiceUtils.logErrorInSessionInfo("Error getting image url " + pItem.getRepositoryId(), e);
    }
  return imageUrl;
}

  /**
   * Returns URL to preview image. URL is determined using 
   * PreviewImageService, if configured in Item Mapping, or
   * by using preview image property, if configured.
   *
   * @param pItem repository item to be used to generate URL
   * @return URL to get image from
   * @see PreviewImageService#getPreviewImageURL
   */
  public static String getPreviewImageURL(RepositoryItem pItem) {
    try {
      String assetURI = AssetUtils.createAssetURI(null, pItem, null, null, null, null, null);
      return getPreviewImageURL(assetURI);
    } catch (AssetResolverException e) {
      ServiceUtils.logErrorInSessionInfo("Error during creation asset URI for item " + pItem.getRepositoryId(), e);
      return null;
    }
  }
  
  /**
   * Returns asset URI to preview image. URL is determined using
   * PreviewImageService, if configured in item mapping, or
   * by using preview image property, if configured.
   *
   * @param pAssetURI asset URI of item to be used to generate URL
   * @return URL to get image from. Can return <code>null</code>
   * @see PreviewImageService#getPreviewImageURL
   */
  public static String getPreviewImageURL(String pAssetURI) {
    try {
      AssetWrapper assetWrapper = getAsset(pAssetURI);
      if (assetWrapper == null) {
        return null;
      }
      return getPreviewImageURL(assetWrapper);
    } catch (AssetResolverException e) {
      ServiceUtils.logErrorInSessionInfo("Error during resolving asset URI " + pAssetURI, e);
      return null;
    }
  }

  /**
   * Returns URL to preview image. URL is determined using
   * PreviewImageService, if configured in Item Mapping, or
   * by using preview image property, if configured.
   *
   * @param mAssetWrapper asset wrapper to be used to generate URL
   * @return URL to get image from. Can return <code>null</code>
   * @see PreviewImageService#getPreviewImageURL
   */
  public static String getPreviewImageURL(AssetWrapper mAssetWrapper) {
    String result = null;
    String previewImagePropertyName = null;

    try {
      MappedItem mappedItem = ServiceUtils.getItemMapping(mAssetWrapper);
      if (mappedItem == null) { return null; }
      Map attributes = mappedItem.getAttributes();
      if (attributes == null) { return null; }
      AttributeValue imageServiceAtr = (AttributeValue)attributes.get(PREVIEW_IMAGE_SERVICE_ATTR_NAME);
      // A configured preview image service takes precedence over a preview image property.
      if (imageServiceAtr != null) {
        String servicePath = imageServiceAtr.getValue();
        PreviewImageService imageService = (PreviewImageService) ServletUtil.getCurrentRequest().resolveName(servicePath);
        if (imageService != null) {
          return imageService.getPreviewImageURL(mAssetWrapper, mappedItem);
        }
      }
    
      AttributeValue attrValue = (AttributeValue)attributes.get(RepositoryAssetServiceImpl.PREVIEW_IMAGE_ATTR_NAME);
      if (attrValue != null) {
        previewImagePropertyName = attrValue.getValue();
      }
      // If neither a service nor a property is configured, there is no preview URL.
      if (previewImagePropertyName == null) { return null; }
      RepositoryItem repItem = ServiceUtils.getAssetRepositoryItem(mAssetWrapper);
      Object previewImageURL = getPropertyValue(repItem, previewImagePropertyName);
      if (previewImageURL instanceof String) {
        result = ServiceUtils.formatURLString(repItem, previewImagePropertyName, (String)previewImageURL);
      }
    } catch (ItemMappingException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    } catch (RepositoryException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    } catch (IntrospectionException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    } catch (AssetResolverException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
    }

    return result;
  }

  /**
   * Returns name of the preview image URL property. Name is determined using
   * PreviewImageService, if configured in Item Mapping, or
   * using preview image property, if configured.
   *
   * @param pContainerPath container path used to find item mapping
   * @param pItemType item type used to find item
   * @return name of preview image property. Can return <code>null</code>
   * @throws ItemMappingException
   * @see PreviewImageService#getPreviewImagePropertyName
   */
  public static String getPreviewImagePropertyName(String pContainerPath, String pItemType) throws ItemMappingException {
    String previewImagePropertyName = null;
   
    MappedItem mappedItem = ServiceUtils.getItemMapping(pContainerPath, pItemType, null, null);
    if (mappedItem == null) { return null; }
    Map attributes = mappedItem.getAttributes();
    if (attributes == null) { return null; }
    AttributeValue imageServiceAtr = (AttributeValue)attributes.get(PREVIEW_IMAGE_SERVICE_ATTR_NAME);
    // Same precedence as getPreviewImageURL: the service first, then the property attribute.
    if (imageServiceAtr != null) {
        String servicePath = imageServiceAtr.getValue();
        PreviewImageService imageService = (PreviewImageService) ServletUtil.getCurrentRequest().resolveName(servicePath);
        if (imageService != null) {
          return imageService.getPreviewImagePropertyName(mappedItem);
        }
    }
    
    AttributeValue attrValue = (AttributeValue)attributes.get(RepositoryAssetServiceImpl.PREVIEW_IMAGE_ATTR_NAME);
    if (attrValue == null) { return null; }
    previewImagePropertyName = attrValue.getValue();
   
    return previewImagePropertyName;
  }

  /**
   * Find out if the preview image service or configured in for the view mapped for the given item
   * @param pItem The item to check
   * @return Boolean result
   */
  public static Boolean isPreviewImageConfigured(RepositoryItem pItem){

    AssetWrapper mAssetWrapper;
        try {
            String assetURI = AssetUtils.createAssetURI(null, pItem, null, null, null, null, null);
            mAssetWrapper = getAsset(assetURI);

            //Check that we have a wrapper
            if(mAssetWrapper != null){
                MappedItem mappedItem = ServiceUtils.getItemMapping(mAssetWrapper);

                //Check we have a mapping
                if (mappedItem == null) { return false; }

                Map attributes = mappedItem.getAttributes();

                //Check there is an attribute set
                if (attributes == null) { return false; }

                //Now check if the imageServiceAtr or attrValue attributes are set
                AttributeValue imageServiceAtr = (AttributeValue)attributes.get(PREVIEW_IMAGE_SERVICE_ATTR_NAME);
                // Either attribute counts as configured, even if the service path does not
                // resolve.
                if (imageServiceAtr != null) { return true; }

                AttributeValue attrValue = (AttributeValue)attributes.get(RepositoryAssetServiceImpl.PREVIEW_IMAGE_ATTR_NAME);
                if (attrValue != null) { return true; }
            }
        } catch (AssetResolverException e) {
            ServiceUtils.logErrorInSessionInfo(null, e);
        } catch (ItemMappingException e) { ServiceUtils.logErrorInSessionInfo(null, e); }
        return false;
  }

  /**
   * Finds whether the property registers itself as being identified as a String instead
   * of a repository item
   * @param pPropDesc the DynamicPropertyDescriptor
   * @return the item descriptor, or null if the property does not register the property
   * identically to that of the uiStringIdType attribute of the property
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getStringIdPropertyItemDescriptor(DynamicPropertyDescriptor pPropDesc) throws RepositoryException {
    String idType = (String)pPropDesc.getValue(ATTR_UI_STRING_ID_TYPE);
    if (idType==null) {
      return null;
    }
    // uiStringIdType is read as repository:itemType, with the repository given by name or path. A
    // value without a colon yields null here, although convertStringIdPropertyValue resolves such
    // a value in the item's own repository.
    int index = idType.indexOf(":");
    if (index!=-1) {
      String repositoryPath = idType.substring(0,index);
      Repository rep = ServiceUtils.getRepositoryFromNameOrPath(repositoryPath);
      String itemDescName = idType.substring(index+1);
      return rep.getItemDescriptor(itemDescName);
    }
    return null;
  }

  /**
   * Convert the string id to an RepositoryItem, if such a conversion is
   * necessary
   * @param pPropertyValue The value from the params
   * @param pItem The Item
   * @param pPropertyName The name of the property
   * @return object this will return an Object, either an array,
   * list, of set of RepositoryItems OR a single RepositoryItem
   * @throws atg.repository.RepositoryException
   */
  public static Object convertStringIdPropertyValue(Object pPropertyValue, RepositoryItem pItem, String pPropertyName) throws RepositoryException {
    if ((pItem==null)||(pPropertyValue == null)) {
      return pPropertyValue;
    }

    DynamicPropertyDescriptor propdesc;
    try {
      propdesc = pItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
    } catch (RepositoryException e) {
      ServiceUtils.logErrorInSessionInfo(null, e);
      return pPropertyValue;
    }
    Class type = propdesc.getPropertyType();
    Class compType = propdesc.getComponentPropertyType();
    boolean isMultiString = false;
    // Multi-valued properties count as string-id properties when their component type is String.
    if (compType!=null) {
      isMultiString = String.class.isAssignableFrom(compType);
    }
    boolean isString = String.class.isAssignableFrom(type);
    boolean isMap = Map.class.isAssignableFrom(type);
    if (isString || isMultiString) {
      String idType = (String)propdesc.getValue(ATTR_UI_STRING_ID_TYPE);
      if (idType!=null) {
        int index = idType.indexOf(":");
        Repository rep = pItem.getRepository();
        String itemDescName = idType;
        // Without a colon, the item type is looked up in the item's own repository.
        if (index!=-1) {
          rep = ServiceUtils.getRepositoryFromNameOrPath(idType.substring(0,index));
          itemDescName = idType.substring(index+1);
        }
        if (isString) {
          // A single id is trimmed before lookup. An id that matches no item converts to null.
          String valueToConvert = ((String)pPropertyValue).trim();
          return rep.getItem(valueToConvert, itemDescName);
        } else {
          // Map-valued properties are never converted.
          if (isMap) {
            return pPropertyValue;
          } else {
            List convertedValues = new ArrayList();
            if (pPropertyValue instanceof Collection) {
              Iterator it = ((Collection)pPropertyValue).iterator();
              while (it.hasNext()) {
                Object compObj = it.next();
                // ids which are not Strings are ignored
                if (compObj instanceof String) {
                  String compString = (String)compObj;
                  RepositoryItem item = null;
                  // When multi-item-type site memberships are enabled, the id is first resolved
                  // through SiteMembershipManager. A failure there is logged and the repository
                  // lookup below is tried instead.
                  if(SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()){
                    try {
                      item = SiteMembershipManager.getSiteMembershipManager().getRepositoryItem(compString);
                    } catch (SiteContextException e) {
                      ServiceUtils.logErrorInSessionInfo("Unable to get the  repository item descriptor for the given id from SiteMembershipManager ", e);
                    }
                  }
                  if(item == null){
                    item = rep.getItem(compString,itemDescName);
                  }
                    
                  // unresolved ids are treated as null references and skipped
                  if (item != null) {
                    convertedValues.add(item);
                  }
                }
              }

              if (pPropertyValue.getClass().isArray()) {
                  return convertedValues.toArray();
              } else if (List.class.isAssignableFrom(type)) {
                  // The converted values take the declared type of the property. If the type is
                  // neither List nor Set, the original value is returned unconverted.
                  return convertedValues;
              } else if (Set.class.isAssignableFrom(type)) {
                  return new HashSet (convertedValues);
              }
            }
          }
        }
      }
    }
    return pPropertyValue;
  }

  /**
   * Convert the id of the property value to an RepositoryItem and returns its
   * display name.
   * @param pPropertyValue The value from the params
   * @param pItem The Item
   * @param pPropertyName The name of the property
   *
   * @return the display name of the referenced item, or the original value
   * if it could not be converted
   * @throws atg.repository.RepositoryException
   */
  public static Object convertStringIdPropertyValueToDisplayName(Object pPropertyValue, RepositoryItem pItem, String pPropertyName) throws RepositoryException{
    if(pItem==null || pPropertyValue == null){
      return pPropertyValue;
    }
    DynamicPropertyDescriptor propDesc = pItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
    return convertStringIdPropertyValueToDisplayName(pPropertyValue, propDesc);
  }

  /**
   * Convert the id of the property value to an RepositoryItem and returns its
   * display name.
   *
   * @param pPropertyValue The value from the params
   * @param pPropDesc the DynamicPropertyDescriptor
   * @return the display name of the referenced item, or the original value
   * if it could not be converted
   * @throws atg.repository.RepositoryException
   */
  public static Object convertStringIdPropertyValueToDisplayName(Object pPropertyValue, DynamicPropertyDescriptor pPropDesc )
    throws RepositoryException{

    if(pPropDesc==null || pPropertyValue == null){
      return pPropertyValue;
    }
    // Properties without uiStringIdType are returned as they are, without any lookup.
    if(pPropDesc.getValue(ATTR_UI_STRING_ID_TYPE)==null){
      return pPropertyValue;
    }
    if(pPropertyValue instanceof String){
      String idType = (String)pPropDesc.getValue(ATTR_UI_STRING_ID_TYPE);
      // Only String values on repository property descriptors are converted. An unresolved id
      // falls back to the original string.
      if(idType!=null && pPropDesc instanceof RepositoryPropertyDescriptor){
        int index = idType.indexOf(":");
        Repository rep =  ((RepositoryPropertyDescriptor)pPropDesc).getItemDescriptor().getRepository();
        String itemDescName = idType;
        if (index!=-1) {
          rep = ServiceUtils.getRepositoryFromNameOrPath(idType.substring(0,index));
          itemDescName = idType.substring(index+1);
        }
        String valueToConvert = ((String)pPropertyValue).trim();
        RepositoryItem item = rep.getItem(valueToConvert, itemDescName);
        if(item!=null){
          return item.getItemDisplayName();
        }
      }
    }
    return pPropertyValue;
  }

  /**
   * Converts the types returned by calls to getPropertyValue()
   * into a list of types, backed by a list (preserving the order
   * of unordered sets, and of ordered arrays)
   * @param pValue the value returned from getPropertyValue
   * @param pStartIndex the starting index
   * @param pCount the count
   * @return a list of RepositoryItems
   */
  public static List<RepositoryItem> getSubList(Object pValue, int pStartIndex, int pCount) {
    if (pValue == null) {
      return null;
    }

    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    // Arrays are copied element by element, and each element must be a RepositoryItem. For
    // example, an array of length 12 with pStartIndex 5 and pCount 10 gives elements 5 to 11.
    if (pValue.getClass().isArray()) {
      Object[] array = (Object[])pValue;
      int endIndex = 0;
      if (pCount == -1) {
        endIndex = array.length;
      } else {
        if (pStartIndex + pCount > array.length) {
          endIndex = array.length;
        } else {
          endIndex = pStartIndex + pCount;
        }
      }
      for (int ii = pStartIndex; ii < endIndex; ii++) {
        result.add((RepositoryItem)array[ii]);
      }
    } else if (pValue instanceof List) {
      List cl = (List) pValue;
      // With pCount -1, endIndex becomes pStartIndex - 1, which the check below replaces with the
      // list size. A list of 10 with start 0 and count 25 also yields 0 to 10. The elements are
      // copied, so the result does not share the source list.
      int endIndex = pStartIndex + pCount;
      if (pCount == -1 || endIndex > cl.size()) {
        endIndex = cl.size();
      }
      result.addAll(cl.subList(pStartIndex, endIndex));
    } else if (pValue instanceof Set) {
      Set setVal = (Set) pValue;
      // Sets have no index, so a page is taken by walking the iterator. Pages are therefore only
      // stable if the set's iteration order is.
      if (pStartIndex == 0 && pCount == -1) {
        //get the entire set
        result = new ArrayList<RepositoryItem>(setVal.size());
        result.addAll(setVal);
      } else {
        //we have to skip some amount and iterate over the range for the page
        Iterator iter = setVal.iterator();
        int index = 0;
        int endIndex = pCount < 0 ? setVal.size() : pStartIndex + pCount;
        result = new ArrayList<RepositoryItem>(endIndex - pStartIndex);
        while (iter.hasNext() && index < endIndex) {
          Object element = iter.next();
          if (index >= pStartIndex && index < endIndex) { // && test unecessary, but made explicit in case someone changes the while
            result.add((RepositoryItem)element);
          }
          index++;
        }
      }
    }

    // A value that is neither an array, a List nor a Set gives an empty list, not null.
    return result;
  }


  /**
   * Determines the asset type for a given asset URI.
   * @param pAssetURI the asset uri
   * @return the type of the asset with the given URI
   */
  public static String getFullTypeFromURI(String pAssetURI) {
    AssetInfo obj = getAssetInfo(pAssetURI);
    if (obj!=null) {
      // Uses the container path, giving path:type. getNormalizedTypeFromURI uses the container
      // name instead.
      return obj.getContainerPath()+VIEW_MAPPED_URI_SEPARATOR+obj.getType();
    }
    return null;
  }

  /**
   * Gets the normalized type for a RepositoryItem
   * @param pItem A RepositoryItem
   * @return The normalized type
   * @throws atg.repository.RepositoryException
   */
  public static String getNormalizedType(RepositoryItem pItem) throws RepositoryException {
    if (pItem!=null) {
      return pItem.getRepository().getRepositoryName() +
      ServiceUtils.VIEW_MAPPED_URI_SEPARATOR +
      pItem.getItemDescriptor().getItemDescriptorName();
    }
    return null;
  }

  /**
   * Gets the normalized type (container name and item type) for an asset URI
   * @param pAssetURI the asset uri
   * @return The normalized type, or null if the asset info can not be found
   */
  public static String getNormalizedTypeFromURI(String pAssetURI) {
    AssetInfo obj = getAssetInfo(pAssetURI);
    if (obj!=null) {
      // Uses the container name, giving the same name:type form as getNormalizedType.
      return obj.getContainerName() + ":" + obj.getType();
    }
    return null;
  }

  /**
   * Gets the normalized type for a RepositoryItemDescriptor
   * @param pItemDesc An RepositoryItemDescriptor
   * @return The normalized type
   */
  public static String getNormalizedType(RepositoryItemDescriptor pItemDesc) {
    if (pItemDesc!=null) {
      return pItemDesc.getRepository().getRepositoryName() +
      ServiceUtils.VIEW_MAPPED_URI_SEPARATOR +
      pItemDesc.getItemDescriptorName();
    }
    return null;
  }

  /**
   * @param pFullyQualifiedType A DCS repository and module qualified string:
   * something like /atg/commerce/dcs/DCS:product OR
   * like DCS:product
   * @return a normalized type
   * @throws RepositoryException
   */
  public static String normalizeTypeName(String pFullyQualifiedType) throws RepositoryException {
    // A descriptor that resolves yields repositoryName:itemType. For example, a path-qualified
    // "/atg/commerce/dcs/DCS:product" becomes the repository name followed by ":product".
    RepositoryItemDescriptor desc = getItemDescriptor(pFullyQualifiedType, false);
    String repName = null;
    String typeName = null;
    if (desc != null) {
      repName = desc.getRepository().getRepositoryName();
      typeName = desc.getItemDescriptorName();
    } else {
      // If the descriptor is not found but the repository is, the type part is kept as written and
      // only the repository part is normalized.
      String[] components = StringUtils.splitStringAtCharacter(pFullyQualifiedType, ServiceUtils.VIEW_MAPPED_URI_SEPARATOR);
      if (components.length == 2) {
        String repIdentifier = components[0];
        Repository rep = ServiceUtils.getRepositoryFromNameOrPath(repIdentifier);
        if (rep != null) {
          repName = rep.getRepositoryName();
          typeName = components[1];
        }
      }
    }
    if (typeName != null && repName != null) {
      return repName + ServiceUtils.VIEW_MAPPED_URI_SEPARATOR + typeName;
    } else {
      // When neither lookup succeeds, the input is returned unchanged, so callers always get a
      // non-null string for a non-null input.
      return pFullyQualifiedType;
    }
  }

  /**
   * Returns the type name qualified by the Nucleus path of its repository.
   * @param pNormalizedType the normalized type name
   * @return the type name qualified by the Nucleus path of its repository.
   */
  public static String denormalizeTypeName(String pNormalizedType) {
    // Expects the repositoryName:type form. Without a colon there is no second component, and the
    // resolver must know the repository name. This is the reverse of normalizeTypeName: the name
    // becomes the repository's absolute Nucleus path.
    String[] components = pNormalizedType.split(":");

    GenericService repositoryService = (GenericService)AssetUtils.getAssetResolver().getAssetSourceComponent(components[0]);
    String repositoryPath = repositoryService.getAbsoluteName();

    return repositoryPath+VIEW_MAPPED_URI_SEPARATOR+components[1];
  }

  /**
   * @param pRepIdentifier The nucleus component name of the repository (i.e. prodcatRepository),
   * the name of the repository OR the full nucleus path of the repository
   * ie: /atg/commerce/catalog/ProductCatalog
   * @return the repository, or null if it can not be found
   */
  public static Repository getRepositoryFromNameOrPath(String pRepIdentifier) {
    Repository rep = null;
    AssetResolverImpl ari = AssetUtils.getAssetResolver();
    if (ari!=null) {
      // The asset resolver is tried first with the identifier as given. Nucleus resolution is the
      // fallback, and it follows one GenericReference to the component it points at.
      rep = (Repository) ari.getAssetSourceComponent(pRepIdentifier);
    }
    if (rep==null) {
      Object obj = Nucleus.getGlobalNucleus().resolveName(pRepIdentifier);
      if (obj!=null && obj instanceof GenericReference) {
        GenericReference gr = (GenericReference)obj;
        String refpath = gr.getComponentPath();
        obj = Nucleus.getGlobalNucleus().resolveName(refpath);
      }
      if (obj!=null && obj instanceof Repository) {
        rep = (Repository) obj;
      }
    }
    // The result is always re-fetched from the asset resolver by repository name, so both lookup
    // routes return the instance the resolver holds. If the resolver has no source under that
    // name, the result becomes null even though Nucleus found a repository.
    if (rep!=null && ari!=null) {
        String repName = rep.getRepositoryName();
        rep = ((Repository) ari.getAssetSourceComponent(repName));
    }
    return rep;
  }

  /**
   * Determines the item type for an item with the given URI.
   * @param pAssetURI the asset uri
   * @return the item type for the asset with the given URI
   */
  public static String getItemType(String pAssetURI) {
    AssetInfo obj = getAssetInfo(pAssetURI);
    if (obj!=null) {
      return obj.getType();
    }
    return null;
  }

  /**
   * Determines the container path for an item with the given URI.
   * @param pAssetURI the asset uri
   * @return the container path for the asset with the given URI.
   */
  public static String getContainerPath(String pAssetURI) {
    AssetInfo obj = getAssetInfo(pAssetURI);
    if (obj!=null) {
      return obj.getContainerPath();
    }
    return null;
  }

  /**
   * Obtains the AssetInfo object corresponding to the asset type.
   * @param pAssetURI the asset uri
   * @return the AssetInfo object corresponding to the asset type
   */
  public static AssetInfo getAssetInfo(String pAssetURI) {
    return AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
  }

  /**
   * @param pAssetURI a String representing the URI of the asset to be resolved
   * @return the AssetWrapper for pAssetURI, maybe null
   * @throws AssetResolverException
   */
  public static AssetWrapper getAsset(String pAssetURI) throws AssetResolverException {
    return AssetUtils.getAssetResolver().resolveAsset(pAssetURI);
  }

  /**
   * Fetches RepositoryItemDescriptor (not unwrapped) for the full type name
   * @param pType the type to check (normalizedtype, repository path prefix, item type suffix)
   * @return the RepositoryItemDescriptor
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pType) throws RepositoryException {
    // This one-argument form does not unwrap, while getItemDescriptor(String, String) does, so the
    // two can return different descriptor objects for the same type.
    return getItemDescriptor(pType, false);
  }

  /**
   * Fetches RepositoryItemDescriptor for the full type name
   * @param pType the type to check (normalizedtype, repository path prefix, item type suffix)
   * @param pUnwrap if true then the RepositoryItemDescriptor will be unwrapped.
   * If false then it will be whatever is returned from calling Repository.getItemDescriptor()
   * @return the RepositoryItemDescriptor
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pType, boolean pUnwrap) throws RepositoryException {
    if (pType==null) {
      return null;
    }
    // Input of the form repositoryNameOrPath:itemType. Input that yields a single component has no
    // repository part and gives null.
    String[] components = StringUtils.splitStringAtCharacter(pType, ServiceUtils.VIEW_MAPPED_URI_SEPARATOR);
    if (components.length==1) {
      return null;
    }
    String repIdentifier = components[0];
    String typename = components[1];
    return getItemDescriptor(repIdentifier, typename, pUnwrap);
  }

  /**
   * @param pRepositoryIdentifier A string representing a nucleus service,
   * either a repository or a GenericReference to a repository
   *
   * @param pTypeName The name of the item type
   * @return the RepositoryItemDescriptor corresponding to
   * the given type and repository identifier
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pRepositoryIdentifier, String pTypeName) throws RepositoryException {
    // Unwraps by default, unlike getItemDescriptor(String).
    return getItemDescriptor(pRepositoryIdentifier, pTypeName, true);
  }

  /**
   * @param pRepositoryIdentifier A string representing a nucleus service,
   * either a repository or a GenericReference to a repository
   * @param pTypeName The name of the item type
   * @param pUnwrap if the item descriptor should be unwrapped or not
   *
   * @return the RepositoryItemDescriptor corresponding to
   * the given type and repository identifier
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pRepositoryIdentifier, String pTypeName, boolean pUnwrap) throws RepositoryException {
    Repository rep = getRepositoryFromNameOrPath(pRepositoryIdentifier);
    if (rep==null) {
      return null;
    }
    if (pUnwrap) {
      rep = getUnwrappedRepository(rep);
    }
    return rep.getItemDescriptor(pTypeName);
  }

  /**
   * @param pChildType the full type of a child type who we are checking if it is a
   * child of the given pParentType
   * @param pParentType the parent type
   * @return if the child type is a child of the given parent type
   * @throws RepositoryException
   */
  public static boolean isChildType(String pChildType, String pParentType) throws RepositoryException {
    RepositoryItemDescriptor itemRID = getItemDescriptor(pChildType, true);
    return RepositoryUtils.isTypeOfItemDesc(itemRID, getItemDescriptor(pParentType, true));
  }

  /**
   * Extracts mapped repository information and determines if the property specified is a non-versioned reference
   * to a versioned repository, in which the referring side is not versioned but the target is.
   * 
   * This method is not concerned with foreign versioning where items in the DB are versioned.  Rather, versioning
   * using the Dynamo VersioningRepository API is assumed.
   *
   * @param pItemDescriptor the item descriptor containing the property
   * @param pPropertyDescriptor
   * @return true iff the the descriptor is not versioned, the value
   * referred to is versioned and the two are from different repositories.  If repositories do not derive from
   * <code>GSARepository</code>, currently false is returned.
   */
  public static boolean isNonVersionedToVersionedReference(RepositoryItemDescriptor pItemDescriptor, DynamicPropertyDescriptor pPropertyDescriptor) {
    if (!(pPropertyDescriptor instanceof RepositoryPropertyDescriptor))
      return false;
    RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pPropertyDescriptor;
    Repository rep = pItemDescriptor.getRepository();
    // An item that lives in a versioned repository is not a non-versioned referrer.
    if (rep instanceof RepositoryVersionContainer)
      return false;
    RepositoryItemDescriptor valueDesc = rpd.getPropertyItemDescriptor();
    if (valueDesc==null) {
      valueDesc = rpd.getComponentItemDescriptor();
    }
    if (valueDesc==null)
      return false;
    Repository valueRep = valueDesc.getRepository();
    // A reference within the same repository is never cross-repository.
    if (valueRep==rep)
      return false;
    if (valueRep instanceof RepositoryVersionContainer)
        return true;
    // Foreign repository mappings can only be checked on GSA repositories.
    if (!(rep instanceof GSARepository))
      return false;
    RepositoryMapper mapper = ((GSARepository) rep).getForeignRepositoryMapper();
    if (mapper==null)
      return false;
    Map repositoryMappings = mapper.getRepositoryMappings();
    if (repositoryMappings==null)
      return false;
    Iterator iter = repositoryMappings.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      // Mapping keys are Nucleus paths, which are resolved and compared by identity with the
      // target repository.
      Object mappedRep = Nucleus.getGlobalNucleus().resolveName((String)entry.getKey());
      if (mappedRep==valueRep && mappedRep instanceof RepositoryVersionContainer)
        return true;
    }
    return false;
  }
      
  /**
   * Returns an unwrapped RepositoryItemDescriptor for the given RepositoryItemDescriptor and its Repository.
   * @param pItemDescriptor the RepositoryItemDescriptor
   * @return the unwrapped RepositoryItemDescriptor
   * @throws RepositoryException
   */
  public static RepositoryItemDescriptor getUnwrappedItemDescriptor(RepositoryItemDescriptor pItemDescriptor) throws RepositoryException {
    // Re-fetches the descriptor by name from the underlying repository, so the result is the
    // unsecured descriptor.
    Repository rep = getUnwrappedRepository(pItemDescriptor.getRepository());
    String descName = pItemDescriptor.getItemDescriptorName();

    return rep.getItemDescriptor(descName);
  }

  /**
   * If the given repository is a GenericSecuredRepository, then the return value will 
   * be the wrapped repository, otherwise it is simply the original repository that was passed in.
   * @param pRepository The suspected GenericSecuredRepository
   * @return If the given repository is a GenericSecuredRepository, then the return value will be the wrapped repository,
   * otherwise it is simply the original repository that was passed in.
   */
  public static Repository getUnwrappedRepository(Repository pRepository) {
    if (pRepository instanceof GenericSecuredRepository) {
      return ((GenericSecuredRepository)pRepository).getRepository();
    } else {
      return pRepository;
    }
  }

  /**
   * @param pRepositoryItem The RepositoryItem to unwrap
   * @return pRepositoryItem if it is not a GenericSecuredRepositoryItem, otherwise it is the wrapped RepositoryItem
   * @throws RepositoryException
   */
  public static RepositoryItem getUnwrappedRepositoryItem(RepositoryItem pRepositoryItem) throws RepositoryException {
    RepositoryItem item = pRepositoryItem;
    Repository repos = item.getRepository();
    // Secured items are re-fetched by id and type from the underlying repository. Other items are
    // returned as they are.
    if (repos instanceof GenericSecuredRepository) {
      repos = ((GenericSecuredRepository) repos).getRepository();
      item = repos.getItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
    }
    return item;
  }

  /**
   * This is the method we use to retrieve the icon URL for a type/family combination.
   * This lookup is delegated to the IconRegistry component.
   * If no icon is registered for this combination, a default icon will be returned.
   * @param pTypeName A normalized type
   * @param pAssetFamily an asset family or null if the asset family is not known
   * @param pIconRegistry the icon registry to use, not null
   * @param pCustomFormatter the custom multibundle formatter to use. Null means don't try
   * load it from this Formatter
   * @return The icon image URL for the given type
   */
  public static String getIconUrl (String pTypeName, String pAssetFamily, IconRegistry pIconRegistry, MultiBundleFormatter pCustomFormatter) {

    String icon = null;
    try {
      // The icon is looked up by repository path and item type, with the asset family when one is
      // known.
      TypeDescriptor td = ServiceUtils.getTypeDescriptor(pTypeName);
      String containerName = td.getRepositoryPath();
      String typeName = td.getItemType();
      IconRegistry.IconUrl iconurl = pIconRegistry.getIconUrl(containerName, typeName, pAssetFamily);
      icon = iconurl.getRelativeUrl();
    } catch (RepositoryException e) {
      ServiceUtils.logErrorInSessionInfo("Unable to get icon for type : " + pTypeName, e);
    }
    // Fallbacks in order: the registry, then the custom formatter, then the default resource
    // string.
    if (StringUtils.isBlank(icon) && pCustomFormatter != null) {
      icon = pCustomFormatter.format("common.iconSmall", ServletUtil.getCurrentRequest());
    }

    if (StringUtils.isBlank(icon)) {
      icon = AssetManagerResources.format("common.iconSmall", ServletUtil.getCurrentRequest());
    }
    return icon;
  }

  /**
   * A type specific object can be configured without the asset type in the key, and with
   * the asset type as the key but that is not necessary.  General ordered search algorithms are to be
   * used to find the item in the mapping, using the following sequence until it is found:
   *<OL>
   *<LI>The given type</LI>
   *<LI>Any parent types, in the order returned by getSuperTypesForType.</LI>
   *</OL>
   * If the object is not found after checking the supertypes, pDefaultValue is returned.
   * @param pTypeObjectMapping a Map of normalized asset type information specific qualification
   * @param pType an asset type
   * @param pDefaultValue a fallback default if the specific URI classmapping was not found
   * @return the type specific entry in pTypeClassMapping corresponding to the given asset type
   */
  public static <T> T retrieveTypeSpecificObject (Map<String, T> pTypeObjectMapping, String pType, T pDefaultValue) {
    if ((pTypeObjectMapping == null) || (pType == null)) {
      return pDefaultValue;
    }
    // The direct mapping is tried first. Only on a miss are supertypes searched.
    T theObjectBeingMapped = pTypeObjectMapping.get(pType);
    if (theObjectBeingMapped != null) {
      return theObjectBeingMapped;
    }
    try {
      //Didn't find it.  Check if any of the supertypes are there, and if so, use the first one
      List<TypeDescriptor> superTypes = ServiceUtils.getSuperTypesForType(pType);
      for (int i=0; superTypes!=null && i<superTypes.size(); i++) {
        String typeString = ServiceUtils.getNormalizedType(superTypes.get(i));
        theObjectBeingMapped = pTypeObjectMapping.get(typeString);
        if (theObjectBeingMapped != null) {
          // A hit through a supertype is written back under pType. The caller's map must therefore
          // be mutable, and it grows with each resolved subtype.
          pTypeObjectMapping.put(pType, theObjectBeingMapped);
          return theObjectBeingMapped;
        }
      }
    } catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    return pDefaultValue;
  }

  /**
   * Determines if an item is of type Site
   * @param pItem an item
   * @return true if the item is of type Site otherwise false
   * @throws RepositoryException
   */
  public static boolean isItemSite(RepositoryItem pItem) throws RepositoryException {
     String siteTypeName = SiteManager.getSiteManager().getTouchpointItemDescriptorName();
     if (siteTypeName == null) {
        return false;
     }
     return pItem.getItemDescriptor().getItemDescriptorName().equals(siteTypeName) ||
       isItemOfType(pItem, siteTypeName);
  }

  /**
   * Determines if the given item type (a String) is of Site or subtype of Site
   * @param pItemDescriptorName the String representing a fully qualified item type
   * @return true if the item is of Site type or subtype, otherwise false
   * @throws RepositoryException
   */
  public static boolean isTypeSite(String pItemDescriptorName) throws RepositoryException {
    if(StringUtils.isBlank(pItemDescriptorName))
      return false;
    RepositoryItemDescriptor itemDesc = getItemDescriptor(pItemDescriptorName);
    if(itemDesc == null)
      return false;
    String siteTypeName = SiteManager.getSiteManager().getTouchpointItemDescriptorName();
    if (siteTypeName == null)
      return false;
    Repository siteRepository = SiteManager.getSiteManager().getSiteRepository();
    if(siteRepository == null)
      return false;
    RepositoryItemDescriptor siteDesc = siteRepository.getItemDescriptor(siteTypeName);
    if(siteDesc == null)
      return false;

    // Both descriptors are unwrapped, so a secured wrapper does not hide the type relationship.
    itemDesc = RepositoryUtils.unwrapItemDescriptor(itemDesc);
    siteDesc = RepositoryUtils.unwrapItemDescriptor(siteDesc);

    return RepositoryUtils.isTypeOfItemDesc(itemDesc, siteDesc);
  }

  /**
   * Determines if an item is of type Site
   * @param pItemURI the URI which references an item
   * @return true if the item is of type Site otherwise false
   * @throws RepositoryException
   */
  public static boolean isItemSite(String pItemURI) throws RepositoryException {
     String siteTypeName = SiteManager.getSiteManager().getTouchpointItemDescriptorName();
     if (siteTypeName == null) {
        return false;
     }
     String siteRepName = SiteManager.getSiteManager().getSiteRepository().getRepositoryName();
     // Normalized with the site repository's name, so it matches the form returned by
     // getNormalizedTypeFromURI.
     String normalizedSiteType = siteRepName + ServiceUtils.VIEW_MAPPED_URI_SEPARATOR + siteTypeName;
     String normalizedTestType = ServiceUtils.getNormalizedTypeFromURI(pItemURI);
     return normalizedSiteType.equals(normalizedTestType) || isItemOfType(pItemURI, normalizedSiteType);
  }

  /**
   * Returns type of Site as a String
   * @return type of Site as a String, or null if multisite is enabled or there is no site manager
   */
  public static String getSiteTypeName() {
    // A site type name is returned only when multisite is off.
    if (!isMultisiteEnabled() && SiteManager.getSiteManager() != null)
    {
      String siteTypeName = SiteManager.getSiteManager().getTouchpointItemDescriptorName();
      String siteRepName = SiteManager.getSiteManager().getSiteRepository().getRepositoryName();
      return siteRepName + ServiceUtils.VIEW_MAPPED_URI_SEPARATOR + siteTypeName;
    }
    return null;
  }

  /**
   * Returns whether or not multisite is enabled
   * @return false if multisite is not enabled
   */
  public static boolean isMultisiteEnabled() {
    if(SiteManager.getSiteManager() != null && SiteManager.getSiteManager().isMultisiteEnabled()) {
      return true;
    }
    return false;
  }
          
  /**
   * This method can be used to determine if an item has children
   * @param pParentItem The parent item
   * @param pChildType The child type
   * @param pParentPropertyName The parent property holding the parent item id
   * @return true if there are children otherwise false
   */
  public static boolean hasChildren(RepositoryItem pParentItem,
      String pChildType, String pParentPropertyName) {

    try {
      RepositoryView childView = pParentItem.getRepository().getView(pChildType);
      QueryBuilder childQueryBuilder = childView.getQueryBuilder();
      
      QueryExpression childQueryExpression = childQueryBuilder.createPropertyQueryExpression(pParentPropertyName);
      // compare the parent property of the children with the parent item
      Query childQuery = childQueryBuilder.createComparisonQuery(childQueryExpression,
          childQueryBuilder.createConstantQueryExpression(pParentItem), 4);
      
      RepositoryItem[] children = childView.executeQuery(childQuery);
      if (children == null) {
        // there are no children
        return false;
      }
      else if (children.length <= 0) {
        // there are no children
        return false;
      }
      else {
        // we have children
        return true;
      }
      
    } catch (RepositoryException re) {
      // cannot determine if children exist
      ServiceUtils.logErrorInSessionInfo(
          "Repository exception finding children for asset: " + pParentItem , null);
      // When the check fails, the item is reported as having children. This is the conservative
      // answer if callers use it to decide about removal.
      return true;
    }  
  }
  
  /**
   * Method will return the enum value that matches the passed in enumString, ignoring the case.
   * @param pPropDesc the EnumPropertyDescriptor to use to get the string values from
   * @param pValue the value to be converted to an Enum value
   * @return null if pValue is not a valid enum string, otherwise returns the appropriate
   * Integer for the matching string value
   */
  public static Integer convertEnumValueToCodeIgnoreCase(EnumPropertyDescriptor pPropDesc, String pValue){
    String[] enumValues = pPropDesc.getEnumeratedValues();
    for(String value:enumValues){
      if(value != null){
        if(value.equalsIgnoreCase(pValue)){
          return pPropDesc.convertValueToCode(value);
        }
      }
    }
    return null;
  }
  
  /**
   * Sets the value of the property in the MutableRepositoryItem specified by the passed in attribute name to the currently
   * logged in user's repository item ID.
   * @param pItem The mutable repository item
   * @param pAttributeName The attribute name
   * @throws RepositoryException
   */
  public static void updateUserDetails(MutableRepositoryItem pItem, String pAttributeName) throws RepositoryException {
    RepositoryItemDescriptor itemDesc = pItem.getItemDescriptor();
    
    String propertyName = null;        

    // Walks up the parent descriptors until one names a property under pAttributeName. If none
    // does, nothing is set.
    while ((propertyName == null) && itemDesc != null) {
      propertyName = (String)itemDesc.getBeanDescriptor().getValue(pAttributeName);
      if (propertyName != null){
        RepositoryItem userItem = ServletUtil.getCurrentUserProfile();
        // Stores the current profile's repository id, not the profile item.
        pItem.setPropertyValue(propertyName, userItem.getRepositoryId());
      }else{
        itemDesc = RepositoryUtils.getParentItemDescriptor(itemDesc);
      }
    }
  }
  
  public static PartialURLRegistry getPartialURLRegistry() {
    AssetManagerConfiguration amc = getAssetManagerConfiguration();
    if (amc == null) {
      return null;
    }
    return amc.getPartialURLRegistry();
  }
  
  /**
   * Obtains a URL formatted according to recommendations provided in
   * PartialURLRegistry.  Does not concern itself with presence of an 
   * already-absolute URL (assumes this is handled before a
   * call to these methods).
   * @param pAssetURI a native URI for a repository item containing pPropertyName
   * @param pPropertyName the property name on the repository item
   * @param pURL the suggested partial URL
   * @return a URL formatted according to recommendations provided in
   * PartialURLRegistry.
   * @exception RepositoryException
   * @exception IntrospectionException
   */
  public static String formatURLString(String pAssetURI, String pPropertyName, String pURL)
    throws RepositoryException, IntrospectionException, AssetResolverException {
    if ((pAssetURI != null) && (pPropertyName != null)) {
      AssetWrapper aw = getAsset(pAssetURI);
      return formatURLString(aw, pPropertyName, pURL);
    } else {
      return pURL;
    }
  }
  
  /**
   * Obtains a URL formatted according to recommendations provided in
   * PartialURLRegistry.  Does not concern itself with presence of an 
   * already-absolute URL (assumes this is handled before a
   * call to these methods).
   * @param pAssetWrapper an AssetWrapper containing a RepositoryItem with property=pPropertyName
   * @param pPropertyName the property name on the repository item
   * @param pURL the suggested partial URL
   * @return a URL formatted according to recommendations provided in
   * PartialURLRegistry.
   * @exception RepositoryException
   * @exception IntrospectionException
   */
  public static String formatURLString(AssetWrapper pAssetWrapper, String pPropertyName, String pURL)
  throws RepositoryException, IntrospectionException, AssetResolverException {
    RepositoryItem repItem = ServiceUtils.getAssetRepositoryItem(pAssetWrapper);
    return formatURLString(repItem, pPropertyName,pURL);
  }

  /**
   * Obtains a URL formatted according to recommendations provided in
   * PartialURLRegistry.  Does not concern itself with presence of an 
   * already-absolute URL (assumes this is handled before a
   * call to these methods).
   * @param pRepItem a RepositoryItem with property=pPropertyName
   * @param pPropertyName the property name on the repository item
   * @param pURL the suggested partial URL
   * @return a URL formatted according to recommendations provided in
   * PartialURLRegistry.
   * @exception RepositoryException
   * @exception IntrospectionException
   */
  public static String formatURLString(RepositoryItem pRepItem, String pPropertyName, String pURL)
    throws RepositoryException, IntrospectionException, AssetResolverException {
    PartialURLRegistry urlRegistry = getPartialURLRegistry();
    if (urlRegistry != null) {
      String normalizedTypePropName = getNormalizedPropertyName(pRepItem, pPropertyName);
      return urlRegistry.formatURLString(normalizedTypePropName, pURL);
    } else {
      return pURL;
    }
  }

  /**
   * Obtains a URL formatted according to recommendations provided in
   * PartialURLRegistry.  Does not concern itself with presence of an 
   * already-absolute URL (assumes this is handled before a
   * call to these methods).
   * @param pRepositoryName the application qualified name of a repository containing pItemType pProperty
   * @param pItemType the non-qualified item descriptor name on the repository item
   * @param pProperty the property on the item
   * @param pURL the suggested partial URL
   * @return a URL formatted according to recommendations provided in
   * PartialURLRegistry.
   */
  public static String formatURLString(String pRepositoryName, String pItemType, String pProperty, String pURL) {
    PartialURLRegistry urlRegistry = getPartialURLRegistry();
    if ((urlRegistry != null) &&
        (pRepositoryName != null) &&
        (pItemType != null) &&
        (pProperty != null)) {
      String normalizedTypePropName = pRepositoryName + VIEW_MAPPED_URI_SEPARATOR + pItemType + "." + pProperty;
      return urlRegistry.formatURLString(normalizedTypePropName, pURL);
    } else {
      return pURL;
    }
  }  

  /**
   * This method is meant to determine if a repository property, defined as a derivation,
   * includes an overriding mechanism.
   * @param pRpd the RepositoryPropertyDescriptor to query
   * @return whether the property is defined as an overrideable derived property.
   */
  public static boolean isOverrideableDerivedProperty(RepositoryPropertyDescriptor pRpd) {
    RepositoryPropertyDescriptor rpd = pRpd;
    if (rpd instanceof WrappedRepositoryPropertyDescriptor) {
      rpd = ((WrappedRepositoryPropertyDescriptor) rpd).getRepositoryPropertyDescriptor();
    }
    if ((rpd instanceof DerivedPropertyDescriptor) &&
        ((DerivedPropertyDescriptor) rpd).getDerivation().isOverrideable()) {
      return true;
    }
    return false;
  }
  
   /**
    * Filtering utility that returns a list items that posses the provided property.
    *
    * @param pItems list of items to be filtered if they don't contain the provided property
    * @param pProperty property to check for existence on each item in the provided list
    * @return new list with only items, if any, that posses the provided property,
    * otherwise an empty list
    */
   public static RepositoryItem[] filterItemsWithoutParticularProperty(RepositoryItem[] pItems, 
                                                                    String pProperty) throws RepositoryException {
     if(pItems != null){
       ArrayList<RepositoryItem> items = new ArrayList<RepositoryItem>(pItems.length);
       for(RepositoryItem item: pItems){
           if(item.getItemDescriptor().hasProperty(pProperty))
              items.add(item);
       }
       // A null array gives null, and an empty array gives an empty array.
       return items.toArray(new RepositoryItem[]{});
     }
     return null;
   }
   
   /**
    * Local comparator class
    *
    * @param <T>
    */
   protected static class ByDescriptorComparator<T extends Comparable<T>> implements Comparator<RepositoryItem>{
     
     private String mPrioritizedItemDescName;
     
     /**
      * Create comparator to compare items
      *
      * @param pPrioritizedItemDescName defines the item type name that will be used to order the
      * list, the item type will be appear at the top of the list if found
      */
     public ByDescriptorComparator(String pPrioritizedItemDescName){
       mPrioritizedItemDescName = pPrioritizedItemDescName;
     }
     
     /** Compare the two method arguments for order.
      * Returns a negative integer, zero, or a positive integer as the firstValue
      * is less than, equal to, or greater than the secondValue
      *
      * @param pFirstItem the first item
      * @param pSecondItem the second item
      * @return comparison result
      */
     @Override
     public int compare(RepositoryItem pFirstItem, RepositoryItem pSecondItem) {
       
       try {
         T firstValueItemDescName = (T) pFirstItem.getItemDescriptor().getItemDescriptorName();
         T secondValueItemDescName = (T) pSecondItem.getItemDescriptor().getItemDescriptorName();
         T firstValueDisplayName = (T) pFirstItem.getItemDisplayName(); 
         T secondValueDisplayName = (T) pSecondItem.getItemDisplayName();
         
         // Null type names sort last and the prioritized type sorts first. Within one type, items
         // are ordered by display name.
         if (firstValueItemDescName == null) {
           //descName from first item is null, it sorts after the second item, return 1
           return 1;
         } else if (secondValueItemDescName == null) {
           //descName from second item is null, it sorts after the first item, return -1
           return -1;
         } else if (firstValueItemDescName.equals(secondValueItemDescName)) { 
           //names are the same, compare display names
           return firstValueDisplayName.compareTo(secondValueDisplayName);
         } else if (firstValueItemDescName.equals(mPrioritizedItemDescName)) {
           //first name is equal to the prioritized name, return -1
           return -1;
         } else if (secondValueItemDescName.equals(mPrioritizedItemDescName)) {
           //second name is equal to the prioritized name, return 1
           return 1;
         }     
         
         return firstValueItemDescName.compareTo(secondValueItemDescName);
         
       } catch (RepositoryException re){
         ServiceUtils.logErrorInSessionInfo(
                 "Can't obtain item descriptor name or item display name. Sort will be skipped", re);
       }
       // If a descriptor cannot be read, the two items compare as equal.
       return 0;
     }
  }

  /**
   * Filtering utility to sort the list by item descriptor name, then display name, while putting
   * the item type prioritized to the front of the list.
   *
   * @param pItems list of items to be sorted
   * @param pPrioritizedItemDescName what item type is to be prioritized
   * @return new sorted list, or an empty list if the provided collection is null or empty
   */
   public static List<RepositoryItem> sortByTypeDisplayName(Collection<RepositoryItem> pItems,
                                                            String pPrioritizedItemDescName) {

        // Returns an immutable empty list for empty input. Otherwise a new list is sorted, and
        // pItems is left untouched.
        if (pItems == null || pItems.isEmpty()) {
          //return empty list
          return Collections.emptyList();
        }
        final List<RepositoryItem> items = new ArrayList<RepositoryItem>(pItems);
        Collections.sort(items, new ByDescriptorComparator(pPrioritizedItemDescName));
        return items;
   }
  
   public static RepositoryItem[] getAllSites(SiteManager pSiteManager) throws RepositoryException {
     return pSiteManager.getAllSites(pSiteManager.getSiteConfigurationItemDescriptorName());
   }

  /**
   * MappedItem attribute whose value is the Nucleus path of a PreviewImageService.
   */
  public static String PREVIEW_IMAGE_SERVICE_ATTR_NAME = "previewImageService";
}
