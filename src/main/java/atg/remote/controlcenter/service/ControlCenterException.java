/*
 * Declares the Control Center service's exception type. It adds nothing to ContainerException
 * beyond four constructors, each passing an optional message and an optional cause straight to the
 * matching superclass constructor.
 */
package atg.remote.controlcenter.service;

import atg.core.exception.ContainerException;

/**
 * Exception for the Control Center Service.
 */
public class ControlCenterException extends ContainerException {
  
  /**
   * A fixed serialization id keeps serialized instances compatible as long as this value is left
   * unchanged.
   */
  private static final long serialVersionUID = -8535052411685545219L;

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ControlCenterException.java#4 $$Change: 1179550 $";

  public ControlCenterException() {
    super();
  }

  public ControlCenterException(String pMessage) {
    super(pMessage);
  }

  public ControlCenterException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Keeps both a context message and the wrapped cause.
   */
  public ControlCenterException(String pMessage,
                               Throwable pSourceException )
  {
    super(pMessage, pSourceException);
  }


}
