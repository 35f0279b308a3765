/*
 * Base bean for find configuration entries, holding an id, a display name and a display-name
 * resource, all as strings. Its copyPropertiesTo, toString, equals and hashCode cover these three
 * strings. The versions of those methods in FindAssetFamilyConfig and FindAssetTypeConfig cover
 * only the properties those subclasses declare.
 */
package atg.remote.assetmanager.find.beans;

public class FindConfigItem {

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindConfigItem.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindConfigItem.java#4 $";
  String mId;
  String mDisplayName;
  String mDisplayNameResource;

  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    // The guard compares references and skips only an identical reference; the result matches a
    // plain assignment.
    if (this.mId != pId) {
      this.mId = pId;
    }
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    if (this.mDisplayName != pDisplayName) {
      this.mDisplayName = pDisplayName;
    }
  }

  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  public void setDisplayNameResource(String pDisplayNameResource) {
    if (this.mDisplayNameResource != pDisplayNameResource) {
      this.mDisplayNameResource = pDisplayNameResource;
    }
  }

  /**
   * Copy all properties from this bean to another.
   */
  public void copyPropertiesTo(FindConfigItem target) {
    // Even when the target is a subclass instance, only these three base properties are set.
    target.setId(getId());
    target.setDisplayName(getDisplayName());
    target.setDisplayNameResource(getDisplayNameResource());
  }

  /**
   * For debugging purposes, returns a string containing a summary of the name/value pairs for this
   * object
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");

    buf.append("id: " + getId() + "  ");
    buf.append("displayName: " + getDisplayName() + "  ");
    buf.append("displayNameResource: " + getDisplayNameResource() + "  ");
    buf.append(")");
    return buf.toString();
  }

  /**
   * Called by collection classes to compare elements for equality
   */
  public boolean equals(Object pObj) {
    // If objects are of different classes, they are not equal.
    if (!(pObj instanceof FindConfigItem))
      return false;
    FindConfigItem obj = (FindConfigItem) pObj;

    // Null-safe test: the values pass when they are the same reference or both null; otherwise
    // both must be non-null and String.equals must agree.
    if (getId() != obj.getId()
        && (getId() == null || obj.getId() == null || !getId().equals(obj.getId())))
      return false;
    if (getDisplayName() != obj.getDisplayName()
        && (getDisplayName() == null || obj.getDisplayName() == null || !getDisplayName().equals(
            obj.getDisplayName())))
      return false;
    if (getDisplayNameResource() != obj.getDisplayNameResource()
        && (getDisplayNameResource() == null || obj.getDisplayNameResource() == null || !getDisplayNameResource()
            .equals(obj.getDisplayNameResource())))
      return false;

    return true;
  }

  /**
   * Called by collection classes to form a hash value for the element
   */
  public int hashCode() {
    // Starts at 0 and multiplies by 29 before each addition, so a bean with all three properties
    // null hashes to 0. With only id "a" set (hash 97), the result is 97 × 29 × 29 = 81,577.
    int ret = 0;

    ret *= 29;
    if (getId() != null)
      ret += getId().hashCode();
    ret *= 29;
    if (getDisplayName() != null)
      ret += getDisplayName().hashCode();
    ret *= 29;
    if (getDisplayNameResource() != null)
      ret += getDisplayNameResource().hashCode();

    return ret;
  }
}
