// Stand-in for the repository's logical operators of compound queries.
package atg.adapter.gsa.query;

public final class Logical {
  private static final Logical sAnd = new Logical("AND");
  private static final Logical sOr = new Logical("OR");
  private static final Logical sNot = new Logical("NOT");

  private final String mName;

  private Logical(String pName) {
    mName = pName;
  }

  public static Logical AND() { return sAnd; }
  public static Logical OR() { return sOr; }
  public static Logical NOT() { return sNot; }

  public String toString() { return mName; }
}
