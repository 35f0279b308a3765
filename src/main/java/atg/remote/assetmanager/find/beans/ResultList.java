/*
 * Holds an int page size, a renderer string and an ordered array of extra property strings, with a
 * shallow copy, a string form and value-based equals and hashCode. FindConfiguration keeps one and
 * compares, hashes and prints it through these methods.
 */
package atg.remote.assetmanager.find.beans;

public class ResultList {
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/ResultList.java#4 $"
        + "$Change: 1179550 $";

  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/ResultList.java#4 $";

    /**
     * Defaults to 0 as a plain int field; the setter stores any value as given, negative numbers
     * included.
     */
    int mPageSize;
    String mItemRenderer;
    String[] mAdditionalProperties;

    /** Getter for PageSize property. **/
    public int getPageSize() {
      return mPageSize;
    }
    /** Setter for PageSize property. **/
    public void setPageSize(int pPageSize) {
      if (mPageSize != pPageSize) {
        mPageSize = pPageSize;
      }
    }

    /** Getter for ItemRenderer property. **/
    public String getItemRenderer() {
      return mItemRenderer;
    }
    /** Setter for ItemRenderer property. **/
    public void setItemRenderer(String pItemRenderer) {
      if (mItemRenderer != pItemRenderer) {
        mItemRenderer = pItemRenderer;
      }
    }

    /** Getter for AdditionalProperties property. **/
    public String[] getAdditionalProperties() {
      return mAdditionalProperties;
    }
    /** Setter for AdditionalProperties property. **/
    public void setAdditionalProperties(String[] pAdditionalProperties) {
      if (mAdditionalProperties != pAdditionalProperties) {
        mAdditionalProperties = pAdditionalProperties;
      }
    }

    /**
     * Shallow copy into pTarget: the additionalProperties array is shared by reference, so writing
     * an element through either object changes both.
     */
    public void copyPropertiesTo(
      ResultList pTarget) {
      pTarget.setPageSize(getPageSize());
      pTarget.setItemRenderer(getItemRenderer());
      pTarget.setAdditionalProperties(getAdditionalProperties());
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append("(");
      buf.append("pageSize: " + getPageSize() + "  ");
      buf.append("itemRenderer: " + getItemRenderer() + "  ");
      buf.append("additionalProperties: ");
      String[] additionalProperties = getAdditionalProperties();

      // A null array prints as null, an empty one as [], and entries are joined by commas without
      // spaces.
      if (additionalProperties == null)
        buf.append("null  ");
      else {
        buf.append("[");
        for (int index = 0; index < additionalProperties.length; index++) {
          if (index > 0) buf.append(",");
          buf.append(additionalProperties[index]);
        }
        buf.append("]");
      }
      buf.append(")");
      return buf.toString();
    }

    public boolean equals(Object pObj) {
      if (!(pObj instanceof ResultList))
        return false;
      ResultList obj = (ResultList) pObj;
      // Page sizes compare by value; the other object's field is read directly rather than through
      // its getter.
      if (getPageSize() != obj.mPageSize)
        return false;
      if (getItemRenderer() != obj.getItemRenderer()) {
        if (getItemRenderer() == null || obj.getItemRenderer() == null)
          return false;
        else if (!getItemRenderer().equals(obj.getItemRenderer()))
          return false;
      }
      String[] thisProperties = getAdditionalProperties();
      String[] otherProperties = obj.getAdditionalProperties();

      // Arrays match when both are the same reference, or when they have equal length and every
      // position holds the same reference, both null, or equal strings; a null array never equals
      // an empty one.
      if (thisProperties != otherProperties) {
        if (thisProperties == null || otherProperties == null)
          return false;
        if (thisProperties.length != otherProperties.length)
            return false;
        for (int index = 0; index < thisProperties.length; index++) {
          if (thisProperties[index] != otherProperties[index]) {
            if (thisProperties[index] == null || otherProperties[index] == null)
              return false;
            if (!thisProperties[index].equals(otherProperties[index]))
              return false;
          }
        }
      }
      return true;
    }

    public int hashCode() {
      int ret = 0;
      // The page size enters with multiplier 23 while later steps use 29; for example pageSize 20
      // with a null renderer and a null array gives 20 * 29 = 580, and a one-element array holding
      // null instead gives 580 * 29 = 16820.
      ret = ret * 23 + getPageSize();
      ret = ret * 29;
      if (getItemRenderer() != null)
        ret += getItemRenderer().hashCode();
      String[] additionalProperties = getAdditionalProperties();

      // Null and empty arrays add nothing, so they hash alike while comparing unequal, which is
      // allowed.
      if (additionalProperties != null) {
        for (int index = 0; index < additionalProperties.length; index++) {
          ret = ret * 29;
          if (additionalProperties[index] != null)
            ret += additionalProperties[index].hashCode();
        }
      }
      return ret;
    }
}
