package atg.remote.assetmanager.configuration;

/**
 * The item mapping a task uses for one item type in one view mapping mode: the name of the item
 * mapping and the view mapping mode to ask the view mapping factory for.
 */
public class ItemMappingConfiguration
  extends ConfigurationBase
{
  //-------------------------------------
  // Property: itemType
  //-------------------------------------

  /** The item type this mapping is for, "*" for the default mapping. */
  protected String mItemType;

  /**
   * The item type this mapping is for, "*" for the default mapping.
   * @return the item type
   */
  public String getItemType() {
    return mItemType;
  }

  /**
   * Sets the item type this mapping is for.
   * @param pItemType the item type
   */
  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  //-------------------------------------
  // Property: itemMappingName
  //-------------------------------------

  /** The name of the item mapping. */
  protected String mItemMappingName;

  /**
   * The name of the item mapping.
   * @return the item mapping name
   */
  public String getItemMappingName() {
    return mItemMappingName;
  }

  /**
   * Sets the name of the item mapping.
   * @param pItemMappingName the item mapping name
   */
  public void setItemMappingName(String pItemMappingName) {
    mItemMappingName = pItemMappingName;
  }

  //-------------------------------------
  // Property: viewMappingMode
  //-------------------------------------

  /** The view mapping mode: the override of the item mapping, else the mode of its view mapping. */
  protected String mViewMappingMode;

  /**
   * The view mapping mode.
   * @return the view mapping mode
   */
  public String getViewMappingMode() {
    return mViewMappingMode;
  }

  /**
   * Sets the view mapping mode.
   * @param pViewMappingMode the view mapping mode
   */
  public void setViewMappingMode(String pViewMappingMode) {
    mViewMappingMode = pViewMappingMode;
  }
}
