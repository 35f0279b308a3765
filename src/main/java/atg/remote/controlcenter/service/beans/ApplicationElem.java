package atg.remote.controlcenter.service.beans;

/**
 * One application (a tab of the control center) of an application configuration file.
 */
public class ApplicationElem {

  /** The application id, unique among all applications. */
  private String mId;

  /** The base name of the resource bundle that holds the display name. */
  private String mResourceBundle;

  /** The key of the display name in the resource bundle. */
  private String mDisplayNameResource;

  /** The display name; it wins over the resource bundle. */
  private String mDisplayName;

  /** The class of the client-side tab. */
  private String mClassName;

  /** The page the tab shows. */
  private DestinationPageElem mDestinationPage;

  /** The access control list, as text. */
  private String mAcl;

  /** The Nucleus path of the application's ApplicationInitializer. */
  private String mInitializer;

  /** The named values handed to the initializer, in file order. */
  private PropertyElem[] mProperties;

  /** The sort priority, an integer as text. */
  private String mSortPriority;

  /** The category; none means the default category. */
  private String mCategory;

  /** The Nucleus path of the application's configuration component. */
  private String mConfiguration;

  /** Whether the application is listed; true unless the file says otherwise. */
  private boolean mDisplay = true;

  /** Whether the application starts enabled; true unless the file says otherwise. */
  private boolean mEnabled = true;

  /**
   * Returns the application id, unique among all applications.
   */
  public String getId() {
    return mId;
  }

  /**
   * Sets the application id, unique among all applications.
   */
  public void setId(String pId) {
    mId = pId;
  }

  /**
   * Returns the base name of the resource bundle that holds the display name.
   */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  /**
   * Sets the base name of the resource bundle that holds the display name.
   */
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  /**
   * Returns the key of the display name in the resource bundle.
   */
  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  /**
   * Sets the key of the display name in the resource bundle.
   */
  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  /**
   * Returns the display name; it wins over the resource bundle.
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * Sets the display name.
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * Returns the class of the client-side tab.
   */
  public String getClassName() {
    return mClassName;
  }

  /**
   * Sets the class of the client-side tab.
   */
  public void setClassName(String pClassName) {
    mClassName = pClassName;
  }

  /**
   * Returns the page the tab shows.
   */
  public DestinationPageElem getDestinationPage() {
    return mDestinationPage;
  }

  /**
   * Sets the page the tab shows.
   */
  public void setDestinationPage(DestinationPageElem pDestinationPage) {
    mDestinationPage = pDestinationPage;
  }

  /**
   * Returns the access control list, as text.
   */
  public String getAcl() {
    return mAcl;
  }

  /**
   * Sets the access control list, as text.
   */
  public void setAcl(String pAcl) {
    mAcl = pAcl;
  }

  /**
   * Returns the Nucleus path of the application's ApplicationInitializer.
   */
  public String getInitializer() {
    return mInitializer;
  }

  /**
   * Sets the Nucleus path of the application's ApplicationInitializer.
   */
  public void setInitializer(String pInitializer) {
    mInitializer = pInitializer;
  }

  /**
   * Returns the named values handed to the initializer, in file order.
   */
  public PropertyElem[] getProperties() {
    return mProperties;
  }

  /**
   * Sets the named values handed to the initializer, in file order.
   */
  public void setProperties(PropertyElem[] pProperties) {
    mProperties = pProperties;
  }

  /**
   * Returns the sort priority, an integer as text.
   */
  public String getSortPriority() {
    return mSortPriority;
  }

  /**
   * Sets the sort priority, an integer as text.
   */
  public void setSortPriority(String pSortPriority) {
    mSortPriority = pSortPriority;
  }

  /**
   * Returns the category; none means the default category.
   */
  public String getCategory() {
    return mCategory;
  }

  /**
   * Sets the category.
   */
  public void setCategory(String pCategory) {
    mCategory = pCategory;
  }

  /**
   * Returns the Nucleus path of the application's configuration component.
   */
  public String getConfiguration() {
    return mConfiguration;
  }

  /**
   * Sets the Nucleus path of the application's configuration component.
   */
  public void setConfiguration(String pConfiguration) {
    mConfiguration = pConfiguration;
  }

  /**
   * Returns whether the application is listed; true unless the file says otherwise.
   */
  public boolean getDisplay() {
    return mDisplay;
  }

  /**
   * Sets whether the application is listed.
   */
  public void setDisplay(boolean pDisplay) {
    mDisplay = pDisplay;
  }

  /**
   * Returns whether the application starts enabled; true unless the file says otherwise.
   */
  public boolean getEnabled() {
    return mEnabled;
  }

  /**
   * Sets whether the application starts enabled.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }
}
