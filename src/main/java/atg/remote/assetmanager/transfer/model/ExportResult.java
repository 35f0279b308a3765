package atg.remote.assetmanager.transfer.model;

import java.io.ByteArrayOutputStream;

/**
 * This is a generic response model intended for use in exporting
 * various resources.  It is intended to map directly to response
 * headers so as to allow for pushing of the buffer contents out.  The
 * only required response headers appear to be the Content-Type (of the
 * body) and the disposition header (which primarily includes the
 * filename).
 * 
 * In our case, that basically means:
 * 
 * Content-Type: {mContentType}
 * Content-Disposition: attachment; filename={mName}
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ExportResult.java#4 $$Change: 1179550 $
 */
public class ExportResult {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ExportResult.java#4 $$Change: 1179550 $";

  /**
   * Holds the whole export in memory. It stays null after the no-argument and two-argument
   * constructors until setBuffer is called.
   */
  private ByteArrayOutputStream mBuffer;
  private String mContentType;
  private String mName;

  /**
   * @return the buffer
   */
  public ByteArrayOutputStream getBuffer() {
    return mBuffer;
  }

  /**
   * @param pBuffer the buffer to set
   */
  public void setBuffer(ByteArrayOutputStream pBuffer) {
    mBuffer = pBuffer;
  }

  /**
   * @return the contentType
   */
  public String getContentType() {
    return mContentType;
  }

  /**
   * @param pContentType the contentType to set
   */
  public void setContentType(String pContentType) {
    mContentType = pContentType;
  }

  /**
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * @param pName the name to set
   */
  public void setName(String pName) {
    mName = pName;
  }

  public ExportResult() {
    super();
  }

  /**
   * Constructs an export result model with a given content type
   * and attachment name.
   * @param pContentType
   * @param pName
   */
  public ExportResult(String pContentType, String pName)
  {
    super();
    // The buffer is left null and must be set before the result is written out.
    this.mContentType = pContentType;
    this.mName = pName;
  }

  /**
   * Constructs an export result model with a given content type
   * and attachment name, along with the buffer with data in it.
   * @param pContentType
   * @param pName
   * @param pBuffer
   */
  public ExportResult(String pContentType, String pName, ByteArrayOutputStream pBuffer)
  {
    super();
    // Stored by reference, so later writes to the stream appear in this result.
    this.mBuffer = pBuffer;
    this.mContentType = pContentType;
    this.mName = pName;
  }
}
