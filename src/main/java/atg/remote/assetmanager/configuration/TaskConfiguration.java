package atg.remote.assetmanager.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration of one task (activity) of the asset manager: its panes, its view mapping
 * overrides and its properties.
 */
public class TaskConfiguration
  extends ConfigurationBase
  implements ConfigurationConstants
{
  //-------------------------------------
  // Property: activityId
  //-------------------------------------

  /** The id of the activity. */
  protected String mActivityId;

  /**
   * The id of the activity.
   * @return the activity id
   */
  public String getActivityId() {
    return mActivityId;
  }

  /**
   * Sets the id of the activity.
   * @param pActivityId the activity id
   */
  public void setActivityId(String pActivityId) {
    mActivityId = pActivityId;
  }

  //-------------------------------------
  // Property: activityName
  //-------------------------------------

  /** The name of the activity. */
  protected String mActivityName;

  /**
   * The name of the activity.
   * @return the activity name
   */
  public String getActivityName() {
    return mActivityName;
  }

  /**
   * Sets the name of the activity.
   * @param pActivityName the activity name
   */
  public void setActivityName(String pActivityName) {
    mActivityName = pActivityName;
  }

  //-------------------------------------
  // Property: workflowName
  //-------------------------------------

  /** The name of the workflow of the task. */
  protected String mWorkflowName;

  /**
   * The name of the workflow of the task.
   * @return the workflow name
   */
  public String getWorkflowName() {
    return mWorkflowName;
  }

  /**
   * Sets the name of the workflow of the task.
   * @param pWorkflowName the workflow name
   */
  public void setWorkflowName(String pWorkflowName) {
    mWorkflowName = pWorkflowName;
  }

  //-------------------------------------
  // Property: taskName
  //-------------------------------------

  /** The name of the task in its workflow. */
  protected String mTaskName;

  /**
   * The name of the task in its workflow.
   * @return the task name
   */
  public String getTaskName() {
    return mTaskName;
  }

  /**
   * Sets the name of the task.
   * @param pTaskName the task name
   */
  public void setTaskName(String pTaskName) {
    mTaskName = pTaskName;
  }

  //-------------------------------------
  // Property: displayName
  //-------------------------------------

  /** The display name of the task. */
  protected String mDisplayName;

  /**
   * The display name of the task.
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * Sets the display name of the task.
   * @param pDisplayName the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  //-------------------------------------
  // Property: displayNameResource
  //-------------------------------------

  /** The resource key of the display name. */
  protected String mDisplayNameResource;

  /**
   * The resource key of the display name.
   * @return the resource key
   */
  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  /**
   * Sets the resource key of the display name.
   * @param pDisplayNameResource the resource key
   */
  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  //-------------------------------------
  // Property: resourceBundle
  //-------------------------------------

  /** The resource bundle of the display name resource. */
  protected String mResourceBundle;

  /**
   * The resource bundle of the display name resource.
   * @return the resource bundle name
   */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  /**
   * Sets the resource bundle of the display name resource.
   * @param pResourceBundle the resource bundle name
   */
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  //-------------------------------------
  // Property: panes
  //-------------------------------------

  /** The panes of the task by id. */
  protected Map<String, PaneConfiguration> mPanes = new LinkedHashMap<String, PaneConfiguration>();

  /**
   * The panes of the task by id.
   * @return the panes
   */
  public Map<String, PaneConfiguration> getPanes() {
    return mPanes;
  }

  /**
   * Sets the panes of the task.
   * @param pPanes the panes by id
   */
  public void setPanes(Map<String, PaneConfiguration> pPanes) {
    mPanes = pPanes;
  }

  /**
   * Returns the pane with the id, e.g. "leftPane".
   * @param pId the pane id
   * @return the pane, or null
   */
  public PaneConfiguration getPane(String pId) {
    return (mPanes == null) ? null : mPanes.get(pId);
  }

  //-------------------------------------
  // Property: paneIds
  //-------------------------------------

  /** The ids of the panes in pane order. */
  protected List<String> mPaneIds = new ArrayList<String>();

  /**
   * The ids of the panes in pane order.
   * @return the pane ids
   */
  public List<String> getPaneIds() {
    return mPaneIds;
  }

  /**
   * Sets the ids of the panes.
   * @param pPaneIds the pane ids
   */
  public void setPaneIds(List<String> pPaneIds) {
    mPaneIds = pPaneIds;
  }

  //-------------------------------------
  // Property: viewMappings
  //-------------------------------------

  /** The view mapping overrides by view mapping mode. */
  protected Map<String, ViewMappingConfiguration> mViewMappings = new LinkedHashMap<String, ViewMappingConfiguration>();

  /**
   * The view mapping overrides by view mapping mode.
   * @return the view mappings
   */
  public Map<String, ViewMappingConfiguration> getViewMappings() {
    return mViewMappings;
  }

  /**
   * Sets the view mapping overrides.
   * @param pViewMappings the view mappings by mode
   */
  public void setViewMappings(Map<String, ViewMappingConfiguration> pViewMappings) {
    mViewMappings = pViewMappings;
  }

  /**
   * Returns the item mapping the task configures for an item type in a view mapping mode: the
   * mapping for "containerPath:itemType", else the one for the item type alone, else the
   * default ("*") mapping of the mode.
   * @param pItemType the item type
   * @param pContainerPath the path of the asset container, may be null
   * @param pMapMode the view mapping mode
   * @return the item mapping, or null when the task overrides nothing for the mode
   */
  public ItemMappingConfiguration getItemMappingConfiguration(String pItemType,
                                                              String pContainerPath,
                                                              String pMapMode)
  {
    ViewMappingConfiguration viewMapping = (mViewMappings == null) ? null : mViewMappings.get(pMapMode);
    if (viewMapping == null) {
      return null;
    }
    Map itemMappings = viewMapping.getItemMappings();
    ItemMappingConfiguration itemMapping = null;
    if (itemMappings != null) {
      if (pContainerPath != null) {
        itemMapping = (ItemMappingConfiguration) itemMappings.get(pContainerPath + ITEM_TYPE_SEPARATOR + pItemType);
      }
      if (itemMapping == null) {
        itemMapping = (ItemMappingConfiguration) itemMappings.get(pItemType);
      }
    }
    if (itemMapping == null) {
      itemMapping = viewMapping.getDefaultItemMapping();
    }
    return itemMapping;
  }

  /**
   * The panes are the children of a task.
   * @return the panes by id
   */
  @Override
  public Map getChildren() {
    return mPanes;
  }

  @Override
  public String toString() {
    return getClass().getName() + "(activityId: " + getActivityId() + ", taskName: " + getTaskName()
      + ", panes: " + getPaneIds() + ")";
  }
}
