/*
 * Maps the configured selectable types to their parent types. Each type is normalized, the whole
 * array goes to BrowseUtils.getParentTypes with the assetsOnly flag, and each result containing a
 * colon is denormalized before it is returned. isRootSelectable normalizes the same way and asks
 * BrowseUtils whether the types can be roots; AssetSelectorService calls it only when this
 * processor is the one selected.
 */
package atg.remote.assetmanager.selector.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;

import java.util.Arrays;

/**
 * Returns the parent types of the selectable types.
 */
public class ParentTypeProcessor extends GenericService implements TypeProcessor {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/ParentTypeProcessor.java#4 $$Change: 1179550 $";

  /**
   * If set to true, only asset parent types are returned. Otherwise all item parent types returned.
   */
  private boolean mAssetsOnly;

  /**
   * @return the assetsOnly
   */
  public boolean getAssetsOnly() {
    return mAssetsOnly;
  }

  /**
   * @param pAssetsOnly the assetsOnly to set
   */
  public void setAssetsOnly(boolean pAssetsOnly) {
    mAssetsOnly = pAssetsOnly;
  }

  /**
   * @param pSelectedTypes the already prefixed selectable types
   */
  @Override
  public String[] processSelectableTypes(String[] pSelectedTypes) {
    // A null input array throws here. A type that fails to normalize is only logged and leaves a
    // null slot, which is still passed on.
    String[] normalizedItemTypes = new String[pSelectedTypes.length];
    for (int i = 0; i < pSelectedTypes.length; i++) {
      try {
        normalizedItemTypes[i] = ServiceUtils.normalizeTypeName(pSelectedTypes[i]);
      } catch (RepositoryException e) {
        logError("Unable to normalize type name " + pSelectedTypes[i]);
      }
    }
    try {
      // With mAssetsOnly true, only asset parent types are requested; otherwise all item parent
      // types are.
      String[] normalizedParentTypes = BrowseUtils.getParentTypes(normalizedItemTypes, mAssetsOnly);
      String[] parentTypes = new String[normalizedParentTypes.length];
      for (int i = 0; i < normalizedParentTypes.length; i++) {
        // Only names with a colon are denormalized; other names are copied unchanged.
        if (normalizedParentTypes[i].indexOf(":") != -1) {
          parentTypes[i] = ServiceUtils.denormalizeTypeName(normalizedParentTypes[i]);
        } else {
          parentTypes[i] = normalizedParentTypes[i];
        }
      }
      return parentTypes;
    } catch (BrowseException ex) {
      logError("Unable to get parent types for types " + Arrays.toString(normalizedItemTypes));
      // On a browse failure this returns null, which AssetSelectorService then stores as the
      // selectable types.
      return null;
    }

  }

  public boolean isRootSelectable(String[] pSelectedTypes) {
    String[] normalizedItemTypes = new String[pSelectedTypes.length];
    for (int i = 0; i < pSelectedTypes.length; i++) {
      try {
        normalizedItemTypes[i] = ServiceUtils.normalizeTypeName(pSelectedTypes[i]);
      } catch (RepositoryException e) {
        logError("Unable to normalize type name " + pSelectedTypes[i]);
      }
    }
    
    // The types are normalized as in processSelectableTypes, and any null slots are passed on in
    // the same way.
    return BrowseUtils.canTypesBeRoots(normalizedItemTypes);
  }

} // end of class ParentTypeProcessor
