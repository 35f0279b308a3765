// Stand-in for the platform's list with quick membership tests: here a plain ArrayList.
package atg.core.util;

import java.util.ArrayList;
import java.util.Collection;

public class FastContainsArrayList extends ArrayList {
  public FastContainsArrayList() { }

  public FastContainsArrayList(Collection pCollection) {
    super(pCollection);
  }
}
