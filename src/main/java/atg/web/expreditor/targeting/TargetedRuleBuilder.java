package atg.web.expreditor.targeting;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.targeting.rules.AnyRuleTree;
import atg.targeting.rules.ComparisonRuleTree;
import atg.targeting.rules.ConstantRuleNode;
import atg.targeting.rules.MatchIdRuleTree;
import atg.targeting.rules.PatternMatchRuleTree;
import atg.targeting.rules.RuleNode;
import atg.targeting.rules.RuleTree;
import atg.targeting.rules.TargetRuleNode;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.targeting.RuleBuilder;
import atg.web.Utils;
import atg.web.expreditor.DelimitedLiteralExpression;
import atg.web.expreditor.DelimitedTokenExpression;

import java.beans.IntrospectionException;
import java.util.Set;

/**
 * This RuleBuilder builds targeting RuleTrees for repository items from find
 * expressions, including filters on item ids, display names and additional properties.
 *
 */
public class TargetedRuleBuilder
  extends RuleBuilder 
{
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/web/expreditor/targeting/TargetedRuleBuilder.java#5 $$Change: 1190177 $";
    
  protected Set<String> mAdditionalProperties = null;

  private RepositoryItemDescriptor mItemDescriptor;

  public TargetedRuleBuilder(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public TargetedRuleBuilder(RepositoryItemDescriptor pItemDescriptor, Set<String> pAdditionalProperties) {
    mItemDescriptor = pItemDescriptor;
    mAdditionalProperties = pAdditionalProperties;
  }

  /**
   * Visits the given choice expression by delegating to the base builder.
   *
   * @param pExpression the choice expression to build
   * @param pParam      the targeting rule tree to which ConstantRuleNode(s) representing the choice expression 
   *                    are to be added.
   *
   * @return the result of the base builder
   */
  public boolean visit(ChoiceExpression pExpression, Object pParam)
  {
   return super.visit(pExpression, pParam);
  }

  /**
   * This method handles the content-ids-filter, content-idorname-contains,
   * content-idorname-contains-scalar and content-id-contains constructs.
   * Other sequences are handled by the base builder.
   *
   * @param pExpression The sequence expression to build
   * @param pParam      The RuleTree to add the built nodes to
   */
  public boolean visit(SequenceExpression pExpression, Object pParam)
  {
    String name = pExpression.getConstruct().getName();
    RuleTree tree = (RuleTree) pParam;
    if (name != null) {
      // content-ids-filter handles a filter by ids only - but filter object can be any type
      if ("content-ids-filter".equals(name)) {
        MatchIdRuleTree matchIdTree = new MatchIdRuleTree();
        tree.addNode(matchIdTree);
        return pExpression.getElement("content-delimited-list").accept(this, matchIdTree); 
      } 

      // content-idorname-contains handles a filter by either id or name - but filter object can be any type
      else if ("content-idorname-contains".equals(name) || "content-idorname-contains-scalar".equals(name)) {
        try {
          boolean ignoreCase = false;
          if (pExpression.getConstruct().hasAttribute("ignoreCase")) {
            String ignoreCaseStr = (String) pExpression.getConstruct().getAttribute("ignoreCase");

            ignoreCaseStr = ignoreCaseStr.trim();

            ignoreCase = Boolean.parseBoolean(ignoreCaseStr);
          }
          RepositoryItemDescriptor rid = mItemDescriptor;
          if (rid == null)
            return false;

          AnyRuleTree anyTree    = createAnyTree(pExpression, rid, ignoreCase);
          if (anyTree.getNumNodes() > 0) {
            tree.addNode(anyTree);
          }
          return true;
        }
        catch (RepositoryException ex) {
          return false;
        }
      }
      // content-id-contains handles a filter by id only - but filter object can be any type
      else if ("content-id-contains".equals(name)) {
        try {
          boolean ignoreCase = false;
          if (pExpression.getConstruct().hasAttribute("ignoreCase")) {
            String ignoreCaseStr = (String) pExpression.getConstruct().getAttribute("ignoreCase");

            ignoreCaseStr = ignoreCaseStr.trim();

             ignoreCase = Boolean.parseBoolean(ignoreCaseStr);
          }
          RepositoryItemDescriptor rid = mItemDescriptor;
          if (rid == null)
            return false;

          AnyRuleTree anyTree    = createAnyIdsTree(pExpression, rid, ignoreCase);        
          if (anyTree.getNumNodes() > 0) {
            tree.addNode(anyTree);
          }
          return true;
        }
        catch (RepositoryException ex) {   
          return false;
        }
      }
    }

    return super.visit(pExpression, pParam);
  }

  /**
   * Builds an Any RuleTree matching the expression values against the item's display name,
   * id properties and any queryable additional properties.
   *
   * @param pExpression the expression to use to construct the filter
   * @param pItemDescriptor the item descriptor of the filtered items
   * @param pIgnoreCase whether pattern matches ignore case
   *
   * @exception RepositoryException if there is an error determining the item properties
   *
   * @return an AnyRuleTree instance initialized using the given SequenceExpression and item descriptor.
   */
  protected AnyRuleTree createAnyTree(SequenceExpression pExpression, RepositoryItemDescriptor pItemDescriptor, boolean pIgnoreCase)
    throws RepositoryException
  {
    String expressionName = pExpression.getConstruct().getName();
    String nameProperty       = Utils.getItemDisplayPropertyName(pItemDescriptor);
    String []idProperties     = Utils.getItemIdPropertyNames(pItemDescriptor);
    TargetRuleNode t_name = null;
    if (nameProperty != null) {
      t_name = new TargetRuleNode(nameProperty);
    }

    AnyRuleTree anyTree       = new AnyRuleTree();
    
    RuleBuilder.ContainerRuleTree exprTree = new RuleBuilder.ContainerRuleTree();

    if ("content-idorname-contains-scalar".equals(expressionName)) {
      pExpression.getElement("single-literal-value").accept(this, exprTree); 
    }
    else {
      pExpression.getElement("content-delimited-list").accept(this, exprTree); 
    }

    TargetRuleNode t_prop;
    for (int i = 0; i < exprTree.getNumNodes(); i++)
    {
      RuleNode v = exprTree.getNode(i);

      if (t_name != null) {
        PatternMatchRuleTree p_name = new PatternMatchRuleTree(1, pIgnoreCase);
        p_name.addNode(t_name);
        p_name.addNode(v);
        anyTree.addNode(p_name);
      }

      if (idProperties != null) {
        for (int j = 0; j < idProperties.length; j++) {
          TargetRuleNode t_id = new TargetRuleNode(idProperties[j]);
          PatternMatchRuleTree p_id   = new PatternMatchRuleTree(1, pIgnoreCase);
          p_id.addNode(t_id);
          p_id.addNode(v);
          anyTree.addNode(p_id);
        }
      }
      
      if (mAdditionalProperties != null) {
        for (String propertyName : mAdditionalProperties) {

          try {
            if (ServiceUtils.propertyExists(pItemDescriptor, propertyName)) {
              RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) ServiceUtils.getPropertyDescriptor(pItemDescriptor, propertyName);
              if (propDesc.isQueryable()) {
                GSAPropertyDescriptor gsaRPD = ServiceUtils.getUnwrappedGSAPropertyDescriptor(propDesc);
                // Special handling of Enum properties
                if (gsaRPD instanceof EnumPropertyDescriptor) {
                  EnumPropertyDescriptor enumDesc = (EnumPropertyDescriptor) gsaRPD;
                  String cv = ((ConstantRuleNode)v).getValue().toString();
                  Integer enumeratedValue = ServiceUtils.convertEnumValueToCodeIgnoreCase(enumDesc, cv);
                  ConstantRuleNode cvn = new ConstantRuleNode(enumeratedValue);
                  if (enumeratedValue != null) {
                    t_prop = new TargetRuleNode(propertyName);
                    ComparisonRuleTree p_prop = new ComparisonRuleTree(ComparisonRuleTree.EQUALS);
                    p_prop.addNode(t_prop);
                    p_prop.addNode(cvn);
                    anyTree.addNode(p_prop);
                  }                  
                } else {
                  t_prop = new TargetRuleNode(propertyName);
                  PatternMatchRuleTree p_prop = new PatternMatchRuleTree(1, pIgnoreCase);
                  p_prop.addNode(t_prop);
                  p_prop.addNode(v);
                  anyTree.addNode(p_prop);
                }
              }
            }
          }
          catch (IntrospectionException ie) {
          }
        }
      }
    }
    return anyTree;
  }

  /**
   * Builds an Any RuleTree matching the expression values against the item's id properties.
   *
   * @param pExpression the expression to use to construct the filter
   * @param pItemDescriptor the item descriptor of the filtered items
   * @param pIgnoreCase whether pattern matches ignore case
   *
   * @exception RepositoryException if there is an error determining the item properties
   *
   * @return an AnyRuleTree instance initialized using the given SequenceExpression and item descriptor.
   */
  protected AnyRuleTree createAnyIdsTree(SequenceExpression pExpression, RepositoryItemDescriptor pItemDescriptor, boolean pIgnoreCase)
    throws RepositoryException
  {
    String[] idProperties     = Utils.getItemIdPropertyNames(pItemDescriptor);

    AnyRuleTree anyTree       = new AnyRuleTree();
    RuleBuilder.ContainerRuleTree exprTree = new RuleBuilder.ContainerRuleTree();

    // Handle 1 of many ids
    pExpression.getElement("content-delimited-list").accept(this, exprTree); 

    for (int i = 0; i < exprTree.getNumNodes(); i++) {
      RuleNode v = exprTree.getNode(i);
      if (idProperties != null) {
        for (int j = 0; j < idProperties.length; j++) {
          TargetRuleNode t_id = new TargetRuleNode(idProperties[j]);
          PatternMatchRuleTree p_id   = new PatternMatchRuleTree(1, pIgnoreCase);
          p_id.addNode(t_id);
          p_id.addNode(v);
          anyTree.addNode(p_id);
        }
      }
    }
    return anyTree;
  }
  
  /**
   * Adds a RuleNode to the given RuleTree based on the value of the given TerminalExpression.
   *
   * @param pExpression The terminal expression being built.
   * @param pParam      The RuleTree to add the RuleNode to.
   */
  public boolean visit(TerminalExpression pExpression, Object pParam)
  {
    RuleTree tree = (RuleTree) pParam;

    if ( pExpression instanceof CoercableRepositoryItemSetExpression &&
         pExpression.getConstruct().hasAttribute("allowMulti")) {
      String value = (String)pExpression.getValue();
      if (( value != null ) && ( value.trim().length() > 0 ))
      {
        String[] values = value.split(",");
        for (int i = 0; i < values.length; i++)
        {
          values[i] = values[i].trim();
        }
        tree.addNode(new ConstantRuleNode(values));
      }
      else
      {
        tree.addNode(new ConstantRuleNode(UNICODE_UNDEFINED_CHAR_STR));
      }
      return true;
    }
    else if (pExpression instanceof DelimitedTokenExpression)
    {
      Object[] values = ((DelimitedTokenExpression)pExpression).getValues();
      if (values != null)
      {
        tree.addNode(new ConstantRuleNode(values));
      }
      else
      {
        tree.addNode(new ConstantRuleNode(UNICODE_UNDEFINED_CHAR_STR));
      }
      return true;
    }
    else if (pExpression instanceof DelimitedLiteralExpression)
    {
      Object[] values = ((DelimitedLiteralExpression)pExpression).getValues();
      if (values != null && values.length > 0)
      {
        for (int i = 0; i < values.length; i++) {
          Object v = values[i];
          if (v != null) {
            tree.addNode(new ConstantRuleNode(v));
          }
        }
      }
      else {
        if (((DelimitedLiteralExpression)pExpression).getComponentClass() == String.class) {
          tree.addNode(new ConstantRuleNode(UNICODE_UNDEFINED_CHAR_STR));
        }
        else {
          tree.addNode(new ConstantRuleNode(values));
        }
      }
      return true;
    }

    return super.visit(pExpression, pParam);
  }

}  // TargetedRuleBuilder
