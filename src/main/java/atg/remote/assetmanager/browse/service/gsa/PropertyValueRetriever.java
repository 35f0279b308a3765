package atg.remote.assetmanager.browse.service.gsa;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.RetrieverParameter;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This retriever returns the items held in a property of the current parent item or,
 * for a reverse link, the items whose property refers to the current parent item.
 **/
public class PropertyValueRetriever extends BaseRetriever implements Retriever, GSABrowseConstants
{
  //-------------------------------------
  // Constants
  //-------------------------------------

  /** Class version string. */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/" +
      "service/gsa/PropertyValueRetriever.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Retriever Interface
  //-------------------------------------

  /**
   * This method returns a list of repository items for a page as defined by a start index and size.
   *
   * @param pListDefinition    contains list information used to determine the contents of the
   *                           list.
   * @param pContext provides context information for a list.
   * @param pStartIndex the index of where the list should start.
   * @param pCount      the number of items the list should contain.
   *
   * @return the items of the requested page.
   *
   * @throws BrowseException if errors occur during the creation of the list.
   */
  @Override
  public List<RepositoryItem> retrieveItems(ListDefinition pListDefinition,
                                            BrowseContext pContext,
                                            int pStartIndex,
                                            int pCount) throws BrowseException
  {
    try
    {
      AssetWrapper parentAsset = GSABrowseUtils.getParentAsset(pContext);
      RepositoryItem parentItem = (RepositoryItem) parentAsset.getAsset();
      String propertyName = getPropertyName(pListDefinition);
      boolean reverseLink = new Boolean(getReverseLink(pListDefinition)).booleanValue();
      SortDirectives sortDirectives = getSortDirectives(pListDefinition, pContext);

      // Without sort directives, a descending list order is handled
      // by reading the list from the other end and reversing the page.
      boolean backwardsListOrder = false;
      // The inverted paging only applies without sort directives. With directives, the query
      // itself orders the items, and startIndex and count pass through unchanged.
      if(sortDirectives == null && pContext.getCurrentSortDirection() == SortDirective.DIR_DESCENDING)
      {
        backwardsListOrder = true;
      }
      
      int startIndex = pStartIndex;
      int count = pCount;  
      
      if (backwardsListOrder) {
        // Must invert startIndex to get items relative to the other end of the list.     
        int size = pContext.getListInfo().getListSize(pListDefinition.getId());
        // For example, with size 25, pStartIndex 0 and pCount 10, reading starts at 15 and takes
        // items 15 to 24. Reversing them later shows the last ten items first.
        startIndex = size - pStartIndex - pCount ;
        if (pCount == -1 || startIndex < 0) {
          // Clamp at the start of the list
          startIndex = 0;
          // For example, with size 25, pStartIndex 20 and pCount 10, startIndex would be -5. It
          // becomes 0 with count 5, so items 0 to 4 are read and then shown as 4 down to 0.
          count = size - pStartIndex; 
        }
      }
      
      RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pListDefinition.getChildType());
      RepositoryView view = desc.getRepositoryView();
      QueryBuilder qb = view.getQueryBuilder();
      RepositoryPropertyDescriptor propdesc =
        (RepositoryPropertyDescriptor) desc.getPropertyDescriptor(propertyName);
      String idType = null;
      if (propdesc != null) {
        // When the property declares uiStringIdType, the reverse link compares the property
        // against the parent's repository id instead of the parent item. countItems makes the same
        // choice, so the count matches the paged results.
        idType = (String) propdesc.getValue("uiStringIdType");
      }
      
      // Create a filter query from filter/asset selector context
      Query filterQuery = createFilterQuery(pListDefinition, pContext, desc, qb);

      List<RepositoryItem> items;
      if (reverseLink) {
        // Find the child items whose property refers to the parent item,
        // AND'ed with the filter query if there is one.
        QueryExpression propexp = qb.createPropertyQueryExpression(propertyName);
        Object expConstant = parentItem;
        if (idType != null) {
          expConstant = parentItem.getRepositoryId();
        }
        QueryExpression itemexp = qb.createConstantQueryExpression(expConstant);
        Query linkQuery = qb.createComparisonQuery(propexp, itemexp, QueryBuilder.EQUALS);
        Query fullQuery = null;
        if (filterQuery != null) {
          Query[] queryAndFilter = new Query[2];
          queryAndFilter[0] = linkQuery;
          queryAndFilter[1] = filterQuery;
          fullQuery = qb.createAndQuery(queryAndFilter);
        } else {
          fullQuery = linkQuery;
        }
                
        // Take care of paging as requested
        RepositoryItem[] results = null;
        // A count of -1 means no upper bound. endIndex stays -1 in that case; otherwise it is
        // start plus count, e.g. 15 + 10 = 25.
        int endIndex = -1;
        if (count != -1) {
          endIndex = startIndex + count;
        }
        String[] preCacheProps = new String[4];
        // toArray reuses the 4-slot array when the preload names fit and allocates a larger one
        // when they don't.
        preCacheProps = getPreloadPropertyNames(pListDefinition).toArray(preCacheProps);
        QueryOptions queryOptions = new QueryOptions (startIndex, endIndex, sortDirectives, preCacheProps);

        results = view.executeQuery(fullQuery, queryOptions);
        // Both null and empty results become an empty list, so the reversal step and callers never
        // see null.
        if (results == null || results.length == 0) {
          items = new ArrayList<RepositoryItem>();
        } else {
          // Arrays.asList gives a fixed-size view of the results. The reversal step builds a new
          // list rather than changing this one.
          items = Arrays.asList(results);
        }
        
      } else {
        // Forward link - get items in the multi-valued property of the parent item.
        items = ServiceUtils.getMultiValuedPropertyMembers(parentItem, propertyName, filterQuery,
                                                           sortDirectives, startIndex, count, getPreloadPropertyNames(pListDefinition), true);

      }
      
      // Reversing after the fetch turns the page read from the far end back into descending order,
      // whichever branch produced it.
      if (backwardsListOrder) {
        List<RepositoryItem> reverseItems = new ArrayList<RepositoryItem>();
        for (int ii = items.size()-1; ii >=0;ii--)
          reverseItems.add(items.get(ii));
        items = reverseItems;
      }
      
      return items;
    }
    catch (RepositoryException e) 
    { 
      throw new BrowseException(e);
    }    
    catch (AssetResolverException e)
    {
      throw new BrowseException(e);
    }
    catch (IntrospectionException e)
    {
      throw new BrowseException(e);
    }        
  }
  

  /**
   * This method returns a total count of repository items for a list.
   *
   * @param pListDefinition the definition of the repository list.
   * @param pContext        contextual information for list.
   *
   * @return the count of items list contains.
   *
   * @throws BrowseException if an error occurs during item retrieval.
   */
  @Override
  public int countItems(ListDefinition pListDefinition, BrowseContext pContext) throws BrowseException
  {
    try
    {
      AssetWrapper parentAsset = GSABrowseUtils.getParentAsset(pContext);
      RepositoryItem parentItem = (RepositoryItem) parentAsset.getAsset();
      String propertyName = getPropertyName(pListDefinition);
      // Returns false when the reverseLink parameter is missing or anything other than "true".
      boolean reverseLink = getReverseLink(pListDefinition);

      String childTypeName = pListDefinition.getChildType();

      // Report a configuration error when the browse hierarchy gives no valid child type
      if(StringUtils.isBlank(childTypeName))
      {
        if(isLoggingError())
        {
          logError("The list with id : " +  pListDefinition.getId() +
                   " defined in the browse hierarchy xml file has no child type.");
        }
        throw new BrowseException(
          AssetManagerResources.format(
            "browse.config.error",
            ServletUtil.getCurrentRequest()));
      }

      RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(childTypeName);

      // An unknown child type name is reported the same way as a blank one.
      if(desc == null)
      {
        if(isLoggingError())
        {
          logError("The list with id : " +  pListDefinition.getId() +
                   " defined in the browse hierarchy xml uses invalid child type : " + childTypeName);
        }
        throw new BrowseException(
          AssetManagerResources.format(
            "browse.config.error",
            ServletUtil.getCurrentRequest()));
      }

      RepositoryView view = desc.getRepositoryView();
      QueryBuilder qb = view.getQueryBuilder();      

      // Create a filter query from filter/asset selector context
      Query filterQuery = createFilterQuery(pListDefinition, pContext, desc, qb);

      RepositoryPropertyDescriptor propdesc =
        (RepositoryPropertyDescriptor) desc.getPropertyDescriptor(propertyName);
      String idType = null;
      if (propdesc != null) {
        idType = (String) propdesc.getValue("uiStringIdType");
      }
      if (reverseLink) {
        // Count the child items whose property refers to the parent item
        QueryExpression propexp = qb.createPropertyQueryExpression(propertyName);
        Object expConstant = parentItem;
        if (idType != null) {
          expConstant = parentItem.getRepositoryId();
        }
        QueryExpression itemexp = qb.createConstantQueryExpression(expConstant);
        Query q = qb.createComparisonQuery(propexp, itemexp, QueryBuilder.EQUALS);
        Query fullQuery = null;
        if (filterQuery != null) {
          Query[] queryAndFilter = new Query[2];
          queryAndFilter[0] = q;
          queryAndFilter[1] = filterQuery;
          fullQuery = qb.createAndQuery(queryAndFilter);
        } else {
          fullQuery = q;
        }

        // The count uses the same link and filter query as retrieveItems but no sort or paging. It
        // therefore gives the full list size used to invert the start index for descending order.
        return view.executeCountQuery(fullQuery);

      } else {
        // Forward link - get count of items in the multi-valued property of the parent item.
        return ServiceUtils.countMultiValuedPropertyMembers(parentItem, propertyName, filterQuery, true);
      }

    }
    catch (RepositoryException e) 
    { 
      throw new BrowseException(e);
    }    
    catch (AssetResolverException e)
    {
      throw new BrowseException(e);
    }
    catch (IntrospectionException e)
    {
      throw new BrowseException(e);    
    }  
  }

  /**
   * Create a filter query AND'ing together all possible filter queries / criteria.
   *
   * @param pListDefinition contains list definition information.
   * @param pContext        contains context information relative to this list.
   * @param pItemDesc       repository item descriptor.
   * @param pQueryBuilder   query builder used to combine the filter queries.
   *
   * @return the combined filter query, or null if there is no filter.
   */
  public Query createFilterQuery(ListDefinition pListDefinition,
                                 BrowseContext pContext,
                                 RepositoryItemDescriptor pItemDesc,
                                 QueryBuilder pQueryBuilder)
    throws RepositoryException, IntrospectionException 
  {
      // numFilterQueries always equals filterQueries.size().
      int numFilterQueries = 0;

      List<Query> filterQueries = new ArrayList<Query>();
      // Filters are collected in a fixed order: filter as you type, menu filter, asset selector
      // filter, then the contextual item filter. Each one is added only when it is non-null.
      Query filterQuery = createFilterAsYouTypeQuery(pListDefinition, pContext, pItemDesc);
      if (filterQuery != null) {
        filterQueries.add(filterQuery);
        numFilterQueries++;
      }

      filterQuery = getMenuFilterQuery(pListDefinition, pContext, pItemDesc);
      if (filterQuery != null) {
        filterQueries.add(filterQuery);
        numFilterQueries++;
      }

      filterQuery = ServiceUtils.getAssetFilterQuery(pContext.getAssetSelectorState(), pItemDesc);
      if (filterQuery != null) {
        filterQueries.add(filterQuery);
        numFilterQueries++;
      }

      // The contextual filter is only looked up when there is an asset selector state.
      if (pContext.getAssetSelectorState() != null) {
        Query contextualQuery = pContext.getAssetSelectorState().getContextualItemFilterQuery(pItemDesc);
        if (contextualQuery != null) {
          filterQueries.add(contextualQuery);
          numFilterQueries ++;
        }
      }

      filterQuery = null;
      // With no filters the result is null, meaning no filter is applied. A single filter is
      // returned as is, and two or more are AND'ed so an item must pass every one.
      if (numFilterQueries > 1) {
        Query[] queryArray = new Query[filterQueries.size()];
        queryArray = filterQueries.toArray(queryArray);
        filterQuery = pQueryBuilder.createAndQuery(queryArray);
      } else if (numFilterQueries == 1) {
        filterQuery = filterQueries.get(0);
      }
      
      return filterQuery;

  }
  
  /**
   * Creates a filter query that matches the filter as you type text against the
   * visible string properties of the list.
   *
   * @param pListDefinition contains list definition information.
   * @param pContext        contains context information relative to this list.
   * @param pItemDesc       repository item descriptor.
   *
   * @return a filter query built from the filter, or null if there is none.
   *
   * @throws RepositoryException if errors occur during query construction.
   * @throws IntrospectionException if a property descriptor cannot be examined.
   */
  public Query createFilterAsYouTypeQuery(ListDefinition pListDefinition,
                                BrowseContext pContext,
                                RepositoryItemDescriptor pItemDesc)
    throws RepositoryException, IntrospectionException
  {
    Query filterQuery = null;
    String filterText = pContext.getFilterAsYouTypeText();
    // Blank filter text produces no filter at all rather than a match on an empty string.
    if (!StringUtils.isBlank(filterText))
    {
      RepositoryView view = pItemDesc.getRepositoryView();
      QueryBuilder qb = view.getQueryBuilder();
      List<Query> filterQueryElements = new ArrayList<Query>();

      // Constant expression for the filter text, shared by all properties
      QueryExpression valueexp = qb.createConstantQueryExpression(filterText);
      // Pattern match operator 10 by default, 11 when matching on "starts_with"
      int matchOperator = 10;
      if (pContext.getFilterMatchingOperation() != null &&   
          pContext.getFilterMatchingOperation().equals("starts_with"))
      {
        matchOperator = 11;
      }
            
      // Loop through all the visible properties fields
      GSABrowseManager bman = (GSABrowseManager) pContext.getBrowseServiceProvider();
      // Each visible property contributes at most one alternative, and the alternatives are OR'ed
      // later. An item matches if any visible property matches the text.
      for (String prop : bman.getVisibleProperties(pListDefinition)) {
        
        // Map the visible property to the property to query on
        prop = ToolbarUtils.getSortPropertyName(prop, pItemDesc);
        
        // Visible properties with no sort property mapping, or that are not queryable strings, add
        // nothing.
        if (prop != null && ServiceUtils.isQueryableStringProperty(pItemDesc, prop)) {
        
          Integer enumeratedValue = null;
          QueryExpression enumvalueexp = null;
        
          GSAPropertyDescriptor gsaRPD =
            ServiceUtils.getUnwrappedGSAPropertyDescriptor(ServiceUtils.getPropertyDescriptor(pItemDesc, prop));
        
          if (gsaRPD instanceof EnumPropertyDescriptor) {
            EnumPropertyDescriptor enumDesc = (EnumPropertyDescriptor) gsaRPD;
            enumeratedValue = ServiceUtils.convertEnumValueToCodeIgnoreCase(enumDesc, filterText);
            // An enumerated property whose values don't match the text is skipped. It is not
            // pattern matched against the raw text.
            if (enumeratedValue == null) continue; // No enum value of this property matched the filter text
            enumvalueexp = qb.createConstantQueryExpression(enumeratedValue);
          }

          // Make a property expression for the string prop
          QueryExpression propexp = qb.createPropertyQueryExpression(prop);

          if (enumeratedValue != null) {

            // We can do equals with the enumerated value
            filterQueryElements.add(qb.createComparisonQuery(propexp, enumvalueexp, QueryBuilder.EQUALS));

          } else {
            // Pattern match the filter text against the property, ignoring case
            filterQueryElements.add(qb.createPatternMatchQuery(propexp, valueexp, matchOperator, true));
          }
          
        }
        
      }

      // If no property contributed an alternative, null is returned, so the list stays unfiltered
      // even though text was typed.
      if (filterQueryElements.size() > 0) {
        Query[] filterQueryElementArray = new Query[filterQueryElements.size()];
        filterQueryElementArray = filterQueryElements.toArray(filterQueryElementArray);
        filterQuery = qb.createOrQuery(filterQueryElementArray);
      } 
        
    }
    return filterQuery;
  }

  /**
   * Return the list of properties to refresh when a child of the list is created or removed.
   * 
   * @param pListDefinition contains list definition information.
   * @param pContext        contains context information relative to this list.
   * @return The list of property names for the parent item to refresh in the tree.
   */
  @Override
  public List<String> getChildRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) 
  {
    List<String> props = new ArrayList<String>();
    
    // Add the configured refresh properties
    for (RetrieverParameter retpar : pListDefinition.getRetrieverParameters()) {
      // Every parameter whose name starts with "refresh-property" is included, e.g.
      // "refresh-property1" and "refresh-property2", in the order they are configured.
      if (retpar.getName().startsWith("refresh-property")) {
        props.add(retpar.getValue());
      }
    }
    
    // The linking property name is added after the configured refresh properties. It may be null
    // when no propertyName parameter is set.
    if (getReverseLink(pListDefinition)) {
      // For a reverse link the linking property lives on the child items
      props.addAll(Collections.singletonList(getPropertyName(pListDefinition)));
    }
    return props;
  }
  
  /**
   * Return the list of property names used to refresh the full list from the
   * filter/sorting criteria.
   * 
   * @param pListDefinition contains list definition information.
   * @param pContext        contains context information relative to this list.
   * @return The list of property names to create a list query clause from filter/sort criteria.
   */
  @Override
  public List<String> getListRefreshFullPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) 
  {
    return getFilterAndSortRefreshPropertyNames(pListDefinition, pContext);
  }
  
  /**
   * Return the list of properties to refresh if the parent item is updated.
   * 
   * @param pListDefinition contains list definition information.
   * @param pContext        contains context information relative to this list.
   * @return null for a reverse link, otherwise the name of the parent item property
   * holding the list.
   */
  @Override
  public List<String> getParentRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext) {
    if (getReverseLink(pListDefinition)) {
      // A reverse-link list is not held in a property of the parent, so there is no parent
      // property to refresh.
      return null;
    }
    return Collections.singletonList(getPropertyName(pListDefinition));
  }
  
  public static boolean getReverseLink(ListDefinition pListDefinition)
  {
    String strVal = (String) getParamValue(pListDefinition, "reverseLink");
    // Boolean.valueOf yields true only for "true", ignoring case, and false for null or any other
    // text.
    return Boolean.valueOf(strVal).booleanValue();
  }

  public static String getPropertyName(ListDefinition pListDefinition)
  {
    // Returns null when the list definition has no propertyName parameter.
    return (String) getParamValue(pListDefinition, "propertyName");
  }

  // Looks up a retriever parameter value by name
  private static Object getParamValue(ListDefinition pListDefinition, String pParamName)
  {
    for (RetrieverParameter retpar : pListDefinition.getRetrieverParameters())
    {
      // The first parameter with a matching name wins, and later duplicates are ignored.
      if (pParamName.equals(retpar.getName()))
      {
        return retpar.getValue();
      }
    }
    // A missing parameter yields null, never an exception.
    return null;
  }

}
