// Stand-in for the repository's id generator: per id space, a prefix and a counter; ids in use are skipped.
package atg.adapter.gsa;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class IdGenerator {
  private final Map<String, Long> mNext = new HashMap<>();
  private final Map<String, String> mPrefixes = new HashMap<>();
  private final Predicate<String> mTaken;

  public IdGenerator(Predicate<String> pTaken) {
    mTaken = pTaken;
  }

  public synchronized void setPrefix(String pIdSpace, String pPrefix) {
    mPrefixes.put(pIdSpace, pPrefix);
  }

  public synchronized String generateStringId(String pIdSpace) {
    String prefix = mPrefixes.getOrDefault(pIdSpace, "");
    long next = mNext.getOrDefault(pIdSpace, 100001L);
    String id;
    do {
      id = prefix + next++;
    } while (mTaken.test(id));
    mNext.put(pIdSpace, next);
    return id;
  }

  public synchronized long generateLongId(String pIdSpace) {
    long next = mNext.getOrDefault(pIdSpace, 100001L);
    while (mTaken.test(String.valueOf(next)))
      next++;
    mNext.put(pIdSpace, next + 1);
    return next;
  }
}
