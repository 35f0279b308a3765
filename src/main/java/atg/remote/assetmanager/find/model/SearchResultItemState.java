/*
 * Carries one asset found by a search, as a mutable bean that implements SimpleAsset and is filled
 * through setters before being handed on. Several accessor pairs share one field: id and assetId,
 * URI and assetURI, and displayName and assetDisplayName each read and write the same value, so
 * the setter that runs last wins. toString renders a one-line XML-like element, and equals judges
 * two items by URI and status alone.
 */
package atg.remote.assetmanager.find.model;

import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;
import java.util.Map;

/**
 * This class represents the state of a result Asset following a Find.
 * 
 */
public class SearchResultItemState implements SimpleAsset {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/SearchResultItemState.java#4 $$Change: 1179550 $";

  private String mItemRendererName;
  /**
   * Backs both getAssetId/setAssetId and getId/setId.
   */
  private String mAssetId;
  /**
   * Backs both getURI/setURI and getAssetURI/setAssetURI, and is one of the two fields equals
   * compares.
   */
  private String mAssetURI;
  /**
   * Backs both the assetDisplayName and the displayName accessors.
   */
  private String mAssetDisplayName;
  
  public String getItemRendererName() {
    return mItemRendererName;
  }

  public void setItemRendererName(String pItemRendererName) {
    this.mItemRendererName = pItemRendererName;
  }
  
  public void setAssetId(String pAssetId) {
    mAssetId = pAssetId;
  }
  public String getAssetId() {
    return mAssetId;
  }
  /**
   * Writes the same field as setAssetId, so calling setAssetId("a1") and then setId("a2") leaves
   * getAssetId returning a2.
   */
  public void setId(String pAssetId) {
    mAssetId = pAssetId;
  }
  public String getId() {
    return mAssetId;
  }
  public void setURI(String pAssetURI) {
    mAssetURI = pAssetURI;
  }
  public String getURI() {
    return mAssetURI;
  }
  public void setAssetDisplayName(String pAssetDisplayName) {
    mAssetDisplayName = pAssetDisplayName;
  }
  public String getAssetDisplayName() {
    return mAssetDisplayName;
  }
  public void setAssetURI(String pAssetURI) {
    this.mAssetURI = pAssetURI;
  }

  public String getAssetURI() {
    return mAssetURI;
  }
  
  public void setDisplayName(String pDisplayName) {
    this.mAssetDisplayName = pDisplayName;
  }

  public String getDisplayName() {
    return mAssetDisplayName;
  }
  
  private String mRepositoryPath = null;
  public String getRepositoryPath() {
    return this.mRepositoryPath;
  }
  public void setRepositoryPath(String pRepositoryPath) {
    this.mRepositoryPath = pRepositoryPath;
  }
  private String mRepositoryName = null;
  public String getRepositoryName() {
    return this.mRepositoryName;
  }
  public void setRepositoryName(String pRepositoryName) {
    this.mRepositoryName = pRepositoryName;
  }

  /**
   * Value representing the asset type name.
   */
  private String mAssetTypeName = null;

  /**
   * Gets the asset type name.
   *
   * @return The asset type name.
   */
  public String getAssetTypeName() {
    return mAssetTypeName;
  }

  /**
   * Sets the asset type name.
   *
   * @param pAssetTypeName The asset type name.
   */
  public void setAssetTypeName(String pAssetTypeName) {
    this.mAssetTypeName = pAssetTypeName;
  }
  private String mAssetTypeDisplayName = null;
  public String getAssetTypeDisplayName() {
    return this.mAssetTypeDisplayName;
  }
  public void setAssetTypeDisplayName(String pAssetTypeDisplayName) {
    this.mAssetTypeDisplayName = pAssetTypeDisplayName;
  }
  /**
   * Typed as Object, so toString prints the icon through its own toString between icon tags.
   */
  private Object mIcon;
  public Object getIcon() {
    return this.mIcon;
  }
  public void setIcon(Object pIcon) {
    this.mIcon = pIcon;
  }
  /**
   * Status is the second and last field that equals compares, after the URI.
   */
  private String mStatus;
  public void setStatus(String pStatus) {
    this.mStatus = pStatus;
  }
  public String getStatus() {
    return this.mStatus;
  }
 
  /**
   * Defaults to false until set, unlike selectable and readOnly, which start as true.
   */
  private boolean mPickable;
  public boolean isPickable() {
    return this.mPickable;
  }
  public void setPickable(boolean pPickable) {
    this.mPickable = pPickable;
  }
  /**
   * Starts true, so an item counts as selectable unless a caller clears the flag.
   */
  private boolean mSelectable = true;
  public boolean isSelectable() {
    return this.mSelectable;
  }
  public void setSelectable(boolean pSelectable) {
    this.mSelectable = pSelectable;
  }
  private Collection<String> mPossibleChildTypes = null;
  public Collection<String> getPossibleChildTypes() {
    return mPossibleChildTypes;
  }

  public void setPossibleChildTypes(Collection<String> pPossibleChildTypes) {
    mPossibleChildTypes = pPossibleChildTypes;
  }
  private Collection<String> mPossibleParentTypes = null;
  private Collection<OperationState> mPossibleOperations;
  public void setPossibleParentTypes(Collection<String> pPossibleParentTypes)
  {
    mPossibleParentTypes = pPossibleParentTypes;
  }

  public Collection<String> getPossibleParentTypes()
  {
    return mPossibleParentTypes;
  }
  public void setPossibleOperations(Collection<OperationState> pPossibleOperations)
  {
    mPossibleOperations = pPossibleOperations;
  }
  
  public Collection<OperationState> getPossibleOperations()
  {
    return mPossibleOperations;
  }
  /**
   * Starts true, so an item reports itself read-only until setReadOnly(false) is called.
   */
  private boolean mReadOnly = true;
  public boolean isReadOnly() {
    return this.mReadOnly;
  }
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }
  /**
   * Like the other collection fields, the map is stored as the given reference and stays null
   * until set.
   */
  private Map<String, Object> mAdditionalProperties;
  public Map<String,Object> getAdditionalProperties() {
    return mAdditionalProperties;
  }
  public void setAdditionalProperties(Map<String,Object> pAdditionalProperties) {
    mAdditionalProperties = pAdditionalProperties;
  }
  private String mPreviewImageURL;

  public void setPreviewImageURL(String pPreviewImageURL) {
    this.mPreviewImageURL = pPreviewImageURL;
  }

  public String getPreviewImageURL() {
    return mPreviewImageURL;
  }
  
  /**
   * Builds one element with the renderer name, URI, id, display name, status and selectable flag
   * as quoted attributes and the icon as a child, placing the indent first; null fields print as
   * null. With indent "", id a1 and nothing else set, the output starts '<SearchResultItemState
   * itemRendererName="null" URI="null" assetId="a1"'.
   */
  public String toString(String pIndent) {

    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append("<SearchResultItemState ");
    
    buf.append("itemRendererName").append("=\"")
       .append(mItemRendererName).append("\"");
    buf.append(" URI").append("=\"")
       .append(mAssetURI).append("\"");
    buf.append(" assetId").append("=\"")
       .append(mAssetId).append("\"");
    buf.append(" assetDisplayName").append("=\"")
       .append(mAssetDisplayName).append("\"");
    buf.append(" status").append("=\"")
       .append(mStatus).append("\"");
    buf.append(" selectable").append("=\"")
       .append(mSelectable).append("\"");
    buf.append(">");
    buf.append("<icon>").append(mIcon).append("</icon>");
    buf.append("</SearchResultItemState>");
    return buf.toString();
  }
  
  public String toString(){
    return toString(""); 
  }
  
  /**
   * Two items are equal only when both their URIs and their statuses match, with two nulls
   * counting as a match; the id, display name and all other fields are ignored. So items with URI
   * u1, status active and ids a1 and a2 compare equal. Any object that is not a
   * SearchResultItemState, null included, gives false.
   */
  public boolean equals(Object obj) {
    if ( obj instanceof SearchResultItemState ) {
      SearchResultItemState other = (SearchResultItemState)obj;

      // A null URI here matches only a null URI on the other item; otherwise String.equals
      // decides, and status is checked the same way below.
      if ( (mAssetURI == null && other.getURI() != null) ||
           (mAssetURI != null && !mAssetURI.equals(other.getURI()) ) ) {
        return false;
      }

      if ( (mStatus == null && other.getStatus() != null) ||
           (mStatus != null && !mStatus.equals(other.getStatus()) ) ) {
        return false;
      }
      
      return true;
      
    } else {
      return false;
    }
  }
}
