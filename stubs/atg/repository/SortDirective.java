// Stand-in for the repository layer's sort directive: a property, a direction and case sensitivity.
package atg.repository;

public class SortDirective {
  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;

  private String mSortProperty;
  private int mSortDirection = DIR_ASCENDING;
  private boolean mSortCaseSensitive = true;

  public SortDirective() { }

  public SortDirective(String pSortProperty) {
    mSortProperty = pSortProperty;
  }

  public SortDirective(String pSortProperty, int pSortDirection) {
    mSortProperty = pSortProperty;
    mSortDirection = pSortDirection;
  }

  public SortDirective(String pSortProperty, int pSortDirection, boolean pCaseSensitive) {
    this(pSortProperty, pSortDirection);
    mSortCaseSensitive = pCaseSensitive;
  }

  public String getSortProperty() { return mSortProperty; }
  public void setSortProperty(String pValue) { mSortProperty = pValue; }
  public int getSortDirection() { return mSortDirection; }
  public void setSortDirection(int pValue) { mSortDirection = pValue; }
  public boolean getSortCaseSensitive() { return mSortCaseSensitive; }
  public boolean isSortCaseSensitive() { return mSortCaseSensitive; }
  public void setSortCaseSensitive(boolean pValue) { mSortCaseSensitive = pValue; }

  /** Ascending unless the direction is DIR_DESCENDING (or negative). */
  public boolean isDescending() { return mSortDirection == DIR_DESCENDING || mSortDirection < 0; }

  public String toString() {
    return mSortProperty + (isDescending() ? " DESC" : " ASC") + (mSortCaseSensitive ? "" : " CASE IGNORED");
  }
}
