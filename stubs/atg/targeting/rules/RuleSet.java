// Stand-in for the targeting rules' rule set: items that match any accept rule and no reject rule.
package atg.targeting.rules;

import java.util.ArrayList;
import java.util.List;

public class RuleSet implements java.io.Serializable {
  private final List<RuleTree> mAccepts = new ArrayList<>();
  private final List<RuleTree> mRejects = new ArrayList<>();
  private RuleNode mRules;

  public void addAccept(RuleTree pRule) {
    mAccepts.add(pRule);
    mRules = null;
  }

  public void addReject(RuleTree pRule) {
    mRejects.add(pRule);
    mRules = null;
  }

  public List<RuleTree> getAccepts() { return mAccepts; }
  public List<RuleTree> getRejects() { return mRejects; }

  /** Rebuilds the combined rule (when pForce, or when the rules changed). */
  public void updateRules(boolean pForce) {
    if (mRules != null && !pForce)
      return;
    RuleTree accept;
    if (mAccepts.size() == 1) {
      accept = mAccepts.get(0);
    }
    else if (mAccepts.isEmpty()) {
      accept = new AndRuleTree();
    }
    else {
      accept = new AnyRuleTree();
      for (RuleTree rule : mAccepts)
        accept.addNode(rule);
    }
    if (mRejects.isEmpty()) {
      mRules = accept;
      return;
    }
    NotRuleTree reject = new NotRuleTree();
    for (RuleTree rule : mRejects)
      reject.addNode(rule);
    AndRuleTree rules = new AndRuleTree();
    rules.addNode(accept);
    rules.addNode(reject);
    mRules = rules;
  }

  /** The combined rule. */
  public RuleNode getRules() {
    updateRules(false);
    return mRules;
  }

  public String toString() {
    return getRules().toString("");
  }
}
