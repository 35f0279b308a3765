package atg.remote.assetmanager.common.service;

import atg.adapter.gsa.ChangeAwareList;
import atg.adapter.gsa.ChangeAwareSet;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.SortDirectives;
import atg.service.asset.AssetResolverException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <P>This class extends AbstractList to provide edited access
 * to the members of a multi-valued item property without having
 * to copy the contents of the property over.  Edits are recorded
 * and can later be replayed into a ChangeAwareList/Set.
 *
 * <P>When the length of the list exceeds the batch size, batching
 * is used otherwise the full list is loaded.  Rather than maintaing
 * a list that is sparsely loaded and which uses lazy loading we
 * create a startup item list and load items in order as they are
 * referenced.  <CODE>ItemStub</CODE> is a wrapper around a <CODE>
 * RepositoryItem</CODE> that is used as an array element and which
 * permits optimal management of sparse loading.</P>
 *
 *
 * @version $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PropertyMirrorList.java#4 $
 */
public class PropertyMirrorList extends AbstractList {

  //-------------------------------------
  // class version string

  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PropertyMirrorList.java#4 $$Change: 1179550 $";


  //-------------------------------------
  // protected member variables
  
  /**
   * <P>the master item stub list, one stub per entry in the list; stubs
   *    are filled with their items as they are loaded</P>
   */
  List<ItemStub> mBaseList;
  
  
  /**
   * <P>the item that owns the property</P>
   */
  RepositoryItem mParentItem;

  /**
   * <P>the property on the item which is the list source<BR>
   *    This can also be a property path, eg my-prop.sub-prop</P>
   */
  String mPropertyName;
  
  /**
   * <P>the sort properties and directions, may be null</P>
   */
  SortDirectives mSortDirectives;

  /**
   * <P>a list of property names to preload on the loaded items</P>
   */
  List<String> mPreloadPropertyNames;
  
  /**
   * <P>the page size, the quantity of items we return per request</P>
   */
  int mPageSize = 20;
  
  /**
   * <P>the number of items in a batch when we load items</P>
   */
  int mBatchSize = 100;  
  
  /**
   * <P>a list of assigned errors, if there are any</P>
   */
  List mErrors = new ArrayList();
  
  /**
   * <P>the original size of the property list</P>
   */
  int mOriginalSize = -1;
  
  /**
   * <P>this must be synchronized on when we set it to true</P>
   */
  boolean mFullListLoaded = false;
  
  /**
   * <P>the number of items loaded so far</P>
   */
  int mItemLoadCount = 0;

  
  /**
   * <P>a list of property changes</P>
   */
  List<ChangeInfo> mChanges = new ArrayList<ChangeInfo>();
  
  
  /**
   * Change type codes stored in ChangeInfo.mType. Any other value makes the isAdd, isRemove and
   * isSet tests all false, so runChanges skips that change.
   */
  static final int CHANGE_TYPE_ADD = 1;
  static final int CHANGE_TYPE_REMOVE = 2;
  static final int CHANGE_TYPE_SET = 3;
  
  //-------------------------------------
  // construction

  /**
   * <P>the constructor, saves references</P>
   *
   */
  public PropertyMirrorList (RepositoryItem pParentItem, String pPropertyName, 
                             SortDirectives pSortDirectives, 
                             List<String> pPreloadPropertyNames,
                             int pPageSize, int pBatchSize) {
    // A null item, a null property name, or a name that is blank after trimming is rejected before
    // any repository access.
    if (pParentItem == null || pPropertyName == null || 
        pPropertyName.trim().equals("") == true)
      throw new IllegalArgumentException("PropertyMirrorList: null item " + 
                                         "or property name passed to constructor");
    mParentItem = pParentItem;
    mPropertyName = pPropertyName;
    mSortDirectives = pSortDirectives;
    mPreloadPropertyNames = pPreloadPropertyNames;
    
    // Sizes below the minimums are ignored rather than clamped. A page size of 3 keeps the default
    // 20, and a batch size of 10 keeps the default 100.
    if (pPageSize >= 5)
      mPageSize = pPageSize;
    if (pBatchSize >= 20)
      mBatchSize = pBatchSize;
    
    try {
      // count the members and create one unloaded stub per member; on error
      // the list is empty and the error is recorded against the list
      int size = ServiceUtils.countMultiValuedPropertyMembers(mParentItem, mPropertyName, null);
      mOriginalSize = size;
      // Each stub keeps its original property index, so stub position and original index match
      // until an add, remove or set shifts the list.
      List<ItemStub> baseList = new ArrayList<ItemStub>(size * 2);
      for (int i=0; i < size; ++i)
        baseList.add(new ItemStub(i));
      mBaseList = baseList;
    }
    catch (RepositoryException exc) {
      // On a counting failure the list starts empty with an original size of 0. runChanges will
      // then only accept a target collection that is also empty.
      mBaseList = new ArrayList<ItemStub>();
      mOriginalSize = 0;
      mErrors.add(exc);
    }
    catch (AssetResolverException exc) {
      mBaseList = new ArrayList<ItemStub>();
      mOriginalSize = 0;
      mErrors.add(exc);
    }

  }
  
  
  //-------------------------------------
  // error management
  
  /**
   * <P>returns true if the list has errors</P>
   * 
   * @return true if the list has errors
   *
   */
  public boolean hasErrors () {
    return (mErrors.size() > 0);
  }
  
  /**
   * <P>return the errors recorded against the list</P>
   * 
   * @return a list of errors
   *
   */
  public List getErrors () {
    return mErrors;
  }
  
  /**
   * <P>clears the errors recorded against the list</P>
   *
   */
  public void clearErrors () {
    // Replaces the list rather than clearing it, so a list already handed out by getErrors keeps
    // its contents.
    if (mErrors.size() > 0)
      mErrors = new ArrayList();
  }
  
  
  //-------------------------------------
  // data ops
  
  /**
   * <P>pre-loads the items in a batch around the specified index</P>
   *
   */
  boolean ensureLoaded (int pIndex) {
    
    // already loaded
    ItemStub stub = mBaseList.get(pIndex);
    // Stubs are never unloaded once filled, so this check is made without taking the lock.
    if (stub.isLoaded())
      return true;
    
    // synchronized section, ensure only one thread is in the batch logic
    synchronized (this) {
      try {
        // if the full list is within the size of the batch then we read the whole
        // list in one hit
        if (mOriginalSize <= mBatchSize) {
          // Small properties are read in one query. loadFullList returns at once if everything is
          // already loaded.
          loadFullList();
          return true;
        }
          
        // if we are not loaded then we scoot out to end of the page
        // or end of list so as to create a batch
        int c = pIndex + 1;
        int startIndex = pIndex;
        int batchStartIndex = stub.getIndex();
        int batchEndIndex = stub.getIndex();
        boolean endBatch = false;
        while (c < mBaseList.size() && (c-pIndex) <= mPageSize) {
          ItemStub currentStub = mBaseList.get(c);
          
          // skip stubs that are already loaded without altering the current batch
          if (currentStub.isLoaded()) {
            ++c;
            continue;
          }
          
          // manage batch matching
          int batchCurrentIndex = currentStub.getIndex();
          // A batch is a run of original indices. An unloaded stub whose index lies before the
          // batch start, or more than mBatchSize past it, closes the current batch and loads it.
          endBatch = batchCurrentIndex < batchStartIndex ||
                     batchCurrentIndex - batchStartIndex > mBatchSize;
          if (endBatch == false) {
            batchEndIndex = Math.max(batchEndIndex, batchCurrentIndex);
          }
          else {
            // load the existing batch, set batch constraints and terminate
            // the current batch
            loadBatch(startIndex, c, batchStartIndex, batchEndIndex+1);
            batchStartIndex = batchCurrentIndex;
            batchEndIndex = batchCurrentIndex;
            startIndex = c;
          }
          ++c;
        }
        
        // load the current batch
        loadBatch(startIndex, c, batchStartIndex, batchEndIndex+1);
      }
      catch (RepositoryException exc) {
        // The failure is recorded, and get then returns null for the unfilled stub.
        mErrors.add(exc);
        return false;
      }
      catch (AssetResolverException exc) {
        mErrors.add(exc);
        return false;
      }
      return true;
    }
  }

  /**
   * <P>load a batch of items - some of the target range may already be loaded,
   * those entries are left untouched</P>
   * <P>the startBatchIndex and endBatchIndex refer to the original index of the
   *    items within the property.</P>
   * 
   * @param pStartIndex the start index in the mBaseList target range (remember this means we don't stop loading at the end of a batch)
   * @param pEndIndex the end index in the mBaseList target range
   * @param pStartBatchIndex the start batch index in the property
   * @param pEndBatchIndex the end batch index in the property, exclusive
   */
  synchronized void loadBatch (int pStartIndex, int pEndIndex, 
                               int pStartBatchIndex, int pEndBatchIndex) 
    throws RepositoryException, AssetResolverException {
    
    // bring back the items, sorted, between the start batch index and the end
    List<RepositoryItem> items = ServiceUtils.getMultiValuedPropertyMembers(mParentItem, 
                                                                             mPropertyName, 
                                                                             null,
                                                                             mSortDirectives,
                                                                             pStartBatchIndex, pEndBatchIndex,
                                                                             mPreloadPropertyNames);
    // update the item list
    List<Integer> errorIndices = null;
    // The bound on mBaseList.size() stops the loop at the end of a list that is shorter than
    // pEndIndex.
    for (int i=pStartIndex; i < pEndIndex && i < mBaseList.size(); ++i) {
      ItemStub stubToFill = mBaseList.get(i);
      if (stubToFill.isLoaded() == false) {
        // Maps the original index into the returned page. Original index 45 with a batch start of
        // 40 reads items.get(5).
        int returnIndex = stubToFill.getIndex() - pStartBatchIndex;  
        if (returnIndex >= 0 && returnIndex < items.size()) {
          stubToFill.itemLoaded(items.get(returnIndex));
          // Only batch loads are counted here. isFullListLoaded compares this count with
          // mOriginalSize.
          ++mItemLoadCount;
        }
        else {
          // oops, the dataset doesn't match what we expected and we need
          // to remove the index entry and reduce the original size by one
          if (errorIndices == null)
            errorIndices = new ArrayList<Integer>();
          errorIndices.add(i);
        }
      }
    }
    
    // if we hit problems then deal with removal, highest index first so
    // that earlier removals don't shift the later entries
    if (errorIndices != null) {
      for (int i=errorIndices.size() - 1; i >= 0; --i) {
        Integer index = errorIndices.get(i);
        mBaseList.remove(index.intValue());
        // Each entry dropped because the query returned fewer members lowers mOriginalSize, so the
        // size check in runChanges uses the reduced count.
        --mOriginalSize;
        mErrors.add("AssetManager failed to load entry in property " + mPropertyName + " of item " + mParentItem);
      }
    }
  }
  
  /**
   * <P>loads the full set of properties, this removes any error entries
   * so be warned</P>
   *
   */
  public synchronized void loadFullList () {
    
    // if we are loaded then drop out
    if (isFullListLoaded() == true)
      return;
    
    try {
      // bring back the full list and fill any stubs that are not yet loaded
      List<RepositoryItem> items = ServiceUtils.getMultiValuedPropertyMembers(mParentItem, 
                                                                               mPropertyName, 
                                                                               null,
                                                                               mSortDirectives,
                                                                               0, -1,
                                                                               mPreloadPropertyNames);
      List<Integer> errorIndices = null;
      for (int i=0; i < mBaseList.size(); ++i) {
        ItemStub stubToFill = mBaseList.get(i);
        if (stubToFill.isLoaded() == false) {
          // The full result is indexed directly by original index. Added or set stubs are already
          // loaded and never reach here.
          int returnIndex = stubToFill.getIndex();  
          if (returnIndex >= 0 && returnIndex < items.size()) {
            stubToFill.itemLoaded(items.get(returnIndex));
          }
          else {
            if (errorIndices == null)
              errorIndices = new ArrayList<Integer>();
            errorIndices.add(i);
          }
        }
      } 
      
      // finish
      mFullListLoaded = true;

      // if we hit problems then deal with removal, highest index first so
      // that earlier removals don't shift the later entries
      if (errorIndices != null) {
        for (int i=errorIndices.size() - 1; i >= 0; --i) {
          Integer index = errorIndices.get(i);
          mBaseList.remove(index.intValue());
          --mOriginalSize;
          mErrors.add("AssetManager failed to load entry in property " + mPropertyName + " of item " + mParentItem);
        }
      }
    }
    catch (RepositoryException exc) {
      // On failure the flag stays false, so a later call tries the load again.
      mErrors.add(exc);
    }
    catch (AssetResolverException exc) {
      mErrors.add(exc);
    }
  }
  
  /**
   * <P>returns true if the full list is already loaded - this is
   * halfway between the cheap <CODE>mFullListLoaded</CODE> and getting
   * a full list</P>
   *
   */
  boolean isFullListLoaded () {
    if (mFullListLoaded)
      return true;
    // Once batch loads have covered the original count, the flag is set. An original size of 0
    // counts as fully loaded straight away.
    if (mItemLoadCount >= mOriginalSize) {
      mFullListLoaded = true;
      return true;
    } 
    return false;
  }
  
  /**
   * <P>record an add to the list</P>
   *
   */
  void recordAdd (int pChangeIndex, RepositoryItem pNewItem) {
    // The change list is guarded by its own monitor rather than by this object.
    synchronized (mChanges) {
      mChanges.add(new ChangeInfo(pChangeIndex, CHANGE_TYPE_ADD, pNewItem, null));
    }
  }

  /**
   * <P>a remove from the list - removals don't change the order of items</P>
   *
   */
  void recordRemove (int pChangeIndex, RepositoryItem pOldItem) {
    synchronized (mChanges) {
      mChanges.add(new ChangeInfo(pChangeIndex, CHANGE_TYPE_REMOVE, null, pOldItem));
    }
  }
  
  /**
   * <P>a set on the list - this can change the order of items</P>
   *
   */
  void recordSet (int pChangeIndex, RepositoryItem pNewItem, RepositoryItem pOldItem) {
    synchronized (mChanges) {
      mChanges.add(new ChangeInfo(pChangeIndex, CHANGE_TYPE_SET, pNewItem, pOldItem));
    }
  }
  
  /**
   * <P>pushes the changes back into a dynamic list - used to commit the changes back into a list 
   * once we have a valid repository item</P>
   *
   * @param pCollection the ChangeAwareList or ChangeAwareSet to push changes into
   *
   * @return true if all the changes were applied
   */
  public boolean runChanges (Object pCollection) {
    // Any other collection type, or null, is rejected before anything is changed.
    if (pCollection == null || (pCollection instanceof ChangeAwareList == false &&
                                pCollection instanceof ChangeAwareSet == false))
      return false;
    synchronized (mChanges) {

      // handle a List replay in index order, this means set, add and remove work as we
      // expect them to
      if (pCollection instanceof ChangeAwareList) {
        List originalColl = (List)pCollection;
        
        // check for consistency in the original order
        if (originalColl.size() != mOriginalSize)
          return false;
        
        // update the original dataset
        for (int i=0; i < mChanges.size(); ++i)  {
          ChangeInfo change = mChanges.get(i);
          if (change.isAdd() == true) {
            RepositoryItem item = change.getNewItem();
            if (item == null)
              return false;
            int index = change.getIndex();
            if (index < 0 || index > originalColl.size())
              return false;
            // An index equal to the current size appends.
            if (index == originalColl.size())
              originalColl.add(item);
            else
              originalColl.add(index, item);
          }
          if (change.isRemove() == true) {
            RepositoryItem item = change.getOldItem();
            int index = change.getIndex();
            if (index < 0 || index >= originalColl.size())
              return false;
            Object removed = originalColl.remove(index);
            // A null recorded old item, from a stub that could not be loaded, skips this identity
            // check.
            if (item != null && item.equals(removed) == false)
              return false;
          }
          if (change.isSet() == true) {
            RepositoryItem oldItem = change.getOldItem();
            RepositoryItem newItem = change.getNewItem();
            if (newItem == null)
              return false;
            int index = change.getIndex();
            if (index < 0 || index >= originalColl.size())
              return false;
            Object removed = originalColl.set(index, newItem);
            if (oldItem != null && oldItem.equals(removed) == false)
              return false;
          }
        }
      }
      
      // a Set does not need to be changed in any particular order
      else if (pCollection instanceof ChangeAwareSet) {
        // For sets the recorded indices are ignored, and items are added and removed by equality.
        Set originalColl = (Set)pCollection;
        
        // check for consistency with the original size
        if (originalColl.size() != mOriginalSize)
          return false;
        
        // update the original dataset - items are added and removed by
        // identity as the set order is arbitary
        for (int i=0; i < mChanges.size(); ++i)  {
          ChangeInfo change = mChanges.get(i);
          if (change.isAdd() == true) {
            RepositoryItem item = change.getNewItem();
            if (item == null)
              return false;
            originalColl.add(item);
          }
          if (change.isRemove() == true) {
            RepositoryItem oldItem = change.getOldItem();
            // Unlike the list replay, a set replay rejects a remove or set that has no old item.
            if (oldItem == null)
              return false;
            originalColl.remove(oldItem);
          }
          if (change.isSet() == true) {
            RepositoryItem oldItem = change.getOldItem();
            RepositoryItem newItem = change.getNewItem();
            if (newItem == null)
              return false;
            if (oldItem == null)
              return false;
            originalColl.remove(oldItem);
            originalColl.add(newItem);
          }
        }
      }
    }
    // Also returns true when no changes were recorded.
    return true;
  }
 
  
  /**
   * <P>returns a set of changed items for post-changes refrersh</P>
   * 
   * @return a set of items that have been effected by the changes
   */
  public Set<RepositoryItem> getChangedItems () {
    
    // because we are navigating added or changed properties, deduplication is used
    Set<RepositoryItem> itemSet = new HashSet<RepositoryItem>();
    
    // inspect the change list and accumulate the changed or added items
    for (int i=0; i < mChanges.size(); ++i ) {
      ChangeInfo change = mChanges.get(i);
      RepositoryItem oldItem = change.getOldItem();
      RepositoryItem newItem = change.getNewItem();
      // A remove contributes its old item. If that item was never loaded, null is added to the
      // set.
      if (newItem != null)
        itemSet.add(newItem);
      else
        itemSet.add(oldItem);
    }
    return itemSet;
  }
  
  /**
   * <P>clear the recorded changes</P>
   *
   */
  public void clearChanges () {    
    synchronized (mChanges) {
      mChanges = new ArrayList<ChangeInfo>();
    }
  }
  

  //-------------------------------------
  // list implementation 

  /**
   * <P>get access to an index entry, if the index is outside of the
   * loaded batch then we load the new batch</P>
   *
   */
  public Object get (int pIndex) {
    
    // The bounds are checked against the current list, which includes local adds and removes.
    if (pIndex < 0 || pIndex >= mBaseList.size())
      throw new ArrayIndexOutOfBoundsException(pIndex);
    
    // make sure we load, which will populate elements around that index
    ItemStub stub = mBaseList.get(pIndex);
    ensureLoaded(pIndex);
    
    // null if the item could not be loaded
    return stub.getItem();
  }
  
  /**
   * <P>set an indexed entry</P>
   *
   */
  public synchronized Object set (int pIndex, Object pElement) {
    
    if (pIndex < 0 || pIndex >= mBaseList.size())
      throw new ArrayIndexOutOfBoundsException(pIndex);
    
    // make sure we load the region around index to get the old item
    ensureLoaded(pIndex);
    // May be null if loading failed. That null is recorded as the old item and disables the
    // identity check on replay.
    RepositoryItem oldItem = mBaseList.get(pIndex).getItem();
    
    // now set it
    mBaseList.set(pIndex, new ItemStub((RepositoryItem)pElement));
    
    // record the change into the changes list
    recordSet(pIndex, (RepositoryItem)pElement, oldItem);

    return oldItem;
  }

  /**
   * <P>add an indexed entry</P> 
   *
   */
  public synchronized void add (int pIndex, Object pElement) {
    
    // pIndex may equal size(), which appends.
    if (pIndex < 0 || pIndex > mBaseList.size())
      throw new ArrayIndexOutOfBoundsException(pIndex);
    // note - we don't load the list around the index
    mBaseList.add(pIndex, new ItemStub((RepositoryItem)pElement));
    
    // we can't guarantee the current list order so we have to record the actual
    // position in the change list as an index
    recordAdd(pIndex, (RepositoryItem)pElement);
  }

  /**
   * <P>remove the indexed element</P>
   *
   */
  public synchronized Object remove (int pIndex) {
    
    if (pIndex < 0 || pIndex >= mBaseList.size())
      throw new ArrayIndexOutOfBoundsException(pIndex);
    
    // make sure we load the region around index to get the old item
    ensureLoaded(pIndex);
    // May be null if loading failed. A set replay in runChanges then rejects this remove.
    RepositoryItem oldItem = mBaseList.get(pIndex).getItem();
    
    // now we can delete it
    mBaseList.remove(pIndex);
    
    // we can't guarantee the current list order so we have to record the actual
    // position in the change list as an index
    recordRemove(pIndex, oldItem);

    return oldItem;
  }
  
  /**
   * <P>clear operation, we simply clear out the array entries local to the list
   * and drop the recorded changes</P>
   *
   */
  public synchronized void clear() {
    
    // all of the in memory entries are dropped
    mBaseList.clear();
    // With the list marked loaded, contains searches the now empty local list. No removals are
    // recorded, so a later runChanges leaves the target unchanged.
    mFullListLoaded = true;
    
    // this removes all of our current changes
    clearChanges();
  }
  
  /**
   * <P>return the list size, this is the original size unless
   * we have done additions or deletions
   *
   */
  public int size() {
    // Counts local adds and removes, not just the original members.
    return mBaseList.size();
  }
  
  /**
   * <P>as we use repository items we assert that the underlying list
   * is a collection of repository items; when the full list is loaded the
   * local entries are searched, otherwise the repository is queried</P>
   *
   */
  public boolean contains (Object pElem) {
    
    if (pElem instanceof RepositoryItem == false)
      return false;
    try {
      
      // make sure that if list is less than batch we load
      // the full list
      if (mBaseList.size() <= mBatchSize)
        loadFullList();
      if (isFullListLoaded() == true)
        return super.contains(pElem);
      else {
        // When only partly loaded, asks the repository about the stored property instead of
        // scanning local entries.
        return ServiceUtils.multiValuedPropertyContainsItem(mParentItem, 
                                                            mPropertyName, 
                                                            (RepositoryItem)pElem);
      }
    }
    catch (RepositoryException exc) {
      mErrors.add(exc);
      // AbstractList.contains walks get(), so this fallback scan loads the list batch by batch.
      return super.contains(pElem);
    }
  }
  
  //-------------------------------------
  // inner classes
  
  /**
   * <P>an item stub holds information about an item in the base list, it may
   * be a stub and is then referred to by it's position in the unbatched list
   * or it may be an in-memory item in which case it is referenced by the
   * actual item</P>
   *
   */
  class ItemStub {
    
    //-------------------------------------
    // member variables
    
    /**
     * <P>the RepositoryItem we hold, where null, we return null</P>
     */
    RepositoryItem mItem = null;
    
    /**
     * <P>true if the item has been filled</P>
     */
    boolean mItemLoaded = false;
    
    /**
     * <P>the original position of the item in the original list, -1 if
     * the item is in-memory</P>
     */
    int mOriginalIndex = -1;

    /**
     * <P>true if the item was supplied directly rather than loaded from the
     * original list</P>
     */
    boolean mNewItem = false;
    
    //-------------------------------------
    // construction
    
    /**
     * <P>the constructor for an unloaded stub, we have the original index and no item</P>
     *
     */
    ItemStub (int pOriginalIndex) {
      // An unloaded stub: it has no item until itemLoaded is called.
      mOriginalIndex = pOriginalIndex;
    }

    /**
     * <P>the constructor for an added or set entry, we have the actual item and no index</P>
     *
     */
    ItemStub (RepositoryItem pNewItem) {
      // An added or set entry is loaded from the start, and its original index stays -1.
      mItem = pNewItem;
      mItemLoaded = true;
      mNewItem = true;
    }

    
    //-------------------------------------
    // public methods
    
    /**
     * <P>fills the stub with the loaded item</P>
     *
     */
    void itemLoaded (RepositoryItem mLoadedItem) {
      mItem = mLoadedItem;
      mItemLoaded = true;
    }
    
    /**
     * <P>return true if an item is loaded</P>
     *
     * @return true if the item is loaded
     */
    boolean isLoaded () {
      return mItemLoaded;
    }
    
    /**
     * <P>the convenience pass through to get the original index of the item</P>
     *
     * @return the original index or -1 if the item is not so referred to
     */
    int getIndex () {
      return mOriginalIndex;
    }
    
    /**
     * <P>the pass back method obtains the local in-memory item</P>
     *
     * @return the item, or null if it is not loaded
     */
    RepositoryItem getItem () {
      // An unloaded stub yields null rather than triggering a load.
      if (mItemLoaded == true)
        return mItem;
      return null;
    }
  }
  

  /**
   * <P>Record the operations that we peform against the list, we use index values
   *    so that the changes can be replayed in order
   *    <BR> operations are additions, substitutions and deletions
   */
  class ChangeInfo {
    
    //-------------------------------------
    // member variables
    
    /**
     * <P>the item involved in the operation</P>
     */
    RepositoryItem mItem = null;
    
    /**
     * <P>the replaced or removed item, where we have one</P>
     */
    RepositoryItem mOldItem = null;
    
    /**
     * <P>the position of the item in the new list</P>
     */
    int mChangeIndex = -1;
    
    /**
     * <P>the type of operation</P>
     */
    int mType = -1;
    
    //-------------------------------------
    // construction

    /**
     * <P>the constructor for a change record, captures information about the
     *    modified item</P>
     *
     */
    ChangeInfo (int pChangeIndex, int pType, RepositoryItem pItem, RepositoryItem pOldItem) {
      mItem = pItem;
      mOldItem = pOldItem;
      // The index is the position in the list at the time of the change, not the original property
      // index.
      mChangeIndex = pChangeIndex;
      mType = pType;
    }

    //-------------------------------------
    // database ops
    
    /**
     * <P>return true if the change operation is a new item</P>
     */
    boolean isAdd () {
      return (mType == CHANGE_TYPE_ADD);
    }
    
    /**
     * <P>return true if the change operation is a removal</P>
     */
    boolean isRemove () {
      return (mType == CHANGE_TYPE_REMOVE);
    }
    
    /**
     * <P>return true if the change operation is a modification </P>
     */
    boolean isSet () {
      return (mType == CHANGE_TYPE_SET);
    }
    
    /**
     * <P>return the new Item, may be null</P>
     *
     * @return the item in the operation, may be null
     */
    RepositoryItem getNewItem () {
      return mItem;
    }

    /**
     * <P>return the old Item, may be null</P>
     *
     * @return the old item in the operation, may be null
     */
    RepositoryItem getOldItem () {
      return mOldItem;
    }
    
    /**
     * <P>a method to read the change index</P>
     *
     * @return the index position affected
     */
    int getIndex () {
      return mChangeIndex;
    }
    
    /**
     * <P>the toString method returns a user readable description of
     * the change</P>
     *
     */
    public String toString () {
      if (mType == CHANGE_TYPE_ADD) {
        return "add item " + ((mItem != null) ? mItem.getRepositoryId() : "null") + " at index " + mChangeIndex;
      }
      else if (mType == CHANGE_TYPE_REMOVE) {
        return "remove item " + ((mOldItem != null) ? mOldItem.getRepositoryId() : "null") + " from index " + mChangeIndex;
      }
      else if (mType == CHANGE_TYPE_SET) {
        return "set item " + ((mItem != null) ? mItem.getRepositoryId() : "null") + " at index " + mChangeIndex +
               " replacing item " + ((mOldItem != null) ? mOldItem.getRepositoryId() : "null");
      }
      return "unknown operation";
    }
  }
}
