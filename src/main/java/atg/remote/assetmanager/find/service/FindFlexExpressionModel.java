package atg.remote.assetmanager.find.service;

import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.IncludesAnyQuery;
import atg.adapter.gsa.query.IncludesQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.NullMultiQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.find.model.FindAssetState;
import atg.remote.assetmanager.find.model.FindExpreditorCriterionState;
import atg.remote.assetmanager.find.model.FindExpressionEditorState;
import atg.remote.assetmanager.find.model.FindQueryOptionState;
import atg.remote.assetmanager.find.model.FindSiteFilterType;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.toolbar.service.filters.Filter;
import atg.remote.expreditor.common.model.FlexExpressionEditorContextState;
import atg.remote.expreditor.common.service.ExpressionEditorService;
import atg.remote.expreditor.common.service.FlexExpressionEditorException;
import atg.repository.ContextFilteringRule;
import atg.repository.ContextFilteringRules;
import atg.repository.GlobalContextType;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.targeting.RepositoryTargeter;
import atg.targeting.TargetingValidationException;
import atg.targeting.ValidateableTargeter;
import atg.targeting.rules.RuleException;
import atg.targeting.rules.RuleTree;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.ExpressionImpl;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.ExpressionValidator;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.targeting.RuleBuilder;
import atg.web.expreditor.ConstructService;
import atg.web.expreditor.ExpressionModelException;
import atg.web.expreditor.JspExpressionContext;
import atg.web.expreditor.targeting.JspTargetingExpressionContext;
import atg.web.expreditor.targeting.TargetedRuleBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This service manages unconstrained expressions (filter text, default
 * query text, site filter and the find-all expression) and constrained
 * expressions (the advanced criteria), and builds repository queries
 * from them.
 */
public class FindFlexExpressionModel 
extends GenericService
implements RepositoryTargeter, ValidateableTargeter {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindFlexExpressionModel.java#5 $$Change: 1190177 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------
  
  /**
   * This is the expression for using the filter-as-you-type text to filter
   * the search results down.
   */
  private Expression mFilterTextExpression = null;

  /**
   * This is the expression for filtering the search results down to only
   * those items which are contained in active site configurations.
   */
  private Expression mSiteFilterExpression = null;
  
  /**
   * This is the expression used for default text queries matching the ID or
   * the name of an item.
   */
  private Expression mIdOrNameExpression = null;
  
  private Expression mIdExpression = null;
  
  private Expression mIdFilterExactExpression = null;
  
  /**
   * This is the expression used for matching all assets in the repository, when
   * nothing else constrains the search. It is used by createQuery to declare
   * a 'find-all' type of search.
   */
  private Expression mUnconstrainedExpression = null;
  
  /**
   * This is the list of constrained expressions, the advanced criteria.
   * It is cleared by reset().
   */
  private List<Expression> mConstrainedExpressions = null;
  
  /** Name of the id Expression */
  private String mIdExpressionConstruct;

  /**
   * @return the IdExpression construct
   */
  public String getIdExpressionConstruct() {return mIdExpressionConstruct; }
  
  /**
   * Set the IdExpression construct
   */
  public void setIdExpressionConstruct(String pIdExpressionConstruct){ mIdExpressionConstruct=pIdExpressionConstruct; }
  
  /** Name of the Exact ID match expression */
  private String mIdFilterExactExpressionConstruct;
  
  /**
   * @return the mIdFilterExactExpressionConstruct construct 
   */
  public String getIdFilterExactExpressionConstruct() {return mIdFilterExactExpressionConstruct; }
  
  /**
   * Set the mIdFilterExactExpressionConstruct construct 
   */
  public void setIdFilterExactExpressionConstruct(String pIdFilterExactExpressionConstruct){ mIdFilterExactExpressionConstruct=pIdFilterExactExpressionConstruct; }
  
  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------
  protected ConstructService mConstructService = null;
  
  //---------------------------------------------------------------------
  // additional properties
  //---------------------------------------------------------------------
  
  /**
   * Returns the ConstructService component.
   */
  public ConstructService getConstructService() {
    return mConstructService;
  }
  
  /**
   * Set the ConstructService component.
   */
  public void setConstructService(ConstructService pConstructService) {
    mConstructService = pConstructService;
  }

  private ExpressionContext mExpressionContext;
  
  /**
   * returns the Expression context used by this model.
   */
  public ExpressionContext getExpressionContext() {
    return mExpressionContext;
  }
  
  /**
   * set the expression context used by this model.
   */
  public void setExpressionContext(ExpressionContext pExpressionContext) {
    mExpressionContext = pExpressionContext;
  }
  
  private ExpressionEditorService mExpressionEditorService;
  /**
   * @return the ExpressionEditorService
   */
  public ExpressionEditorService getExpressionEditorService() {
    return mExpressionEditorService;
  }
  /**
   * @param pExpressionEditorService the ExpressionEditorService to set
   */
  public void setExpressionEditorService(
      ExpressionEditorService pExpressionEditorService) {
    mExpressionEditorService = pExpressionEditorService;
  }
  
  /** Name of the Unconstrained Expression */
  private String mUnconstrainedExpressionConstruct;

  /**
   * @return the UnconstrainedExpression construct 
   */
  public String getUnconstrainedExpressionConstruct() {return mUnconstrainedExpressionConstruct; }
  
  /**
   * Set the UnconstrainedExpression construct 
   */
  public void setUnconstrainedExpressionConstruct(String pUnconstrainedExpressionConstruct){ mUnconstrainedExpressionConstruct=pUnconstrainedExpressionConstruct; }
  
  /** Name of the SiteFilter Expression */
  private String mSiteFilterExpressionConstruct;

  /**
   * @return the SiteFilterExpression construct 
   */
  public String getSiteFilterExpressionConstruct() {return mSiteFilterExpressionConstruct; }
  
  /**
   * Set the SiteFilterExpression construct 
   */
  public void setSiteFilterExpressionConstruct(String pSiteFilterExpressionConstruct){ mSiteFilterExpressionConstruct=pSiteFilterExpressionConstruct; }
  
  /** Name of the Constrained Expression */
  private String mConstrainedExpressionConstruct;

  /**
   * @return the ConstrainedExpression construct 
   */
  public String getConstrainedExpressionConstruct() {return mConstrainedExpressionConstruct; }
  
  /**
   * Set the ConstrainedExpression construct 
   */
  public void setConstrainedExpressionConstruct(String pConstrainedExpressionConstruct){ mConstrainedExpressionConstruct=pConstrainedExpressionConstruct; }
  
  /** Name of the ID or name Expression */
  private String mIdOrNameExpressionConstruct;

  /**
   * @return the IdOrNameExpression construct 
   */
  public String getIdOrNameExpressionConstruct() {return mIdOrNameExpressionConstruct; }
  
  /**
   * Set the IdOrNameExpression construct 
   */
  public void setIdOrNameExpressionConstruct(String pIdOrNameExpressionConstruct){ mIdOrNameExpressionConstruct=pIdOrNameExpressionConstruct; }
  
  /** Name of the literal within the default query text Expression */
  private String mIdOrNameLiteralExpressionConstruct;

  /**
   * @return the IdOrNameLiteralExpression construct 
   */
  public String getIdOrNameLiteralExpressionConstruct() {return mIdOrNameLiteralExpressionConstruct; }
  
  /**
   * Set the IdOrNameLiteralExpression construct 
   */
  public void setIdOrNameLiteralExpressionConstruct(String pIdOrNameLiteralExpressionConstruct){ mIdOrNameLiteralExpressionConstruct=pIdOrNameLiteralExpressionConstruct; }
  
  /** Name of the filter text Expression */
  private String mFilterTextExpressionConstruct;

  /**
   * @return the FilterTextExpression construct 
   */
  public String getFilterTextExpressionConstruct() {return mFilterTextExpressionConstruct; }
  
  /**
   * Set the FilterTextExpression construct of the expression
   */
  public void setFilterTextExpressionConstruct(String pFilterTextExpressionConstruct){ mFilterTextExpressionConstruct=pFilterTextExpressionConstruct; }
  
  /** Name of the literal within the filter text Expression */
  private String mFilterTextLiteralExpressionConstruct;

  /**
   * @return the FilterTextLiteralExpression construct 
   */
  public String getFilterTextLiteralExpressionConstruct() {return mFilterTextLiteralExpressionConstruct; }
  
  /**
   * Set the FilterTextLiteralExpression construct 
   */
  public void setFilterTextLiteralExpressionConstruct(String pFilterTextLiteralExpressionConstruct){ mFilterTextLiteralExpressionConstruct=pFilterTextLiteralExpressionConstruct; }
  
  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------
  /**
   * should we disable the expression context from being reset during an
   * editor reset?
   */
  private boolean mDisableExpressionContextReset = false;
  
  //---------------------------------------------------------------------
  // additional properties
  //---------------------------------------------------------------------
  /**
   * should we disable the expression context from being reset during an
   * editor reset? 
   */
  public boolean isDisableExpressionContextReset() {
    return mDisableExpressionContextReset;
  }
  
  /**
   * should we disable the expression context from being reset during an
   * editor reset? 
   */
  public void setDisableExpressionContextReset(boolean pDisableExpressionContextReset) {
    this.mDisableExpressionContextReset = pDisableExpressionContextReset;
  }
  
  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------
  /**
   * Should the default search perform an id only filter?
   */
  private boolean mDefaultSearchUsesIdOnly = false;
  
  //---------------------------------------------------------------------
  // additional properties
  //---------------------------------------------------------------------
  
  public boolean isDefaultSearchUsesIdOnly() {
    return mDefaultSearchUsesIdOnly;
  }

  public void setDefaultSearchUsesIdOnly(boolean pDefaultSearchUsesIdOnly) {
    this.mDefaultSearchUsesIdOnly = pDefaultSearchUsesIdOnly;
  }
  
 /**
   * When the default search uses IDs only, set to true to match the entered
   * id exactly; otherwise the id filter expression is used.
   */
  private boolean exactSearchWithIdsOnlySearch = false;

public boolean isExactSearchWithIdsOnlySearch() {
	return exactSearchWithIdsOnlySearch;
}

public void setExactSearchWithIdsOnlySearch(
		boolean exactSearchWithIdsOnlySearch) {
	this.exactSearchWithIdsOnlySearch = exactSearchWithIdsOnlySearch;
}

  public Repository getRepository() {
    String itemRepository = getItemRepository();
    
    // An empty repository path yields null here. That null carries through getItemDescriptor,
    // getRepositoryView and getQueryBuilder.
    if (!StringUtils.isEmpty(itemRepository)) {
      return (Repository) getNameResolver().resolveName(itemRepository);
    }
    else {
      return null;
    }
  }
  
  public RepositoryView getRepositoryView() throws RepositoryException {
    RepositoryItemDescriptor rid = getItemDescriptor();
    
    if (rid != null) {
      return rid.getRepositoryView();
    }
    else {
      return null;
    }
  }
  
  /**
   * <p>
   * validation for the targeter. This is used at various check-points within the
   * framework to verify if this targeter is valid.
   * 
   * @return exceptions found during validation.
   */
  public TargetingValidationException[] validateTargeter() {
    ExpressionValidationException[] eves = validate();
    
    // A null result means no problems, and it is passed through as null rather than an empty
    // array.
    if (eves == null) {
      return null;
    }
    
    // Only each message is carried over into the targeting exception.
    TargetingValidationException[] tves = new TargetingValidationException[eves.length];
    
    for (int i = 0; i < eves.length; i++) {
      tves[i] = new TargetingValidationException(eves[i].getMessage());
    }
    
    return tves;
  }
  
  public TargetingValidationException[] validateTargeter(Expression pExpression) {
    ExpressionValidationException[] eves = validate(pExpression);
    
    if (eves == null) {
      return null;
    }
    
    TargetingValidationException[] tves = new TargetingValidationException[eves.length];
    
    for (int i = 0; i < eves.length; i++) {
      tves[i] = new TargetingValidationException(eves[i].getMessage());
    }
    
    return tves;
  }
  
  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    
    // getTargetingContext casts the context to JspTargetingExpressionContext, so startup fails
    // here rather than at the first cast.
    if (!(getExpressionContext() instanceof JspTargetingExpressionContext)) {
      throw new ServiceException("ExpressionContext must be an instance of TargetingExpressionContext");
    }
  }
  
  /**
   * @return the locale to be used when looking up grammar constructs for the
   * expression editor.
   */
  public Locale getGrammarLocale() {
    return ServletUtil.getUserLocale();
  }
  
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    Repository rep = getRepository();
    String itemType = getItemType();
    
    // Both the repository and the item type are needed; if either is missing, the result is null.
    if ((rep != null) && !StringUtils.isEmpty(itemType)) {
      return rep.getItemDescriptor(itemType);
    }
    else {
      return null;
    }
  }
  
  public QueryBuilder getQueryBuilder() throws RepositoryException {
    RepositoryView repView = getRepositoryView();
    
    if (repView != null) {
      return repView.getQueryBuilder();
    }
    else {
      return null;
    }
  }
   
  public String getItemRepository() {
    return getTargetingContext().getItemRepository();
  }
  
  /**
   * <p>
   * The root of the repository to search.
   * 
   * @param pItemRepository the item repository path
   */
  public void setItemRepository(String pItemRepository) {
    getTargetingContext().setItemRepository(pItemRepository);
  }
  
  public String getItemType() {
    return getTargetingContext().getItemType();
  }
  
  /**
   * <p>
   * The repository item type to search, should match an atg repository item
   * descriptor type.
   * 
   * @param pItemType the repository item type
   */
  public void setItemType(String pItemType) {
    getTargetingContext().setItemType(pItemType);
  }
  
  
  public NameResolver getNameResolver() {
    Object currentRequest = ServletUtil.getCurrentRequest();
    
    // Outside a request there is no request to resolve names against, so this component is used as
    // the resolver.
    if (currentRequest == null) {
      currentRequest = this;
    }
    
    return (NameResolver) currentRequest;
  }
  
  /**
   * Return the expression context casted to a targeting expression context.
   * 
   * @return the targeting expression context.
   */
  public JspTargetingExpressionContext getTargetingContext() {
    return (JspTargetingExpressionContext) getExpressionContext();
  }
  
  //---------------------------------------------------------------------
  // unconstrained expressions
  //---------------------------------------------------------------------

  /**
   * Returns the FilterTextExpression (The Filter as you type expression). 
   * If it isn't created, it is created.
   */
  public Expression getFilterTextExpression()
  throws ExpressionModelException {
    // Created on first use and cached until reset() clears it.
    if (mFilterTextExpression == null) {
      mFilterTextExpression = createExpression(getFilterTextExpressionConstruct());
    }
    
    return mFilterTextExpression;
  }
  
  /**
   * Returns the IdOrNameExpression, matching the name or ID of the target
   * item. If it isn't created, it is created.
   */
  public Expression getIdOrNameExpression()
  throws ExpressionModelException {
    if (mIdOrNameExpression == null) {
      mIdOrNameExpression = createExpression(getIdOrNameExpressionConstruct());
    }
    
    return mIdOrNameExpression;
  }
  
  /**
   * Returns the SiteFilterExpression.
   * If it isn't created, it is created.
   */
  public Expression getSiteFilterExpression()
  throws ExpressionModelException {
    if (mSiteFilterExpression == null) {
      mSiteFilterExpression = createExpression(getSiteFilterExpressionConstruct());
    }
    
    return mSiteFilterExpression;
  }
  
  /**
   * Returns the UnconstrainedExpression.
   * This expression is created if need be when createQuery is called.
   */
  public Expression getUnconstrainedExpression()
  throws ExpressionModelException {
    if (mUnconstrainedExpression == null) {
      mUnconstrainedExpression = createExpression(getUnconstrainedExpressionConstruct());
    }
    
    return mUnconstrainedExpression;
  }
  
  /**
   * Returns the IdExpression.
   */
  public Expression getIdExpression()
  throws ExpressionModelException {
    // Created on first use; reset() doesn't clear this one.
    if (mIdExpression == null) {
      mIdExpression = createExpression(getIdExpressionConstruct());
    }
    
    return mIdExpression;
  }

  /**
   * Returns the IdFilterExactExpression.
   */
  public Expression getIdFilterExactExpression()
  throws ExpressionModelException {
    // Created on first use; reset() doesn't clear this one.
    if (mIdFilterExactExpression == null) {
      mIdFilterExactExpression = createExpression(getIdFilterExactExpressionConstruct());
    }
    
    return mIdFilterExactExpression;
  }

  /**
   * Creates a Root Expression for the named construct.
   * 
   * @param pConstructName the name of the grammar construct
   * @return the new root expression
   * @throws ExpressionModelException if the expression cannot be created
   */
  public Expression createExpression(String pConstructName)
  throws ExpressionModelException {
    // The construct is looked up under the current user's locale. A cached expression keeps the
    // locale of the request that created it until it is cleared.
    Construct construct = getConstructService().getGrammarConstruct(pConstructName, getGrammarLocale());
    
    return construct.createExpression(getExpressionContext());
  }

  //---------------------------------------------------------------------
  // constrained expressions
  //---------------------------------------------------------------------

  /**
   * Create a new Constrained expression, returns the new expression.
   * This method is not concerned with where in the list it should be
   * located, so it just returns it.
   * @param pState
   * @return the FindExpressionEditorState
   */
  public FindExpressionEditorState createNewConstrainedExpression(FindExpreditorCriterionState pState)
  throws ExpressionModelException, FlexExpressionEditorException {
    
    Expression rootExpr = createExpression(getConstrainedExpressionConstruct());
    
    // Now pass the root expression to the expression editor service, 
    // so it can establish a context.
    String exprServiceName = pState.getServicePath();
    ExpressionEditorService exprService = null;
    // Without a service path no editor service is looked up, and the returned state carries a null
    // expression editor.
    if (exprServiceName != null) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      exprService = (ExpressionEditorService)request.resolveName(exprServiceName);
    }
    Map<String, Object> params = new HashMap<String, Object>();
    // The editor service receives the debug flag and the new root expression under these keys.
    params.put("debug", isLoggingDebug());
    params.put("rootExpression", rootExpr);
    FlexExpressionEditorContextState exprEditorState = null;
    if (exprService != null) {
      exprEditorState = exprService.initializeExpressionEditor(params);
    }
    FindExpressionEditorState retVal = new FindExpressionEditorState();
    retVal.setCriterion(pState);
    retVal.setExpressionEditor(exprEditorState);
    return retVal;
  }

  //---------------------------------------------------------------------
  // query creation
  //---------------------------------------------------------------------
  
  /**
   * Similar to the ExpressionQuery.createQuery method, works with FlexExpreditor
   * JSP expressions.
   * @param pExpression the expression to be compiled into a query
   */
  public Query createQuery(Expression pExpression)
  throws RepositoryException {
    try {
      // Only the first validation problem is reported, wrapped in the RepositoryException.
      TargetingValidationException[] tves = validateTargeter(pExpression);
      
      if ((tves != null) && (tves.length > 0)) {
        throw new RepositoryException(tves[0]);
      }
      
      // The item descriptor and query builder come from the current targeting context, so the item
      // repository and type must already name the searched type.
      return getRuleTree(pExpression).createQueryWithConversion(getNameResolver(), getItemDescriptor(), getQueryBuilder());
    }
    catch (RuleException e) {
      // Rule errors are rethrown as RepositoryException, the only checked exception this method
      // declares.
      throw new RepositoryException(e);
    }
  }
  
  /**
   * <p>
   * Returns the rule tree for the given expression.
   * 
   * @return the rule tree for the given expression.
   */
  public RuleTree getRuleTree(Expression pExpression) throws RepositoryException {
    return getRuleTree(pExpression, null);
  }
  
  /**
   * <p>
   * Returns the rule tree for the given expression.
   * 
   * @return the rule tree for the given expression.
   */
  public RuleTree getRuleTree(Expression pExpression, Set<String> pAdditionalProperties) throws RepositoryException {
    // pAdditionalProperties may be null, which is what the single-argument overload passes.
    TargetedRuleBuilder builder = new TargetedRuleBuilder(getItemDescriptor(), pAdditionalProperties);
    RuleTree tree = RuleBuilder.buildRuleTree(builder, pExpression);
    
    if (isLoggingDebug()) {
      logDebug("current rule tree:");
      logDebug(tree.toString("  "));
    }
    
    return tree;
  }

  /**
   * This returns the advanced search / constrained search expressions.
   * 
   * @return the root expressions of the given editor states, or null if
   * there are none
   */
  public Expression[] getConstrainedExpressions(List<FindExpressionEditorState> pAdvancedCriteria)
  throws FindException {
    Expression[] advancedExpressions = null;
    if (pAdvancedCriteria != null) {

      // An empty list returns null, not an empty array.
      if (!pAdvancedCriteria.isEmpty()) {
        advancedExpressions = new Expression[pAdvancedCriteria.size()];
      }
      
      for (int i = 0; i < pAdvancedCriteria.size(); i++) {
        FindExpressionEditorState exprEditorCtx = pAdvancedCriteria.get(i);
        
        // A null entry, a null service path or a missing editor state leaves null at that index,
        // which keeps positions aligned with the input list.
        if (exprEditorCtx != null) {
          FlexExpressionEditorContextState exprEditorState = exprEditorCtx.getExpressionEditor();
          FindExpreditorCriterionState findCriterionState = exprEditorCtx.getCriterion();
          // Look up the expression editor service that holds the
          // root expression for this editor context.
          String exprServiceName = findCriterionState.getServicePath();
          ExpressionEditorService exprService = null;
          if (exprServiceName != null) {
            DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
            exprService = (ExpressionEditorService)request.resolveName(exprServiceName);
          }
          Expression rootExpr = null;
          try {
            if (exprService != null && exprEditorState != null) {
              // The root expression is held by the editor service, keyed by the editor context id.
              rootExpr = exprService.getRootExpressionForContextId(exprEditorState.getContextId());
            }
          } catch (FlexExpressionEditorException e) {
            throw new FindException(e);
          }
          if(advancedExpressions != null)
          {
            advancedExpressions[i] = rootExpr;
          }
        }
      }
    }  
    return advancedExpressions;
  }
  
  /**
   * Similar to the ExpressionQuery.createQuery method, works with the 
   * FlexExpreditor JSP expressions. One major difference is that this 
   * can combine a series of root expressions with either 'and' or 'or'.
   * The FindQueryOptionState is also used, allowing us to add the 
   * site filter and the default query text expression into 
   * the search query.
   * 
   * @param pQueryOptions
   * @param pAdvancedCriteria
   * @return the combined query, or null if there is none
   */
  public Query createQuery(FindQueryOptionState pQueryOptions, Expression[] pAdvancedCriteria)
  throws FindException, RepositoryException {
    return createQuery(pQueryOptions, pAdvancedCriteria,  null);
  }
  
  /**
   * Similar to the ExpressionQuery.createQuery method, works with the 
   * FlexExpreditor JSP expressions. One major difference is that this 
   * can combine a series of root expressions with either 'and' or 'or'.
   * The FindQueryOptionState is also used, allowing us to add the 
   * site filter and the default query text expression into 
   * the search query.
   * 
   * <p>
   * This can also take a set of additional properties which are passed to
   * the {@link TargetedRuleBuilder TargetedRuleBuilder} when building the
   * rule tree for the filter-as-you-type expression.
   * 
   * @param pQueryOptions
   * @param pAdvancedCriteria
   * @param pAdditionalProperties
   *        Any additional properties the query should be checked against
   * @return the combined query, or null if there is none
   */
  public Query createQuery(FindQueryOptionState pQueryOptions, Expression[] pAdvancedCriteria, Set<String> pAdditionalProperties)
  throws FindException, RepositoryException {
    boolean findAll = true;
    boolean siteEnabled = false;

    SearchableTypeState assetType = pQueryOptions.getAssetType();
    if(assetType != null) {
      siteEnabled = assetType.isSiteFilteringEnabled();
    }
    Query finalQuery = null;
    Query advCriteriaQuery = null;

    // The targeting context must point at the asset type's repository and item type before
    // anything below calls getItemDescriptor or getQueryBuilder, because both read these values
    // back from it. The settings stay on the context after this call returns.
    if(assetType != null) {
      setItemRepository(assetType.getRepositoryPath());
      setItemType(assetType.getRepositoryItemType());
    }

    //---------------------------------------------------------------------
    // create the filter-as-you-type expression query if necessary
    //---------------------------------------------------------------------
    Query filterAsYouTypeTextQuery = null;
    String filterAsYouTypeText = pQueryOptions.getFilterAsYouTypeText();

    if (!StringUtils.isEmpty(filterAsYouTypeText)) {
      try {
        Expression filterTextExpression = getFilterTextExpression();
        
        // The literal is looked up by construct name inside the expression. If it is absent, the
        // expression itself must be the literal; otherwise the text has nowhere to go and the
        // search fails.
        LiteralExpression literalExpr = (LiteralExpression) filterTextExpression.getElement(getFilterTextLiteralExpressionConstruct());
        if(literalExpr == null) {
          if (filterTextExpression instanceof LiteralExpression) {
            literalExpr = (LiteralExpression)filterTextExpression;
          }
          else {
            throw new FindException("Unable to find the literal expression '"+getFilterTextLiteralExpressionConstruct()+
                "' in the filter text expression: "+filterTextExpression.getConstruct().getName());
          }
        }
        
        // The text is written into the cached expression, so each call overwrites the value left
        // by the previous search.
        literalExpr.setValueAsText(filterAsYouTypeText);
        validate(filterTextExpression);
        
        // The additional properties reach only this rule tree. The default text and unconstrained
        // trees are built without them.
        RuleTree tree = getRuleTree(filterTextExpression, pAdditionalProperties);
        filterAsYouTypeTextQuery = tree.createQuery(getNameResolver(), getQueryBuilder());
      }
      catch (ExpressionModelException e) {
        throw new FindException("Error creating FilterAsYouTypeText expression", e);
      }
      catch (RuleException e) {
        throw new FindException("Error creating FilterAsYouTypeText expression", e);
      }
    }

    //---------------------------------------------------------------------
    // apply the static menu item filter, if necessary
    //---------------------------------------------------------------------
    Query menuFilterQuery = null;
    Filter menuFilter = pQueryOptions.getMenuFilter();
    
    if (menuFilter != null) {
      // The menu filter is applied only if it accepts the current item descriptor.
      RepositoryItemDescriptor itemDesc = getItemDescriptor();
      
      if (menuFilter.canApplyFilter(itemDesc)) {
        menuFilterQuery = menuFilter.getQuery(itemDesc);
      }
    }

    ContextFilteringRules siteFilteringRules = null;

    // site filter
    FindSiteFilterType siteFilterType = null;
    if (siteEnabled) {
      // Site filtering is built only when the asset type enables it. ALL, ANY and NONE map to
      // global context rules. The single and multiple site or group types all read the selected
      // sites list. An unrecognised type leaves siteFilteringRules null, so no site filter is
      // applied.
      siteFilterType = FindSiteFilterType.fromString(pQueryOptions.getSiteFilterType());
    
      if (FindSiteFilterType.ALL.equals(siteFilterType)) {
         siteFilteringRules = new ContextFilteringRules(GlobalContextType.ALL);
      }
      else if (FindSiteFilterType.ANY.equals(siteFilterType)) {
        siteFilteringRules = new ContextFilteringRules(GlobalContextType.ANY);
      }
      else if (FindSiteFilterType.NONE.equals(siteFilterType)) {
        siteFilteringRules = new ContextFilteringRules(GlobalContextType.NONE);
      }
      else if (FindSiteFilterType.THESE_SITEGROUPS.equals(siteFilterType)
          || FindSiteFilterType.THIS_SITEGROUP.equals(siteFilterType)) {

        List<String> groups = new ArrayList<String>();

        List<FindAssetState> selectedGroups = pQueryOptions.getSelectedSites();
        for (FindAssetState selectedGroup : selectedGroups) {
          String assetId = selectedGroup.getRepositoryId();
          groups.add(assetId);
        }

        // With no selected groups the helper returns null, and no site filter is applied.
        ContextFilteringRule[] rulesArray = getContextFilteringRulesForSiteGroups(groups);
        if(rulesArray != null) {
          siteFilteringRules = new ContextFilteringRules(rulesArray);
        }
      }
      else if (FindSiteFilterType.THESE_SITES.equals(siteFilterType)
          || FindSiteFilterType.THIS_SITE.equals(siteFilterType)) {

        List<String> sites = new ArrayList<String>();

        List<FindAssetState> selectedSites = pQueryOptions.getSelectedSites();
        for (FindAssetState selectedSite : selectedSites) {
          String assetId = selectedSite.getRepositoryId();
          sites.add(assetId);
        }
        ContextFilteringRule[] rulesArray = getContextFilteringRulesForSites(sites);
        if(rulesArray != null) {
          siteFilteringRules = new ContextFilteringRules(rulesArray);
        }
      }
    }    

    //---------------------------------------------------------------------
    // query using the default query text expression
    //---------------------------------------------------------------------
    Query defaultQueryTextQuery = null;
    String queryText = pQueryOptions.getDefaultQueryText();
    
    if (!StringUtils.isEmpty(queryText)) {
      try {
        Expression defaultQueryTextExpression = null;
        // An ID-only search with exact matching uses the exact ID expression, and an ID-only
        // search without it uses the ID expression. Otherwise the search matches ID or name.
        if(isDefaultSearchUsesIdOnly()) {
          if(isExactSearchWithIdsOnlySearch()){
        	  defaultQueryTextExpression =  getIdFilterExactExpression();
          }
          else{
        	  defaultQueryTextExpression =  getIdExpression();
          }
        } else {
        	defaultQueryTextExpression =  getIdOrNameExpression();
        }
        
        // All three expressions are searched for the same literal construct name, the ID-or-name
        // literal.
        LiteralExpression literalExpr = (LiteralExpression) defaultQueryTextExpression.getElement(getIdOrNameLiteralExpressionConstruct());
        if(literalExpr == null) {
          if (defaultQueryTextExpression instanceof LiteralExpression) {
            literalExpr = (LiteralExpression)defaultQueryTextExpression;
          }
          else {
            throw new FindException("Unable to find the literal expression '"+getIdOrNameLiteralExpressionConstruct()+
                "' in the default query text expression: "+defaultQueryTextExpression.getConstruct().getName());
          }
        }
        
        literalExpr.setValueAsText(queryText);
        validate(defaultQueryTextExpression);
        
        RuleTree tree = getRuleTree(defaultQueryTextExpression);
        defaultQueryTextQuery =  tree.createQuery(getNameResolver(), getQueryBuilder());
      }
      catch (ExpressionModelException e) {
        throw new FindException("Error creating DefaultQueryText expression", e);
      }
      catch (RuleException e) {
        throw new FindException("Error creating DefaultQueryText expression", e);
      }
    }

    //---------------------------------------------------------------------
    // run an advanced criteria query if necessary
    //---------------------------------------------------------------------
    List<Query> queries = new ArrayList<Query>();
    boolean queryAND = pQueryOptions.isMatchAllCriteria();
    if (pAdvancedCriteria != null) {
      Expression rootExpr = null;
      int n = pAdvancedCriteria.length;

      for (int i = 0; i < n; i++) {
        rootExpr = pAdvancedCriteria[i];
        // A disabled criterion is left out of the query.
        if (rootExpr instanceof ExpressionImpl && !((ExpressionImpl) rootExpr).isEnabled())
          continue;
        
        try {
          Query q = createQuery(rootExpr);
          queries.add(q);
        } 
        catch (Exception e) {
          // A criterion that fails to validate or compile is dropped, but it still clears findAll,
          // so the unconstrained query isn't added. If every criterion fails, only the other
          // filters remain, and the result may be null.
          findAll = false;
        }
      }

      try {
        // Two or more criteria are joined with AND when isMatchAllCriteria is true, otherwise with
        // OR. A single criterion is used as is, and none leaves advCriteriaQuery null.
        if (queries.size() > 1) {
          Query[] queryElements = new Query[queries.size()];
          queryElements = queries.toArray(queryElements);
          if (queryAND) {
            advCriteriaQuery = getQueryBuilder().createAndQuery(queryElements);
          }
          else {
            advCriteriaQuery =
                getQueryBuilder().createOrQuery(queryElements);
          }
        } 
        else if (!queries.isEmpty()) {
          advCriteriaQuery = queries.get(0);
        }
      }
      catch (RepositoryException e) {
        throw new FindException(e);
      }
    }
    
    List<Query> finalQueries = new ArrayList<Query>();
    
    //---------------------------------------------------------------------
    // collect the individual queries
    //---------------------------------------------------------------------
    
    // add in the advanced criteria query if present
    if (advCriteriaQuery != null) {
      findAll = false;
      finalQueries.add(advCriteriaQuery);
    }
    
    // add in the query used by the filter-as-you-type feature if present
    if (filterAsYouTypeTextQuery != null) {
      findAll = false;
      finalQueries.add(filterAsYouTypeTextQuery);
    }
        
    // add in the query used by a menu filter, if present
    if (menuFilterQuery != null) {
      finalQueries.add(menuFilterQuery);
    }

    // add the default query text expression into the query
    if (defaultQueryTextQuery != null) {
      findAll = false;
      
      finalQueries.add(defaultQueryTextQuery);
    }
    
    // If nothing constrains the search, the unconstrained expression
    // is turned into a query and put first.
    if (findAll) {
      // findAll stays true only when no advanced, filter-as-you-type or default text query was
      // produced. A menu filter alone leaves it true, so a menu-filtered search becomes the
      // find-all query ANDed with the menu filter.
      Query q = null;
      try {
        // get the expression and turn it into a query
        Expression rootExpr = getUnconstrainedExpression();
        RuleTree tree = getRuleTree(rootExpr);
        q = tree.createQuery(getNameResolver(), getQueryBuilder());
      } catch (ExpressionModelException e) {
        throw new FindException(e);
      } catch (RuleException e) {
        throw new FindException(e);
      }
      // Index 0 puts the find-all query ahead of the menu filter in the final AND.
      finalQueries.add(0, q);
    }
    
    //---------------------------------------------------------------------
    // add assetFilterKey query if necessary
    //---------------------------------------------------------------------
    Query assetFilterQuery = ServiceUtils.getAssetFilterQuery(pQueryOptions.getAssetFilterKey(), getItemDescriptor());
    if (assetFilterQuery != null) {
      // If the asset filter is an OR of two context membership clauses, the
      // other queries are ANDed into each branch of the OR instead of
      // appending the asset filter as a whole.
      boolean addAssetFilterQuery = true;
      // Only an OR of exactly two clauses on the context membership property is split this way.
      // Any other asset filter is ANDed in as a single element.
      if(isSiteContextMembershipFilterQuery(assetFilterQuery)) {
        CompoundQuery cQuery = (CompoundQuery)assetFilterQuery;
        Query tempQuery = null;
        int n_finalQueries = finalQueries.size();
        // The collected queries are first reduced to one: several are ANDed together, and a single
        // one is used as is.
        if (n_finalQueries > 1) {
          Query[] finalQueryElements = new Query[n_finalQueries];
          finalQueryElements = finalQueries.toArray(finalQueryElements);
          tempQuery = getQueryBuilder().createAndQuery(finalQueryElements);
        }
        else if (n_finalQueries > 0) {
          tempQuery = finalQueries.get(0);
        }

        // With nothing collected there is nothing to distribute, so the asset filter is appended
        // whole below.
        if(tempQuery != null) {
          // This distributes the collected queries over the two-branch OR. With finalQueries [Q1,
          // Q2] and an asset filter M0 OR M1, the result is (Q1 AND Q2 AND M0) OR (Q1 AND Q2 AND
          // M1). That matches the same items as Q1 AND Q2 AND (M0 OR M1). Indexes 0 and 1 exist
          // because isSiteContextMembershipFilterQuery accepts only OR queries of exactly two
          // elements.
          Query[] queryElement1 = {tempQuery, cQuery.getElements()[0]};
          Query[] queryElement2 = {tempQuery, cQuery.getElements()[1]};
          Query query1 = getQueryBuilder().createAndQuery(queryElement1);
          Query query2 = getQueryBuilder().createAndQuery(queryElement2);
          Query combinedQuery = getQueryBuilder().createOrQuery(new Query[]{query1, query2});
          // The combined OR replaces everything collected so far. Anything added later, such as
          // the contextual filter, is ANDed around it rather than inside each branch.
          finalQueries.clear();
          finalQueries.add(combinedQuery);
          addAssetFilterQuery = false;
        }
      }
      if(addAssetFilterQuery) {
        finalQueries.add(assetFilterQuery);    
      }
    }

    //---------------------------------------------------------------------
    // apply the contextual item query filter against the results
    //---------------------------------------------------------------------
    Query contextualFilterQuery = pQueryOptions.getContextualItemFilterQuery();
    // The contextual filter is added after the asset filter step, so it is never pulled into the
    // distributed OR branches.
    if (contextualFilterQuery != null) {
      finalQueries.add(contextualFilterQuery);
    }
    
    //---------------------------------------------------------------------
    // combine all of the individual queries with an and query
    //---------------------------------------------------------------------
    int n_finalQueries = finalQueries.size();
    // More than one query is ANDed, exactly one is returned as is, and none yields a null result.
    if (n_finalQueries > 1) {
      Query[] finalQueryElements = new Query[n_finalQueries];
      finalQueryElements = finalQueries.toArray(finalQueryElements);
      finalQuery = getQueryBuilder().createAndQuery(finalQueryElements);
    }
    else if (n_finalQueries > 0) {
      finalQuery = finalQueries.get(0);
    }    
    
    //---------------------------------------------------------------------
    // filter against the selected site configurations, if necessary
    //---------------------------------------------------------------------
    if ((finalQuery != null) && (siteFilteringRules != null)) {
      // The site rules wrap the fully combined query, so they restrict every branch, including the
      // distributed asset filter. When there is no query at all, no site filter is applied.
      finalQuery =
          getQueryBuilder().addContextMembershipFilters(finalQuery,
          siteFilteringRules);
    }
    
    // return the final query
    return finalQuery;
  }
  
  /**
   * Executes a count query against the repository currently configured.
   * 
   * @param pQuery - the query used to retrieve the items.
   * 
   * @return the number of items found using the query.
   * 
   * @throws RepositoryException
   *           if an error occurs
   */
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return getRepositoryView().executeCountQuery(pQuery);
  }
    
  /**
   * Executes a query against the repository currently configured.
   * 
   * @param pQuery - the query used to retrieve the items.
   * @param pQueryOptions - the atg.repository.QueryOptions argument.
   * @return the array of items matching the query
   * @throws RepositoryException if there was a problem with the search query
   */
  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions)
  throws RepositoryException {
    return getRepositoryView().executeQuery(pQuery, pQueryOptions);
  }

  //---------------------------------------------------------------------
  // cleanup routines
  //---------------------------------------------------------------------

  /**
   * Removes all the references to the filter text, ID or name, site filter,
   * and unconstrained expressions, along with any constrained expressions
   * created. Also, unless disabled, if the expression context is an
   * instanceof JspExpressionContext, its reset method will be called.
   */  
  public void reset() {
    // The list instance is kept and only emptied.
    if (mConstrainedExpressions != null) {
      mConstrainedExpressions.clear();
    }
    
    // The ID and exact ID expressions are not cleared here, so they stay cached across resets.
    mFilterTextExpression = null;
    mIdOrNameExpression = null;
    mSiteFilterExpression = null;
    mUnconstrainedExpression = null;
    
    // The context is reset only when this is not disabled, and only if it is a
    // JspExpressionContext. Other context types keep their state.
    if (!isDisableExpressionContextReset() && (getExpressionContext() != null)) {
      ExpressionContext exprCtx = getExpressionContext();
      
      if (exprCtx instanceof JspExpressionContext) {
        ((JspExpressionContext) exprCtx).reset();
      }
    }
  }
  
  //---------------------------------------------------------------------
  // validation routines
  //---------------------------------------------------------------------

  
  /**
   * Runs through the validation process for the existing unconstrained and
   * constrained expressions.
   * This method does not raise exception even if the model is in an invalid state. 
   * It only returns collected validation exceptions found in the model.
   * @return the ExpressionValidationExceptions collected, or null
   */  
  public ExpressionValidationException[] validate() {
    
    ExpressionValidationException[] validationExceptions = null;
    
    // The first three cached expressions are checked in order, and the first non-null result is
    // returned. Expressions not yet created are skipped.
    if (mFilterTextExpression != null) {
      validationExceptions = validate(mFilterTextExpression);
    }
    if (validationExceptions != null) { 
      return validationExceptions;
    }
    
    if (mIdOrNameExpression != null) {
      validationExceptions = validate(mIdOrNameExpression);
    }
    if (validationExceptions != null) { 
      return validationExceptions;
    }
    
    if (mSiteFilterExpression != null) {
      validationExceptions = validate(mSiteFilterExpression);
    }
    if (validationExceptions != null) { 
      return validationExceptions;
    }
    
    if (mUnconstrainedExpression != null) {
      validationExceptions = validate(mUnconstrainedExpression);
    }
    
    if (mConstrainedExpressions != null) {
      validationExceptions = validate(mConstrainedExpressions);
    }
    
    return validationExceptions;
  }
  
  /**
   * Validates a single expression. Uses the ExpressionValidator helper
   * class to handle all the heavy lifting.
   * 
   * @param pExpression - the expression to be validated
   * 
   * @return an array of ExpressionValidationException instances, or null if
   * there were none
   */
  public ExpressionValidationException[] validate(Expression pExpression) {
    return ExpressionValidator.validationExceptions(pExpression);
  }
  
  /**
   * Validates a collection of expressions.  Returns an array of
   * ExpressionValidationException instances indicating any validation problems
   * with the specified expressions. If no validation problems are found, null is
   * returned. 
   * 
   * @param pExpressions - the list of expressions to be validated
   * 
   * @return an array of ExpressionValidationException instances, or null if
   * there were none
   */
  public ExpressionValidationException[] validate(List<Expression> pExpressions) {

    ExpressionValidationException[] validationExceptions = null;
    
    // Null entries are skipped, and checking stops at the first expression with any result. An
    // empty list yields null.
    for (Expression expr : pExpressions) {
      if (expr != null) {
        validationExceptions = validate(expr);
      }
      
      if (validationExceptions != null) { 
        return validationExceptions;
      }
    }
    
    return validationExceptions;
  }
  
  protected ContextFilteringRule[] getContextFilteringRulesForSites(Collection<String> pSites) {
    // Null or empty input returns null rather than an empty array, which the caller takes as "no
    // site filter".
    if((pSites == null) || (pSites.size() == 0)) {
      return null;
    }
    Collection<String> siteIds = pSites;
    try {
      // Site ids are mapped to membership ids. If the lookup fails, the error is logged and the
      // input ids are used unchanged as rule values.
      siteIds = SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForSiteIds(siteIds);
    }
    catch (RepositoryException e) {
      vlogError(e, "Error getting SiteMemberships.");
    }
    catch (SiteContextException e) {
      vlogError(e, "Error getting SiteMemberships.");
    }

    List<ContextFilteringRule> rules = new ArrayList<ContextFilteringRule>();
    
    for (String siteId:siteIds) {
      // One rule is built per id, so two site ids yield two rules.
      ContextFilteringRule rule = new ContextFilteringRule(siteId);
      rules.add(rule);      
    }

    return rules.toArray(new ContextFilteringRule[0]);
  }
  
  protected ContextFilteringRule[] getContextFilteringRulesForSiteGroups(Collection<String> pGroups) {
    // Null or empty input returns null, which the caller takes as "no site filter".
    if((pGroups == null) || (pGroups.size() == 0)) {
      return null;
    }
    Collection<String> groupIds = pGroups;
    try {
      // Group ids are mapped to membership ids. If the lookup fails, the error is logged and the
      // group ids themselves become the rule values.
      groupIds = SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForGroupIds(groupIds);
    }
    catch (RepositoryException e) {
      vlogError(e, "Error getting SiteMemberships.");
    }
    catch (SiteContextException e) {
      vlogError(e, "Error getting SiteMemberships.");
    }

    List<ContextFilteringRule> rules = new ArrayList<ContextFilteringRule>();
    
    for (String groupId:groupIds) {
      ContextFilteringRule rule = new ContextFilteringRule(groupId);
      rules.add(rule);      
    }

    return rules.toArray(new ContextFilteringRule[0]);
  }
  
  /**
   * Checks if a query is an OR query of exactly two clauses, each on the
   * context membership property of the current item descriptor.
   * @param pAssetFilterQuery the query to check
   * @return true if the query is such a membership filter query
   * @throws RepositoryException
   */
  private boolean isSiteContextMembershipFilterQuery(Query pAssetFilterQuery) throws RepositoryException {
    boolean isMembershipFilterQuery = false;
    // Without a query, or without context membership on the current item descriptor, there is
    // nothing to split.
    if(pAssetFilterQuery == null ||
      getItemDescriptor().isContextMembershipEnabled() == false) {
      return isMembershipFilterQuery;
    }

    if (pAssetFilterQuery instanceof CompoundQuery) {
      CompoundQuery cQuery = (CompoundQuery)pAssetFilterQuery;
      // Only a two-element OR qualifies. An AND, or an OR with any other number of elements,
      // leaves the result false.
      if(cQuery.getLogicalOperator().equals(Logical.OR()) &&
         cQuery.getElements() != null &&
         cQuery.getElements().length == 2)
      {
        // Need to check each of the elements to get more confidence that this query really
        // does do what is expected
        for (Clause clause : cQuery.getElements()) {
          // Every element must be one of these four clause types, with exactly one property
          // expression that matches the membership property name. The first element that fails any
          // test sets the result to false and ends the loop.
          if ((clause instanceof IncludesQuery)
              || (clause instanceof IncludesAnyQuery)
              || (clause instanceof ComparisonQuery)
              || (clause instanceof NullMultiQuery)) {
            if (clause.getPropertyExpressions() != null && clause.getPropertyExpressions().size() == 1) {
              if (getItemDescriptor().getContextMembershipProperty().getName().equals(
                      ((PropertyExpression) clause.getPropertyExpressions().iterator().next()).getString())) {
                isMembershipFilterQuery = true;
              }
              else {
                isMembershipFilterQuery = false;
                break;
              }
            }
            else {
              isMembershipFilterQuery = false;
              break;
            }
          }
          else {
            isMembershipFilterQuery = false;
            break;
          }
        }
      }
    }
    return isMembershipFilterQuery;
  } 
}
