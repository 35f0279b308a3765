/*
 * Bean that can sit in a container's childItems array, holding label and icon strings with their
 * resource strings, five flags (display, showCount, isRoot, bin, createAllowed) and a multisite
 * string that starts as "any". Through its parents it also carries child items, list definitions,
 * a view toggle, an id, a reference and renderers. The copy, string, equality and hash methods
 * declared here read only the ten properties of this class. Two items with different children or
 * ids can therefore still be equal.
 */
package atg.remote.assetmanager.browse.service.gsa.beans;

public class BrowseItem extends BrowseElementContainer {
      public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseItem.java#4 $$Change: 1179550 $";


  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseItem.java#4 $";

  //-------------------------------------
  // property: label
  String mLabel;
  public String getLabel() {
    return mLabel;
  }

  public void setLabel(String pLabel) {
    // A null label is allowed and compares equal only to another null label.
    if (mLabel != pLabel) {
      mLabel = pLabel;
    }
  }


  //-------------------------------------
  // property: labelResource
  String mLabelResource;
  public String getLabelResource() {
    return mLabelResource;
  }

  public void setLabelResource(String pLabelResource) {
    if (mLabelResource != pLabelResource) {
      mLabelResource = pLabelResource;
    }
  }


  //-------------------------------------
  // property: display
  boolean mDisplay = new Boolean("true").booleanValue();
  /**
   * Starts true, while showCount, isRoot, bin and createAllowed start false.
   */
  public boolean getDisplay() {
    return mDisplay;
  }

  public void setDisplay(boolean pDisplay) {
    if (mDisplay != pDisplay) {
      mDisplay = pDisplay;
    }
  }


  //-------------------------------------
  // property: icon
  String mIcon;
  public String getIcon() {
    return mIcon;
  }

  public void setIcon(String pIcon) {
    if (mIcon != pIcon) {
      mIcon = pIcon;
    }
  }


  //-------------------------------------
  // property: iconResource
  String mIconResource;
  public String getIconResource() {
    return mIconResource;
  }

  public void setIconResource(String pIconResource) {
    if (mIconResource != pIconResource) {
      mIconResource = pIconResource;
    }
  }


  //-------------------------------------
  // property: showCount
  boolean mShowCount = new Boolean("false").booleanValue();
  public boolean getShowCount() {
    return mShowCount;
  }

  public void setShowCount(boolean pShowCount) {
    if (mShowCount != pShowCount) {
      mShowCount = pShowCount;
    }
  }


  //-------------------------------------
  // property: isRoot
  boolean mIsRoot = new Boolean("false").booleanValue();
  public boolean getIsRoot() {
    return mIsRoot;
  }

  public void setIsRoot(boolean pIsRoot) {
    if (mIsRoot != pIsRoot) {
      mIsRoot = pIsRoot;
    }
  }


  //-------------------------------------
  // property: bin
  boolean mBin = new Boolean("false").booleanValue();
  public boolean getBin() {
    return mBin;
  }

  public void setBin(boolean pBin) {
    if (mBin != pBin) {
      mBin = pBin;
    }
  }


  //-------------------------------------
  // property: createAllowed
  boolean mCreateAllowed = new Boolean("false").booleanValue();
  public boolean getCreateAllowed() {
    return mCreateAllowed;
  }

  public void setCreateAllowed(boolean pCreateAllowed) {
    if (mCreateAllowed != pCreateAllowed) {
      mCreateAllowed = pCreateAllowed;
    }
  }


  //-------------------------------------
  // property: multisite
  String mMultisite = "any";
  /**
   * Starts as "any"; a null passed to the setter is stored and later prints as "null".
   */
  public String getMultisite() {
    return mMultisite;
  }

  public void setMultisite(String pMultisite) {
    if (mMultisite != pMultisite) {
      mMultisite = pMultisite;
    }
  }


  /** Copy the property values declared in this class into the passed-in object */
  public void copyPropertiesTo(BrowseItem target) {
    // Copies only this class's ten properties; the inherited ones are copied by the
    // BrowseElementContainer and BrowseElement overloads, which are chosen when the target is cast
    // to those types.
    target.setLabel(getLabel());
    target.setLabelResource(getLabelResource());
    target.setDisplay(getDisplay());
    target.setIcon(getIcon());
    target.setIconResource(getIconResource());
    target.setShowCount(getShowCount());
    target.setIsRoot(getIsRoot());
    target.setBin(getBin());
    target.setCreateAllowed(getCreateAllowed());
    target.setMultisite(getMultisite());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("label: " + getLabel() + "  ");
    buf.append("labelResource: " + getLabelResource() + "  ");
    buf.append("display: " + getDisplay() + "  ");
    buf.append("icon: " + getIcon() + "  ");
    buf.append("iconResource: " + getIconResource() + "  ");
    buf.append("showCount: " + getShowCount() + "  ");
    buf.append("isRoot: " + getIsRoot() + "  ");
    buf.append("bin: " + getBin() + "  ");
    buf.append("createAllowed: " + getCreateAllowed() + "  ");
    // Every entry here is a scalar, so each label ends with two spaces, including the last, e.g.
    // "multisite: any  )".
    buf.append("multisite: " + getMultisite() + "  ");
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    // Any subclass instance passes this test; the flags are compared first, reading obj's fields
    // directly, and then the five strings, each matching when both are null or equals holds.
    if (! (pObj instanceof BrowseItem)) return false;
    BrowseItem obj = (BrowseItem) pObj;
    if (getDisplay() != obj.mDisplay) return false;
    if (getShowCount() != obj.mShowCount) return false;
    if (getIsRoot() != obj.mIsRoot) return false;
    if (getBin() != obj.mBin) return false;
    if (getCreateAllowed() != obj.mCreateAllowed) return false;
    {
      if (getLabel() != obj.getLabel() &&
       (getLabel() == null || obj.getLabel() == null || !getLabel().equals(obj.getLabel()))) return false;
    }
    {
      if (getLabelResource() != obj.getLabelResource() &&
       (getLabelResource() == null || obj.getLabelResource() == null || !getLabelResource().equals(obj.getLabelResource()))) return false;
    }
    {
      if (getIcon() != obj.getIcon() &&
       (getIcon() == null || obj.getIcon() == null || !getIcon().equals(obj.getIcon()))) return false;
    }
    {
      if (getIconResource() != obj.getIconResource() &&
       (getIconResource() == null || obj.getIconResource() == null || !getIconResource().equals(obj.getIconResource()))) return false;
    }
    {
      if (getMultisite() != obj.getMultisite() &&
       (getMultisite() == null || obj.getMultisite() == null || !getMultisite().equals(obj.getMultisite()))) return false;
    }
    return true;
  }

  public int hashCode() {
    int ret = 0;
    // Each of the ten properties multiplies the running value by 29 before adding its part, with
    // booleans adding 1 or 0 and null strings adding 0. With the defaults (display true, other
    // flags false, null strings, multisite "any") the flags give 29^4 = 707281. The five string
    // steps then multiply that by 29^5, wrapping on int overflow, and add only the hash of "any".
    ret = ret * 29 + (getDisplay() ? 1 : 0);
    ret = ret * 29 + (getShowCount() ? 1 : 0);
    ret = ret * 29 + (getIsRoot() ? 1 : 0);
    ret = ret * 29 + (getBin() ? 1 : 0);
    ret = ret * 29 + (getCreateAllowed() ? 1 : 0);
    ret *= 29;
    if (getLabel() != null) ret += getLabel().hashCode();
    ret *= 29;
    if (getLabelResource() != null) ret += getLabelResource().hashCode();
    ret *= 29;
    if (getIcon() != null) ret += getIcon().hashCode();
    ret *= 29;
    if (getIconResource() != null) ret += getIconResource().hashCode();
    ret *= 29;
    if (getMultisite() != null) ret += getMultisite().hashCode();
    return ret;
  }
}
