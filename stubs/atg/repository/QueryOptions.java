// Stand-in for the repository layer's query options: a result window (start inclusive, end exclusive, -1 for all),
// sort directives and names of properties to precache (ignored here).
package atg.repository;

public class QueryOptions {
  private int mStartingIndex;
  private int mEndingIndex = -1;
  private SortDirectives mSortDirectives;
  private String[] mPrecachedPropertyNames;

  public QueryOptions() { }

  public QueryOptions(int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives,
      String[] pPrecachedPropertyNames) {
    mStartingIndex = pStartingIndex;
    mEndingIndex = pEndingIndex;
    mSortDirectives = pSortDirectives;
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }

  public int getStartingIndex() { return mStartingIndex; }
  public void setStartingIndex(int pValue) { mStartingIndex = pValue; }
  public int getEndingIndex() { return mEndingIndex; }
  public void setEndingIndex(int pValue) { mEndingIndex = pValue; }
  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public void setSortDirectives(SortDirectives pValue) { mSortDirectives = pValue; }
  public String[] getPrecachedPropertyNames() { return mPrecachedPropertyNames; }
  public void setPrecachedPropertyNames(String[] pValue) { mPrecachedPropertyNames = pValue; }
}
