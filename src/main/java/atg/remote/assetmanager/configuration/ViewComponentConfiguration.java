/*
 * Configuration object that carries one string value, read from a value element by
 * ViewComponentParser, in addition to whatever ConfigurationBase holds.
 */
package atg.remote.assetmanager.configuration;

public class ViewComponentConfiguration extends ConfigurationBase {

	public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ViewComponentConfiguration.java#4 $$Change: 1179550 $";

	// property: value
	protected String mValue;

	public String getValue() {
		return this.mValue;
	}

	public void setValue(String pValue) {
		this.mValue = pValue;
	}
}
