// Stand-in for the platform's layered resource bundle: here the plain classpath bundle in the user's locale.
package atg.core.i18n;

import atg.servlet.ServletUtil;

import java.util.ResourceBundle;

public class LayeredResourceBundle {
  public static ResourceBundle getBundle(String pBundleName) {
    return ResourceBundle.getBundle(pBundleName, ServletUtil.getUserLocale());
  }
}
