package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  This is a bean class used to represent elements in the Create menu builder.
 */
public class CreateMenuState {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/CreateMenuState.java#4 $$Change: 1179550 $";
  
  /** this property holds a collection of elements to be constructed
     for the CreateMenu drop down **/
  List<CreatableTypeState> mCreatableTypeStates = null;

  /**
   *  This method returns a list of type names which can be used
   * to populate the create menu.
   */
  public List<CreatableTypeState> getCreatableTypeStates() {
    // Returns the stored list itself, not a copy, and null until a list is set. Callers must tell
    // null apart from an empty menu.
    return mCreatableTypeStates;
  }

  /**
   *  This method can be used to set the type names to be used to populate the
   * create menu.
   */
  public void setCreatableTypeStates(List<CreatableTypeState>
    pCreatableTypeStates) {
    mCreatableTypeStates = pCreatableTypeStates;
  }
}
