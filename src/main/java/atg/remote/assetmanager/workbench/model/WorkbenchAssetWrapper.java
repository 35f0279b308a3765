/*
 * Decorates a SimpleAsset for the workbench. The asset properties (URI, display name, id, icon,
 * possible child and parent types, operations) are read and written straight through to the
 * wrapped asset. The unsited flag and preview image URL are kept only in the wrapper. Changes made
 * through the wrapper therefore also show on the wrapped asset.
 */
package atg.remote.assetmanager.workbench.model;

import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;

/**
 * Wraps a SimpleAsset, delegating all asset properties to it, and adds the
 * possibility for client to mark an asset as unsited and to give it a
 * preview image URL.
 */
public class WorkbenchAssetWrapper implements SimpleAsset {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/WorkbenchAssetWrapper.java#4 $$Change: 1179550 $";

  /**
   * Shared with the caller: every delegated setter changes this object, and if it is null every
   * delegated call throws NullPointerException.
   */
  private SimpleAsset mAsset;

  /**
   * Defaults to false and is kept only in the wrapper.
   */
  private boolean mUnsited;

  /**
   * Null until set; it is not passed to the wrapped asset.
   */
  private String mPreviewImageURL;

  public WorkbenchAssetWrapper(SimpleAsset pAsset) {
    mAsset = pAsset;
  }
  
  public void setUnsited(boolean pUnsited) {
    mUnsited = pUnsited;
  }

  public boolean isUnsited() {
    return mUnsited;
  }

  public void setPreviewImageURL(String pPreviewImageURL) {
    this.mPreviewImageURL = pPreviewImageURL;
  }

  public String getPreviewImageURL() {
    return mPreviewImageURL;
  }

  public void setAssetURI(String pAssetURI) {
    mAsset.setAssetURI(pAssetURI);
  }

  public String getAssetURI() {
    return mAsset.getAssetURI();
  }

  public void setDisplayName(String pDisplayName) {
    mAsset.setDisplayName(pDisplayName);
  }

  public String getDisplayName() {
    return mAsset.getDisplayName();
  }

  public void setId(String pId) {
    mAsset.setId(pId);
  }

  public String getId() {
    return mAsset.getId();
  }

  public void setIcon(Object pIcon) {
    mAsset.setIcon(pIcon);
  }

  public Object getIcon() {
    return mAsset.getIcon();
  }

  public void setPossibleChildTypes(Collection<String> pPossibleChildTypes) {
    mAsset.setPossibleChildTypes(pPossibleChildTypes);
  }

  public Collection<String> getPossibleChildTypes() {
    return mAsset.getPossibleChildTypes();
  }

  public void setPossibleParentTypes(Collection<String> pPossibleParentTypes) {
    mAsset.setPossibleParentTypes(pPossibleParentTypes);
  }

  public Collection<String> getPossibleParentTypes() {
    return mAsset.getPossibleParentTypes();
  }

  public void setPossibleOperations(Collection<OperationState> pPossibleOperations) {
    mAsset.setPossibleOperations(pPossibleOperations);
  }

  public Collection<OperationState> getPossibleOperations() {
    return mAsset.getPossibleOperations();
  }

}
