// Stand-in for the repository's constant query expression.
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;

public class ConstantExpression implements QueryExpression {
  private final Object mValue;

  public ConstantExpression(Object pValue) {
    mValue = pValue;
  }

  public Object getValue() { return mValue; }

  public String getQueryRepresentation() { return toString(); }

  public String toString() {
    return mValue instanceof String ? "\"" + mValue + "\"" : String.valueOf(mValue);
  }
}
