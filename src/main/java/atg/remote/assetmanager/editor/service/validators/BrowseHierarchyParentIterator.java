package atg.remote.assetmanager.editor.service.validators;

import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.browse.service.gsa.GSABrowseManager;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Iterates over specified items and its parents. Specified items are contained in the root of the 
 * inner tree. Than, the iterator goes throw parents of these nodes. At the second step, parents of
 * the first level nodes are requested and so on.
 *   
 * Iterator takes into account that a particular node can have several parents. 
 */
public class BrowseHierarchyParentIterator implements Iterator<RepositoryItem> {
  /**
   * Keeps track of iterated nodes.
   */
  private Set<String> mVisitedNodes;
  
  /**
   * Iterator used to provide actual iterated values. 
   */
  private Iterator<Object> mCursor;

  /**
   * List of nodes which should be iterated at the next step. They are parents of the 
   * current tree level nodes.
   */
  private List<Object> mParents;
  
  /**
   * List that keeps track of parents of parents. When current step is over, those parents can be
   * request for their own parents. In this case parents which are taken from this storage becomes
   * actual parents for this step.
   */
  private List<Object> mGrandparents;  
  
  /**
   * Some links are not provided by GSA directly. Hence, we need additional information to track
   * such cases. The information about such links should be stored here.
   */
  private Map<RepositoryItem, List<RepositoryItem>> mExtraLinksStorage;

  /**
   * BrowseManager used by the iterator to obtain parents of requested items.
   */
  private GSABrowseManager mBrowseMananger;
  
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/validators/BrowseHierarchyParentIterator.java#4 $$Change: 1179550 $";
  
  /**
   * With pTreatNodesAsSelfParents the given items are the first level and are returned themselves.
   * Otherwise their parents are the first level. A null pItems throws NullPointerException here,
   * and an empty one gives an iterator with no items.
   */
  public BrowseHierarchyParentIterator(Collection<RepositoryItem> pItems, GSABrowseManager pBM, Map<RepositoryItem, List<RepositoryItem>> pExtraLinksStorage, boolean pTreatNodesAsSelfParents) {
    mBrowseMananger = pBM;
    mVisitedNodes = new HashSet<String>();
    mExtraLinksStorage = (pExtraLinksStorage == null) ? Collections.<RepositoryItem, List<RepositoryItem>>emptyMap() : pExtraLinksStorage;
    mParents = new LinkedList<Object>();
    mGrandparents = new LinkedList<Object>();
    
    if (pTreatNodesAsSelfParents) {
      mParents.addAll(pItems);
    } else {
      for (RepositoryItem item : pItems) {
        fillInStorageWithItemParents(item, mGrandparents);
      }
    }
    
    // Start items are never added to mVisitedNodes. Only the parent levels pass through
    // handleParentsUpdate.
    mCursor = mParents.iterator();
    updateParentsListIfNecessary(); // Promote collected parents when the items themselves are not iterated.
  }
  
  /**
   * Checks that cursor has next item.
   */
  public boolean hasNext() {
    return (mCursor != null) && mCursor.hasNext();
  }

  /**
   * Returns the next item in the iteration. If hasNext method returns false, it has no effect and
   * returns null. 
   */
  public RepositoryItem next() {
    // Parents of the returned item are collected now into mGrandparents. The next level is built
    // only once the current level's cursor is used up.
    if (hasNext()) {
      RepositoryItem currentItem = (RepositoryItem)mCursor.next();
      
      fillInStorageWithItemParents(currentItem, mGrandparents);
      updateParentsListIfNecessary();
      
      return currentItem;
    }
    
    // This returns null rather than throwing NoSuchElementException as the Iterator contract
    // expects.
    return null;
  }
  
  /**
   * Not supported operation. Iterator doesn't allow to remove current item.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Fills the given storage with the parents of the passed item. Accounts transient links.
   */
  @SuppressWarnings("unchecked")
  private void fillInStorageWithItemParents(Object pItem, List<Object> pStorage) {
    try {
      // Parents may repeat across items or with the extra links. Duplicates are dropped when the
      // level is promoted.
      pStorage.addAll(BrowseUtils.getParents(pItem, mBrowseMananger, true));

    } catch (BrowseException e) {
      ServiceUtils.logErrorInSessionInfo("Can't get parents for item with id " + ((RepositoryItem)pItem).getRepositoryId(), e);
    }
    
    // The lookup uses pItem as the map key, so the storage must be keyed by this item or one equal
    // to it.
    List<RepositoryItem> extraParents = mExtraLinksStorage.get(pItem);
    if (extraParents != null) {
      pStorage.addAll(extraParents);
    }
  }
  
  /**
   * Removes already visited items from the parents collection.
   */
  private void handleParentsUpdate() {
    Iterator<Object> iter = mParents.iterator(); // It is assumed that "mParents" is a collection which can be modified by iterators.
    while (iter.hasNext()) {
      RepositoryItem parent = (RepositoryItem)iter.next();
      
      String parentIdentifier = "";
      try {
        // Identity is the asset URI rather than the object, so the same asset reached by two paths
        // counts once.
        parentIdentifier = AssetUtils.createAssetURI(parent);
      } catch (AssetResolverException e) {
        ServiceUtils.logErrorInSessionInfo("Can't create assetURI for item with id " + parent.getRepositoryId(), e);
      }
      
      // Checking and adding as we go also drops duplicates within one level. An identifier once
      // seen is never returned again in this traversal, and that is what ends the walk in a cyclic
      // hierarchy.
      if (mVisitedNodes.contains(parentIdentifier)) {
        iter.remove();
      } else {
        mVisitedNodes.add(parentIdentifier);
      }      
    }
  }

  /**
   * When current step is over (the cursor has no more items), the parents 
   * storage is revised in order to remove parents (history) that have been already returned by the iterator.
   */
  private void updateParentsListIfNecessary() {
    // This runs only at a level boundary. mParents must not change while mCursor walks it, or the
    // LinkedList iterator throws ConcurrentModificationException.
    if (!hasNext()) {
      mParents.clear();
      mParents.addAll(mGrandparents); // Make grandparents parents.
      
      handleParentsUpdate(); // Remove processed parents (history)
      
      mGrandparents.clear();
      // A fresh cursor is needed because the clear and addAll above made the previous one invalid.
      mCursor = mParents.iterator();
      
      if (!hasNext()) { // If we came to the end with the new set of parents, we can clear visited nodes.
        mVisitedNodes.clear(); 
      }
    }
  }
}
