// Evaluation of query expressions for the repository stand-in: a property's value, or a constant in the form that
// the property on the other side stores.
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

class Expressions {
  static Object value(QueryExpression pExpression, QueryExpression pOther, RepositoryItem pItem) {
    if (pExpression instanceof PropertyExpression)
      return ((PropertyExpression) pExpression).evaluate(pItem);
    if (pExpression instanceof ConstantExpression) {
      Object value = ((ConstantExpression) pExpression).getValue();
      if (pOther instanceof PropertyExpression) {
        atg.repository.RepositoryPropertyDescriptor descriptor = ((PropertyExpression) pOther).getPropertyDescriptor(pItem);
        if (QueryValues.isMulti(value)) {
          java.util.List<Object> values = new java.util.ArrayList<>();
          for (Object element : QueryValues.elements(value))
            values.add(QueryValues.normalize(descriptor, element));
          return values;
        }
        return QueryValues.normalize(descriptor, value);
      }
      return value;
    }
    return null;
  }
}
