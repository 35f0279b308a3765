/*
 * Holds the asset family, asset types, creatable types, pane name, taxonomy and special value for
 * the place where a toolbar renders. It is a plain mutable bean with no logic: each getter returns
 * whatever its setter last stored, and nothing checks or derives any value.
 */
package atg.remote.assetmanager.toolbar.service;

import atg.remote.assetmanager.toolbar.model.CreatableTypeState;

import java.util.List;

/**
 * The state of the environment in which a toolbar is rendering.
 */
public class ToolbarEnvironment {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarEnvironment.java#4 $$Change: 1179550 $";

  /**
   * All six fields stay null until their setters run, and no getter substitutes a default, so
   * callers must allow for null.
   */
  String mAssetFamily;
  List<String> mAssetTypes;
  List<CreatableTypeState> mCreatableTypes;
  String mPaneName;
  String mTaxonomy;
  String mSpecial;

  public String getAssetFamily() {
    return mAssetFamily;
  }
  public void setAssetFamily(String assetFamily) {
    mAssetFamily = assetFamily;
  }
  public List<String> getAssetTypes() {
    return mAssetTypes;
  }
  /**
   * Stores the caller's list reference as is, so later changes the caller makes to that list show
   * through getAssetTypes.
   */
  public void setAssetTypes(List<String> assetTypes) {
    mAssetTypes = assetTypes;
  }
  public List<CreatableTypeState> getCreatableTypes() {
    return mCreatableTypes;
  }
  public void setCreatableTypes(List<CreatableTypeState> creatableTypes) {
    mCreatableTypes = creatableTypes;
  }
  public String getPaneName() {
    return mPaneName;
  }
  public void setPaneName(String paneName) {
    mPaneName = paneName;
  }
  public String getTaxonomy() {
    return mTaxonomy;
  }
  public void setTaxonomy(String taxonomy) {
    mTaxonomy = taxonomy;
  }
  public String getSpecial() {
    return mSpecial;
  }
  public void setSpecial(String special) {
    mSpecial = special;
  }

}
