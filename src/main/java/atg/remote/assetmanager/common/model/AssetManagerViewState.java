package atg.remote.assetmanager.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to keep a snapshot of all the properties being used by
 * a view.
 */
public class AssetManagerViewState implements Cloneable
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/AssetManagerViewState.java#4 $$Change: 1179550 $";

  public String getId()
  {
    return mId;
  }

  public void setId(String pId)
  {
    mId = pId;
  }

  private String mId;

  public String getParentId()
  {
    return mParentId;
  }

  public void setParentId(String pParentId)
  {
    mParentId = pParentId;
  }

  private String mParentId;

  public String getApplicationId()
  {
    return mApplicationId;
  }

  public void setApplicationId(String pApplicationId)
  {
    mApplicationId = pApplicationId;
  }

  private String mApplicationId;

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  private String mDisplayName;

  public String getClassName()
  {
    return mClassName;
  }

  public void setClassName(String pClassName)
  {
    mClassName = pClassName;
  }

  private String mClassName;

  public Map<String, Object> getProperties()
  {
    return mProperties;
  }

  public void setProperties(Map<String, Object> pProperties)
  {
    mProperties = pProperties;
  }

  /**
   * Starts empty so callers can put values without a null check.
   */
  private Map<String, Object> mProperties = new HashMap<String, Object>();

  /**
   * Create a copy of the state with its own properties map.
   *
   * @throws CloneNotSupportedException if the cloning is failed
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    // super.clone shares all fields, and only the properties map is replaced below. Put and remove
    // on the copy's map leave the original's map as it was, but the values themselves stay shared.
    AssetManagerViewState result = (AssetManagerViewState) super.clone();

    // The cast requires a HashMap, so a map of any other type set through setProperties makes this
    // throw ClassCastException.
    if (mProperties != null)
    {
      // copy the properties map
      result.mProperties = (HashMap<String, Object>) ((HashMap<String, Object>) mProperties).clone();
    }

    return result;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.AssetManagerViewState.png
  hide empty methods
  hide empty attributes
  class AssetManagerViewState
  
  AssetManagerViewState : String id 
  AssetManagerViewState : String parentId
  AssetManagerViewState : String applicationId
  AssetManagerViewState : String displayName
  AssetManagerViewState : String className
  AssetManagerViewState : Map<String, Object> properties
@enduml*/
