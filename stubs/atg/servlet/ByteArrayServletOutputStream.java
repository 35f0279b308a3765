// Stand-in for the platform's in-memory servlet output stream.
package atg.servlet;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class ByteArrayServletOutputStream extends ServletOutputStream {
  private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

  public void write(int pByte) {
    mBytes.write(pByte);
  }

  public void write(byte[] pBytes, int pOffset, int pLength) {
    mBytes.write(pBytes, pOffset, pLength);
  }

  public byte[] toByteArray() { return mBytes.toByteArray(); }

  public boolean isReady() { return true; }

  public void setWriteListener(WriteListener pListener) { }
}
