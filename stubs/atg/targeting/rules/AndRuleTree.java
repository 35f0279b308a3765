// Stand-in for the targeting rules' AND: items that match every child rule (all items when there is none).
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

public class AndRuleTree extends RuleTree {
  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    return combine(pResolver, pItemDescriptor, pBuilder, true);
  }

  protected String describe() { return "all of"; }
}
