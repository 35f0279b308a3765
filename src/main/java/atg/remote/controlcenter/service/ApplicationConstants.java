package atg.remote.controlcenter.service;

/**
 * Shared key names and defaults. Classes implementing this interface use them unqualified.
 */
public interface ApplicationConstants {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationConstants.java#4 $$Change: 1179550 $";

  /*
   * Application configuration attributes
   */
  String APPLICATION_ID = "id";
  /**
   * Key strings for application attributes.
   */
  String APPLICATION_CLASSNAME = "class";
  String APPLICATION_URL = "url";
  String APPLICATION_DISPLAYNAME = "display";
  
  /**
   * Default application category
   */
  String DEFAULT_APP_CATEGORY = "__default_app__";
  
  /**
   * Default application category for apps that are misconfigured 
   * and have no category. In order to allow admin to see access apps
   * despite of incorrect configuration.
   */
  String MISCONFIGURED_APP_CATEGORY = "__misconfigured_app__";
  
  /**
   * Empty string
   */
  String EMPTY_STRING = "";
  
  /**
   * Category name used to indicate that all categories
   * will be discarded to show all applications
   */
  String ALL_CATEGORY="ALL";

  /**
   * parallel layout direction 
   */
  String DIRECTION_HORIZONTAL = "horizontal";
  /**
   * perpendicular layout direction 
   */
  String DIRECTION_VERTICAL = "vertical";

  /**
   * layout property names and default values
   */
  String PROPERTY_MAX_WORKAREAS = "maxWorkareas";
  /**
   * Layout property names. Each one pairs with the DEFAULT_ value of the same suffix below.
   */
  String PROPERTY_DIRECTION = "direction";
  String PROPERTY_MINIMUM_SIZE = "minimumSize";
  String PROPERTY_SNAP_THRESHOLD = "snapThreshold";
  String PROPERTY_WORKAREA_APPLICATION_ID = "workareaApplicationId";
  
  /**
   * Defaults used when a layout property is not configured. For example, maxWorkareas falls back
   * to 2 and direction falls back to "vertical".
   */
  int DEFAULT_MAX_WORKAREAS = 2;
  String DEFAULT_DIRECTION = DIRECTION_VERTICAL;
  int DEFAULT_MINIMUM_SIZE = 320;
  int DEFAULT_SNAP_THRESHOLD = 50;
  //-------------------------------------
  // nucleus specific constants, used for initializing session configuration.
  //-------------------------------------

  /**
   * indicates that a nucleus property will be referenced in user session.
   */
  String NUCLEUS_PROPERTY_PREFIX = "nucleus:";

  /**
   * used to tokenize the nucleus property name.
   * parts= string.tokenize(pContent, NUCLEUS_PROPERTY_DELIMITER).
   */
  char NUCLEUS_PROPERTY_DELIMITER = '.';
}
