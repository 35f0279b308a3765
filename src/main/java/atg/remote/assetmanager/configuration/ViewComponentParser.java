/*
 * Fills a ViewComponentConfiguration from an XML element. It copies the value element's text into
 * the value property, reads generic properties, then initializes the configuration with this
 * parser and returns null instead of an id. The clone property names registered in the constructor
 * are the configuration's value property plus "properties".
 */
package atg.remote.assetmanager.configuration;

import atg.nucleus.ServiceException;

import org.w3c.dom.Element;

public class ViewComponentParser extends ConfigurationParser {
	public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ViewComponentParser.java#4 $$Change: 1179550 $";

	protected static final String[] CLONE_PROPERTIES = { "value", "properties" };

	public ViewComponentParser() {
		setCloneProperties(CLONE_PROPERTIES);
	}

	public String parseConfiguration(ConfigurationManager pConfigurationManager, Element pMainElement, String pId,
			Object pConfiguration) throws ServiceException {
		ViewComponentConfiguration viewComponent = (ViewComponentConfiguration) pConfiguration;

		// value property
		parseStringProperty(pMainElement, "value", viewComponent, "value");

		parseProperties(pMainElement, viewComponent);
		viewComponent.initialize(this);
		return null;
	}
}
