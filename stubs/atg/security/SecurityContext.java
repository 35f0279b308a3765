// Stand-in for the platform's security context of a secured object: its configuration and the object.
package atg.security;

public class SecurityContext {
  private final SecurityConfiguration mSecurityConfiguration;
  private final Object mSecuredObject;

  public SecurityContext(SecurityConfiguration pSecurityConfiguration, Object pSecuredObject) {
    mSecurityConfiguration = pSecurityConfiguration;
    mSecuredObject = pSecuredObject;
  }

  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }
  public Object getSecuredObject() { return mSecuredObject; }
}
