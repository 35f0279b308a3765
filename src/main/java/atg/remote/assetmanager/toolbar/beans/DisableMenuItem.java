/*
 * Value bean holding a single menu item id, with copy, string, equality and hash support all
 * driven by that one property.
 */
package atg.remote.assetmanager.toolbar.beans;

public class DisableMenuItem {
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/DisableMenuItem.java#4 $$Change: 1179550 $";
  
  String mMenuItemId;

  public String getMenuItemId() {
    return mMenuItemId;
  }

  public void setMenuItemId(String pMenuItemId) {
    if (mMenuItemId != pMenuItemId) {
      mMenuItemId = pMenuItemId;
    }
  }
  public void copyPropertiesTo(DisableMenuItem target) {
    target.setMenuItemId(getMenuItemId());
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("menuItemId: " + getMenuItemId() + "  ");
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (!(pObj instanceof DisableMenuItem)) return false;
    DisableMenuItem obj = (DisableMenuItem) pObj;
    // Ids match when both are null, or both are non-null and equal by equals; a null id never
    // matches a non-null one.
    if (getMenuItemId() != obj.getMenuItemId() &&
      (getMenuItemId() == null || obj.getMenuItemId() == null || !getMenuItemId().equals(obj.getMenuItemId())))
      return false;
    return true;
  }

  public int hashCode() {
    int ret = 0;
    // Multiplying zero by 29 leaves zero, so the hash is just the id's hash code, or 0 for a null
    // id.
    ret *= 29;
    if (getMenuItemId() != null) {
      ret += getMenuItemId().hashCode();
    }
    return ret;
  }

}
