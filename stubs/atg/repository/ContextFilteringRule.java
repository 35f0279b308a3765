// Stand-in for the repository layer's context (site) filtering rule: one context id.
package atg.repository;

public class ContextFilteringRule {
  private final String mContextId;

  public ContextFilteringRule(String pContextId) {
    mContextId = pContextId;
  }

  public String getContextId() { return mContextId; }
}
