package atg.remote.assetmanager.toolbar.service.filters;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

/**
 * The FilterRegistry is a simple Nucleus component meant to reference other
 * components.  This allows for a convenient way to configure the Filter components
 * themselves without requiring Nucleus configuration of other components (e.g. toolbars).
 * 
 * The Filters themselves can also be defined as Nucleus components.
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/FilterRegistry.java#4 $$Change: 1179550 $
 */
public class FilterRegistry extends GenericService {
  

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/FilterRegistry.java#4 $$Change: 1179550 $";


  private ServiceMap mFilterMap;

  /**
   * @param pFilterMap the filterMap to set
   */
  public void setFilterMap(ServiceMap pFilterMap) {
    mFilterMap = pFilterMap;
  }

  /**
   * @return the filterMap
   */
  public ServiceMap getFilterMap() {
    return mFilterMap;
  }
  
  /**
   * A blank nickname returns null without touching the map. Otherwise the filter map must already
   * be set, a missing name returns null, and an entry that is not a Filter fails the cast.
   */
  public Filter getFilter(String pNickname) {
    if (StringUtils.isBlank(pNickname)) {
      return null;
    }
    return (Filter)getFilterMap().get(pNickname);
  }
}
