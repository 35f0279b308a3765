// Stand-in for the targeting rules' pattern match: a target property contains (starts with, ends with) a constant;
// a constant array matches when any of its values does.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

public class PatternMatchRuleTree extends RuleTree {
  public static final int CONTAINS = 1;
  public static final int STARTS_WITH = 2;
  public static final int ENDS_WITH = 3;

  private final int mOperator;
  private final boolean mIgnoreCase;

  public PatternMatchRuleTree(int pOperator) {
    this(pOperator, false);
  }

  public PatternMatchRuleTree(int pOperator, boolean pIgnoreCase) {
    mOperator = pOperator;
    mIgnoreCase = pIgnoreCase;
  }

  public int getOperator() { return mOperator; }
  public boolean isIgnoreCase() { return mIgnoreCase; }

  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    Operands operands = new Operands(this);
    int operation = mOperator == STARTS_WITH ? QueryBuilder.STARTS_WITH
        : mOperator == ENDS_WITH ? QueryBuilder.ENDS_WITH : QueryBuilder.CONTAINS;
    if (mOperator < CONTAINS || mOperator > ENDS_WITH)
      throw new RuleException("unknown pattern match operator " + mOperator);
    if (!(operands.mRight instanceof ConstantRuleNode))
      throw new RuleException("the pattern of a pattern match must be a constant");
    Operands.property(operands.mLeft, pItemDescriptor);
    QueryExpression property = operands.mLeft.createQueryExpression(pResolver, pBuilder);
    Object pattern = ((ConstantRuleNode) operands.mRight).getValue();
    try {
      if (!(pattern instanceof Object[]))
        return pBuilder.createPatternMatchQuery(property,
            pBuilder.createConstantQueryExpression(pattern == null ? null : String.valueOf(pattern)), operation, mIgnoreCase);
      Object[] patterns = (Object[]) pattern;
      Query[] queries = new Query[patterns.length];
      for (int i = 0; i < patterns.length; i++)
        queries[i] = pBuilder.createPatternMatchQuery(property,
            pBuilder.createConstantQueryExpression(patterns[i] == null ? null : String.valueOf(patterns[i])), operation,
            mIgnoreCase);
      return queries.length == 1 ? queries[0] : pBuilder.createOrQuery(queries);
    }
    catch (RepositoryException e) {
      throw new RuleException(e);
    }
  }

  protected String describe() {
    String name = mOperator == STARTS_WITH ? "starts with" : mOperator == ENDS_WITH ? "ends with" : "contains";
    return name + (mIgnoreCase ? " (ignore case)" : "");
  }
}
