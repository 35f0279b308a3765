package atg.remote.assetmanager.transfer.configuration;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.transfer.service.TransferUtils;
import atg.repository.RepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This component contains configuration information
 * to be used when exporting assets.  These include types and properties
 * that should not be included in the export.
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/configuration/NonExportableRegistry.java#4 $$Change: 1179550 $
 */
public class NonExportableRegistry extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/configuration/NonExportableRegistry.java#4 $$Change: 1179550 $";

  /**
   * Separates the repository from the item type in a fully qualified type name. checkExportable
   * tests the literal ":", so the two must agree.
   */
  public static final String TYPE_REPOSITORY_DELIMITER = ":";

  /**
   * Separates property names in the values of forbiddenPropertiesMap, as in "a;b".
   */
  public static final String PROPERTIES_DELIMITER = ";";

  /**
   * A non-exportable item can either be a specific item descriptor name
   * (repository="/atg/store/catalog/ProductCatalog" itemdesc="product) or
   * it can be a general type (itemdesc="product"). General types are
   * matched against the repository path name, specific types against the full name.
   */
  private List<String> mNonExportable = new ArrayList<String>();

  /**
   * Raw configuration: keys are type names and values are property lists split on
   * PROPERTIES_DELIMITER. Only the parsed copy in mForbiddenProperties is read at run time.
   */
  private Map<String,String> mForbiddenPropertiesMap;

  /**
   * A map whose keys are item type names and whose values are the sets of
   * properties that should not be exported.
   */
  protected Map<String, Set<String>> mForbiddenProperties;

  /**
   * Returns a list of nonExportable identifiers. These will
   * usually be the full names of either specific item descriptors, or
   * just general types.
   * 
   * @return non-exportable types
   */
  public List<String> getNonExportable() {
    return mNonExportable;
  }

  /**
   * Sets a list of nonExportable identifiers.
   * @param pNonExportable
   */
  public void setNonExportable(List<String> pNonExportable) {
    mNonExportable = pNonExportable;
  }
  
  /**
   * @return the forbiddenPropertiesMap
   */
  public Map<String,String> getForbiddenPropertiesMap() {
    return mForbiddenPropertiesMap;
  }

  /**
   * @param pForbiddenPropertiesMap the forbiddenPropertiesMap to set
   */
  public void setForbiddenPropertiesMap(
      Map<String,String> pForbiddenPropertiesMap) {
    mForbiddenPropertiesMap = pForbiddenPropertiesMap;
    // Parsing happens here, so changing the map in place after setting it has no effect until the
    // setter is called again.
    initForbiddenMap();
  }
  
  /**
   * Each key forbids its properties on the type and on its immediate subtypes. For example,
   * "product" -> "a;b" forbids a and b on product and on each direct subtype. Types reached from
   * several keys merge their sets. A type that cannot be resolved is logged and skipped, and the
   * other keys are still processed.
   */
  protected void initForbiddenMap() {
    Map<String,Set<String>> tempForbidden = new HashMap<String,Set<String>>();
    if (mForbiddenPropertiesMap != null) {
      for (Map.Entry<String,String> entry : mForbiddenPropertiesMap.entrySet()) {
        String superType  = entry.getKey().trim();
        try {
          ArrayList<String> types = TransferUtils.getImmediateSubTypes(superType);
          types.add(superType);
          for (String type : types) {
            Set<String> properties = null;
            if (tempForbidden.containsKey(type)) {
              properties = tempForbidden.get(type);
            } else {
              properties = new HashSet<String>();
              tempForbidden.put(type, properties);
            }
            // Only the whole value is trimmed, so "a; b" yields "a" and " b". An empty value adds
            // one empty name.
            for (String property : entry.getValue().trim().split(PROPERTIES_DELIMITER)) {
              properties.add(property);
            }
          }
        } catch (RepositoryException re) {
          if(isLoggingError()) {
            logError("Incorrect configuration in ForbiddenPropertiesMap, type not recognized: "+superType);
          }
        }
      }
    }
    // The new map is built aside and swapped in at the end, so readers never see a partly filled
    // map.
    mForbiddenProperties = tempForbidden;
  }

  /**
   * This method determines whether the given item descriptor is allowed to be
   * exported, based on which types are allowed and disallowed.  If the general type name
   * is specified, only the repository path name is checked.
   * If the full name is listed, that is matched for exactly.
   *
   * @param pFullyQualifiedType
   * @return whether the type may be exported
   */
  public boolean checkExportable(String pFullyQualifiedType) {

    // A null type is never exportable.
    if (pFullyQualifiedType == null) {
      return false;// don't display null types
    }
    // check each configured type
    for (String type : getNonExportable()) {
      // Entries containing ":" match only the exact full name. Other entries are compared with the
      // repository path name of the type.
      if (type.indexOf(":") != -1) {
        // this could be a repository qualified type
        if (pFullyQualifiedType.equals(type)) {
          return false;
        }
      } else {
        // this is a general type
        String repName = TransferUtils.getRepositoryPathName(pFullyQualifiedType);
        // When the path name is null, every general entry blocks the type.
        if (repName != null && !repName.equals(type)) {
          // keep going; this passed
        } else {
          // either null, or it equals the type name:
          // we can't export this type
          return false;
        }
      }
    }
    // With an empty non-exportable list, every non-null type is exportable.
    return true;
  }

  /**
   * Matches on the exact full type name. Returns false for null arguments or before
   * forbiddenPropertiesMap has been set.
   */
  public boolean isPropertyForbidden(String pPropertyName,
      String pFullTypeName) {
    boolean result = false;
    if (mForbiddenProperties != null && pPropertyName != null && pFullTypeName != null) {
      Set<String> properties = mForbiddenProperties.get(pFullTypeName);
      if (properties != null && !properties.isEmpty()) {
        for (String property : properties) {
          if (pPropertyName.equals(property)) {
            result = true;
            break;
          }
        }
      }
    }
    return result;
  }
}
