package atg.remote.assetmanager.browse.service.gsa;

import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;

import java.util.List;

/**
 * Contract for fetching and counting the items of a list definition. In RQLRetriever a count of -1
 * means all items, and countItems may return -1 when counting does not apply. Refresh property
 * names carry a type prefix, as type.property. getParentRefreshPropertyNames may return null, and
 * RQLRetriever does so, so callers must handle a null list as well as an empty one.
 * getListRefreshFullPropertyNames may return names beyond the child refresh names so listFull
 * needs fewer server calls.
 */
public interface Retriever {

	//-------------------------------------
	// Class version string
    //-------------------------------------
	
	/** Class version string. */
	public static String CLASS_VERSION = 
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/Retriever.java#4 $$Change: 1179550 $";

	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------
	
	
	
	/**
	 * Retrieve items from the list definition. 
	 * @param pListDefinition the list definition
	 * @param pContext the context for this request
	 * @param pStartIndex the start index
	 * @param pCount the number of items
	 * @return the list of retrieved items
	 * @exception BrowseException if any error occurs
	 */
    List<? extends Object> retrieveItems(ListDefinition pListDefinition, 
			                             BrowseContext pContext, 
			                             int pStartIndex,
			                             int pCount) throws BrowseException;

	
	/**
	 * Get the size of items matching the listDefinition  
	 * @param pListDefinition the list definition
	 * @return the number of retrieved items or -1 if not applicable
	 * @exception BrowseException if any error occurs
	 */
	int countItems(ListDefinition pListDefinition, BrowseContext pContext) throws BrowseException;
	
	
	/**
	 * Get the list of additional child property names
	 * that need to be refreshed in order to properly
	 * refresh the list.  
	 * @param pListDefinition the list definition
	 * @return a list of property names with type prefixes
	 */						 
	List<String> getChildRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext);
	
	
	/**
	 * Get the list of additional parent property names
	 * that need to be refreshed in order to properly
	 * refresh the list.  
	 * @param pListDefinition the list definition
	 * @return a list of property names with type prefixes
	 */						 
	List<String> getParentRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext);
	
	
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
	public List<String> getListRefreshFullPropertyNames(ListDefinition pListDefinition, BrowseContext pContext); 

}
