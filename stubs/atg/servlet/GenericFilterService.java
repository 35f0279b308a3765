// Stand-in for the platform's filter component base: a component that is a servlet filter (the servlet
// container reaches it through ComponentFilter).
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class GenericFilterService extends GenericService implements Filter {
  public void init(FilterConfig pConfig) throws ServletException { }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
      throws IOException, ServletException {
    pChain.doFilter(pRequest, pResponse);
  }

  public void destroy() { }
}
