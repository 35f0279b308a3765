package atg.web.expreditor;

import atg.nucleus.GenericService;
import atg.ui.expreditor.ExpressionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The context shared by the expressions of one editor: named values that the
 * expressions and their editors keep while the user edits. {@link #reset()}
 * forgets them.
 */
public class JspExpressionContext extends GenericService implements ExpressionContext {

  private final Map<String, Object> mAttributes = new HashMap<String, Object>();

  /**
   * Returns the value stored under the given name, or null.
   */
  public Object getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  /**
   * Stores a value under the given name (null removes it).
   */
  public void setAttribute(String pName, Object pValue) {
    if (pValue == null) {
      mAttributes.remove(pName);
    }
    else {
      mAttributes.put(pName, pValue);
    }
  }

  /**
   * Forgets everything the context holds, ready for a new editing session.
   */
  public void reset() {
    mAttributes.clear();
  }
}
