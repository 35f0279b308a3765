// Stand-in for the targeting expression editor's rule builder: a visitor that turns an expression tree into a
// targeting rule tree. What an expression adds is read from its construct's "rule" attribute:
//   and | any | not        a rule tree of that kind over the rules of the elements (skipped when it stays empty)
//   criterion              a comparison or pattern match over its elements: one element names the operator, the
//                          others give a target property and a value (operator default: equals)
//   target                 a TargetRuleNode of the terminal's value (on a choice: of the chosen terminal's value)
//   operator               names the operator of the enclosing criterion: equals, notEquals, lessThan,
//                          lessThanOrEquals, greaterThan, greaterThanOrEquals, contains, startsWith, endsWith;
//                          the construct attribute ignoreCase applies to the pattern matches
//   constant               a ConstantRuleNode of the terminal's value
//   none                   nothing
// Without the attribute, sequences and choices add the rules of their elements, literals, tokens and item sets add
// their value as a constant, and other terminals (words) add nothing. A disabled expression adds nothing.
package atg.ui.expreditor.targeting;

import atg.targeting.rules.AndRuleTree;
import atg.targeting.rules.AnyRuleTree;
import atg.targeting.rules.ComparisonRuleTree;
import atg.targeting.rules.ConstantRuleNode;
import atg.targeting.rules.NotRuleTree;
import atg.targeting.rules.PatternMatchRuleTree;
import atg.targeting.rules.RuleNode;
import atg.targeting.rules.RuleTree;
import atg.targeting.rules.TargetRuleNode;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionImpl;
import atg.ui.expreditor.ExpressionVisitor;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenExpression;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class RuleBuilder implements ExpressionVisitor {
  /** A value that no text contains: the constant of an empty value, so that it matches nothing. */
  public static String UNICODE_UNDEFINED_CHAR_STR = "\uFFFF";

  /** A plain holder of nodes; as a rule, the AND of its children (all items when empty). */
  public static class ContainerRuleTree extends AndRuleTree {
    public ContainerRuleTree() { }

    protected String describe() { return "rules"; }
  }

  /** The operator named by an expression inside a criterion; not a rule itself. */
  protected static class OperatorRuleNode extends RuleNode {
    private final String mOperator;
    private final boolean mIgnoreCase;

    public OperatorRuleNode(String pOperator, boolean pIgnoreCase) {
      mOperator = pOperator;
      mIgnoreCase = pIgnoreCase;
    }

    public String getOperator() { return mOperator; }
    public boolean isIgnoreCase() { return mIgnoreCase; }

    protected String describe() { return "operator " + mOperator; }
  }

  public RuleBuilder() { }

  /** The rules of the expression, under a ContainerRuleTree (whose query is all items when nothing was added). */
  public static RuleTree buildRuleTree(RuleBuilder pBuilder, Expression pExpression) {
    ContainerRuleTree root = new ContainerRuleTree();
    if (pExpression != null && !isDisabled(pExpression))
      pExpression.accept(pBuilder, root);
    return root;
  }

  public boolean visit(SequenceExpression pExpression, Object pParam) {
    return visitComposite(pExpression, pExpression.getElements(), (RuleTree) pParam);
  }

  public boolean visit(ChoiceExpression pExpression, Object pParam) {
    Expression choice = pExpression.getChoice();
    if (choice == null)
      return false;
    RuleTree tree = (RuleTree) pParam;
    String rule = rule(pExpression);
    if ("target".equals(rule) && choice instanceof TerminalExpression) {
      Object value = ((TerminalExpression) choice).getValue();
      if (value == null)
        return false;
      tree.addNode(new TargetRuleNode(String.valueOf(value)));
      return true;
    }
    if ("operator".equals(rule) && choice instanceof TerminalExpression) {
      tree.addNode(operator(pExpression, (TerminalExpression) choice));
      return true;
    }
    return visitComposite(pExpression, pExpression.getElements(), tree);
  }

  public boolean visit(TerminalExpression pExpression, Object pParam) {
    RuleTree tree = (RuleTree) pParam;
    String rule = rule(pExpression);
    Object value = pExpression.getValue();
    if ("none".equals(rule))
      return true;
    if ("target".equals(rule)) {
      if (value == null)
        return false;
      tree.addNode(new TargetRuleNode(String.valueOf(value)));
      return true;
    }
    if ("operator".equals(rule)) {
      tree.addNode(operator(pExpression, pExpression));
      return true;
    }
    if (pExpression instanceof RepositoryItemSetExpression && !"constant".equals(rule)) {
      String[] ids = ((RepositoryItemSetExpression) pExpression).getItemIds();
      tree.addNode(new ConstantRuleNode(ids.length == 0 ? UNICODE_UNDEFINED_CHAR_STR : (Object) ids));
      return true;
    }
    if ("constant".equals(rule) || pExpression instanceof LiteralExpression || pExpression instanceof TokenExpression) {
      if (value == null)
        return false;
      if (value instanceof Collection)
        value = ((Collection) value).toArray();
      tree.addNode(value instanceof Object[] ? new ConstantRuleNode((Object[]) value) : new ConstantRuleNode(value));
      return true;
    }
    return true;
  }

  /** The rules of a sequence or choice: a new tree of the kind its "rule" attribute names, or its elements' rules. */
  protected boolean visitComposite(Expression pExpression, List<Expression> pElements, RuleTree pTree) {
    String rule = rule(pExpression);
    RuleTree tree;
    if ("and".equals(rule))
      tree = new AndRuleTree();
    else if ("any".equals(rule) || "or".equals(rule))
      tree = new AnyRuleTree();
    else if ("not".equals(rule))
      tree = new NotRuleTree();
    else if ("criterion".equals(rule))
      tree = new ContainerRuleTree();
    else if ("none".equals(rule))
      return true;
    else
      tree = pTree;
    boolean complete = true;
    for (Expression element : pElements)
      if (!isDisabled(element))
        complete &= element.accept(this, tree);
    if (tree == pTree)
      return complete;
    if ("criterion".equals(rule)) {
      if (!complete)
        return false;
      RuleTree criterion = createCriterion(tree);
      if (criterion == null)
        return false;
      pTree.addNode(criterion);
      return true;
    }
    if (tree.getNumNodes() > 0)
      pTree.addNode(tree);
    return complete;
  }

  /** A comparison or pattern match over the operands collected in the container; null when they do not fit. */
  protected RuleTree createCriterion(RuleTree pContainer) {
    OperatorRuleNode operator = null;
    RuleTree criterion = null;
    java.util.List<RuleNode> operands = new java.util.ArrayList<>();
    for (int i = 0; i < pContainer.getNumNodes(); i++) {
      RuleNode node = pContainer.getNode(i);
      if (node instanceof OperatorRuleNode)
        operator = (OperatorRuleNode) node;
      else
        operands.add(node);
    }
    if (operands.size() != 2)
      return null;
    String name = operator == null ? "equals" : operator.getOperator();
    switch (name) {
      case "equals": criterion = new ComparisonRuleTree(ComparisonRuleTree.EQUALS); break;
      case "notEquals": criterion = new ComparisonRuleTree(ComparisonRuleTree.NOT_EQUALS); break;
      case "lessThan": criterion = new ComparisonRuleTree(ComparisonRuleTree.LESS_THAN); break;
      case "lessThanOrEquals": criterion = new ComparisonRuleTree(ComparisonRuleTree.LESS_THAN_OR_EQUALS); break;
      case "greaterThan": criterion = new ComparisonRuleTree(ComparisonRuleTree.GREATER_THAN); break;
      case "greaterThanOrEquals": criterion = new ComparisonRuleTree(ComparisonRuleTree.GREATER_THAN_OR_EQUALS); break;
      case "contains": criterion = new PatternMatchRuleTree(PatternMatchRuleTree.CONTAINS, operator.isIgnoreCase()); break;
      case "startsWith": criterion = new PatternMatchRuleTree(PatternMatchRuleTree.STARTS_WITH, operator.isIgnoreCase()); break;
      case "endsWith": criterion = new PatternMatchRuleTree(PatternMatchRuleTree.ENDS_WITH, operator.isIgnoreCase()); break;
      default: return null;
    }
    // the target first
    if (!(operands.get(0) instanceof TargetRuleNode) && operands.get(1) instanceof TargetRuleNode)
      java.util.Collections.reverse(operands);
    for (RuleNode operand : operands)
      criterion.addNode(operand);
    return criterion;
  }

  private static OperatorRuleNode operator(Expression pHolder, TerminalExpression pTerminal) {
    Object ignoreCase = pTerminal.getConstruct().getAttribute("ignoreCase");
    if (ignoreCase == null)
      ignoreCase = pHolder.getConstruct().getAttribute("ignoreCase");
    return new OperatorRuleNode(String.valueOf(pTerminal.getValue()),
        ignoreCase != null && Boolean.parseBoolean(String.valueOf(ignoreCase).trim()));
  }

  protected static boolean isDisabled(Expression pExpression) {
    return pExpression instanceof ExpressionImpl && !((ExpressionImpl) pExpression).isEnabled();
  }

  /** The construct's "rule" attribute, lower-case-insensitive for the kinds; null when absent. */
  protected static String rule(Expression pExpression) {
    if (pExpression.getConstruct() == null)
      return null;
    Object rule = pExpression.getConstruct().getAttribute("rule");
    if (rule == null)
      return null;
    String text = String.valueOf(rule).trim();
    return text.equalsIgnoreCase("criterion") || text.equalsIgnoreCase("and") || text.equalsIgnoreCase("any")
        || text.equalsIgnoreCase("or") || text.equalsIgnoreCase("not") || text.equalsIgnoreCase("target")
        || text.equalsIgnoreCase("operator") || text.equalsIgnoreCase("constant") || text.equalsIgnoreCase("none")
        ? text.toLowerCase(Locale.ROOT) : text;
  }
}
