/*
 * Contract for filters that decide, from a context asset URI and a target item descriptor, whether
 * they apply and which query restricts the selectable items.
 */
package atg.remote.assetmanager.selector.service.filters;

import atg.repository.Query;
import atg.repository.RepositoryItemDescriptor;

public interface ContextualItemFilter {
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/filters/ContextualItemFilter.java#4 $$Change: 1179550 $";
  
  
  boolean canBeApplied(String pAssetUri, RepositoryItemDescriptor pItemDescriptor);
  
  Query getQuery(String pAssetUri, RepositoryItemDescriptor pItemDescriptor);

}
