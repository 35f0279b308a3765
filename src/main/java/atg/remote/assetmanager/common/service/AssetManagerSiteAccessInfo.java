package atg.remote.assetmanager.common.service;

import atg.multisite.SiteManager;
import atg.multisite.access.SiteAccessException;
import atg.multisite.access.SiteAccessInformationFactory;
import atg.multisite.access.UserSiteAccessInformation;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* AssetManagerSiteAccessInfo is responsible for  
* retrieving the UserSiteAccessInformation object
* for the current logged-in user and caching it.
* This is achieved by delegating the work to the 
* SiteAccessInformationFactory  
* 
* @see UserSiteAccessInformation
* @see SiteAccessInformationFactory
*/
public class AssetManagerSiteAccessInfo extends GenericService implements PropertiesChangedListener
{
  //-------------------------------------
  //   Class version string
  //-------------------------------------  
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AssetManagerSiteAccessInfo.java#5 $$Change: 1182933 $";

  // static field to store where this service is configured
  public static final String SITE_ACCESS_INFO_PATH = "/atg/remote/assetmanager/common/service/AssetManagerSiteAccessInfo";
  /**
   * Name of a profile property that, when changed on the current user's own profile, clears the
   * cached site access information.
   */
  public static final String SITE_ACCESS_PROP_NAME = "siteAccessLevels";
  public static final String SITE_GROUP_ACCESS_PROP_NAME = "siteGroupAccessLevels";

  //---------------------------------------------------------------------------
  // Property: SiteManager
  //---------------------------------------------------------------------------
  protected SiteManager mSiteManager = null;
  
  public void setSiteManager(SiteManager pSiteManager) {
   this.mSiteManager = pSiteManager;
  }
  
  public SiteManager getSiteManager() {
    return this.mSiteManager;
  }
  
  //---------------------------------------------------------------------------
  // Property: SiteAccessInformationFactory
  //---------------------------------------------------------------------------
  protected SiteAccessInformationFactory mSiteAccessInformationFactory = null;
  
  public void setSiteAccessInformationFactory(SiteAccessInformationFactory pSiteAccessInformationFactory) {
   this.mSiteAccessInformationFactory = pSiteAccessInformationFactory;
  }
  
  public SiteAccessInformationFactory getSiteAccessInformationFactory() {
    return this.mSiteAccessInformationFactory;
  }
  
  //---------------------------------------------------------------------------
  // Property: UserSiteAccessPropertyNames
  //---------------------------------------------------------------------------
  protected List<String> mUserSiteAccessPropertyNames = null;
  
  /**
   * Built lazily on first use. Unless a list was assigned beforehand, it holds the two constants
   * above. Callers share the returned list, so changes they make affect later event checks.
   */
  public List<String> getUserSiteAccessPropertyNames() {
    if(null == this.mUserSiteAccessPropertyNames) {
      this.mUserSiteAccessPropertyNames = new ArrayList<String>();
      
      this.mUserSiteAccessPropertyNames.add(AssetManagerSiteAccessInfo.SITE_ACCESS_PROP_NAME);
      this.mUserSiteAccessPropertyNames.add(AssetManagerSiteAccessInfo.SITE_GROUP_ACCESS_PROP_NAME);
    }
    
    return this.mUserSiteAccessPropertyNames;
  }
  
  //---------------------------------------------------------------------------
  // Property: SiteAccessPropertyNames
  //---------------------------------------------------------------------------
  protected List<String> mSiteAccessPropertyNames = null;
  
  /**
   * Built lazily from the SiteManager, so the SiteManager must be set before the first property
   * change event arrives. The names are read once and never refreshed.
   */
  public List<String> getSiteAccessPropertyNames() {
    if(null == this.mSiteAccessPropertyNames) {
      this.mSiteAccessPropertyNames = new ArrayList<String>();
      
      this.mSiteAccessPropertyNames.add(this.getSiteManager().getDefaultAccessLevelPropertyName());
      this.mSiteAccessPropertyNames.add(this.getSiteManager().getSiteGroupSitesPropertyName());
      this.mSiteAccessPropertyNames.add(this.getSiteManager().getCreatedByPropertyName());
    }
    
    return this.mSiteAccessPropertyNames;
  }
  
  /**
   * The UserSiteAccessInformation object for the current user, returned
   * by the SiteAccessInformationFactory.
   */
  protected UserSiteAccessInformation mUserSiteAccessInformationNoProject = null;
  
  // RepositoryItemDescriptor for the current user's item.
  protected RepositoryItemDescriptor mUserItemDescriptor = null;
//---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------
  
  /**
   * Uses the SiteAccessInformationFactory to obtain the current user's
   * UserSiteAccessInformation object.
   * 
   * @return	The current user's site access info, or null if multisite is disabled
   *          or no user is logged in.
   */
  public UserSiteAccessInformation getUserSiteAccessInformation()
  {
    // With multisite disabled every caller gets null and falls back to its no-restriction default,
    // such as all sites visible or full access.
    if (!ServiceUtils.isMultisiteEnabled()) {
      return null;
    }
    
    // If needed, retrieve the site access object for the current user.
    if((mUserSiteAccessInformationNoProject == null) && (ServletUtil.getCurrentUserProfile() != null))
    {
      // Set the data members needed in this class by using the 
      // Factory object.
      mUserSiteAccessInformationNoProject = retrieveUserSiteAccessInformation();
    
      // This runs each time the cache is refilled. That is harmless because
      // addPropertiesChangedListener skips a descriptor that already lists this service.
      initializePropertyChangeListener();
    } 
    return mUserSiteAccessInformationNoProject;
  }
  
  /**
   * Removes the UserSiteAccessInformation that is cached.  Subsequent
   * attempts to retrieve site access objects will retrieve it again.
   */
  public void clearAllUserSiteAccessInformation()
  {
    // This and clearCurrentUserSiteAccessInformation reset the same single field. Either one
    // forces the next getUserSiteAccessInformation call to fetch again.
    mUserSiteAccessInformationNoProject = null;
  }
  
  /**
   * Removes the UserSiteAccessInformation that is cached.  Subsequent
   * attempts to retrieve site access objects will retrieve it again.
   */
  public void clearCurrentUserSiteAccessInformation()
  {
    mUserSiteAccessInformationNoProject = null;
  }
  
  public boolean userSiteAccessInformationNeedsRefresh() {
    // True only while nothing is cached, including after a failed retrieval or when no user was
    // logged in.
    return (mUserSiteAccessInformationNoProject == null );
  }
  
  /**
   * Returns the set of Sites the current user has access to, or null if should be treated
   * as having access to all.
   */
  public Set getVisibleSites()
  {
    if(getUserSiteAccessInformation() != null)
    {
      // This is a second call to getUserSiteAccessInformation. It returns the same cached object
      // unless the cache was cleared in between, in which case it fetches again.
      return getUserSiteAccessInformation().getReadOnlyAndFullAccessSites();
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Returns the set of Sites the current user has access to, in full mode.
   */
  public Set getFullAccessSites() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllFullAccessSites();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns the set of Sites the current user has read-only access to.
   */
  public Set getReadOnlySites() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllReadOnlyAccessSites();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns true if the site with the given id is view-only or not visible for the current user.
   */
  public boolean isReadOnlySite(String pSiteId) {
    // A site that is not visible counts as read-only here. Without access information nothing is
    // read-only.
    if(getUserSiteAccessInformation() != null) {
      return (getUserSiteAccessInformation().isReadOnlyAccessSite(pSiteId) || 
              !(getUserSiteAccessInformation().isSiteVisible(pSiteId)));
    }
    else {
      return false;
    }
  }
  
  /**
   * Returns true if the current user has full access to the site with the given id.
   */
  public boolean isFullAccessSite(String pSiteId) {
    // Without access information every site is treated as full access, which matches
    // areAllSitesFullAccess.
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().isFullAccessSite(pSiteId);
    }
    else {
      return true;
    }
  }
  
  /**
   * Returns true if the site with the given id is not visible for the current user.
   */
  public boolean isInvisibleSite(String pSiteId) {
    if(getUserSiteAccessInformation() != null) {
      return !(getUserSiteAccessInformation().isSiteVisible(pSiteId));
    }
    else {
      return false;
    }
  }
  
  /**
   * Returns true if all sites are visible.
   */
  public boolean areAllSitesVisible() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().areAllSitesVisible();
    }
    else {
      return true;
    }
  }
  
  /**
   * Returns true if all sites are visible in full-mode.
   */
  public boolean areAllSitesFullAccess() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().areAllSitesFullAccess();
    }
    else {
      return true;
    }
  }
  
  /**
   * Returns the set of site group ids the current user has access to, or null if should be treated
   * as having access to all.
   */
  public Set getVisibleSiteGroups()
  {
    if(getUserSiteAccessInformation() != null)
    {
      // A new set on each call holding the union of read-only and full-access groups. Changing it
      // does not touch the cached access information.
      Set<String> allViewableSiteGroups = new HashSet<String>();
      allViewableSiteGroups.addAll(getUserSiteAccessInformation().getAllReadOnlySiteGroups());
      allViewableSiteGroups.addAll(getUserSiteAccessInformation().getAllFullAccessSiteGroups());
      
      return allViewableSiteGroups;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Returns the set of site group ids the current user has access to, in full mode.
   */
  public Set getFullAccessSiteGroups() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllFullAccessSiteGroups();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns the set of site group ids the current user has read-only access to.
   */
  public Set getReadOnlySiteGroups() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllReadOnlySiteGroups();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns true if all site groups are visible.
   */
  public boolean areAllSiteGroupsVisible() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().areAllSiteGroupsVisible();
    }
    else {
      return true;
    }
  }
  
  /**
   * Returns true if all site groups are visible in full-mode.
   */
  public boolean areAllSiteGroupsFullAccess() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().areAllSiteGroupsFullAccess();
    }
    else {
      return true;
    }
  }
  
  /**
   * Returns the set of ids of all of the current user's full access sites and site groups.
   */
  public Set<String> getAllFullAccessSiteMemberships() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllFullAccessSiteMemberships();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns the set of ids of all of the current user's visible sites and site groups.
   */
  public Set<String> getReadOnlyAndFullAccessSiteMemberships() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getReadOnlyAndFullAccessSiteMemberships();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns the set of ids of all of the system's site groups that
   * currently contain at least one full-access
   * site (that is, a site to which the current user has full access to).
   */
  public Set<String> getAllSiteGroupMembershipsWithFullAccessMember() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllSiteGroupMembershipsWithFullAccessMember();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns the set of ids of all of the system's site groups that
   * currently contain at least one read-only or full-access
   * site (that is, a site to which the current user has at least
   * some access to).
   */
  public Set<String> getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember() {
    if(getUserSiteAccessInformation() != null) {
      return getUserSiteAccessInformation().getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember();
    }
    else {
      return null;
    }
  }
  
  /**
   * Implements PropertiesChangedListener.  When notified that properties are 
   * changed, it refreshes the site access info object.
   */
  @SuppressWarnings("unchecked")
	public void propertiesChanged(PropertiesChangedEvent pEvent) {
    if(null == pEvent) {
      return;
    }
    
    try {
    	String profileType = null;
    	if (ServletUtil.getCurrentUserProfile() != null) {
    		// profileType stays null when no user is logged in, so the first branch below cannot
    		// match.
    		profileType = ServletUtil.getCurrentUserProfile().getItemDescriptor().getItemDescriptorName();
    	}

      // Changes to items of the current user's profile type are checked first.
      if((null != pEvent.getItemDescriptorName())
         && (pEvent.getItemDescriptorName().equals(profileType))
        ){
      	// If the changed item is the same as the current user, and the
        // changed properties include site access related information,
        // then the site access information needs to be recalculated.
        if(ServletUtil.getCurrentUserProfile().getRepositoryId().equals(pEvent.getRepositoryId())) 
        {
          // An event on the current user's profile type is only acted on when it is the user's own
          // item. Changes to other profiles of the same type clear nothing and skip the later
          // branches.
          if(propertiesChangedMapContainsProperty(pEvent.getProperties(), 
                                                  getUserSiteAccessPropertyNames()))
          {
            clearAllUserSiteAccessInformation();
          }
        } 
      } 
      else if(pEvent.getType() == PropertiesChangedEvent.DELETE ||
              pEvent.getType() == PropertiesChangedEvent.INSERT) {
        // A touchpoint or site group has been removed or created - the
      	// affected user profiles can not be determined, so the current
      	// user's cached site access information is cleared.
      	clearCurrentUserSiteAccessInformation();
      }
      else if(pEvent.getType() == PropertiesChangedEvent.UPDATE 
              && propertiesChangedMapContainsProperty(pEvent.getProperties(), getSiteAccessPropertyNames())) {
        // Clear the current user's cached site access information - its cache is out of date.
        clearCurrentUserSiteAccessInformation();
      }
    }
    catch(RepositoryException e) {
      // Repository errors are only logged. The cache is left as it was.
      if(isLoggingError()) {
        logError(e);
      }
    }
  }
  
  /**
   * Keys of the changed-properties map must be RepositoryPropertyDescriptor objects; any other key
   * type throws ClassCastException. Names are matched case-sensitively. A null map or list gives
   * false.
   */
  protected boolean propertiesChangedMapContainsProperty(Map pPropertiesChangedMap, List<String> pPropNames) {
    if((pPropertiesChangedMap != null) && (pPropNames != null)) {
      for(Iterator keys = pPropertiesChangedMap.keySet().iterator(); keys.hasNext();) {
        RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) keys.next();
      
        if(pPropNames.contains(propDesc.getName())) {
          return true;
        }
      } 
    }
    return false;
  }
  
  /**
   * Sets up this service to listen to property change events
   * from the repository components.
   */
  public void initializePropertyChangeListener() {
    // Registers on the touchpoint and site group descriptors and on the current user's profile
    // descriptor. Callers must ensure a profile is logged in. A RepositoryException on an earlier
    // lookup skips the registrations after it.
    RepositoryItemDescriptor itemDesc;
    
    try {
      // Add a listener for changes to any Touchpoints
      itemDesc = getSiteManager().getSiteRepository().getItemDescriptor(getSiteManager().getTouchpointItemDescriptorName());

      addPropertiesChangedListener(itemDesc);
    
      // Add a listener for changes to any Site Groups
      itemDesc = getSiteManager().getSiteRepository().getItemDescriptor(getSiteManager().getSiteGroupItemDescriptorName());

      addPropertiesChangedListener(itemDesc);
    
      // Add a listener for changes to the current user.
      mUserItemDescriptor = ServletUtil.getCurrentUserProfile().getItemDescriptor();

      // Only the most recent user's descriptor is remembered. doStopService removes just that one.
      addPropertiesChangedListener(mUserItemDescriptor);
    }
    catch(RepositoryException 
          rex) {
		if(isLoggingError()) {
		  logError(rex);
		}
    }
  }

  /**
   * Overrides the doStopService method to remove the PropertiesChangedListener.
   */
  public void doStopService() throws ServiceException {
    // Mirrors initializePropertyChangeListener. The profile descriptor is skipped when no user was
    // ever loaded.
    try {
      // Remove the listener for changes to any Touchpoints
      RepositoryItemDescriptor itemDesc = getSiteManager().getSiteRepository().getItemDescriptor(getSiteManager().getTouchpointItemDescriptorName());
      
      removePropertiesChangedListener(itemDesc);
      
      // Remove the listener for changes to any Site Groups
      itemDesc = getSiteManager().getSiteRepository().getItemDescriptor(getSiteManager().getSiteGroupItemDescriptorName());
      
      removePropertiesChangedListener(itemDesc);

      
      if(mUserItemDescriptor != null) {
        removePropertiesChangedListener(mUserItemDescriptor);
      }
    }
    catch(RepositoryException 
          rex) {
		if(isLoggingError()) {
		  logError(rex);
		}
    }
  }

  /**
   * @param pItemDescriptor
   */
  protected void addPropertiesChangedListener(RepositoryItemDescriptor pItemDescriptor)
  {
    // Registration only works on ItemDescriptorImpl; other descriptors are ignored without notice.
    if( pItemDescriptor instanceof ItemDescriptorImpl) {
        ItemDescriptorImpl itemDescImpl = (ItemDescriptorImpl) pItemDescriptor;
      
      // The contains check keeps repeated initialization from adding this service twice. No
      // registration happens when the descriptor's listener list is null.
      if(itemDescImpl.getPropertiesChangedListeners() != null && 
         !itemDescImpl.getPropertiesChangedListeners().contains(this)) {
        itemDescImpl.addPropertiesChangedListener(this);
      }
    }
  }
  
  /**
   * @param pItemDescriptor
   */
  protected void removePropertiesChangedListener(RepositoryItemDescriptor pItemDescriptor)
  {
    if( pItemDescriptor instanceof ItemDescriptorImpl) {
      ItemDescriptorImpl itemDescImpl = (ItemDescriptorImpl) pItemDescriptor;
      
      // A null listener list means there is nothing to remove.
      if(itemDescImpl.getPropertiesChangedListeners() != null) {
        itemDescImpl.removePropertiesChangedListener(this);
      }
    }
  }
  

  /**
   * Retrieves the UserSiteAccessInformation object for the current user.
   * This method retrieves the object from the SiteAccessInformationFactory.
   */
  protected UserSiteAccessInformation retrieveUserSiteAccessInformation()
  {
    UserSiteAccessInformation currentUserInfo = null;
    String currentUserId;
    try {
      // A null return here leaves the cache empty, so the caller tries again on its next call.
      if(ServletUtil.getCurrentUserProfile() == null) {
        return null;
      }
      currentUserId = ServletUtil.getCurrentUserProfile().getRepositoryId();
      // The factory result is cast, so the factory must return a UserSiteAccessInformation for a
      // user id.
      currentUserInfo = getSiteAccessInformationFactory().retrieveSiteAccessInformation(currentUserId);
    }
    catch (SiteAccessException sae) {
      if(isLoggingError()) {
        logError(sae);
      }
      throw new IllegalStateException(sae);
    }
    
    return currentUserInfo;
  }

} // end of class
