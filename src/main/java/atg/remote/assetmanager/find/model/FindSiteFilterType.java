package atg.remote.assetmanager.find.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Types of Site filters used with Find Search.
 */

public enum FindSiteFilterType {
  THIS_SITE("site_this"),
  THESE_SITES("site_these"),
  THIS_SITEGROUP("site_this_group"),
  THESE_SITEGROUPS("site_these_groups"),
  ANY("site_any"),
  ALL("site_all"),
  NONE("site_none"),
  UNSPECIFIED("site_unspecified");

  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindSiteFilterType.java#4 $$Change: 1179550 $";
  
  /**
   * String value type any.
   */
  public static final String STRING_VALUE_TYPE_ANY = "any";
 
  /**
   * String for valuetype sheareable.
   *
   */
  public static final String STRING_VALUE_TYPE_SHAREABLE = "shareable";
  
  /**
   * Lookup table for fromString, keyed by each constant's value string. A constant that is not put
   * here can never be returned by fromString. The order of the puts does not matter.
   */
  private static Map<String, FindSiteFilterType> sInstances = new HashMap<String, FindSiteFilterType>();
  static {
    sInstances.put(THIS_SITE.getValue(), THIS_SITE);
    sInstances.put(THESE_SITES.getValue(), THESE_SITES);
    sInstances.put(THESE_SITEGROUPS.getValue(), THESE_SITEGROUPS);
    sInstances.put(ANY.getValue(), ANY);
    sInstances.put(ALL.getValue(), ALL);
    sInstances.put(NONE.getValue(), NONE);
    sInstances.put(UNSPECIFIED.getValue(), UNSPECIFIED);
    sInstances.put(THIS_SITEGROUP.getValue(), THIS_SITEGROUP);
  }

  private String mValue;

  /**
   * @return filter type value
   */
  public String getValue() {
    // Every constant passes a non-null value to the constructor, so the fallback to the lowercased
    // constant name only applies to a constant added with null.
    return (mValue!=null)?mValue:super.toString().toLowerCase();
  }

  private FindSiteFilterType(String pValue) {
    mValue = pValue;
  }

  /**
   * @param pValue the string value of a filter type
   * @return FindSiteFilterType that matches pValue
   */
  public static FindSiteFilterType fromString(String pValue) {
    if (null == pValue) {
      return null;
    }

    // Matching ignores the caller's case but uses the value strings. "SITE_THIS" gives THIS_SITE,
    // while "this_site" gives null.
    return sInstances.get(pValue.toLowerCase());
  }

  /**
   * @return filter type string value in all lowercase
   */
  public String toString() {
    // This gives the lowercased constant name, not the value. THIS_SITE prints "this_site" while
    // getValue() is "site_this", so fromString(toString()) does not round-trip.
    return super.toString().toLowerCase();
  }
}
