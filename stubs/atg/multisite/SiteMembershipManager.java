// Stand-in for the multisite layer's site-membership manager. Memberships are the site ids themselves (no
// multi-item-type memberships); items are looked up in the site repository.
package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SiteMembershipManager {
  private static final SiteMembershipManager sInstance = new SiteMembershipManager();

  private SiteTools mSiteTools = new SiteTools();

  public static SiteMembershipManager getSiteMembershipManager() { return sInstance; }

  public boolean isMultiItemTypeMembershipsEnabled() { return false; }

  public SiteTools getSiteTools() { return mSiteTools; }

  /** The membership id of a site: its repository id. */
  public String getSiteMembership(RepositoryItem pSite) throws SiteContextException {
    return pSite == null ? null : pSite.getRepositoryId();
  }

  /** The membership id of a site group: its id. */
  public String getSiteMembership(SiteGroup pSiteGroup) throws SiteContextException {
    return pSiteGroup == null ? null : pSiteGroup.getId();
  }

  /** The site ids of memberships: the memberships themselves. */
  public Collection<String> getSiteIds(Collection<String> pMemberships) throws SiteContextException {
    return pMemberships == null ? new ArrayList<>() : new ArrayList<>(pMemberships);
  }

  /** The ids of the given membership ids for an item type: the same ids. */
  public Collection<String> getIds(String pItemDescriptorName, Collection<String> pMemberships, boolean pSkipMissing)
      throws SiteContextException {
    return getSiteIds(pMemberships);
  }

  public Collection<String> getSiteMembershipIdsForSiteIds(Collection<String> pSiteIds)
      throws RepositoryException, SiteContextException {
    return pSiteIds == null ? new ArrayList<>() : new ArrayList<>(pSiteIds);
  }

  public Collection<String> getSiteMembershipIdsForGroupIds(Collection<String> pGroupIds)
      throws RepositoryException, SiteContextException {
    return pGroupIds == null ? new ArrayList<>() : new ArrayList<>(pGroupIds);
  }

  /** The site of a membership id, from the site repository (null without one). */
  public RepositoryItem getRepositoryItem(String pMembership) throws SiteContextException {
    SiteManager manager = SiteManager.getSiteManager();
    try {
      return manager.getSite(pMembership);
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  /** The items of the given type for membership ids, from the site repository. */
  public Collection<RepositoryItem> getRepositoryItems(String pItemDescriptorName, Collection<String> pMemberships,
      boolean pSkipMissing) throws SiteContextException {
    List<RepositoryItem> items = new ArrayList<>();
    Repository repository = SiteManager.getSiteManager().getSiteRepository();
    if (repository == null || pMemberships == null)
      return items;
    try {
      for (String id : pMemberships) {
        RepositoryItem item = repository.getItem(id, pItemDescriptorName);
        if (item != null)
          items.add(item);
        else if (!pSkipMissing)
          throw new SiteContextException("no " + pItemDescriptorName + " with id " + id);
      }
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
    return items;
  }
}
