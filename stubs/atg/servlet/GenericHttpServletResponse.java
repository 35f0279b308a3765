// Stand-in for the platform's in-memory HTTP response for requests made outside the servlet container: status,
// headers and a body kept in memory.
package atg.servlet;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class GenericHttpServletResponse implements HttpServletResponse {
  private final ByteArrayServletOutputStream mOutputStream = new ByteArrayServletOutputStream();
  private PrintWriter mWriter;
  private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();
  private final List<Cookie> mCookies = new ArrayList<>();
  private int mStatus = SC_OK;
  private String mCharacterEncoding = "UTF-8";
  private String mContentType;
  private Locale mLocale = Locale.getDefault();
  private boolean mCommitted;

  public void addCookie(Cookie pCookie) { mCookies.add(pCookie); }
  public boolean containsHeader(String pName) { return mHeaders.containsKey(pName.toLowerCase()); }
  public String encodeURL(String pURL) { return pURL; }
  public String encodeRedirectURL(String pURL) { return pURL; }
  public String encodeUrl(String pURL) { return pURL; }
  public String encodeRedirectUrl(String pURL) { return pURL; }

  /**
   * Only records the status and marks the response committed; the message is dropped and no error
   * page is written, unlike the Servlet API.
   */
  public void sendError(int pStatus, String pMessage) { mStatus = pStatus; mCommitted = true; }
  public void sendError(int pStatus) { sendError(pStatus, null); }

  public void sendRedirect(String pLocation) {
    mStatus = SC_FOUND;
    setHeader("Location", pLocation);
    mCommitted = true;
  }

  public void setDateHeader(String pName, long pDate) { setHeader(pName, String.valueOf(pDate)); }
  public void addDateHeader(String pName, long pDate) { addHeader(pName, String.valueOf(pDate)); }

  public void setHeader(String pName, String pValue) {
    List<String> values = new ArrayList<>();
    values.add(pValue);
    mHeaders.put(pName.toLowerCase(), values);
  }

  public void addHeader(String pName, String pValue) {
    mHeaders.computeIfAbsent(pName.toLowerCase(), k -> new ArrayList<>()).add(pValue);
  }

  public void setIntHeader(String pName, int pValue) { setHeader(pName, String.valueOf(pValue)); }
  public void addIntHeader(String pName, int pValue) { addHeader(pName, String.valueOf(pValue)); }
  public void setStatus(int pStatus) { mStatus = pStatus; }
  public void setStatus(int pStatus, String pMessage) { mStatus = pStatus; }
  public int getStatus() { return mStatus; }

  public String getHeader(String pName) {
    List<String> values = mHeaders.get(pName.toLowerCase());
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  public Collection<String> getHeaders(String pName) {
    List<String> values = mHeaders.get(pName.toLowerCase());
    return values == null ? new ArrayList<>() : new ArrayList<>(values);
  }

  public Collection<String> getHeaderNames() { return new ArrayList<>(mHeaders.keySet()); }

  public String getCharacterEncoding() { return mCharacterEncoding; }
  public String getContentType() { return mContentType; }
  public ServletOutputStream getOutputStream() { return mOutputStream; }

  public synchronized PrintWriter getWriter() {
    if (mWriter == null)
      mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, Charset.forName(mCharacterEncoding)), true);
    return mWriter;
  }

  public void setCharacterEncoding(String pCharset) { mCharacterEncoding = pCharset; }
  public void setContentLength(int pLength) { setIntHeader("Content-Length", pLength); }
  public void setContentLengthLong(long pLength) { setHeader("Content-Length", String.valueOf(pLength)); }
  public void setContentType(String pType) { mContentType = pType; }
  public void setBufferSize(int pSize) { }
  public int getBufferSize() { return 0; }

  public void flushBuffer() {
    if (mWriter != null)
      mWriter.flush();
    mCommitted = true;
  }

  /**
   * Does nothing, so body bytes already written stay, whereas the Servlet API clears the buffer.
   */
  public void resetBuffer() { }
  public boolean isCommitted() { return mCommitted; }

  /**
   * Clears headers and status but keeps the written body and the cookies, which the Servlet API's
   * reset clears too.
   */
  public void reset() {
    mHeaders.clear();
    mStatus = SC_OK;
  }

  public void setLocale(Locale pLocale) { mLocale = pLocale; }
  public Locale getLocale() { return mLocale; }

  /** The bytes written so far. */
  public byte[] toByteArray() {
    if (mWriter != null)
      mWriter.flush();
    return mOutputStream.toByteArray();
  }
}
