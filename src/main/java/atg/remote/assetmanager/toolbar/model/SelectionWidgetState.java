package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements in the Selection widget states.
 */
public class SelectionWidgetState {
  /**
   * Declares no properties; ToolbarState tracks the selection widget only through a boolean flag.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/SelectionWidgetState.java#4 $$Change: 1179550 $";
}
