package atg.remote.assetmanager.transfer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is intended to provide an input model for the exportAssetTypes method
 * so that the calling method can easily specify a list of objects with properties and
 * menu tabs to be exported. Instances of subtypes can themselves be added 
 * to this object.
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExportType.java#4 $$Change: 1179550 $
 */
public class AssetExportType {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExportType.java#4 $$Change: 1179550 $";

  private String mName;
  private String mDisplayName;

  /**
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * @param pName the name to set
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * @return the displayName
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * @param pDisplayName the displayName to set
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  private List<String> mAssetURIs = new ArrayList<String>();
  public List<String> getAssetURIs() {
    // A read-only view. setAssetURIs copies into this object's own list, and a null argument just
    // clears it.
    return Collections.unmodifiableList(mAssetURIs);
  }
  public void setAssetURIs(List<String> pAssetURIs) {
    mAssetURIs.clear();
    if (pAssetURIs == null) {
      return;
    }
    mAssetURIs.addAll(pAssetURIs);
  }
  
  /**
   * addSubtype does not set this back-reference, so callers link both directions themselves.
   */
  private AssetExportType mSuperType = null;
  public AssetExportType getSuperType() {
    return mSuperType;
  }

  public void setSuperType(AssetExportType pSuperType) {
    mSuperType = pSuperType;
  }
  
  private List<AssetExportType> mSubtypes = new ArrayList<AssetExportType>();
  public List<AssetExportType> getSubtypes() {
    // Unlike the other list getters, this returns the live list, so changes made through it alter
    // this object.
    return mSubtypes;
  }
  public void setSubtypes(List<AssetExportType> pSubtypes) {
    mSubtypes.clear();
    if (pSubtypes == null) {
      return;
    }
    mSubtypes.addAll(pSubtypes);
  }
  
  private List<TabExportState> mTabExportStates = new ArrayList<TabExportState>();
  public List<TabExportState> getTabExportStates() {
    return Collections.unmodifiableList(mTabExportStates);
  }
  public void setTabExportStates(List<TabExportState> pTabExportStates) {
    mTabExportStates.clear();
    if (pTabExportStates == null) {
      return;
    }
    mTabExportStates.addAll(pTabExportStates);
  }

  public AssetExportType() {
    super();
  }

  /**
   * Constructor for simple initialization
   * @param pName
   * @param pDisplayName
   */
  public AssetExportType(String pName, String pDisplayName) {
    // The lists start empty, and the super type starts null.
    mName = pName;
    mDisplayName = pDisplayName;
  }
  
  public void addAssetURI(String pAssetURI) {
    // Null URIs are ignored. addAssetURIs skips a null list but keeps null elements inside one.
    if (pAssetURI != null) {
      mAssetURIs.add(pAssetURI);
    }
  }
  public void addAssetURIs(List<String> pAssetURIs) {
    if (pAssetURIs != null) {
      mAssetURIs.addAll(pAssetURIs);
    }
  }

  /**
   * Adds a specific subtype to this type to allow for hierarchical
   * generation.
   * 
   * @param pSubtype another object of AssetExportType to include
   */
  public void addSubtype(AssetExportType pSubtype) {
    // Null subtypes are ignored.
    if (null != pSubtype) {
      mSubtypes.add(pSubtype);
    }
  }
  
  /**
   * This method allows for the addition of tab export states.
   * @param pTabExportState
   */
  public void addTabExportState(TabExportState pTabExportState) {
    // Null tab states are ignored.
    if (null != pTabExportState) {
      mTabExportStates.add(pTabExportState);
    }
  }
}
