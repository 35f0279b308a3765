/*
 * Exception type for browse operations that adds no state or behavior, passing each message and
 * cause straight to the matching AssetNavigatorException constructor.
 */
package atg.remote.assetmanager.browse.service;

import atg.remote.assetmanager.selector.service.AssetNavigatorException;

public class BrowseException
extends AssetNavigatorException
{

  /**
   * Fixed serial version keeps serialized instances of this exception readable across builds of
   * the class.
   */
  private static final long serialVersionUID = 4122538791081883698L;
public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseException.java#4 $$Change: 1179550 $";

  public BrowseException
    (String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public BrowseException
  (Throwable cause)
  {
    super(cause);
  }

  public BrowseException
  (String msg)
  {
    super(msg);
  }
}
