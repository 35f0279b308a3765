// Stand-in for the platform's URL helpers: the decoded query-string parameters of a URL.
package atg.core.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class URLParamUtils {
  /** The parameters of the URL's query string (after '?', before '#'), names to values in order. */
  public static Map<String, String[]> parseParams(String pURL) {
    Map<String, List<String>> lists = new LinkedHashMap<>();
    if (pURL != null) {
      String query = pURL;
      int question = query.indexOf('?');
      if (question >= 0)
        query = query.substring(question + 1);
      else if (query.indexOf('=') < 0)
        query = "";
      int hash = query.indexOf('#');
      if (hash >= 0)
        query = query.substring(0, hash);
      for (String pair : query.split("&")) {
        if (pair.length() == 0)
          continue;
        int equals = pair.indexOf('=');
        String name = decode(equals < 0 ? pair : pair.substring(0, equals));
        String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
        lists.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
      }
    }
    Map<String, String[]> params = new LinkedHashMap<>();
    for (Map.Entry<String, List<String>> entry : lists.entrySet())
      params.put(entry.getKey(), entry.getValue().toArray(new String[0]));
    return params;
  }

  private static String decode(String pText) {
    try {
      return URLDecoder.decode(pText, "UTF-8");
    }
    catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return pText;
    }
  }
}
