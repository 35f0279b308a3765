// Stand-in for the platform's composite repository (only for the code's instanceof tests and casts).
package atg.adapter.composite;

import atg.repository.Repository;

import java.util.Set;

public interface CompositeRepository extends Repository {
  Set<Repository> getWrappedRepositories();
}
