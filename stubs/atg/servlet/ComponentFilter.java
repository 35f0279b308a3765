// Host part of the stand-in: the servlet filter that web.xml names. It makes each request the request of the call
// in progress and hands it to the filter component at the "componentPath" init parameter.
package atg.servlet;

import atg.nucleus.Nucleus;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ComponentFilter implements Filter {
  private String mComponentPath;

  public void init(FilterConfig pConfig) {
    mComponentPath = pConfig.getInitParameter("componentPath");
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
      throws IOException, ServletException {
    DynamoHttpServletRequest request = pRequest instanceof DynamoHttpServletRequest ? (DynamoHttpServletRequest) pRequest
        : new DynamoHttpServletRequest((HttpServletRequest) pRequest);
    DynamoHttpServletRequest previous = ServletUtil.getCurrentRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      Filter filter = (Filter) Nucleus.getGlobalNucleus().resolveName(mComponentPath);
      if (filter == null)
        throw new ServletException("no filter component at " + mComponentPath);
      filter.doFilter(request, pResponse, pChain);
    }
    finally {
      ServletUtil.setCurrentRequest(previous);
    }
  }

  public void destroy() { }
}
