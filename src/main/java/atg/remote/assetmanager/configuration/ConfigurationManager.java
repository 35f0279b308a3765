package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The topmost configuration container of the asset manager. At start-up it reads the task
 * configuration XML (root asset-manager-configuration) with its parsers, one per configuration
 * name (see the CONFIGURATION_* constants): every activity element with the "activity" parser and
 * every task element with the "task" parser. The current task is the default activity.
 */
public class ConfigurationManager
  extends GenericService
  implements ConfigurationConstants
{
  //-------------------------------------
  // Property: definitionFile
  //-------------------------------------

  /** The task configuration XML. */
  protected XMLFile mDefinitionFile;

  /**
   * The task configuration XML.
   * @return the definition file
   */
  public XMLFile getDefinitionFile() {
    return mDefinitionFile;
  }

  /**
   * Sets the task configuration XML.
   * @param pDefinitionFile the definition file
   */
  public void setDefinitionFile(XMLFile pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  //-------------------------------------
  // Property: configurationParsers
  //-------------------------------------

  /** The parsers by configuration name. */
  protected ServiceMap mConfigurationParsers = new ServiceMap();

  /**
   * The parsers by configuration name ("activity", "task", "pane", "viewComponent", "toolbar",
   * "find", "viewMapping", "itemMapping").
   * @return the parsers
   */
  public ServiceMap getConfigurationParsers() {
    return mConfigurationParsers;
  }

  /**
   * Sets the parsers by configuration name.
   * @param pConfigurationParsers the parsers
   */
  public void setConfigurationParsers(ServiceMap pConfigurationParsers) {
    mConfigurationParsers = pConfigurationParsers;
  }

  /**
   * Returns the parser registered under the configuration name.
   * @param pName the configuration name, e.g. "itemMapping"
   * @return the parser, or null
   */
  public ConfigurationParser getConfigurationParser(String pName) {
    if (mConfigurationParsers == null) {
      return null;
    }
    Object parser = mConfigurationParsers.get(pName);
    if (parser == null && isLoggingError()) {
      logError("No configuration parser registered as " + pName);
    }
    return (ConfigurationParser) parser;
  }

  //-------------------------------------
  // Property: defaultActivity
  //-------------------------------------

  /** The key of the current task; the default-activity element when not set. */
  protected String mDefaultActivity;

  /**
   * The key of the current task; the default-activity element of the XML when not set.
   * @return the default activity
   */
  public String getDefaultActivity() {
    return mDefaultActivity;
  }

  /**
   * Sets the key of the current task.
   * @param pDefaultActivity the default activity
   */
  public void setDefaultActivity(String pDefaultActivity) {
    mDefaultActivity = pDefaultActivity;
  }

  //-------------------------------------
  // Property: taskConfigurations
  //-------------------------------------

  /** The parsed tasks by key, in document order. */
  protected Map<String, TaskConfiguration> mTaskConfigurations = new LinkedHashMap<String, TaskConfiguration>();

  /**
   * The parsed tasks by key, in document order.
   * @return the tasks
   */
  public Map<String, TaskConfiguration> getTaskConfigurations() {
    return Collections.unmodifiableMap(mTaskConfigurations);
  }

  /**
   * Returns the task with the key.
   * @param pKey the task key (activity id, or workflow and task name)
   * @return the task, or null
   */
  public TaskConfiguration getTaskConfiguration(String pKey) {
    return mTaskConfigurations.get(pKey);
  }

  /**
   * Returns the current task: the default activity, else the first task of the file.
   * @return the task, or null when the file defines none
   */
  public TaskConfiguration getTaskConfiguration() {
    TaskConfiguration task = null;
    if (getDefaultActivity() != null) {
      task = mTaskConfigurations.get(getDefaultActivity());
    }
    if (task == null && !mTaskConfigurations.isEmpty()) {
      task = mTaskConfigurations.values().iterator().next();
    }
    return task;
  }

  //-------------------------------------
  // Life cycle
  //-------------------------------------

  /**
   * Reads the definition file.
   * @throws ServiceException if the file can not be read or parsed
   */
  @Override
  public void doStartService() throws ServiceException {
    if (getDefinitionFile() == null) {
      if (isLoggingWarning())
        logWarning("No definitionFile set: no task is configured");
      return;
    }
    try {
      parseDefinitionFile(getDefinitionFile());
    }
    catch (ServiceException e) {
      if (isLoggingError())
        logError("Cannot read the task configuration " + getDefinitionFile(), e);
      throw e;
    }
  }

  /**
   * Parses the task configuration XML into the task configurations.
   * @param pDefinitionFile the file
   * @throws ServiceException if the file can not be read or parsed
   */
  protected void parseDefinitionFile(XMLFile pDefinitionFile) throws ServiceException {
    Element root = readDocument(pDefinitionFile).getDocumentElement();
    if (!TAG_ASSET_MANAGER.equals(root.getTagName()) && isLoggingWarning()) {
      logWarning("The root of " + pDefinitionFile + " is <" + root.getTagName() + ">, not <" + TAG_ASSET_MANAGER + ">");
    }

    Map<String, TaskConfiguration> tasks = new LinkedHashMap<String, TaskConfiguration>();
    String defaultActivity = null;
    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element element = (Element) child;
      String tag = element.getTagName();
      String parserName;
      if (TAG_DEFAULT_ACTIVITY.equals(tag)) {
        defaultActivity = element.getTextContent().trim();
        continue;
      }
      else if (TAG_ACTIVITY.equals(tag)) {
        parserName = CONFIGURATION_ACTIVITY;
      }
      else if (TAG_TASK.equals(tag)) {
        parserName = CONFIGURATION_TASK;
      }
      else {
        if (isLoggingDebug())
          logDebug("Ignoring <" + tag + "> in " + pDefinitionFile);
        continue;
      }

      ConfigurationParser parser = getConfigurationParser(parserName);
      if (parser == null) {
        throw new ServiceException("No configuration parser registered as " + parserName);
      }
      String id = element.getAttribute(ATTR_ID);
      TaskConfiguration task = (TaskConfiguration) parser.createConfiguration(element, null, tasks, this);
      String key = parser.parseConfiguration(this, element, id, task);
      if (StringUtils.isBlank(key)) {
        key = id;
      }
      if (StringUtils.isBlank(key)) {
        throw new ServiceException("A <" + tag + "> in " + pDefinitionFile + " has no key");
      }
      tasks.put(key.trim(), task);
      if (isLoggingDebug())
        logDebug("Configured " + key + ": " + task);
    }

    mTaskConfigurations = tasks;
    if (mDefaultActivity == null) {
      mDefaultActivity = defaultActivity;
    }
  }

  /**
   * Reads the file into a DOM; a DOCTYPE never triggers a fetch.
   */
  protected Document readDocument(XMLFile pDefinitionFile) throws ServiceException {
    InputStream in = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setValidating(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver((pPublicId, pSystemId) -> new InputSource(new StringReader("")));
      in = pDefinitionFile.getAsStream();
      return builder.parse(in);
    }
    catch (ParserConfigurationException | SAXException | IOException e) {
      throw new ServiceException("Cannot parse " + pDefinitionFile, e);
    }
    catch (XMLFileException e) {
      throw new ServiceException("Cannot read " + pDefinitionFile, e);
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          // nothing to do
        }
      }
    }
  }
}
