// Stand-in for the targeting rules' id match: items whose id is one of the values of the constant children.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MatchIdRuleTree extends RuleTree {
  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < getNumNodes(); i++) {
      if (!(getNode(i) instanceof ConstantRuleNode))
        throw new RuleException("an id match takes constants, not " + getNode(i).getClass().getSimpleName());
      addIds(((ConstantRuleNode) getNode(i)).getValue(), ids);
    }
    try {
      return pBuilder.createIdMatchingQuery(ids.toArray(new String[0]));
    }
    catch (RepositoryException e) {
      throw new RuleException(e);
    }
  }

  private static void addIds(Object pValue, List<String> pIds) {
    if (pValue == null)
      return;
    if (pValue instanceof Object[])
      for (Object value : (Object[]) pValue)
        addIds(value, pIds);
    else if (pValue instanceof Collection)
      for (Object value : (Collection) pValue)
        addIds(value, pIds);
    else if (pValue instanceof RepositoryItem)
      pIds.add(((RepositoryItem) pValue).getRepositoryId());
    else
      pIds.add(String.valueOf(pValue).trim());
  }

  protected String describe() { return "id in"; }
}
