package atg.remote.assetmanager.find.model;

import atg.remote.assetmanager.toolbar.model.ToolbarState;

import java.util.List;

/**
 * This class represents a page of search result items.
 * 
 */
public class SearchResultListPageState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/SearchResultListPageState.java#4 $$Change: 1179550 $";

  // used in case of error
  private boolean mErrorOccurred;
  /**
   * The error flag and the message are set independently. Setting a message does not set
   * mErrorOccurred.
   */
  private String mErrorMessage;
  
  public boolean isErrorOccurred() {
    return mErrorOccurred;
  }

  public void setErrorOccurred(boolean pErrorOccurred) {
    this.mErrorOccurred = pErrorOccurred;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }

  public void setErrorMessage(String pErrorMessage) {
    this.mErrorMessage = pErrorMessage;
  }

  /**
   * Value representing the page index.
   */
  private int mIndex = -1;

  /**
   * Gets the index.
   *
   * @return The index.
   */
  public int getIndex() {
    // Returns -1 until setIndex is called. No range is checked, so any int is kept.
    return mIndex;
  }

  /**
   * Sets the index.
   *
   * @param pStartingIndex The index.
   */
  public void setIndex(int pStartingIndex) {
    this.mIndex = pStartingIndex;
  }

  /**
   * Null until set. Nothing here ties it to the item list being empty.
   */
  private String mNoItemsMessage;

  public String getNoItemsMessage() {
    return mNoItemsMessage;
  }
  
  public void setNoItemsMessage(String pNoItemsMessage) {
    this.mNoItemsMessage = pNoItemsMessage;
  }
  
  
  /**
   * Value representing the total count.
   */
  private int mTotalCount = -1;

  /**
   * Sets the total count.
   *
   * @param pTotalCount The total count.
   */
  public void setTotalCount(int pTotalCount) {
    mTotalCount = pTotalCount;
  }

  /**
   * Gets the total count.
   *
   * @return The total count.
   */
  public int getTotalCount() {
    // Returns -1 until setTotalCount is called. This lets callers tell "not yet counted" apart
    // from a real count of 0.
    return mTotalCount;
  }

  /**
   * Value representing the result items.
   */
  private List<SearchResultItemState> mResultItems;

  /**
   * Gets the result items.
   *
   * @return The result items.
   */
  public List<SearchResultItemState> getResultItems() {
    return mResultItems;
  }

  /**
   * Sets the result items.
   *
   * @param pResultItems The result items.
   */
  public void setResultItems(List<SearchResultItemState> pResultItems) {
    this.mResultItems = pResultItems;
  }

  /**
   * Value representing the selectable types.
   */
  private List<FindAssetTypeState> mSelectableTypes;

  /**
   * Gets the selectable types.
   *
   * @return The selectable types.
   */
  public List<FindAssetTypeState> getSelectableTypes() {
    return mSelectableTypes;
  }

  /**
   * Sets the selectable types.
   *
   * @param pSelectableTypes The selectable types.
   */
  public void setSelectableTypes(List<FindAssetTypeState> pSelectableTypes) {
    this.mSelectableTypes = pSelectableTypes;
  }


  /**
   * Null until set. toString does not print the toolbar.
   */
  private ToolbarState mToolbarState;
  public void setToolbarState(ToolbarState pToolbarState){
    mToolbarState = pToolbarState;
  }
  public ToolbarState getToolbarState(){
    return mToolbarState;
  }
  public String toString(String pIndent) {

    StringBuffer buf = new StringBuffer();
    // The attribute name is spelled "errorOccured" in the output. Index 0 and a total of 25 give
    // `<SearchResultListPage index="0" totalCount="25" errorOccured="false">`.
    buf.append(pIndent).append("<SearchResultListPage ").append("index").
    append("=\"").append(mIndex).append("\"").append(" ").append("totalCount").
    append("=\"").append(mTotalCount).append("\"").append(" ").append("errorOccured").
    append("=\"").append(mErrorOccurred).append("\"").append(">");
    // A null item list gives an empty body rather than an exception. Each item is printed with its
    // no-indent toString, so pIndent applies only to the opening tag.
    if (mResultItems != null) {
      for (int i = 0; i < mResultItems.size(); i++) {
        buf.append(mResultItems.get(i));
      }
    }
    buf.append("</SearchResultListPage>");
    return buf.toString();
  }


  public String toString() {
    return toString("");
  }

}
