// Stand-in for the repository's set property value: the live set the item holds (changes write through).
package atg.adapter.gsa;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ChangeAwareSet extends LinkedHashSet {
  public ChangeAwareSet() { }

  public ChangeAwareSet(Collection pValues) {
    super(pValues);
  }
}
