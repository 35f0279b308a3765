// Stand-in for the repository layer's context (site) filtering rules: a global mode or a list of rules.
package atg.repository;

public class ContextFilteringRules {
  private GlobalContextType mGlobalContextType;
  private ContextFilteringRule[] mRules;

  public ContextFilteringRules(GlobalContextType pType) {
    mGlobalContextType = pType;
  }

  public ContextFilteringRules(ContextFilteringRule[] pRules) {
    mRules = pRules;
  }

  public GlobalContextType getGlobalContextType() { return mGlobalContextType; }
  public ContextFilteringRule[] getRules() { return mRules; }
}
