/*
 * Holds the site-filtering settings of an asset type on top of FindAssetTypeConfig: an on/off
 * switch, an array of SiteFilter beans and the id of the default filter. copyPropertiesTo,
 * toString, equals and hashCode all work over just these three values. equals and hashCode hand
 * each array entry to SiteFilter's own equals and hashCode, so the two classes must stay
 * consistent with each other for the hash contract to hold here.
 */
package atg.remote.assetmanager.find.beans;

/**
 * Bean representing a asset type enhanced with site filter information.
 **/
public class SiteAssetType
  extends FindAssetTypeConfig
{
  //-----------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/SiteAssetType.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/SiteAssetType.java#4 $";

    
  /***************************************************************************/

  boolean mSiteFilteringEnabled;
  /**
   * May be null, and so may any entry; toString, equals and hashCode each handle both cases.
   */
  SiteFilter[] mSiteFilters;
  String mDefaultSiteFilter;


  /***************************************************************************/

  /**
   * Return the site filtering switch.
   **/
  public boolean getSiteFilteringEnabled() {
    return mSiteFilteringEnabled;
  }

  /**
   * Set the site filtering switch.
   **/
  public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled) {
    if (mSiteFilteringEnabled != pSiteFilteringEnabled){
      mSiteFilteringEnabled = pSiteFilteringEnabled;
    }
  }

  /**
   * Return a list of site filters.
   **/
  public SiteFilter[] getSiteFilters() {
    return mSiteFilters;
  }

  /**
   * Set the site filters.
   **/
  public void setSiteFilters(SiteFilter[] pSiteFilters) {
    // The != test compares references, and the caller's array itself is stored rather than a copy,
    // so later writes to that array show through getSiteFilters, equals and hashCode.
    if (mSiteFilters != pSiteFilters){
      mSiteFilters = pSiteFilters;
    }
  }
  
  /**
   * Return the default site filter id.
   **/
  public String getDefaultSiteFilter() {
    return mDefaultSiteFilter;
  }
  
  /**
   * Set the default site filter id;
   **/
  public void setDefaultSiteFilter(String pDefaultSiteFilter) {
    if (mDefaultSiteFilter != pDefaultSiteFilter){
      mDefaultSiteFilter = pDefaultSiteFilter;
    }
  }


  /***************************************************************************/

  public void copyPropertiesTo(SiteAssetType target) {
    // Copies only the three site fields; inherited FindAssetTypeConfig values are not touched. The
    // filter array is handed over by reference, so source and target share it afterwards. A null
    // target throws NullPointerException.
    target.setSiteFilteringEnabled(getSiteFilteringEnabled());
    target.setSiteFilters(getSiteFilters());
    target.setDefaultSiteFilter(getDefaultSiteFilter());
  }
  
  //-----------------------------------------------------------------------------
  /**
   * Convert this site asset type configuration to a String.
   **/
  public String toString(){  
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("siteFilteringEnabled: " + getSiteFilteringEnabled() + "  ");
    buf.append("defaultSiteFilter: " + getDefaultSiteFilter() + "  ");
    buf.append("siteFilters: ");
    SiteFilter[] siteFilters = getSiteFilters();
    // A null array prints as null, an empty one as [], and null entries print as null between the
    // commas, e.g. [X,null].
    if(siteFilters == null){
      buf.append("null  ");
    } else {
      buf.append("[");
      for(int i=0; i < siteFilters.length; i++){
        if(i > 0) buf.append(",");
        buf.append(siteFilters[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    
    return buf.toString();
  }

  //-----------------------------------------------------------------------------
  public boolean equals(Object pObj){
    if(! (pObj instanceof SiteAssetType)) return false;
    
    SiteAssetType obj = (SiteAssetType)pObj;
    if(getSiteFilteringEnabled() != obj.mSiteFilteringEnabled) return false; 
    // The default ids match when they are the same reference (both null included) or both non-null
    // and equal by content; one null and one set fails.
    if(getDefaultSiteFilter() != obj.getDefaultSiteFilter()
       && (getDefaultSiteFilter() == null
           || obj.getDefaultSiteFilter() == null
           || !getDefaultSiteFilter().equals(obj.getDefaultSiteFilter()))) return false;
    SiteFilter[] thisFilters = getSiteFilters();
    SiteFilter[] otherFilters = obj.getSiteFilters();
    // Arrays match when they are the same reference, or both non-null with equal length and each
    // position either identical or non-null and equal; order matters, so [a,b] differs from [b,a].
    if (thisFilters != otherFilters){
      if (thisFilters == null || otherFilters == null) return false;
      if (thisFilters.length != otherFilters.length) return false;
      for (int i=0; i < thisFilters.length; i++){
        if (thisFilters[i] == otherFilters[i]) continue;
        if (thisFilters[i] == null || otherFilters[i] == null) return false;
        if (! thisFilters[i].equals(otherFilters[i])) return false;
      }
    }
    return true;
  }
  
  //-----------------------------------------------------------------------------
  public int hashCode(){
    int ret = 0;
    // Folds the fields with multiplier 29, and int overflow wraps silently. Example: enabled, null
    // default, null filters gives 0*29+1 = 1, then 1*29 = 29. With filters [null, f] the loop
    // gives 29*29 = 841, then 841*29 = 24389 plus f.hashCode(); a null entry adds nothing but
    // still multiplies.
    ret = ret * 29 + (getSiteFilteringEnabled() ? 1 : 0);
    ret *= 29;
    if(getDefaultSiteFilter() != null) ret += getDefaultSiteFilter().hashCode();
    SiteFilter[] siteFilters = getSiteFilters();
    if(siteFilters != null){      
      for(int i=0; i<siteFilters.length; i++){
        ret *= 29;
        if(siteFilters[i] != null){
          ret += siteFilters[i].hashCode();
        }
      }
    }
    return ret;
  }
  
}
