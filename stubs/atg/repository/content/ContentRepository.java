// Stand-in for the platform's content repository: one that separates the folders of a path.
package atg.repository.content;

import atg.repository.Repository;

public interface ContentRepository extends Repository {
  String getPathSeparator();
}
