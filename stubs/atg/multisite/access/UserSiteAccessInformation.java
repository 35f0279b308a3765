// Stand-in for the multisite layer's per-user site access answers.
package atg.multisite.access;

import java.util.Set;

public interface UserSiteAccessInformation {
  Set<String> getReadOnlyAndFullAccessSites();
  Set<String> getAllFullAccessSites();
  Set<String> getAllReadOnlyAccessSites();
  boolean isReadOnlyAccessSite(String pSiteId);
  boolean isFullAccessSite(String pSiteId);
  boolean isSiteVisible(String pSiteId);
  boolean areAllSitesVisible();
  boolean areAllSitesFullAccess();
  Set<String> getAllReadOnlySiteGroups();
  Set<String> getAllFullAccessSiteGroups();
  boolean areAllSiteGroupsVisible();
  boolean areAllSiteGroupsFullAccess();
  Set<String> getAllFullAccessSiteMemberships();
  Set<String> getReadOnlyAndFullAccessSiteMemberships();
  Set<String> getAllSiteGroupMembershipsWithFullAccessMember();
  Set<String> getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember();
}
