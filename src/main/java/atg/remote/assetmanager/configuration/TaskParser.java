package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser of {@link TaskConfiguration} containers keyed by workflow and task name. It reads the
 * display name, the properties, the panes (with the "pane" parser) and the view mappings (with
 * the "viewMapping" parser) of a task element.
 */
public class TaskParser
  extends ConfigurationParser
{
  /**
   * Names of the properties copied when a task inherits from another one.
   */
  protected static final String[] CLONE_PROPERTIES = {
    PROPERTY_ACTIVITY_NAME, PROPERTY_WORKFLOW_NAME, PROPERTY_TASK_NAME, PROPERTY_DISPLAY_NAME,
    PROPERTY_DISPLAY_NAME_RESOURCE, PROPERTY_RESOURCE_BUNDLE, PROPERTY_PANES, PROPERTY_PANE_IDS,
    PROPERTY_VIEW_MAPPINGS, PROPERTY_PROPERTIES
  };

  /**
   * Creates TaskConfiguration containers unless another configurationClass is set.
   */
  public TaskParser() {
    setCloneProperties(CLONE_PROPERTIES);
    setConfigurationClass(TaskConfiguration.class);
  }

  //-------------------------------------
  // Methods inherited from ConfigurationParser
  //-------------------------------------

  /**
   * Parses a task element.
   * @return the key of the task, from parseKeyProperties
   */
  @Override
  public String parseConfiguration(ConfigurationManager pConfigurationManager,
                                   Element pMainElement,
                                   String pId,
                                   Object pConfiguration)
    throws ServiceException
  {
    TaskConfiguration task = (TaskConfiguration) pConfiguration;

    String key = parseKeyProperties(pMainElement, task);

    parseStringProperty(pMainElement, TAG_ACTIVITY_NAME, task, PROPERTY_ACTIVITY_NAME);
    parseStringProperty(pMainElement, TAG_DISPLAY_NAME, task, PROPERTY_DISPLAY_NAME);
    parseStringProperty(pMainElement, TAG_DISPLAY_NAME_RESOURCE, task, PROPERTY_DISPLAY_NAME_RESOURCE);
    parseStringProperty(pMainElement, TAG_RESOURCE_BUNDLE, task, PROPERTY_RESOURCE_BUNDLE);
    parseProperties(pMainElement, task);

    parsePanes(pConfigurationManager, pMainElement, task, task.getPanes(), task.getPaneIds());
    parseViewMappings(pConfigurationManager, pMainElement, task);

    task.initialize(this);
    return key;
  }

  /**
   * Parses the view-mapping elements inside the view-mappings child into the task's view
   * mappings, keyed by their id (the view mapping mode).
   */
  protected void parseViewMappings(ConfigurationManager pConfigurationManager,
                                   Element pMainElement,
                                   TaskConfiguration pTask)
    throws ServiceException
  {
    Element viewMappingsElement = getElementByTagName(pMainElement, TAG_VIEW_MAPPINGS);
    if (viewMappingsElement == null) {
      return;
    }
    ConfigurationParser parser = getConfigurationParser(pConfigurationManager, CONFIGURATION_VIEW_MAPPING);
    Map<String, ViewMappingConfiguration> viewMappings = pTask.getViewMappings();
    for (Element viewMappingElement : getElementsByTagName(viewMappingsElement, TAG_VIEW_MAPPING)) {
      String id = viewMappingElement.getAttribute(ATTR_ID);
      if (StringUtils.isBlank(id)) {
        id = ASSET_MANAGER_DEFAULT;
      }
      id = id.trim();
      ViewMappingConfiguration viewMapping = (ViewMappingConfiguration)
        parser.createConfiguration(viewMappingElement, viewMappings.get(id), viewMappings, pTask);
      String key = parser.parseConfiguration(pConfigurationManager, viewMappingElement, id, viewMapping);
      viewMappings.put((key == null) ? id : key, viewMapping);
    }
  }

  /**
   * Parses key properties from the XML element and persist them onto the container.
   *
   * @param pParent The parent XML element whose child elements are to be parsed.
   * @param pTask The TaskConfiguration to parse key attributes for.
   * @throws ServiceException Should something go wrong during the processing.
   * @return The key: "workflowName:taskName", or the task name alone when there is no workflow
   *   name.
   */
  protected String parseKeyProperties(Element pParent,
                                      TaskConfiguration pTask)
    throws ServiceException
  {
    parseStringProperty(pParent, TAG_WORKFLOW_NAME, pTask, PROPERTY_WORKFLOW_NAME);
    parseStringProperty(pParent, TAG_TASK_NAME, pTask, PROPERTY_TASK_NAME);
    if (StringUtils.isBlank(pTask.getWorkflowName())) {
      return pTask.getTaskName();
    }
    return pTask.getWorkflowName() + TASK_ID_DELIMITER + pTask.getTaskName();
  }
}
