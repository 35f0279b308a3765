// Stand-in for the targeting rules' comparison of two operands (a constant array on one side: any of its values).
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

public class ComparisonRuleTree extends RuleTree {
  public static final int EQUALS = 1;
  public static final int NOT_EQUALS = 2;
  public static final int LESS_THAN = 3;
  public static final int LESS_THAN_OR_EQUALS = 4;
  public static final int GREATER_THAN = 5;
  public static final int GREATER_THAN_OR_EQUALS = 6;

  private static final String[] NAMES = { "?", "=", "!=", "<", "<=", ">", ">=" };

  private final int mOperator;

  public ComparisonRuleTree(int pOperator) {
    mOperator = pOperator;
  }

  public int getOperator() { return mOperator; }

  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    Operands operands = new Operands(this);
    int operation;
    switch (mOperator) {
      case EQUALS: operation = QueryBuilder.EQUALS; break;
      case NOT_EQUALS: operation = QueryBuilder.NOT_EQUALS; break;
      case LESS_THAN: operation = QueryBuilder.LESS_THAN; break;
      case LESS_THAN_OR_EQUALS: operation = QueryBuilder.LESS_THAN_OR_EQUALS; break;
      case GREATER_THAN: operation = QueryBuilder.GREATER_THAN; break;
      case GREATER_THAN_OR_EQUALS: operation = QueryBuilder.GREATER_THAN_OR_EQUALS; break;
      default: throw new RuleException("unknown comparison operator " + mOperator);
    }
    try {
      return pBuilder.createComparisonQuery(operands.left(pResolver, pItemDescriptor, pBuilder),
          operands.right(pResolver, pItemDescriptor, pBuilder), operation);
    }
    catch (RepositoryException e) {
      throw new RuleException(e);
    }
  }

  protected String describe() {
    return "compare " + (mOperator > 0 && mOperator < NAMES.length ? NAMES[mOperator] : "?" + mOperator);
  }
}
