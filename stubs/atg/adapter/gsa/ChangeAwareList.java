// Stand-in for the repository's list property value: the live list the item holds (changes write through).
package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Collection;

public class ChangeAwareList extends ArrayList {
  public ChangeAwareList() { }

  public ChangeAwareList(Collection pValues) {
    super(pValues);
  }
}
