package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent the FilterWidgetState.
 */
public class FilterWidgetState {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/FilterWidgetState.java#4 $$Change: 1179550 $";
  
  /** asset count **/
  int mAssetCount = 0;

  /** filter text **/
  String mFilterText = null;

  /** initial filter text value **/
  String mInitialFilterText = null;

  /** Indicates whether the FilterWidget is enabled.*/
  boolean mEnabled = false;

  /**
   *  This method return the asset count
   */
  public int getAssetCount() {
    // Defaults to 0 until set. Nothing here ties it to the number of assets that match the filter
    // text.
    return mAssetCount;
  }

  /**
   *  This method can be used to set asset count.
   */
  public void setAssetCount(int pAssetCount) {
    mAssetCount = pAssetCount;
  }

  /**
   *  This method return the filter text
   */
  public String getFilterText() {
    return mFilterText;
  }

  /**
   *  This method can be used to set the filter text
   */
  public void setFilterText(String pFilterText) {
    mFilterText = pFilterText;
  }

  /**
   *  This method return the initial filter text
   */
  public String getInitialFilterText() {
    // Stored apart from the current filter text, so changing one never alters the other.
    return mInitialFilterText;
  }

  /**
   *  This method can be used to set the initial filter text.
   */
  public void setInitialFilterText(String pInitialFilterText) {
    mInitialFilterText = pInitialFilterText;
  }

  /** 
   * This property returns true if the FilterWidget has been enabled.
   */
  public boolean getEnabled ()
  {
    // Defaults to false, so the widget stays disabled unless this is set explicitly.
    return mEnabled;
  }
  
  /**
   * The setter method for the enabled property.
   * @param pEnabled whether or not to enable the FileterWidget.
   */
  public void setEnabled (boolean pEnabled)
  {
    mEnabled = pEnabled;
  }
}
