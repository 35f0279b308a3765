/*
 * Mutable bean that pairs a component class name with a ToolbarState for one asset navigator.
 * AssetNavigatorStateFactory builds it, and AssetSelectorState holds instances in its String-keyed
 * map of navigators. It does no validation, so either field may be null.
 */
package atg.remote.assetmanager.selector.model;

import atg.remote.assetmanager.toolbar.model.ToolbarState;

public class AssetNavigatorState {

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/model/AssetNavigatorState.java#4 $$Change: 1179550 $";

  /*===========================================================================
   * Instance members
   *===========================================================================*/
  private String mComponentClass;
  /**
   * Shared by reference: the getter returns the same ToolbarState it was given, so changes made
   * through it show up here.
   */
  private ToolbarState mToolbarState;

  /*===========================================================================
   * Accessors and mutators
   *===========================================================================*/

  public String getComponentClass() {
    return mComponentClass;
  }

  public void setComponentClass(String pComponentClass) {
    mComponentClass = pComponentClass;
  }

  public ToolbarState getToolbarState() {
    return mToolbarState;
  }

  public void setToolbarState(ToolbarState pToolbarState) {
    mToolbarState = pToolbarState;
  }

}
