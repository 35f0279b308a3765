package atg.web.assetmanager.transfer;

import atg.nucleus.Nucleus;
import atg.remote.assetmanager.transfer.service.UploadEngine;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * An UploadSessionListener is used to manage the cleanup of
 * uploaded files that are still stored for a session. Every
 * time the session is destroyed we remove any files that are
 * stored for that session from the UploadEngine.
 *
 */
public class UploadSessionListener
    implements HttpSessionListener
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/web/assetmanager/transfer/UploadSessionListener.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  // The UploadEngine instance stores uploaded files by session id.
  public static String UPLOAD_ENGINE_PATH = "/atg/remote/assetmanager/transfer/service/UploadEngine";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Cleans up any files uploaded for the session using the UploadEngine.
   *
   * @param pEvent the HTTP session event object
   */
  public void sessionDestroyed(HttpSessionEvent pEvent)
  {
    String sessionId = pEvent.getSession().getId();
    UploadEngine engine = (UploadEngine)Nucleus.getGlobalNucleus().resolveName(UPLOAD_ENGINE_PATH);
    engine.removeUploadedFile(sessionId);
  }

  /**
   * Does nothing, returns immediately.
   *
   * @param pEvent the HTTP session event object
   */
  public void sessionCreated(HttpSessionEvent pEvent)
  {
    // Do nothing.
  }
}
