// Stand-in for the platform's security configuration component: the map of right names to access rights.
package atg.security;

import java.util.Map;

public class SecurityConfiguration {
  private Map mAccessRightsMap;

  public Map getAccessRightsMap() { return mAccessRightsMap; }
  public void setAccessRightsMap(Map pAccessRightsMap) { mAccessRightsMap = pAccessRightsMap; }
}
