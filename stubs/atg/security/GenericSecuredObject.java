// Stand-in for the platform's secured object base: holds a security context and an access control list; every
// access is allowed.
package atg.security;

public class GenericSecuredObject {
  private SecurityContext mSecurityContext;
  private AccessControlList mAccessControlList;

  public SecurityContext getSecurityContext() { return mSecurityContext; }
  public void setSecurityContext(SecurityContext pSecurityContext) { mSecurityContext = pSecurityContext; }

  public AccessControlList getAccessControlList() { return mAccessControlList; }

  /** Sets the list without an access check. */
  public void unsecuredSetAccessControlList(AccessControlList pAccessControlList) {
    mAccessControlList = pAccessControlList;
  }

  /** Security answers "allowed". */
  public boolean hasAccess(AccessRight pRight) throws SecurityException {
    return true;
  }
}
