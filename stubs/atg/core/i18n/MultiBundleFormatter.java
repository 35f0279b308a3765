// Stand-in for the platform's resource formatter component: looks a key up in its configured bundles, in order,
// in the locale of the request (else the user's locale) and formats it with MessageFormat; a missing key gives the key.
package atg.core.i18n;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MultiBundleFormatter extends GenericService {
  private String[] mBundleNames = new String[0];

  /** The base names of the bundles searched, first match wins. */
  public String[] getBundleNames() { return mBundleNames; }
  public void setBundleNames(String[] pBundleNames) { mBundleNames = pBundleNames == null ? new String[0] : pBundleNames; }

  public String format(String pKey) {
    return format(pKey, (Object[]) null, ServletUtil.getCurrentRequest());
  }

  public String format(String pKey, DynamoHttpServletRequest pRequest) {
    return format(pKey, (Object[]) null, pRequest);
  }

  public String format(String pKey, Object pArg) {
    return format(pKey, new Object[] { pArg }, ServletUtil.getCurrentRequest());
  }

  public String format(String pKey, Object[] pArgs) {
    return format(pKey, pArgs, ServletUtil.getCurrentRequest());
  }

  public String format(String pKey, Object pArg, DynamoHttpServletRequest pRequest) {
    return format(pKey, new Object[] { pArg }, pRequest);
  }

  public String format(String pKey, Object[] pArgs, DynamoHttpServletRequest pRequest) {
    if (pKey == null)
      return null;
    Locale locale = ServletUtil.getUserLocale(pRequest);
    String pattern = lookUp(pKey, locale);
    if (pattern == null)
      return pKey;
    if (pArgs == null || pArgs.length == 0)
      return pattern;
    try {
      return new MessageFormat(pattern, locale).format(pArgs);
    }
    catch (IllegalArgumentException e) {
      if (isLoggingWarning())
        logWarning("cannot format the message " + pKey + ": " + e.getMessage());
      return pattern;
    }
  }

  /** The text of the key in the first configured bundle that has it, or null. */
  public String lookUp(String pKey, Locale pLocale) {
    for (String name : mBundleNames) {
      ResourceBundle bundle;
      try {
        bundle = ResourceBundle.getBundle(name, pLocale);
      }
      catch (MissingResourceException e) {
        if (isLoggingDebug())
          logDebug("no resource bundle " + name);
        continue;
      }
      if (bundle.containsKey(pKey))
        return bundle.getString(pKey);
    }
    return null;
  }
}
