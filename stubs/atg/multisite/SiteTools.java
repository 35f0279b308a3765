// Stand-in for the multisite layer's helper bundle; only the site-group manager is used.
package atg.multisite;

public class SiteTools {
  private SiteGroupManager mSiteGroupManager = new SiteGroupManager();

  public SiteGroupManager getSiteGroupManager() { return mSiteGroupManager; }
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) { mSiteGroupManager = pSiteGroupManager; }
}
