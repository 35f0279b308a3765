package atg.remote.assetmanager.configuration;

import atg.nucleus.ServiceException;

import org.w3c.dom.Element;

/**
 * A parser of {@link PaneConfiguration} containers. It reads the display name, order, initial
 * sub-pane, configuration path and properties of a pane element, its view-component, toolbar and
 * find children (with the "viewComponent", "toolbar" and "find" parsers) and its sub-panes.
 */
public class PaneParser
  extends ConfigurationParser
{
  /**
   * Names of the properties copied when a pane inherits from another one.
   */
  protected static final String[] CLONE_PROPERTIES = {
    PROPERTY_DISPLAY_NAME, PROPERTY_DISPLAY_NAME_RESOURCE, PROPERTY_RESOURCE_BUNDLE, PROPERTY_INITIAL_PANE,
    PROPERTY_PANE_ORDER, PROPERTY_CONFIGURATION_PATH, PROPERTY_VIEW_COMPONENT, PROPERTY_TOOLBAR_CONFIGURATION,
    PROPERTY_FIND_CONFIGURATION, PROPERTY_PANES, PROPERTY_PANE_IDS, PROPERTY_PROPERTIES
  };

  /**
   * Creates PaneConfiguration containers unless another configurationClass is set.
   */
  public PaneParser() {
    setCloneProperties(CLONE_PROPERTIES);
    setConfigurationClass(PaneConfiguration.class);
  }

  /**
   * Parses a pane element.
   * @return the pane id
   */
  @Override
  public String parseConfiguration(ConfigurationManager pConfigurationManager,
                                   Element pMainElement,
                                   String pId,
                                   Object pConfiguration)
    throws ServiceException
  {
    PaneConfiguration pane = (PaneConfiguration) pConfiguration;
    pane.setId(pId);

    parseStringProperty(pMainElement, TAG_DISPLAY_NAME, pane, PROPERTY_DISPLAY_NAME);
    parseStringProperty(pMainElement, TAG_DISPLAY_NAME_RESOURCE, pane, PROPERTY_DISPLAY_NAME_RESOURCE);
    parseStringProperty(pMainElement, TAG_RESOURCE_BUNDLE, pane, PROPERTY_RESOURCE_BUNDLE);
    parseStringProperty(pMainElement, TAG_INITIAL_PANE, pane, PROPERTY_INITIAL_PANE);
    parseStringProperty(pMainElement, TAG_PANE_ORDER, pane, PROPERTY_PANE_ORDER);
    parseStringProperty(pMainElement, TAG_CONFIGURATION, pane, PROPERTY_CONFIGURATION_PATH);

    pane.setViewComponent((ViewComponentConfiguration) parseChildConfiguration(
      pConfigurationManager, pMainElement, TAG_VIEW_COMPONENT, CONFIGURATION_VIEW_COMPONENT, pane.getViewComponent(), pane));
    pane.setToolbarConfiguration((ToolbarConfiguration) parseChildConfiguration(
      pConfigurationManager, pMainElement, TAG_TOOLBAR, CONFIGURATION_TOOLBAR, pane.getToolbarConfiguration(), pane));
    pane.setFindPaneConfiguration((FindPaneConfiguration) parseChildConfiguration(
      pConfigurationManager, pMainElement, TAG_FIND, CONFIGURATION_FIND, pane.getFindPaneConfiguration(), pane));

    parsePanes(pConfigurationManager, pMainElement, pane, pane.getPanes(), pane.getPaneIds());
    parseProperties(pMainElement, pane);

    pane.initialize(this);
    return pId;
  }
}
