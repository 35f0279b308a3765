// Stand-in for the targeting rules' constant operand: a value, or several (an array: any of them).
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;

import java.util.Arrays;

public class ConstantRuleNode extends RuleNode {
  private final Object mValue;

  public ConstantRuleNode(Object pValue) {
    mValue = pValue;
  }

  public ConstantRuleNode(Object[] pValues) {
    mValue = pValues;
  }

  public Object getValue() { return mValue; }

  protected QueryExpression createQueryExpression(NameResolver pResolver, QueryBuilder pBuilder) throws RuleException {
    try {
      return pBuilder.createConstantQueryExpression(mValue);
    }
    catch (RepositoryException e) {
      throw new RuleException("no query expression for the constant " + mValue, e);
    }
  }

  protected String describe() {
    return mValue instanceof Object[] ? Arrays.toString((Object[]) mValue) : String.valueOf(mValue);
  }
}
