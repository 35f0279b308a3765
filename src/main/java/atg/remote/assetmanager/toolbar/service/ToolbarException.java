/*
 * Carries failures out of toolbar service calls, such as the RepositoryException that
 * AssetTypeDimensionTable wraps while normalizing type names. The three constructors pass a
 * message, a cause, or both straight to ContainerException.
 */
package atg.remote.assetmanager.toolbar.service;

import atg.core.exception.ContainerException;

/**
 * This is thrown by toolbar service operations.
 */
public class ToolbarException extends ContainerException {

  private static final long serialVersionUID = 4122538791081883698L;

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarException.java#4 $$Change: 1179550 $";

  public ToolbarException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public ToolbarException(Throwable cause) {
    super(cause);
  }

  public ToolbarException(String msg) {
    super(msg);
  }

}
