/*
 * Holds configuration for one asset type in the find UI, on top of FindConfigItem's id and
 * display-name properties: a repository path and item type, a flag to exclude subtypes, a result
 * list, and two query-input flags that start true. Setters store values as given.
 * copyPropertiesTo, toString, equals and hashCode each cover the six properties declared here.
 * Instances sit in FindAssetFamilyConfig's asset-type array, whose equals and hashCode call these
 * methods for each element.
 */
package atg.remote.assetmanager.find.beans;

public class FindAssetTypeConfig extends FindConfigItem {

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindAssetTypeConfig.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindAssetTypeConfig.java#4 $";
  boolean mEnableDefaultQueryText = true;

  public boolean getEnableDefaultQueryText() {
    return mEnableDefaultQueryText;
  }

  public void setEnableDefaultQueryText(boolean pEnableDefaultQueryText) {
    if (this.mEnableDefaultQueryText != pEnableDefaultQueryText) {
      this.mEnableDefaultQueryText = pEnableDefaultQueryText;
    }
  }

  /**
   * mExcludeSubTypes starts false, while both enable flags start true.
   */
  boolean mEnableFilterAsYouType = true;
  boolean mExcludeSubTypes;
  String mRepositoryPath;
  String mRepositoryItemType;
  ResultList mResultList;

  public boolean getEnableFilterAsYouType() {
    return mEnableFilterAsYouType;
  }

  public void setEnableFilterAsYouType(boolean pEnableFilterAsYouType) {
    if (this.mEnableFilterAsYouType != pEnableFilterAsYouType) {
      this.mEnableFilterAsYouType = pEnableFilterAsYouType;
    }
  }

  public boolean getExcludeSubTypes() {
    return mExcludeSubTypes;
  }

  public void setExcludeSubTypes(boolean pExcludeSubTypes) {
    if (this.mExcludeSubTypes != pExcludeSubTypes) {
      this.mExcludeSubTypes = pExcludeSubTypes;
    }
  }

  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  public void setRepositoryPath(String pRepositoryPath) {
    if (this.mRepositoryPath != pRepositoryPath) {
      this.mRepositoryPath = pRepositoryPath;
    }
  }

  public String getRepositoryItemType() {
    return mRepositoryItemType;
  }

  public void setRepositoryItemType(String pRepositoryItemType) {
    if (this.mRepositoryItemType != pRepositoryItemType) {
      this.mRepositoryItemType = pRepositoryItemType;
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
  public void copyPropertiesTo(FindAssetTypeConfig target) {
    // Overloads the base copyPropertiesTo, so only these six properties are copied, and the result
    // list is shared by reference with the target.
    target.setEnableDefaultQueryText(getEnableDefaultQueryText());
    target.setEnableFilterAsYouType(getEnableFilterAsYouType());
    target.setExcludeSubTypes(getExcludeSubTypes());
    target.setRepositoryPath(getRepositoryPath());
    target.setRepositoryItemType(getRepositoryItemType());
    target.setResultList(getResultList());
  }

  /**
   * For debugging purposes, returns a string containing a summary of the name/value pairs for this
   * object
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");

    // Only this class's properties appear; the id and display-name properties are left out.
    buf.append("enableDefaultQueryText: " + getEnableDefaultQueryText() + "  ");
    buf.append("enableFilterAsYouType: " + getEnableFilterAsYouType() + "  ");
    buf.append("excludeSubTypes: " + getExcludeSubTypes() + "  ");
    buf.append("repositoryPath: " + getRepositoryPath() + "  ");
    buf.append("repositoryItemType: " + getRepositoryItemType() + "  ");
    buf.append("resultList: " + getResultList() + "  ");
    buf.append(")");
    return buf.toString();
  }

  /**
   * Called by collection classes to compare elements for equality
   */
  public boolean equals(Object pObj) {
    // If objects are of different classes, they are not equal.
    if (!(pObj instanceof FindAssetTypeConfig))
      return false;
    FindAssetTypeConfig obj = (FindAssetTypeConfig) pObj;

    // The flags are read directly from the other instance's package-private fields, and all three
    // must match before the strings are checked.
    if (getEnableDefaultQueryText() != obj.mEnableDefaultQueryText)
      return false;
    if (getEnableFilterAsYouType() != obj.mEnableFilterAsYouType)
      return false;
    if (getExcludeSubTypes() != obj.mExcludeSubTypes)
      return false;
    // Null-safe test: the values pass when they are the same reference or both null; otherwise
    // both must be non-null and equals must agree.
    if (getRepositoryPath() != obj.getRepositoryPath()
        && (getRepositoryPath() == null || obj.getRepositoryPath() == null || !getRepositoryPath().equals(
            obj.getRepositoryPath())))
      return false;
    if (getRepositoryItemType() != obj.getRepositoryItemType()
        && (getRepositoryItemType() == null || obj.getRepositoryItemType() == null || !getRepositoryItemType()
            .equals(obj.getRepositoryItemType())))
      return false;
    if (getResultList() != obj.getResultList()
        && (getResultList() == null || obj.getResultList() == null || !getResultList().equals(
            obj.getResultList())))
      return false;

    // The id and display-name properties from FindConfigItem are not compared.
    return true;
  }

  /**
   * Called by collection classes to form a hash value for the element
   */
  public int hashCode() {
    // Base-29 polynomial in wrapping int arithmetic. For flags true, true, false and a null path,
    // item type and result list, the flags give (1×29+1)×29+0 = 870, and three more
    // multiplications give 870 × 24389 = 21,218,430.
    int ret = 0;

    ret = ret * 29 + (getEnableDefaultQueryText() ? 1 : 0);
    ret = ret * 29 + (getEnableFilterAsYouType() ? 1 : 0);
    ret = ret * 29 + (getExcludeSubTypes() ? 1 : 0);
    ret *= 29;
    if (getRepositoryPath() != null)
      ret += getRepositoryPath().hashCode();
    ret *= 29;
    if (getRepositoryItemType() != null)
      ret += getRepositoryItemType().hashCode();
    ret *= 29;
    if (getResultList() != null)
      ret += getResultList().hashCode();

    return ret;
  }
}
