package atg.remote.assetmanager.selector.service;

import atg.remote.assetmanager.toolbar.service.ToolbarContingent;
import atg.web.service.IconRegistry;

import java.util.Collection;

/**
 * An implementation of this interface is responsible for servicing the API
 * requirements of an AssetNavigator.  The AssetNavigatorManagerRegistry
 * registers all such managers by the types they support.
 */
public interface AssetNavigatorManager extends ToolbarContingent {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorManager.java#4 $$Change: 1179550 $";

  /**
   * Return a collection of fully-qualified type strings supported by this
   * service provider.  The type strings take the form 'namespace:type'.
   * For example 'ATG.Files:File'.
   * @return The collection of supported types.
   */
  Collection<String> getFullyQualifiedTypes()
    throws AssetNavigatorException;

  /**
   * Return an IconRegistry which can provide imagery for an asset
   * whose type is supported by this provider.
   * @return The IconRegistry
   */
  IconRegistry getIconRegistry();

  /**
   * Obtain the DragAndDropInfoProvider for this AssetNavigatorManager
   */
  DragAndDropInfoProvider getDragAndDropInfoProvider();
}
