package atg.remote.assetmanager.browse.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.selector.service.AssetNavigatorManagerRegistry;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/** A support class for the BCC Browse Service.  This class looks up the appropriate
  * BrowseServiceProvider implementations and delegates to them.
  */
public class BrowseUtils
     implements BrowseConstants
{
  // Class version
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseUtils.java#4 $$Change: 1179550 $";

  /** Returns a Collection of string names of types that can be a child of the
    * passed in type, or null if no provider handles the type.
    */
  public static Collection<String> getPossibleChildTypes(String pType)
    throws BrowseException
  {
    // Returns null, not an empty collection, when no provider handles the type, so callers can
    // tell "unhandled" from "no children".
    BrowseServiceProvider bman = getBrowseServiceProviderForType(pType);
    if(bman != null)
      return bman.getPossibleChildTypes(pType, true);

    return null;
  }

  public static String[] getParentTypes(String[] pChildTypes, boolean pAssetsOnly)
    throws BrowseException
  {
    // Parent types are the intersection over all child types, limited to visible types and with
    // the site type removed.
    Collection<String> parentTypes = getParentTypesForTypes(Arrays.asList(pChildTypes), true);

    // Types are collected first and removed afterwards so the collection is not changed while it
    // is being iterated.
    if(pAssetsOnly) { // sort out any non-assets (navigation items)
      Collection<String> navigationAssets = new ArrayList<>();
      for (String type : parentTypes) {
        // A type without ":" counts as a navigation item, not an asset, and is dropped.
        if(type.indexOf(":") == -1){ // it is a non-asset
          navigationAssets.add(type);
        }
      }
      parentTypes.removeAll(navigationAssets);
    }
    return (parentTypes.toArray(new String[0]));
  }

  /** Returns true if every one of the passed in types can be a browse root.
    */
  public static boolean canTypesBeRoots(String[] pTypes)
  {
    // An empty array yields true.
    for (String type : pTypes) {
      BrowseServiceProvider bman = getBrowseServiceProviderForType(type);
      boolean rootable = bman != null && bman.canTypeBeRoot(type);
      if(!rootable){
        return false;
      }
    }
    return true;
  }

  /** Returns the BrowseService resolved through the current request.
   * @return BrowseService instance which is managing this Browse session.
   */
  public static BrowseService getBrowseService(){
    return (BrowseService) ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/browse/service/BrowseService");
  }


  /** Returns true if the asset identified by the passed in URI has needy children.
    * Returns false if no provider handles the URI.
    */
  public static boolean hasNeedyChildren(String pAssetURI)
    throws BrowseException
  {
    BrowseServiceProvider bman = getBrowseServiceProviderForAssetURI(pAssetURI);
    if(bman == null)
      return false;
    return bman.hasNeedyChildren(pAssetURI);
  }

  /** Returns a list of parent items of the passed in asset, using the provider of the
    * browse context if one is given, otherwise the provider of the asset's normalized type.
    */
  public static List<Object> getParents(Object pItem, String pBrowseContextId)
     throws BrowseException, AssetResolverException
   {
     // A null item gives an empty list, not null.
     if(pItem == null)
     {
       return new ArrayList<>();
     }
     String assetURI = AssetUtils.createAssetURI(pItem);
     String type = ServiceUtils.getNormalizedTypeFromURI(assetURI);
     // A known context's provider wins over the asset type's provider; an unknown context id
     // falls back to the asset type's provider.
     BrowseServiceProvider bman = getBrowseServiceProvider(pBrowseContextId, type);
     return bman.getParents(pItem, false);
   }

  /** Returns a list of parent items of the passed in asset.  If no provider is passed in,
    * the provider is looked up by the asset's URI.
    */
  public static List<Object> getParents(Object pItem, BrowseServiceProvider pBrowseServiceProvider, boolean pIsCircularReferenceCheck)
    throws BrowseException
  {
    if(pItem == null)
    {
      return new ArrayList<>();
    }

    BrowseServiceProvider bsp = pBrowseServiceProvider;
    // With no provider given, the provider is looked up by the item's URI; resolver failures are
    // rethrown as BrowseException.
    if (bsp == null)
    {
      try {
        bsp = getBrowseServiceProviderForAssetURI(AssetUtils.createAssetURI(pItem));
      } catch (AssetResolverException e) {
        throw new BrowseException(e);
      }
    }
    
    if (bsp == null) {
      return new ArrayList<>();
    }
    
    return bsp.getParents(pItem, pIsCircularReferenceCheck);
  }

  /** An asset could have multiple parents and therefore multiple ancestor paths.
    * This function returns each ancestor path as a string of display names separated
    * by "/", or null if no ancestry was found.
    */
  public static List<String> getFamilyTreePaths(Object pItem, String pBrowseContextId)
    throws BrowseException, AssetResolverException
  {
    List<String> ret = new ArrayList<>();
    // A null item gives an empty list, but an item with no ancestry gives null.
    if(pItem == null)
      return ret;
    String uri = AssetUtils.createAssetURI(pItem);
    String type = ServiceUtils.getNormalizedTypeFromURI(uri);
    BrowseServiceProvider browseServiceProvider = getBrowseServiceProvider(pBrowseContextId, type);

    List<List<Object>> ancestry = getFamilyTree(pItem, browseServiceProvider);
    if(ancestry != null && ancestry.size() > 0) {
      for (List<Object> nodepath : ancestry) {
        // Each path runs from the farthest ancestor down to the item itself and starts with "/",
        // so ancestors A then B of item C give "/A/B/C".
        String parentPath = "";
        for (Object node : nodepath) {
          if (node == null)
            continue;
          parentPath = parentPath + "/" + ServiceUtils.getDisplayName(node);
        }
        ret.add(parentPath);
      }
    } else {
        return null;
    }
    return ret;
  }

  /** Returns the URIs of all ancestors of the passed in item; each parent is
    * preceded by its own ancestors.
    */
  public static List<String> getAncestorURIs(Object pItem, BrowseServiceProvider pBrowseServiceProvider, boolean pIsCircularReferenceCheck)
    throws AssetResolverException, BrowseException
  {
    List<String> ancestors = new ArrayList<>();

    BrowseServiceProvider bman = pBrowseServiceProvider;
    if (bman == null)
    {
      String assetURI = AssetUtils.createAssetURI(pItem);
      String type = ServiceUtils.getNormalizedTypeFromURI(assetURI);
      bman = getBrowseServiceProviderForNormalizedType(type);
      if (bman == null)
        return ancestors;
    }

    // The provider resolved here is reused for every level of the recursion.
    List<Object> parents = bman.getParents(pItem, pIsCircularReferenceCheck);
    if(parents == null || parents.size() == 0)
    {
      return ancestors;
    } else {
      for (Object parent : parents) {
        // Ancestors are added before the parent itself, depth first. A shared ancestor appears
        // once per path: if C has parents A and B, both under R, the result is [R, A, R, B].
        ancestors.addAll(getAncestorURIs(parent, bman, pIsCircularReferenceCheck));
        String uri = AssetUtils.createAssetURI(parent);
        ancestors.add(uri);
      }
    }

    return ancestors;
  }

 // Get BrowseServiceProvider for the current BrowseContextId
 // if it is known; for the NormalizedType otherwise
  /**
   * <p>
   * <code>null</code> is valid as a <code>pBrowseContextId</code>
   * </p>
   */
  public static BrowseServiceProvider getBrowseServiceProvider(String pBrowseContextId, String pAssetType) {
    BrowseServiceProvider browseServiceProvider = null;
    // A null context id skips the context lookup and goes straight to the type lookup.
    if (pBrowseContextId != null) {
      BrowseContext context = getBrowseService().getBrowseContext(pBrowseContextId);
      if (context != null) {
        browseServiceProvider = context.getBrowseServiceProvider();
      }
    }
   
    // A known context without its own provider also falls back to the provider for the type.
    if (browseServiceProvider == null) {
      browseServiceProvider = getBrowseServiceProviderForNormalizedType(pAssetType);
    }
    return browseServiceProvider;
  }
  
  /** Returns a collection of parents for the passed in collection of child types.
    * The parent types returned is the collection of intersection of the
    * collection of possible parents for each type individually.
    */
  private static Collection<String> getParentTypesForTypes(Collection<String> pChildTypes, boolean pVisibleTypesOnly)
    throws BrowseException
  {
    Collection<String> parents = new HashSet<>();
    boolean firstIteration = true;
    for (String childType : pChildTypes) {
      BrowseServiceProvider bman = getBrowseServiceProviderForType(childType);
      // A type with no provider ends the intersection early; the types gathered so far are
      // returned without removing the site type.
      if(bman == null) {
        return parents;
      }

      Collection<String> temp = bman.getPossibleParentTypes(childType, pVisibleTypesOnly);
      if(temp == null) {
        return new HashSet<>();
      }

      // The first type seeds the set and later types narrow it, so an empty input gives an empty
      // set.
      if (firstIteration) {
        parents.addAll(temp);
      } else {
        parents.retainAll(temp);
      }

      firstIteration = false;
    }

    // remove the site type name
    String siteTypeName = ServiceUtils.getSiteTypeName();
    if(!StringUtils.isBlank(siteTypeName)){
      parents.remove(siteTypeName);
    }

    return parents;
  }

  /** Returns the registry of BrowseServiceProviders, resolved through the current request.
    */
  private static AssetNavigatorManagerRegistry getBrowseManagerRegistry(){
    return (AssetNavigatorManagerRegistry) ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/browse/service/BrowseManagerRegistry");
  }

  private static List<List<Object>> getFamilyTree(Object pItem, BrowseServiceProvider pBrowseServiceProvider)
      throws BrowseException {
    LinkedList<List<Object>> ancestry = new LinkedList<>();
    LinkedList<Object> onepath = new LinkedList<>();
    onepath.add(pItem);
    recursiveGetFamilyTree(onepath, ancestry, pBrowseServiceProvider);
    return ancestry;
  }

  // Extends pPath with each parent of its first item; a path that would revisit
  // an item is kept as it is instead of being extended.
  private static void recursiveGetFamilyTree(LinkedList<Object> pPath, LinkedList<List<Object>> pAncestry,
      BrowseServiceProvider pBrowseServiceProvider)
      throws BrowseException {
    Object lastitem = pPath.getFirst();
    List<Object> parents = getParents(lastitem, pBrowseServiceProvider, false);
    if (parents.size() == 0) {
      return;
    } else {
      // The path being extended is replaced by its longer copies. The removal matches by element
      // equality.
      pAncestry.remove(pPath);
      for (Object parent : parents) {
        // A parent already on the path would close a cycle, so the path is kept as it is instead
        // of being extended.
        if (pPath.contains(parent)) {
          pAncestry.add(pPath);
        } else {
          // Each parent gets its own copy of the path so that branches do not share state. The
          // parent goes to the front, keeping the oldest ancestor first.
          LinkedList<Object> currentpath = (LinkedList<Object>) pPath.clone();
          currentpath.add(0, parent);
          pAncestry.add(currentpath);
          recursiveGetFamilyTree(currentpath, pAncestry, pBrowseServiceProvider);
        }
      }
    }
  }

  /**
   * Looks up the BrowseServiceProvider using the normalized type. Returns null
   * if none found.
   * 
   * @param pType normalized type
   * @return browse service provider, or null
   */
  private static BrowseServiceProvider getBrowseServiceProviderForNormalizedType(String pType) {
    // Each registry lookup returns null when the registry cannot be resolved from the current
    // request.
    AssetNavigatorManagerRegistry anmr = getBrowseManagerRegistry();
    if(anmr != null) {
      return (BrowseServiceProvider) anmr.getAssetNavigatorManagerForNormalizedType(pType);
    }
    return null;
  }

  /** Looks up the BrowseServiceProvider using the asset URI.
    * @param pAssetURI asset reference to find registry for
    * @return BrowseServiceProvider
    */
  private static BrowseServiceProvider getBrowseServiceProviderForAssetURI(String pAssetURI) {
    AssetNavigatorManagerRegistry anmr = getBrowseManagerRegistry();
    if(anmr != null) {
      return (BrowseServiceProvider) anmr.getAssetNavigatorManagerForURI(pAssetURI);
    }
    return null;
  }

  /**
   * Looks up the BrowseServiceProvider using a fully qualified type.
   * @param pFullyQualifiedType fully qualified type
   * @return browse service provider
   */
  private static BrowseServiceProvider getBrowseServiceProviderForType(String pFullyQualifiedType) {
    AssetNavigatorManagerRegistry anmr = getBrowseManagerRegistry();
    if(anmr != null) {
      return (BrowseServiceProvider) anmr.getAssetNavigatorManagerForFullyQualifiedType(pFullyQualifiedType);
    }
    return null;
  }

  }
