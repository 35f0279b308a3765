/*
 * Builds a view mapping from an XML element by handing each item-mapping child to the
 * "itemMapping" parser obtained from the configuration manager. The mode id is stored on the view
 * mapping, pushed down to any item mapping that has none, and returned as this parser's result.
 */
package atg.remote.assetmanager.configuration;

import atg.nucleus.ServiceException;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ViewMappingParser extends ConfigurationParser {
	public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ViewMappingParser.java#4 $$Change: 1179550 $";

	protected static final String[] CLONES = { "defaultItemMapping", "itemMappings", "viewMappingMode" };

	public ViewMappingParser() {
		setCloneProperties(CLONES);
	}

	public String parseConfiguration(ConfigurationManager pConfigurationManager, Element pMainElement, String pId,
			Object pConfiguration) throws ServiceException {
		ViewMappingConfiguration viewMapping = (ViewMappingConfiguration) pConfiguration;
		viewMapping.setViewMappingMode(pId);

		Map itemMappings = viewMapping.getItemMappings();
		List nodes = getElementsByTagName(pMainElement, "item-mapping");

		for (int index = 0; index < nodes.size(); index++) {
			ConfigurationParser itemMappingParser = pConfigurationManager.getConfigurationParser("itemMapping");

			Element itemMappingElement = (Element) nodes.get(index);

			Element element = getElementByTagName(itemMappingElement, "item-type");
			String itemType = getNodeValue(element);
			ItemMappingConfiguration itemMapping = null;

			// An item type of "*" targets the default mapping rather than a keyed entry. Any other
			// text, for example "product", is looked up in itemMappings and gets a new mapping
			// created and stored if none exists.
			if ("*".equals(itemType)) {
				itemMapping = viewMapping.getDefaultItemMapping();
				if (itemMapping == null) {
					if (isLoggingDebug())
						logDebug("Creating item mapping for " + itemType);
					itemMapping = (ItemMappingConfiguration) itemMappingParser.createConfiguration(viewMapping);
					viewMapping.setDefaultItemMapping(itemMapping);
				}
			}

			else {

				itemMapping = (ItemMappingConfiguration) itemMappings.get(itemType);

				if (itemMapping == null) {
					if (isLoggingDebug())
						logDebug("Creating item mapping for " + itemType);
					itemMapping = (ItemMappingConfiguration) itemMappingParser.createConfiguration(viewMapping);
					itemMappings.put(itemType, itemMapping);
				}
			}

			// Parsing runs after the lookup, so a second item-mapping element for the same type is
			// applied to the same object as the first.
			itemMappingParser.parseConfiguration(pConfigurationManager, itemMappingElement, itemType, itemMapping);

			// The mode is filled in only when the item mapping's own parse left it null. For
			// example, with pId "edit", an item mapping that set no mode ends up with "edit",
			// while one that set its own mode keeps it.
			if (itemMapping.getViewMappingMode() == null) {
				itemMapping.setViewMappingMode(pId);
			}
		}
		parseProperties(pMainElement, viewMapping);
		viewMapping.initialize(this);
		return pId;
	}
}
