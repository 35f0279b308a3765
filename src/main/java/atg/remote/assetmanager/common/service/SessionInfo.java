package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.preview.service.PreviewInfo;
import atg.remote.assetmanager.workbench.service.Workbench;
import atg.remote.assetmanager.workbench.service.WorkbenchTile;
import atg.remote.controlcenter.service.ApplicationContext;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.web.viewmapping.MappedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to store information related to the Asset Manager for a session.
 * This is essentially a session-scoped singleton that is accessed via Nucleus
 * (throughout Java classes and through JSP pages) in order to store information
 * related to the Asset Manager for the session.
 */
public class SessionInfo extends GenericService {

    //---------------------------------------------------------------------
    // Property: CLASS_VERSION
    //---------------------------------------------------------------------

    /** Class version string. **/
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SessionInfo.java#4 $$Change: 1179550 $";

    /**
     * Must match the Nucleus name this component is registered under, because
     * SecurityUtils.getSessionInfo resolves it by this path.
     */
    public static final String SESSION_INFO_PATH =
        "/atg/remote/assetmanager/common/service/SessionInfo";

    //---------------------------------------------------------------------
    // property: CurrentWindowId
    //---------------------------------------------------------------------

    protected String mCurrentWindowId;

    /**
     * Sets the currently active window for the user. The window represents the overall user interface
     * and many windows can be opened at the same time.
     *
     * @param pCurrentWindowId The id of the window to set as active (focused).
     */
    public void setCurrentWindowId(String pCurrentWindowId) {
        // Stored as given. No check is made that the id refers to an open window, and null is
        // accepted.
        mCurrentWindowId = pCurrentWindowId;
    }

    /**
     * Gets the id of the active window for the user, which is the window the user is currently
     * working in.
     *
     * @return The id of the currently active window for the user.
     */
    public String getCurrentWindowId() {
        return mCurrentWindowId;
    }

    //---------------------------------------------------------------------
    // property: InfoPerApplication
    //---------------------------------------------------------------------

    protected Map<String, ApplicationInfo> mInfoPerApplication = new HashMap<String, ApplicationInfo>();

    /**
     * Sets the map of application info object per application key.
     *
     * Since the SessionInfo object is scoped by session, this property really stores
     * an ApplicationInfo object for each application for the session.
     *
     * @param pInfoPerApplication the map of application info object per application key.
     */
    public void setInfoPerApplication(Map<String, ApplicationInfo> pInfoPerApplication) {
        // This replaces the whole map. The application methods below go through the getter, so
        // they use the new map. A null map would make them throw NullPointerException.
        this.mInfoPerApplication= pInfoPerApplication;
    }

    /**
     * Returns the map of application info object per application key.
     * @return the map of application info object per application key.
     */
    public Map<String, ApplicationInfo> getInfoPerApplication() {
        return mInfoPerApplication;
    }

    /**
     * Returns the ApplicationInfo object for the current application in context.
     * If the object does not exist, then it is created and added to the map.
     */
    public ApplicationInfo getCurrentApplicationInfo() {
        // The key comes from the current application context, so the same SessionInfo returns a
        // different ApplicationInfo in each application. A null key is allowed by HashMap, so all
        // calls without an application context share one entry.
        ApplicationInfo appInfo = getInfoPerApplication().get(getApplicationKey());
        if(appInfo == null) {
            appInfo = new ApplicationInfo();
            // The new instance is stored before it is returned, so later calls in the same
            // application get this same object back rather than a fresh one.
            addCurrentApplicationInfo(appInfo);
        }
        return (appInfo);
    }

    /**
     * Adds the application info object for the current application.
     * @param pApplicationInfo the application info object for the current application.
     */
    public void addCurrentApplicationInfo(ApplicationInfo pApplicationInfo) {
        // Any ApplicationInfo already held for the current application key is replaced.
        getInfoPerApplication().put(getApplicationKey(), pApplicationInfo);
    }

    //---------------------------------------------------------------------
    // property: MappedItemCache
    //---------------------------------------------------------------------

    protected Map<String, MappedItem> mMappedItemCache = new HashMap<String, MappedItem>();

    /**
     * Sets the map of mapped item per project/data subset key, that represents the mapped item
     * cache for the session.
     *
     * @param pMappedItemCache the map of mapped item per project/data subset key.
     */
    public void setMappedItemCache(Map<String, MappedItem> pMappedItemCache) {
        // This class only holds the cache. Filling it, choosing its keys and excluding
        // repositories are left to the code that reads it.
        mMappedItemCache = pMappedItemCache;
    }

    /**
     * Returns the mapped item cache for the current session.
     * @return the mapped item cache for the current session.
     */
    public Map<String, MappedItem> getMappedItemCache() {
        return mMappedItemCache;
    }

    //---------------------------------------------------------------------
    // property: MappedItemCacheExcludedRepositories
    //---------------------------------------------------------------------

    /**
     * List of repository ids for which the resolved repository items must not be added to
     * the mapped item cache.
     */
    protected List<String> mMappedItemCacheExcludedRepositories = new ArrayList<String>();

    /**
     * Sets the list of repositories for which repository items mapped to assets must not be added
     * to the mapped item cache.
     *
     * @param pMappedItemCacheExcludedRepositories the list of excluded repositories for the mapped item cache.
     */
    public void setMappedItemCacheExcludedRepositories(List<String> pMappedItemCacheExcludedRepositories) {
        // The list is only stored here. This class never consults it when touching the mapped item
        // cache.
        mMappedItemCacheExcludedRepositories = pMappedItemCacheExcludedRepositories;
    }

    /**
     * Returns the list of repositories for which repository items mapped to asset must not
     * be added to the mapped item cache.
     * @return the Excluded repositories for the mapped item cache
     */
    public List<String> getMappedItemCacheExcludedRepositories() {
        return mMappedItemCacheExcludedRepositories;
    }

    //---------------------------------------------------------------------
    // property: LightTableColumnCount
    //---------------------------------------------------------------------

    protected int mLightTableColumnCount = -1;

    /**
     * Sets the number of columns displayed in the light table.
     * A value of -1 means that it was not set.
     *
     * @param pColumnCount the number of columns.
     */
    public void setLightTableColumnCount(int pColumnCount) {
        // No range check. Zero or negative counts are stored as given, and -1 is the value callers
        // read as not set.
        mLightTableColumnCount = pColumnCount;
    }

    /**
     * Returns the number of columns displayed in the light table.
     * A value of -1 means that it was not set.
     * @return the number of columns displayed in the light table.
     */
    public int getLightTableColumnCount() {
        return mLightTableColumnCount;
    }

    //---------------------------------------------------------------------
    // methods
    //---------------------------------------------------------------------

    /**
     * Returns the application key.
     */
    public String getApplicationKey() {
        // Read from the context on every call, not cached, so the key follows whichever
        // application the current request is in.
        return ApplicationContext.getCurrentApplicationId();
    }

    /**
     * Return true if a project is in context.
     * This implementation always returns true.
     *
     * @return true if a project is in context, otherwise false.
     */
    public boolean isProjectInContext() {
        return true;
    }
    /**
     * Return true if a project is editable.
     * This implementation always returns true.
     *
     * @return true if the current project is editable, otherwise false.
     * @see #isProjectInContext()
     */
    public boolean isProjectEditable() {
        return true;
    }

    /**
     * Returns true if the specified repository is editable.
     * This implementation always returns true.
     *
     * @param pRepository the repository to check.
     * @return returns true if the repository is editable, otherwise false.
     */
    public boolean isDataEditable(Repository pRepository) {
        // The repository argument is ignored by this implementation.
        return true;
    }

    /**
     * Returns true if the specified repository item descriptor is editable.
     * This implementation always returns true.
     *
     * @param pItemDescriptor the repository item descriptor to check.
     * @return returns true if the repository is editable, otherwise false.
     */
    public boolean isDataEditable(RepositoryItemDescriptor pItemDescriptor) {
        return true;
    }

    /**
     * Returns true if the specified list of item descriptors is editable
     * within the specified repository.
     * This implementation always returns true.
     *
     * @param pRepository the repository to check.
     * @param pItemTypes the list of item descriptor names to check.
     * @return returns true if the repository is editable, otherwise false.
     */
    public boolean isDataEditable(Repository pRepository, List<String> pItemTypes) {
        return true;
    }

    //---------------------------------------------------------------------
    // property: InfoPerWorkbench
    //---------------------------------------------------------------------
    protected Map<String, Workbench> mInfoPerWorkbench = new HashMap<String, Workbench>();

    /**
     * Map of workbench info objects per workbench context id.
     *
     * @param pInfoPerWorkbench   Map of workbench info per workbench context id.
     */
    public void setInfoPerWorkbench(Map<String, Workbench> pInfoPerWorkbench) {
        this.mInfoPerWorkbench= pInfoPerWorkbench;
    }

    /**
     * Returns the workbench info objects per workbench context id.
     *
     * @return info objects per workbench context id.
     */
    public Map<String, Workbench> getInfoPerWorkbench() {
        return mInfoPerWorkbench;
    }

    /**
     * Adds the workbench for the given workbench context id.
     *
     * @param pWorkbenchContextId id of the workbench context.
     * @param pWorkbench workbench object to be added to the map.
     */
    public void addWorkbench(String pWorkbenchContextId, Workbench pWorkbench) {
        // Uses the field directly, so it acts on whatever map the setter last stored. Adding under
        // an existing context id replaces the earlier workbench.
        mInfoPerWorkbench.put(pWorkbenchContextId, pWorkbench);
    }

    /**
     * Removes the workbench for the given workbench context id from the map.
     * @param pWorkbenchContextId id of the workbench context.
     */
    public void removeWorkbenchContext(String pWorkbenchContextId) {
        // A removed workbench also drops out of the tile cleanup done in doStopService.
        mInfoPerWorkbench.remove(pWorkbenchContextId);
    }

    /**
     * Returns the workbench for the given workbench context id.
     *
     * @return the workbench  for the given workbench contextid
     */
    public Workbench getWorkbenchState(String pWorkbenchContextId) {
        // Returns null for an unknown context id.
        return mInfoPerWorkbench.get(pWorkbenchContextId);
    }

    //---------------------------------------------------------------------
    // property: PreviewInfoPerContext
    //---------------------------------------------------------------------
    protected Map<String, PreviewInfo> mPreviewInfoPerContext = new HashMap<String, PreviewInfo>();

    /**
     * Returns the mapping of preview info per page context id.
     *
     * @return the PreviewInfoPerContext
     */
    public Map<String, PreviewInfo> getPreviewInfoPerContext() {
        return mPreviewInfoPerContext;
    }

    /**
     * Sets the mapping of preview info per page context id.
     *
     * @param pPreviewInfoPerContext the mapping of preview info per page context id.
     */
    public void setPreviewInfoPerContext(Map<String, PreviewInfo> pPreviewInfoPerContext) {
        this.mPreviewInfoPerContext= pPreviewInfoPerContext;
    }

    /**
     * Adds the preview info for the given preview context.
     *
     * @param pPreviewContextId the id of the preview context.
     * @param pPreviewInfo the preview info to be added.
     */
    public void addPreviewInfo(String pPreviewContextId, PreviewInfo pPreviewInfo) {
        // Adding under an existing context id replaces the earlier preview info.
        mPreviewInfoPerContext.put(pPreviewContextId, pPreviewInfo);
    }

    /**
     * Returns the preview info associated with the preview context id
     * specified in the parameter.
     *
     * @return the preview info associated with the preview context.
     */
    public PreviewInfo getPreviewInfo(String pPreviewContextId) {
        return mPreviewInfoPerContext.get(pPreviewContextId);
    }

    //---------------------------------------------------------------------
    // property: ExpandedPerChildApplication
    //---------------------------------------------------------------------

    protected Map<String, Boolean> mExpandedPerChildApplication= new HashMap<String, Boolean>();

    /**
     * Returns the expanded status per child application id.
     */
    public Map<String, Boolean> getExpandedPerChildApplication() {
        // Values are Boolean objects, so an application with no entry yields null, not false.
        return this.mExpandedPerChildApplication;
    }

    /**
     * Sets the mapping of expanded per child application ids.
     *
     * @param pExpandedPerChildApplication the expanded per child application ids map to be set.
     *
     * @see #getExpandedPerChildApplication
     */
    public void setExpandedPerChildApplication(Map<String, Boolean> pExpandedPerChildApplication) {
        this.mExpandedPerChildApplication= pExpandedPerChildApplication;
    }

    /**
     * Adds the expanded status for the specified child application.
     * @param pChildApplicationId the application id of the entry to add.
     * @param pExpanded `true` if it is expanded, otherwise false.
     */
    public void addExpandedForChildApplication(String pChildApplicationId, Boolean pExpanded) {
        // A null status is stored as is and reads back the same as a missing entry.
        getExpandedPerChildApplication().put(pChildApplicationId, pExpanded);
    }

    //---------------------------------------------------------------------
    // Method:  doStopService
    //---------------------------------------------------------------------
    @Override
    public void doStopService()
            throws ServiceException {

        // Go through all tiles in all workbenches and run their cleanup method.
        for (Workbench workbench : mInfoPerWorkbench.values()) {
            // Each tile is cleaned up on its own. Catching Throwable means one failing tile does
            // not stop cleanup of the rest, and errors are logged rather than rethrown, so the
            // service stop continues.
            for (WorkbenchTile tile : workbench.getTiles()) {
                try {
                    tile.cleanup();
                } catch (Throwable t) {
                    if (isLoggingError()) {
                        // A null tile in the list throws when cleanup is called, is caught above,
                        // and is logged here with id=null.
                        logError("Error in cleanup of tile with id=" + ((tile == null) ? "null" : tile.getTileId()), t);
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------
    // Method: printCache
    //---------------------------------------------------------------------

    /**
     * Prints the SessionInfo cache to stdout, for debugging purpose.
     */
    public void printCache() {
        // Writes straight to standard output regardless of the logging settings. Only asset editor
        // entries of each ApplicationInfo are printed; workbench, preview and mapped item data are
        // left out.
        System.out.println("Cache for SessionInfo " + this.getAbsoluteName());

        Set<Map.Entry<String, ApplicationInfo>> infoPerApps = mInfoPerApplication.entrySet();
        for (Map.Entry<String, ApplicationInfo> appInfoEntry : infoPerApps) {
            System.out.println("  ApplicationInfo for application with key: '" + appInfoEntry.getKey() + "'");

            // Get the ApplicationInfo object
            ApplicationInfo appInfo = appInfoEntry.getValue();
            Map<String, AssetEditorInfo> infoPerAssetEditor = appInfo.getInfoPerAssetEditor();
            Set<Map.Entry<String, AssetEditorInfo>> assetEditorInfos = infoPerAssetEditor.entrySet();
            for(Map.Entry<String, AssetEditorInfo> assetEditorInfoEntry : assetEditorInfos) {
                System.out.println("     AssetEditorInfo for asset editor with key: " + assetEditorInfoEntry.getKey());
                System.out.println("                                         value: " + assetEditorInfoEntry.getValue());
            }
        }
    }
}
