package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.find.beans.FindConfiguration;
import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindCriterionState;
import atg.remote.assetmanager.find.model.ResultListConfigurationState;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.selector.service.AssetNavigatorManager;

import java.util.List;

/**
 * 
 * The provider of configuration for find assets in the asset manager.
 *
 *  @beaninfo
 *        attribute: displayName Find Service Provider
 *
 *
 */

public interface FindServiceProvider
	extends AssetNavigatorManager
{
	public final static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindServiceProvider.java#4 $$Change: 1179550 $";

	/**
	 * Interface fields are implicitly public, static and final, so this is a compile-time constant
	 * shared by every implementor. Refer to the constant rather than repeat the literal, so the
	 * name stays the same everywhere it is matched.
	 */
	public final static String FILTER_TYPES = "filterTypes";
	
	/**
	 * Returns the search configuration for this service provider.
	 */
	public FindConfiguration getConfiguration();
	
	/**
	 * Returns the result list configuration set up for this find service provider.
	 */
	public ResultListConfigurationState getResultListConfiguration();
	
	
	
	/**
	 * Returns the searchable asset type with the given id.
	 * @param pAssetTypeId
	 */
	public SearchableTypeState getSearchableType(String pAssetTypeId);
	
	/**
	 * Returns the assetfamily associated with a specific id.  Returns NULL if one can't be found.
	 * @param pFamilyId
	 */
	public AssetFamilyState getAssetFamily(String pFamilyId) 
		throws FindException;

	/**
	 * Returns the list of searchable asset families associated with this find service provider.
	 */
	public List<AssetFamilyState> getSearchableAssetFamilies();
	
	/**
	 * Returns all the searchable child types associated with a given a family.
	 * @param pFamilyId
	 */
	public List<SearchableTypeState> getSearchableTypes(String pFamilyId) 
		throws FindException;
	

		
	/**
	 * Returns the search criterion configuration for this Find specific Service Provider.
	 */
	public FindCriterionState getFindCriterionConfiguration();
	
	/**
	 * Returns whether or not this repository has multi-site capabilities.
	 */
	public boolean isMultisiteEnabled();
	
	/**
	 * Returns the expression model that provides command expressions.
	 */
	public FindFlexExpressionModel getExpressionModel();
	


		
} // end interface FindServiceProvider
