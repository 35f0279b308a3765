// Stand-in for the platform's servlet base: a component that the servlet container runs; each call gets the
// platform's request and response, and is the request of the call in progress.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DynamoServlet extends GenericService implements Servlet {
  private ServletConfig mServletConfig;

  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
  }

  public ServletConfig getServletConfig() { return mServletConfig; }

  public String getServletInfo() { return getClass().getName(); }

  public void destroy() { }

  public void service(ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest((HttpServletRequest) pRequest);
    DynamoHttpServletRequest previous = ServletUtil.getCurrentRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      service(request, new DynamoHttpServletResponse((HttpServletResponse) pResponse));
    }
    finally {
      ServletUtil.setCurrentRequest(previous);
    }
  }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }
}
