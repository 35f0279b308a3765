package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindCriterionState;
import atg.remote.assetmanager.find.model.ResultListConfigurationState;
import atg.web.service.IconRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * A container object for multiple finders when more than one's defined.  Contains the logic to store
 * the context configuration in a manageable way.
 * 
 *
 */
public class MergedFindConfiguration
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/MergedFindConfiguration.java#4 $$Change: 1179550 $";

	/**
	 * The map to keep the Find configuration contexts we've read in.  Keyed by their context id.
	 */
	private Map<String,FindConfigurationContext> mConfigurations = new HashMap<String,FindConfigurationContext>(4);
	
	/**
	 * The list to keep the Asset family information.
	 */
	private List<AssetFamilyState> mAssetFamilies = new ArrayList<AssetFamilyState> ();
	
	/**
	 * The map to keep the family to configuration mapping.  Key is the family id with the config context id as the value.
	 */
	private Map<String, String> mFamilyConfigurationMap = new HashMap<String, String>();
	
	/**
	 * Determine if multi-site elements should be enabled.
	 */
	private boolean mMultiSiteSupported;

	public boolean isMultiSiteSupported() {
		return mMultiSiteSupported;
	}

	public void setMultiSiteSupported(boolean pMultiSiteSupported) {
		mMultiSiteSupported = pMultiSiteSupported;
	}
	
	/**
	 * Determine if the default query text should be enabled.
	 */
	private boolean mDefaultQueryTextEnabled;
	
	public boolean isDefaultQueryTextEnabled() {
		return mDefaultQueryTextEnabled;
	}

	public void setDefaultQueryTextEnabled(boolean pDefaultQueryTextEnabled) {
		mDefaultQueryTextEnabled = pDefaultQueryTextEnabled;
	}
	
	private boolean mFilterAsYouTypeEnabled;
	
	public boolean isFilterAsYouTypeEnabled() {
		return mFilterAsYouTypeEnabled;
	}
	
	public void setFilterAsYouTypeEnabled(boolean pFilterAsYouTypeEnabled) {
		mFilterAsYouTypeEnabled = pFilterAsYouTypeEnabled;
	}

	
	private String mDefaultAssetFamilyId = null;
	
	public void setDefaultAssetFamilyId(String pDefaultAssetFamilyId) { mDefaultAssetFamilyId = pDefaultAssetFamilyId; }
	
	/**
	 * Returns the query text default prompt for the specific family.
	 * @param pFamilyId
	 */
	public String getDefaultQueryTextPrompt(String pFamilyId) {
		// Every per-family getter below resolves in two steps: family id to context id, then
		// context id to context. It returns null if either step misses, including for a null
		// family id.
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				// The registered context must hold a non-null configuration.
				return fcc.getConfiguration().getDefaultQueryTextPrompt();
			}
		}
		return null;
	}
	
	public String getFilterAsYouTypePrompt(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getConfiguration().getFilterAsYouTypePrompt();
			}
		}
		return null;
	}
	
	/**
	 * Returns the default criteria for a given asset family.
	 * @param pFamilyId
	 */
	public List<FindCriterionState> getDefaultCriteria(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getConfiguration().getDefaultCriteria();
			}
		}
		return null;
	}
	
	/**
	 * Returns the result list configuration for a given asset family.
	 * @param pFamilyId
	 */
	public ResultListConfigurationState getResultListConfiguration(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getConfiguration().getResultListConfiguration();
			}
		}
		return null;
	}

	/**
	 * Returns the flex expression model for the contained configuration.  Will return null if
	 * no flex expressions were used.
	 * 
	 * @param pFamilyId
	 */
	public FindFlexExpressionModel getExpressionModel(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getExpressionModel();
			}
		}
		return null;		
	}
	
	/**
	 * Returns the icon registry for the configuration.
	 * @param pFamilyId
	 */
	public IconRegistry getIconRegistry(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getIconRegistry();
			}
		}
		return null;		
	}


	/**
	 * Returns the find search service provider.
	 * @param pFamilyId
	 */
	public FindServiceProvider getFindServiceProvider(String pFamilyId) {
		String contextId = mFamilyConfigurationMap.get(pFamilyId);
		if (contextId != null) {
			FindConfigurationContext fcc = mConfigurations.get(contextId);
			if (fcc != null) {
				return fcc.getServiceProvider();
			}
		}
		return null;		
	}

	/**
	 * Get the id of the default asset family
	 */
	public String getDefaultAssetFamilyId() {
	    // If the stored default is not among the families, the first family becomes the default
	    // and is written back, so later calls keep returning it even if the original id is added
	    // afterwards. Example: default "x" with families a and b returns "a" from then on. With no
	    // families or no stored default, the stored value is returned unchanged, possibly null.
	    final String defaultAssetFamily = mDefaultAssetFamilyId;
	    Collection<AssetFamilyState> assetFamilies = getAssetFamilies();
	    if (assetFamilies != null && !assetFamilies.isEmpty() && defaultAssetFamily != null) {
    	    boolean found = false;
    	    for (AssetFamilyState assetFamily : assetFamilies) {
                if (defaultAssetFamily.equals(assetFamily.getId())) {
                    found = true;
                    break;
                }
            }
    	    if (!found) {
    	        AssetFamilyState defaultAssetFamilyStateState = assetFamilies.iterator().next();
    	        mDefaultAssetFamilyId = defaultAssetFamilyStateState.getId();
    	    }
	    }
		return mDefaultAssetFamilyId;
	}

	/**
	 * Add a configuration context to the merged configuration.
	 * @param pFindConfigCtx
	 */
	public void add(FindConfigurationContext pFindConfigCtx) {
		// A null context, or one without a context id, is ignored. The first context registered
		// under an id is kept, and later ones with the same id are dropped.
		if (pFindConfigCtx == null) return;
		if (mConfigurations == null) mConfigurations = new HashMap<String,FindConfigurationContext>(4);
		String contextId = pFindConfigCtx.getContextId();
		if (contextId == null) {
			return;
		}
		if (mConfigurations.containsKey(pFindConfigCtx.getContextId()) == false) {
			mConfigurations.put(pFindConfigCtx.getContextId(), pFindConfigCtx);
		}
	}
	
	/**
	 * Get a particular find configuration context identified by the context id.
	 * @param pContextId
	 */
	public FindConfigurationContext get(String pContextId) {
		if(pContextId == null) return null;
		return mConfigurations.get(pContextId);
	}
	
	/**
	 * Determine if the find configuration already contains a particular context identified by that context id.
	 * @param pContextId
	 */
	public boolean contains(String pContextId) {
		if (pContextId == null) return false;
		return mConfigurations.containsKey(pContextId);
	}

	/**
	 * Get the list of configuration contexts built as part of this merged instance.
	 */
	public Collection<FindConfigurationContext> getConfigurations() {
		// A read-only view, not a copy, so contexts added later show up in it.
		return Collections.unmodifiableCollection(mConfigurations.values());
	}
	
	/**
	 * The list of asset families contained within the merged find configuration.
	 */
	public List<AssetFamilyState> getAssetFamilies() { return mAssetFamilies; }	
	
	/**
	 * Determine if the merged find configuration contains a given asset family.
	 * @param pFamilyId
	 */
	public boolean containsFamily(String pFamilyId) {
		Iterator<AssetFamilyState> iter = mAssetFamilies.iterator();
		while (iter.hasNext()) {
			AssetFamilyState af = iter.next();
			// Every stored family id must be non-null. A null argument simply never matches.
			if (af.getId().equals(pFamilyId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add an asset family.
	 * @param pStateFamily
	 * @param pContext
	 */
    public void addFamily(AssetFamilyState pStateFamily, FindConfigurationContext pContext) {
    	// pContext must be non-null: add ignores null, but the map update below reads its id. If
    	// another context is already registered under that id, the family is bound to the earlier
    	// one. The family list accepts duplicates, while the map keeps the last context id given
    	// for a family id.
    	add(pContext);
    	mAssetFamilies.add(pStateFamily);
    	mFamilyConfigurationMap.put(pStateFamily.getId(), pContext.getContextId());
    }

}
