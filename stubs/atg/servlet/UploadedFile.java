// Stand-in for the platform's uploaded file: name, content type, size and the bytes, held in memory.
package atg.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadedFile {
  private final String mFilename;
  private final String mContentType;
  private final int mFileSize;
  private final byte[] mBytes;

  public UploadedFile(String pFilename, String pContentType, int pFileSize, byte[] pBytes) {
    mFilename = pFilename;
    mContentType = pContentType;
    mFileSize = pFileSize;
    mBytes = pBytes == null ? new byte[0] : pBytes;
  }

  public String getFilename() { return mFilename; }
  public String getContentType() { return mContentType; }
  public int getFileSize() { return mFileSize; }

  public byte[] toByteArray() throws IOException { return mBytes; }

  /** A fresh stream over the bytes on every call. */
  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(mBytes);
  }
}
