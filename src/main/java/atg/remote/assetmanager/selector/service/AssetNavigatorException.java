/*
 * Signals asset-navigator failures by wrapping a message, a cause or both in ContainerException.
 * AssetNavigatorContextManager.addContext throws it for a blank context ID, and
 * AssetNavigatorManagerRegistry rethrows it as ServiceException when registering managers.
 */
package atg.remote.assetmanager.selector.service;

import atg.core.exception.ContainerException;

public class AssetNavigatorException
  extends ContainerException {

  private static final long serialVersionUID = 1L;

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorException.java#4 $$Change: 1179550 $";

  public AssetNavigatorException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  public AssetNavigatorException(Throwable pSourceException) {
    super(pSourceException);
  }

  public AssetNavigatorException(String pMessage) {
    super(pMessage);
  }

}
