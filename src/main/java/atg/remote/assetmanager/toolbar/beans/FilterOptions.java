/*
 * Toolbar element describing a filter menu: a header text, a header resource key and an ordered
 * array of filter options. Equality and hashing walk the option array element by element, so two
 * instances match only when their options agree in count and order.
 */
package atg.remote.assetmanager.toolbar.beans;

public class FilterOptions extends ToolbarElement {
  public static String CLASS_VERSION = 
     "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/FilterOptions.java#4 $$Change: 1179550 $";

  String mHeader;
  String mHeaderResource;
  FilterOption[] mFilterOptions;

  public String getHeader() {
    return mHeader;
  }

  public void setHeader(String pHeader) {
    if (mHeader != pHeader) {
      mHeader = pHeader;
    }
  }

  public String getHeaderResource() {
    return mHeaderResource;
  }

  public void setHeaderResource(String pHeaderResource) {
    if (mHeaderResource != pHeaderResource) {
      mHeaderResource = pHeaderResource;
    }
  }
  public FilterOption[] getFilterOptions() {
    return mFilterOptions;
  }

  public void setFilterOptions(FilterOption[] pFilterOptions) {
    if (mFilterOptions != pFilterOptions) {
      mFilterOptions = pFilterOptions;
    }
  }

  /**
   * The option array is passed by reference, so the target ends up sharing the same array object,
   * and later changes to its elements show in both.
   */
  public void copyPropertiesTo(FilterOptions target) {
    target.setHeader(getHeader());
    target.setHeaderResource(getHeaderResource());
    target.setFilterOptions(getFilterOptions());
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("header: " + getHeader() + "  ");
    buf.append("headerResource: " + getHeaderResource() + "  ");
    buf.append("filterOptions: ");
    FilterOption[] options = getFilterOptions();
    // A null array prints as null, while an empty one prints as [].
    if (options == null) {
      buf.append("null  ");
    } else {
      buf.append("[");
      for (int i=0; i<options.length; i++) {
        if (i>0) buf.append(",");
        // Each option renders through its own toString, which shows only its filter.
        buf.append(options[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (!(pObj instanceof FilterOptions)) return false;
    FilterOptions obj = (FilterOptions) pObj;
    if (getHeader() != obj.getHeader() &&
      (getHeader() == null || obj.getHeader() == null || !getHeader().equals(obj.getHeader())))
      return false;
    if (getHeaderResource() != obj.getHeaderResource() &&
      (getHeaderResource() == null || obj.getHeaderResource() == null || !getHeaderResource().equals(obj.getHeaderResource())))
      return false;
    FilterOption[] thisOptions = getFilterOptions();
    FilterOption[] otherOptions = obj.getFilterOptions();
    // Identical arrays, including both null, skip the element walk.
    if (thisOptions != otherOptions) {
      // A null array never equals an empty one, even though both give the same hash.
      if (thisOptions == null || otherOptions == null)
        return false;
      if (thisOptions.length != otherOptions.length)
        return false;
      for (int i=0; i<thisOptions.length; i++) {
        // Elements are compared pairwise by position with the same null rules as the string
        // fields.
        if (thisOptions[i] != otherOptions[i]) {
          if (thisOptions[i] == null || otherOptions[i] == null)
            return false;
          if (!thisOptions[i].equals(otherOptions[i]))
            return false;
        }
      } 
    }
    return true;
  }

  public int hashCode() {
    int ret = 0;
    // Each field folds in as ret times 29 plus its hash; header a (hash 97) with a null resource
    // and no options goes 0, 97, 2813.
    ret *= 29;
    if (getHeader() != null) {
      ret += getHeader().hashCode();
    }
    ret *= 29;
    if (getHeaderResource() != null) {
      ret += getHeaderResource().hashCode();
    }
    FilterOption[] options = getFilterOptions();
    if (options != null) {
      // Every slot, null or not, multiplies by 29, so position matters and [x, null] and [null, x]
      // generally hash differently.
      for (int i=0; i<options.length; i++) {
        ret *= 29;
        if (options[i] != null) {
          ret += options[i].hashCode();
        }
      }
    }
    return ret;
  }

}
