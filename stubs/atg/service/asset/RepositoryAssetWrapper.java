// Stand-in for the asset layer's wrapper around a repository item and its asset URI.
package atg.service.asset;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class RepositoryAssetWrapper implements AssetWrapper {
  public static final String ASSET_FAMILY = "RepositoryItem";

  private final RepositoryItem mItem;
  private final String mURI;

  public RepositoryAssetWrapper(RepositoryItem pItem, String pURI) {
    mItem = pItem;
    mURI = pURI;
  }

  public Object getAsset() { return mItem; }
  public String geturi() { return mURI; }
  public String getAssetFamily() { return ASSET_FAMILY; }
  public String getId() { return mItem.getRepositoryId(); }
  public String getContainerName() { return mItem.getRepository().getRepositoryName(); }

  public String getContainerPath() {
    Object repository = mItem.getRepository();
    return repository instanceof GenericService ? ((GenericService) repository).getAbsoluteName() : getContainerName();
  }

  public String getType() {
    try {
      return mItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  public String getTypeDisplayName() {
    try {
      return AssetUtils.getRepositoryItemDescriptorDisplayName(mItem.getItemDescriptor());
    }
    catch (RepositoryException e) {
      return getType();
    }
  }

  public String getDisplayName() {
    String name = mItem.getItemDisplayName();
    return name != null ? name : mItem.getRepositoryId();
  }

  @Override
  public String toString() { return mURI; }
}
