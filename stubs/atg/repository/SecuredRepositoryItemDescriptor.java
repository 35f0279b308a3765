// Stand-in for the repository layer's secured item type (nothing is secured in this stand-in).
package atg.repository;

import atg.security.AccessRight;

public interface SecuredRepositoryItemDescriptor extends RepositoryItemDescriptor {
  boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException;
  boolean hasPropertyAccess(String pPropertyName, AccessRight pRight) throws atg.security.SecurityException;
}
