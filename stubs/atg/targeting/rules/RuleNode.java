// Stand-in for the targeting rules' node: a rule (a tree) or an operand (a target property or a constant) that
// turns into a repository query, or a query expression, through a QueryBuilder.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItemDescriptor;

public abstract class RuleNode implements java.io.Serializable {
  /** The query of this rule. */
  public Query createQuery(NameResolver pResolver, QueryBuilder pBuilder) throws RuleException {
    return buildQuery(pResolver, null, pBuilder);
  }

  /**
   * The query of this rule, with constants converted to the types of the item type's properties (and target
   * properties checked against it).
   */
  public Query createQueryWithConversion(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
      QueryBuilder pBuilder) throws RuleException {
    return buildQuery(pResolver, pItemDescriptor, pBuilder);
  }

  /** Builds the query; pItemDescriptor is null when no conversion is wanted. */
  protected Query buildQuery(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    throw new RuleException(getClass().getSimpleName() + " is an operand, not a rule");
  }

  /** The query expression of an operand. */
  protected QueryExpression createQueryExpression(NameResolver pResolver, QueryBuilder pBuilder)
      throws RuleException {
    throw new RuleException(getClass().getSimpleName() + " is a rule, not an operand");
  }

  /** The rule as indented text. */
  public String toString(String pIndent) {
    return (pIndent == null ? "" : pIndent) + describe();
  }

  protected String describe() {
    return getClass().getSimpleName();
  }

  public String toString() {
    return toString("");
  }
}
