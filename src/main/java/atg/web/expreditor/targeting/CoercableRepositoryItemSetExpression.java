package atg.web.expreditor.targeting;

import atg.repository.RepositoryItem;

import java.util.Arrays;
import java.util.Collection;

/**
 * An item set whose value may be given as ids, items, or arrays or
 * collections of either: it is kept as comma-separated ids (only the first
 * one unless the construct allows several).
 */
public class CoercableRepositoryItemSetExpression extends RepositoryItemSetExpression {

  @Override
  public void setValue(Object pValue) {
    super.setValue(coerce(pValue));
  }

  /**
   * Returns the value as comma-separated ids, or null when it holds none.
   */
  protected String coerce(Object pValue) {
    if (pValue == null) {
      return null;
    }
    Collection values;
    if (pValue instanceof Object[]) {
      values = Arrays.asList((Object[]) pValue);
    }
    else if (pValue instanceof Collection) {
      values = (Collection) pValue;
    }
    else if (pValue instanceof RepositoryItem) {
      return ((RepositoryItem) pValue).getRepositoryId();
    }
    else {
      values = Arrays.asList(String.valueOf(pValue).split(","));
    }
    StringBuilder ids = new StringBuilder();
    for (Object value : values) {
      String id = value instanceof RepositoryItem ? ((RepositoryItem) value).getRepositoryId()
          : value == null ? null : String.valueOf(value).trim();
      if (id == null || id.length() == 0) {
        continue;
      }
      if (ids.length() > 0) {
        if (!allowMulti()) {
          break;
        }
        ids.append(',');
      }
      ids.append(id);
    }
    return ids.length() == 0 ? null : ids.toString();
  }
}
