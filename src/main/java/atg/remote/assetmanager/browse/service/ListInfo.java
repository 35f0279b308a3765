/*
 * Maps positions in one combined list onto named sub lists, each holding a start index in that
 * combined list, a size and a header flag. Sub lists are kept by id in an ordered table, in the
 * order they were added. Callers should add them in ascending start-index order, because the
 * global-index lookup walks them in that order and stops early. A caller first maps a global index
 * to a sub list id, then to an index inside that sub list.
 */
package atg.remote.assetmanager.browse.service;

import atg.core.util.OrderedHashtable;

import java.util.Enumeration;
import java.util.Set;

public class ListInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/ListInfo.java#4 $$Change: 1179550 $";

  /**
   * Set by the caller and never derived from the sub lists; getAssetCount sums their sizes
   * instead.
   */
  private int mTotalCount = 0;
  public void setTotalCount(int pTotalCount){ mTotalCount = pTotalCount; }
  public int getTotalCount(){ return mTotalCount; }
  
  /**
   * Keyed by list id, so adding an id a second time replaces that id's sub list info.
   */
  private OrderedHashtable mTypeIndexMap = new OrderedHashtable();

  public Set<String> getListIds(){
    return mTypeIndexMap.keySet();
  }

  public void addSubList(String pListId, int pIndex, boolean pShowHeader, int pSize){
    SubListInfo sli = new SubListInfo();
    sli.setListId(pListId);
    sli.setStartIndex(pIndex);
    sli.setSize(pSize);
    sli.setShowHeader(pShowHeader);
    mTypeIndexMap.put(pListId, sli);
  }

  // Returns the id of the last sub list starting at or before the global index,
  // or the first sub list if the index precedes all of them.
  public String getSubListIdForGlobalIndex(int pGlobalIndex){
    String listId = null;
    boolean firstTime = true;
    // With sub lists A at 0 and B at 5, index 7 gives B and index -1 gives A; an empty table gives
    // null.
    for (Enumeration keyEnum = mTypeIndexMap.keys(); keyEnum.hasMoreElements(); ) {
      String key = (String) keyEnum.nextElement();
      if(firstTime){
        listId = key;
        firstTime = false;
      }
      SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(key));
      int index = sli.getStartIndex();
      if(pGlobalIndex >= index)
        listId = key;
      else 
        break;
    }
    return listId;
  }

  // Converts a global index to an index within the sub list, skipping its header row.
  public int getSubListStartIndex(int pGlobalIndex, String pListId){
    // The list id must exist (see getListExists), or the null lookup result throws when
    // dereferenced.
    SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(pListId));
    int subListStart = sli.getStartIndex();
    int startIndex = pGlobalIndex - subListStart;
    // With start 5 and a header shown, indexes 5 and 6 both give 0 and index 7 gives 1.
    if (startIndex != 0)
      if (sli.getShowHeader())
        startIndex -= 1;
    return startIndex;
  }

  public boolean getShowListHeader(String pListId){
    SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(pListId));
    return sli.getShowHeader();
  }

  public int getListSize(String pListId){
    SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(pListId));
    return sli.getSize();
  }

  public boolean getListExists(String pListId){
    SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(pListId));
    return (sli != null);
  }

  public int getAssetCount(){
    int count = 0;
    for (Enumeration keyEnum = mTypeIndexMap.keys(); keyEnum.hasMoreElements(); ) {
      String key = (String) keyEnum.nextElement();
      SubListInfo sli = ((SubListInfo)mTypeIndexMap.get(key));
      // Header rows are not counted.
      count += sli.getSize();
    }
    return count;
  }

  public class SubListInfo 
  {
    String mListId = null;
    public String getListId(){ return mListId;}
    public void setListId(String pListId){ mListId = pListId;}

    boolean mShowHeader = false;
    public boolean getShowHeader(){ return mShowHeader;}
    public void setShowHeader(boolean pShowHeader){ mShowHeader = pShowHeader;}

    int mSize = 0;
    public int getSize(){ return mSize;}
    public void setSize(int pSize){ mSize = pSize;}

    int mStartIndex = 0;
    public int getStartIndex(){ return mStartIndex; }
    public void setStartIndex(int pStartIndex) { mStartIndex = pStartIndex; }
  }
}
