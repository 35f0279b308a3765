package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  This class implements the expression state. This represents the state of the expression 
 *  including the structure of the expression
 *
 *
 **/
public class ExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/ExpressionState.java#4 $$Change: 1179550 $";

	/**
	 *
	 * Constructor
	 *
	 * @param pExpression the Expression that should be
	 *                    bound to.
	 * @param pDeep if true, recreate the entire expression object hierarchy.  Otherwise
	 *              just flatten the expression.
	 **/
	public ExpressionState(Expression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
	{
		mExpression = pExpression;

		// The construct state comes from the factory so a customised subclass can be plugged in.
		// Any failure is rethrown unchecked with the expression identifier and construct name.
		try {
			// This creates the default construct state or the customized construct state based on what integrator has plugin in for the expression
			mConstruct = pFactory.createExpressionConstructState(pExpression.getConstruct());
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error creating the expression construct state for ["+pExpression.getIdentifier()+", "+pExpression.getConstruct().getName()+"]", e);
		}
	
		mIdentifier = mExpression.getIdentifier();
		
		if (pExpression.getParent() != null) {
			// Only the parent's identifier is kept; the constructor never sets mParent, which
			// stays null until setParent is called.
			mParentId = pExpression.getParent().getIdentifier();
		}

		mText = pExpression.getText();
		if (pExpression instanceof ExpressionImpl)
		{
		  // Only ExpressionImpl exposes an enabled flag; any other expression is reported as not
		  // disabled.
		  mDisabled = !((ExpressionImpl) mExpression).isEnabled();
		}

    // Deep states hold a full child tree built through the factory, so each child is whatever
    // subclass the factory picks. Shallow states keep mElements null.
    if (pDeep) {
    	mElements = new ArrayList<ExpressionState>();
    	Iterator iter = pExpression.getElements().iterator();
    	while(iter.hasNext()) {
    		Expression expr = (Expression) iter.next();
        try
        {
          // pDeep is passed on, so the whole subtree is built recursively. The first child that
          // fails aborts the whole construction.
          mElements.add(pFactory.createExpressionState(expr, pDeep));
        }
        catch(Exception e)
        {
          throw new RuntimeException("Error creating the expression state for ["+expr.getIdentifier()+", "+expr.getConstruct().getName()+"]", e);
        }
    	}
    }
    else {
    	mElements = null;
    }
	}

	private ExpressionConstructState mConstruct;
  
	public ExpressionConstructState getConstruct()
	{
	  return mConstruct;
	}
	
	public void setConstruct(ExpressionConstructState pConstruct)
	{
		this.mConstruct = pConstruct;
	}
	/**
	 * Local Expression needed for internal processing
	 */
	private Expression mExpression;

  private String mIdentifier = null;

  /**
   *
   *@return identifier
   */
  public String getIdentifier(){
    return mIdentifier;
  }

  /**
   *
   *@param pIdentifier the identifier string to set
   */
  public void setIdentifier(String pIdentifier){
    this.mIdentifier = pIdentifier;
  }

	/**
	 * Starts as an empty list; the constructor never fills it.
	 */
	private List<TerminalExpressionState> mLeadingTerminals = new ArrayList<TerminalExpressionState>();

	/**
	 *
	 *@return Leading terminals value
	 */
	public List<TerminalExpressionState> getLeadingTerminals(){
	  return mLeadingTerminals;
	}

	/**
	 *
	 *@param pLeadingTerminals the Leading terminals value to set
	 */
	public void setLeadingTerminals(List<TerminalExpressionState> pLeadingTerminals){
	  this.mLeadingTerminals = pLeadingTerminals;
	}
  
	/**
	 * Contains the identifier of the parent for this expression.
	 * If this expression doesn't have a parent, then this value is null
	 */
	private String mParentId = null;

	/**
	 * Getter for property parentId.
	 * @return Value of property parentId.
	 */
	public String getParentId() {
    return mParentId;
	}

	/**
	 * Setter for property parentId.
	 * @param pParentId to set for parent
	 */
	public void setParentId(String pParentId){
	  this.mParentId = pParentId;
	}

	private ExpressionState mParent = null;
	
	public ExpressionState getParent() {
	  return mParent;
	}
	
	public void setParent(ExpressionState pParent) {
		this.mParent = pParent;
	}

  /**
   * A shallow state's null element list counts as zero elements.
   */
  public int getNumElements() {
    if (mElements == null) {
      return 0;
    }
    else {
      return (mElements.size());
    }
  }
	
	/**
	 * Contains the set of elements for this expression.
	 * Only built when the state is created deep; otherwise null.
	 */
	private List<ExpressionState> mElements = null;

	/**
	 * Getter for property elements.
	 * @return Value of property elements.
	 */
	public List<ExpressionState> getElements() {
    return mElements;
	}

	/**
	 * Setter for property elements.
	 * @param pElements set of expressions
	 */
	public void setElements(List<ExpressionState> pElements){
	  mElements = pElements;
	}

	/**
	 * Contains the flattened expression text for this expression.
	 */
	private String mText = null;

	/**
	 * Getter for property text.
	 * @return Value of property text.
	 */
	public String getText() {
    return mText;
	}

	/**
	 * Setter for property text.
	 * @param pText
	 */
	public void setText(String pText){
	  this.mText = pText;
	}

	/**
	 * A boolean flag indicating if the expression is disabled.
	 */
	private boolean mDisabled = false;

	/**
	 * Getter for property disabled.
	 * @return Value of property disabled.
	 */
	public boolean getDisabled() {
    return mDisabled;
	}

	/**
	 * Setter for property disabled.
	 * @param pDisabled
	 */
	public void setDisabled(boolean pDisabled) {
		this.mDisabled = pDisabled;
	}

}
