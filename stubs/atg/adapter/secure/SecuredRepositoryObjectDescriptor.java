// Stand-in for the platform's secured repository object type (only for the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.RepositoryItemDescriptor;

public interface SecuredRepositoryObjectDescriptor extends RepositoryItemDescriptor {
  RepositoryItemDescriptor getRawItemDescriptor();
}
