package atg.web.assetmanager.editor;

import atg.remote.assetmanager.editor.service.AssetEditorService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Passes uploaded files to the AssetEditorService configured for this servlet.
 */
public class UploadFileServlet
  extends DynamoServlet
{
	/**
	 * The class version string.
	 */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/web/assetmanager/editor/UploadFileServlet.java#4 $$Change: 1179550 $";

	/**
	 * The name of the servlet init parameter holding the path of the Asset Editor Service.
	 */
  public static final String PARAM_ASSETEDITOR_SERVICE_PATH = "PARAM_ASSETEDITOR_SERVICE_PATH";

	/**
	 * The parameter name for the name of the asset property the file is uploaded to.
	 */
  public static final String PARAM_PROPERTY_NAME = "propertyName";

	/**
	 * The parameter name for the {@code uploadSessionId} that identifies the current 
	 * upload session. 
	 */
  public static final String PARAM_UPLOAD_SESSION_ID = "uploadSessionId";

	/**
	 * The parameter name for the {@code viewUID} that identifies the current 
	 * asset editor view.
	 */
  public static final String PARAM_VIEW_UID = "viewUID";

  //-------------------------------------
  /** Redirects the incoming request to the AssetEditorService.
   *
   * @param pRequest  A <code>DynamoHttpServletRequest</code> referencing the servlet
   *    request.
   * @param pResponse  A <code>DynamoHttpServletResponse</code> referencing the servlet
   *    response.  An empty line is written to it.
   * @exception javax.servlet.ServletException if an error occurs.
   * @exception IOException if an error occurs.
   */
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    // The service path comes from the servlet's init parameter, so each servlet configuration can
    // point to a different AssetEditorService.
    String path = getServletConfig().getInitParameter (PARAM_ASSETEDITOR_SERVICE_PATH);
    // The request parameters are cast to String; a parameter holding a value of another type fails
    // with a ClassCastException here.
    String viewUID = (String)pRequest.getObjectParameter (PARAM_VIEW_UID);
    String propertyName = (String)pRequest.getObjectParameter (PARAM_PROPERTY_NAME);
	  String sessionId = (String)pRequest.getObjectParameter(PARAM_UPLOAD_SESSION_ID);
    // The service is resolved through the request on every call rather than cached in the servlet.
    AssetEditorService assetEditorService = (AssetEditorService) pRequest.resolveName(path);
    assetEditorService.performFileUpload(pRequest, viewUID, sessionId, propertyName);
    // An empty line is written and flushed after the upload call returns, so the client always
    // gets a response body once the upload is handled.
    pResponse.getWriter().println("");
    pResponse.getWriter().flush();
  }

}
