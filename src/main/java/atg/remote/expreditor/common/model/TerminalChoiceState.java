package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.TerminalChoice;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TerminalSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This class when instantiated with a TerminalExpression builds the
 * TerminalChoice for it and the expression states of its terminals.
 */
public class TerminalChoiceState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TerminalChoiceState.java#4 $$Change: 1179550 $";



  /**
   * TerminalChoice Expression for this TerminalExpression
   */
  private TerminalChoice mTerminalChoice = null;

  /**
   * Construct a TerminalChoice instance based on the TerminalExpression. This also creates
   * state objects for its terminals.
   *
   * @param pExpression Expression that should be
   *                    bound to.
   **/
  public TerminalChoiceState(TerminalExpression pExpression, ExpressionStateFactory pFactory)
  {
    // The layout getters below all read from this TerminalChoice.
    mTerminalChoice = new atg.ui.expreditor.TerminalChoice(pExpression);
    TerminalSet ts = mTerminalChoice.getTerminals();
    mTerminalSize = (ts != null) ? ts.getSize() : 0;
    // Only more than one terminal counts as a real choice; a single terminal gives false.
    mHasTerminals = ts != null && mTerminalSize > 1;
    if (ts != null) {
      mTerminals = new ArrayList<ExpressionState>();
      // Terminal states are always built shallow, so their element lists are null. A failure on
      // any terminal aborts construction with its identifier and construct name.
      for (Enumeration e = ts.getTerminals(); e.hasMoreElements();) {
    	Expression expr = (Expression) e.nextElement();
        try{
			mTerminals.add(pFactory.createExpressionState(expr, false));
        }
        catch(Exception err)
        {
          throw new RuntimeException("Error creating the expression state for terminals"+
                                     " expr=["+expr.getIdentifier()+", "+expr.getConstruct().getName()+"]"
                                     , err);
        }

      }
    }


  }


  /**
   * This boolean contains a flag indicating if the contruct has more than one terminal.
   */
  private boolean mHasTerminals = false;

  /**
   *
   *@return hasTerminals
   */
  public boolean isHasTerminals(){
    return mHasTerminals;
  }

  /**
   *
   *@param pHasTerminals boolean value
   */
  public void setHasTerminals(boolean pHasTerminals){
    // Independent of mTerminalSize and mTerminals; setting it changes neither.
    this.mHasTerminals = pHasTerminals;
  }

  /**
   * Getter for property nonTrivial.
   * @return Value of property nonTrivial.
   */
  public boolean isNonTrivial()
  {
    // Read live from the TerminalChoice. The matching setters for this and the section and newline
    // flags ignore their argument, so these values cannot be overridden.
    return mTerminalChoice.isNonTrivial();
  }

  /**
   *@param pNonTrivial of type boolean
   */
  public void setNonTrivial(boolean pNonTrivial){
    // no-op
  }
  /**
   * Getter for property startSection.
   * @return Value of property startSection.
   */
  public boolean isStartSection() {
    return mTerminalChoice.isStartSection();
	}

  /**
   *@param pStartSection of type boolean
   */
  public void setStartSection(boolean pStartSection){
    // no-op
  }

	/**
	 * Getter for property endSection.
	 * @return Value of property endSection.
	 */
	public boolean isEndSection() {
	  return mTerminalChoice.isEndSection();
	}

  /**
   *@param pEndSection of type boolean
   */
  public void setEndSection(boolean pEndSection){
    // no-op
  }

	/**
	 * Getter for property newLine.
	 * @return Value of property newLine.
	 */
	public boolean isNewLine() {
	  return mTerminalChoice.isNewLine();
	}

  /**
   *@param pNewLine of type boolean
   */
  public void setNewLine(boolean pNewLine){
    // no-op
  }

  private int mTerminalSize = 0;

  /**
   *
   *@return terminalSize
   */
  public int getTerminalSize(){
    return mTerminalSize;
  }

  /**
   *
   *@param pTerminalSize of type int
   */
  public void setTerminalSize(int pTerminalSize){
    // Overwriting the size does not change hasTerminals or the terminals list.
    this.mTerminalSize = pTerminalSize;
  }


  private List<ExpressionState> mTerminals = null;

  /**
   *
   *@return terminals
   */
  public List<ExpressionState> getTerminals(){
    // setTerminals ignores its argument, so this is always the list built in the constructor.
    return mTerminals;
  }

  /**
   *
   *@param pTerminals List value
   */
  public void setTerminals(List<ExpressionState> pTerminals){
	// no-op
  }
 


}
