package atg.remote.assetmanager.editor.service.validators;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.browse.service.gsa.GSABrowseManager;
import atg.remote.assetmanager.browse.service.gsa.PropertyValueRetriever;
import atg.remote.assetmanager.browse.service.gsa.beans.Links;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates whether this item should be placed in a browse hierarchy. To provide such validation 
 * the component must know what properties can cause circular references.
 * Uses GSABrowseManager to analyse the browse hierarchy structure.
 */
public class CircularReferenceValidator extends GenericService {
  /**
   * Max count of items to scan during search for parents.
   * If -1, unlimited search.
   */
  private int mMaxNodesToScan = -1;

  /**
   * Determines how much items should be tested to detect loops.
   */
  public int getMaxNodesToScan() { return mMaxNodesToScan; }

  /**
   * Determines how much items should be tested to detect loops.
   * @param pMaxNodesToScan Number of items to scan
   */
  public void setMaxNodesToScan(int pMaxNodesToScan) { 
    // -1 means unlimited. Any other value below 1 makes checkForbiddenParents scan nothing, so
    // validate then reports the change as acceptable.
    mMaxNodesToScan = pMaxNodesToScan; 
  }

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/validators/CircularReferenceValidator.java#4 $$Change: 1179550 $";

  /**
   * True when no browse link of this item type uses the property, so setting it cannot add a
   * hierarchy edge.
   */
  public static boolean isPropertyCircularReferenceSafe(String pItemType, String pPropertyName) {
    return (getPropertyListDefinition(pItemType, pPropertyName) == null);
  }

  /**
   * Returns the first link and list definition pair whose property name matches and whose linked
   * end the item type can fill. Returns null when no browse manager serves the type. pPropertyName
   * must not be null.
   */
  public static ReferenceInfo getPropertyListDefinition(String pItemType, String pPropertyName) {
    GSABrowseManager bm = (GSABrowseManager)BrowseUtils.getBrowseServiceProvider(null, pItemType);
    if (bm == null) {
      return null;
    }
    
    Links[] links = bm.getBrowseConfiguration().getBrowseHierarchyTemplate().getLinks();
    
    for (Links link: links) {
      ListDefinition[] listDefinitions = link.getListDefinitions();
      for (ListDefinition ld: listDefinitions) {
        // Check correspondence
        if (pPropertyName.equals(PropertyValueRetriever.getPropertyName(ld)) && canTypeBeLinked(pItemType, link, ld)) {
          return new ReferenceInfo(link, ld);
        }
      }
    }

    return null;
  }
  
  /**
   * Validates if it's safe to place item in a browse hierarchy
   * @param pItem Item to place in  a browse hierarchy
   * @return True if it's safe to add an item to a tree. False otherwise.
   */
  public boolean validate(RepositoryItem pItem, String pPropertyName, Object pPropertyValue, Map<RepositoryItem, List<RepositoryItem>> pTransientLinksStorage) {
    // When the property is no browse link, both sets are empty and the result is true.
    SearchInitData searchConditions = prepareSearchConditions(pItem, pPropertyName, pPropertyValue);
    boolean crIsFound = checkForbiddenParents(searchConditions.mStartItems, searchConditions.mForbiddenParents, pTransientLinksStorage);

    return !crIsFound;        
  }
  
  /**
   * Converts given object into collection of repository items
   * @param pPropertyValue Value to convert 
   * @return Set of converted items
   */
  private Set<RepositoryItem> convertToRepositoryItems(Object pPropertyValue) {
    Set<RepositoryItem> potentialChildren = new HashSet<RepositoryItem>();
    
    // Non-item elements are skipped silently. A null value falls to the warning branch and yields
    // an empty set. Items are unwrapped so that set equality works on the underlying items.
    if (pPropertyValue instanceof Iterable<?>) {
      for (Object el: (Iterable<?>)pPropertyValue) {
        if (el instanceof RepositoryItem) {
          potentialChildren.add(refineItem((RepositoryItem)el));
        }
        // Other possibilities look really strange.
      }
    } else if (pPropertyValue instanceof RepositoryItem) {
      potentialChildren.add(refineItem((RepositoryItem)pPropertyValue));
    } else {
      if (isLoggingWarning()) {
        logWarning("[CircularReferenceValidator] Can't convert updated property value: " + pPropertyValue);
      }
      // Other possibilities look really strange.
    }
    
    return potentialChildren;
  }
  
  /**
   * <p>
   * Checks if any of the forbidden items is going to be linked as parents to given items
   * due to new property values. 
   * </p>
   * 
   * <p>
   * Note: this check can be quite expensive.
   * </p>
   * 
   * @param pItems Items which properties are going to be updated
   * @param pForbiddenParents Parents that should not occur in updated hierarchy
   * @return True if one of forbidden items is reachable via browse links.
   */
  @SuppressWarnings("unchecked")
  private boolean checkForbiddenParents(Set<RepositoryItem> pItems, Set<RepositoryItem> pForbiddenParents, Map<RepositoryItem, List<RepositoryItem>> pTransientLinksStorage) {
    boolean found = false;

    // Start items come out first as themselves, so an item linked directly to itself is caught on
    // the first step.
    Iterator<RepositoryItem> iter = new BrowseHierarchyParentIterator(pItems, null, pTransientLinksStorage, true); // BrowseManager not required for that kind of interaction.
    
    int nodesToScan = getMaxNodesToScan();
    boolean unboundedSearch = nodesToScan == -1;

    if (isLoggingDebug()) {
      logDebug("Forbidden parents: " + pForbiddenParents);
    }
    
    // Post-decrement: with a limit of 3 the checks are 3>0, 2>0, 1>0, then 0>0 fails, so exactly 3
    // items are tested. Hitting the limit without a match counts as no cycle.
    while (iter.hasNext() && !found && (unboundedSearch || ((nodesToScan--) > 0))) {
      // This is unwrapped before the lookup because the forbidden set holds unwrapped items.
      RepositoryItem parent = refineItem(iter.next());
      
      if (isLoggingDebug()) {
        logDebug("Parent is found - " + parent);
      }
      
      if (pForbiddenParents.contains(parent)) {
        if (isLoggingDebug()) {
          logDebug("Circular reference is detected!");
        }
        
        found = true;
      }
    }

    return found;
  }
  
  /**
   * <p>
   * Checks that the value of the passed listDefinition can be of the type given.
   * </p>
   */
  private static boolean canTypeBeLinked(String pItemType, Links pLink, ListDefinition pLD) {
    // For a reverse link the item holding the property sits at the child end, otherwise at the
    // parent end. A RepositoryException makes this pair not match.
    String pLinkedNode = (PropertyValueRetriever.getReverseLink(pLD)) ? pLD.getChildType() : pLink.getParentType();
    boolean result = false;
    
    try {
      result = ServiceUtils.isChildType(pItemType, pLinkedNode);
    } catch (RepositoryException e) {
      ServiceUtils.logErrorInSessionInfo("Can't obtain item descriptor by name " + pItemType, e);
    }
    
    return result;
  }
  
  /**
   * Wrapper for init data for iterator
   * mStartItems - list of items from which start searching the link
   * mForbiddenParents - list of items which should be excluded from the hierarchy
   */
  private static class SearchInitData {
	  /**
	   * List of items from which to start search.
	   */
    public Set<RepositoryItem> mStartItems = new HashSet<RepositoryItem>();
    
    /**
     * List of forbidden parents.
     */
    public Set<RepositoryItem> mForbiddenParents = new HashSet<RepositoryItem>();
  }
  
  /**
   * Prepares objects that should be passed to parents iterator
   * @param pItem Item to modify by iterator
   * @param pPropertyName Property that is going to be updated
   * @param pPropertyValue New value for property
   * @return Objects for parent iterator construction
   */
  private SearchInitData prepareSearchConditions(RepositoryItem pItem, String pPropertyName, Object pPropertyValue) {
    String itemType = "";
    
    try {
      itemType = ServiceUtils.getNormalizedType(pItem);
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError("Can't obtain normalized type for item with id " + pItem.getRepositoryId(), e);
      }
    }
    
    SearchInitData result = new SearchInitData();
    ReferenceInfo ri = getPropertyListDefinition(itemType, pPropertyName);
    
    if (ri == null) {
      // With no matching link both sets stay empty, and validate returns true.
      return result; // Oops, invalid setup
    } else if (ri.isReverse()) {
      result.mForbiddenParents.add(refineItem(pItem));
      result.mStartItems.addAll(convertToRepositoryItems(pPropertyValue));
      
    } else {
      result.mForbiddenParents.addAll(convertToRepositoryItems(pPropertyValue));
      result.mStartItems.add(pItem);
    }

    return result;
  }
  
  /**
   * Extracts usable repository item from passed one. If the given item is secured, the method
   * returns wrapped repository item which is known by the persistence layer. 
   */
  @SuppressWarnings("unchecked")
  protected RepositoryItem refineItem(RepositoryItem pItem) {
    // Protected, so subclasses may change the unwrapping. Both sides of the forbidden-parent
    // comparison go through it.
    return (pItem instanceof GenericSecuredRepositoryItem) ? ((GenericSecuredRepositoryItem)pItem).getRepositoryItem(): pItem;
  }  

}
