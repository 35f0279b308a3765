package atg.remote.assetmanager.browse.service.gsa.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.PropertyValueRetriever;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseElement;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseElementContainer;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseHierarchyTemplate;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseItem;
import atg.remote.assetmanager.browse.service.gsa.beans.Links;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.NodeRenderer;
import atg.remote.assetmanager.browse.service.gsa.beans.View;
import atg.remote.assetmanager.browse.service.gsa.beans.ViewToggle;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
   This is the central class for containing all of the loaded Browse
   Hierarchy information.
*/
public class BrowseConfiguration {

    public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/configuration/BrowseConfiguration.java#4 $$Change: 1179550 $";
    
    /**
     * List definitions whose child type equals this label get the asset type passed to init.
     */
    public static final String sFlatListTypeLabel = "__ANYTYPE__";


    //-------------------------------------
    /**
    * Property: logger
    **/
    ApplicationLogging mLogger;

    /**
    * Set the value of the logger property.
    * @beaninfo description: This instance of the log.
    **/
    public void setLogger(ApplicationLogging pLogger) {
        mLogger = pLogger;
    }

    /**
    * Get the value of the logger property.
    **/
    public ApplicationLogging getLogger() {
        return mLogger;
    }
    //-------------------------------------

    //-------------------------------------
    /**
       Property: A BrowseHierarchyTemplate instance which contains the
       parsed definition file(s).
     */
    BrowseHierarchyTemplate mBrowseHierarchyTemplate;

    public BrowseHierarchyTemplate getBrowseHierarchyTemplate() {
        return mBrowseHierarchyTemplate;
    }
    //-------------------------------------

    //-------------------------------------
    /**  
     *  This returns a map of the default NodeRenderers defined at
     *  the 'top' of the definition files, mapped first by node Type,
     *  then by context name.
     */
    Map<String, Map<String, String>>  mProcessedDefaultNodeRenderers = null;
    
    public Map<String, Map<String, String>> getProcessedDefaultNodeRenderers() { return mProcessedDefaultNodeRenderers; }
    //-------------------------------------
    
    /**
     *  These are NodeRenderers that are defined for childList
     *  contexts for asset types.
     */
    List<String> mAssetChildlistRenderers = null;
    protected Map<String, List<String>> mVisiblePropertiesPerRenderer;

    public List<String> getAssetChildlistRenderers() {
        return mAssetChildlistRenderers;
    }

    /**
     * Keeps first-seen order and ignores a name that is already present.
     */
    public void addAssetChildlistRenderer(String pRendererName) {
        if (mAssetChildlistRenderers==null) {
            mAssetChildlistRenderers = new ArrayList<String>();
        }
        if (mAssetChildlistRenderers.contains(pRendererName))
            return;
        mAssetChildlistRenderers.add(pRendererName);
    }
   

    public String getRootId() {
        return getBrowseHierarchyTemplate().getRoot();
    }

    public BrowseItem getRootBrowseItem() {
        String rootId = getRootId();
        return (BrowseItem)getBrowseElementForId(rootId);
    }

    public BrowseItem getRootBrowseItemForType(String pType) {
       try {
           String dtype = ServiceUtils.normalizeTypeName(pType);
           // This returns null when the type is unknown, has no root, or cannot be normalized.
           String rootId = getTypeRootMap().get(dtype);
           return (BrowseItem)getBrowseElementForId(rootId);
        } catch (RepositoryException re) {
            logError(re);
            return null;
        }
    }

    public BrowseElement getBrowseElementForId(String pId) {
        return mBrowseElementMap.get(pId);
    }

    public ViewToggle getViewToggleForId(String pId) {
        if (mViewToggleMap == null)
            return null;
        return mViewToggleMap.get(pId);
    }

    public Map<String, List<String>> getVisiblePropertiesPerRenderer() {
        return mVisiblePropertiesPerRenderer;
    }

    public void setVisiblePropertiesPerRenderer(Map<String, List<String>> pVisiblePropertiesPerRenderer) {
        mVisiblePropertiesPerRenderer = pVisiblePropertiesPerRenderer;
    }
   
    
    /**
     *  This is a Map of ALL BrowseElements defined in this
     *  configuration file, keyed by the Id of the
     *  BrowseElement. This contains the flattened view of the
     *  definition, e.g. anything contained in a View will be in
     *  this list, as well as the elements which contain them.
     */
    Map<String, BrowseElement> mBrowseElementMap = null;

    public Map<String, BrowseElement> getBrowseElementMap() {
        return mBrowseElementMap;
    }

    /**
     *  A Map of parentTypes.  Keys are child types mapped to a Set of
     *  type String Ids of the parents of that child type.  This is 
     *  inverted in the mChildMap <child, List<parents>> 
     */
    Map<String, HashSet<String>> mParentMap = null;

    public Map<String, HashSet<String>> getParentMap() {
        return mParentMap;
    }


    /**
     *  A Map of child types.  Keys are parent types mapped to a Set of
     *  type String Ids of the children for that parent type.  This is 
     *  inverted in the mParentMap <parent, List<child>> 
     */
    Map<String, HashSet<String>> mChildMap = null;

    public Map<String, HashSet<String>> getChildMap() {
        return mChildMap;
    }


    Map<String, HashSet<String>> mInvisibleChildMap = null;

    public Map<String, HashSet<String>> getInvisibleChildMap() {
        return mInvisibleChildMap;
    }

    Map<String, HashSet<String>> mInvisibleParentMap = null;

    public Map<String, HashSet<String>> getInvisibleParentMap() {
        return mInvisibleParentMap;
    }

    /**
     *  A Set of all Types mentioned in the definition file, together
     *  with the subtypes of the mentioned types.
     */
    HashSet<String> mAllTypes = null;

    public HashSet<String> getAllTypes() {
        return mAllTypes;
    }

    /*
      Mapping of item types to (child type --> parent child relationship) map associations for each node.
      Used  when creating items when the current browse element is not an item.
     */
    Map<String, Map<String, ParentChildPropertyRelationship>> mParentChildPropertyNameMappings = null;

    /**
     * This is a map contains a parent type/child type - pair for each property based list.
     * This is used to check during the node expansion, if a property already exists at
     * the current node, in order to set it to the right value when creating new items. 
     */
    public Map<String, Map<String, ParentChildPropertyRelationship>> getParentChildPropertyNameMappings() {
        // Created on first use, so this never returns null.
        if (mParentChildPropertyNameMappings == null) {
            mParentChildPropertyNameMappings = new HashMap<String, Map<String, ParentChildPropertyRelationship>>();
        }
        return mParentChildPropertyNameMappings;
    }

    /** key is view id, value is parent type **/
    HashMap<String, String> mViewToggleParentMap = new HashMap<String, String>();

    public Map<String, String> getViewToggleParentMap() {
        return mViewToggleParentMap;
    }

    /** non-site specific **/
    HashMap<String, String> mTypeRootMap = null;

    /** site specific **/
    HashMap<String, String> mMultiSiteTypeRootMap = null;

    /**
     * key is a type and value is the id of the browse item
     * that is the root of the given type
     * @return a Map of typeName --> rootId for all types.
     */
    public Map<String, String> getTypeRootMap() {
        // The map is chosen by the multisite setting at the time of each call, not at load time.
        boolean multisiteEnabled = ServiceUtils.isMultisiteEnabled();
        if (multisiteEnabled)
            return mMultiSiteTypeRootMap;
        return mTypeRootMap;
    }

    /** key is (parent) typeName, value is Set(child typeName) **/
    HashMap<String, HashSet<String>> mSubTypeMap = null;

    public Map<String, HashSet<String>> getSubTypeMap() {
        return mSubTypeMap;
    }

    /** key is (child) typeName and value is Set(parent typeName) **/
    HashMap<String, HashSet<String>> mSuperTypeMap = null;

    public Map<String, HashSet<String>> getSuperTypeMap() {
        return mSuperTypeMap;
    }

    /** key is ViewToggle id, value is the ViewToggle **/
    Map<String, ViewToggle> mViewToggleMap = null;


    /**
     * This is the main method for the configuration to process
     * information for the settings specified a definition file.
     * @param pDefinitionFile Definition File that contains the Browse Hierarchy
     * information.
     */
    public void init(XMLFile pDefinitionFile) throws BrowseException, RepositoryException {
        init(pDefinitionFile, null);
    }

    /**
     * This is the main method for the configuration to process
     * information for the settings specified a definition file.
     * @param pDefinitionFile Definition File that contains the Browse Hierarchy
     * information.
     * @param pAssetTypeName type that replaces the flat list type label
     * in list definitions.
     */
    public void init(XMLFile pDefinitionFile, String pAssetTypeName) throws BrowseException, RepositoryException {
        // Only the first call does any work. Later calls return without parsing, even when they
        // pass a different file or asset type.
        if (getBrowseHierarchyTemplate() == null) {
            mBrowseHierarchyTemplate = parseDefinitionFiles(pDefinitionFile);
            // The flat-list label is replaced before validation so it is not reported as an
            // unknown type. With a null pAssetTypeName, every list whose child type is that label
            // gets a null child type.
            replaceDynamicType(pAssetTypeName);

            // A failed validation is only logged. The template is still processed.
            if (!validateTemplate()) {
                if (getLogger().isLoggingError())
                    getLogger().logError("There were errors while processing the browse hierarchy template : "+pDefinitionFile.getXMLFileName());
            }
            // Default node renderers are processed before flattening, and flattening fills every
            // hierarchy, type and root map.
            processTemplate();
        }
    }

    /** key is type name, value is Boolean.TRUE if type can be a root, 
        Boolean.FALSE otherwise **/
    Map<String, Boolean> mRootPotentialMap = null;

    /**
     * This tests the passed in type and sees if it can ever be
     * a possible root in any template.  This is based on whether 
     * it is either a isRoot browse item or a subtype of a type that
     * is a root browse item.
     * @param pType
     * @return true if the type can be a root, false if it can't
     */
    public boolean canTypeBeRoot(String pType) {
        String ntype = null;
        try {
            ntype = ServiceUtils.normalizeTypeName(pType);
        } catch (RepositoryException re) {
            logError(re);
        }
        // A blank type, or one that could not be normalized, returns false and is not cached.
        if (StringUtils.isBlank(ntype))
            return false;

        // check out our cached map
        if (mRootPotentialMap == null) 
            mRootPotentialMap = new HashMap<String, Boolean>();
        // Answers are cached per normalized type for the life of this configuration, and both true
        // and false are kept.
        Boolean result = mRootPotentialMap.get(ntype);
        if (result != null)
            return result.booleanValue();

        boolean multisiteEnabled = ServiceUtils.isMultisiteEnabled();
        // check if the passed in type just has itself set a root
        Collection<String> parentTypes = (Collection) getParentMap().get(ntype);
        if (parentTypes != null) {
            for (String pt : parentTypes) {
                BrowseElement be = getBrowseElementForId(pt);
                if (be != null && be instanceof BrowseItem) {
                    BrowseItem bi = (BrowseItem) be;
                    if (bi.getIsRoot()) {
                        // A root browse item is skipped when its multisite value is "disabled"
                        // while multisite is on, or "enabled" while it is off.
                        if (multisiteEnabled && bi.getMultisite().equals("disabled") || (!multisiteEnabled && bi.getMultisite().equals("enabled")))
                            continue;
                        mRootPotentialMap.put(ntype, Boolean.TRUE);
                        return true;
                    }
                }
            }
        }

        if (getSubTypeMap() != null) {
            // check if any of the types this passed in type isa-rooted
            Collection<String> subtypes = (Collection) getSuperTypeMap().get(ntype);
            if (subtypes != null) {
                for (String subtype : subtypes) {
                    Collection<String> subparents = (Collection) getParentMap().get(subtype);
                    if (subparents != null) {
                        for (String pt:subparents) {
                            BrowseElement be = getBrowseElementForId(pt);
                            if (be != null && be instanceof BrowseItem) {
                                BrowseItem bi = (BrowseItem) be;
                                if (bi.getIsRoot()) {
                                    if (multisiteEnabled && bi.getMultisite().equals("disabled") || (!multisiteEnabled && bi.getMultisite().equals("enabled")))
                                        continue;
                                    // The supertype is cached as a possible root along with ntype.
                                    mRootPotentialMap.put(subtype, Boolean.TRUE);
                                    mRootPotentialMap.put(ntype, Boolean.TRUE);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        mRootPotentialMap.put(ntype, Boolean.FALSE);
        return false;
    }

    /** Key is type and value is collection of parent types.  This map
        is filled in through each call to getPossibleParentTypes().
        We are caching this so it gets filled in additively **/
    Map<String, HashSet<String>> mAllParentTypesMap = null;

    /**
     * This takes in a typeName and returns a collection of all
     * possible parent types from all defined browse hierarchy
     * templates
     * @param pType the type name
     * @param pVisibleTypesOnly true if you want only visible types returned, false if you want all.
     */
    public Collection<String> getPossibleParentTypes(String pType, boolean pVisibleTypesOnly) {
        String ntype = null;
        try {
            ntype = ServiceUtils.normalizeTypeName(pType);
        } catch (RepositoryException re) {
            logError(re);
        }
        // A blank or unnormalizable type returns null rather than an empty collection.
        if (StringUtils.isBlank(ntype))
            return null;

        // check out our cached map
        if (mAllParentTypesMap == null) 
            mAllParentTypesMap = new HashMap<String, HashSet<String>>();
        // The cache holds the full set, invisible parents included. Callers always get a new copy,
        // so filtering or changing the result never touches the cache.
        Collection<String> parentsOfType = (Collection<String>) mAllParentTypesMap.get(ntype);
        
        Collection<String> result = null;
        if (parentsOfType != null) {
            result = new HashSet<String>();
            result.addAll(parentsOfType);
        }

        if (result == null) {
            HashSet<String> allParentTypes = new HashSet<String>();
            // check if the passed in type just has itself set as a child
            Collection<String> parentTypes = (Collection<String>) getParentMap().get(ntype);
            if (parentTypes != null) {
                for (String pt : parentTypes) {
                    BrowseElement be = getBrowseElementForId(pt);
                    // Ids of browse items are kept out of the result, so only types and other
                    // non-item ids count as parents.
                    if (be == null || !(be instanceof BrowseItem)) {
                        // We don't want to count a browse item as a parent type
                        allParentTypes.add(pt);
                    }
                }
            }

            if (getSubTypeMap() != null) {
                // check if the passed in type is an immediate subtype of something, which
                // then means that parents of the supertype are possible parents to this type
                Collection<String> subtypes = (Collection<String>) getSuperTypeMap().get(ntype);
                if (subtypes != null) {
                    for (String subtype : subtypes) {
                        Collection<String> subparents = (Collection<String>) getParentMap().get(subtype);
                        if (subparents != null) {
                            for (String pt:subparents) {
                                BrowseElement be = getBrowseElementForId(pt);
                                if (be == null || !(be instanceof BrowseItem)) {
                                    // We don't want to count a browse item as a parent type
                                    allParentTypes.add(pt);
                                }
                            }
                        }
                    }
                }
            }

            // add all supertypes of all parent types found so far
            HashSet<String> supertypes = new HashSet<String>();
            if (allParentTypes != null) {
                for (String parenttype : allParentTypes) {
                    if (getSuperTypeMap() != null) {
                        // For each parent found so far, this adds that parent's subtypes, leaving
                        // out ids of browse items.
                        Collection<String> temp = (Collection<String>) getSubTypeMap().get(parenttype);
                        if (temp != null) {
                            for (String pt : temp) {
                                BrowseElement be = getBrowseElementForId(pt);
                                if (be == null || !(be instanceof BrowseItem)) {
                                    // We don't want to count a browse item as a parent type
                                    supertypes.add(pt);
                                }
                            }
                        }
                    }
                }
            }
            if (supertypes != null) {
                allParentTypes.addAll(supertypes);
            }            

            mAllParentTypesMap.put(ntype, allParentTypes);
            result = new HashSet<String>();
            result.addAll(allParentTypes);
        }
        // Invisible parents are removed from the copy only, after the cache has been filled.
        if (pVisibleTypesOnly && mInvisibleParentMap != null) {
            HashSet<String> invisbleParents = mInvisibleParentMap.get(ntype);
            if (invisbleParents != null)
                result.removeAll(invisbleParents);
        }

        return result;
    }

    /** Key is type and value is collection of child types.  This map
        is filled in through each call to getPossibleChildTypes().
        We are caching this so it gets filled in additively **/
    Map<String, HashSet<String>> mAllChildTypesMap = null;

    /**
     * This retrieves all possible child types of a given type from
     * all of the given browse hierarchy templates.  It takes
     * inheritance into account
     * @param pType the type name
     * @param pVisibleTypesOnly true if you want only visible types returned, false if you want all.
     * @return a collection of all possible child types
     */
    public Collection<String> getPossibleChildTypes(String pType, boolean pVisibleTypesOnly) {
        String ntype = null;
        try {
            ntype = ServiceUtils.normalizeTypeName(pType);
        } catch (RepositoryException re) {
            logError(re);
        }
        if (StringUtils.isBlank(ntype))
            return null;

        if (mAllChildTypesMap == null) 
            mAllChildTypesMap = new HashMap<String, HashSet<String>>();
        
        // check out our cached map; copy it so the cache is never modified
        Collection<String> childrenOfType = (Collection<String>) mAllChildTypesMap.get(ntype);
        Collection<String> result = null;
        if (childrenOfType != null) {
            result = new HashSet<String>();
            result.addAll(childrenOfType);
        }
        
        if (result == null) {
            HashSet<String> allChildTypes = new HashSet<String>();
            // check if the passed in type just has itself set as a child
            Collection<String> childTypes = null;
            if (getChildMap() != null) 
                childTypes = (Collection<String>) getChildMap().get(ntype);
            
            if (childTypes != null) {
                allChildTypes.addAll(childTypes);
            }
        
            if (getSuperTypeMap() != null) {
                // add all possible children of supertypes to this mix
                Collection<String> supertypes = (Collection<String>) getSuperTypeMap().get(ntype);
                if (supertypes != null) {
                    for (String stype : supertypes) {
                        Collection<String> superchildren = (Collection<String>) getChildMap().get(stype);
                        if (superchildren != null) {
                            allChildTypes.addAll(superchildren);
                        }
                    }
                }
            }
            // add all subtypes of all child types
            HashSet<String> subtypes = new HashSet<String>();
            if (allChildTypes != null) {
                for (String childtype : allChildTypes) {
                    if (getSubTypeMap() != null) {
                        // Each subtype of a child type can also be a child.
                        Collection<String> temp = (Collection<String>) getSubTypeMap().get(childtype);
                        if (temp != null) {
                            subtypes.addAll(temp);
                        }
                    }
                }
            }
            if (subtypes != null) {
                allChildTypes.addAll(subtypes);
            }
            mAllChildTypesMap.put(ntype, allChildTypes);
            result = new HashSet<String>();
            result.addAll(allChildTypes);
        }

        // Invisible children are removed from the copy only. The cached set keeps them.
        if (pVisibleTypesOnly && mInvisibleChildMap != null) {
            HashSet<String> invisbleChildren = mInvisibleChildMap.get(ntype);
            if (invisbleChildren != null)
                result.removeAll(invisbleChildren);
        }
        
        return result;
    }

    
    void logError(Exception pException) {
        if (getLogger().isLoggingError()) {
            getLogger().logError(pException);
        }
    }



    /**
     * All three parse failures are logged and then rethrown as BrowseException. The stream is
     * closed in every case.
     */
    BrowseHierarchyTemplate parseDefinitionFiles(XMLFile pDefinitionFile) throws BrowseException {
        InputStream in = null;
        try {
            in = pDefinitionFile.getAsStream();
            return (BrowseHierarchyTemplate) BrowseHierarchyTagProcessor.SINGLETON.parse(in);
        } catch (IOException exc) {
            logError(exc);
            throw new BrowseException("Can't parse definition file",exc);
        } catch (XMLFileException exc) {
            logError(exc);
            throw new BrowseException("Can't parse definition file",exc);
        } catch (SAXException exc) {
            logError(exc);
            throw new BrowseException("Can't parse definition file",exc);
        } finally {
            // A failure while closing is ignored, so it cannot hide the parse result or the
            // exception being thrown.
            try {
                if (in != null)
                    in.close();
            } catch (IOException ioe) {
            }
        }
    }

    void processTemplate() throws BrowseException, RepositoryException {
        processDefaultNodeRenderers();
        flattenNodesAndLists();
    }

    void processDefaultNodeRenderers() {
        mProcessedDefaultNodeRenderers = new HashMap<String, Map<String, String>>();
        setVisiblePropertiesPerRenderer(new HashMap<String, List<String>>());

        NodeRenderer[] nrs = getBrowseHierarchyTemplate().getNodeRenderers();
        for (NodeRenderer nr : nrs) {
            String nodeType = nr.getNodeType();
            String context = nr.getContext();
            String className = nr.getClassName();
            Map<String, String> innerMap = mProcessedDefaultNodeRenderers.get(nodeType);
            if (innerMap == null) {
                innerMap = new HashMap<String, String>();
                mProcessedDefaultNodeRenderers.put(nodeType, innerMap);
            }
            // When two default renderers share a node type and context, the later one replaces the
            // earlier.
            innerMap.put(context, className);
            // Default asset childList renderers are also collected into the asset childlist
            // renderer list.
            if (nodeType.equals("asset") && context.equals("childList")) {
                addAssetChildlistRenderer(className);
            }

            if (nr.getRefreshProperties() != null && nr.getRefreshProperties().length > 0) {
                getVisiblePropertiesPerRenderer().put(className, Arrays.asList(nr.getRefreshProperties()));
            } else {
                List<String> props = new ArrayList<String>();
                props.add("__DISPLAYNAME__");
                props.add("__REPOSITORYID__");
                getVisiblePropertiesPerRenderer().put(className, props);
            }
        }
    }

    private void replaceDynamicType(String pType) throws BrowseException {
        BrowseItem[] bis = getBrowseHierarchyTemplate().getBrowseItems();
        for (BrowseItem bi : bis) {
            replaceDynamicType(bi, pType);
        }
        Links[] linksArray = getBrowseHierarchyTemplate().getLinks();
        for (Links links : linksArray) {
            replaceDynamicType(links, pType);
        }
    }

    /**
     * An element with a blank id is skipped along with everything under it. The same rule applies
     * in validateItem and flattenItem.
     */
    void replaceDynamicType(BrowseElement pElement, String pType) throws BrowseException {
        if (StringUtils.isBlank(pElement.getId())) 
            return;
        if (pElement instanceof BrowseElementContainer) {
            BrowseElementContainer container = (BrowseElementContainer) pElement;
            for (BrowseItem item : container.getChildItems()) {
                replaceDynamicType(item, pType);
            }
            for (ListDefinition ld : container.getListDefinitions()) {
                String childType = ld.getChildType();
                // Only list definitions directly inside a container, or inside nested child items,
                // are rewritten. Views are not visited here.
                if (childType.equals(sFlatListTypeLabel)) {
                    ld.setChildType(pType);
                }
            }
        }
    }

    private boolean validateTemplate() throws BrowseException {
        boolean valid = true;

        BrowseItem[] bis = getBrowseHierarchyTemplate().getBrowseItems();
        for (BrowseItem bi : bis) {
            valid = valid && validateItem(bi);
        }

        Links[] linksArray = getBrowseHierarchyTemplate().getLinks();
        for (Links links : linksArray) {
            valid = valid && validateItem(links);
        }

        return valid;
    }

    boolean validateItem(BrowseElement pElement) throws BrowseException {
        boolean valid = true;
        if (StringUtils.isBlank(pElement.getId())) 
            return valid;
        if (pElement instanceof BrowseElementContainer) {
            if (pElement instanceof Links) {
                valid = valid && validateType(pElement.getId(), ((Links)pElement).getParentType());
            }
            BrowseElementContainer container = (BrowseElementContainer) pElement;
            for (BrowseItem item : container.getChildItems()) {
                valid = valid && validateItem(item);
            }
            for (ListDefinition ld : container.getListDefinitions()) {
                valid = valid && validateType(ld.getId(), ld.getChildType());
                valid = valid && validateItem(ld);
            }
            if (container.getViewToggle() != null) {
                ViewToggle vt = container.getViewToggle();
                for (View view : vt.getViews()) {
                    valid = valid && validateItem(view);
                }
            }
        }
        return valid;
    }

    private boolean validateType(String pElementId, String pType) {
        if (pType == null) {
            if (getLogger().isLoggingError())
                getLogger().logError("The element with id : "+pElementId+" lacks a required type");
            return false;
        }
        RepositoryItemDescriptor itemDesc = null;
        try {
            // A repository failure during lookup is treated like an unknown type.
            itemDesc = ServiceUtils.getItemDescriptor(pType);
        } catch (RepositoryException re) {
        }

        if (itemDesc == null) {
            if (getLogger().isLoggingError())
                getLogger().logError("The element with id : "+pElementId+" refers to an invalid type :"+pType);
            return false;
        }
        return true;
    }

    void flattenNodesAndLists() throws BrowseException, RepositoryException {
        mBrowseElementMap = new HashMap<String, BrowseElement>();
        BrowseItem[] bis = getBrowseHierarchyTemplate().getBrowseItems();
        for (BrowseItem bi : bis) {
            flattenItem(mBrowseElementMap,bi);
        }
        Links[] linksArray = getBrowseHierarchyTemplate().getLinks();
        for (Links links : linksArray) {
            flattenItem(mBrowseElementMap,links);
        }
        // flatten the root browse item as well
        flattenItem(mBrowseElementMap, getRootBrowseItem());

        // Views are found by looking up ids in mBrowseElementMap, so the map must be complete
        // before this step. Root maps are built afterwards, so that root searches walk the
        // hierarchy with the views already removed.
        cleanHierarchyMaps();

        // This reads mAllTypes and the cleaned mParentMap, so it has to come last.
        createRootMaps();
    }

    void flattenItem(Map<String, BrowseElement> pMap, BrowseElement pElement) throws BrowseException, RepositoryException {
        if (StringUtils.isBlank(pElement.getId())) 
            return;
        pMap.put(pElement.getId(), pElement);
        if (pElement instanceof BrowseElementContainer) {
            // Children of a normal container are keyed under the container's id. Children of Links
            // are keyed under its parent type, which links them to a type and not to an element.
            String parentMapString = pElement.getId();
            if (pElement instanceof Links) {
                parentMapString = ((Links)pElement).getParentType();
            }
            BrowseElementContainer container = (BrowseElementContainer) pElement;
            for (BrowseItem item : container.getChildItems()) {
                String childMapString = item.getId();
                // A child item with no id is recorded by its reference. One with neither is
                // flattened but left out of the hierarchy maps.
                if (childMapString == null)
                    childMapString = item.getReference();
                if (childMapString != null)
                    addToHierarchyMaps(childMapString, parentMapString);
                flattenItem(pMap, item);
            }
            for (ListDefinition ld : container.getListDefinitions()) {
                // Every list child type is recorded in mAllTypes along with its subtypes, even
                // when drilldown is off. Root maps are built only for these types.
                addToAllTypes(ld.getChildType());
                if (pElement instanceof Links) {
                    addToParentChildPropertyNameMapping(((Links)pElement).getParentType(), ld);
                }
                // Only lists that allow drilldown add an edge to the hierarchy maps.
                if (ld.getAllowDrilldown())
                    addToHierarchyMaps(ld.getChildType(), parentMapString);
                // Invisible lists are stored under normalized names in both directions.
                // getPossibleParentTypes and getPossibleChildTypes use them to filter results when
                // only visible types are asked for.
                if (!ld.getVisible()) {
                    if (mInvisibleChildMap == null)
                        mInvisibleChildMap = new HashMap<String, HashSet<String>>();
                    if (mInvisibleParentMap == null)
                        mInvisibleParentMap = new HashMap<String, HashSet<String>>();
                    String normalizedParentType = ServiceUtils.normalizeTypeName(parentMapString);
                    String normalizedChildType = ServiceUtils.normalizeTypeName(ld.getChildType());
                    addToMapOfSets(normalizedParentType, normalizedChildType, mInvisibleChildMap);
                    addToMapOfSets(normalizedChildType, normalizedParentType, mInvisibleParentMap);
                }
                // Any list renderer with the childList context is added to the asset childlist
                // renderers, whatever its node type.
                if (ld.getNodeRenderers() != null && ld.getNodeRenderers().length > 0) {
                    for (NodeRenderer nr : ld.getNodeRenderers()) {
                        if (nr.getContext().equals("childList")) {
                            addAssetChildlistRenderer(nr.getClassName());
                        }
                    }
                }
                flattenItem(pMap, ld);
            }
            if (container.getViewToggle() != null) {
                ViewToggle vt = container.getViewToggle();
                if (mViewToggleMap == null)
                    mViewToggleMap = new HashMap<String, ViewToggle>();
                // Toggles are keyed by their own id, so a later toggle with the same id replaces
                // an earlier one.
                mViewToggleMap.put(vt.getId(), vt);
                for (View view : vt.getViews()) {
                    // View ids are first linked under the container. cleanHierarchyMaps later
                    // replaces each view with its children.
                    addToHierarchyMaps(view.getId(), parentMapString);
                    flattenItem(pMap, view);
                }
            }
        }
    }

    /**
     * Method to check if the ListDefinition will use a property retriever. 
     * See {@link PropertyValueRetriever}.
     * @param pListDef The ListDefinition to check.
     * @return true If the ListDefinition uses the property value retriever.
     *         false Otherwise.
     */
    public boolean isPropertyRetriever(ListDefinition pListDef){
        return pListDef.getRetriever().equals("property");
    }

    protected void addToParentChildPropertyNameMapping(String pParentType, ListDefinition pListDefinition) throws BrowseException {
        try {
            String propertyName = null;
            boolean reverseLink = false;
            
            // A property retriever gives the property name and link direction from the list
            // definition. Otherwise, only a site parent type yields a name: the child descriptor's
            // context membership property, as a reverse link.
            if(isPropertyRetriever(pListDefinition)){
                propertyName = PropertyValueRetriever.getPropertyName(pListDefinition);
                reverseLink = PropertyValueRetriever.getReverseLink(pListDefinition);
            } else if(ServiceUtils.isTypeSite(pParentType)) {
                RepositoryItemDescriptor childDesc = ServiceUtils.getItemDescriptor(pListDefinition.getChildType());
                RepositoryPropertyDescriptor propDesc = childDesc.getContextMembershipProperty();
                if (propDesc != null) {
                    propertyName = propDesc.getName();
                    reverseLink = true;
                }
            }
            // With no property name, no relationship is recorded.
            if (StringUtils.isBlank(propertyName))
                return;
            
            String normalizedParentType = ServiceUtils.normalizeTypeName(pParentType);
            String normalizedChildType = ServiceUtils.normalizeTypeName(pListDefinition.getChildType());

            List<TypeDescriptor> psts = ServiceUtils.getSubTypeNamesForFullType(normalizedParentType, false);
            List<TypeDescriptor> csts = ServiceUtils.getSubTypeNamesForFullType(normalizedChildType, false);

            if (!StringUtils.isBlank(propertyName)) {
                // The relationship is recorded for the parent type and each of its subtypes
                // against the child type, and for each parent subtype against each child subtype.
                // Example: parent P with subtypes P1 and P2, child C with subtype C1, gives five
                // entries: P→C, P1→C, P1→C1, P2→C, P2→C1.
                addPropertyNameForParentChildRelationship(normalizedParentType, normalizedChildType, propertyName, reverseLink, pListDefinition.getAllowCircularReference());
                for (TypeDescriptor ptd : psts) {
                    String parentSubtype = ptd.getRepositoryName() + ":" + ptd.getItemType();
                    addPropertyNameForParentChildRelationship(parentSubtype, normalizedChildType, propertyName, reverseLink, pListDefinition.getAllowCircularReference());
                    for (TypeDescriptor ctd : csts) {
                        String childSubtype = ctd.getRepositoryName() + ":" + ctd.getItemType();
                        addPropertyNameForParentChildRelationship(parentSubtype, childSubtype, propertyName, reverseLink, pListDefinition.getAllowCircularReference());
                    }
                }
            } else {
                if (getLogger().isLoggingWarning()) {
                    getLogger().logWarning("PropertyName is not defined for " + normalizedParentType+" to "+normalizedChildType+" relationship.");
                }                
            }
        } catch (RepositoryException re) {
            throw new BrowseException(re);
        }
    }
    
    protected void addPropertyNameForParentChildRelationship(String pNormalizedParentType, String pNormalizedChildType, String pPropertyName, boolean pReverseLink, boolean pAllowCircularReference) throws BrowseException {
        Map<String, Map<String, ParentChildPropertyRelationship>> parentMap = getParentChildPropertyNameMappings();
        Map<String, ParentChildPropertyRelationship> childMap = parentMap.get(pNormalizedParentType);
        
        if (childMap == null) {
            childMap = new HashMap<String, ParentChildPropertyRelationship>(11);
            parentMap.put(pNormalizedParentType, childMap);
        }
        ParentChildPropertyRelationship rel = childMap.get(pNormalizedChildType);
        // A pair already mapped to a different property name is a configuration conflict and fails
        // the load.
        if (rel != null && !rel.getPropertyName().equals(pPropertyName))
            throw new BrowseException("Parent Child Map already contains value for " + pNormalizedParentType + " to " + pNormalizedChildType + " relationship." + " PropertyName is " + rel.getPropertyName() + ". Property to set is "+pPropertyName +".");

        // Registering the same pair with the same property name replaces the entry, so the
        // reverse-link and circular-reference flags from the last registration win.
        childMap.put(pNormalizedChildType, new ParentChildPropertyRelationship(pPropertyName, pReverseLink, pAllowCircularReference));
    }

    /**
     * Adds the normalized type and all its subtypes, and records each subtype against this type in
     * the sub- and super-type maps. A normalization failure fails the load.
     */
    protected void addToAllTypes(String pTypeName) throws BrowseException {
        if (mAllTypes == null)
            mAllTypes = new HashSet<String>();
        try {
            String normalizedTypeName = ServiceUtils.normalizeTypeName(pTypeName);
            mAllTypes.add(normalizedTypeName);

            HashSet<String> subtypes = new HashSet<String>();
            List<TypeDescriptor> stds = ServiceUtils.getSubTypeNamesForFullType(normalizedTypeName, false);
            for (Iterator<TypeDescriptor> subiter= stds.iterator(); subiter.hasNext(); ) {
                TypeDescriptor td = subiter.next();
                if (td != null) {
                    String subtype = td.getRepositoryName() + ":" + td.getItemType();
                    addToSubTypeMaps(subtype, normalizedTypeName);
                    subtypes.add(subtype);
                }
            }
            mAllTypes.addAll(subtypes);
        } catch (RepositoryException re) {
            throw new BrowseException(re);
        }
    }

    /**
     * A null key is ignored. Values collect in a set, so duplicates collapse, and a set is created
     * for a key seen for the first time.
     */
    protected static void addToMapOfSets(String pKey, String pValue, Map<String, HashSet<String>> pMap) {
        if (pKey == null)
            return;
        HashSet<String> values = pMap.get(pKey);
        if (values == null)
            values = new HashSet<String>();
        values.add(pValue);
        pMap.put(pKey, values);
    }

    protected void addToHierarchyMaps(String pChildType, String pParentType) {
        if (pChildType == null || pParentType == null)
            return;
        if (mParentMap == null)
            mParentMap = new HashMap<String, HashSet<String>>();
        if (mChildMap == null)
            mChildMap = new HashMap<String, HashSet<String>>();
        // If normalization fails, the error is logged and the names are kept as given. The child
        // may already be normalized by then while the parent is not.
        try {
            pChildType = ServiceUtils.normalizeTypeName(pChildType);
            pParentType = ServiceUtils.normalizeTypeName(pParentType);
        } catch (RepositoryException re) {
            logError(re);
        }
        addToMapOfSets(pChildType, pParentType, mParentMap);
        addToMapOfSets(pParentType, pChildType, mChildMap);
    }

    protected void addToSubTypeMaps(String pSubType, String pSuperType) {
        if (pSubType == null || pSuperType == null)
            return;
        if (mSuperTypeMap == null)
            mSuperTypeMap = new HashMap<String, HashSet<String>>();
        if (mSubTypeMap == null)
            mSubTypeMap = new HashMap<String, HashSet<String>>();
        addToMapOfSets(pSubType, pSuperType, mSuperTypeMap);
        addToMapOfSets(pSuperType, pSubType, mSubTypeMap);
    }


    /**
     * This removes pKey as a key and also from every value set. Sets left empty stay in the map.
     * Each call scans every entry.
     */
    protected static void removeFromMapOfSets(String pKey, Map<String, HashSet<String>> pMap) {
        if (pKey == null)
            return;
        pMap.remove(pKey);
        Collection<String> values = null;
        for (Iterator<HashSet<String>> iter = pMap.values().iterator(); iter.hasNext(); ) {
            values = (Collection<String>) iter.next();
            values.remove(pKey);
        }
    }

    protected void removeFromHierarchyMaps(String pType) {
        if (pType == null)
            return;
        if (mParentMap != null)
            removeFromMapOfSets(pType, mParentMap);
        if (mChildMap != null)
            removeFromMapOfSets(pType, mChildMap);
    }

    /**
       This method processes all views found in the parent map: the
       parents of each view are mapped to the child types of the view,
       the view's parent is recorded in the view toggle parent map, and
       the view itself is then removed from the hierarchy maps.
     */
    protected void cleanHierarchyMaps() {
        boolean togglesExist = true;
        // Each pass of this loop handles one View key and then starts over. addToHierarchyMaps
        // adds keys to mParentMap, so going on with the same key iterator would throw a
        // ConcurrentModificationException. The handled view is removed at the end of the pass, so
        // the loop stops after a full pass finds no View key left.
        while (togglesExist && mParentMap != null) {
            togglesExist = false;
            String childKey = null;
            BrowseElement be = null;
            View view = null;
            // we have to track and remove the keys we deal with from last time
            HashSet<String> keysToRemove = new HashSet<String>();
            for (Iterator<String> childKeyIter = mParentMap.keySet().iterator();childKeyIter.hasNext();) {
                childKey = childKeyIter.next();
                be = getBrowseElementForId(childKey);
                if (!(be instanceof View))
                    continue;
                
                view = (View) be;
                keysToRemove.add(childKey);
                // The parents of a view are whatever flattenItem attached it to: the id of the
                // container holding the ViewToggle, or the parent type for Links. Each child item
                // id and each list child type of the view is then linked straight to every one of
                // those parents, so the view no longer sits between them in the hierarchy.
                Collection<String> parentsOfView = (Collection<String>) mParentMap.get(childKey);
                HashSet<String> childrenOfView = new HashSet<String>();
                for (BrowseItem bi : view.getChildItems()) {
                    childrenOfView.add(bi.getId());
                }
                for (ListDefinition ld : view.getListDefinitions()) {
                    childrenOfView.add(ld.getChildType());
                }
                for (String parent : parentsOfView) {
                    for (String child : childrenOfView) {
                        addToHierarchyMaps(child, parent);
                    }
                    // If a view has more than one parent, each put overwrites the one before. The
                    // map keeps whichever parent the set returns last.
                    getViewToggleParentMap().put(view.getId(), parent);
                }
                togglesExist = true;
                // we have to break out of here and come in again,
                // because we have changed the mParentMap and we'll get a CME
                break;
            }
            for (String keyToRemove : keysToRemove) {
                // This removes the view as a key from both hierarchy maps and from every value
                // set. That also drops the child entries flattenItem recorded under the view's own
                // id, which were linked to the view's parents just above.
                removeFromHierarchyMaps(keyToRemove);
            }
        }
    }

    /**
     * This gets a possible root of the type with the given id
     * @param childKey id
     * @param path a collection of all the ids in the heirarchy we've already been through
     * @param siteSpecific true if the search is for a site-specific root, false if it's for non-site-specific
     * @return a possible root
     */
    protected String getRoot(String childKey, Collection<String> path, boolean siteSpecific) throws RepositoryException {
        if (childKey == null) 
            return null;
        Collection<String> parentSet = (Collection<String>) mParentMap.get(childKey);
        if (parentSet == null)
            return null;
        BrowseElement be = null;
        for (String parent : parentSet) {
            if (parent == null)
                continue;
            
            // if we've already been through this part of the tree
            if (path != null && path.contains(parent))
                continue;

            // The non-site-specific search does not climb through site types.
            if (!siteSpecific && ServiceUtils.isTypeSite(parent))
                continue;
                
            be = getBrowseElementForId(parent);
            if (be instanceof BrowseItem) {
                BrowseItem bi = (BrowseItem) be;
                if (bi.getIsRoot()) {
                    // A root item qualifies for the site-specific search unless its multisite
                    // value is "disabled". It qualifies for the other search unless the value is
                    // "enabled". Any other value qualifies for both.
                    if (siteSpecific && !bi.getMultisite().equals("disabled"))
                        return parent;
                    if (!siteSpecific && !bi.getMultisite().equals("enabled"))
                        return parent;
                }
            }
                
            // This reuses a root already worked out for this parent in the map being filled.
            // createRootMaps allocates both maps before filling either, so this lookup never meets
            // a null map.
            if (siteSpecific && mMultiSiteTypeRootMap.get(parent) != null)
                return mMultiSiteTypeRootMap.get(parent);
            if (!siteSpecific && mTypeRootMap.get(parent) != null)
                return mTypeRootMap.get(parent);
            // The path set is created on the first step up and then passed down, so all deeper
            // calls add to the same set.
            if (path == null) 
                path = new HashSet<String>();
            path.add(childKey);
            path.add(parent);
            String root = getRoot(parent, path, siteSpecific);
            if (root == null) 
                continue;
            return root;
        }
        return null;
    }

    /**
     * This inverts the parent map into a map of type --> root 
     */
    protected void createRootMaps() throws RepositoryException {
        mTypeRootMap = new HashMap<String, String>();
        mMultiSiteTypeRootMap = new HashMap<String, String>();
        createRootMap(mTypeRootMap, false);
        createRootMap(mMultiSiteTypeRootMap, true);
    }

    /**
     * This creates either the non-site specific root map or the site
     * specific root map. 
     * @param rootMap the map to fill in
     * @param siteSpecific true if this is the site-specific root map, false if it's the non-site specific root map
     */
    protected void createRootMap(Map<String, String> rootMap, boolean siteSpecific) throws RepositoryException {
        if (mAllTypes == null) 
            return;
        for (Iterator<String> childKeyIter = mAllTypes.iterator();childKeyIter.hasNext();) {
            String childKey = childKeyIter.next();
            if (rootMap.containsKey(childKey))
                continue;

            // Only names that are not browse element ids get an entry. Element ids are passed
            // through by getRoot but are never keys of a root map.
            BrowseElement be = getBrowseElementForId(childKey);
            if (be == null) {
                String root = null;
                root = getRoot(childKey, null, siteSpecific);
                if (root == null && mSuperTypeMap != null) {
                    if (mSuperTypeMap.containsKey(childKey)) {
                        // There were no parents for this type,
                        // but maybe it can be the child of a supertype of its type, so
                        // see if there is a root under one of them
                        for (Iterator <String>supertypeIter = mSuperTypeMap.get(childKey).iterator(); supertypeIter.hasNext();) {
                            String supertype = supertypeIter.next();
                            // If the type has no root of its own, the root of a supertype is used.
                            // A root already stored for the supertype is taken first, and a search
                            // is run only when none is found.
                            root = rootMap.get(supertype);
                            if (root == null)
                                root = getRoot(supertype, null, siteSpecific);
                            if (root != null) 
                                break;
                        }
                    }
                }
                // A null root is stored as well, so the containsKey check above skips this type
                // later and lookups for it return null.
                rootMap.put(childKey, root);
            }
        }
    }


    /** 
     * Holds information related to the parent-child relationship.
     **/
    public static class ParentChildPropertyRelationship {
      
      /** Indicate whether the link is a reverse link. **/
      private boolean mReverseLink = false;
      public boolean isReverseLink() { return mReverseLink; }
      public void setReverseLink(boolean pReverseLink) { this.mReverseLink = pReverseLink; }

      private boolean mAllowCircularReference = false;
      public boolean isAllowCircularReference() { return mAllowCircularReference; }
      public void setAllowCircularReference(boolean pAllowCircularReference) { this.mAllowCircularReference = pAllowCircularReference; }
      
      /** Name of the property used to define the parent child relationship. **/
      private String mPropertyName = null;
      public String getPropertyName() { return mPropertyName; }
      public void setPropertyName(String pPropertyName) {this.mPropertyName = pPropertyName ; }

      /**
       * An immutable-looking holder built once per parent-child pair in
       * addPropertyNameForParentChildRelationship, with its three values set together.
       */
      public ParentChildPropertyRelationship(String pPropertyName, boolean pReverseLink, boolean pAllowCircularReference) {
        this.setPropertyName(pPropertyName);
        this.setReverseLink(pReverseLink);
        this.setAllowCircularReference(pAllowCircularReference);
      }
    }
}
