// Stand-in for the targeting rules' tree: a rule with child nodes (sub-rules or operands) and an optional tag.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class RuleTree extends RuleNode {
  private final List<RuleNode> mNodes = new ArrayList<>();
  private String mTag;

  public void addNode(RuleNode pNode) {
    mNodes.add(pNode);
  }

  public int getNumNodes() { return mNodes.size(); }
  public RuleNode getNode(int pIndex) { return mNodes.get(pIndex); }
  public void removeNode(int pIndex) { mNodes.remove(pIndex); }

  public String getTag() { return mTag; }
  public void setTag(String pTag) { mTag = pTag; }

  /** The queries of the child rules. */
  protected Query[] childQueries(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    Query[] queries = new Query[mNodes.size()];
    for (int i = 0; i < queries.length; i++)
      queries[i] = mNodes.get(i).buildQuery(pResolver, pItemDescriptor, pBuilder);
    return queries;
  }

  /** The single child query, the AND or OR of the child queries, or (no children) all items or none. */
  protected Query combine(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder,
      boolean pAnd) throws RuleException {
    Query[] queries = childQueries(pResolver, pItemDescriptor, pBuilder);
    try {
      if (queries.length == 1)
        return queries[0];
      if (queries.length == 0 && pAnd)
        return pBuilder.createUnconstrainedQuery();
      return pAnd ? pBuilder.createAndQuery(queries) : pBuilder.createOrQuery(queries);
    }
    catch (RepositoryException e) {
      throw new RuleException(e);
    }
  }

  public String toString(String pIndent) {
    String indent = pIndent == null ? "" : pIndent;
    StringBuilder text = new StringBuilder(indent).append(describe());
    if (mTag != null)
      text.append(" (").append(mTag).append(')');
    for (RuleNode node : mNodes)
      text.append('\n').append(node.toString(indent + "  "));
    return text.toString();
  }
}
