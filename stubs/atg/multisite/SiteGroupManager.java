// Stand-in for the multisite layer's lookup of site groups: the site group items of the site manager's site
// repository whose sites include the site (none while multisite is not enabled).
package atg.multisite;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SiteGroupManager {
  /** The groups that hold the site. */
  public Collection<SiteGroup> getSiteGroupsBySite(String pSiteId) throws RepositoryException {
    List<SiteGroup> groups = new ArrayList<>();
    SiteManager manager = SiteManager.getSiteManager();
    if (!manager.isMultisiteEnabled())
      return groups;
    for (RepositoryItem group : manager.getAllSites(manager.getSiteGroupItemDescriptorName())) {
      Object sites = group.getPropertyValue(manager.getSiteGroupSitesPropertyName());
      for (Object site : sites instanceof Collection ? (Collection<?>) sites : List.of())
        if (((RepositoryItem) site).getRepositoryId().equals(pSiteId))
          groups.add(group::getRepositoryId);
    }
    return groups;
  }
}
