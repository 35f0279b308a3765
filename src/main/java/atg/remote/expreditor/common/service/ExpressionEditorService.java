package atg.remote.expreditor.common.service;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.remote.expreditor.common.model.ExpressionState;
import atg.remote.expreditor.common.model.FlexExpressionEditorContextState;
import atg.remote.expreditor.common.model.TerminalEditor;
import atg.service.dynamo.LangLicense;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionImpl;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.TerminalChoice;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.dynamo.DateTokenExpression;
import atg.web.expreditor.ExpressionModel;
import atg.web.expreditor.TagSetExpression;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The service behind the Flex expression editor. Each editor is a context,
 * kept by the context manager under a generated id, that holds the root
 * expression being edited. The client reads the expression tree as states,
 * opens terminal editors, chooses alternatives and sets values; the find
 * reads the root expression back when it searches.
 */
public class ExpressionEditorService extends GenericService {

  private static final String MY_RESOURCE_NAME = "atg.remote.expreditor.Resources";

  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                             LangLicense.getLicensedDefault());

  /** The key of the debug flag in the parameters of initializeExpressionEditor. */
  public static final String PARAM_DEBUG = "debug";

  /** The key of the root expression in the parameters of initializeExpressionEditor. */
  public static final String PARAM_ROOT_EXPRESSION = "rootExpression";

  /** The key of an expression model in the parameters of initializeExpressionEditor. */
  public static final String PARAM_EXPRESSION_MODEL = "expressionModel";

  private static final AtomicLong sContextCounter = new AtomicLong();

  private FlexExpreditorContextManager mContextManager;

  /**
   * The manager of the editor contexts (one per session).
   */
  public FlexExpreditorContextManager getContextManager() {
    return mContextManager;
  }

  public void setContextManager(FlexExpreditorContextManager pContextManager) {
    mContextManager = pContextManager;
  }

  private ExpressionStateFactory mExpressionStateFactory;

  /**
   * The factory of the states sent to the client.
   */
  public ExpressionStateFactory getExpressionStateFactory() {
    return mExpressionStateFactory;
  }

  public void setExpressionStateFactory(ExpressionStateFactory pExpressionStateFactory) {
    mExpressionStateFactory = pExpressionStateFactory;
  }

  //---------------------------------------------------------------------
  // editor contexts
  //---------------------------------------------------------------------

  /**
   * Opens an editor for the root expression (key "rootExpression") or the
   * expression model (key "expressionModel") of the parameters.
   *
   * @return the editor's context id and debug flag
   */
  public FlexExpressionEditorContextState initializeExpressionEditor(Map<String, Object> pParams)
    throws FlexExpressionEditorException {
    if (getContextManager() == null) {
      throw new FlexExpressionEditorException("No contextManager configured for " + getAbsoluteName());
    }
    Object root = pParams == null ? null : pParams.get(PARAM_ROOT_EXPRESSION);
    Object model = pParams == null ? null : pParams.get(PARAM_EXPRESSION_MODEL);
    String contextId = "expreditor" + sContextCounter.incrementAndGet();
    if (root instanceof Expression) {
      getContextManager().initExpreditorContext(contextId, (Expression) root);
    }
    else if (model instanceof ExpressionModel) {
      getContextManager().initExpreditorContext(contextId, (ExpressionModel) model);
    }
    else {
      throw new FlexExpressionEditorException("No root expression or expression model to edit");
    }
    Object debug = pParams.get(PARAM_DEBUG);
    FlexExpressionEditorContextState state = new FlexExpressionEditorContextState();
    state.setContextId(contextId);
    state.setDebug(Boolean.TRUE.equals(debug) || "true".equals(String.valueOf(debug)));
    if (isLoggingDebug()) {
      logDebug("initialized expression editor " + contextId);
    }
    return state;
  }

  /**
   * Returns the root expression of an editor.
   *
   * @throws FlexExpressionEditorException if there is no such editor
   */
  public Expression getRootExpressionForContextId(String pContextId) throws FlexExpressionEditorException {
    return getContext(pContextId).getRootExpression();
  }

  /**
   * Closes an editor.
   *
   * @return true if there was such an editor
   */
  public boolean removeExpressionEditor(String pContextId) {
    if (getContextManager() == null) {
      return false;
    }
    return getContextManager().removeExpreditorContext(pContextId);
  }

  //---------------------------------------------------------------------
  // client operations
  //---------------------------------------------------------------------

  /**
   * Returns the state of the whole expression tree of an editor.
   */
  public ExpressionState getExpressionState(String pContextId) throws FlexExpressionEditorException {
    return getExpressionStateFactory().createExpressionState(getRootExpressionForContextId(pContextId), true);
  }

  /**
   * Returns the editor of one terminal: its state, the alternatives it may
   * be replaced with, and the Flex component that edits it.
   */
  public TerminalEditor getTerminalEditor(String pContextId, String pExpressionId)
    throws FlexExpressionEditorException {
    Expression expression = getExpression(pContextId, pExpressionId);
    if (!(expression instanceof TerminalExpression)) {
      throw new FlexExpressionEditorException(message("expression.notTerminal", pExpressionId));
    }
    return new TerminalEditor((TerminalExpression) expression, getExpressionStateFactory());
  }

  /**
   * Chooses an alternative: for a choice, the alternative at the index; for
   * a terminal, the alternative at the index of the terminal choice it
   * stands in.
   *
   * @return the state of the whole tree
   */
  public ExpressionState chooseAlternative(String pContextId, String pExpressionId, int pIndex)
    throws FlexExpressionEditorException {
    Expression expression = getExpression(pContextId, pExpressionId);
    boolean chosen = false;
    if (expression instanceof ChoiceExpression) {
      ChoiceExpression choice = (ChoiceExpression) expression;
      if (pIndex >= -1 && pIndex < choice.getChoices().size()) {
        choice.setChoice(pIndex);
        chosen = true;
      }
    }
    else if (expression instanceof TerminalExpression) {
      chosen = new TerminalChoice((TerminalExpression) expression).choose(pIndex);
    }
    if (!chosen) {
      throw new FlexExpressionEditorException(message("expression.choice.invalid", pExpressionId, pIndex));
    }
    return getExpressionState(pContextId);
  }

  /**
   * Sets the value of a terminal from text: a literal converts it, a date
   * token parses it with the factory's date format, a tag set splits it at
   * commas, other terminals (tokens, item sets) take it as it is.
   *
   * @return the state of the whole tree
   */
  public ExpressionState setExpressionValue(String pContextId, String pExpressionId, String pValue)
    throws FlexExpressionEditorException {
    Expression expression = getExpression(pContextId, pExpressionId);
    if (expression instanceof LiteralExpression) {
      ((LiteralExpression) expression).setValueAsText(pValue);
    }
    else if (expression instanceof DateTokenExpression) {
      if (pValue == null || pValue.trim().length() == 0) {
        ((DateTokenExpression) expression).setValue(null);
      }
      else {
        try {
          SimpleDateFormat format = new SimpleDateFormat(getExpressionStateFactory().getDateFormatString());
          ((DateTokenExpression) expression).setValue(format.parse(pValue.trim()));
        }
        catch (ParseException e) {
          throw new FlexExpressionEditorException(message("expression.value.invalid", pValue, pExpressionId), e);
        }
      }
    }
    else if (expression instanceof TagSetExpression) {
      ((TagSetExpression) expression).setTags(pValue == null ? null : pValue.split(","));
    }
    else if (expression instanceof TerminalExpression) {
      ((TerminalExpression) expression).setValue(pValue);
    }
    else {
      throw new FlexExpressionEditorException(message("expression.notTerminal", pExpressionId));
    }
    return getExpressionState(pContextId);
  }

  /**
   * Enables or disables an expression (a disabled expression is not
   * validated).
   *
   * @return the state of the whole tree
   */
  public ExpressionState setExpressionEnabled(String pContextId, String pExpressionId, boolean pEnabled)
    throws FlexExpressionEditorException {
    Expression expression = getExpression(pContextId, pExpressionId);
    if (expression instanceof ExpressionImpl) {
      ((ExpressionImpl) expression).setEnabled(pEnabled);
    }
    return getExpressionState(pContextId);
  }

  //---------------------------------------------------------------------
  // helpers
  //---------------------------------------------------------------------

  /**
   * Returns the context of an editor.
   *
   * @throws FlexExpressionEditorException if there is no such editor
   */
  protected FlexExpreditorContext getContext(String pContextId) throws FlexExpressionEditorException {
    FlexExpreditorContext context = getContextManager() == null ? null
        : getContextManager().getExpreditorContext(pContextId);
    if (context == null) {
      throw new FlexExpressionEditorException(message("context.notFound", pContextId));
    }
    return context;
  }

  /**
   * Returns an expression of an editor's tree.
   *
   * @throws FlexExpressionEditorException if there is no such editor or expression
   */
  protected Expression getExpression(String pContextId, String pExpressionId) throws FlexExpressionEditorException {
    Expression expression = getContext(pContextId).findExpression(pExpressionId);
    if (expression == null) {
      throw new FlexExpressionEditorException(message("expression.notFound", pExpressionId, pContextId));
    }
    return expression;
  }

  private static String message(String pKey, Object... pArgs) {
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, pArgs);
  }
}
