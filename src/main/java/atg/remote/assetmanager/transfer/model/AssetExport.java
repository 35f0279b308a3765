package atg.remote.assetmanager.transfer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is intended to provide an input model for the exportAssets method
 * so that the calling method can easily specify a list of objects with properties and
 * those properties will exist on the spreadsheet generated.
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExport.java#4 $$Change: 1179550 $
 */
public class AssetExport {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExport.java#4 $$Change: 1179550 $";

  private String mURI;

  /**
   * @return the uRI
   */
  public String getURI() {
    return mURI;
  }

  /**
   * @param pURI the uRI to set
   */
  public void setURI(String pURI) {
    mURI = pURI;
  }

  private List<AssetExportProperty> mProperties = new ArrayList<AssetExportProperty>();
  public List<AssetExportProperty> getProperties() {
    // A read-only view. It still reflects later additions made through the add methods.
    return Collections.unmodifiableList(mProperties);
  }
  public void setProperties(List<AssetExportProperty> pProperties) {
    // Replaces the contents by copying into this object's own list, so later changes to the
    // argument do not show here. A null argument just clears the list.
    mProperties.clear();
    if (pProperties == null) {
      return;
    }
    addAllProperties(pProperties);
    
  }

  public AssetExport() {
  }
  
  public AssetExport(String pURI) {
    mURI = pURI;
  }
  
  /**
   * Adds a single property to this object
   * 
   * @param pProperty to add
   */
  public void addProperty(AssetExportProperty pProperty) {
    // Null properties are ignored. addAllProperties skips a null list, but it adds null elements
    // inside a list.
    if (pProperty != null) {
      mProperties.add(pProperty);
    }
  }

  /**
   * Adds a list of properties to this object
   * 
   * @param pProperties to add
   */
  public void addAllProperties(List<AssetExportProperty> pProperties) {
    if (pProperties != null) {
      mProperties.addAll(pProperties);
    }
  }
}
