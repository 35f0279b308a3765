// Stand-in for the platform's single-bundle message service: one shared instance per bundle name.
package atg.core.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleI18NService implements I18NService {
  private static final Map<String, SimpleI18NService> sInstances = new ConcurrentHashMap<>();

  private final String mBundleName;

  public SimpleI18NService(String pBundleName) {
    mBundleName = pBundleName;
  }

  public static SimpleI18NService getInstance(String pBundleName) {
    return sInstances.computeIfAbsent(pBundleName, SimpleI18NService::new);
  }

  public String getBundleName() { return mBundleName; }

  public String format(String pKey, Locale pLocale) throws MissingResourceException {
    return ResourceBundle.getBundle(mBundleName, pLocale == null ? Locale.getDefault() : pLocale).getString(pKey);
  }
}
