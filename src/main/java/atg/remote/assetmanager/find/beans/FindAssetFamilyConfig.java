/*
 * Holds configuration for one asset family in the find UI, on top of the id and display-name
 * properties inherited from FindConfigItem: its asset types, a default asset type, a
 * site-filtering switch with its site filters and default filter, a result list, and two
 * query-input flags that start true. Each setter stores its argument as given, so arrays and the
 * result list are shared, not copied. copyPropertiesTo, equals and hashCode all work over the same
 * eight properties declared here, and equals and hashCode walk the two arrays element by element.
 */
package atg.remote.assetmanager.find.beans;

public class FindAssetFamilyConfig extends FindConfigItem {

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindAssetFamilyConfig.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindAssetFamilyConfig.java#4 $";
  /**
   * Package-private like the other fields, so equals reads it directly from the other instance;
   * this flag and mEnableFilterAsYouType start true, while mSiteFilteringEnabled starts false.
   */
  boolean mEnableDefaultQueryText = true;

  public boolean getEnableDefaultQueryText() {
    return mEnableDefaultQueryText;
  }

  public void setEnableDefaultQueryText(boolean pEnableDefaultQueryText) {
    // The guard skips the write only when the value already matches, so the end state is the same
    // as a plain assignment; every setter in these beans follows this pattern.
    if (this.mEnableDefaultQueryText != pEnableDefaultQueryText) {
      this.mEnableDefaultQueryText = pEnableDefaultQueryText;
    }
  }

  boolean mEnableFilterAsYouType = true;
  /**
   * Stored by reference, so after copyPropertiesTo the target holds the same array, and replacing
   * an element through one bean is visible through the other.
   */
  FindAssetTypeConfig[] mAssetTypes;
  String mDefaultAssetType;
  boolean mSiteFilteringEnabled;
  SiteFilter[] mSiteFilters;
  String mDefaultSiteFilter;
  ResultList mResultList;

  public boolean getEnableFilterAsYouType() {
    return mEnableFilterAsYouType;
  }

  public void setEnableFilterAsYouType(boolean pEnableFilterAsYouType) {
    if (this.mEnableFilterAsYouType != pEnableFilterAsYouType) {
      this.mEnableFilterAsYouType = pEnableFilterAsYouType;
    }
  }

  public FindAssetTypeConfig[] getAssetTypes() {
    return mAssetTypes;
  }

  public void setAssetTypes(FindAssetTypeConfig[] pAssetTypes) {
    // For object properties the guard compares references, so an equal but distinct array is still
    // assigned, with the same outcome.
    if (this.mAssetTypes != pAssetTypes) {
      this.mAssetTypes = pAssetTypes;
    }
  }

  public String getDefaultAssetType() {
    return mDefaultAssetType;
  }

  public void setDefaultAssetType(String pDefaultAssetType) {
    if (this.mDefaultAssetType != pDefaultAssetType) {
      this.mDefaultAssetType = pDefaultAssetType;
    }
  }

  public boolean getSiteFilteringEnabled() {
    return mSiteFilteringEnabled;
  }

  public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled) {
    if (this.mSiteFilteringEnabled != pSiteFilteringEnabled) {
      this.mSiteFilteringEnabled = pSiteFilteringEnabled;
    }
  }

  public SiteFilter[] getSiteFilters() {
    return mSiteFilters;
  }

  public void setSiteFilters(SiteFilter[] pSiteFilters) {
    if (this.mSiteFilters != pSiteFilters) {
      this.mSiteFilters = pSiteFilters;
    }
  }

  public String getDefaultSiteFilter() {
    return mDefaultSiteFilter;
  }

  public void setDefaultSiteFilter(String pDefaultSiteFilter) {
    if (this.mDefaultSiteFilter != pDefaultSiteFilter) {
      this.mDefaultSiteFilter = pDefaultSiteFilter;
    }
  }

  public ResultList getResultList() {
    return mResultList;
  }

  public void setResultList(ResultList pResultList) {
    if (this.mResultList != pResultList) {
      this.mResultList = pResultList;
    }
  }

  /**
   * Copy all properties from this bean to another.
   */
  public void copyPropertiesTo(FindAssetFamilyConfig target) {
    // Takes a FindAssetFamilyConfig, so it overloads rather than overrides the base
    // copyPropertiesTo. It sets only the eight properties declared here and leaves the target's id
    // and display-name properties untouched. The arrays and the result list end up shared with the
    // target.
    target.setEnableDefaultQueryText(getEnableDefaultQueryText());
    target.setEnableFilterAsYouType(getEnableFilterAsYouType());
    target.setAssetTypes(getAssetTypes());
    target.setDefaultAssetType(getDefaultAssetType());
    target.setSiteFilteringEnabled(getSiteFilteringEnabled());
    target.setSiteFilters(getSiteFilters());
    target.setDefaultSiteFilter(getDefaultSiteFilter());
    target.setResultList(getResultList());
  }

  /**
   * For debugging purposes, returns a string containing a summary of the name/value pairs for this
   * object
   */
  public String toString() {
    // Lists the scalar properties first, then prints each array inside brackets using its
    // elements' own toString, or null for a missing array; properties inherited from
    // FindConfigItem are not included.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");

    buf.append("enableDefaultQueryText: " + getEnableDefaultQueryText() + "  ");
    buf.append("enableFilterAsYouType: " + getEnableFilterAsYouType() + "  ");
    buf.append("defaultAssetType: " + getDefaultAssetType() + "  ");
    buf.append("siteFilteringEnabled: " + getSiteFilteringEnabled() + "  ");
    buf.append("defaultSiteFilter: " + getDefaultSiteFilter() + "  ");
    buf.append("resultList: " + getResultList() + "  ");
    buf.append("assetTypes: ");
    FindAssetTypeConfig[] assetTypeArray = getAssetTypes();
    if (assetTypeArray == null) {
      buf.append("null  ");
    } else {
      buf.append("[");
      // Commas go only between elements, so three elements print as [a,b,c] and an empty array
      // prints as [].
      for (int i = 0; i < assetTypeArray.length; i++) {
        if (i > 0)
          buf.append(",");
        buf.append(assetTypeArray[i]);
      }
      buf.append("]");
    }
    buf.append("siteFilters: ");
    SiteFilter[] siteFilterArray = getSiteFilters();
    if (siteFilterArray == null) {
      buf.append("null  ");
    } else {
      buf.append("[");
      for (int i = 0; i < siteFilterArray.length; i++) {
        if (i > 0)
          buf.append(",");
        buf.append(siteFilterArray[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  /**
   * Called by collection classes to compare elements for equality
   */
  public boolean equals(Object pObj) {
    // If objects are of different classes, they are not equal.
    if (!(pObj instanceof FindAssetFamilyConfig))
      return false;
    FindAssetFamilyConfig obj = (FindAssetFamilyConfig) pObj;

    // All three flags must match before any object property is checked.
    if (getEnableDefaultQueryText() != obj.mEnableDefaultQueryText)
      return false;
    if (getEnableFilterAsYouType() != obj.mEnableFilterAsYouType)
      return false;
    if (getSiteFilteringEnabled() != obj.mSiteFilteringEnabled)
      return false;
    // Null-safe test: the values pass when they are the same reference, including both null;
    // otherwise both must be non-null and equals must agree. For example, "x" and a separately
    // built "x" pass, while "x" and null fail.
    if (getDefaultAssetType() != obj.getDefaultAssetType()
        && (getDefaultAssetType() == null || obj.getDefaultAssetType() == null || !getDefaultAssetType().equals(
            obj.getDefaultAssetType())))
      return false;
    if (getDefaultSiteFilter() != obj.getDefaultSiteFilter()
        && (getDefaultSiteFilter() == null || obj.getDefaultSiteFilter() == null || !getDefaultSiteFilter().equals(
            obj.getDefaultSiteFilter())))
      return false;
    if (getResultList() != obj.getResultList()
        && (getResultList() == null || obj.getResultList() == null || !getResultList().equals(
            obj.getResultList())))
      return false;

    FindAssetTypeConfig[] thisAssetTypes = getAssetTypes();
    FindAssetTypeConfig[] otherAssetTypes = obj.getAssetTypes();
    // The arrays match when both are null or both are the same array. Otherwise both must be
    // non-null and the same length, and each pair of elements must pass the same null-safe test.
    // Order therefore matters: [a,b] differs from [b,a].
    if (thisAssetTypes != otherAssetTypes) {
      if (thisAssetTypes == null || otherAssetTypes == null)
        return false;
      if (thisAssetTypes.length != otherAssetTypes.length)
        return false;
      for (int i = 0; i < thisAssetTypes.length; i++) {
        if (thisAssetTypes[i] != otherAssetTypes[i]) {
          if (thisAssetTypes[i] == null || otherAssetTypes[i] == null)
            return false;
          if (!thisAssetTypes[i].equals(otherAssetTypes[i]))
            return false;
        }
      }
    }
    // Same order-sensitive, element-by-element rule as for the asset types.
    SiteFilter[] thisSiteFilters = getSiteFilters();
    SiteFilter[] otherSiteFilters = obj.getSiteFilters();
    if (thisSiteFilters != otherSiteFilters) {
      if (thisSiteFilters == null || otherSiteFilters == null)
        return false;
      if (thisSiteFilters.length != otherSiteFilters.length)
        return false;
      for (int i = 0; i < thisSiteFilters.length; i++) {
        if (thisSiteFilters[i] != otherSiteFilters[i]) {
          if (thisSiteFilters[i] == null || otherSiteFilters[i] == null)
            return false;
          if (!thisSiteFilters[i].equals(otherSiteFilters[i]))
            return false;
        }
      }
    }
    // Reached only when all eight properties match; the id and display-name properties from
    // FindConfigItem play no part.
    return true;
  }

  /**
   * Called by collection classes to form a hash value for the element
   */
  public int hashCode() {
    // Builds a base-29 polynomial over the same properties that equals compares, using int
    // arithmetic that wraps on overflow. With all three flags true and every other property null,
    // the flags give 871, and the three multiplications that follow give 871 × 24389 = 21,242,819.
    int ret = 0;

    ret = ret * 29 + (getEnableDefaultQueryText() ? 1 : 0);
    ret = ret * 29 + (getEnableFilterAsYouType() ? 1 : 0);
    ret = ret * 29 + (getSiteFilteringEnabled() ? 1 : 0);
    ret *= 29;
    if (getDefaultAssetType() != null)
      ret += getDefaultAssetType().hashCode();
    ret *= 29;
    if (getDefaultSiteFilter() != null)
      ret += getDefaultSiteFilter().hashCode();
    ret *= 29;
    if (getResultList() != null)
      ret += getResultList().hashCode();

    FindAssetTypeConfig[] assetTypeArray = getAssetTypes();
    // Each element adds one more multiply-by-29 step, and a null element contributes only that
    // step. A null array and an empty array both add nothing, so they hash alike even though
    // equals tells them apart.
    if (assetTypeArray != null)
      for (int i = 0; i < assetTypeArray.length; i++) {
        ret *= 29;
        if (assetTypeArray[i] != null)
          ret += assetTypeArray[i].hashCode();
      }
    SiteFilter[] siteFilterArray = getSiteFilters();
    if (siteFilterArray != null)
      for (int i = 0; i < siteFilterArray.length; i++) {
        ret *= 29;
        if (siteFilterArray[i] != null)
          ret += siteFilterArray[i].hashCode();
      }
    return ret;
  }
}
