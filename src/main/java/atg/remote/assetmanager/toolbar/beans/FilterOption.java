/*
 * Menu element that also carries a filter string; its own copy, string, equality and hash methods
 * look only at that filter.
 */
package atg.remote.assetmanager.toolbar.beans;

public class FilterOption extends MenuElement {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/FilterOption.java#4 $$Change: 1179550 $";

  String mFilter;

  public String getFilter() {
    return mFilter;
  }

  public void setFilter(String pFilter) {
    if (mFilter != pFilter) {
      mFilter = pFilter;
    }
  }

  /**
   * Takes a FilterOption parameter, so it overloads rather than overrides the MenuElement copy;
   * called through this signature it copies only the filter, not id or labels.
   */
  public void copyPropertiesTo(FilterOption target) {
    target.setFilter(getFilter());
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("filter: " + getFilter() + "  ");
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (!(pObj instanceof FilterOption)) return false;
    FilterOption obj = (FilterOption) pObj;
    // Two options with different ids or labels but the same filter, or both with null filters,
    // compare equal here.
    if (getFilter() != obj.getFilter() &&
      (getFilter() == null || obj.getFilter() == null || !getFilter().equals(obj.getFilter())))
      return false;
    return true;
  }

  public int hashCode() {
    int ret = 0;
    ret *= 29;
    if (getFilter() != null) {
      ret += getFilter().hashCode();
    }
    return ret;
  }

}
