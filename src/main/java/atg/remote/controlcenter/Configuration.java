package atg.remote.controlcenter;

import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds page-level settings for the Control Center: module names, script and style sheet lists,
 * per-direction style sheets, and several element and resource names. List setters keep the
 * caller's list object, so later changes to that list show through the getters.
 */
public class Configuration extends GenericService {
  // ---- CLASS INFORMATION ------------------------------------------

  /** Class versions */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/Configuration.java#4 $$Change: 1179550 $";


  //-------------------------------------
  // property: additionalModules
  private List<String> mAdditionalModules = new ArrayList<String>();

  /**
   * Sets the additionalModules property.
   *
   * @see #getAdditionalModules
   * @param pAdditionalModules a set of values for the additionalModules property.
   */
  public void setAdditionalModules(List<String> pAdditionalModules) {
    // Stores the reference as given. Null is accepted, and getAdditionalModulesString then yields
    // an empty string.
    mAdditionalModules = pAdditionalModules;
  }

  /**
   * Returns the additional application plugin modules to be loaded within the main application module.
   *
   * @return a List value.
   */
  public List<String> getAdditionalModules() {
    return mAdditionalModules;
  }

  /**
   * This property allows an administrator to specify additional modules
   * to be loaded within the Control Center application.
   * 
   * <p>This method returns the additional modules as a comma-separated
   * string of single-quoted names.
   * 
   * @see #setAdditionalModules(java.util.List)
   * 
   */
  public String getAdditionalModulesString() {
    // Wraps each name in single quotes and joins them with a comma and a space, so ["a", "b"]
    // gives 'a', 'b'. A null or empty list gives an empty string. Names are appended as they are,
    // with no escaping.
    StringBuilder buf = new StringBuilder();
    List<String> modules = getAdditionalModules();

    if (modules != null) {
      // The size is read once before the loop, so the list must not change while the string is
      // being built.
      for (int i = 0, length = modules.size(); i < length; i++) {
        // The separator goes before every name except the first, so there is never a trailing
        // comma.
        if (i > 0) {
          buf.append(", ");
        }

        buf.append("'");
        buf.append(modules.get(i));
        buf.append("'");
      }
    }

    return buf.toString();
  }

  //---------------------------------------------------------------------------
  // property: javaScriptFiles
  private List<String> mJavaScriptFiles = new ArrayList<String>();

  /**
   * Sets the JavaScript files to include
   * @param pJavaScriptFiles a list of JavaScript files to include.
   */
  public void setJavaScriptFiles(List<String> pJavaScriptFiles) {
    // Kept by reference. getScriptFiles copies it, so callers of that method get a list they can
    // change freely.
    mJavaScriptFiles = pJavaScriptFiles;
  }

  /**
   * Gets the JavaScript files
   * @return a List of JavaScript files
   */
  public List<String> getJavaScriptFiles() {
    return mJavaScriptFiles;
  }

  //---------------------------------------------------------------------------
  // property: styleSheets
  private List<String> mStyleSheets = new ArrayList<String>();

  /**
   * Sets the styleSheets property.
   * @param pStyleSheets a list of style sheets.
   */
  public void setStyleSheets(List<String> pStyleSheets) {
    mStyleSheets = pStyleSheets;
  }

  /**
   * Gets the styleSheets property.
   * @return a list of style sheets.
   */
  public List<String> getStyleSheets() {
    return mStyleSheets;
  }

  //---------------------------------------------------------------------------
  // property: leftToRightIEStyleSheet
  private String mLeftToRightIEStyleSheet = "";

  /**
   * Sets the leftToRightIEStyleSheet property.
   * @param pStyleSheet the style sheet to use.
   */
  public void setLeftToRightIEStyleSheet(String pStyleSheet) {
    // The four direction style sheet properties default to an empty string rather than null, but a
    // setter may still store null.
    mLeftToRightIEStyleSheet = pStyleSheet;
  }

  /**
   * Gets the leftToRightIEStyleSheet property.
   * @return the leftToRightIEStyleSheet property.
   */
  public String getLeftToRightIEStyleSheet() {
    return mLeftToRightIEStyleSheet;
  }

  //---------------------------------------------------------------------------
  // property: leftToRightStyleSheet
  private String mLeftToRightStyleSheet = "";

  /**
   * Sets the leftToRightStyleSheet property.
   * @param pStyleSheet the style sheet to set
   */
  public void setLeftToRightStyleSheet(String pStyleSheet) {
    mLeftToRightStyleSheet = pStyleSheet;
  }

  /**
   * Gets the leftToRightStyleSheet property.
   * @return the leftToRightStyleSheet property.
   */
  public String getLeftToRightStyleSheet() {
    return mLeftToRightStyleSheet;
  }

  //---------------------------------------------------------------------------
  // property: rightToLeftIEStyleSheet
  private String mRightToLeftIEStyleSheet = "";

  /**
   * Sets the rightToLeftIEStyleSheet property.
   * @param pStyleSheet the style sheet to set.
   */
  public void setRightToLeftIEStyleSheet(String pStyleSheet) {
    mRightToLeftIEStyleSheet = pStyleSheet;
  }

  /**
   * Gets the rightToLeftIEStyleSheet property.
   * @return the style sheet to use.
   */
  public String getRightToLeftIEStyleSheet() {
    return mRightToLeftIEStyleSheet;
  }

  //---------------------------------------------------------------------------
  // property: rightToLeftStyleSheet
  private String mRightToLeftStyleSheet = "";

  /**
   * Sets the rightToLeftStyleSheet property.
   * @param pStyleSheet the style sheet to set.
   */
  public void setRightToLeftStyleSheet(String pStyleSheet) {
    mRightToLeftStyleSheet = pStyleSheet;
  }

  /**
   * Gets the rightToLeftStyleSheet property.
   * @return a String.
   */
  public String getRightToLeftStyleSheet() {
    return mRightToLeftStyleSheet;
  }

  //---------------------------------------------------------------------------
  // property: resourceBundle
  private String mResourceBundle;

  /**
   * Sets the resourceBundle property.
   * @param pResourceBundle the resource bundle.
   */
  public void setResourceBundle(String pResourceBundle) {
    // This property and those below it have no default and stay null until set.
    mResourceBundle = pResourceBundle;
  }

  /**
   * Gets the resourceBundle property.
   * @return a String representing a resource bundle.
   */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  //---------------------------------------------------------------------------
  // property: pageTitleResourceKey
  private String mPageTitleResourceKey;

  /**
   * Sets the pageTitleResourceKey property.
   * @param pPageTitleResourceKey the new page title resource key.
   */
  public void setPageTitleResourceKey(String pPageTitleResourceKey) {
    mPageTitleResourceKey = pPageTitleResourceKey;
  }

  /**
   * Gets the pageTitleResourceKey property.
   * @return a String page title resource key.
   */
  public String getPageTitleResourceKey() {
    return mPageTitleResourceKey;
  }

  //---------------------------------------------------------------------------
  // property: headerIncludes
  private String[] mHeaderIncludes;

  /**
   * Sets the headerIncludes property.
   * @param pHeaderIncludes an array of strings to set.
   */
  public void setHeaderIncludes(String[] pHeaderIncludes) {
    // The array is stored and returned as is, not copied.
    mHeaderIncludes = pHeaderIncludes;
  }

  /**
   * Gets the headerIncludes property.
   * @return the headerIncludes property.
   */
  public String[] getHeaderIncludes() {
    return mHeaderIncludes;
  }

  //---------------------------------------------------------------------------
  // property: iconPath
  private String mIconPath;

  /**
   * Sets the iconPath property.
   * @param pIconPath the icon path to set.
   */
  public void setIconPath(String pIconPath) {
    mIconPath = pIconPath;
  }

  /**
   * Gets the iconPath property.
   * @return the iconPath property.
   */
  public String getIconPath() {
    return mIconPath;
  }

  //---------------------------------------------------------------------------
  // property: shortcutIconPath
  private String mShortcutIconPath;

  /**
   * Sets the shortcutIconPath property.
   * @param pShortcutIconPath the shortcutIconPath to set.
   */
  public void setShortcutIconPath(String pShortcutIconPath) {
    mShortcutIconPath = pShortcutIconPath;
  }

  /**
   * Gets the shortcutIconPath property.
   * @return the shortcutIconPath property.
   */
  public String getShortcutIconPath() {
    return mShortcutIconPath;
  }

  //---------------------------------------------------------------------------
  // property: applicationElementId
  private String mApplicationElementId;

  /**
   * Sets the applicationElementId property.
   * @param pApplicationElementId the new application element id.
   */
  public void setApplicationElementId(String pApplicationElementId) {
    mApplicationElementId = pApplicationElementId;
  }

  /**
   * Gets the applicationElementId property.
   * @return the applicationElementId property.
   */
  public String getApplicationElementId() {
    return mApplicationElementId;
  }

  //---------------------------------------------------------------------------
  // property: applicationSwfName
  private String mApplicationSwfName;

  /**
   * Sets the applicationSwfName property.
   * @param pApplicationSwfName the new SWF name.
   */
  public void setApplicationSwfName(String pApplicationSwfName) {
    mApplicationSwfName = pApplicationSwfName;
  }

  /**
   * Gets the applicationSwfName property.
   * @return a String application SWF name.
   */
  public String getApplicationSwfName() {
    return mApplicationSwfName;
  }

  //---------------------------------------------------------------------------
  // property: applicationBackgroundColor
  private String mApplicationBackgroundColor;

  /**
   * Sets the applicationBackgroundColor property.
   * @param pApplicationBackgroundColor the new application background color.
   */
  public void setApplicationBackgroundColor(String pApplicationBackgroundColor) {
    mApplicationBackgroundColor = pApplicationBackgroundColor;
  }

  /**
   * Gets the applicationBackgroundColor property.
   * @return the applicationBackgroundColor property.
   */
  public String getApplicationBackgroundColor() {
    return mApplicationBackgroundColor;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a copy of the configured JavaScript files.
   *
   * @return a List of script files.
   */
  public List<String> getScriptFiles() {
    // Returns a fresh list holding the configured files in their configured order. A null
    // javaScriptFiles gives an empty list, never null, and adding to the result leaves the
    // configuration unchanged.
    List<String> scriptFiles = new ArrayList<String>();
    String locale = ServletUtil.getUserLocale().toString();


    List<String> javascriptFiles = getJavaScriptFiles();

    if (javascriptFiles != null) {
      for (String javaScriptFile : javascriptFiles) {
        scriptFiles.add(javaScriptFile);
      }
    }

    return scriptFiles;
  }
}
