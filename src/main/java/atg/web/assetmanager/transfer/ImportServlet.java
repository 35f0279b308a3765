package atg.web.assetmanager.transfer;

import atg.remote.assetmanager.transfer.service.TransferService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Handles requests to import a file.
 *
 */
public class ImportServlet extends DynamoServlet
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/web/assetmanager/transfer/ImportServlet.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  // The resource path of the Transfer Service to use.
  public static final String PARAM_TRANSFER_SERVICE_PATH = "PARAM_TRANSFER_SERVICE_PATH";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Resolves the configured transfer service, lets it perform the file upload from the
   * request and writes an empty line to the response.
   *
   * @param pRequest  servlet request
   * @param pResponse servlet response
   *
   * @throws ServletException An error occured while handling the request
   * @throws IOException      An error occured while reading the request or writing the response.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
  {
    String path = getServletConfig().getInitParameter(PARAM_TRANSFER_SERVICE_PATH);
    TransferService service = (TransferService)pRequest.resolveName(path);
    service.performFileUpload(pRequest);

    pResponse.getWriter().println("");
    pResponse.getWriter().flush();
  }
}
