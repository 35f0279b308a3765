/*
 * Pairs a repository item with an integer list position and supplies a comparator that orders such
 * pairs by ascending position.
 */
package atg.remote.assetmanager.common.service;

import atg.repository.RepositoryItem;

import java.util.Comparator;

public class ItemWithIndex {

  public static final String
    CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/ItemWithIndex.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  RepositoryItem mRepositoryItem = null;
  int            mListIndex     = -1;

  public RepositoryItem getRepositoryItem(){
    return mRepositoryItem;
  }
  
  public int getListIndex(){
    return mListIndex;
  }

  //Constructor
  public ItemWithIndex(RepositoryItem pItem, int pIndex){
    mRepositoryItem = pItem;
    mListIndex      = pIndex;
  }

  public static Comparator<ItemWithIndex> getComparator(){    
    // ItemWithIndexComparator is an inner class, so a throwaway instance with a null item is built
    // only to serve as its enclosing instance.
    return new ItemWithIndex(null, 0).getComparatorNonStatic();
  }
  
  Comparator<ItemWithIndex> getComparatorNonStatic(){    
    return new ItemWithIndexComparator();
  }

  public class ItemWithIndexComparator
    implements Comparator<ItemWithIndex>{
    
    @Override
    public int compare(ItemWithIndex pObject1, ItemWithIndex pObject2) {
      // Subtracts the indexes, e.g. 2 and 5 give -3, so the lower index sorts first.
      return (pObject1.mListIndex - pObject2.mListIndex);
    }
  }
}
