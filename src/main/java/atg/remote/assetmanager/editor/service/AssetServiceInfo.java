package atg.remote.assetmanager.editor.service;

/** 
 * A collection of information related to creating or linking
 * an asset. 
 */
public class AssetServiceInfo 
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetServiceInfo.java#4 $$Change: 1179550 $";
  
  /** 
   * String value of property name on the parent asset to which created/linked asset
   * must be either added to if property is of a collection type, or set to if property
   * is not of a collection type.
   */
  private String mLinkPropertyName;
  
  /** 
   * String value of parent asset URI on which to do add/set for the linking of the asset.
   */
  private String mParentAssetURI;
  
  /** 
   * Flag that indicates whether to set the property in the child to point to the parent
   * (forward link) or to set a property in the parent to point to the child (reverse link). 
   */
  private boolean mReverseLink;
  
  
  //-------------------------------------
  // property: LinkPropertyName
  //-------------------------------------
  
  /**
   * String value of property name on the parent asset to which created/linked asset
   * must be either added to if property is of a collection type, or set to if property
   * is not of a collection type.
   * 
   * @param pLinkPropertyName - link property name
   */
  public void setLinkPropertyName(String pLinkPropertyName)
  {
    // Stored as given, with no check; the value is null until set.
    mLinkPropertyName = pLinkPropertyName;
  }
  
  /**
   * Returns String value of property name on the parent asset to which created/linked asset
   * must be either added to if property is of a collection type, or set to if property
   * is not of a collection type.
   */
  public String getLinkPropertyName()
  {
    return mLinkPropertyName;
  }
  // End of property LinkPropertyName
  
  
  //-------------------------------------
  // property: ParentAssetURI
  //-------------------------------------
  
  /**
   * String value of parent asset URI on which to do add/set for the linking of the asset.
   * 
   * @param pParentAssetURI - parent asset URI
   */
  public void setParentAssetURI(String pParentAssetURI)
  {
    // Stored without any check; the value is null until set.
    mParentAssetURI = pParentAssetURI;
  }
  
  /**
   * Returns String value of parent asset URI on which to do add/set for the linking of the asset.
   */
  public String getParentAssetURI()
  {
    return mParentAssetURI;
  }
  // End of property ParentAssetURI
  
  
  //-------------------------------------
  // property: ReverseLink
  //-------------------------------------
  
  /**
   * Flag that indicates whether to set the property in the child to point to the parent
   * (forward link) or to set a property in the parent to point to the child (reverse link). 
   * 
   * @param pReverseLink - reverse link flag
   */
  public void setReverseLink(boolean pReverseLink)
  {
    mReverseLink = pReverseLink;
  }
  
  /**
   * Returns reverse link flag.
   */
  public boolean getReverseLink()
  {
    // False, meaning a forward link, until set.
    return mReverseLink;
  }
  // End of property ReverseLink

}
