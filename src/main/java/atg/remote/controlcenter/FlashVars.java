package atg.remote.controlcenter;

import atg.flex.messaging.services.FlexMessagingService;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base class for generating a string containing all of the values that get passed in to flash using the <i>flashvars</i> attribute.
 *
 * @see atg.remote.controlcenter.Configuration
 */
public class FlashVars extends GenericService {
  // ---- CLASS INFORMATION ------------------------------------------

  /** Class versions */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/FlashVars.java#4 $$Change: 1179550 $";

  //--------------------------------------------------------------------------
  /** The name of the application element id parameter. */
  public static final String APP_ELEM_ID_PARAM = "appElemId";
  /** The name of the session id parameter. */
  public static final String JSESSION_ID_PARAM = "jsessionid";
  /** The name of the locale parameter. */
  public static final String LOCALE_PARAM = "locale";
  /** The name of the message broker servlet path parameter. */
  public static final String MESSAGE_BROKER_SERVLET_PATH_PARAM = "messageBrokerServletPath";
  /** The name of the message destination parameter. */
  public static final String MESSAGE_DESTINATION_PARAM = "messageDestination";
  /** The name of the message polling interval parameter. */
  public static final String MESSAGE_POLLING_INTERVAL_PARAM = "messagePollingInterval";

  //--------------------------------------------------------------------------
  // property: configuration
  private Configuration mConfiguration;

  /**
   * Sets the configuration property.
   *
   * @param pConfiguration a value for the configuration property.
   */
  public void setConfiguration(Configuration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  /**
   * Returns the current configuration.
   *
   * @return a Configuration value.
   */
  public Configuration getConfiguration() {
    return mConfiguration;
  }

  //--------------------------------------------------------------------------
  // property: value
  private String mValue;

  /**
   * The flashvars property provides the default value to include in the <i>flashvars</i> Flash player attribute. This is generated through a
   * combination of the session id, messaging service properties, and any request parameters that were passed in when the control center
   * was loaded.
   *
   * @param pValue the value to set.
   */
  public void setValue(String pValue) {
    // Setting null makes the next getValue call rebuild the string from the current request.
    mValue = pValue;
  }

  /**
   * The flashvars property provides the default value to include in the <i>flashvars</i> Flash player attribute. This is generated through a
   * combination of the session id, messaging service properties, and any request parameters that were passed in when the control center
   * was loaded.
   * <p>
   * The value is computed on first access and then kept.
   * </p>
   *
   * @return the current value of value.
   */
  public String getValue() {
    // The string is built once, from whichever request is current at the first call. Later calls
    // return it unchanged, even if a later request carries other parameters or another session.
    if (mValue == null) {
      mValue = initializeValue(true);
    }

    return mValue;
  }

  /**
   * Returns the value of value without the request parameters. This version will return only the session id, localization, and messaging
   * properties.
   *
   * @see #getValue()
   * @return a String value.
   */
  public String getValueWithoutRequestParameters() {
    // Cached separately from value, so the two strings may come from different requests.
    if (mValueWithoutRequestParameters == null) {
      mValueWithoutRequestParameters = initializeValue(false);
    }

    return mValueWithoutRequestParameters;
  }

  // property: value without request parameters
  private String mValueWithoutRequestParameters;

  //-------------------------------------
  // property: messagingService

  private FlexMessagingService mMessagingService;

  /**
   * Sets the messagingService property.
   * @param pMessagingService a value for the messagingService property.
   */
  public void setMessagingService(FlexMessagingService pMessagingService) {
    mMessagingService = pMessagingService;
  }

  /**
   * Returns the messaging service that will be used to communicate with the Control Center.
   *
   * @return a FlexMessagingService value.
   */
  public FlexMessagingService getMessagingService() {
    return mMessagingService;
  }

  //--------------------------------------------------------------------------
  /**
   * Initializes the default value for this component. The default includes session id, locale, and messaging service properties.
   *
   * @param pIncludeRequestParameters if <code>true</code> then all of the current request parameters will be included.
   * @return A string to set on the FlashVars parameter.
   */
  private String initializeValue(boolean pIncludeRequestParameters) {
    // Requires a current request, a messaging service and a configuration; if any of them is null,
    // a NullPointerException is raised. Output order is session id, locale, element id, broker
    // path, destination, polling interval, then request parameters, for example
    // jsessionid=ABC&locale=en_US&appElemId=app.
    StringBuilder buf = new StringBuilder();
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    FlexMessagingService messagingService = getMessagingService();

    // add session id and current locale
    appendParameter(buf, JSESSION_ID_PARAM, request.getSession().getId());
    appendParameter(buf, LOCALE_PARAM, ServletUtil.getUserLocale());
    appendParameter(buf, APP_ELEM_ID_PARAM, getConfiguration().getApplicationElementId());

    // add messaging service properties
    if (messagingService.getClientMessageBrokerServletPath() != null) {
      try {
        // The path is URL-encoded before the JavaScript escaping in appendParameter. The catch is
        // reached only if UTF-8 were unsupported, which every Java runtime must support, and then
        // the parameter is left out.
        appendParameter(buf, MESSAGE_BROKER_SERVLET_PATH_PARAM,
                        URLEncoder.encode(messagingService.getClientMessageBrokerServletPath(), "UTF-8"));
      }
      catch (UnsupportedEncodingException uee) {
        if (isLoggingError()) {
          logError(uee);
        }
      }
    }

    appendParameter(buf, MESSAGE_DESTINATION_PARAM, messagingService.getClientMessageDestination());

    // append polling interval only if it has been set
    if (messagingService.getClientMessagePollingInterval() > 0) {
      appendParameter(buf, MESSAGE_POLLING_INTERVAL_PARAM, Integer.toString(messagingService.getClientMessagePollingInterval()));
    }

    // add request parameters
    if (pIncludeRequestParameters) {
      // Only the first value of each request parameter is used. A request parameter with the same
      // name as a fixed one, such as locale, is appended a second time rather than replacing it.
      for (Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements(); ) {
        String name = (String) parameterNames.nextElement();
        String value = request.getParameter(name);

        try {
          appendParameter(buf, URLEncoder.encode(name, "UTF-8"),
                          value == null ? null : URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException uee) {
          if (isLoggingError()) {
            logError(uee);
          }
        }
      }
    }

    return buf.toString();
  }

  /**
   * Appends a <code>NAME=VALUE</code> pair to a string builder. If the builder has any existing content, it is separated by a <code>&amp;</code>.
   * This method may modify the <code>NAME</code> and <code>VALUE</code> strings as appropriate to embed them into an HTML/Javascript environment.
   *
   * @param pBuf the string builder.
   * @param pName the name.
   * @param pValue the value.
   */
  private static void appendParameter(StringBuilder pBuf, String pName, Object pValue) {
    // A null value drops the whole pair, name included, and adds no ampersand.
    if(pValue == null) return;

    if (pBuf.length() != 0) {
      // separate non-initial parameters with ampersands
      pBuf.append('&');
    }

    // Escaping runs after any URL encoding, so a quote or backslash that reaches this point
    // becomes \' or \\ for embedding in a JavaScript string. For example, the value it's becomes
    // it\'s.
    pName = StringEscapeUtils.escapeJavaScript(pName);
    pValue = StringEscapeUtils.escapeJavaScript(pValue.toString());

    pBuf.append(pName);
    pBuf.append('=');
    pBuf.append(pValue);
  }
}
