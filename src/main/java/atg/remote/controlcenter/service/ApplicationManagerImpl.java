package atg.remote.controlcenter.service;

import atg.nucleus.GenericService;
import atg.remote.controlcenter.model.ApplicationState;
import atg.security.StandardAccessRights;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements ApplicationManager. Gets its list of applications from a <code>ApplicationConfigurationManager</code>.
 * This list is then converted into a list of ApplicationState objects and returned
 * to the caller.
 */
public class ApplicationManagerImpl extends GenericService implements ApplicationManager
{

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationManagerImpl.java#4 $$Change: 1179550 $";

   // property: CategorizedAccessibleApplicationStates
   private Map<String, List <ApplicationState> > mCategorizedAccessibleApplicationStates 
     = new HashMap<String, List <ApplicationState>>();

   // property: ApplicationConfiguration
   ApplicationConfigurationManager mApplicationConfigurationManager;

   /**
    *  Sets the application configuration manager
    *
    * @param pApplicationConfigurationManager - the application configuration manager
    */
   public void setApplicationConfiguration( ApplicationConfigurationManager pApplicationConfigurationManager )
   {
      mApplicationConfigurationManager = pApplicationConfigurationManager;
   }


   /**
    * Gets the ApplicationConfigurationManager.
    * An ApplicationConfigurationManager has:
    * <ul>
    *   <li>ignoreCategorization - boolean for whether the Control Center
    *                              looks for applications across all
    *                              categories or only in their own category
    *   <li>InitialApplication - the initial application to be set
    *                            the first time one logs in
    * </ul>
    */
   public ApplicationConfigurationManager getApplicationConfiguration()
   {
      return mApplicationConfigurationManager;
   }
   
   protected String mInitialApplication = null;

   // property: initialApplication
   /**
    * Set the initialApplication property
    *
    * @param pInitialApplication The initial application
    */
   public void setInitialApplication( String pInitialApplication )
   {
      mInitialApplication = pInitialApplication;
   }

   /**
    * Returns the id of the application to initially display in the control center.
    * If this property was set explicitly for the Application Manager, then the explicitly
    * set value will be the return value. Otherwise, it calls on the
    * <code>ApplicationConfigurationManager</code> to provide its initial application
    *
    * @return ApplicationID of the initial application.
    */
   public String getInitialApplication()
   {
      // On first call the value falls back to the configuration manager's and is cached in this
      // field, so later changes there are not seen. A null from the manager is not cached, and the
      // manager is asked again on the next call.
      if ( mInitialApplication == null ) {
        mInitialApplication = mApplicationConfigurationManager.getInitialApplication();
      }

      return mInitialApplication;
   }


   /**
    * Returns the display states of the applications the user may see, sorted. If the id's category
    * cannot be resolved, a placeholder state for that id is put first.
    */
   public List<ApplicationState> getApplications(String pApplicationId, 
                                                 Map pRequestParameters) 
      throws 
         ApplicationConfigurationException {

     Collection<Application> applications = null;
     String category = null;

     boolean blnIgnoreCategorization = 
       mApplicationConfigurationManager.getIgnoreCategorization();

     // A null id, or ignoreCategorization set, always selects the default category. Otherwise the
     // id's own category is looked up, which is null for an id that is not configured.
     if (pApplicationId != null && !blnIgnoreCategorization) {
        // use the application's category if ignoreCategorization
        // is not set to true
        category = mApplicationConfigurationManager.
          getApplicationCategory(pApplicationId);

     } else {
        // otherwise, use the default category
        category = "__default_app__";
     } 

     // This marker is what adds the placeholder entry before returning.
     if (category == null) {
       if (isLoggingError()){
          logError("There is no application configured with ID '" 
                   + pApplicationId + "'.");
       }
       category = "__misconfigured_app__";
     }
     

     applications = 
       mApplicationConfigurationManager.getApplications(pApplicationId);

     // filter applications the user has access to
     
     List<ApplicationState> accessibleApplicationStates 
       = new ArrayList<ApplicationState>();
     List<Application> accessibleApplications
       = new ArrayList<Application>();

     // A null collection is treated as empty, so the result is an empty list, plus the placeholder
     // when the category was not found.
     if (applications == null)
       applications = new HashSet();

     // the set of accessible apps in an app's category
     for (Application bccApp : applications) {
       try {
         // An application with no security context is visible to everyone; one with a context
         // needs READ access. In both cases isDisplay must be true. A SecurityException leaves out
         // only that application and the loop goes on.
         if (((bccApp.getSecurityContext() != null && 
               bccApp.hasAccess(StandardAccessRights.READ))
               || bccApp.getSecurityContext() == null)
              && bccApp.isDisplay()) {
           accessibleApplications.add(bccApp);
         }
       } catch (atg.security.SecurityException se) {
          if (isLoggingError())
             logError(se);
       }
     }
     
     // now add in all other applications configured in the "ALL" category
     if (!accessibleApplications.isEmpty() && !"ALL".equals(category)) {
       Collection<Application> allCategoryApps = 
         mApplicationConfigurationManager.getApplicationsByCategory("ALL");
  
       List<Application> accessibleAllCategoryApplications 
         = new ArrayList<Application>();
       
       if (allCategoryApps != null) {
         for (Application bccApp : allCategoryApps) {
           try {
             if (((bccApp.getSecurityContext() != null && 
                   bccApp.hasAccess(StandardAccessRights.READ))
                   || bccApp.getSecurityContext() == null)
                 && bccApp.isDisplay()) {
               accessibleAllCategoryApplications.add(bccApp);
             }
           } catch (atg.security.SecurityException se) {
             if (isLoggingError())
               logError(se);
           }
         }
       }
       accessibleApplications.addAll(accessibleAllCategoryApplications);
     }
     
     // Sorting happens after the merge and uses Application's natural ordering, so "ALL"
     // applications end up mixed in with the rest rather than at the end.
     Collections.sort(accessibleApplications);
     if (accessibleApplications != null) {
       for (Application bccApp : accessibleApplications)
         accessibleApplicationStates.add(bccApp.getApplicationState());           
     } 
     
     if (category == "__misconfigured_app__") {
       ApplicationState misconfiguredApp = new ApplicationState();
       // With no id, the placeholder's id is the text "null". Its display name is empty, and it
       // goes in at index 0, ahead of the sorted entries.
       if (pApplicationId == null) 
         misconfiguredApp.setApplicationId("null");
       else
         misconfiguredApp.setApplicationId(pApplicationId);
       misconfiguredApp.setDisplayName("");
       accessibleApplicationStates.add(0, misconfiguredApp);
     }
     
     return accessibleApplicationStates;
   }

   /**
    * Initialize the application with the matching application identifier.
    *
    * @param pApplicationId
    *      The unique identifier for the application being requested.
    *
    * @param pRequestParameters
    *      The request parameters
    *
    * @return
    *      An application-specific object.
    */
   public Object initializeApplication(String pApplicationId, Map pRequestParameters) {
      // Returns null when the id is unknown, when no initializer path is configured, or when
      // nothing resolves at that path.
      Application bccApp = mApplicationConfigurationManager.getApplication(pApplicationId);

      if (bccApp == null) {
         if (isLoggingError())
            logError("There is no BCC application with ID " + pApplicationId + " configured. Returning null.");

         return null;
      }

      String appInitializerPath = bccApp.getInitializer();

      if (appInitializerPath == null) {
         if (isLoggingDebug())
            logDebug("There is no ApplicationInitializer configured for " + pApplicationId +  ". Returning null.");

         return null;
      }

      // The initializer is resolved through the current request, so this needs a request bound to
      // the calling thread.
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      ApplicationInitializer appInitializer = (ApplicationInitializer) request.resolveName(appInitializerPath);

      if (appInitializer == null) {
         if (isLoggingDebug())
            logDebug("There is no ApplicationInitializer configured at " + appInitializerPath + ". Returning null.");

         return null;
      }

      // Merge an "id" parameter into the request parameters.
      if (pRequestParameters == null)
         pRequestParameters = new HashMap();

      // The caller's map is changed in place, and any existing "id" entry is replaced by
      // pApplicationId.
      pRequestParameters.put("id", pApplicationId);

      // The initializer works on a clone, so the registry's own state stays as configured.
      try {
         return appInitializer.initializeApplication((ApplicationState) bccApp.getApplicationState().clone(), pRequestParameters);
      }
      catch (CloneNotSupportedException e) {
         if (isLoggingError())
            logError(e);
         return null;
      }
   }
}
