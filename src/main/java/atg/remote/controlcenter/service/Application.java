package atg.remote.controlcenter.service;

import atg.remote.controlcenter.model.ApplicationState;
import atg.security.AccessControlList;
import atg.security.GenericSecuredObject;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;

/**
 * This is a class to hold data for data beans.
 *
 *
 * @beaninfo
 *        description: holder class to hold application data
 */
public class Application extends GenericSecuredObject implements ApplicationConstants, java.lang.Comparable {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/Application.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // properties
  //-------------------------------------
  ApplicationState mApplicationState;
  public void setApplicationState(ApplicationState pApplicationState) {mApplicationState = pApplicationState;}
  public ApplicationState getApplicationState() {return(mApplicationState);}

  String mInitializer;
  public void setInitializer(String pInitializer) {mInitializer = pInitializer;}
  public String getInitializer() {return(mInitializer);}

  String mConfigurationPath;
  public void setConfigurationPath(String pConfigurationPath) {mConfigurationPath = pConfigurationPath;}
  public String getConfigurationPath() {return(mConfigurationPath);}

  /**
   * Sort priority of the application
   *
   * @beaninfo
   *        description: sort priority of the application
   */
  String mSortPriority;
  public void setSortPriority(String pSortPriority) {mSortPriority = pSortPriority;}
  public String getSortPriority() {return(mSortPriority);}

  /**
   * application category
   *
   * @beaninfo
   *        description: application category
   */
  String mCategory;
  public void setCategory(String pCategory) {mCategory = pCategory;}
  public String getCategory() {return(mCategory);}


  /**
   * whether to display the app or not
   *
   * @beaninfo
   *        description: whether to display the app or not
   */
  boolean mDisplay;
  public void setDisplay(boolean pDisplay) {mDisplay = pDisplay;}
  public boolean isDisplay() {return(mDisplay);}


  /**
   * Constructor
   */
  public Application(ApplicationState pApplicationState, String pInitializer, String pSortPriority,
                      String pAcl, String pCategory, boolean pDisplay, String pConfigurationPath, SecurityConfiguration pSecurityConfig) throws atg.security.SecurityException {
    setApplicationState(pApplicationState);
    setInitializer(pInitializer);
    setSortPriority(pSortPriority);
    setCategory(pCategory);
    setDisplay(pDisplay);
    setConfigurationPath(pConfigurationPath);
    // The security context and ACL are set only when a security configuration is given; without
    // one the application gets neither.
    if(pSecurityConfig!=null){
      setSecurityContext(new SecurityContext(pSecurityConfig, this));
      if(pAcl!=null){
         // All whitespace, including line breaks from the XML text, is removed before parsing, so
         // "a, b" and "a,b" parse alike.
         pAcl = pAcl.replaceAll("\\s", "");
      }
      AccessControlList acl = AccessControlList.parse(pAcl, pSecurityConfig);
      unsecuredSetAccessControlList(acl);
    }
  }

  //-------------------------------------

  /**
   * Compares the sortPriority property to another application.
   * @param obj - the Application to compare to
   */
  public int compareTo(Object obj) {
    // Only other Application instances may be compared; anything else throws ClassCastException.
    Application app = (Application)obj;
    // A missing sort priority counts as Integer.MAX_VALUE, so such apps sort after every numbered
    // one. A non-numeric value throws NumberFormatException.
    int sortPriority1 = Integer.MAX_VALUE;
    if(mSortPriority != null) 
      sortPriority1 = Integer.parseInt(mSortPriority);
    int sortPriority2 = Integer.MAX_VALUE;
    if(app.getSortPriority() !=null)
      sortPriority2 = Integer.parseInt(app.getSortPriority());
    // The values are compared directly, not subtracted, because MAX_VALUE minus -1 would overflow.
    // Example: "10" against null gives -1.
    if(sortPriority1 > sortPriority2)
      return 1;
    else if(sortPriority1 == sortPriority2)
      return 0;
    else
      return -1;
  }

}
