package atg.remote.assetmanager.selector.service;

import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.repository.RepositoryException;
import atg.service.asset.AssetWrapper;
import atg.web.service.IconRegistry;

/**
 * Utility class for Asset Navigator support.
 *
 */
public class AssetNavigatorUtils {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorUtils.java#4 $$Change: 1179550 $";

  /*-------------- Static Methods --------------*/

  /**
   * Build a CreatableType object representing the input TypeDescriptor passed in.
   * 
   * @param pTypeDescriptor
   * @return creatableType the constructed creatable type
   */
  public static CreatableTypeState typeDescToCreatableType(TypeDescriptor pTypeDescriptor) {

    // pTypeDescriptor must be non-null. Each property is copied as returned, nulls included.
    CreatableTypeState typeState = new CreatableTypeState();
    typeState.setLabel(pTypeDescriptor.getItemTypeDisplayName());
    typeState.setNucleusPathName(pTypeDescriptor.getRepositoryPath());
    typeState.setRepositoryName(pTypeDescriptor.getRepositoryName());
    typeState.setTypeName(pTypeDescriptor.getItemType());
    typeState.setNewDisplayName(pTypeDescriptor.getNewDisplayName());
    typeState.setCreateDisplayName(pTypeDescriptor.getCreateDisplayName());
    typeState.setLabel(pTypeDescriptor.getItemTypeDisplayName());

    return typeState;
  }

  /**
   * Return the Icon URI for the given AssetWrapper, calculated using the IconRegistry passed in.
   * 
   * @param pIconRegistry
   * @param pAssetWrapper
   * @return the icon uri
   * @throws RepositoryException
   */
  public static String calculateIcon(IconRegistry pIconRegistry, AssetWrapper pAssetWrapper)
                                     throws RepositoryException {
    String icon = null;
    // A null registry yields a null icon instead of an error. RepositoryException and any
    // exception from the registry's lookup propagate to the caller.
    if (pIconRegistry != null) {
      IconRegistry.IconUrl iconurl = pIconRegistry.getIconUrlForAsset(pAssetWrapper);
      icon = iconurl.getRelativeUrl();
    }
    return icon;
  }

}
