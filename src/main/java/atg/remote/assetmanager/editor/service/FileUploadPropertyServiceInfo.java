package atg.remote.assetmanager.editor.service;

import atg.servlet.UploadedFile;

/**
 * This class contains uploaded file content and other associated informations.
 */
public class FileUploadPropertyServiceInfo {

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/FileUploadPropertyServiceInfo.java#5 $$Change: 1190177 $";

  //-------------------------------------  
  // UploadFile
  private UploadedFile mUploadedFile;
  
  /**
   * Sets uploaded file.
   * @param pUploadedFile A UploadedFile instance
   */
  public void setUploadedFile(UploadedFile pUploadedFile) {
    mUploadedFile = pUploadedFile;
  }
  
  /**
   * Gets uploded file.
   * @return A UploadedFile instance
   */
  public UploadedFile getUploadedFile() {
    return mUploadedFile;
  }
  
  //-------------------------------------
  // FileSize
  private int mFileSize = 0;
  
  /**
   * Sets uploaded file size.
   * @param pFileSize size of file content
   */
  public void setFileSize(int pFileSize) {
    // The size is stored on its own. Nothing here keeps it equal to the length of getContent().
    mFileSize = pFileSize;
  }
  
  /**
   * Gets file size of uploaded file content.
   * @return size of uploaded file content
   */
  public int getFileSize() {
    return mFileSize;
  }

  //-------------------------------------
  // Content
  private byte[] mContent;

  /**
   * Sets generic uploaded file content.
   * @param pContent content of uploaded file
   */
  public void setContent(byte[] pContent) {
    // The array reference is stored without copying, so later changes to the caller's array show
    // through getContent().
    mContent = pContent;
  }
  
  /**
   * Gets generic uploaded file content.
   * @return uploaded file content
   */
  public byte[] getContent() {
    return mContent;
  }

  /**
   * Indicates whether file upload was successful or not.
   */
  private boolean mUploadErrorOccurred;
  
  /**
   * returns whether there was an error during upload.
   * @return true if an error occured; otherwise false
   */
  public boolean isUploadErrorOccurred() {
    // This is false until setUploadErrorOccurred(true) is called.
    return mUploadErrorOccurred;
  }
  /**
   * Set whether file upload was successful or not.
   * @param pUploadErrorOccurred true if an error occured; otherwise false
   */
  public void setUploadErrorOccurred(boolean pUploadErrorOccurred) {
    this.mUploadErrorOccurred = pUploadErrorOccurred;
  }
  
}
