// Stand-in for the targeting rules' target operand: a property (a dotted path) of the items searched.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;

public class TargetRuleNode extends RuleNode {
  private final String mPropertyName;

  public TargetRuleNode(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public String getPropertyName() { return mPropertyName; }
  public String getName() { return mPropertyName; }

  protected QueryExpression createQueryExpression(NameResolver pResolver, QueryBuilder pBuilder) throws RuleException {
    try {
      return pBuilder.createPropertyQueryExpression(mPropertyName);
    }
    catch (RepositoryException e) {
      throw new RuleException("no query expression for the property " + mPropertyName, e);
    }
  }

  protected String describe() {
    return "target." + mPropertyName;
  }
}
