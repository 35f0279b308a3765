package atg.remote.assetmanager.selector.service;

import atg.nucleus.GenericService;

/**
 * Returns selectable types without any change.
 */
public class DefaultTypeProcessor extends GenericService implements TypeProcessor {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/DefaultTypeProcessor.java#4 $$Change: 1179550 $";

  /**
   * Returns the same array instance, so null in gives null out.
   */
  @Override
  public String[] processSelectableTypes(String[] pSelectableTypes) {
    return pSelectableTypes;
  }

} // end of class DefaultTypeProcessor
