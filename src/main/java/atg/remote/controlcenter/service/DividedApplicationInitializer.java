package atg.remote.controlcenter.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.remote.controlcenter.model.ApplicationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This service may be used to initialize a divided application when it is 
 * registered with the Component Application Manager.  This technique is 
 * used to reduce the amount of application registration code required.
 * Each divided application will typically reference the same divided 
 * application initializer component.  When this initializer is used, 
 * each divided application must also have a corresponding component from
 * which to retrieve its initial configuration.  An example is helpful to 
 * explain this:
 * <PRE><CODE>
 * &lt;atg/remote/controlcenter/service/ComponentApplicationManager
 *    applications="
 *         DivAgents=DividedApplicationExample,
 *         DivCars=DividedApplicationExample,
 *         DocumentAgents=atg/remote/controlcenter/GenericBean(...),
 *         AgentPoolSelectionEditor=atg/remote/controlcenter/GenericBean(...),
 *         CarPoolSelectionEditor=atg/remote/controlcenter/GenericBean(...),
 *         SelectionEditor=atg/remote/controlcenter/GenericBean(...)
 *         ..."
 * /&gt;
 *
 * &lt;DividedApplicationExample&gt;
 *    $class=atg.remote.controlcenter.model.ApplicationState
 *
 *    applicationClassName=atg.remote.controlcenter.dashboard.DividedApplicationState
 *    configurationPath=AgentPoolSelectionEditor
 *    displayName=Agent Pool
 *    applicationInitializer=
 *       /atg/remote/controlcenter/service/DividedApplicationInitializer
 *    applicationProperties = maxWorkareas=3, workareaApplicationId=DocumentAgents
 *
 *    workareaApplicationId = DocumentAgents
 *    maxWorkareas=2
 * &lt;/DividedApplicationExample&gt;
 * </CODE></PRE>
 * 
 **/
public class DividedApplicationInitializer
  extends GenericService
  implements ApplicationConstants, ApplicationInitializer
{
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/DividedApplicationInitializer.java#4 $$Change: 1179550 $";

  /**
   * ApplicationConfigurationManager property:  applicationConfiguration
   */
  protected ApplicationConfigurationManager mApplicationConfigurationManager;

  /**
   * This property may be used to set the applicationConfiguration component
   * that contains the configuration for the parent divided application.
   *
   * @param pApplicationConfigurationManager new value
   * @beaninfo
   *     attribute: settable=true
   **/
  public void setApplicationConfiguration(ApplicationConfigurationManager pApplicationConfigurationManager) {
     mApplicationConfigurationManager=pApplicationConfigurationManager;
  }

  /**
   * Returns the current value of the ApplicationConfigurationManager 
   * property, applicationConfiguration.
   */
  public ApplicationConfigurationManager getApplicationConfiguration() {
    return mApplicationConfigurationManager;
  }

  /**
   * ApplicationState property:  maxWorkareas
   */
  protected int mMaxWorkareas = 2;

  /**
   * This property may be used to set the default number of workareas which
   * should be configured.  Each divided application will typically configure
   * its own value by overriding values in the applicationProperties property
   * attribute.  In any case the value which is finally used is the one which
   * is set on the ApplicationState for a divided application.
   *
   * @param pMaxWorkareas new value
   * @beaninfo
   *     attribute: settable=true
   *     bean: 
   *       maxWorkareas=2
   **/
  public void setMaxWorkareas(int pMaxWorkareas) {
     mMaxWorkareas=pMaxWorkareas;
  }

  /**
   * Returns the current value of the default number of workareas property.
   */
  public int getMaxWorkareas() {
    return mMaxWorkareas;
  }

  /**
   * ApplicationState property:  direction
   */
  protected String mDirection = "vertical";

  /**
   * This property may be used to set the default direction attribute 
   * (e.g. for a Split component), which indicates whether a split should
   * occur either vertically or horizontally.  Each divided application will 
   * typically configure its own value by overriding values in the 
   * applicationProperties property attribute.  In any case the value which 
   * is finally used is the one which is set on the ApplicationState for a 
   * divided application.
   *
   * @param pDirection new value
   * @beaninfo
   *     attribute: settable=true
   *     bean: 
   *       direction=vertical
   **/
  public void setDirection(String pDirection) {
     mDirection=pDirection;
  }

  /**
   * Returns the current value of the default direction property.
   */
  public String getDirection() {
    return mDirection;
  }

  /**
   * ApplicationState property:  minimum size
   */
  protected int mMinimumSize = 320;

  /**
   * This property may be used to set the default minimum size attribute 
   * (e.g. for a Split component), which indicates the minimum size in pixels
   * for each workarea.  Each divided application will typically configure
   * its own value by overriding values in the applicationProperties property
   * attribute.  In any case the value which is finally used is the one which
   * is set on the ApplicationState for a divided application.
   *
   * @param pMinimumSize new value
   * @beaninfo
   *     attribute: settable=true
   *     bean: 
   *       minimumSize=320
   **/
  public void setMinimumSize(int pMinimumSize) {
     mMinimumSize=pMinimumSize;
  }

  /**
   * Returns the current value of the default minimum size property.
   */
  public int getMinimumSize() {
    return mMinimumSize;
  }

  /**
   * ApplicationState property:  snap threshold
   */
  protected int mSnapThreshold = 50;

  /**
   * This property may be used to set the default snap threshold attribute 
   * (e.g. for a Split component), which indicates the snap threshold a pixels
   * for each workarea.  Each divided application will typically configure
   * its own value by overriding values in the applicationProperties property
   * attribute.  In any case the value which is finally used is the one which
   * is set on the ApplicationState for a divided application.
   *
   * @param pSnapThreshold new value
   * @beaninfo
   *     attribute: settable=true
   *     bean: 
   *       snapThreshold=50
   **/
  public void setSnapThreshold(int pSnapThreshold) {
     mSnapThreshold=pSnapThreshold;
  }

  /**
   * Returns the current value of the default snap threshold property.
   */
  public int getSnapThreshold() {
    return mSnapThreshold;
  }

  /**
   * ApplicationState property:  workarea application ID
   */
  protected String mWorkareaApplicationId = "";

  /**
   * This property may be used to set the workarea application ID
   * which should be configured.  Each divided application will typically 
   * configure its own value by overriding values in the applicationProperties 
   * property attribute.  In any case the value which is finally used is the 
   * one which is set on the ApplicationState for a divided application.
   *
   * @param pWorkareaApplicationId new value
   * @beaninfo
   *     attribute: settable=true
   **/
  public void setWorkareaApplicationId(String pWorkareaApplicationId) {
     mWorkareaApplicationId=pWorkareaApplicationId;
  }

  /**
   * Returns the current value of the default workarea application ID 
   * property.
   */
  public String getWorkareaApplicationId() {
    return mWorkareaApplicationId;
  }

  /**
   * This method takes the ApplicationState as a parameter and initializes
   * its values for properties such as workareaApplicationId and maxWorkareas 
   * if they exist.  Otherwise, default values are specified from properties 
   * on this component. 
   *
   * @param pApplicationState The application state for the dividing 
   *  application.
   * @param pRequestParameters Map of parameters from the request.
   * @return The application which was provided in the parameters.
   */
  @Override
  public Object initializeApplication(ApplicationState pApplicationState,
                                      Map pRequestParameters) {
    // Initialize the divided application settings, falling back to the component defaults.
    Map<String,Object> properties = 
      pApplicationState.getApplicationProperties();

    // Every applicationProperties value is cast to String, so a non-String value throws
    // ClassCastException, and the map itself must be non-null. A present key always wins over this
    // component's default, even when its value is empty.
    String maxWorkareas = (String)properties.get("maxWorkareas");
    if (maxWorkareas != null) {
      // Integer.parseInt throws NumberFormatException for a non-numeric or empty string, which
      // ends initialization before any child is built. The same holds for minimumSize and
      // snapThreshold.
      pApplicationState.setMaxWorkareas(Integer.parseInt(maxWorkareas));
    }
    else {
      pApplicationState.setMaxWorkareas(mMaxWorkareas);
    }

    String direction = 
      (String)properties.get("direction");
    if (direction != null) {
      // An empty direction string is copied as is. Only a missing key falls back to this
      // component's direction.
      pApplicationState.setDirection(direction);
    }
    else {
      pApplicationState.setDirection(mDirection);
    }

    String minimumSize = 
      (String)properties.get("minimumSize");
    if (minimumSize != null) {
      pApplicationState.setMinimumSize(Integer.parseInt(minimumSize));
    }
    else {
      pApplicationState.setMinimumSize(mMinimumSize);
    }

    String snapThreshold = 
      (String)properties.get("snapThreshold");
    if (snapThreshold != null) {
      pApplicationState.setSnapThreshold(Integer.parseInt(snapThreshold));
    }
    else {
      pApplicationState.setSnapThreshold(mSnapThreshold);
    }
    
    String workareaApplicationId = 
      (String)properties.get("workareaApplicationId");
    if (workareaApplicationId != null) {
      pApplicationState.setWorkareaApplicationId(workareaApplicationId);
    }
    else {
      pApplicationState.setWorkareaApplicationId(mWorkareaApplicationId);
    }

    // The ID is read back from the state rather than from the local variable. That way the check
    // covers both the property value and the component default, which itself starts as the empty
    // string.
    String childAppId = pApplicationState.getWorkareaApplicationId();
    if (StringUtils.isEmpty(childAppId)) {
      if (isLoggingError())
        logError("The workarea application ID is misconfigured for " +
                 "the divided application with ID: " + 
                 pApplicationState.getApplicationId());
      // This early return leaves the state with its resolved layout values but no child
      // applications. The parent's configuration path is left untouched.
      return pApplicationState;
    }

    // The applicationConfiguration property must be set before this method runs, because it is
    // dereferenced here without a null check.
    Application childApp = 
      mApplicationConfigurationManager.getApplication(childAppId);
    if (childApp == null) {
      if (isLoggingError())
        logError("There is no workarea application defined for " +
                 "ID " + childAppId);
      return pApplicationState;
    }

    ApplicationState childAppState = null;
    List<ApplicationState> childAppStates = new ArrayList<ApplicationState>();
    
    // Mapping of child node ID to the state of their expansion in the UI.
    SessionInfo sessionInfo = ServiceUtils.getSessionInfo();
    Map<String,Boolean> expandedPerChildApplication = null;
    
    // With no session info, no expansion state is restored, and every child keeps the
    // ApplicationState default.
    if (sessionInfo != null)
      expandedPerChildApplication = 
        sessionInfo.getExpandedPerChildApplication();
      
    // One child is created per workarea. A maxWorkareas of zero or less produces an empty child
    // list, yet the parent's configuration path is still replaced below.
    for (int i=0; i<pApplicationState.getMaxWorkareas(); i++) {
      childAppState = new ApplicationState();
      // Each child ID is the workarea application ID plus the index. For example, "DocumentAgents"
      // with maxWorkareas 2 gives "DocumentAgents0" and "DocumentAgents1". These same IDs are the
      // keys of the session expansion map, so changing the scheme stops expansion state from being
      // restored.
      childAppState.setApplicationId(
                      childApp.getApplicationState().getApplicationId() + i);
      childAppState.setApplicationClassName(
                      childApp.getApplicationState().getApplicationClassName()
                    );
      childAppState.setDisplayName(
                      childApp.getApplicationState().getDisplayName()
                    );
      childAppState.setParentId(pApplicationState.getApplicationId());

      // Check if the node was expanded in its last presence on the UI.
      if (expandedPerChildApplication != null  && 
          expandedPerChildApplication.containsKey(
            childAppState.getApplicationId()
          )
         ) 
      {
        // This applies only when the session has an entry for this exact child ID. Otherwise the
        // new state keeps its default.
        childAppState.setApplicationExpanded(
          expandedPerChildApplication.get(childAppState.getApplicationId())
        );
      }
      
      childAppStates.add(childAppState);
      
      // Register the new application with the configuration.
      mApplicationConfigurationManager.addNewApplication(childAppState, 
                                                  childApp);
    }
    // Children are attached before the parent lookup, so a missing parent still returns a state
    // with its children set.
    pApplicationState.setChildApplications(childAppStates);

    String parentAppId = pApplicationState.getApplicationId();
    Application parentApp = mApplicationConfigurationManager.getApplication(parentAppId);

    if (parentApp == null) {
      if (isLoggingError())
        logError("There is no parent application defined for ID " + parentAppId);
      return pApplicationState;
    }
    
    // This replaces whatever configurationPath the divided application declared with the workarea
    // application's path.
    parentApp.setConfigurationPath(childApp.getConfigurationPath());		

    // The same instance that was passed in is returned, modified in place.
    return pApplicationState;
  }


}
