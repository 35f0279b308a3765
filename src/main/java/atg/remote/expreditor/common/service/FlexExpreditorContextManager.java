package atg.remote.expreditor.common.service;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.ui.expreditor.Expression;
import atg.web.expreditor.ExpressionModel;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Keeps the Expression Editor contexts, keyed by context identifier.
 */
public class FlexExpreditorContextManager extends GenericService {

	/**
	 * Class version string.
	 */
	public static final String CLASS_VERSION = 
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/service/FlexExpreditorContextManager.java#4 $$Change: 1179550 $";
	
	/**
	 * Reference to the resources.
	 */
	private static final String MY_RESOURCE_NAME = "atg.remote.expreditor.Resources";

	/**
	 * Resources.
	 */
	protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, 
	                                                                           LangLicense.getLicensedDefault());

	/**
	 * Collection of Expression Editor contexts.
	 */
	protected Map<String, FlexExpreditorContext> mExpeditorContexts = null;

	/**
	 * Initializes the FlexExpreditorContext with the top-level ExpressionModel.
	 * @param pContextId Expression Editor context identifier to which the
	 * ExpressionModel is associated.
	 * @param pExpressionModel ExpressionModel.
     * @throws FlexExpressionEditorException if the context identifier is blank.
	 */
	public void initExpreditorContext (String pContextId, ExpressionModel pExpressionModel) throws FlexExpressionEditorException {

		// Reject a blank id before anything is stored; the rejected id is passed into the message
		// arguments so the error text can show it.
		if (StringUtils.isBlank(pContextId)) {
			Object[] args = { pContextId };
			String msg = ResourceUtils.getMsgResource("context.invalidId", MY_RESOURCE_NAME, sResourceBundle, args);
			throw new FlexExpressionEditorException(msg);
		}

		// The map is created lazily on the first valid registration, so before that both lookup
		// and removal must treat a null map as "no contexts".
		if (mExpeditorContexts == null) {
			mExpeditorContexts = new HashMap<String, FlexExpreditorContext>();
		}

		FlexExpreditorContext ctx = mExpeditorContexts.get(pContextId);

		// The first registration for an id wins. A later call with the same id keeps the existing
		// context and its model, and the new model is discarded.
		if (ctx != null) {
			// There's already a context for this id - ignore the new one.
			return;
		}

		// The context is built only after the duplicate check, so a repeated init does not
		// construct a new context.
		ctx = new FlexExpreditorContext(pExpressionModel);
		mExpeditorContexts.put(pContextId, ctx);

		return;
	}

	/**
	 * Initializes the FlexExpreditorContext with the top-level Expression.
	 * @param pContextId Expression Editor context identifier to which the 
	 * top-level Expression is associated.
	 * @param pRootExpression Root Expression.
     * @throws FlexExpressionEditorException if the context identifier is blank.
	 */
	public void initExpreditorContext (String pContextId, Expression pRootExpression) throws FlexExpressionEditorException {

		if (StringUtils.isBlank(pContextId)) {
			Object[] args = { pContextId };
			String msg = ResourceUtils.getMsgResource("context.invalidId", MY_RESOURCE_NAME, sResourceBundle, args);
			throw new FlexExpressionEditorException(msg);
		}

		if (mExpeditorContexts == null) {
			mExpeditorContexts = new HashMap<String, FlexExpreditorContext>();
		}

		FlexExpreditorContext ctx = mExpeditorContexts.get(pContextId);

		// Same rule as the ExpressionModel variant: the first context registered for an id is kept
		// and the new root expression is ignored.
		if (ctx != null) {
			// There's already a context for this id - ignore the new one.
			return;
		}

		ctx = new FlexExpreditorContext(pRootExpression);
		mExpeditorContexts.put(pContextId, ctx);

		return;
	}

	/**
	 * Returns the FlexExpreditorContext.
	 * @param pContextId Expression Editor context identifier associated to the
	 * FlexExpreditorContext to be returned.
	 * @return Returns the FlexExpreditorContext associated to the context identifier.
	 */
	public FlexExpreditorContext getExpreditorContext(String pContextId) {
		// Returns null both before any context was ever registered and for an unknown id; callers
		// cannot tell the two cases apart.
		if (mExpeditorContexts == null) {
			return null;
		}
		return mExpeditorContexts.get(pContextId);
	}

	/**
	 * Removes a FlexExpreditorContext from the collection of Expression 
	 * Editor contexts.
	 * @param pContextId Expression Editor context identifier associated to the
	 * FlexExpreditorContext to be removed.
	 * @return Returns true if a FlexExpreditorContext was removed. Return false
	 * if no such context exists.     
	 */
	public boolean removeExpreditorContext(String pContextId) {
		// Returns false when nothing was ever registered, the same as for an unknown id.
		if (mExpeditorContexts != null) {
			return (mExpeditorContexts.remove(pContextId) != null);
		}
		return false;
	}
}
