package atg.remote.assetmanager.configuration;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pane of a task: its display name, the view component the client shows, the Nucleus
 * component that configures it, its toolbar and find settings, and its sub-panes.
 */
public class PaneConfiguration
  extends ConfigurationBase
{
  //-------------------------------------
  // Property: id
  //-------------------------------------

  /** The id of the pane. */
  protected String mId;

  /**
   * The id of the pane.
   * @return the id
   */
  public String getId() {
    return mId;
  }

  /**
   * Sets the id of the pane.
   * @param pId the id
   */
  public void setId(String pId) {
    mId = pId;
  }

  //-------------------------------------
  // Property: displayName
  //-------------------------------------

  /** The display name, used before the display name resource. */
  protected String mDisplayName;

  /**
   * The display name, used before the display name resource.
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * Sets the display name.
   * @param pDisplayName the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  //-------------------------------------
  // Property: displayNameResource
  //-------------------------------------

  /** The resource key of the display name in the resource bundle. */
  protected String mDisplayNameResource;

  /**
   * The resource key of the display name in the resource bundle.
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

  /** The name of the resource bundle of the display name resource. */
  protected String mResourceBundle;

  /**
   * The name of the resource bundle of the display name resource.
   * @return the resource bundle name
   */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  /**
   * Sets the name of the resource bundle.
   * @param pResourceBundle the resource bundle name
   */
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  //-------------------------------------
  // Property: initialPane
  //-------------------------------------

  /** The id of the sub-pane shown first. */
  protected String mInitialPane;

  /**
   * The id of the sub-pane shown first.
   * @return the sub-pane id
   */
  public String getInitialPane() {
    return mInitialPane;
  }

  /**
   * Sets the id of the sub-pane shown first.
   * @param pInitialPane the sub-pane id
   */
  public void setInitialPane(String pInitialPane) {
    mInitialPane = pInitialPane;
  }

  //-------------------------------------
  // Property: paneOrder
  //-------------------------------------

  /** The position of the pane among its siblings; lower comes first. */
  protected int mPaneOrder;

  /**
   * The position of the pane among its siblings; lower comes first.
   * @return the pane order
   */
  public int getPaneOrder() {
    return mPaneOrder;
  }

  /**
   * Sets the position of the pane among its siblings.
   * @param pPaneOrder the pane order
   */
  public void setPaneOrder(int pPaneOrder) {
    mPaneOrder = pPaneOrder;
  }

  //-------------------------------------
  // Property: configurationPath
  //-------------------------------------

  /** The Nucleus path of the component that configures the pane. */
  protected String mConfigurationPath;

  /**
   * The Nucleus path of the component that configures the pane.
   * @return the component path
   */
  public String getConfigurationPath() {
    return mConfigurationPath;
  }

  /**
   * Sets the Nucleus path of the component that configures the pane.
   * @param pConfigurationPath the component path
   */
  public void setConfigurationPath(String pConfigurationPath) {
    mConfigurationPath = pConfigurationPath;
  }

  /**
   * Resolves the configuration path through the current request (the global Nucleus outside a
   * request).
   * @return the component, or null when no path is set or it does not resolve
   */
  public Object getConfiguration() {
    String configPath = getConfigurationPath();
    if (StringUtils.isEmpty(configPath)) {
      return null;
    }
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null) {
      return request.resolveName(configPath);
    }
    return Nucleus.getGlobalNucleus().resolveName(configPath);
  }

  //-------------------------------------
  // Property: viewComponent
  //-------------------------------------

  /** The view component the client shows for the pane. */
  protected ViewComponentConfiguration mViewComponent;

  /**
   * The view component the client shows for the pane.
   * @return the view component, or null
   */
  public ViewComponentConfiguration getViewComponent() {
    return mViewComponent;
  }

  /**
   * Sets the view component.
   * @param pViewComponent the view component
   */
  public void setViewComponent(ViewComponentConfiguration pViewComponent) {
    mViewComponent = pViewComponent;
  }

  //-------------------------------------
  // Property: toolbarConfiguration
  //-------------------------------------

  /** The toolbar settings of the pane. */
  protected ToolbarConfiguration mToolbarConfiguration;

  /**
   * The toolbar settings of the pane.
   * @return the toolbar settings, or null
   */
  public ToolbarConfiguration getToolbarConfiguration() {
    return mToolbarConfiguration;
  }

  /**
   * Sets the toolbar settings.
   * @param pToolbarConfiguration the toolbar settings
   */
  public void setToolbarConfiguration(ToolbarConfiguration pToolbarConfiguration) {
    mToolbarConfiguration = pToolbarConfiguration;
  }

  //-------------------------------------
  // Property: findPaneConfiguration
  //-------------------------------------

  /** The find settings of the pane. */
  protected FindPaneConfiguration mFindPaneConfiguration;

  /**
   * The find settings of the pane.
   * @return the find settings, or null
   */
  public FindPaneConfiguration getFindPaneConfiguration() {
    return mFindPaneConfiguration;
  }

  /**
   * Sets the find settings.
   * @param pFindPaneConfiguration the find settings
   */
  public void setFindPaneConfiguration(FindPaneConfiguration pFindPaneConfiguration) {
    mFindPaneConfiguration = pFindPaneConfiguration;
  }

  //-------------------------------------
  // Property: panes
  //-------------------------------------

  /** The sub-panes by id. */
  protected Map<String, PaneConfiguration> mPanes = new LinkedHashMap<String, PaneConfiguration>();

  /**
   * The sub-panes by id.
   * @return the sub-panes
   */
  public Map<String, PaneConfiguration> getPanes() {
    return mPanes;
  }

  /**
   * Sets the sub-panes.
   * @param pPanes the sub-panes by id
   */
  public void setPanes(Map<String, PaneConfiguration> pPanes) {
    mPanes = pPanes;
  }

  /**
   * Returns the sub-pane with the id.
   * @param pId the id
   * @return the sub-pane, or null
   */
  public PaneConfiguration getPane(String pId) {
    return (mPanes == null) ? null : mPanes.get(pId);
  }

  //-------------------------------------
  // Property: paneIds
  //-------------------------------------

  /** The ids of the sub-panes in pane order. */
  protected List<String> mPaneIds = new ArrayList<String>();

  /**
   * The ids of the sub-panes in pane order.
   * @return the sub-pane ids
   */
  public List<String> getPaneIds() {
    return mPaneIds;
  }

  /**
   * Sets the ids of the sub-panes.
   * @param pPaneIds the sub-pane ids
   */
  public void setPaneIds(List<String> pPaneIds) {
    mPaneIds = pPaneIds;
  }

  /**
   * The sub-panes are the children of a pane.
   * @return the sub-panes by id
   */
  @Override
  public Map getChildren() {
    return mPanes;
  }

  @Override
  public String toString() {
    return getClass().getName() + "(id: " + getId() + ", panes: " + getPaneIds() + ")";
  }
}
