package atg.remote.assetmanager.browse.service.gsa;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

/**
 * This is registry that stores the Retriever.
 */
public class RetrieverRegistry extends GenericService {
	
	//-------------------------------------
	// Class version string
    //-------------------------------------
	
	/** Class version string. */
	public static String CLASS_VERSION = 
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/RetrieverRegistry.java#4 $$Change: 1179550 $";

	
	//-------------------------------------
	// Property: RetrieverMap
    //-------------------------------------
	
	/** The ServiceMap of Retrievers. */
	private ServiceMap mRetrieverMap;

	/**
	 * Set the RetrieverMap
	 * @param pRetrieverMap the RetrieverMap to set
	 */
	public void setRetrieverMap(ServiceMap pRetrieverMap) {
		mRetrieverMap = pRetrieverMap;
	}

	/**
	 * Get the RetrieverMap
	 * @return the RetrieverMap
	 */
	public ServiceMap getRetrieverMap() {
		return mRetrieverMap;
	}

	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------
	
	
	/**
	 * @param pCriteriaKind the key of the retriever
	 * @return a Retriever matching the key or null
	 */
	public Retriever getRetriever(String pCriteriaKind) {
		// A blank key returns null without consulting the map.
		if (StringUtils.isBlank(pCriteriaKind))
			return null;
		
		// An unknown key returns null. The retriever map must be set before this is called, and
		// each of its values must be a Retriever, or the cast fails.
		return  (Retriever) getRetrieverMap().get(pCriteriaKind);
	}
	
}
