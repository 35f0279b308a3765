// Stand-in for the repository layer's ordered list of sort directives.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

public class SortDirectives {
  private final List<SortDirective> mDirectives = new ArrayList<>();

  public SortDirectives() { }

  public SortDirectives(SortDirective[] pDirectives) {
    if (pDirectives != null)
      for (SortDirective directive : pDirectives)
        addDirective(directive);
  }

  public void addDirective(SortDirective pDirective) {
    if (pDirective != null)
      mDirectives.add(pDirective);
  }

  public void removeDirective(SortDirective pDirective) { mDirectives.remove(pDirective); }
  public int getNumDirectives() { return mDirectives.size(); }
  public SortDirective getDirective(int pIndex) { return mDirectives.get(pIndex); }
  public SortDirective[] getDirectives() { return mDirectives.toArray(new SortDirective[0]); }
  public boolean isEmpty() { return mDirectives.isEmpty(); }

  public String toString() { return mDirectives.toString(); }
}
