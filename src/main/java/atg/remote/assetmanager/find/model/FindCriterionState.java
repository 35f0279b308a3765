package atg.remote.assetmanager.find.model;

/**
 * This class provides a serializable to hold data needed in
 * each Find criterion.
 */
public class FindCriterionState {
  /**
   * Data for one find criterion, placed in order by its index. FindExpreditorCriterionState
   * extends it with expression editor fields.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindCriterionState.java#4 $$Change: 1179550 $";
  
  //-----------------------------------
  /**
   * The id of this criterion.
   */
  private String mId;

  public String getId () 
  {
    return mId;
  }

  public void setId(String pId)
  {
    mId = pId;
  }

  //-----------------------------------
  /**
   * The id of this criterion's parent.
   */
  private String mParentId;

  public String getParentId () 
  {
    return mParentId;
  }

  public void setParentId(String pParentId)
  {
    mParentId = pParentId;
  }
  
  //-----------------------------------
  /**
   * The position of this criterion in the ordering of the criteria.
   */
  private int mIndex;

  public int getIndex()
  {  
    return mIndex;
  }
  
  /**
   * The index defaults to 0, so criteria never given an index all share position 0.
   */
  public void setIndex(int pIndex)
  {
    mIndex = pIndex;
  }

  //-----------------------------------
  /**
   * Stores the name of the component for the find criterion. 
   */
  private String mComponentName;

  public String getComponentName()
  {
    return mComponentName;
  }

  public void setComponentName(String pComponentName)
  {
    mComponentName = pComponentName;
  }
}
