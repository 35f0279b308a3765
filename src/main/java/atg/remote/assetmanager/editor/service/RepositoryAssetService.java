package atg.remote.assetmanager.editor.service;

/**
 * Interface for RepositoryAssetService. Custom implementations should implement this interface.
 * 
 */
public interface RepositoryAssetService extends AssetService {
  /**
   * Adds no methods of its own. It only gives repository assets a distinct AssetService type that
   * custom implementations can target.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetService.java#4 $$Change: 1179550 $";
}
