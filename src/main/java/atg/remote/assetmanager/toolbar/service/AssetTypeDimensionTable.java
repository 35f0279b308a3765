package atg.remote.assetmanager.toolbar.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.RepositoryException;

import java.util.Iterator;
import java.util.List;

/**
 * Special case of MultiDimensionTable that normalizes the type names that it
 * gets before looking anything up.  So somebody could call lookup(bc:web-page),
 * but if web-page was derived from core:document and didn't have its own entry
 * in the configuration, then we could check core:document.
 */
public class AssetTypeDimensionTable extends MultiDimensionTable {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/AssetTypeDimensionTable.java#4 $$Change: 1179550 $";

  public AssetTypeDimensionTable() {
  }

  @Override
  public String createCustomKey(String pKey) throws ToolbarException {
    String processedKey = null;
    try {
      processedKey = ServiceUtils.normalizeTypeName(pKey);
    }
    catch (RepositoryException e) {
      throw new ToolbarException(e);
    }
    // When normalization yields no name, the key is stored as given, so an exact match in lookup
    // still finds it.
    if (processedKey == null) {
      return pKey;
    }
    return processedKey;
  }

  @Override
  public Object customGet(String pKey) throws ToolbarException {
    try {
      String normalizedType = ServiceUtils.normalizeTypeName(pKey);

      // A match on the normalized name wins outright, so an entry for the type itself always
      // shadows its supertypes and wildcards.
      Object result = mMap.get(normalizedType);
      if (result != null) {
        return result;
      }

      // Supertypes are tried in list order, each through a recursive customGet. Each recursive
      // call ends with the "*" entry, so with any supertype present and a "*" entry stored, "*" is
      // returned before the repository wildcard below is checked.
      List<TypeDescriptor> supertypes = ServiceUtils.getSuperTypesForType(normalizedType);
      Iterator iterator = supertypes.iterator();
      Object val;
      while (iterator.hasNext()) {
        TypeDescriptor type = (TypeDescriptor)iterator.next();
        val = customGet(type.getRepositoryName() + ":" + type.getItemType());
        if (val != null) {
          return val;
        }
      }

      // Fall back to the wildcard entry for any type in the same repository.
      String[] components = StringUtils.splitStringAtCharacter(normalizedType, ':');
      // Only a two-part "repo:type" name gets a repository wildcard, e.g. "bc:web-page" checks
      // "bc:*".
      if (components.length == 2) {
        String anyTypeInRep = components[0] + ":*";
        Object anyTypeVal = mMap.get(anyTypeInRep);
        if (anyTypeVal != null) {
          return anyTypeVal;
        }
      }
    }
    catch (RepositoryException e) {
      throw new ToolbarException(e);
    }
    return mMap.get("*");
  }

}
