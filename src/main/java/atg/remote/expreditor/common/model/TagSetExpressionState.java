package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.web.expreditor.TagSetExpression;

/**
 * This class implements the tagset expression state.
 * This extends the default TokenExpressionState and add
 * custom code for the tagset expression object.
 */
public class TagSetExpressionState
  extends TokenExpressionState
{
  public static final String
    CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TagSetExpressionState.java#2 $$Change: 1180345 $";

  /**
   * The tags are read once, on top of the token fields set up by the superclass.
   */
  public TagSetExpressionState(TagSetExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
  {
    super(pExpression, pFactory, pDeep);
    // setTags stores the array it is given without copying it.
    setTags(pExpression.getTags());
  }

  /**
   * List of defined tagset names.
   */
  private String[] mTags;

  public String[] getTags(){
    return mTags;
  }

  public void setTags(String[] pTags){
    this.mTags = pTags;
  }

}
