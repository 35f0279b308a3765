package atg.remote.assetmanager.common.model;

import java.util.List;
import java.util.Map;

/**
 * This class is used to send possible error(s) to the client.
 */
public class ErrorState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/ErrorState.java#4 $$Change: 1179550 $";


  /**
   * Hold all the general errors
   */
  private List mGeneralErrors;
  /**
   * Both collections are raw types and null until set, so readers must check for null and cast
   * elements themselves.
   */
  public void setGeneralErrors(List pGeneralErrors)
  {
    mGeneralErrors = pGeneralErrors;
  }
  public List getGeneralErrors()
  {
    return mGeneralErrors;
  }

  /**
   * Hold specific errors
   */
  private Map mSpecificErrors;
  /**
   * Stored as given, not copied, so later changes to the caller's map show here too.
   */
  public void setSpecificErrors(Map pSpecificErrors)
  {
    mSpecificErrors = pSpecificErrors;
  }
  public Map getSpecificErrors()
  {
    return mSpecificErrors;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.ErrorState.png
  hide empty methods
  hide empty attributes
  class ErrorState
  
  ErrorState : List generalErrors // this will typically be for form level errors
  ErrorState : map specificErrors // this will typically be for field level errors
@enduml*/
