package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.web.expreditor.targeting.RepositoryItemSetExpression;

/**
 *  This class implements the repositoryitemset expression state.
 *  This extends the default TerminalExpressionState and add
 *  custom code for the repositoryitemset expression object.
 *
 **/
public class RepositoryItemSetExpressionState extends TerminalExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/RepositoryItemSetExpressionState.java#4 $$Change: 1179550 $";

  /**
   * Constructor
   *
   * @param pExpression the repository item set expression to bind to
   **/
  public RepositoryItemSetExpressionState(RepositoryItemSetExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
  {
    // The item set settings are copied once here; later changes to the expression are not
    // reflected in this state.
    super(pExpression, pFactory, pDeep);

    mItemSetItemType = pExpression.getItemSetItemType();
    mItemSetRepository = pExpression.getItemSetRepository();
    // The value is cast to String, so the expression must hold the selected ids as one string or
    // null. Any other type throws ClassCastException here.
    mSelectedItemIds = (String) pExpression.getValue();
    mAllowMulti = pExpression.allowMulti();
    // Stored as the string the expression returns; no class is loaded here.
    mRetriever = pExpression.getRetrieverClass();
  }

  private String mItemSetItemType;

  /**
   * @return the mItemSetItemType
   */
  public String getItemSetItemType()
  {
    return mItemSetItemType;
  }

  /**
   *  @param pItemSetItemType the mItemSetItemType to set
   */
  public void setItemSetItemType(String pItemSetItemType)
  {
    this.mItemSetItemType = pItemSetItemType;
  }

  private String mSelectedItemIds;

  /**
   * @return the mSelectedItemIds
   */
  public String getSelectedItemIds()
  {
    return mSelectedItemIds;
  }

  /**
   *  @param pSelectedItemIds the mSelectedItemIds to set
   */
  public void setSelectedItemIds(String pSelectedItemIds)
  {
    this.mSelectedItemIds = pSelectedItemIds;
  }

  private String mItemSetRepository;

  /**
   * @return the mItemSetRepository
   */
  public String getItemSetRepository()
  {
    return mItemSetRepository;
  }

  /**
   *  @param pItemSetRepository the mItemSetRepository to set
   */
  public void setItemSetRepository(String pItemSetRepository)
  {
    this.mItemSetRepository = pItemSetRepository;
  }

  /**
   * Defaults to false until the constructor copies the expression's flag.
   */
  private boolean mAllowMulti = false;

  /**
   * @return the mAllowMulti
   */
  public boolean getAllowMulti()
  {
    return mAllowMulti;
  }

  /**
   *  @param pAllowMulti the mAllowMulti to set
   */
  public void setAllowMulti(boolean pAllowMulti)
  {
    this.mAllowMulti = pAllowMulti;
  }

  private String mRetriever = null;
  /**
   *
   *@return retriever class
   */
  public String getRetriever(){
    return mRetriever;
  }

  /**
   *
   *@param pRetriever the retriever string to set
   */
  public void setRetriever(String pRetriever){
    this.mRetriever = pRetriever;
  }

}
