// Stand-in for the platform's versioned item (only for the code's instanceof tests and casts).
package atg.adapter.version;

import atg.repository.RepositoryItem;

public interface CurrentVersionItem extends RepositoryItem {
}
