package atg.web.expreditor.targeting;

/**
 * An item set chosen in the editor: the comma-separated ids of items of the
 * repository and item type that the construct attributes
 * <code>repository</code> and <code>itemType</code> name. The attribute
 * <code>allowMulti</code> lets the user pick several items, and
 * <code>retriever</code> names the client class that lists the items to pick
 * from.
 */
public class RepositoryItemSetExpression extends atg.ui.expreditor.targeting.RepositoryItemSetExpression {

  public static final String ALLOW_MULTI_ATTR = "allowMulti";

  public static final String RETRIEVER_ATTR = "retriever";

  /**
   * Returns the ids as comma-separated text, or null.
   */
  @Override
  public Object getValue() {
    Object value = super.getValue();
    return value == null ? null : String.valueOf(value);
  }

  /**
   * Whether several items may be chosen.
   */
  public boolean allowMulti() {
    if (getConstruct() == null || !getConstruct().hasAttribute(ALLOW_MULTI_ATTR)) {
      return false;
    }
    Object value = getConstruct().getAttribute(ALLOW_MULTI_ATTR);
    return value == null || !"false".equalsIgnoreCase(String.valueOf(value).trim());
  }

  /**
   * The client class that lists the items to choose from, or null.
   */
  public String getRetrieverClass() {
    Object value = getConstruct() == null ? null : getConstruct().getAttribute(RETRIEVER_ATTR);
    return value == null ? null : String.valueOf(value);
  }

  @Override
  public String getDescription() {
    Object value = getValue();
    if (value != null && String.valueOf(value).length() > 0) {
      return String.valueOf(value);
    }
    return super.getDescription();
  }
}
