package atg.remote.assetmanager.toolbar.service.filters;

import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.List;

/**
 * The Filter interface exposes basic filtering functionality that is compatible
 * with the Asset Manager UI framework classes. 
 * 
 * This is intended to be implemented as a Nucleus component and 
 * to be managed by one of the Filter Registry services.
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/Filter.java#4 $$Change: 1179550 $
 */
public interface Filter {
    /**
     * Interface fields are implicitly final. getQuery may return null, and canApplyFilter is the
     * cheaper test of whether it will build a query for a descriptor.
     */
    public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/Filter.java#4 $$Change: 1179550 $";

    /**
     * Returns a version of this filter expressed as an RQL string.
     * @return RQL equivalent of this filter
     */
    public String getQueryString();
    
    /**
     * Given a {@link RepositoryItemDescriptor}, this element returns
     * a query that this filter represents.  This may return null if
     * the filter cannot be applied to the item descriptor.
     * 
     * @param pItemDesc
     * @return applied query.
     * @throws RepositoryException
     */
    public Query getQuery(RepositoryItemDescriptor pItemDesc) throws RepositoryException;
    
    /**
     * Convenience method for checking whether the filter can be applied
     * to the item descriptor at all.  (This would be tested by checking the required
     * property name.)
     * @param pItemDesc
     * @return
     */
    public boolean canApplyFilter(RepositoryItemDescriptor pItemDesc);

    /**
     * Returns a list of property names that this filter is making a value
     * test to.  This is useful if a UI widget such as a toolbar should
     * refresh when this filter is changed.
     * @return
     */
    List<String> getRefreshPropertyNames();
}
