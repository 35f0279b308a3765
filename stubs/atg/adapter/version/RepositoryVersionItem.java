// Stand-in for the platform's item version (only for the code's instanceof tests and casts).
package atg.adapter.version;

import atg.repository.RepositoryItem;

public interface RepositoryVersionItem extends RepositoryItem {
}
