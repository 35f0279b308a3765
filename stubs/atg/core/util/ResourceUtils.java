// Stand-in for the platform's resource bundle helpers: bundles in the user's locale and message lookups with
// MessageFormat arguments (a missing key gives the key).
package atg.core.util;

import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtils {
  public static ResourceBundle getBundle(String pBundleName) {
    return getBundle(pBundleName, ServletUtil.getUserLocale());
  }

  public static ResourceBundle getBundle(String pBundleName, Locale pLocale) {
    return ResourceBundle.getBundle(pBundleName, pLocale == null ? Locale.getDefault() : pLocale);
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle, (Object[]) null);
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object pArg) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg });
  }

  /** The message for the key in the bundle (loaded by name when none is given), formatted with the arguments. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object[] pArgs) {
    if (pKey == null)
      return null;
    ResourceBundle bundle = pBundle;
    if (bundle == null && pBundleName != null) {
      try {
        bundle = getBundle(pBundleName);
      }
      catch (MissingResourceException e) {
        bundle = null;
      }
    }
    String message = pKey;
    if (bundle != null) {
      try {
        message = bundle.getString(pKey);
      }
      catch (MissingResourceException e) {
        message = pKey;
      }
    }
    if (pArgs == null || pArgs.length == 0)
      return message;
    Locale locale = bundle != null && bundle.getLocale() != null ? bundle.getLocale() : ServletUtil.getUserLocale();
    return new MessageFormat(message, locale).format(pArgs);
  }

  /** The message for the key in the named bundle in the user's locale, else in the given bundle. */
  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    ResourceBundle bundle = pBundle;
    if (pBundleName != null) {
      try {
        bundle = getBundle(pBundleName, ServletUtil.getUserLocale());
      }
      catch (MissingResourceException e) {
        bundle = pBundle;
      }
    }
    return getMsgResource(pKey, pBundleName, bundle);
  }
}
