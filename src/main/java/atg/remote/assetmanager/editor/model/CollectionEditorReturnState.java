package atg.remote.assetmanager.editor.model;

import atg.remote.assetmanager.common.model.MessageState;

import java.util.List;

/**
 * This class is used to communicate back to the client side some of the most
 * recently applied operation information, as well as the results of that
 * operation.
 */
public class CollectionEditorReturnState
{
  /**
   * Start index and length both default to 0, and nothing ties them to either list's size, so the
   * sender must keep them consistent. For example, a 20-item page starting at the 41st item has
   * start index 40 and length 20. Both lists are stored as given, so later changes by the caller
   * show through.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/CollectionEditorReturnState.java#4 $$Change: 1179550 $";

  /**
   * The collection of items that should be within the first page after a
   * collection update operation is applied.
   */
  private List mFirstPageItems;

  /**
   * Sets the collection of items that should be within the first page after a
   * collection update operation is applied.
   */
  public void setFirstPageItems(List pCollectionItems)
  {
    mFirstPageItems = pCollectionItems;
  }
  
  /**
   * Gets the collection of items that should be within the first page after a
   * collection update operation is applied.
   */
  public List getFirstPageItems() 
  {
    return mFirstPageItems;
  }

  /**
   * The collection of items that are in the current collection after a
   * collection operation is applied. Depending on the type of operation this
   * will contain a different set of items.
   */
  private List mCollectionItems;
  
  /**
   * Sets the collection of items that are in the current collection after a
   * collection operation is applied.
   */
  public void setCollectionItems(List pCollectionItems)
  {
    mCollectionItems = pCollectionItems;
  }
  
  /**
   * Gets the collection of items that are in the current collection after a
   * collection operation is applied.
   */
  public List getCollectionItems() 
  {
    return mCollectionItems;
  }

  /**
   * The index of the first item (first being zero) of the items in this result
   * set object.
   */
  private int mStartIndex;
  
  /**
   * Sets the index of the first item of the items in this result set object.
   */
  public void setStartIndex(int pIndex)
  {
    mStartIndex = pIndex;
  }
  
  /**
   * Gets the index of the first item of the items in this result set object.
   */
  public int getStartIndex() 
  {
    return mStartIndex;
  }

  /**
   * The size of the page size for the current result set. This may be just a
   * subset (the first page) or the entire dataset.
   */
  private int mLength;
  
  /**
   * Sets the size of the page size for the current result set. This may be just
   * a subset (the first page) or the entire dataset.
   */
  public void setLength(int pLength)
  {
    mLength = pLength;
  }
  
  /**
   * Gets the size of the page size for the current result set. This may be just
   * a subset (the first page) or the entire dataset.
   */
  public int getLength() 
  {
    return mLength;
  }

  /**
   * The set of error messages that should be displayed to the end user upon
   * receiving this information.
   */
  private MessageState mErrorState;
  
  /**
   * Each of the four message states defaults to null when no messages of that kind are set.
   */
  public void setErrorState(MessageState pErrorState)
  {
    mErrorState = pErrorState; 
  }
  
  public MessageState getErrorState()
  {
    return mErrorState;
  }
  
  /**
   * The set of warning messages that should be displayed to the end user upon
   * receiving this information.
   */
  private MessageState mWarningState;
  
  public void setWarningState(MessageState pWarningState)
  {
    mWarningState = pWarningState; 
  }
  
  public MessageState getWarningState()
  {
    return mWarningState;
  }
  
  /**
   * The set of success messages that should be displayed to the end user upon
   * receiving this information.
   */
  private MessageState mSuccessState;
  
  public void setSuccessState(MessageState pSuccessState)
  {
    mSuccessState = pSuccessState; 
  }
  
  public MessageState getSuccessState()
  {
    return mSuccessState;
  }

  /**
   * The set of informational messages that should be displayed to the end user upon
   * receiving this information.
   */
  private MessageState mInformationState;
  
  public void setInformationState(MessageState pInformationState)
  {
    mInformationState = pInformationState; 
  }
  
  public MessageState getInformationState()
  {
    return mInformationState;
  }  
}
