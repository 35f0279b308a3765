/*
 * Base menu bean holding an id, a display label and a label resource key; its copy, string,
 * equality and hash methods cover all three fields in that order.
 */
package atg.remote.assetmanager.toolbar.beans;

public class MenuElement {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/MenuElement.java#4 $$Change: 1179550 $";

  String mId;

  String mLabel;
  String mLabelResource;

  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    if (mId != pId) {
      mId = pId;
    }
  }

  public String getLabel() {
    return mLabel;
  }

  public void setLabel(String pLabel) {
    if (mLabel != pLabel) {
      mLabel = pLabel;
    }
  }
  public String getLabelResource() {
    return mLabelResource;
  }

  public void setLabelResource(String pLabelResource) {
    if (mLabelResource != pLabelResource) {
      mLabelResource = pLabelResource;
    }
  }

  /**
   * Copies only the three fields declared here; subclass fields such as a filter are not touched
   * by this version.
   */
  public void copyPropertiesTo(MenuElement target) {
    target.setId(getId());
    target.setLabel(getLabel());
    target.setLabelResource(getLabelResource());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("id: " + getId() + "  ");
    buf.append("label: " + getLabel() + "  ");
    buf.append("labelResource: " + getLabelResource() + "  ");
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    // Accepts any subclass instance, so from this side a FilterOption and a plain MenuElement with
    // the same three fields compare equal.
    if (!(pObj instanceof MenuElement)) return false;
    MenuElement obj = (MenuElement) pObj;
    // Each field is null-safe: both null or equal by equals passes, and the method returns false
    // at the first field that differs.
    if (getId() != obj.getId() &&
      (getId() == null || obj.getId() == null || !getId().equals(obj.getId())))
      return false;
    if (getLabel() != obj.getLabel() &&
      (getLabel() == null || obj.getLabel() == null || !getLabel().equals(obj.getLabel())))
      return false;
    if (getLabelResource() != obj.getLabelResource() &&
      (getLabelResource() == null || obj.getLabelResource() == null || !getLabelResource().equals(obj.getLabelResource())))
      return false;
    return true;
  }

  public int hashCode() {
    int ret = 0;
    // Worked example: id a (hash 97) with label and resource null goes 0, 97, 2813, then 81577.
    ret *= 29;
    if (getId() != null) {
      ret += getId().hashCode();
    }
    ret *= 29;
    if (getLabel() != null) {
      ret += getLabel().hashCode();
    }
    ret *= 29;
    if (getLabelResource() != null) {
      ret += getLabelResource().hashCode();
    }
    return ret;
  }

}
