/*
 * Carries the module name, id and view class name of a server-side view, together with a free-form
 * attribute map that is sent to the client.
 */
package atg.remote.assetmanager.editor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Client representation of the server side UI AssetView.
 */
public class AssetViewState 
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetViewState.java#4 $$Change: 1179550 $";
  
  private String mModuleName;
  
  public void setModuleName(String pModuleName) 
  {
    mModuleName = pModuleName;
  }
  
  public String getModuleName() 
  {
    return mModuleName;
  }
  
  private String mId;
  
  public void setId(String pId) 
  {
    mId = pId;
  }
  
  public String getId() 
  {
    return mId;
  }
  
  private String mViewClass;
  
  public void setViewClass(String pViewClass) 
  {
    mViewClass = pViewClass;
  }
  
  public String getViewClass() 
  {
    return mViewClass;
  }
  
  /**
   * Raw map that starts empty, so attributes can be added through the getter without setting a map
   * first. The getter returns this same map, and the setter can replace it, including with null.
   */
  private Map mAttributes = new HashMap();
  
  public void setAttributes(Map pAttributes)
  {
    mAttributes = pAttributes; 
  }
  
  public Map getAttributes() 
  {
    return mAttributes;
  }
}
