// Stand-in for the targeting rules' NOT: items that match none of the child rules.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

public class NotRuleTree extends RuleTree {
  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    Query any = combine(pResolver, pItemDescriptor, pBuilder, false);
    try {
      return pBuilder.createNotQuery(any);
    }
    catch (RepositoryException e) {
      throw new RuleException(e);
    }
  }

  protected String describe() { return "none of"; }
}
