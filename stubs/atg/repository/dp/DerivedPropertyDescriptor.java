// Stand-in for the platform's derived property (no property is derived in this stand-in; the type exists for the
// code's instanceof tests and casts).
package atg.repository.dp;

import atg.repository.EnumeratedPropertyDescriptor;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;

public abstract class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor
    implements EnumeratedPropertyDescriptor {
  public abstract Derivation getDerivation();
  public abstract boolean isEnumerated();
  public abstract Collection getUnderlyingPropertyDescriptors();
  public abstract boolean isOverridden(RepositoryItem pItem);

  public boolean isDerived() { return true; }
}
