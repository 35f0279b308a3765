// Stand-in for the platform's identity manager interface: checks credentials.
package atg.security;

public interface IdentityManager {
  boolean checkAuthenticationByPassword(String pLogin, String pPassword) throws SecurityException;
}
