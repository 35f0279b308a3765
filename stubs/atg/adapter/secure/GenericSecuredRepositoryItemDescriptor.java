// Stand-in for the platform's secured item type wrapper (only for the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;

public abstract class GenericSecuredRepositoryItemDescriptor extends ItemDescriptorImpl {
  protected GenericSecuredRepositoryItemDescriptor(Repository pRepository, String pName) {
    super(pRepository, pName);
  }

  /** The item type that this one secures. */
  public abstract RepositoryItemDescriptor getRawItemDescriptor();
}
