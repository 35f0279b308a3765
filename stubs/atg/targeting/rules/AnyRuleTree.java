// Stand-in for the targeting rules' OR: items that match any child rule (none when there is none).
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

public class AnyRuleTree extends RuleTree {
  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    return combine(pResolver, pItemDescriptor, pBuilder, false);
  }

  protected String describe() { return "any of"; }
}
