/*
 * Operation menu variant that adds no state of its own: its copy does nothing, its string form is
 * just the class name in parentheses, any two instances compare equal, and every instance hashes
 * to 0, which keeps equals and hashCode consistent.
 */
package atg.remote.assetmanager.toolbar.beans;

public class HeaderOperationMenu extends OperationMenu {
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/HeaderOperationMenu.java#4 $$Change: 1179550 $";
  
  public void copyPropertiesTo(HeaderOperationMenu target) {

    // no properties to copy
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");

    // no properties to print
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (!(pObj instanceof HeaderOperationMenu)) return false;
    HeaderOperationMenu obj = (HeaderOperationMenu) pObj;
    // no properties to compare
    return true;
  }

  public int hashCode() {
    int ret = 0;

    // no properties to hash
    return ret;
  }

}
