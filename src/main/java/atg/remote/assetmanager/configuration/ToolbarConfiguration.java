/*
 * Holds toolbar settings that ToolbarParser fills in: a path to another configuration component, a
 * filter type and sort order, and a map from a type key to the set of action values to drop.
 * getConfiguration turns the stored path into an object by resolving it against the current
 * servlet request, so it must be called while a request is being handled.
 */
package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ToolbarConfiguration extends ConfigurationBase implements ConfigurationConstants {

	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ToolbarConfiguration.java#4 $$Change: 1179550 $";

	static final String MY_RESOURCE_NAME = "atg.remote.assetmanager.configuration.Resources";

	/**
	 * Loaded once when the class initializes, using the licensed default locale.
	 * ResourceBundle.getBundle throws MissingResourceException if no bundle exists under that
	 * name, and that would fail class loading.
	 */
	protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
			LangLicense.getLicensedDefault());

	protected String mConfigurationPath;

	public String getConfigurationPath() {
		return this.mConfigurationPath;
	}

	public void setConfigurationPath(String pConfigurationPath) {
		this.mConfigurationPath = pConfigurationPath;
	}

	/**
	 * Each key is a type string and each value is the set of action values for that type. It
	 * starts as an empty HashMap so the parser can read and add entries without a null check.
	 */
	Map<String, Set<String>> mRemoveActions;
	String mFilterType;
	String mFilterSortOrder;

	public ToolbarConfiguration() {
		this.mRemoveActions = new HashMap<String, Set<String>>();
	}

	public Map<String, Set<String>> getRemoveActions() {
		return this.mRemoveActions;
	}

	public void setRemoveActions(Map<String, Set<String>> pRemoveActions) {
		this.mRemoveActions = pRemoveActions;
	}

	public String getFilterType() {
		return this.mFilterType;
	}

	public void setFilterType(String pFilterType) {
		this.mFilterType = pFilterType;
	}

	public String getFilterSortOrder() {
		return this.mFilterSortOrder;
	}

	public void setFilterSortOrder(String pFilterSortOrder) {
		this.mFilterSortOrder = pFilterSortOrder;
	}

	/**
	 * Returns null both when the path is empty and when resolution finds nothing, so callers
	 * cannot tell the two cases apart.
	 */
	public Object getConfiguration() {
		String configPath = getConfigurationPath();
		if (StringUtils.isEmpty(configPath)) {
			return null;
		}
		Object config = ServletUtil.getCurrentRequest().resolveName(configPath);
		if (config != null) {
			return config;
		}
		return null;
	}

}
