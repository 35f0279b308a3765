// Stand-in for the platform's response: the servlet container's response, or an in-memory one for requests made
// outside the servlet container, with an output stream that may be replaced.
package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DynamoHttpServletResponse extends HttpServletResponseWrapper {
  private ServletOutputStream mOutputStream;

  public DynamoHttpServletResponse() {
    super(new GenericHttpServletResponse());
  }

  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
  }

  public void setOutputStream(ServletOutputStream pOutputStream) {
    mOutputStream = pOutputStream;
  }

  public ServletOutputStream getOutputStream() throws IOException {
    return mOutputStream != null ? mOutputStream : super.getOutputStream();
  }
}
