package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  This is a bean class used to represent elements in the Header menu builder.
 */
public class HeaderMenuState {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/HeaderMenuState.java#4 $$Change: 1179550 $";
  
  /** this property holds a collection of elements to be constructed
     for the HeaderMenu drop down **/
  List<OperationState> mOperationStates;

  /**
   *  This method returns a list of operations which can be used
   * to populate the Header menu.
   */
  public List<OperationState> getOperationStates() {
    // Uses OperationState entries like the operation menu, but carries no per-type map of disabled
    // operations. The list is null until set and is stored as given.
    return mOperationStates;
  }

  /**
   *  This method can be used to set the operations to be used to populate the
   * Header menu.
   */
  public void setOperationStates(List<OperationState>
    pOperationStates) {
    mOperationStates = pOperationStates;
  }

}
