// Stand-in for the repository layer's mapping of foreign repository names to repositories.
package atg.repository;

import java.util.Map;

public interface RepositoryMapper {
  Map getRepositoryMappings();
}
