/*
 * Checks, against the host that HostClient starts, that the direct-link filter component passes a
 * remoting POST on to the gateway when it has no service path, and hands it to the filter
 * component at that path when one is set. The @After method clears the path on the shared global
 * component, so each test starts with no filter configured.
 */
package atg.controlcenter.directlink.filter;

import static org.junit.Assert.assertEquals;

import atg.nucleus.Nucleus;
import atg.nucleus.host.HostClient;
import atg.servlet.GenericFilterService;

import java.io.IOException;
import java.net.http.HttpResponse;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

public class ApplicationDirectLinkFilterTest {
  private static final String FILTER = "/atg/controlcenter/directlink/ApplicationDirectLinkFilter";

  /** A filter component that answers every request itself. */
  public static class AnsweringFilter extends GenericFilterService {
    /**
     * Status 299 and a body naming the component let the test tell this answer apart from the
     * gateway's normal 200.
     */
    public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain) throws IOException {
      ((HttpServletResponse) pResponse).setStatus(299);
      pResponse.getWriter().print("answered by " + getAbsoluteName());
    }
  }

  private ApplicationDirectLinkFilter filter() throws Exception {
    // base() starts the host on its first call, so the name lookup below runs against a running
    // host.
    HostClient.base();
    return (ApplicationDirectLinkFilter) Nucleus.getGlobalNucleus().resolveName(FILTER);
  }

  @After
  public void unsetPath() throws Exception {
    filter().setFilterServicePath(null);
  }

  @Test
  public void passesTheRequestDownTheChainWhenNoFilterIsConfigured() throws Exception {
    // Called only to start the host; the path is still null from the @After method.
    filter();
    HttpResponse<String> response = new HostClient().post(
        "/remote/atg/remote/controlcenter/service/ApplicationManager/getInitialApplication", "[]");
    assertEquals(200, response.statusCode());
  }

  @Test
  public void handsTheRequestToTheFilterAtTheServicePath() throws Exception {
    filter().setFilterServicePath("/test/AnsweringFilter");
    HttpResponse<String> response = new HostClient().post(
        "/remote/atg/remote/controlcenter/service/ApplicationManager/getInitialApplication", "[]");
    assertEquals(299, response.statusCode());
    assertEquals("answered by /test/AnsweringFilter", response.body());
  }
}
