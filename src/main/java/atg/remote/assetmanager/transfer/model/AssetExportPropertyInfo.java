package atg.remote.assetmanager.transfer.model;

import java.util.List;

/**
 * Holds the layout flag and the property names for an export. The list is stored by reference, not
 * copied.
 */
public class AssetExportPropertyInfo {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExportPropertyInfo.java#4 $$Change: 1179550 $";

  /**
   * whether or not the export file is going to use a vertical layout
   */
  private boolean mUseVerticalFormat;

  /**
   * @return the useVerticalFormat
   */
  public boolean getUseVerticalFormat() {
    // Defaults to false when never set.
    return mUseVerticalFormat;
  }

  /**
   * @param pUseVerticalFormat the useVerticalFormat to set
   */
  public void setUseVerticalFormat(boolean pUseVerticalFormat) {
    mUseVerticalFormat = pUseVerticalFormat;
  }

  /**
   * a list of property names for the fields to be extracted
   */
  private List<String> mAssetExportProperties;

  /**
   * @return the assetExportProperties
   */
  public List<String> getAssetExportProperties() {
    return mAssetExportProperties;
  }

  /**
   * @param pAssetExportProperties the assetExportProperties to set
   */
  public void setAssetExportProperties(List<String> pAssetExportProperties) {
    // A null list is accepted and returned unchanged by the getter.
    mAssetExportProperties = pAssetExportProperties;
  }

}
