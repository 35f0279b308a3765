/*
 * Fills a ToolbarConfiguration from an XML element in a fixed order. It reads the configuration
 * path, then the optional filter type and sort order, then merges remove-action entries into the
 * configuration's existing map. It then reads generic properties and only after that initializes
 * the configuration with this parser. The constructor registers the property names to clone, and
 * these match the configuration's bean properties plus "properties".
 */
package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class ToolbarParser extends ConfigurationParser {

	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ToolbarParser.java#4 $$Change: 1179550 $";

	protected static final String[] CLONE_PROPERTIES = { "configurationPath", "removeActions", "filterType",
			"filterSortOrder", "properties" };

	public ToolbarParser() {
		setCloneProperties(CLONE_PROPERTIES);
	}

	@Override
	public String parseConfiguration(ConfigurationManager pConfigurationManager, Element pMainElement, String pId,
			Object pConfiguration) throws ServiceException {
		ToolbarConfiguration toolbarConfig = (ToolbarConfiguration) pConfiguration;

		// Copies the text of the configuration element into the configurationPath property.
		parseStringProperty(pMainElement, "configuration", toolbarConfig, "configurationPath");

		Element filterTypeElem = getElementByTagName(pMainElement, "filter-type");

		if (filterTypeElem != null) {
			String filterType = getNodeValue(filterTypeElem);

			// Only non-empty text replaces the value. A missing or blank filter-type element
			// leaves whatever filterType already held.
			if (!StringUtils.isEmpty(filterType)) {
				toolbarConfig.setFilterType(filterType);
			}
		}

		Element filterSortOrderElem = getElementByTagName(pMainElement, "filter-sort-order");

		if (filterSortOrderElem != null) {
			String filterSortOrder = getNodeValue(filterSortOrderElem);

			if (!StringUtils.isEmpty(filterSortOrder)) {
				toolbarConfig.setFilterSortOrder(filterSortOrder);
			}
		}


		List removeActionNodes = getElementsByTagName(pMainElement, "remove-action");

		if (removeActionNodes != null) {
			Map<String, Set<String>> removeActions = toolbarConfig.getRemoveActions();
			Iterator nItr = removeActionNodes.iterator();

			while (nItr.hasNext()) {
				Element removeActionElem = (Element) nItr.next();
				String type = removeActionElem.getAttribute("type");
				String value = removeActionElem.getAttribute("value");
				String combine = removeActionElem.getAttribute("combine");

				// Entries without a type or value attribute are skipped without any message.
				if (StringUtils.isEmpty(type))
					continue;
				if (StringUtils.isEmpty(value)) {
					continue;
				}
				// combine="remove" undoes an earlier addition. For example, with type "x" mapped
				// to {"a","b"}, an entry of type x, value a, combine remove leaves {"b"}. If the
				// type or value is absent nothing happens, and an emptied set stays in the map.
				if ((combine != null) && (combine.equals("remove"))) {
					Set<String> actions = removeActions.get(type);
					if ((actions == null) || (!actions.contains(value))) {
						continue;
					}
					actions.remove(value);
					continue;
				}
				// Any other combine value, or none, adds the value, creating the set on first use.
				// Because it is a HashSet, repeating the same entry has no further effect.
				Set<String> actions = removeActions.get(type);
				if (actions == null) {
					actions = new HashSet<String>();
					removeActions.put(type, actions);
				}
				actions.add(value);
			}

		}

		parseProperties(pMainElement, toolbarConfig);
		// Initialization runs last so that it sees every field set above. Returning null means
		// this parser reports no id.
		toolbarConfig.initialize(this);
		return null;
	}



}
