// Stand-in for the multisite layer's factory of per-user site access answers. A user's level on a site (none,
// readOnly or full) is the one that the user's profile gives the site id in its siteAccessLevels map, else the
// site's defaultAccessLevel (full when unset); site groups likewise through siteGroupAccessLevels. Without multisite
// (or without a site manager) every user sees every site and site group with full access.
package atg.multisite.access;

import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userprofiling.ProfileTools;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SiteAccessInformationFactory extends GenericService {
  static final String READ_ONLY = "readOnly", FULL = "full";

  private SiteManager mSiteManager;
  private ProfileTools mProfileTools;

  public SiteManager getSiteManager() { return mSiteManager; }
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }
  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pProfileTools) { mProfileTools = pProfileTools; }

  public UserSiteAccessInformation retrieveSiteAccessInformation(String pUserId) throws SiteAccessException {
    if (mSiteManager == null || !mSiteManager.isMultisiteEnabled())
      return new FullAccess();
    try {
      RepositoryItem user = null;
      if (pUserId != null && mProfileTools != null && mProfileTools.getProfileRepository() != null)
        user = mProfileTools.getProfileRepository().getItem(pUserId, mProfileTools.getDefaultProfileType());
      Access access = new Access();
      for (RepositoryItem site : mSiteManager.getAllSites(mSiteManager.getTouchpointItemDescriptorName()))
        access.add(site, level(user, "siteAccessLevels", site), access.mReadOnlySites, access.mFullSites, access.mSites);
      for (RepositoryItem group : mSiteManager.getAllSites(mSiteManager.getSiteGroupItemDescriptorName())) {
        access.add(group, level(user, "siteGroupAccessLevels", group), access.mReadOnlyGroups, access.mFullGroups,
            access.mGroups);
        for (Object site : (Collection<?>) orEmpty(group.getPropertyValue(mSiteManager.getSiteGroupSitesPropertyName()))) {
          String siteId = ((RepositoryItem) site).getRepositoryId();
          if (access.mFullSites.contains(siteId))
            access.mGroupsWithFullSite.add(group.getRepositoryId());
          if (access.isSiteVisible(siteId))
            access.mGroupsWithVisibleSite.add(group.getRepositoryId());
        }
      }
      return access;
    }
    catch (RepositoryException e) {
      throw new SiteAccessException(e);
    }
  }

  /** The user's level for the item from the profile's map of item id to level, else the item's default level. */
  private String level(RepositoryItem pUser, String pLevelsProperty, RepositoryItem pItem) {
    Object levels = pUser == null ? null : pUser.getPropertyValue(pLevelsProperty);
    Object level = levels instanceof Map ? ((Map<?, ?>) levels).get(pItem.getRepositoryId()) : null;
    if (level == null)
      level = pItem.getPropertyValue(mSiteManager.getDefaultAccessLevelPropertyName());
    return level == null ? FULL : level.toString();
  }

  private static Object orEmpty(Object pValue) {
    return pValue == null ? Collections.emptySet() : pValue;
  }

  /** The levels computed for one user. */
  static class Access implements UserSiteAccessInformation {
    final Set<String> mSites = new HashSet<>(), mReadOnlySites = new HashSet<>(), mFullSites = new HashSet<>();
    final Set<String> mGroups = new HashSet<>(), mReadOnlyGroups = new HashSet<>(), mFullGroups = new HashSet<>();
    final Set<String> mGroupsWithFullSite = new HashSet<>(), mGroupsWithVisibleSite = new HashSet<>();

    void add(RepositoryItem pItem, String pLevel, Set<String> pReadOnly, Set<String> pFull, Set<String> pAll) {
      pAll.add(pItem.getRepositoryId());
      if (FULL.equals(pLevel))
        pFull.add(pItem.getRepositoryId());
      else if (READ_ONLY.equals(pLevel))
        pReadOnly.add(pItem.getRepositoryId());
    }

    public Set<String> getReadOnlyAndFullAccessSites() { return union(mReadOnlySites, mFullSites); }
    public Set<String> getAllFullAccessSites() { return mFullSites; }
    public Set<String> getAllReadOnlyAccessSites() { return mReadOnlySites; }
    public boolean isReadOnlyAccessSite(String pSiteId) { return mReadOnlySites.contains(pSiteId); }
    public boolean isFullAccessSite(String pSiteId) { return mFullSites.contains(pSiteId); }
    public boolean isSiteVisible(String pSiteId) { return isReadOnlyAccessSite(pSiteId) || isFullAccessSite(pSiteId); }
    public boolean areAllSitesVisible() { return getReadOnlyAndFullAccessSites().containsAll(mSites); }
    public boolean areAllSitesFullAccess() { return mFullSites.containsAll(mSites); }
    public Set<String> getAllReadOnlySiteGroups() { return mReadOnlyGroups; }
    public Set<String> getAllFullAccessSiteGroups() { return mFullGroups; }
    public boolean areAllSiteGroupsVisible() { return union(mReadOnlyGroups, mFullGroups).containsAll(mGroups); }
    public boolean areAllSiteGroupsFullAccess() { return mFullGroups.containsAll(mGroups); }
    // memberships are the site ids themselves (no multi-item-type memberships)
    public Set<String> getAllFullAccessSiteMemberships() { return mFullSites; }
    public Set<String> getReadOnlyAndFullAccessSiteMemberships() { return getReadOnlyAndFullAccessSites(); }
    public Set<String> getAllSiteGroupMembershipsWithFullAccessMember() { return mGroupsWithFullSite; }
    public Set<String> getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember() { return mGroupsWithVisibleSite; }

    private static Set<String> union(Set<String> pFirst, Set<String> pSecond) {
      Set<String> union = new HashSet<>(pFirst);
      union.addAll(pSecond);
      return union;
    }
  }

  /** Access to everything: no site is read-only, every site is visible and writable. */
  static class FullAccess implements UserSiteAccessInformation {
    public Set<String> getReadOnlyAndFullAccessSites() { return Collections.emptySet(); }
    public Set<String> getAllFullAccessSites() { return Collections.emptySet(); }
    public Set<String> getAllReadOnlyAccessSites() { return Collections.emptySet(); }
    public boolean isReadOnlyAccessSite(String pSiteId) { return false; }
    public boolean isFullAccessSite(String pSiteId) { return true; }
    public boolean isSiteVisible(String pSiteId) { return true; }
    public boolean areAllSitesVisible() { return true; }
    public boolean areAllSitesFullAccess() { return true; }
    public Set<String> getAllReadOnlySiteGroups() { return Collections.emptySet(); }
    public Set<String> getAllFullAccessSiteGroups() { return Collections.emptySet(); }
    public boolean areAllSiteGroupsVisible() { return true; }
    public boolean areAllSiteGroupsFullAccess() { return true; }
    public Set<String> getAllFullAccessSiteMemberships() { return Collections.emptySet(); }
    public Set<String> getReadOnlyAndFullAccessSiteMemberships() { return Collections.emptySet(); }
    public Set<String> getAllSiteGroupMembershipsWithFullAccessMember() { return Collections.emptySet(); }
    public Set<String> getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember() { return Collections.emptySet(); }
  }
}
