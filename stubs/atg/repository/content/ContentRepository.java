// Stand-in for the platform's content repository (only for the code's instanceof tests and casts).
package atg.repository.content;

import atg.repository.Repository;

public interface ContentRepository extends Repository {
  String getPathSeparator();
}
