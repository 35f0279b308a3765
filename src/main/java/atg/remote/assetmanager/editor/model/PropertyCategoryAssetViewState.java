package atg.remote.assetmanager.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A state class that represents the view describing an asset.  
 *
 */
public class PropertyCategoryAssetViewState extends AssetViewState {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyCategoryAssetViewState.java#4 $$Change: 1179550 $";

  /**
   * Starts as an empty list so a new view can be read without a null check. The setter accepts
   * null and replaces the list outright.
   */
  private List<PropertyCategoryState> mPropertyCategoryStates = new ArrayList<PropertyCategoryState>();


  /**
   * Sets a list of property categories
   * 
   * @param pPropertyCategoryStates
   *            the property categories
   */
  public void setPropertyCategoryStates(List<PropertyCategoryState> pPropertyCategoryStates) {
    mPropertyCategoryStates = pPropertyCategoryStates;
  }


  /**
   * Gets a list of property categories
   * 
   * @return a list of property categories
   */
  public List<PropertyCategoryState> getPropertyCategoryStates() {
    return mPropertyCategoryStates;
  }


}
