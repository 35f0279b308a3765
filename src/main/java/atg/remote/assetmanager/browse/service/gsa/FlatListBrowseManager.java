package atg.remote.assetmanager.browse.service.gsa;

import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseService;
import atg.remote.assetmanager.browse.service.gsa.configuration.BrowseConfiguration;
import atg.repository.RepositoryException;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;
import atg.xml.XMLFile;

/**
 * This is the implementation of BrowseManager that presents only a flat list of assets.
 * It does not allow clicking on assets to further drill down into other assets.
 *
 * This configuration is not available in configuration, because it depends on hard-coded
 * expectations about the configuration file. Some properties have defaults set here, which
 * someone else could change, but it may not work.
 */
public class FlatListBrowseManager extends GSABrowseManager {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/FlatListBrowseManager.java#4 $$Change: 1179550 $";

  /**
   * Field initializers run before this body, so the configuration is always loaded from the
   * default flatListConfigFilePath. Setting that property later does not reload it.
   */
  public FlatListBrowseManager(String pType) {
    setAssetTypeName(pType);
    // set the location of the config file
    setDefinitionFile(new XMLFile(getFlatListConfigFilePath()));

    // and initialize it
    try {
      // Errors are logged, not thrown. The manager is still built but setBrowseConfiguration is
      // never called.
      BrowseConfiguration bc = new BrowseConfiguration();
      // The logger is set before init so that errors raised during init can be logged through this
      // service.
      bc.setLogger(this);
      bc.init(getDefinitionFile(), getAssetTypeName());
      setBrowseConfiguration(bc);

    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    } catch (BrowseException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }


  String mAssetTypeName;

  /**
   * Retrieves the name of the asset type represented by this flat list of assets
   */
  public String getAssetTypeName() {
    return mAssetTypeName;
  }

  /**
   * Sets the name of the asset type represented by this flat list of assets
   */
  public void setAssetTypeName(String pAssetTypeName) {
    mAssetTypeName = pAssetTypeName;
  }

  /**
   * A flat list browser needs a default configuration file for the root set of assets that it can show, while allowing
   * the context aware configuration file for use by other APIs. To do this, the FlatListBrowser defines
   * a default configuration file in the property flatListConfigFilePath, making this
   * configuration available.
   */
  String mFlatListConfigFilePath = "/atg/remote/assetmanager/browse/FlatListBrowser.xml";

  public String getFlatListConfigFilePath() {
    return mFlatListConfigFilePath;
  }

  public void setFlatListConfigFilePath(String pFlatListConfigFilePath) {
    mFlatListConfigFilePath = pFlatListConfigFilePath;
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This is not a SwitchingBrowseManager, so the question does not count.
   *
   */
  @Override
  public RetrieverRegistry getRetrieverRegistry() {
    // These components are resolved from the current request on every call, so the getters only
    // work while a request is bound to the thread.
    return (RetrieverRegistry)
      ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/browse/service/RetrieverRegistry");
  }

  @Override
  public IconRegistry getIconRegistry() {
    return (IconRegistry)
      ServletUtil.getCurrentRequest().resolveName("/atg/web/service/SwfIconRegistry");
  }

  public BrowseService getBrowseService() {
    return (BrowseService)
      ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/browse/service/BrowseService");
  }

}
