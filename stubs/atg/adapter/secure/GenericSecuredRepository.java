// Stand-in for the platform's secured repository wrapper (nothing is secured in this stand-in; the type exists for
// the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.Repository;
import atg.repository.RepositoryImpl;

public abstract class GenericSecuredRepository extends RepositoryImpl {
  /** The repository that this one secures. */
  public abstract Repository getRepository();
}
