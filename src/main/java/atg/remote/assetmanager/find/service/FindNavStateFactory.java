/*
 * Builds the navigator state for the find view of an asset selector by choosing a provider name
 * and handing the work to the injected FindService. Both public methods resolve that name the same
 * way. They use the FindNavStateFactoryName entry of the selector configuration's additional
 * parameters, and fall back to the configured findServiceProviderPath when that entry is missing
 * or blank. The FindService must be set before either method runs.
 */
package atg.remote.assetmanager.find.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.find.model.FindState;
import atg.remote.assetmanager.selector.model.AssetSelectorConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.selector.service.AssetNavigatorStateFactory;
import atg.remote.assetmanager.toolbar.service.ToolbarException;

public class FindNavStateFactory extends GenericService implements AssetNavigatorStateFactory {

	/** revision control id */
	public static String CLASS_VERSION="$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindNavStateFactory.java#4 $$Change: 1179550 $";

	protected FindService mFindService;
	public FindService getFindService() {
		return mFindService;
	}
	public void setFindService(FindService pFindService) {
		mFindService = pFindService;
	}
	protected String mFindServiceProviderPath;
	public String getFindServiceProviderPath() {
		return mFindServiceProviderPath;
	}
	public void setFindServiceProviderPath(String pFindServiceProviderPath) {
		mFindServiceProviderPath = pFindServiceProviderPath;
	}
	
	public boolean isAssetNavigatorPossible(AssetSelectorState pSelectorState) {
		String factoryName = null;
		AssetSelectorConfiguration asc = pSelectorState.getConfig();
		if (asc.getAdditionalParameters() != null)
			factoryName = asc.getAdditionalParameters().get("FindNavStateFactoryName");
		// isBlank covers both an absent key and an empty value, so either case falls back to the
		// configured path.
		if (StringUtils.isBlank(factoryName))		 
			factoryName = getFindServiceProviderPath();
		return getFindService().isFindStatePossible(factoryName, pSelectorState);
	}

	public FindState getAssetNavigatorState(AssetSelectorState pSelectorState,
			ToolbarConfiguration pToolbarConfiguration) {
		try {
			String factoryName = null;
			AssetSelectorConfiguration asc = pSelectorState.getConfig();
			if (asc.getAdditionalParameters() != null)
				factoryName = asc.getAdditionalParameters().get("FindNavStateFactoryName");
			if (StringUtils.isBlank(factoryName))		 
				factoryName = getFindServiceProviderPath();
			// For example, with no additional parameters, the configured provider path is the name
			// FindService receives.
			return getFindService().getFindState(factoryName,pSelectorState, pToolbarConfiguration);
		} catch (AssetNavigatorException e) {
			if (isLoggingError())
				logError("Problem occurred while initializing the FindService", e);
		} catch (ToolbarException e) {
			if (isLoggingError())
				logError("Problem occurred while initializing the FindService", e);
		}
		// Reached only after one of the two caught exceptions has been logged, so the caller gets
		// null instead of an exception.
		return null;
	}

}
