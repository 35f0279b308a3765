// Stand-in for the platform's licensed default locale: the JVM's default Locale.
package atg.service.dynamo;

import java.util.Locale;

public class LangLicense {
  public static Locale getLicensedDefault() {
    return Locale.getDefault();
  }
}
