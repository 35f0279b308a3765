package atg.web.assetmanager.transfer;

import atg.remote.assetmanager.transfer.model.ExportResult;
import atg.remote.assetmanager.transfer.service.TransferService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Handles requests to download an exported file.
 *
 */
public class ExportServlet
    extends DynamoServlet
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/web/assetmanager/transfer/ExportServlet.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  // The resource path of the Transfer Service to use.
  public static final String PARAM_TRANSFER_SERVICE_PATH = "PARAM_TRANSFER_SERVICE_PATH";
  
  public static final String CUSTOM_ENGINE_QUERY_STRING_KEY = "transferService";
  
  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Resolves the transfer service (the init parameter path, or the path given in the
   * request parameter if present and in the folder of the init parameter path) and writes its export result to the response as an
   * attachment. Errors while getting the export result are rethrown as servlet exception.
   *
   * @param pRequest  servlet request
   * @param pResponse servlet response
   *
   * @throws ServletException An error occured while getting the export result
   * @throws IOException      An error occured while writing the response
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    String path = getServletConfig().getInitParameter(PARAM_TRANSFER_SERVICE_PATH);
    String folder = path.substring(0, path.lastIndexOf('/') + 1);
    String requested = pRequest.getParameter(CUSTOM_ENGINE_QUERY_STRING_KEY);
    
    if (requested != null && requested.startsWith(folder) && !requested.contains("..")) {
        path = requested;
    }
    
    TransferService service = (TransferService)pRequest.resolveName(path);

    ExportResult result;
    try {
      result = service.getExportResult();
    }
    catch (Exception ex) {
      throw new ServletException(ex);
    }

    pResponse.setContentType(result.getContentType());
    pResponse.setHeader("Content-Disposition", "attachment; filename="+ result.getName());
    result.getBuffer().writeTo(pResponse.getOutputStream());
    pResponse.getOutputStream().flush();
  }
}
