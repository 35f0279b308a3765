package atg.remote.assetmanager.operations.service;

import java.util.List;

/**
 * This simple bean supports the type configuration for the 
 * ConfigurableRepositoryItemCloner. 
 *
 */
public class DeepProperty {

  //-------------------------------------
  //   Class Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/DeepProperty.java#4 $$Change: 1179550 $";


  //-------------------------------------
  //   Properties
  //-------------------------------------
  
  //-------------------------------------
  /**
   * This is the logical name of the property on the current depp 
   * property level.
   */
  String mPropertyName;
  /**
   * This is used as the key for this level in the deep-property map, so it must match a property
   * name at that level.
   */
  public String getPropertyName() { return mPropertyName; }
  public void setPropertyName(String pPropertyName) { mPropertyName = pPropertyName; }

  //-------------------------------------
  /**
   * The next level of deep properties that need to be cloned
   * into this property. The list can be null if there are no sub properties that 
   * need to be cloned.
   */
  List<DeepProperty> mDeepProperties;
  /**
   * Null is allowed. processDeepProp then stops recursing, and this property maps to an empty map.
   */
  public List<DeepProperty> getDeepProperties () { return mDeepProperties; }
  public void setDeepProperties (List<DeepProperty> pDeepProperties) { mDeepProperties = pDeepProperties; }

}  // End of ./atg/remote/assetmanager/operations/service/DeepProperty.java
