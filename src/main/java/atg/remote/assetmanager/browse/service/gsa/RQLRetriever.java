package atg.remote.assetmanager.browse.service.gsa;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.Logical;
import atg.core.util.StringUtils;
import atg.multisite.SiteGroup;
import atg.multisite.SiteManager;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.RetrieverParameter;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.asset.AssetResolverException;
import atg.servlet.ServletUtil;
import atg.web.util.AssetUtil;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for retrieving item by using RQL Query to filter
 * them.
 * 
 */
public class RQLRetriever extends BaseRetriever implements Retriever,
		GSABrowseConstants
{
	//-------------------------------------
	// Class version string
    //-------------------------------------
	
	/** Class version string. */
	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/RQLRetriever.java#4 $$Change: 1179550 $";

	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

	
	/**
	 * Retrieve the items matching the RQL query of the list definition.
	 * @param pListDefinition the list definition
	 * @param pContext the context for this request
	 * @param pStartIndex the start index
	 * @param pCount the number of items, or -1 for all
	 * @return the list of retrieved items
	 */
	@Override
    public List<RepositoryItem> retrieveItems(ListDefinition pListDefinition, BrowseContext pContext,
											  int pStartIndex, int pCount) throws BrowseException
	{
		// Filters written as RQL text are joined into the query string before it is parsed.
		// Filters that already exist as Query objects (asset and contextual) can only be combined
		// after parsing, so this order must stay.
		try {
		   String querystring = getQueryString(pListDefinition, pContext);
		   String reppath = getRepositoryPath(pListDefinition);
		   String typename = getType(pListDefinition);
		   Repository rep = (Repository) Nucleus.getGlobalNucleus().resolveName(reppath);
		   RepositoryItemDescriptor desc = rep.getItemDescriptor(typename);
		   RepositoryView view = rep.getView(typename);
		   SortDirectives sortDirectives = getSortDirectives(pListDefinition, pContext);
		   
		   // Each non-blank filter is ANDed onto the result so far: as-you-type text first, then
		   // the menu filter, then the display-name filter.
		   String filter = getFilterAsYouTypeQueryString(pListDefinition, pContext, desc);
	       if (!StringUtils.isBlank(filter))
	         querystring = addFilterToQuery(querystring, filter);
	       filter = getMenuFilterQueryRqlString(pListDefinition, pContext, desc);
           if (!StringUtils.isBlank(filter))
             querystring = addFilterToQuery(querystring, filter);
           filter = getDisplayNameFakeFilter(desc);
           if (!StringUtils.isBlank(filter))
             querystring = addFilterToQuery(querystring, filter);
	      
	       // With -1 the query has no upper bound. Otherwise, for example, start 20 and count 10
	       // give endIndex 30.
	       int endIndex = -1;
	       if (pCount != -1) {
		      endIndex = pStartIndex + pCount;
	       }
	       
	       // Preload the configured properties of the retrieved items.
	       String[] preCacheProps = new String[4];
	       // With fewer than four names, toArray keeps the four-slot array and leaves null in the
	       // unused slots. With more than four it allocates a new array.
	       preCacheProps = (getPreloadPropertyNames(pListDefinition)).toArray(preCacheProps);
	       // The RQL query takes no parameters.
	       RqlStatement stmt = RqlStatement.parseRqlStatement(querystring);
		   RqlQuery rqlQuery = stmt.getQuery();
	       Object[] queryparams = new Object[0];
		   Query query = rqlQuery.createQuery(view.getQueryBuilder(), view, queryparams);

		   // Adds the asset query if applicable.
		   Query assetQuery = ServiceUtils.getAssetFilterQuery(pContext.getAssetSelectorState(), desc);
		   // A null asset query leaves the query unchanged.
		   query = addFilterToQuery(view.getQueryBuilder(), query, assetQuery);

		   // Adds a query for the context property
		   if (pContext.getAssetSelectorState() != null) {
		         // The contextual filter applies only when the context has an asset selector
		         // state.
		         Query contextualQuery = pContext.getAssetSelectorState().getContextualItemFilterQuery(desc);
		         query = addFilterToQuery(view.getQueryBuilder(), query, contextualQuery);
		   }
		   
		   QueryOptions queryOptions =
            new QueryOptions(pStartIndex, endIndex, sortDirectives, preCacheProps);
		   RepositoryItem[] results = view.executeQuery(query, queryOptions);
		   // An empty result gives a new modifiable list. Otherwise Arrays.asList returns a
		   // fixed-size list backed by the results array.
		   if (results == null || results.length == 0) {
	          return new ArrayList<RepositoryItem>();
		   }
		   return Arrays.asList(results);
		}
		catch (RepositoryException e) {
			throw new BrowseException(e);
		}
		catch (IntrospectionException e) {
			throw new BrowseException(e);
		}
	}


	/**
	 * Counts the items matching the RQL query of the list definition.
	 * @param pListDefinition The list definition
	 * @param pContext The context for this request
	 * @return the number of matching items
	 */
	@Override
	public int countItems(ListDefinition pListDefinition, BrowseContext pContext)
	   throws BrowseException 
	{
       int result = -1;
	   try {
		   String querystring = getQueryString(pListDefinition, pContext);
		   String reppath = getRepositoryPath(pListDefinition);
		   String typename = getType(pListDefinition);
		   Object component = Nucleus.getGlobalNucleus().resolveName(reppath);
		   // A missing component and a non-repository component get separate log messages but the
		   // same user-facing configuration error.
		   if (component == null)
		     {
		       if (isLoggingError())
		         logError("Cannot resolve repository with path : " + reppath + " defined in the browse hierarchy xml file");
		       throw new BrowseException(AssetManagerResources.format("browse.config.error", ServletUtil.getCurrentRequest()));
		     }
		   Repository rep = component instanceof Repository ? (Repository) component : null;
		   if (rep == null)
		     {
		       if (isLoggingError())
		         logError("The component with path : " + reppath + " defined in the browse hierarchy xml file is not a repository");
		       throw new BrowseException(AssetManagerResources.format("browse.config.error", ServletUtil.getCurrentRequest()));
		     }
		   RepositoryItemDescriptor desc = rep.getItemDescriptor(typename);
		   if (desc == null)
		     {
		       if (isLoggingError())
		         logError("The item descriptor with name : " + typename + " defined in the browse hierarchy xml file cannot be found in repository " + reppath);
		       throw new BrowseException(AssetManagerResources.format("browse.config.error", ServletUtil.getCurrentRequest()));
		     }
		   String filter = getFilterAsYouTypeQueryString(pListDefinition, pContext, desc);
	       // The blank check is not needed here, because addFilterToQuery returns the query
	       // unchanged for a blank filter.
	       querystring = addFilterToQuery(querystring, filter);
	       filter = getMenuFilterQueryRqlString(pListDefinition, pContext, desc);
	       querystring = addFilterToQuery(querystring, filter);
	       filter = getDisplayNameFakeFilter(desc); 
	       querystring = addFilterToQuery(querystring, filter);
	       
		   // The contextual query is added before the asset query, the reverse of retrieveItems.
		   // Both are ANDed, so the counted set matches the retrieved set.
		   List<Query> filteringQueries = new ArrayList<Query>();
          	if(pContext.getAssetSelectorState() != null)
          	{
    	   		Query contextualQuery = pContext.getAssetSelectorState().getContextualItemFilterQuery(desc);
    	   		if(contextualQuery != null)
    	   			filteringQueries.add(contextualQuery);
	  		}
    	  	// Adds the asset query if applicable.
	  		Query assetQuery = ServiceUtils.getAssetFilterQuery(pContext.getAssetSelectorState(), desc);	  
	  		if(assetQuery != null)
	  			filteringQueries.add(assetQuery);
	  	
	  		// The query is built from objects only when an object filter exists. Otherwise the RQL
	  		// string is counted directly.
	  		if(!filteringQueries.isEmpty())
	  		{
	  			RqlStatement rs = RqlStatement.parseRqlStatement(querystring);
	  			RqlQuery rq = rs.getQuery();
	  			Object[] params = new Object[0];
	     		RepositoryView view = rep.getView(typename);
	   			Query query = rq.createQuery(view.getQueryBuilder(), view, params);
	   		
	   			for(Query filteringQuery : filteringQueries)
	   			{
	   				query = addFilterToQuery(view.getQueryBuilder(), query, filteringQuery);
	   			}
	     		result = view.executeCountQuery(query);
	  		}
    		else
    		{
    			result = ServiceUtils.countRepositoryAssets(reppath, typename, querystring);
    		}  		
		} catch (RepositoryException e) {
			throw new BrowseException(e);
		} catch (IntrospectionException e) {
			throw new BrowseException(e);
		}
	
		return result;
	}
	
	/**
	 * add a filter to a query.
	 * @param pQuery the original query
	 * @param pFilter the query added to the filter.
	 * @return the result of the concatenation of the 2 queries.
	 */
	public String addFilterToQuery(String pQuery, String pFilter)
	{
		if (StringUtils.isBlank(pFilter))
			return pQuery;
		if (StringUtils.isBlank(pQuery))
			return pFilter;
		// An exact, case-sensitive "ALL" matches everything, so the filter alone is enough. For
		// example, "ALL" with "a = 1" gives "a = 1", while "x = 2 OR y = 3" with "a = 1" gives "(x
		// = 2 OR y = 3) AND (a = 1)".
		if (pQuery.equals("ALL"))
			return pFilter;

		// We need to parenthesize the queries to make sure the 
		// the filter expression gets combined with the AND first
		// and not be evaluated working backwards like the basic
		// algebra 
		return "(" + pQuery  + ") AND (" + pFilter + ")";
	}
	
	/**
	 * add a filter to a query.
	 * @param pQueryBuilder the query builder
	 * @param pQuery the original query
	 * @param pFilter the query added to the filter.
	 * @return the result of the concatenation of the 2 queries.
	 */
	public Query addFilterToQuery(QueryBuilder pQueryBuilder, Query pQuery, Query pFilter) 
	     throws BrowseException {
		try {
		 // A null filter returns the query, and a null query returns the filter. If both are null,
		 // the result is null.
		 if(pFilter == null)
			return pQuery;
		 if(pQuery == null)
			return pFilter;	 
		 Query queryArray[] = new Query[2];
		 queryArray[0] = pQuery;
		 queryArray[1] = pFilter;
		 if((pFilter instanceof CompoundQuery)) 
		 {
			 CompoundQuery cQuery = (CompoundQuery)pFilter;
			 // An OR filter is spread over its clauses: q with (c1 OR c2) becomes (q AND c1) OR (q
			 // AND c2). Any other filter, an AND compound included, is joined with one AND.
			 if((cQuery.getLogicalOperator()).equals(Logical.OR()))
			 {
			 	Clause[] clauses = cQuery.getElements();
				Query subAndQueries[] = new Query[clauses.length];
				
				// Distribute the query over the OR clauses of the filter.
				for(int i = 0; i < clauses.length; i++)
				{
					subAndQueries[i] = pQueryBuilder.createAndQuery(new Query[] {pQuery, clauses[i]});
				}							
            	return pQueryBuilder.createOrQuery(subAndQueries);	
            }					
		 }
		 return pQueryBuilder.createAndQuery(queryArray);
		}catch(RepositoryException e) {
		throw new BrowseException(e);
		}
	}
	
	/**
     * Computes the query to apply the as-you-type filter on the specified child-definition.
     * The filter is specified by the BrowseContext.
     * @param pListDefinition The list definition
     * @param pContext the context for this request
     * @param pItemDesc the item descriptor of the items
     * @throws RepositoryException if there is a problem accessing the repository
     * @throws IntrospectionException if there is a problem introspecting the item descriptor
	 */
	
    public String getFilterAsYouTypeQueryString(ListDefinition pListDefinition, BrowseContext pContext,
		        RepositoryItemDescriptor pItemDesc) throws RepositoryException, IntrospectionException 
	{
       // Returns null for blank filter text. When text is present but no property qualifies, it
       // returns an empty string, and callers treat that as no filter.
       StringBuffer filterQueryBuf = null;
       String filterText = pContext.getFilterAsYouTypeText();
       if (!StringUtils.isBlank(filterText)) {
           String matchOperator = "CONTAINS IGNORECASE";
           // Only "starts_with" selects prefix matching. A null or any other value falls back to
           // CONTAINS.
           if (pContext.getFilterMatchingOperation() !=null && pContext.getFilterMatchingOperation().equals("starts_with"))
             matchOperator = "STARTS WITH IGNORECASE";
	      // We need to do this so that quotes and backslashes are handled correctly.
	      filterText = StringUtils.replace(filterText, "\\", "\\\\");
	      filterText = StringUtils.replace(filterText, "\"", "\\\"");
          String quotedFilterText = "\"" + filterText + "\"";
          filterQueryBuf = new StringBuffer();
          // This assumes the context's browse service provider is a GSABrowseManager.
          GSABrowseManager bman = (GSABrowseManager) pContext.getBrowseServiceProvider();
          List<String> props = bman.getVisibleProperties(pListDefinition);          
          boolean needOr = false;
          for (int ii = 0; ii < props.size(); ii++) {
            String prop = props.get(ii);
            // Map the visible property to the property used for sorting and querying
            prop = ToolbarUtils.getSortPropertyName(prop, pItemDesc);
            if (prop != null && ServiceUtils.isQueryableStringProperty(pItemDesc, prop))
            {
              Integer enumeratedValue = null;
              /*
               * For an enumerated property, the filter text is converted to the
               * matching enumeration code, and the property is skipped when no
               * code matches.
               */
              GSAPropertyDescriptor gsaRPD = ServiceUtils.getUnwrappedGSAPropertyDescriptor(
                      ServiceUtils.getPropertyDescriptor(pItemDesc, prop));
              // An enumerated property is compared with = against its integer code, not by text
              // matching.
              if(gsaRPD instanceof EnumPropertyDescriptor)
              {
            	  EnumPropertyDescriptor enumDesc = (EnumPropertyDescriptor)gsaRPD;
            	  	String typeProperty = null;
            		GSAPropertyDescriptor subTypeProperty = ((GSAItemDescriptor)pItemDesc).getSubTypeProperty();
            		if(subTypeProperty != null)
            			typeProperty = subTypeProperty.getName();
        		  /*
            	   * For the sub-type property, the filter text is matched against the
            	   * item descriptor display name; on a match the default value of the
            	   * property is used.
            	   */
            	  	if((typeProperty!= null) && (prop.equals(typeProperty))){
                	  	 String displayName = RepositoryUtils.getItemDescriptorDisplayName(pItemDesc);
                  	  	 if(!(displayName.toString().toLowerCase().contains(filterText.toLowerCase())))
                  	  	 {
                  	  		 continue;
                  	  	 }
                  	  	 String tempFilterText = enumDesc.getDefaultValue().toString();
                  	  	 enumeratedValue = ServiceUtils.convertEnumValueToCodeIgnoreCase(enumDesc, tempFilterText);
                 	  }
                 	  else
                 	  {
                 		  enumeratedValue = ServiceUtils.convertEnumValueToCodeIgnoreCase(enumDesc, filterText);
                 	  }
                 	  // When no enumeration code matches, the property adds no term and no OR.
                 	  if(enumeratedValue == null)
                 	  {
                 		 continue;
                 	  }
              }  
              // needOr puts " OR " only between terms. For example: name CONTAINS IGNORECASE "ab"
              // OR type = 2.
              if (needOr) 
                filterQueryBuf.append(" OR ");
              if (enumeratedValue != null) {
                filterQueryBuf.append(prop).append(" = ").append(enumeratedValue.toString());
              } else {
                filterQueryBuf.append(prop).append(" ").append(matchOperator).append(" ").append(quotedFilterText);
              }
              needOr = true;
            }
          }
          return filterQueryBuf.toString();
        }
       return null;
    }
	
	/**
	 * Get the list of additional child property names
	 * that need to be refreshed in order to properly
	 * refresh the list.  
	 * @param pListDefinition the list definition
	 * @return a list of property names with type prefixes
	 */						 
	@Override
	public List<String> getChildRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) {
		List<String> props = new ArrayList<String>();
		// Every parameter whose name starts with "refresh-property" contributes its value, in
		// parameter order.
		for (RetrieverParameter retpar: pListDefinition.getRetrieverParameters()) {
			if (retpar.getName().startsWith("refresh-property")) {
				props.add(retpar.getValue());
			}
		}
		return props;
	}

	
	/**
	 * Get the list of additional parent property names
	 * that need to be refreshed in order to properly
	 * refresh the list.  
	 * @param pListDefinition the list definition
	 * @return a list of property names with type prefixes
	 */						 
	@Override
	public List<String> getParentRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) {
		// Returns null, not an empty list.
		return null;
	}

	
	
	/**
	 * Get the list of additional child property names that need to be refreshed in order to call
	 * listFull. The difference between this property list and the property list returned by getChildRefreshPropertyNames
	 * is that whereas getChildRefreshPropertyNames return a set of properties to be refreshed in order to properly
	 * refresh the list through call to getData, the call to listFull requires certain additional properties to be refreshed
	 * in order to avoid multiple calls to the server (Could be none)
     *
	 * @param pListDefinition the list definition
	 * @return a list of property names with type prefixes
	 */						 
	@Override
	public List<String> getListRefreshFullPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) {
		// Full-refresh names are added to the list that getFilterAndSortRefreshPropertyNames
		// returns.
		List<String> props = getFilterAndSortRefreshPropertyNames(pListDefinition, pContext); 
		for (RetrieverParameter retpar: pListDefinition.getRetrieverParameters()) {
			if (retpar.getName().startsWith("full-refresh-property")) {
				// Only values of the form type.property with exactly one dot are used. The type is
				// normalized, and an entry whose type fails to normalize is dropped without
				// notice.
				String[] arr = StringUtils.splitStringAtCharacter(retpar.getValue(), '.');
				if (arr.length == 2) {
					try {
						String type = ServiceUtils.normalizeTypeName(arr[0]);
						String prop = arr[1];
						props.add(type + "." + prop);
					}
					catch (RepositoryException e) {
						// ignore
					}
				}
			}
		}
		return props;
	}
	
	
	/**
	 * Get the query rql string.
	 * @param pListDefinition the list definition
	 * @return the query string with the parent item id filled in
	 * @exception BrowseException
	 */
	private String getQueryString(ListDefinition pListDefinition, BrowseContext pContext) throws BrowseException
	{
		try {
			// The list definition must carry a "query" parameter, because a null value fails at
			// contains.
			String querystring = (String) getParamValue(pListDefinition, "query");
		 	// __THIS__ is replaced by the quoted parent item id; for example, id = __THIS__
		 	// becomes id = "p1". With multi-item-type memberships, getQueryStringForSites rereads
		 	// the parameter and builds the replacement itself.
		 	if (querystring.contains("__THIS__")) {
		 		if (SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()) {
		 			querystring = getQueryStringForSites(pListDefinition, pContext);
		 		}
		 		else {
					String parentAssetURI = GSABrowseUtils.trimElementId(pContext.getParentNodeId());
					String parentItemId = '"' + AssetUtil.getItemId(parentAssetURI) + '"';
					querystring = StringUtils.replace(querystring, "__THIS__", parentItemId);
		 		}
			}
			return querystring;
		}
		catch (AssetResolverException e) {
			throw new BrowseException(e);
		}
	}
	
	/**
	 * Replaces __THIS__ with the quoted membership id of the parent site, followed by the
	 * membership ids of its site groups, comma-separated; for example "m1", "g1", "g2".
	 */
	private String getQueryStringForSites(ListDefinition pListDefinition, BrowseContext pContext) throws BrowseException {	
		try {
			String querystring = (String) getParamValue(pListDefinition, "query");
		 	if (querystring.contains("__THIS__")) {	 
		 		String parentAssetURI = GSABrowseUtils.trimElementId(pContext.getParentNodeId());
		 		String siteId = AssetUtil.getItemId(parentAssetURI);
		 		// The quoted parent item id stays as the replacement when memberships are disabled
		 		// or the site is not found.
		 		String parentItemId = '"' + AssetUtil.getItemId(parentAssetURI) + '"';
				SiteMembershipManager siteMembershipManager = SiteMembershipManager.getSiteMembershipManager();
				if (siteMembershipManager.isMultiItemTypeMembershipsEnabled()) {
					RepositoryItem site = SiteManager.getSiteManager().getSite(siteId);
					if (site != null) {
						String prefixSiteId = siteMembershipManager.getSiteMembership(site);
						parentItemId = '"' + prefixSiteId + '"';
						Collection siteGroups =
							siteMembershipManager.getSiteTools().getSiteGroupManager().getSiteGroupsBySite(
								siteId);
						if (siteGroups != null) {
							for (Iterator iterator = siteGroups.iterator(); iterator.hasNext();) {
								SiteGroup siteGroup = (SiteGroup) iterator.next();
								String siteGroupId = siteMembershipManager.getSiteMembership(siteGroup);
								// Groups without a membership id are left out of the list.
								if (siteGroupId != null) {
									parentItemId += ", \"" + siteGroupId + '"';
								}
							}
						}
					}
				}
		 		
		 		
		 		querystring = StringUtils.replace(querystring, "__THIS__", parentItemId);
			}
			return querystring;
		}
		catch (Exception e) {
			throw new BrowseException(e);
		}
	}
	
	/**
	 * Get the repository path.
	 * @param pListDefinition the list definition.
	 * @return the repository path
	 */
	private String getRepositoryPath(ListDefinition pListDefinition)
	{
		// The child type has the form repositoryPath:typeName, for example "/x/Repo:product". This
		// returns the part before the colon.
		String[] arr = StringUtils.splitStringAtCharacter(pListDefinition.getChildType(), ':');	
		return arr[0];
	}
	
	/**
	 * Get the name of the type that is defined in pListDefinition
	 * @param pListDefinition the list definition.
	 * @return the name of the type
	 */
	private String getType(ListDefinition pListDefinition)
	{
		// This returns the part after the colon. A child type without a colon makes this index out
		// of range.
		String[] arr = StringUtils.splitStringAtCharacter(pListDefinition.getChildType(), ':');	
		return arr[1];		
	}
	
	/**
	 * Get the param value from the hierarchy definition.
	 * @param pListDefinition the list definition
	 * @param pParamName the name of the parameter
	 * @return the value of the parameter, or null if it is not found
	 */
	private Object getParamValue(ListDefinition pListDefinition, String pParamName)
	{
		// The first parameter with a matching name wins. A missing parameter is logged and yields
		// null.
		for (RetrieverParameter retpar: pListDefinition.getRetrieverParameters()) {
			if (pParamName.equals(retpar.getName())) {
				return retpar.getValue();
			}
		}
		
		if (isLoggingError())
			logError("The requested parameter " + pParamName + " was not found in the list-definition " + pListDefinition.getId());
		return null;
	}
}
