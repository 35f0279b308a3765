// Stand-in for the platform's HTML-adapter enumerated property (only for the code's instanceof tests).
package atg.adapter.html;

import atg.repository.RepositoryPropertyDescriptor;

public abstract class EnumeratedPropertyDescriptor extends RepositoryPropertyDescriptor {
}
