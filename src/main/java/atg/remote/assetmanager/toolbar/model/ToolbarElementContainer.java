package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  A container exposing a list of toolbar elements.
 */
public interface ToolbarElementContainer {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/ToolbarElementContainer.java#4 $$Change: 1179550 $";

  /**
   * The implementations shown return their backing list directly, so the result may be null.
   */
  public List<ToolbarElementState> getElements();
}
