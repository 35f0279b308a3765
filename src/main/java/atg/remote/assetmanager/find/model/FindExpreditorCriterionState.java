package atg.remote.assetmanager.find.model;

/**
 * This class provides a serializable to hold data needed for a find
 * expression editor criterion.
 */
public class FindExpreditorCriterionState 
  extends FindCriterionState 
{
  /**
   * Adds the expression editor's model path, service name, service path and controller name to the
   * inherited id, parent id, index and component name. All four start as null.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindExpreditorCriterionState.java#4 $$Change: 1179550 $";
  //-----------------------------------
  /**
   * Stores the model path for findExpressionModel.
   */
  private String mModelPath;

  /**
   * Path of the findExpressionModel used by this criterion.
   */
  public String getModelPath()
  {
    return mModelPath;
  }

  public void setModelPath(String pModelPath)
  {
    mModelPath = pModelPath;
  }
  
  //-----------------------------------
  /**
   * Stores the service name for the expreditor model.
   */
  private String mServiceName;

  public String getServiceName()
  {
    return mServiceName;
  }

  public void setServiceName(String pServiceName)
  {
    mServiceName = pServiceName;
  }
  
  //-----------------------------------
  /**
   * Stores the service path for the expreditor model.
   */
  private String mServicePath;

  public String getServicePath()
  {
    return mServicePath;
  }

  public void setServicePath(String pServicePath)
  {
    mServicePath = pServicePath;
  }

  //-----------------------------------
  /**
   * Stores the name of the expreditor controller.
   */
  private String mControllerName;

  public String getControllerName()
  {
    return mControllerName;
  }

  public void setControllerName(String pControllerName)
  {
    mControllerName = pControllerName;
  }

}
