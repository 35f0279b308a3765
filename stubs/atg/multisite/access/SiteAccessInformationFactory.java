// Stand-in for the multisite layer's factory of per-user site access answers. Multisite is not enabled, so
// every user sees every site and site group with full access (the sets of named sites stay empty).
package atg.multisite.access;

import atg.nucleus.GenericService;

import java.util.Collections;
import java.util.Set;

public class SiteAccessInformationFactory extends GenericService {
  public UserSiteAccessInformation retrieveSiteAccessInformation(String pUserId) throws SiteAccessException {
    return new FullAccess();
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
