package atg.controlcenter.directlink.filter;

import atg.servlet.GenericFilterService;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The ApplicationDirectLinkFilter can be used to configure a filter stack on the specific application deployment for
 * the asset control center. The filter service path needs to be registered using the filterServicePath property to
 * allow resolution at runtime.
 */
public class ApplicationDirectLinkFilter extends GenericFilterService {
    // ---------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/controlcenter/directlink/filter/ApplicationDirectLinkFilter.java#4 $$Change: 1179550 $";

    //---------------------------------------------------------------------------
    // property: filterServicePath
    private String mFilterServicePath;

    /**
     * return the filter service path name space used to resolve filter service
     *
     * @return filter service path
     */
    public String getFilterServicePath() {
        // Null until a path is configured; the value is read on every request, not once at
        // startup.
        return mFilterServicePath;
    }

    /**
     * sets the filter service path name space used to resolve filter service.
     *
     * @param pFilterServicePath - Filter service path
     */
    public void setFilterServicePath(String pFilterServicePath) {
        mFilterServicePath = pFilterServicePath;
    }

    /**
     * This method forwards the request and response chain to the doFilter method on the filter configured at runtime
     * for this application deployment. If no filter resolves, the request continues down the chain.
     *
     * @param pServletRequest  - servlet request object
     * @param pServletResponse - servlet response object
     * @param pFilterChain     - filter chain
     */
    @Override
    public void doFilter(ServletRequest pServletRequest, ServletResponse pServletResponse, FilterChain pFilterChain) throws IOException, ServletException {
        // The filter is looked up through the current request on every call and never cached here,
        // so a scoped component can differ from request to request. The cast throws
        // ClassCastException if the path names something that is not a Filter.
        Filter filterService = (Filter)ServletUtil.getCurrentRequest().resolveName(getFilterServicePath());
        if (filterService != null) {
            // The resolved filter receives the original chain, so it decides whether the request
            // continues; this service never calls the chain itself in this branch.
            filterService.doFilter(pServletRequest, pServletResponse, pFilterChain);
        }
        else {
            // With nothing resolved, this service adds no behaviour and the request passes
            // straight on.
            pFilterChain.doFilter(pServletRequest, pServletResponse);
        }
    }
}
