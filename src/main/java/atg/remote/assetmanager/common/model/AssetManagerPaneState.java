package atg.remote.assetmanager.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to keep a snapshot of all the properties being used by
 * a pane.
 */
public class AssetManagerPaneState implements Cloneable
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/AssetManagerPaneState.java#4 $$Change: 1179550 $";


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

  public String getInitialView()
  {
    return mInitialView;
  }

  public void setInitialView(String pInitialView)
  {
    mInitialView = pInitialView;
  }

  private String mInitialView;

  public AssetManagerViewState[] getViews()
  {
    return mViews;
  }

  public void setViews(AssetManagerViewState[] pViews)
  {
    mViews = pViews;
  }

  private AssetManagerViewState[] mViews;

  public Map<String, Object> getProperties()
  {
    return mProperties;
  }

  public void setProperties(Map<String, Object> pProperties)
  {
    mProperties = pProperties;
  }

  /**
   * Starts empty rather than null, but setProperties may replace it with null or any Map. Clone
   * copies it only when it is a HashMap and throws ClassCastException otherwise.
   */
  private Map<String, Object> mProperties = new HashMap<String, Object>();
  
  /**
   * Create a copy of the state with its own views array and properties map.
   * 
   * @throws CloneNotSupportedException
   *           if the cloning is failed
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    // super.clone copies every field by reference, including the views array and properties map.
    // The steps below replace those two containers, so edits to the copy's array or map leave the
    // original untouched.
    AssetManagerPaneState result = (AssetManagerPaneState) super.clone();

    // The array is new, but the AssetManagerViewState objects in it are shared, so changing a view
    // through the copy also changes the original's view.
    if (mViews != null)
    {
      // copy the views array
      result.mViews = mViews.clone();
    }

    // Shallow copy: keys and values are shared, and only the map itself is new.
    if (mProperties != null)
    {
      // copy the properties map
      result.mProperties = (HashMap<String, Object>) ((HashMap<String, Object>) mProperties).clone();
    }

    return result;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.AssetManagerPaneState.png
  hide empty methods
  hide empty attributes
  class AssetManagerPaneState
  class AssetManagerViewState
  AssetManagerPaneState o-down- "n" AssetManagerViewState

  AssetManagerPaneState : //id (The unique identifier for this pane)//
  AssetManagerPaneState : //parentId (The unique identifier for the parent of this pane)//
  AssetManagerPaneState : //applicationId (The application associated with this pane)//
  AssetManagerPaneState : //displayName (The human readable name of this pane)//
  AssetManagerPaneState : //className (The class name of the view to display.)//
  AssetManagerPaneState : //initialView (The initial view of this pane)//
  AssetManagerPaneState : //views (An array of {@link AssetManagerViewState} objects to track the activities of multiple views that exist on the pane)//
  AssetManagerPaneState : Map<String, Object> properties
  AssetManagerViewState : String id
  AssetManagerViewState : String parentId
  AssetManagerViewState : String applicationId
  AssetManagerViewState : String displayName
  AssetManagerViewState : String className
  AssetManagerViewState : Map<String, Object> properties
@enduml*/
