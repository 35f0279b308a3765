/*
 * Checked exception for workbench failures, built from a message, a cause or both; Workbench
 * throws it with a localized message when a tile id is unknown or an operation is already running.
 */
package atg.remote.assetmanager.workbench.service;

import atg.core.exception.ContainerException;

public class WorkbenchException extends ContainerException {

  private static final long serialVersionUID = -6300371859997566195L;

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchException.java#4 $$Change: 1179550 $";

  public WorkbenchException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * WorkbenchTile.getBoundTypes uses this constructor to wrap RepositoryException and
   * ItemMappingException, keeping the original as the cause.
   */
  public WorkbenchException(Throwable pEx) {
    super(pEx);
  }

  public WorkbenchException(String pMsg) {
    super(pMsg);
  }
}
