package atg.remote.expreditor.common.model;

/**
 *  This class is to hold flex specific data that might be needed for a particular
 *  flex client.  For instance, it includes the context_id value
 *
 */
public class FlexExpressionEditorContextState {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/FlexExpressionEditorContextState.java#4 $$Change: 1179550 $";

	/**
	 * Carried unchanged for the Flex client; this class holds values only and has no behaviour.
	 */
	private String mContextId;

  /**
   *
   *@return context_id
   */
  public String getContextId(){
    return mContextId;
  }

  /**
   *
   *@param pContextId the Context ID string to set
   */
  public void setContextId(String pContextId){
    this.mContextId = pContextId;
  }
	
	/**
	 * Defaults to false until set.
	 */
	private boolean mDebug = false;

	/**
	 * @return the debug flag
	 */
	public boolean getDebug() {
		return mDebug;
	}

	/**
	 * @param pDebug the Debug to set
	 */
	public void setDebug(boolean pDebug) {
		this.mDebug = pDebug;
	}



}
