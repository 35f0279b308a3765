package atg.remote.assetmanager.common.service;

/**
 * This service is used to indicate if a component should be processing the retrieved property by passing the
 * Asset Manager access control setting.  All access control actions will only be performed for 
 * components which continue to use the access retriever.
 * 
 */
public interface AccessRetrieverBypass {

  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AccessRetrieverBypass.java#4 $$Change: 1179550 $";

  /**
   * Indicates whether the access restrictions for a property provided in the AccessRetriever service 
   * should be bypassed or used. 
   * @return true or false
   */
  public boolean getBypassSecuredRepositoryAccess();

  /**
   * This setter pairs with getBypassSecuredRepositoryAccess, which makes the flag a read-write
   * bean property. A boolean getter may use the get prefix in place of is.
   */
  public void setBypassSecuredRepositoryAccess(
    boolean pBypassSecuredRepositoryAccess);
}
