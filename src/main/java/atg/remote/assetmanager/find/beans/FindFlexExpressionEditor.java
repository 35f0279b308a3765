/*
 * Extends FindCriterion with four string settings (a model path, a service path, a service
 * component and a controller component) and supplies its own copy, string form, equals and
 * hashCode over those four. Because FindConfiguration holds its criterion as a FindCriterion,
 * storing an instance of this class there makes FindConfiguration's equals, hashCode and toString
 * run the versions defined here.
 */
package atg.remote.assetmanager.find.beans;

public class FindFlexExpressionEditor extends FindCriterion {
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindFlexExpressionEditor.java#4 $"
        + "$Change: 1179550 $";

  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/FindFlexExpressionEditor.java#4 $";

    String mModelPath;
    String mServiceNucleusPath;
    String mServiceComponent;
    String mControllerComponent;

    /** Getter for ModelPath property. **/
    public String getModelPath() {
      return mModelPath;
    }
    /** Setter for ModelPath property. **/
    public void setModelPath(String pModelPath) {
      if (mModelPath != pModelPath) {
        mModelPath = pModelPath;
      }
    }

    /** Getter for ServiceNucleusPath property. **/
    public String getServiceNucleusPath() {
      return mServiceNucleusPath;
    }
    /** Setter for ServiceNucleusPath property. **/
    public void setServiceNucleusPath(String pServiceNucleusPath) {
      if (mServiceNucleusPath != pServiceNucleusPath) {
        mServiceNucleusPath = pServiceNucleusPath;
      }
    }

    /** Getter for ServiceComponent property. **/
    public String getServiceComponent() {
      return mServiceComponent;
    }
    /** Setter for ServiceComponent property. **/
    public void setServiceComponent(String pServiceComponent) {
      if (mServiceComponent != pServiceComponent) {
        mServiceComponent = pServiceComponent;
      }
    }

    /** Getter for ControllerComponent property. **/
    public String getControllerComponent() {
      return mControllerComponent;
    }
    /** Setter for ControllerComponent property. **/
    public void setControllerComponent(String pControllerComponent) {
      if (mControllerComponent != pControllerComponent) {
        mControllerComponent = pControllerComponent;
      }
    }

    /**
     * This takes a FindFlexExpressionEditor, so it overloads the inherited copyPropertiesTo rather
     * than overriding it: Java chooses between the two by the argument's static type. This version
     * sets the four fields declared here, by reference, and pTarget must not be null.
     */
    public void copyPropertiesTo(
      FindFlexExpressionEditor pTarget) {
      pTarget.setModelPath(getModelPath());
      pTarget.setServiceNucleusPath(getServiceNucleusPath());
      pTarget.setServiceComponent(getServiceComponent());
      pTarget.setControllerComponent(getControllerComponent());
    }

    public String toString() {
      // Same format as the other beans: the class name, then each property as name: value followed
      // by two spaces, inside parentheses.
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append("(");
      buf.append("modelPath: " + getModelPath() + "  ");
      buf.append("serviceNucleusPath: " + getServiceNucleusPath() + "  ");
      buf.append("serviceComponent: " + getServiceComponent() + "  ");
      buf.append("controllerComponent: " + getControllerComponent() + "  ");
      buf.append(")");
      return buf.toString();
    }

    public boolean equals(Object pObj) {
      // Requires the other object to be a FindFlexExpressionEditor; each of the four strings then
      // goes through the null-tolerant check of reference first, then null, then String.equals.
      if (!(pObj instanceof FindFlexExpressionEditor))
        return false;
      FindFlexExpressionEditor obj = (FindFlexExpressionEditor) pObj;
      if (getModelPath() != obj.getModelPath()) {
        if (getModelPath() == null || obj.getModelPath() == null)
          return false;
        else if (!getModelPath().equals(obj.getModelPath()))
          return false;
      }
      if (getServiceNucleusPath() != obj.getServiceNucleusPath()) {
        if (getServiceNucleusPath() == null || obj.getServiceNucleusPath() == null)
          return false;
        else if (!getServiceNucleusPath().equals(obj.getServiceNucleusPath()))
          return false;
      }
      if (getServiceComponent() != obj.getServiceComponent()) {
        if (getServiceComponent() == null || obj.getServiceComponent() == null)
          return false;
        else if (!getServiceComponent().equals(obj.getServiceComponent()))
          return false;
      }
      if (getControllerComponent() != obj.getControllerComponent()) {
        if (getControllerComponent() == null || obj.getControllerComponent() == null)
          return false;
        else if (!getControllerComponent().equals(obj.getControllerComponent()))
          return false;
      }
      return true;
    }

    public int hashCode() {
      // Folds the four strings in declaration order as ret = ret * 29 + hash, with a null string
      // adding 0; for example all four null give 0, and only controllerComponent set gives exactly
      // its string hash because it is folded last.
      int ret = 0;
      ret = ret * 29;
      if (getModelPath() != null)
        ret += getModelPath().hashCode();
      ret = ret * 29;
      if (getServiceNucleusPath() != null)
        ret += getServiceNucleusPath().hashCode();
      ret = ret * 29;
      if (getServiceComponent() != null)
        ret += getServiceComponent().hashCode();
      ret = ret * 29;
      if (getControllerComponent() != null)
        ret += getControllerComponent().hashCode();
      return ret;
    }
}
