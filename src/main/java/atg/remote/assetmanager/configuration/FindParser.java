package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A parser of {@link FindPaneConfiguration} containers. Each remove-asset element removes an asset
 * type (asset-type-id) or, without a type, the whole asset family (asset-family-id) from the find
 * pane; with combine="remove" it takes back such a removal inherited from another pane.
 */
public class FindParser
  extends ConfigurationParser
{
  /**
   * Names of the properties copied when a find configuration is inherited.
   */
  protected static final String[] CLONE_PROPERTIES = { PROPERTY_REMOVE_ASSETS, PROPERTY_PROPERTIES };

  /**
   * Creates FindPaneConfiguration containers unless another configurationClass is set.
   */
  public FindParser() {
    setCloneProperties(CLONE_PROPERTIES);
    setConfigurationClass(FindPaneConfiguration.class);
  }

  /**
   * Parses a find element.
   * @return null, a pane has one find configuration
   */
  @Override
  public String parseConfiguration(ConfigurationManager pConfigurationManager,
                                   Element pMainElement,
                                   String pId,
                                   Object pConfiguration)
    throws ServiceException
  {
    FindPaneConfiguration find = (FindPaneConfiguration) pConfiguration;
    Map<String, Set<String>> removeAssets = find.getRemoveAssets();

    for (Element removeAsset : getElementsByTagName(pMainElement, TAG_REMOVE_ASSET)) {
      String familyId = removeAsset.getAttribute(ATTR_ASSET_FAMILIY_ID);
      String typeId = removeAsset.getAttribute(ATTR_ASSET_TYPE_ID);
      if (StringUtils.isBlank(familyId)) {
        if (isLoggingWarning())
          logWarning("<" + TAG_REMOVE_ASSET + "> without " + ATTR_ASSET_FAMILIY_ID + " is ignored");
        continue;
      }
      familyId = familyId.trim();
      Set<String> typeIds = removeAssets.get(familyId);

      if (COMBINE_REMOVE.equals(removeAsset.getAttribute(ATTR_COMBINE))) {
        if (StringUtils.isBlank(typeId)) {
          removeAssets.remove(familyId);
        }
        else if (typeIds != null) {
          typeIds.remove(typeId.trim());
          if (typeIds.isEmpty())
            removeAssets.remove(familyId);
        }
        continue;
      }

      if (typeIds == null) {
        typeIds = new HashSet<String>();
        removeAssets.put(familyId, typeIds);
      }
      if (!StringUtils.isBlank(typeId)) {
        typeIds.add(typeId.trim());
      }
      else {
        // no type: the whole family goes
        typeIds.add(WILDCARD_MATCH_ALL);
      }
    }

    parseProperties(pMainElement, find);
    find.initialize(this);
    return null;
  }
}
