// Stand-in for the multisite layer's lookup of site groups; with multisite not enabled no site is in a group.
package atg.multisite;

import java.util.Collection;
import java.util.Collections;

public class SiteGroupManager {
  /** The groups that hold the site: none while multisite is not enabled. */
  public Collection<SiteGroup> getSiteGroupsBySite(String pSiteId) {
    return Collections.emptyList();
  }
}
