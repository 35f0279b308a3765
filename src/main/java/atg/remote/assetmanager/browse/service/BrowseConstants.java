package atg.remote.assetmanager.browse.service;

/**
 * Defines the constants used with the Browse Service.  Also defines 
 * the constants used within the Browse Model beans.
 *
 */
public interface BrowseConstants
{

    /**
     * Interface fields are implicitly public, static and final, so CLASS_VERSION is a constant
     * even without the final modifier.
     */
    static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseConstants.java#4 $$Change: 1179550 $";

    // Values for BrowseContext scope variables.
    static final String  PANE_NAME_BROWSE = "browse";

    // Services and Paths
    public static final String BROWSE_MANAGER_REGISTRY_PATH = "/atg/remote/assetmanager/browse/service/BrowseManagerRegistry";
    /**
     * Both paths must match the names the components are configured under, because they are plain
     * strings and nothing checks them at compile time.
     */
    public static final String BROWSE_SERVICE_PATH = "/atg/remote/assetmanager/browse/service/BrowseService";

    // Constants for the node types.  These are the 'type' of a BrowseNodeBase instance.
    static final String NODE_TYPE_NAV_ITEM = "navigationItem";
    /**
     * Node types are compared as plain strings, so each value must stay distinct from the others.
     */
    static final String NODE_TYPE_ASSET = "asset";
    static final String NODE_TYPE_SUB_LIST_HEADER = "subListHeader";
    static final String NODE_TYPE_BIN = "bin";
    
    // Separator used to distinguish between the taxonomy source type
    // and the taxonomy type. (e.g. atg:productCatalog).
    static final String TAXONOMY_SEPARATOR = ":";

    // Seperator used to distinguish between a container type and an asset
    // that resides within the container (e.g. redTagSale:product).
    static final String CONTAINER_TYPE_SEPARATOR = ":";

    // Needed by BrowseManagers.
    static final String LOCATION_CHILD_LIST = "childList";
    static final String LOCATION_PARENT_ASSET = "parentAsset";
    static final String LOCATION_ANCESTOR_LIST = "ancestorList";


    // Özel bir sabit olmasa da tercih edilen
    // path ayracı karakteri
    static final String PATH_SEPARATOR = "/";    


}
