package atg.remote.assetmanager.configuration;

import atg.nucleus.ServiceException;

import org.w3c.dom.Element;

/**
 * A parser of {@link ItemMappingConfiguration} containers: the item-mapping-name and the optional
 * view-mapping-mode-override of an item-mapping element.
 */
public class ItemMappingParser
  extends ConfigurationParser
{
  /**
   * Names of the properties copied when an item mapping is inherited.
   */
  protected static final String[] CLONE_PROPERTIES = {
    PROPERTY_ITEM_TYPE, PROPERTY_ITEM_MAPPING_NAME, PROPERTY_VIEW_MAPPING_MODE, PROPERTY_PROPERTIES
  };

  /**
   * Creates ItemMappingConfiguration containers unless another configurationClass is set.
   */
  public ItemMappingParser() {
    setCloneProperties(CLONE_PROPERTIES);
    setConfigurationClass(ItemMappingConfiguration.class);
  }

  /**
   * Parses an item-mapping element.
   * @param pId the item type of the mapping
   * @return the item type
   */
  @Override
  public String parseConfiguration(ConfigurationManager pConfigurationManager,
                                   Element pMainElement,
                                   String pId,
                                   Object pConfiguration)
    throws ServiceException
  {
    ItemMappingConfiguration itemMapping = (ItemMappingConfiguration) pConfiguration;
    itemMapping.setItemType(pId);
    parseStringProperty(pMainElement, TAG_ITEM_MAPPING_NAME, itemMapping, PROPERTY_ITEM_MAPPING_NAME);
    parseStringProperty(pMainElement, TAG_VIEW_MAPPING_MODE_OVERRIDE, itemMapping, PROPERTY_VIEW_MAPPING_MODE);
    parseProperties(pMainElement, itemMapping);
    itemMapping.initialize(this);
    return pId;
  }
}
