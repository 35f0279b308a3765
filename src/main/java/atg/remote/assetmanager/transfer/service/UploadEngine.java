package atg.remote.assetmanager.transfer.service;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.UploadedFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

  /**
 * This service is responsible for handling file uploads.
 * It has a map of session id vs UploadedFile instances where
 * UploadedFile contains the contents of the uploaded file.
 *
 */
public class UploadEngine
  extends GenericService
{
  //----------------------------------------------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/UploadEngine.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
 
  /**
   * Key used to find the HTTP session id's. This is the same 
   * key used to find a user's session in the JavaScript code
   * used to drive the users workflows.
   */
  public static String SESSION_ID = "jsessionid";

  /**
   * The map of uploaded file instances. This map uses a sessionId as 
   * the key and a UploadedFile as the value.
   */
  private Map<String, UploadedFile> mUploadedFiles = Collections.synchronizedMap(new HashMap<String, UploadedFile>());

  /**
   * <p>Returns the UploadedFile which was previously seen by the uploadFile method.</p>
   * 
   * @param pKey
   * @return 
   */
  public UploadedFile getUploadedFile(String pKey)
  {
    return mUploadedFiles.get(pKey);
  }
  
  /**
   * <p>Stores a UploadedFile instance to a member variable.</p>
   * 
   * @param pKey
   * @param pFile
   */
  public void setUploadedFile(String pKey, UploadedFile pFile)
  {
    mUploadedFiles.put(pKey, pFile);
  }

  /**
   * <p>Removes the UploadedFile associated with this pKey</p>
   * 
   * @param pKey
   */
  public void removeUploadedFile(String pKey)
  {
    mUploadedFiles.remove(pKey);
  }
  
  /**
   * This method uses Apache Commons FileUpload 
   * librarries to convert a request containing 
   * file data into an UploadedFile instance. This is
   * needed to move the file contents from the request
   * to a session scoped serialized POJO.
   * 
   * @param pRequest
   * @throws FileUploadException
   */
  public void uploadFile(DynamoHttpServletRequest pRequest)
    throws FileUploadException
  {
    FileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload uploader = new ServletFileUpload(factory);

    //If multiple files are uploaded, only the last file
    //will be processed and stored!
    FileItem fileItem = null;
    List<FileItem> items = uploader.parseRequest(pRequest);
    for (FileItem item : items) {

      if (item.isFormField()) {
        continue;
      }

      fileItem = item;
    }

    if (fileItem != null) {
      
      Long fileSize = fileItem.getSize();
      UploadedFile uploadedFile = 
        new UploadedFile(fileItem.getName(), 
                         fileItem.getContentType(), 
                         fileSize.intValue(), 
                         fileItem.get());
      
      //Store the uploaded file instance using the session id 
      //as the key.
      String sessionId = pRequest.getParameter(SESSION_ID);
      setUploadedFile(sessionId, uploadedFile);
    }
  }
  
}
