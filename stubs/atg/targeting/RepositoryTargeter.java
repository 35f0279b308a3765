// Stand-in for the targeting layer's repository targeter: a targeter that finds items of one repository view.
package atg.targeting;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

public interface RepositoryTargeter {
  Repository getRepository();
  RepositoryView getRepositoryView() throws RepositoryException;
}
