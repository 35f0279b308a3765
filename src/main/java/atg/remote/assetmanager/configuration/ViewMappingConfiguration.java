/*
 * Holds the item mappings for one view mapping mode. There is a fallback mapping, filled from the
 * "*" item type, and a map from item type name to its own mapping. ViewMappingParser sets the mode
 * to the id it is called with, and it fills both holders, creating mappings on demand.
 */
package atg.remote.assetmanager.configuration;

import java.util.HashMap;
import java.util.Map;

public class ViewMappingConfiguration extends ConfigurationBase {

	public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ViewMappingConfiguration.java#4 $$Change: 1179550 $";

	// property: defaultItemMapping
	protected ItemMappingConfiguration mDefaultItemMapping;

	public ItemMappingConfiguration getDefaultItemMapping() {
		return this.mDefaultItemMapping;
	}

	public void setDefaultItemMapping(ItemMappingConfiguration pDefaultItemMapping) {
		this.mDefaultItemMapping = pDefaultItemMapping;
	}

	// property: itemMappings
	protected Map mItemMappings = new HashMap();

	public Map getItemMappings() {
		return this.mItemMappings;
	}

	public void setItemMappings(Map pItemMappings) {
		this.mItemMappings = pItemMappings;
	}

	protected String mViewMappingMode;

	public String getViewMappingMode() {
		return this.mViewMappingMode;
	}

	public void setViewMappingMode(String pViewMappingMode) {
		this.mViewMappingMode = pViewMappingMode;
	}

}
