package atg.remote.assetmanager.editor.model;

/**
 * An asset update model object. This model object is sent from clients when it
 * makes some change to one of the asset state models. When the server receives
 * this update request, it performs the associated update.
 */
public class AssetViewUpdate 
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetViewUpdate.java#4 $$Change: 1179550 $";

  /**
   * The only field. An update carries just this id.
   */
  private String mId;
  
  public void setId(String pId) 
  {
    mId = pId;
  }
  
  public String getId() 
  {
    return mId;
  }
}
