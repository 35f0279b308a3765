package atg.remote.assetmanager.selector.service;

/**
 * Turns configured selectable types into the ones offered. AssetSelectorService looks it up by
 * name in its registry, using "default" when none is named.
 */
public interface TypeProcessor {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/TypeProcessor.java#4 $$Change: 1179550 $";

  /**
   * Let the processor decides which selectable type it wants to use
   * 
   * @param pSelectableTypes list of selectable item types (fully prefixed)
   * @return list of processed selectable types (fully prefixed)
   */
  public String[] processSelectableTypes(String[] pSelectableTypes);

} // end of interface TypeProcessor
