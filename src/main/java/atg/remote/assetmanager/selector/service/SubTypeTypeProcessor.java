package atg.remote.assetmanager.selector.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.RepositoryException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Returns the sub types of the selectable types.
 */
public class SubTypeTypeProcessor extends GenericService implements TypeProcessor {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/SubTypeTypeProcessor.java#4 $$Change: 1179550 $";

  /**
   * Flag for including the main item type itself (default=false).
   */
  private boolean mIncludeMainType;

  /**
   * Flag for including the main item type itself (default=false).
   */
  public boolean isIncludeMainType() {
    return mIncludeMainType;
  }

  /**
   * Flag for including the main item type itself (default=false).
   * 
   * @param pIncludeMainType the includeMainType to set
   */
  public void setIncludeMainType(boolean pIncludeMainType) {
    this.mIncludeMainType = pIncludeMainType;
  }

  /**
   * Returns the sub types for the passed types
   * 
   * @param pSelectedTypes the fully prefixed type names
   * @return the available sub asset types for the passed item types
   */
  @Override
  public String[] processSelectableTypes(String[] pSelectedTypes) {
    // Null in gives null out.
    if(pSelectedTypes == null) {
      return null;
    }
    // The set drops subtypes shared by several input types. The order of the resulting array is
    // unspecified.
    Set<String> subAssetTypes = new HashSet<>();
    for (String assetType : pSelectedTypes) {
      try {
        List<TypeDescriptor> subTypes = ServiceUtils.getSubTypeNamesForFullType(assetType, false);
        for (TypeDescriptor subType : subTypes) {
          // The first entry is the type itself.
          if (!mIncludeMainType && subType == subTypes.get(0)) continue;
          // Each subtype is written as "repositoryPath:itemType".
          String subTypeType = subType.getRepositoryPath() + ":" + subType.getItemType();
          subAssetTypes.add(subTypeType);
        }
      } catch (RepositoryException ex) {
        // A type whose lookup fails contributes nothing, so an input where every lookup fails
        // yields an empty array.
        if (isLoggingError()) {
          logError("Unable to get sub types for asset type " + assetType);
        }
      }
    }
    return subAssetTypes.toArray(new String[0]);
  } 
  
} // end of class SubTypeTypeProcessor
