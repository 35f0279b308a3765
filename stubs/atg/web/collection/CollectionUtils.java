// Stand-in for the web layer's list helpers: moves list elements as an encoded string of index pairs says.
package atg.web.collection;

import atg.nucleus.logging.ApplicationLogging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CollectionUtils {
  /**
   * Reorders a list in place. pEncodedIndices is "from:to,from:to,...": each element at a "from" index of the
   * list as it is moves to the "to" index of the result (targets past the end go to the end); the other
   * elements keep their order.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void reorderList(String pEncodedIndices, List pList, ApplicationLogging pLogger) {
    if (pEncodedIndices == null || pList == null)
      return;
    Map<Integer, Object> moved = new TreeMap<>();
    List<Integer> sources = new ArrayList<>();
    String[] pairs = pEncodedIndices.split(",");
    try {
      for (String pair : pairs) {
        if (pair.trim().length() == 0)
          continue;
        String[] indices = pair.split(":");
        int from = Integer.parseInt(indices[0].trim());
        int to = Integer.parseInt(indices[1].trim());
        if (from < 0 || from >= pList.size() || to < 0 || sources.contains(from) || moved.containsKey(to))
          throw new IllegalArgumentException("bad index pair " + pair);
        sources.add(from);
        moved.put(to, pList.get(from));
      }
    }
    catch (RuntimeException e) {
      if (pLogger != null && pLogger.isLoggingError())
        pLogger.logError(new IllegalArgumentException("cannot reorder by \"" + pEncodedIndices + "\"", e));
      return;
    }
    List rest = new ArrayList();
    for (int i = 0; i < pList.size(); i++)
      if (!sources.contains(i))
        rest.add(pList.get(i));
    for (Map.Entry<Integer, Object> entry : moved.entrySet())
      rest.add(Math.min(entry.getKey(), rest.size()), entry.getValue());
    pList.clear();
    pList.addAll(rest);
  }
}
