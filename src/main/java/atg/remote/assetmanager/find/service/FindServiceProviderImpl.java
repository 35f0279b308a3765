package atg.remote.assetmanager.find.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.find.beans.FindAssetFamilyConfig;
import atg.remote.assetmanager.find.beans.FindConfiguration;
import atg.remote.assetmanager.find.beans.FindCriterion;
import atg.remote.assetmanager.find.beans.FindFlexExpressionEditor;
import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindCriterionState;
import atg.remote.assetmanager.find.model.FindExpressionEditorState;
import atg.remote.assetmanager.find.model.ResultListConfigurationState;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.remote.assetmanager.toolbar.service.ToolbarContingentContext;
import atg.service.dynamo.LangLicense;
import atg.web.service.IconRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 
 * An implementation of a finder service provider.  Will provide information around how to:
 * 
 * 1) Build the interface to find data and set search parameters.
 * 2) Render the results of the find data.
 * 3) Provide the remaining scenarios (create, drag&drop, navigator) to operate.
 * 
 *  @beaninfo
 *        attribute: displayName Find Service Provider Impl
 *
 *
 */

public abstract class FindServiceProviderImpl
	extends GenericService
	implements FindServiceProvider
{

	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindServiceProviderImpl.java#4 $$Change: 1179550 $";

	private static final String MY_RESOURCE_NAME = "atg.remote.assetmanager.Resources";
	
	/**
	 * The bundle used to get locale-specific messages for error strings
	 */
	private static ResourceBundle sResourceBundle = ResourceBundle
	                       .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
	

	/**
	 * The formatter for resolving resource messages within the configuration file.
	 */
	protected MultiBundleFormatter mFormatter = null;
	
	/**
	 * The master configuration object
	 */
	protected FindConfiguration mFindConfiguration  = null;	
	
	/**
	 * The different families and searchable types associated with this provider class.
	 */
	protected List<AssetFamilyState> mAssetFamilies = new ArrayList<AssetFamilyState> ();
	
	/**
	 * The Map containing all the searchable types, keyed by the asset types ids.
	 */
	private Map<String, SearchableTypeState> mAssetTypeMap = new HashMap<String, SearchableTypeState> ();
	
	/**
	 * The mapping between the asset type ids and their respective family ids.
	 */
	private Map<String, String> mAssetToFamilyMap = new HashMap<String, String>();
	


	/**
	 * Returns whatever setExpressionModel stored. This is null until the setter is called, so
	 * callers must handle a missing model.
	 */
	public FindFlexExpressionModel getExpressionModel() {
		return mExpressionModel;
	}

	/**
	 * @param pExpressionModel
	 */
	public void setExpressionModel(FindFlexExpressionModel pExpressionModel) {
		this.mExpressionModel = pExpressionModel;
	}

	/**
	 * The store of advanced expressions which is needed for the case of advanced find.
	 */
	List<FindExpressionEditorState> mAdvancedCriteria = new ArrayList<FindExpressionEditorState>();
	
	
	private FindFlexExpressionModel mExpressionModel = null;
	

	/**
	 * How we add various icons.
	 */
	protected IconRegistry mIconRegistry = null;
	
	public IconRegistry getIconRegistry() {
		return mIconRegistry;
	}



	/**
	 * @param pIconRegistry
	 */
	public void setIconRegistry(IconRegistry pIconRegistry) {
		this.mIconRegistry = pIconRegistry;
	}

	/**
	 * Are we in a multiple site configuration?
	 */
	private boolean mMultisiteEnabled;
	

	/**
	 * True iff this repository is enabled for multi-sites.
	 */
	public boolean isMultisiteEnabled() {
		// Both this component's flag and the site manager must agree. Because && short-circuits,
		// the site manager is read only when the flag is true, so it may stay unset while the flag
		// is false. With the flag true and no site manager set, this throws NullPointerException.
		return mMultisiteEnabled && getSiteManager().isMultisiteEnabled();
	}

	public void setMultisiteEnabled(boolean pMultisiteEnabled) {
		this.mMultisiteEnabled = pMultisiteEnabled;
	}
	
	/**
	 * The site manager, which can provide us with information about whether or not we can share
	 * assets and do various other site related tasks.
	 */
	private SiteManager mSiteManager;

	public SiteManager getSiteManager() {
		return mSiteManager;
	}

	/**
	 * @param pSiteManager
	 */
	public void setSiteManager(SiteManager pSiteManager) {
		mSiteManager = pSiteManager;
	}

	/**
	 * The provider for dragging and dropping properties around the application.
	 */
	private DragAndDropInfoProvider mDragAndDropInfoProvider;
	
	
	public DragAndDropInfoProvider getDragAndDropInfoProvider() {
		return mDragAndDropInfoProvider;
	}

	/**
	 * @param pDragAndDropInfoProvider
	 */
	public void setDragAndDropInfoProvider(
			DragAndDropInfoProvider pDragAndDropInfoProvider) {
		mDragAndDropInfoProvider = pDragAndDropInfoProvider;
	}

	/**
	 * Returns the formatter used to render resources from configuration files.
	 */
	public MultiBundleFormatter getResourceFormatter() 
    {
        // The formatter is resolved lazily and kept after the first success, so a later change to
        // the configured path has no effect on this instance.
        if (mFormatter == null)
        {
        	// The configuration must already be set, as doStartService does in the XML subclass.
        	// Before that getConfiguration() returns null and this line throws.
        	String formatterPath = getConfiguration().getResourceFormatter();
            // No path means no formatter. Null is returned and nothing is cached, so the lookup
            // repeats on every call, and callers such as getResultListConfiguration pass that null
            // on.
            if (formatterPath == null)
            	return null;
            
            mFormatter = (MultiBundleFormatter) Nucleus.getGlobalNucleus().resolveName(formatterPath);
        }
        return mFormatter;
    }
    
	/**
	 * Answer the list of all the asset types. If the configuration specifies filtering by type,
	 * this method will return those types and their ancestral supertypes (but not entire root 
	 *  datatypes), not the complete list of all types.
	 * 
	 * @return the full list of all the asset types.
	 */
	public Collection<String> getFullyQualifiedTypes() throws AssetNavigatorException {

		// Order matters here. The type caches are filled only from mAssetFamilies, so the family
		// list has to be built first or both type maps stay empty.
		if (mAssetFamilies.isEmpty())
			buildAssetFamilyCache();
		if (mAssetTypeMap.isEmpty())
			buildAssetTypeCaches();
		
		// A set, so a type reached through more than one family appears once. The order of the
		// result is unspecified.
		Set<String> s = new HashSet<String>();
		// Iterate over all AssetFamilies to determine if the families are duplicates of each other
		// To do this, convert them to asset types and then remove duplicates.
		Iterator<AssetFamilyState> iter = mAssetFamilies.iterator();
		while (iter.hasNext())
		{
			AssetFamilyState af = iter.next();
			List<SearchableTypeState> types = af.getSearchableTypes();
			// A family without a type list contributes nothing here rather than failing.
			if (types != null)
			{
				Iterator<SearchableTypeState> typeIter = types.iterator();
				while (typeIter.hasNext())
				{
					SearchableTypeState sType = typeIter.next();
					String assetTypeFullTypeName = FindUtils.getAssetFullTypeName(sType.getRepositoryPath(), sType.getRepositoryItemType(), false);
					s.add(assetTypeFullTypeName);
				}
			}
		}
		return s;
	}

	
	public FindConfiguration getConfiguration() {
		return mFindConfiguration;
	}
	
	
	/**
	 * Returns the result list configuration set up for this find service provider.
	 */
	public ResultListConfigurationState getResultListConfiguration()
	{
		return FindUtils.convertResultListToState(getResourceFormatter(), getConfiguration().getResultList());
	}

	/**
	 * Returns the specific asset that is related to the given name.
	 * @param pAssetTypeId
	 */
	public SearchableTypeState getSearchableType(String pAssetTypeId)
	{
		// A null id returns null without touching the caches. Any id missing from the map triggers
		// a full rebuild of both type maps, so repeated lookups of an unknown id rebuild every
		// time and still return null. The rebuild first builds the family list if it is empty.
		if (pAssetTypeId == null)
			return null;
		
		// Verify the caches are built.
		if (!mAssetTypeMap.containsKey(pAssetTypeId)) {
			if (mAssetFamilies.isEmpty())
				buildAssetFamilyCache();
			buildAssetTypeCaches();
		}
		return mAssetTypeMap.get(pAssetTypeId);
	}
	
	/**
	 * Returns the assetfamily associated with a specific id.  Returns NULL if one can't be found.
	 * @param pFamilyId
	 */
	public AssetFamilyState getAssetFamily(String pFamilyId) 
		throws FindException
	{
		if (pFamilyId == null)
			return null;
		
		// An empty list is taken as "not built yet", so a configuration with no families is
		// rebuilt on every call.
		if (mAssetFamilies.isEmpty())
			this.buildAssetFamilyCache();
		
		Iterator<AssetFamilyState> iter = mAssetFamilies.iterator();
		while (iter.hasNext())
		{
			AssetFamilyState af = iter.next();
			// Every family id must be non-null. If two families share an id, the first in
			// configuration order is returned.
			if (af.getId().equals(pFamilyId))
				return af;
		}
		return null;
	}
	
	/**
	 * Constructs the list of families based upon the contents of the configuration.
	 */
	protected void buildAssetFamilyCache()
	{
		// Cleared first so that a second build replaces the list instead of appending duplicates.
		mAssetFamilies.clear();
		// The configured array must be non-null. Its order is kept, and later lookups scan in that
		// order.
		FindAssetFamilyConfig[] mFamilies = getConfiguration().getAssetFamilies();
		for (int i = 0; i < mFamilies.length; i++)
		{
			FindAssetFamilyConfig fam = mFamilies[i];
			AssetFamilyState famState = FindUtils.convertAssetFamilyToState(getResourceFormatter(), fam);
			mAssetFamilies.add(famState);
		}
	}

	
	/**
	 *  Build the cache of valid assets.
	 *
	 */
	protected void buildAssetTypeCaches()
	{
		// Both maps are cleared and refilled together, so a type id is either in both or in
		// neither.
		mAssetToFamilyMap.clear();
		mAssetTypeMap.clear();
		Iterator<AssetFamilyState> famIter = mAssetFamilies.iterator();
		while (famIter.hasNext())
		{
			AssetFamilyState af = famIter.next();
			List<SearchableTypeState> types = af.getSearchableTypes();
			// Unlike getFullyQualifiedTypes, this loop requires every family to have a non-null
			// type list.
			Iterator<SearchableTypeState> typeIter = types.iterator();
			while (typeIter.hasNext())
			{
				SearchableTypeState type = typeIter.next();
				// If two families list the same type id, the later family overwrites the earlier
				// one in both maps.
				mAssetToFamilyMap.put(type.getId(), af.getId());
				mAssetTypeMap.put(type.getId(), type);
			}
		}
	}
	
	/**
	 * Returns the AssetFamily associated with an asset type independent on if that type is the primary or child type.
	 * @param pAssetTypeId
	 */
	public AssetFamilyState getAssetFamilyForAssetTypeId(String pAssetTypeId)
		throws FindException
	{
		// Verify the caches are built.
		if (!mAssetToFamilyMap.containsKey(pAssetTypeId)) {
			if (mAssetFamilies.isEmpty())
				buildAssetFamilyCache();
			buildAssetTypeCaches();
		}
		
		// An unknown type id gives a null family id, which getAssetFamily turns into a null
		// result.
		String familyId = mAssetToFamilyMap.get(pAssetTypeId);
		return getAssetFamily(familyId); 
	}

	
	/**
	 * Returns the list of searchable asset families associated with this find service provider.
	 */
	public List<AssetFamilyState> getSearchableAssetFamilies()
	{
		// A new list, so callers can change it without altering the cache. The family objects
		// themselves are shared.
		List<AssetFamilyState> retVal = new ArrayList<AssetFamilyState> ();
		// Load the assets if they havent been yet.
		if (mAssetFamilies.isEmpty())
			buildAssetFamilyCache();

		// Get all the families.
		retVal.addAll(mAssetFamilies);
		return retVal;
	}
	
	/**
	 * Returns all the searchable child types associated with a given a family.
	 * @param pFamilyId
	 */
	public List<SearchableTypeState> getSearchableTypes(String pFamilyId) 
		throws FindException
	{
		// Returns the family's own list, not a copy, or null for an unknown or null family id.
		AssetFamilyState af = getAssetFamily(pFamilyId);
		if (af != null)
			return af.getSearchableTypes();
		return null;
	}
	
	
	/**
	 * Returns the search criterion for this particular service.
	 */
	public FindCriterionState getFindCriterionConfiguration()
	{
		FindCriterionState retVal = null;
		FindCriterion c = getConfiguration().getCriterion();
		// The cast selects the FindFlexExpressionEditor overload of convertFindCriterionToState.
		// Overloads are chosen by compile-time type, so without the cast the general version would
		// always run.
		if (c instanceof FindFlexExpressionEditor) {
			FindFlexExpressionEditor cExprEditor = (FindFlexExpressionEditor) c;
			retVal = FindUtils.convertFindCriterionToState(cExprEditor);
		}
		else {
			retVal = FindUtils.convertFindCriterionToState(c);
		}

		return retVal;
	}
	
	
    //---------------------------------------------------
    // specialized ToolbarContingentContext methods
    // Not implemented for FIND
    //---------------------------------------------------
	
	/**
	 * Not used.
	 */
	public String getSpecialContext(ToolbarContingentContext pContext) 
	{
		return null;
	}
	
	/**
	 * Not used.
	 */
	public String getTaxonomy(ToolbarContingentContext pContext) 
	{
		return null;
	}
	
	/**
	 * Get all of the types known to the find context.
	 */
	public Collection<String> getAllTypes(ToolbarContingentContext pContext) 
	{
		// The context must be a FindContext. Any other type fails with ClassCastException, here
		// and in getCreatableAssetTypes.
		return ((FindContext)pContext).getAllTypes();
	}

	/**
	 * Assets that can be created at the root level.
	 */
	public List<CreatableTypeState> getCreatableAssetTypes(ToolbarContingentContext pContext) 
	{		
		return ((FindContext)pContext).getCreatableAssetTypes();
	}	

}
