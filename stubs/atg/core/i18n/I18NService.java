// Stand-in for the platform's message lookup service interface.
package atg.core.i18n;

import java.util.Locale;
import java.util.MissingResourceException;

public interface I18NService {
  /** The message for the key in the locale; throws MissingResourceException when the key is missing. */
  String format(String pKey, Locale pLocale) throws MissingResourceException;
}
