package atg.remote.assetmanager.toolbar.service;

/**
 * Contains constants that are common to various aspects of the toolbar.
 */
public interface ToolbarConstants {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarConstants.java#4 $$Change: 1179550 $";

  /**
   * Separates the modifier names below within one shortcut value, as in "CTRL,SHIFT".
   */
  public static final String SHORTCUT_MODIFIER_DELIMITER = ",";
  public static final String CTRL = "CTRL";
  public static final String SHIFT = "SHIFT";
  public static final String ALT = "ALT";

}
