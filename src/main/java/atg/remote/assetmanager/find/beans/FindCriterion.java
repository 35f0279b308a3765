/*
 * Carries one string property, the view component, with copy, string form, and value-based equals
 * and hashCode; FindConfiguration stores it and FindFlexExpressionEditor extends it.
 */
package atg.remote.assetmanager.find.beans;

public class FindCriterion {
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindCriterion.java#4 $"
        + "$Change: 1179550 $";

  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindCriterion.java#4 $";

    String mViewComponent;

    /** Getter for ViewComponent property. **/
    public String getViewComponent() {
      return mViewComponent;
    }
    /** Setter for ViewComponent property. **/
    public void setViewComponent(String pViewComponent) {
      if (mViewComponent != pViewComponent) {
        mViewComponent = pViewComponent;
      }
    }

    /**
     * Copies viewComponent by reference into pTarget, which must not be null.
     */
    public void copyPropertiesTo(
      FindCriterion pTarget) {
      pTarget.setViewComponent(getViewComponent());
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append("(");
      buf.append("viewComponent: " + getViewComponent() + "  ");
      buf.append(")");
      return buf.toString();
    }

    public boolean equals(Object pObj) {
      // Equal when both view components are the same reference, both null, or equal strings; a
      // null argument returns false.
      if (!(pObj instanceof FindCriterion))
        return false;
      FindCriterion obj = (FindCriterion) pObj;
      if (getViewComponent() != obj.getViewComponent()) {
        if (getViewComponent() == null || obj.getViewComponent() == null)
          return false;
        else if (!getViewComponent().equals(obj.getViewComponent()))
          return false;
      }
      return true;
    }

    public int hashCode() {
      // Yields 0 when viewComponent is null, otherwise 29 times its string hash, with int
      // wraparound.
      int ret = 0;
      ret = ret * 29;
      if (getViewComponent() != null)
        ret += getViewComponent().hashCode();
      return ret;
    }
}
