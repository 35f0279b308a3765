package atg.remote.assetmanager.toolbar.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  This is a bean class used to represent elements in the Operation menu builder.
 */
public class OperationMenuState 
  implements Cloneable{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/OperationMenuState.java#4 $$Change: 1179550 $";
  
  /** this property holds a collection of elements to be constructed
     for the OperationMenu drop down **/
  List<OperationState> mOperationStates;

  /** this property holds the map of disabled toolbar buttons by asset types
     for the  drop down **/
  Map <String, Collection<String>> mDisableOperationIdsByType;

  /**
   *  This method returns a list of operations which can be used
   * to populate the Operation menu.
   */
  public List<OperationState> getOperationStates() {
    return mOperationStates;
  }

  /**
   *  This method can be used to set the operations to be used to populate the
   * Operation menu.
   */
  public void setOperationStates(List<OperationState>
    pOperationStates) {
    mOperationStates = pOperationStates;
  }


  /**
   * This property holds the map of disabled toolbar buttons by asset types
   * for the  drop down which could be toggled on and off based on the selected
   * asset's facet.
   */
  public Map <String, Collection<String>> getDisableOperationIdsByType() {
    // Keyed by asset type, with each value listing the operation ids to disable for that type.
    // Returned as stored, not copied.
    return mDisableOperationIdsByType;
  }

  /**
   * This property sets the map of disabled toolbar buttons by asset types
   * for the  drop down which could be toggled on and off based on the selected
   * asset's facet.
   * @param pDisableOperationIdsByType disabled toolbar buttons by asset types
   */
  public void setDisableOperationIdsByType(Map <String,Collection<String>> pDisableOperationIdsByType) {
    mDisableOperationIdsByType = pDisableOperationIdsByType;
  }
  
  /** {@inheritDoc} */
  @Override
  public OperationMenuState clone() {
    // Builds a new instance rather than calling super.clone(), so a subclass still gets a plain
    // OperationMenuState back.
    OperationMenuState cloned = new OperationMenuState();
    // This is a shallow copy: the map and list are new, but the Collection values and
    // OperationState elements are shared with the original. Both fields must be non-null, since
    // these copy constructors throw NullPointerException on null.
    cloned.setDisableOperationIdsByType(new HashMap<String, Collection<String>>(mDisableOperationIdsByType));
    cloned.setOperationStates(new ArrayList<OperationState>(mOperationStates));
    return cloned;
  }

}
