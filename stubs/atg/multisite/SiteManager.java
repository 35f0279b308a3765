// Stand-in for the multisite layer's site manager: multisite is not enabled unless a component says so.
// The component at /atg/multisite/SiteManager is used when it is configured, else a default instance.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

public class SiteManager extends GenericService {
  public static final String COMPONENT_PATH = "/atg/multisite/SiteManager";

  private static SiteManager sDefault;

  private boolean mMultisiteEnabled;
  private Repository mSiteRepository;
  private String mTouchpointItemDescriptorName;
  private String mSiteConfigurationItemDescriptorName = "siteConfiguration";
  private String mSiteGroupItemDescriptorName = "siteGroup";
  private String mDefaultAccessLevelPropertyName = "defaultAccessLevel";
  private String mSiteGroupSitesPropertyName = "sites";
  private String mCreatedByPropertyName = "createdBy";

  /** The configured site manager, or a default one that answers "multisite not enabled". */
  public static synchronized SiteManager getSiteManager() {
    Object component = Nucleus.getGlobalNucleus().resolveName(COMPONENT_PATH);
    if (component instanceof SiteManager)
      return (SiteManager) component;
    if (sDefault == null) {
      sDefault = new SiteManager();
      // the platform always has a site repository; without multisite it holds no sites
      atg.adapter.gsa.GSARepository sites = new atg.adapter.gsa.GSARepository();
      sites.setRepositoryName("SiteRepository");
      sDefault.setSiteRepository(sites);
    }
    return sDefault;
  }

  public boolean isMultisiteEnabled() { return mMultisiteEnabled; }
  public void setMultisiteEnabled(boolean pValue) { mMultisiteEnabled = pValue; }
  public Repository getSiteRepository() { return mSiteRepository; }
  public void setSiteRepository(Repository pValue) { mSiteRepository = pValue; }
  public String getTouchpointItemDescriptorName() { return mTouchpointItemDescriptorName; }
  public void setTouchpointItemDescriptorName(String pValue) { mTouchpointItemDescriptorName = pValue; }
  public String getSiteConfigurationItemDescriptorName() { return mSiteConfigurationItemDescriptorName; }
  public void setSiteConfigurationItemDescriptorName(String pValue) { mSiteConfigurationItemDescriptorName = pValue; }
  public String getSiteGroupItemDescriptorName() { return mSiteGroupItemDescriptorName; }
  public void setSiteGroupItemDescriptorName(String pValue) { mSiteGroupItemDescriptorName = pValue; }
  public String getDefaultAccessLevelPropertyName() { return mDefaultAccessLevelPropertyName; }
  public void setDefaultAccessLevelPropertyName(String pValue) { mDefaultAccessLevelPropertyName = pValue; }
  public String getSiteGroupSitesPropertyName() { return mSiteGroupSitesPropertyName; }
  public void setSiteGroupSitesPropertyName(String pValue) { mSiteGroupSitesPropertyName = pValue; }
  public String getCreatedByPropertyName() { return mCreatedByPropertyName; }
  public void setCreatedByPropertyName(String pValue) { mCreatedByPropertyName = pValue; }

  /** The site with the given id from the site repository, or null (always null without a site repository). */
  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    if (mSiteRepository == null || pSiteId == null || mTouchpointItemDescriptorName == null)
      return null;
    return mSiteRepository.getItem(pSiteId, mTouchpointItemDescriptorName);
  }

  /** Every item of the given type in the site repository (none without a site repository). */
  public RepositoryItem[] getAllSites(String pItemDescriptorName) throws RepositoryException {
    if (mSiteRepository == null || pItemDescriptorName == null)
      return new RepositoryItem[0];
    RepositoryView view = mSiteRepository.getView(pItemDescriptorName);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    return items == null ? new RepositoryItem[0] : items;
  }
}
