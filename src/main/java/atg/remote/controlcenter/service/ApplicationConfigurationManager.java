package atg.remote.controlcenter.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.controlcenter.model.ApplicationState;
import atg.remote.controlcenter.service.beans.ApplicationElem;
import atg.remote.controlcenter.service.beans.ApplicationsElem;
import atg.security.SecurityConfiguration;
import atg.security.StandardAccessRights;
import atg.servlet.ServletUtil;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xml.sax.SAXException;

/**
 * Manages available application information.  
 * 
 *
 * @beaninfo
 *        description: Manages available applications in the BCC
 */
public class ApplicationConfigurationManager extends GenericService implements ApplicationConstants {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationConfigurationManager.java#5 $$Change: 1182933 $";

  //-------------------------------------
  // properties
  //-------------------------------------
  private Map<String, Application> mApplications;
  /**
   * Maps a category name to its applications. updateApplications keeps at most one entry per
   * application id in each set.
   */
  private Map<String, Set<Application>> mCategorizedApplications;
  
  /**
   * The MultiBundleFormatter used for formatting error messages
   */
  protected MultiBundleFormatter mResourceFormatter;
 
  public void setResourceFormatter (MultiBundleFormatter pResourceFormatter) { mResourceFormatter = pResourceFormatter; }
  public MultiBundleFormatter getResourceFormatter () { return mResourceFormatter; }
  
  //-------------------------------------
  // Applications property
  //-------------------------------------
  /**
   * The list of XML files containing application configuration
   */
  protected XMLFile[] mApplicationFiles;
  
  /**
   * Sets the list of application configuration files to process
   * @param pApplicationFiles the list of application configuration files
   */
  public void setApplicationFiles(XMLFile[] pApplicationFiles) {mApplicationFiles = pApplicationFiles; }
  /**
   * Returns the list of application configuration files
   * @return a XMLFile[] containing the list of application configuration files
   */
  public XMLFile[] getApplicationFiles() { return mApplicationFiles; }

  
  //-------------------------------------
  // SecurityConfiguration property
  //-------------------------------------
  /**
   * The security configuration used to parse the acl property.
   */
  private SecurityConfiguration mSecurityConfiguration = null;
  
  /**
   * Get the security configuration used to parse the acl property.
   * @return mSecurityConfiguration
   */
  public SecurityConfiguration getSecurityConfiguration() {
    return mSecurityConfiguration;
  }

  /**
   * Set the security configuration used to parse the acl property.
   * 
   */
  public void setSecurityConfiguration(SecurityConfiguration pSecurityConfiguration) {
    mSecurityConfiguration = pSecurityConfiguration;
  }


  /**
   * whether to support categorization
   */
  protected boolean mIgnoreCategorization = false;
  /**
   * Sets whether or not we will ignore categorization of apps
   *
   * @param pIgnoreCategorization indicates whether or not we will ignore categorization
   * @beaninfo
   * description: indicates whether or not we will ignore categorization
   */
  public void setIgnoreCategorization (boolean pIgnoreCategorization)   { mIgnoreCategorization = pIgnoreCategorization; }
  /**
   * Gets whether or not we will ignore categorization of apps
   *
   * @return indicates whether or not we will ignore categorization
   */
  public boolean getIgnoreCategorization () { return mIgnoreCategorization; }
  
  
  
  /**
   * The path to the initial application.
   */
  protected String mInitialApplication = null;
  /**
   * Sets the path to the initial application.
   *
   * @beaninfo
   * description: This is the path to the initial application.
   * @param pInitialApplication - the path to the initial application.
   */
  public void setInitialApplication(String pInitialApplication)  { mInitialApplication = pInitialApplication; }
  /**
   * Returns the path to the initial application.
   *
   * @return the path to the initial application.
   */
  public String getInitialApplication() { return mInitialApplication; }

  
  //-------------------------------------
  // ExecutorService property
  //-------------------------------------

  
  /**
   * Thread pool for populating site access info
   */
  ExecutorService mPopulateUserSiteAccessInfoThreadPool;
  /**
   * get the thread pool
   */ 
  public ExecutorService getPopulateUserSiteAccessInfoThreadPool(){return mPopulateUserSiteAccessInfoThreadPool;}
  /**
   * set the thread pool
   * @param pPopulateUserSiteAccessInfoThreadPool - the threadpool
   */
  public void setPopulateUserSiteAccessInfoThreadPool(ExecutorService pPopulateUserSiteAccessInfoThreadPool){mPopulateUserSiteAccessInfoThreadPool=pPopulateUserSiteAccessInfoThreadPool;}
 
  
  
  //-------------------------------------
  // methods
  //-------------------------------------  
  @Override
  public void doStartService() throws ServiceException{
    //set default read access right if no access rights are configured
    if(getSecurityConfiguration()!= null && getSecurityConfiguration().getAccessRightsMap() == null) {
      // When no rights are configured, only READ is granted. This runs before
      // initializeApplications, so every ACL parsed there sees this map.
      Map accessRightsMap = new HashMap();
      accessRightsMap.put(StandardAccessRights.READ.getName(),StandardAccessRights.READ);
      getSecurityConfiguration().setAccessRightsMap(accessRightsMap);
    }

    initializeApplications();
    
    // The pool is created after the applications load. If initializeApplications throws, no pool
    // is created, which is why doStopService checks for null.
    setPopulateUserSiteAccessInfoThreadPool(Executors.newCachedThreadPool());
  }


  @Override
  public void doStopService() {
    // The pool is null when the service never started successfully.
    if(getPopulateUserSiteAccessInfoThreadPool()!=null){
      getPopulateUserSiteAccessInfoThreadPool().shutdown();
    }
  }
    
  /**
   * Processes the XMLFiles and registers the applications they define
   * for BCC usage 
   * @throws ServiceException
   */
  protected void initializeApplications() throws ServiceException {
    //-----------------------------------------------------------
    //Clear old applications and application categories
    //-----------------------------------------------------------
    mApplications = new HashMap<String, Application>();
    // The maps are replaced rather than cleared, so a rerun rebuilds only from the files and drops
    // apps added by addNewApplication. With no files, both maps stay empty rather than null.
    mCategorizedApplications = new HashMap<String, Set<Application>>();
    XMLFile files[] = getApplicationFiles();
    InputStream in = null;
    
    if ((files == null) || (files.length == 0)) return;
    
    for (int i = 0; i < files.length; i++) {
      // A file that fails to parse is logged and skipped, and the remaining files still load. When
      // two files share an id, the later file wins.
      try {
        in = files[i].getAsStream();
        // One shared parser instance handles every file.
        ApplicationsElem appsElem = (ApplicationsElem) ApplicationConfigurationTagProcessor.SINGLETON.parse(in);

        // process the ApplicationsElem
        updateApplications(appsElem);
      }
      catch (XMLFileException xe) {
        if (isLoggingError()) {
          logError("Error parsing file :" + files[i].getXMLFileName());
          logError(xe);
        }
      } catch (IOException ie) {
          if (isLoggingError()) {
            logError("Error parsing file :" + files[i].getXMLFileName());
            logError(ie);
          }
      } catch (SAXException se) {
          if (isLoggingError()) {
            logError("Error parsing file :" + files[i].getXMLFileName());
            logError(se);
          }
      } finally {
          try {
              if (in != null) {
                  in.close();
              }
          } catch (IOException ioe) {
              if (isLoggingError()) {
                logError(ioe);
              }
          }
      }
    }
  }  
  
  /**
   * Builds an Application for each element and registers it by id and by category. A null or empty
   * list is a no-op. A failing element is logged and skipped.
   */
  protected void updateApplications(ApplicationsElem pAppsElem) {
    ApplicationElem appElem[] = pAppsElem.getApplications();

    if ((appElem == null) || (appElem.length == 0)) return;
    
    for (int i = 0; i < appElem.length; i++) {
      ApplicationState appState = ApplicationUtils.convertToApplicationState (appElem[i], this);
      try {
        // A null or empty category falls back to DEFAULT_APP_CATEGORY.
        Application app = new Application(appState, appElem[i].getInitializer(), appElem[i].getSortPriority(),
                                          appElem[i].getAcl(), (StringUtils.isEmpty(appElem[i].getCategory()))?DEFAULT_APP_CATEGORY:appElem[i].getCategory(), 
                                          appElem[i].getDisplay(), appElem[i].getConfiguration(), getSecurityConfiguration());
        // A repeated id replaces the earlier entry in the id map.
        mApplications.put(appState.getApplicationId(), app);
        
        String category = app.getCategory();
        Set<Application> categorizedApps = mCategorizedApplications.get(category);
        
        if (categorizedApps == null) {
          categorizedApps = new HashSet<Application>();
          mCategorizedApplications.put(category, categorizedApps);
        }
        
        // removing old instance of the app from every category
        for (Set<Application> catApps : mCategorizedApplications.values()) {
          catApps.removeIf(a -> appState.getApplicationId().equals(a.getApplicationState().getApplicationId()));
        }

        categorizedApps.add(app);
      }
      catch (Exception e) {
        if (isLoggingError()) {
          logError(mResourceFormatter.format("appConfig.error.applicationProcessingError", appState.getApplicationId(), ServletUtil.getCurrentRequest()));
          logError(e);
        }
      } 
    }    
  }
  
  /**
   * Adds a new application to the ApplicationConfiguration Manager. If the application already exist it adds a new
   * instance overriding the previous one
   * 
   * @param pModelApplicationState the Application State used as a model to create the new Application
   * @param pModelApplication the Application used as a model to create the new Application
   */
  public void addNewApplication(ApplicationState pModelApplicationState, Application pModelApplication) {
    String appId = pModelApplicationState.getApplicationId();
    try {
      // Works on a clone of the model state rather than the model's own instance.
      ApplicationState newAppState = (ApplicationState) pModelApplicationState.clone();
      String acl = null;
      // The ACL is carried as text only when the model has both a security context and an ACL. The
      // constructor re-parses it against this manager's configuration.
      if(pModelApplication.getSecurityContext()!=null && pModelApplication.getAccessControlList()!=null){
        acl = pModelApplication.getAccessControlList().toString();
      }
      String category = DEFAULT_APP_CATEGORY;
      if (!StringUtils.isEmpty(pModelApplication.getCategory())) {
        category = pModelApplication.getCategory();
      }
      Application app = new Application(newAppState, pModelApplication.getInitializer(), pModelApplication.getSortPriority(),
                                        acl, category, 
                                        pModelApplication.isDisplay(), pModelApplication.getConfigurationPath(), getSecurityConfiguration());

      // Replaces any application with the same id in the id map.
      mApplications.put(newAppState.getApplicationId(), app);
      
      Set<Application> categorizedApps = mCategorizedApplications.get(category);
      
      if (categorizedApps == null) {
        categorizedApps = new HashSet<Application>();
        mCategorizedApplications.put(category, categorizedApps);
      }
      
      // removing old instance of the app from every category
      for (Set<Application> catApps : mCategorizedApplications.values()) {
        catApps.removeIf(a -> appId.equals(a.getApplicationState().getApplicationId()));
      }
      categorizedApps.add(app);
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(mResourceFormatter.format("appConfig.error.applicationProcessingError", appId, ServletUtil.getCurrentRequest()));
        logError(e);
      }
    } 
  }
  
  /**
   * Returns all applications if categorization is ignored.
   * Otherwise returns the applications of the default category if the application id is null,
   * or all apps in the category of the given application.
   * @param pApplicationId The application Id
   * @return the matching applications, or null if the application is not found
   */
  @SuppressWarnings("unchecked")
  public Collection<Application> getApplications(String pApplicationId){
    // Returns a live view of the map's values, not a copy.
    if (mIgnoreCategorization) return mApplications.values();
    if (pApplicationId==null) {
      // This is null when no application is in the default category. The cast only narrows the Set
      // type.
      return (Collection<Application>) mCategorizedApplications.get(DEFAULT_APP_CATEGORY);
    }
    else {
      Application app = getApplication(pApplicationId);
      if (app != null) {
        String category = app.getCategory();
        return (Collection<Application>) mCategorizedApplications.get(category);
      }
      else {
        return null;
      }
    }
  }
  
  /**
   * Returns a collection of applications under a given category
   * @param pCategoryName  The category to query for
   * @return the applications in the category, or null if none or categorization is ignored
   */
  public Collection<Application> getApplicationsByCategory(String pCategoryName) {
    Collection<Application> appsForCategory = null;
    // mCategorizedApplications is null until initializeApplications has run.
    if ((mCategorizedApplications != null) && (!mIgnoreCategorization)) {
      appsForCategory = mCategorizedApplications.get(pCategoryName);
    }
    return appsForCategory;
  }
  
  /**
   * Returns the category of an application giving its id
   * @param pApplicationId the application id
   * @return application category
   */
  public String getApplicationCategory(String pApplicationId) {
    // Returns null for an unknown id.
    Application app = mApplications.get(pApplicationId);
    if (app != null) {
      return app.getCategory();
    }
    return null;
  }
  
  
  public Application getApplication(String pApplicationId){
    return mApplications.get(pApplicationId);
  }
}
