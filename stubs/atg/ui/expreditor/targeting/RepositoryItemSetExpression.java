// Stand-in for the targeting expression editor's item set: a terminal holding the ids (comma-separated) of items of
// one repository and item type (construct attributes "repository" and "itemType").
package atg.ui.expreditor.targeting;

import atg.ui.expreditor.TerminalExpression;

public class RepositoryItemSetExpression extends TerminalExpression {
  public String getItemSetRepository() {
    Object value = getConstruct() == null ? null : getConstruct().getAttribute("repository");
    return value == null ? null : String.valueOf(value);
  }

  public String getItemSetItemType() {
    Object value = getConstruct() == null ? null : getConstruct().getAttribute("itemType");
    return value == null ? null : String.valueOf(value);
  }

  /** The ids of the chosen items. */
  public String[] getItemIds() {
    Object value = getValue();
    if (value == null || String.valueOf(value).trim().length() == 0)
      return new String[0];
    String[] ids = String.valueOf(value).split(",");
    for (int i = 0; i < ids.length; i++)
      ids[i] = ids[i].trim();
    return ids;
  }

  public String getText() {
    Object value = getValue();
    return value == null || String.valueOf(value).length() == 0 ? "..." : String.valueOf(value);
  }
}
