package atg.remote.assetmanager.find.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.find.model.FindConfigurationState;
import atg.web.service.IconRegistry;

/**
 * This is the context of a Find configuration (which Is also a state of course)
 */
public class FindConfigurationContext {

	/** revision control id */
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindConfigurationContext.java#4 $$Change: 1179550 $";
	/**
	 * context id
	 */
	private String mContextId;

	/**
	 * configuration state that reflects the current configuration of the Find
	 * service
	 */
	private FindConfigurationState mConfiguration;

	/**
	 * service provider
	 */
	private FindServiceProvider mServiceProvider;

	/**
	 * get the context id
	 * 
	 * @return
	 */
	public String getContextId() {
		// A blank id is replaced on first read by the current time in milliseconds, so a read id
		// is never blank. Ids made this way are distinct only to the millisecond.
		if (StringUtils.isBlank(mContextId)) {
			mContextId = Long.toString(System.currentTimeMillis());
		}

		return mContextId;
	}

	/**
	 * set the context id
	 * 
	 * @param pContextId
	 */
	public void setContextId(String pContextId) {
		// Setting a blank id makes the next getContextId generate a fresh one.
		this.mContextId = pContextId;
	}

	/**
	 * get the configuration state
	 * 
	 * @return
	 */
	public FindConfigurationState getConfiguration() {
		return mConfiguration;
	}

	/**
	 * set the configuration state
	 * 
	 * @param pConfiguration
	 */
	public void setConfiguration(FindConfigurationState pConfiguration) {
		mConfiguration = pConfiguration;
	}

	/**
	 * get the service provider
	 * 
	 * @return
	 */
	public FindServiceProvider getServiceProvider() {
		return mServiceProvider;
	}

	/**
	 * set the service provider
	 * 
	 * @param pServiceProvider
	 */
	public void setServiceProvider(FindServiceProvider pServiceProvider) {
		this.mServiceProvider = pServiceProvider;
	}

	private FindFlexExpressionModel mExpressionModel = null;

	public FindFlexExpressionModel getExpressionModel() {
		return mExpressionModel;
	}

	public void setExpressionModel(FindFlexExpressionModel pExpressionModel) {
		mExpressionModel = pExpressionModel;
	}

	private IconRegistry mIconRegistry = null;

	public IconRegistry getIconRegistry() {
		return mIconRegistry;
	}

	public void setIconRegistry(IconRegistry pIconRegistry) {
		this.mIconRegistry = pIconRegistry;
	}

	/**
	 * usually you need a context id and a provider
	 * 
	 * @param pContextId
	 * @param pProvider
	 */
	public FindConfigurationContext(String pContextId,
			FindServiceProvider pProvider) {
		// The id must be set before getContextId is called below, so the configuration state gets
		// the given id or the generated one.
		mContextId = pContextId;
		mServiceProvider = pProvider;
		// With a null provider, the configuration, icon registry and expression model all stay
		// null.
		if (pProvider != null) {
			mConfiguration = FindUtils.convertFindConfigurationToState(
					getContextId(), pProvider);
			mIconRegistry = pProvider.getIconRegistry();
			mExpressionModel = pProvider.getExpressionModel();
		}
	}
}
