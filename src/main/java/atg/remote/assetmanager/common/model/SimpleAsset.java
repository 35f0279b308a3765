package atg.remote.assetmanager.common.model;

import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;

/**
 * A representation of an asset.
 */
public interface SimpleAsset
{
  /**
   * Interface fields are implicitly public static final, so this constant, unlike those in the
   * model classes, cannot be reassigned.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/SimpleAsset.java#4 $$Change: 1179550 $";

  public void setAssetURI(String pAssetURI);
  public String getAssetURI();

  public void setDisplayName(String pDisplayName);
  public String getDisplayName();

  public void setId(String pId);
  public String getId();

  /**
   * Typed as Object, so implementations and callers must agree on the icon's actual type.
   */
  public void setIcon(Object pIcon);
  public Object getIcon();

  /**
   * Type names held as strings. Order and duplicates depend on the Collection an implementation
   * uses.
   */
  public void setPossibleChildTypes(Collection<String> pPossibleChildTypes);
  public Collection<String> getPossibleChildTypes();

  public void setPossibleParentTypes(Collection<String> pPossibleParentTypes);
  public Collection<String> getPossibleParentTypes();

  public void setPossibleOperations(Collection<OperationState> pPossibleOperations);
  public Collection<OperationState> getPossibleOperations();
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.SimpleAsset.png
  hide empty methods
  hide empty attributes
  class OperationState
  interface SimpleAsset
  SimpleAsset o-left- "n" OperationState
  
  SimpleAsset: String assetURI // The unique identifier for this asset
  SimpleAsset: String displayName  // The human readable name of the asset
  SimpleAsset: Collection possibleOperations // The operations possible on this asset
  SimpleAsset: String id
  SimpleAsset: Object icon // The icon used for this asset
  SimpleAsset: Collection possibleChildTypes
  SimpleAsset: Collection possibleParentTypes
@enduml*/
