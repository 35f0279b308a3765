// Stand-in for the platform's secured property descriptor wrapper (only for the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.RepositoryPropertyDescriptor;

public abstract class WrappedRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor {
  /** The property descriptor that this one wraps. */
  public abstract RepositoryPropertyDescriptor getRepositoryPropertyDescriptor();
}
