package atg.remote.assetmanager.configuration;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines a container for the configuration information.  Hosts the insertion of children 
 * configuration elements and the owner of the container.  
 */
public class ConfigurationBase
{
  /**
   * The version id of this class. This is updated by source control.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ConfigurationBase.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //----------------------------------------------------------------------------
  // Property: configurationParser
  //----------------------------------------------------------------------------

  /**
   * The parser for this configuration container.
   */
  protected ConfigurationParser mConfigurationParser;
  
  /**
   * Get the parser for this configuration container.
   * @return mConfigurationParser
   */
  public ConfigurationParser getConfigurationParser() {
    // This is null until setConfigurationParser is called. Nothing here assigns a parser by
    // default.
    return mConfigurationParser;
  }

  /**
   * Set the mConfigurationParser parameter.
   * @param pConfigurationParser  The configurationParser to set.
   */
  public void setConfigurationParser(ConfigurationParser pConfigurationParser) {
    // The reference is stored as given, with no null check.
    mConfigurationParser = pConfigurationParser;
  }

  //----------------------------------------------------------------------------
  // Property: parent
  //----------------------------------------------------------------------------
 
  /** The object that contains this configuration container. Enables navigation
   * back to the parent for further analysis of the configuration parent.
   */
  protected Object mParent;

  /**
   * Gets the parent of this container; this could be the ConfigurationManager or 
   * a higher configuration level such as activity, or view.
   * @return The parent property.
   */
  public Object getParent() {
    // The parent is typed as Object, so a caller must check its type before casting. It may be the
    // ConfigurationManager or a higher configuration container.
    return mParent;
  }

  /**
   * Sets the parent of this configuration container.
   * @param pParent property to set.
   */
  public void setParent(Object pParent) {
    // The reference is stored without a type or null check.
    mParent = pParent;
  }

  
  //-----------------------------------------------------------------------------
  // Property: properties
  //-----------------------------------------------------------------------------
 
  /** An object that contains the properties of the configuration container. */
  protected Map<String,Object> mProperties = new HashMap<String,Object>();
  
  /**
   * Gets the properties container for this configuration.
   * @return The properties of this configuration.
   */
  public Map<String,Object> getProperties() {
    // This returns the live map, not a copy, so entries a caller adds or removes change this
    // container's properties.
    return mProperties;
  }

  /**
   * Sets the configuration properties container.
   * @param pProperties property to set.
   */
  public void setProperties(Map<String,Object> pProperties) {
    // This replaces the whole map reference. Passing null makes getProperties return null instead
    // of an empty map.
    mProperties = pProperties;
  }

  //-----------------------------------------------------------------------------
  // Property: children
  //
  //-----------------------------------------------------------------------------
 
  /** 
   * The set of children configurations that are managed by this configuration
   * container.
   * @return The children property.
   */
  public Map getChildren() {
    // This class returns null rather than an empty map, so code reading children must handle null.
    return null;
  }

  //-----------------------------------------------------------------------------------
  // Methods
  //
  //-----------------------------------------------------------------------------------

  /**
   * Initializes the configuration container. No action is required
   * @throws ServiceException This is thrown should a problem occur
   *   initializing this configuration container.
   */
  public void initialize(GenericService pService) throws ServiceException
  {
  }

}
