package atg.remote.controlcenter.service;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.remote.controlcenter.model.ApplicationState;
import atg.remote.controlcenter.service.beans.ApplicationElem;
import atg.remote.controlcenter.service.beans.DestinationPageElem;
import atg.remote.controlcenter.service.beans.PropertyElem;
import atg.remote.controlcenter.service.beans.QueryParameterElem;

import java.util.HashMap;
import java.util.Map;

public class ApplicationUtils {

   /**
    * Class version string
    */
   public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationUtils.java#4 $$Change: 1179550 $";

 /**
  * String representing start of query parameters
  */
  public static final String QUERY_PARAMETER_START   = "?";
   
   /**
    * String representing appending of next query parameters
    */
  public static final String QUERY_PARAMETER_APPEND  = "&";
   
   /**
    * equal symbol in query parameters
    */
  public static final String QUERY_PARAMETER_EQUALS  = "=";

  /**
   * Copies the element's fields into a new state. The display name is the explicit name if there
   * is one, otherwise the bundle lookup of the resource key, otherwise the key itself. If the
   * lookup throws, a warning is logged when a logger is given and the key is used as the name.
   */
  public static ApplicationState convertToApplicationState(ApplicationElem pApplicationElem,
                                                           ApplicationLogging pLogger)
   {
      ApplicationState appState = new ApplicationState();
      appState.setApplicationId     (pApplicationElem.getId());
      appState.setApplicationClassName(pApplicationElem.getClassName());
      appState.setApplicationURL    (createDestinationPage(pApplicationElem.getDestinationPage()));
      appState.setDisplayNameResource(pApplicationElem.getDisplayNameResource());
      appState.setResourceBundleName(pApplicationElem.getResourceBundle());

      // prefer the explicit display name, then the resource bundle, then the resource key
      String displayName = null;
      
      if (!StringUtils.isEmpty(pApplicationElem.getDisplayName())) {
        displayName = pApplicationElem.getDisplayName();
      }
      else if (!StringUtils.isEmpty(pApplicationElem.getResourceBundle())) {
        try {
          displayName = 
            ResourceUtils.getUserMsgResource(pApplicationElem.getDisplayNameResource(), 
                pApplicationElem.getResourceBundle(),
                LayeredResourceBundle.getBundle(pApplicationElem.getResourceBundle()));
        }
        catch(Exception e) {
         if(pLogger != null && pLogger.isLoggingWarning()) {
            pLogger.logWarning("Error retrieving resource key '" + 
               pApplicationElem.getDisplayNameResource() + 
               "' from resource bundle '" + 
               pApplicationElem.getResourceBundle() + 
               "'. Using the resource key as the application display name.");
         }
         displayName = pApplicationElem.getDisplayNameResource();
        }
      }
      else {
          displayName = pApplicationElem.getDisplayNameResource();
      }
      
      appState.setDisplayName(displayName);
      appState.setApplicationProperties(createPropertiesMap(pApplicationElem.getProperties()));
      appState.setEnabled(pApplicationElem.getEnabled());

      return appState;
   }

   /**
    * Creates and fills in the destination page value for the ApplicationState object
    * @param pDestinationPage - the DestinationPage object containing the 
    * parts of a URL in its individual bean properties for <code>url</code> and 
    * <code>queryParameters</code>
    * 
    * @return the destination page value for the application
    */
   public static String createDestinationPage(DestinationPageElem pDestinationPage)
   {
      // A null destination gives a null URL. Otherwise each parameter is joined to the url: "/a"
      // with (x,1),(y,2) gives "/a?x=1&y=2". Keys and values are appended as they are, with no
      // encoding, and a null url, key or value appears as "null".
      if (pDestinationPage == null) {
         return null;
      }
      
      StringBuffer destinationPage = new StringBuffer();
      destinationPage.append(pDestinationPage.getUrl());
      QueryParameterElem[] params = pDestinationPage.getQueryParameters();
      if (params != null && params.length > 0) {
         for (int qItr = 0; qItr < params.length; qItr++) {
            if (qItr == 0) {
               destinationPage.append(QUERY_PARAMETER_START);
            } else {
               destinationPage.append(QUERY_PARAMETER_APPEND);
            }
            destinationPage.append(params[qItr].getKey());
            destinationPage.append(QUERY_PARAMETER_EQUALS);
            destinationPage.append(params[qItr].getValue());
         }
      }
      return destinationPage.toString();      
   }

   /**
    * Creates and fills in the application properties Map
    * 
    * @param pPropertyElem - array of property elements
    * 
    * @return Map with property name/values
    */
   public static Map<String, Object> createPropertiesMap(PropertyElem[] pPropertyElem)
   {
      // Always returns a map, which is empty when the array is null. If a name is repeated, the
      // last value wins.
      Map<String, Object> propertiesMap = new HashMap<String, Object>();
      if (pPropertyElem != null) {
         for (int pItr = 0; pItr < pPropertyElem.length; pItr++) {
            propertiesMap.put(pPropertyElem[pItr].getName(),
                    pPropertyElem[pItr].getValue());
         }
      }     
      return propertiesMap;
   }
}
