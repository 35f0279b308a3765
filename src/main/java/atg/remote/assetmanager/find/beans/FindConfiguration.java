/*
 * Holds a set of find settings as a mutable bean: display text and resource keys, two feature
 * flags that start out enabled with their prompt texts, a default family name, a FindCriterion, an
 * array of FindAssetFamilyConfig entries, a site-filtering flag and a ResultList. Callers fill it
 * through the setters, and copyPropertiesTo moves every property to another instance by reference.
 * equals and hashCode give it value semantics over all twelve properties, comparing nested beans
 * and array elements with their own equals, so two separately built configurations with the same
 * contents compare equal and hash alike.
 */
package atg.remote.assetmanager.find.beans;

public class FindConfiguration {
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindConfiguration.java#4 $"
        + "$Change: 1179550 $";

  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindConfiguration.java#4 $";

    String mResourceFormatter;
    String mDisplayName;
    String mDisplayNameResource;
    /**
     * Starts true, so a freshly constructed configuration has this feature on until a setter turns
     * it off; copyPropertiesTo and equals include it.
     */
    boolean mEnableDefaultQueryText = true;
    String mDefaultQueryTextPrompt;
    /**
     * Also starts true, unlike mSiteFilteringEnabled, which starts false as a plain boolean field.
     */
    boolean mEnableFilterAsYouType = true;
    String mFilterAsYouTypePrompt;
    String mDefaultAssetFamily;
    /**
     * May hold a FindCriterion subclass such as FindFlexExpressionEditor; equals, hashCode and
     * toString call through this reference, so the runtime class of the stored object decides how
     * it is compared and printed.
     */
    FindCriterion mCriterion;
    /**
     * Order matters: equals compares entries position by position and hashCode folds them in
     * sequence, so the same entries in another order make two configurations unequal.
     */
    FindAssetFamilyConfig[] mAssetFamilies;
    boolean mSiteFilteringEnabled;
    ResultList mResultList;

    /** Getter for ResourceFormatter property. **/
    public String getResourceFormatter() {
      return mResourceFormatter;
    }
    /** Setter for ResourceFormatter property. **/
    public void setResourceFormatter(String pResourceFormatter) {
      // The reference check does not change the outcome: the field ends up holding
      // pResourceFormatter either way, including null. Every setter in these beans follows the
      // same pattern.
      if (mResourceFormatter != pResourceFormatter) {
        mResourceFormatter = pResourceFormatter;
      }
    }

    /** Getter for DisplayName property. **/
    public String getDisplayName() {
      return mDisplayName;
    }
    /** Setter for DisplayName property. **/
    public void setDisplayName(String pDisplayName) {
      if (mDisplayName != pDisplayName) {
        mDisplayName = pDisplayName;
      }
    }

    /** Getter for DisplayNameResource property. **/
    public String getDisplayNameResource() {
      return mDisplayNameResource;
    }
    /** Setter for DisplayNameResource property. **/
    public void setDisplayNameResource(String pDisplayNameResource) {
      if (mDisplayNameResource != pDisplayNameResource) {
        mDisplayNameResource = pDisplayNameResource;
      }
    }

    /** Getter for EnableDefaultQueryText property. **/
    public boolean getEnableDefaultQueryText() {
      return mEnableDefaultQueryText;
    }
    /** Setter for EnableDefaultQueryText property. **/
    public void setEnableDefaultQueryText(boolean pEnableDefaultQueryText) {
      if (mEnableDefaultQueryText != pEnableDefaultQueryText) {
        mEnableDefaultQueryText = pEnableDefaultQueryText;
      }
    }

    /** Getter for DefaultQueryTextPrompt property. **/
    public String getDefaultQueryTextPrompt() {
      return mDefaultQueryTextPrompt;
    }
    /** Setter for DefaultQueryTextPrompt property. **/
    public void setDefaultQueryTextPrompt(String pDefaultQueryTextPrompt) {
      if (mDefaultQueryTextPrompt != pDefaultQueryTextPrompt) {
        mDefaultQueryTextPrompt = pDefaultQueryTextPrompt;
      }
    }

    /** Getter for EnableFilterAsYouType property. **/
    public boolean getEnableFilterAsYouType() {
      return mEnableFilterAsYouType;
    }
    /** Setter for EnableFilterAsYouType property. **/
    public void setEnableFilterAsYouType(boolean pEnableFilterAsYouType) {
      if (mEnableFilterAsYouType != pEnableFilterAsYouType) {
        mEnableFilterAsYouType = pEnableFilterAsYouType;
      }
    }

    /** Getter for FilterAsYouTypePrompt property. **/
    public String getFilterAsYouTypePrompt() {
      return mFilterAsYouTypePrompt;
    }
    /** Setter for FilterAsYouTypePrompt property. **/
    public void setFilterAsYouTypePrompt(String pFilterAsYouTypePrompt) {
      if (mFilterAsYouTypePrompt != pFilterAsYouTypePrompt) {
        mFilterAsYouTypePrompt = pFilterAsYouTypePrompt;
      }
    }

    /** Getter for DefaultAssetFamily property. **/
    public String getDefaultAssetFamily() {
      return mDefaultAssetFamily;
    }
    /** Setter for DefaultAssetFamily property. **/
    public void setDefaultAssetFamily(String pDefaultAssetFamily) {
      if (mDefaultAssetFamily != pDefaultAssetFamily) {
        mDefaultAssetFamily = pDefaultAssetFamily;
      }
    }

    /** Getter for Criterion property. **/
    public FindCriterion getCriterion() {
      return mCriterion;
    }
    /** Setter for Criterion property. **/
    public void setCriterion(FindCriterion pCriterion) {
      if (mCriterion != pCriterion) {
        mCriterion = pCriterion;
      }
    }

    /** Getter for AssetFamilies property. **/
    public FindAssetFamilyConfig[] getAssetFamilies() {
      return mAssetFamilies;
    }
    /** Setter for AssetFamilies property. **/
    public void setAssetFamilies(FindAssetFamilyConfig[] pAssetFamilies) {
      if (mAssetFamilies != pAssetFamilies) {
        mAssetFamilies = pAssetFamilies;
      }
    }

    /** Getter for SiteFilteringEnabled property. **/
    public boolean getSiteFilteringEnabled() {
      return mSiteFilteringEnabled;
    }
    /** Setter for SiteFilteringEnabled property. **/
    public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled) {
      if (mSiteFilteringEnabled != pSiteFilteringEnabled) {
        mSiteFilteringEnabled = pSiteFilteringEnabled;
      }
    }

    /** Getter for ResultList property. **/
    public ResultList getResultList() {
      return mResultList;
    }
    /** Setter for ResultList property. **/
    public void setResultList(ResultList pResultList) {
      if (mResultList != pResultList) {
        mResultList = pResultList;
      }
    }

    /**
     * Copies all twelve properties into pTarget through its setters, overwriting whatever it held.
     * The copy is shallow: the FindCriterion, the ResultList and the asset family array are shared
     * by reference, so changing an element of the array or a field of the criterion through either
     * object is visible in both. pTarget must not be null.
     */
    public void copyPropertiesTo(
      FindConfiguration pTarget) {
      pTarget.setResourceFormatter(getResourceFormatter());
      pTarget.setDisplayName(getDisplayName());
      pTarget.setDisplayNameResource(getDisplayNameResource());
      pTarget.setEnableDefaultQueryText(getEnableDefaultQueryText());
      pTarget.setDefaultQueryTextPrompt(getDefaultQueryTextPrompt());
      pTarget.setEnableFilterAsYouType(getEnableFilterAsYouType());
      pTarget.setFilterAsYouTypePrompt(getFilterAsYouTypePrompt());
      pTarget.setDefaultAssetFamily(getDefaultAssetFamily());
      pTarget.setCriterion(getCriterion());
      pTarget.setAssetFamilies(getAssetFamilies());
      pTarget.setSiteFilteringEnabled(getSiteFilteringEnabled());
      pTarget.setResultList(getResultList());
    }

    public String toString() {
      // Output has the form ClassName(name: value  ...) with two spaces after each value; nested
      // beans are printed with their own toString.
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append("(");
      buf.append("resourceFormatter: " + getResourceFormatter() + "  ");
      buf.append("displayName: " + getDisplayName() + "  ");
      buf.append("displayNameResource: " + getDisplayNameResource() + "  ");
      buf.append("enableDefaultQueryText: " + getEnableDefaultQueryText() + "  ");
      buf.append("defaultQueryTextPrompt: " + getDefaultQueryTextPrompt() + "  ");
      buf.append("enableFilterAsYouType: " + getEnableFilterAsYouType() + "  ");
      buf.append("filterAsYouTypePrompt: " + getFilterAsYouTypePrompt() + "  ");
      buf.append("defaultAssetFamily: " + getDefaultAssetFamily() + "  ");
      buf.append("criterion: " + getCriterion() + "  ");
      buf.append("siteFilteringEnabled: " + getSiteFilteringEnabled() + "  ");
      buf.append("resultList: " + getResultList() + "  ");
      // The asset family array goes last, out of declaration order, because it needs the null and
      // bracket handling below.
      buf.append("assetFamilies: ");
      FindAssetFamilyConfig[] assetFamilies = getAssetFamilies();

      // A null array prints as null, while an empty one prints as []; entries are joined by commas
      // without spaces, and a null entry prints as null.
      if (assetFamilies == null)
        buf.append("null  ");
      else {
        buf.append("[");
        for (int index = 0; index < assetFamilies.length; index++) {
          if (index > 0) buf.append(",");
          buf.append(assetFamilies[index]);
        }
        buf.append("]");
      }
      buf.append(")");
      return buf.toString();
    }

    public boolean equals(Object pObj) {
      // Returns false for null as well, since instanceof is false for null; an instance of a
      // subclass can pass this check.
      if (!(pObj instanceof FindConfiguration))
        return false;
      FindConfiguration obj = (FindConfiguration) pObj;
      // The three booleans are compared first, reading the other object's fields directly rather
      // than through its getters.
      if (getEnableDefaultQueryText() != obj.mEnableDefaultQueryText)
        return false;
      if (getEnableFilterAsYouType() != obj.mEnableFilterAsYouType)
        return false;
      if (getSiteFilteringEnabled() != obj.mSiteFilteringEnabled)
        return false;
      // Each object property uses the same null-tolerant pattern: identical references (including
      // both null) match, one null against a non-null fails, and otherwise the value's own equals
      // decides.
      if (getResourceFormatter() != obj.getResourceFormatter()) {
        if (getResourceFormatter() == null || obj.getResourceFormatter() == null)
          return false;
        else if (!getResourceFormatter().equals(obj.getResourceFormatter()))
          return false;
      }
      if (getDisplayName() != obj.getDisplayName()) {
        if (getDisplayName() == null || obj.getDisplayName() == null)
          return false;
        else if (!getDisplayName().equals(obj.getDisplayName()))
          return false;
      }
      if (getDisplayNameResource() != obj.getDisplayNameResource()) {
        if (getDisplayNameResource() == null || obj.getDisplayNameResource() == null)
          return false;
        else if (!getDisplayNameResource().equals(obj.getDisplayNameResource()))
          return false;
      }
      if (getDefaultQueryTextPrompt() != obj.getDefaultQueryTextPrompt()) {
        if (getDefaultQueryTextPrompt() == null || obj.getDefaultQueryTextPrompt() == null)
          return false;
        else if (!getDefaultQueryTextPrompt().equals(obj.getDefaultQueryTextPrompt()))
          return false;
      }
      if (getFilterAsYouTypePrompt() != obj.getFilterAsYouTypePrompt()) {
        if (getFilterAsYouTypePrompt() == null || obj.getFilterAsYouTypePrompt() == null)
          return false;
        else if (!getFilterAsYouTypePrompt().equals(obj.getFilterAsYouTypePrompt()))
          return false;
      }
      if (getDefaultAssetFamily() != obj.getDefaultAssetFamily()) {
        if (getDefaultAssetFamily() == null || obj.getDefaultAssetFamily() == null)
          return false;
        else if (!getDefaultAssetFamily().equals(obj.getDefaultAssetFamily()))
          return false;
      }
      if (getCriterion() != obj.getCriterion()) {
        if (getCriterion() == null || obj.getCriterion() == null)
          return false;
        else if (!getCriterion().equals(obj.getCriterion()))
          return false;
      }
      if (getResultList() != obj.getResultList()) {
        if (getResultList() == null || obj.getResultList() == null)
          return false;
        else if (!getResultList().equals(obj.getResultList()))
          return false;
      }
      FindAssetFamilyConfig[] thisAssetFamilies = getAssetFamilies();
      FindAssetFamilyConfig[] otherAssetFamilies = obj.getAssetFamilies();

      // A null array never equals an array, even an empty one; arrays of equal length match when
      // each position holds the same reference, both null, or equal entries.
      if (thisAssetFamilies != otherAssetFamilies) {
        if (thisAssetFamilies == null || otherAssetFamilies == null)
          return false;
        if (thisAssetFamilies.length != otherAssetFamilies.length)
            return false;
        for (int index = 0; index < thisAssetFamilies.length; index++) {
          if (thisAssetFamilies[index] != otherAssetFamilies[index]) {
            if (thisAssetFamilies[index] == null || otherAssetFamilies[index] == null)
              return false;
            if (!thisAssetFamilies[index].equals(otherAssetFamilies[index]))
              return false;
          }
        }
      }
      return true;
    }

    public int hashCode() {
      // Each property is folded in as ret = ret * 29 + value, with true counting 1, false 0 and a
      // null object 0; for example three false flags, all object properties null and no asset
      // families give 0. int arithmetic wraps on overflow, which only changes the hash value.
      int ret = 0;
      ret = ret * 29 + (getEnableDefaultQueryText() ? 1 : 0);
      ret = ret * 29 + (getEnableFilterAsYouType() ? 1 : 0);
      ret = ret * 29 + (getSiteFilteringEnabled() ? 1 : 0);
      ret = ret * 29;
      if (getResourceFormatter() != null)
        ret += getResourceFormatter().hashCode();
      ret = ret * 29;
      if (getDisplayName() != null)
        ret += getDisplayName().hashCode();
      ret = ret * 29;
      if (getDisplayNameResource() != null)
        ret += getDisplayNameResource().hashCode();
      ret = ret * 29;
      if (getDefaultQueryTextPrompt() != null)
        ret += getDefaultQueryTextPrompt().hashCode();
      ret = ret * 29;
      if (getFilterAsYouTypePrompt() != null)
        ret += getFilterAsYouTypePrompt().hashCode();
      ret = ret * 29;
      if (getDefaultAssetFamily() != null)
        ret += getDefaultAssetFamily().hashCode();
      ret = ret * 29;
      if (getCriterion() != null)
        ret += getCriterion().hashCode();
      ret = ret * 29;
      if (getResultList() != null)
        ret += getResultList().hashCode();
      // The array adds one multiply-and-add per entry and nothing when null, so a null array and
      // an empty array hash the same; that is allowed because equal objects still share a hash.
      FindAssetFamilyConfig[] assetFamilies = getAssetFamilies();

      if (assetFamilies != null) {
        for (int index = 0; index < assetFamilies.length; index++) {
          ret = ret * 29;
          if (assetFamilies[index] != null)
            ret += assetFamilies[index].hashCode();
        }
      }
      return ret;
    }
}
