package atg.remote.assetmanager.find.model;

/**
 * This class is a view of a searchable asset type that is
 * sent to the client application.
 * 
 */
public class SearchableTypeState extends FindAssetTypeState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/SearchableTypeState.java#4 $$Change: 1179550 $";



  /**
   * Value representing the defaultQueryTextEnabled flag.
   */
  private boolean mDefaultQueryTextEnabled;

  /**
   * Gets the defaultQueryTextEnabled flag.
   *
   * @return The defaultQueryTextEnabled flag.
   */
  public boolean isDefaultQueryTextEnabled() {
    return mDefaultQueryTextEnabled;
  }

  /**
   * Sets the defaultQueryTextEnabled flag.
   *
   * @param pDefaultQueryTextEnabled The defaultQueryTextEnabled flag.
   */
  public void setDefaultQueryTextEnabled(boolean pDefaultQueryTextEnabled) {
    this.mDefaultQueryTextEnabled = pDefaultQueryTextEnabled;
  }

  /**
   * Value representing the excludeSubTypes flag.
   */
  private boolean mExcludeSubTypes;

  /**
   * Gets the excludeSubTypes flag.
   *
   * @return The excludeSubTypes flag.
   */
  public boolean isExcludeSubTypes() {
    return mExcludeSubTypes;
  }

  /**
   * Sets the excludeSubTypes flag.
   *
   * @param pExcludeSubTypes The excludeSubTypes flag.
   */
  public void setExcludeSubTypes(boolean pExcludeSubTypes) {
    this.mExcludeSubTypes = pExcludeSubTypes;
  }

  /**
   * Value representing the filterAsYouTypeEnabled flag.
   */
  private boolean mFilterAsYouTypeEnabled;

  /**
   * Gets the filterAsYouTypeEnabled flag.
   *
   * @return The filterAsYouTypeEnabled flag.
   */
  public boolean isFilterAsYouTypeEnabled() {
    return mFilterAsYouTypeEnabled;
  }

  /**
   * Sets the filterAsYouTypeEnabled flag.
   *
   * @param pFilterAsYouTypeEnabled The filterAsYouTypeEnabled flag.
   */
  public void setFilterAsYouTypeEnabled(boolean pFilterAsYouTypeEnabled) {
    this.mFilterAsYouTypeEnabled = pFilterAsYouTypeEnabled;
  }

  /**
   * Defaults to false. This flag is separate from the site filtering flag held in FindState.
   */
  private boolean mSiteFilteringEnabled = false;

  public boolean isSiteFilteringEnabled() {
    return mSiteFilteringEnabled;
  }

  public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled) {
    this.mSiteFilteringEnabled = pSiteFilteringEnabled;
  }

  /**
   * May be null. toString then skips it and prints an empty body.
   */
  private ResultListConfigurationState mResultListConfiguration;

  public ResultListConfigurationState getResultListConfiguration() {
    return mResultListConfiguration;
  }

  public void setResultListConfiguration(ResultListConfigurationState pResultListConfiguration) {
    this.mResultListConfiguration = pResultListConfiguration;
  }
  
  /**
   * pIndent is written here and again by super.toString(pIndent), so a non-empty indent appears
   * twice. excludeSubTypes is not printed.
   */
  public String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent).append("<SearchableType");
    buf.append(super.toString(pIndent));
    buf.append(" siteFilteringEnabled=\"").append(mSiteFilteringEnabled).append("\"");
    buf.append(" defaultQueryTextEnabled=\"").append(mDefaultQueryTextEnabled).append("\"");
    buf.append(" filterAsYouTypeEnabled=\"").append(mFilterAsYouTypeEnabled).append("\"");
    buf.append(">");
    if (mResultListConfiguration != null ){
      // Appended through its no-argument toString, which prints attribute-style text and no
      // element tag.
      buf.append(mResultListConfiguration);
    }
    buf.append("</SearchableType>");
    return buf.toString();
    
  }
  
  /**
   * Only the type check is added here. Equality is otherwise left wholly to the superclass, so the
   * flags and result list configuration declared in this class never affect it.
   */
  public boolean equals(Object obj) {
    SearchableTypeState otherType = null;
    
    if ( obj instanceof SearchableTypeState ) {
      otherType = (SearchableTypeState)obj;
    } else {
      return false;
    }

    return super.equals(otherType) ;
  }
  
  public String toString() {
    return toString("");
  }
}
