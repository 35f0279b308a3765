package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.ConstructImpl;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class implements the expression constuct state. User can override the default
 *  implementation of this to provide a more detailed construct information
 *  to their own flex client to override the default implementation.
 *
 *
 **/
public class ExpressionConstructState {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/ExpressionConstructState.java#4 $$Change: 1179550 $";

	/**
	 *  Constructor
	 *
	 *
	 * @param pConstruct the construct object
	 **/
  public ExpressionConstructState(Construct pConstruct, ExpressionStateFactory pFactory, boolean pDeep)
  {
    // Only the name and description are copied here. Editor and expression class names stay null
    // and attributes stay an empty map. A null construct leaves the name and description null too.
    mConstruct = pConstruct;

    if (mConstruct != null) {
      mName = mConstruct.getName();
      mDescription = mConstruct.getDescription();
    }
  }
  /**
   * Overloads are chosen at compile time. A ConstructImpl passed through a Construct-typed
   * reference takes the constructor above and gets no editor or expression mapping.
   */
  public ExpressionConstructState(ConstructImpl pConstruct, ExpressionStateFactory pFactory, boolean pDeep)
  {
    mConstruct = pConstruct;

    if (mConstruct != null) {
      mName = mConstruct.getName();
      mDescription = mConstruct.getDescription();
      
      // Now get the class names
      Class editorClass = pConstruct.getEditorClass();
      // See if we have a mapped editor type
      String mappedEditorName = pFactory.findFlexMappingClassForExpressionEditor(editorClass);
      // The explicit mapping wins; the configured editor type is used only when no mapping exists
      // for the editor class.
      if (mappedEditorName == null) {
    	  // Otherwise fall back to the configured editor type
    	  mappedEditorName = pFactory.getFlexExpressionEditorType(editorClass);
      }
      setEditorClassName(mappedEditorName);
      
      Class exprClass = pConstruct.getExpressionClass();
      String mappedExprName = pFactory.findFlexMappingClassForExpression(exprClass);
      // Unlike the editor name there is no fallback here; whatever the factory returns is stored
      // as is.
      setExpressionClassName(mappedExprName);
      
      // Now add all of the attributes
      Map attrs = pConstruct.getAttributes();
      if (mConstructAttributes == null) {
    	  mConstructAttributes = new HashMap();
      }
      // Entries are copied into this state's own map. Adding or removing keys on the construct's
      // map afterwards does not change this one.
      if (attrs != null && !attrs.isEmpty()) {
    	  mConstructAttributes.putAll(attrs);
      }
      else {
    	  // Just clear them out
    	  mConstructAttributes.clear();
      }
    }
  }
	
  
  private Construct mConstruct;

  /**
   * Starts empty, so getConstructAttributes returns a non-null map unless the setter is given
   * null.
   */
  private Map mConstructAttributes = new HashMap();
  
  public Map getConstructAttributes(){
    return mConstructAttributes;
  }

  public void setConstructAttributes(Map pConstructAttributes){
    this.mConstructAttributes = pConstructAttributes;
  }
  
  private String mName;

  /**
   *
   *@return       The Name value
   */
  public String getName(){
    return mName;
  }

  /**
   *
   *@param pName the name to be set
   */
  public void setName(String pName){
    this.mName = pName;
  }

  
  private String mDescription;

  /**
   *
   *@return       The Description value
   */
  public String getDescription(){
    return mDescription;
  }

  /**
   *
   *@param pDescription the mDescription to set
   */
  public void setDescription(String pDescription){
    this.mDescription = pDescription;
  }

  private String mEditorClassName;

  /**
   * 
   * If the editor name has been mapped, we stored it here
   * @return the mapped editor name
   */
	public String getEditorClassName() {
		return mEditorClassName;
	}
	/**
	 * Sets the mapped name on the expression state
	 * 
	 * @param pEditorClassName
	 */
	public void setEditorClassName(String pEditorClassName) {
		mEditorClassName = pEditorClassName;
	}


  private String mExpressionClassName;

  /**
   * 
   * If the expression class name has been mapped, we stored it here
   * @return the mapped expression class name
   */
	public String getExpressionClassName() {
		return mExpressionClassName;
	}
	/**
	 * Sets the mapped name on the expression state
	 * 
	 * @param pExpressionClassName
	 */
	public void setExpressionClassName(String pExpressionClassName) {
		mExpressionClassName = pExpressionClassName;
	}


}
