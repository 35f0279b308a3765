package atg.remote.assetmanager.find.model;

import atg.remote.expreditor.common.model.FlexExpressionEditorContextState;

/**
 * This object contains the state information required to display the find
 * expression editor.
 */
public class FindExpressionEditorState 
{
  /**
   * Pairs an expression editor context with the criterion it edits. Both start as null until set.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindExpressionEditorState.java#4 $$Change: 1179550 $";
  //----------------------------------------
  /**
   * The expression editor context state.
   */
  private FlexExpressionEditorContextState mExpressionEditor = null;

  public FlexExpressionEditorContextState getExpressionEditor()
  {
    return mExpressionEditor;
  }

  public void setExpressionEditor(FlexExpressionEditorContextState pExpressionEditor)
  {
    mExpressionEditor = pExpressionEditor;
  }
  
  //----------------------------------------
  /**
   * The find expression editor criterion.
   */
  private FindExpreditorCriterionState mCriterion = null;
  
  /**
   * Typed as FindExpreditorCriterionState, so only expression editor criteria can be held here.
   */
  public FindExpreditorCriterionState getCriterion()
  {
    return mCriterion;
  }

  public void setCriterion(FindExpreditorCriterionState pCriterion)
  {
    mCriterion = pCriterion;
  }

}
