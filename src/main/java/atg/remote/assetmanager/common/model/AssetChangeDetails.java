package atg.remote.assetmanager.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One change record, held as a value in RefreshInfo's asset change details map. The three flags
 * are independent, and nothing stops one entry from being both created and deleted.
 */
public class AssetChangeDetails
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/AssetChangeDetails.java#4 $$Change: 1179550 $";

  private boolean mIsDeleted = false;

  public void setIsDeleted(boolean pIsDeleted)
  {
    mIsDeleted = pIsDeleted;
  }

  public boolean getIsDeleted()
  {
    return mIsDeleted;
  }

  private boolean mIsCreated = false;

  public void setIsCreated(boolean pIsCreated)
  {
    mIsCreated = pIsCreated;
  }

  public boolean getIsCreated()
  {
    return mIsCreated;
  }

  private boolean mIsAddToProject = false;

  public void setIsAddToProject(boolean pIsAddToProject)
  {
    mIsAddToProject = pIsAddToProject;
  }

  public boolean getIsAddToProject()
  {
    return mIsAddToProject;
  }

  private String mType;

  public void setType(String pType)
  {
    mType = pType;
  }

  public String getType()
  {
    return mType;
  }

  /**
   * Starts as an empty list so callers can add without a null check. The setter keeps the caller's
   * list itself, so later edits to that list show through here.
   */
  private List<String> mPropertiesChanged = new ArrayList<String>();

  public void setPropertiesChanged(List<String> pPropertiesChanged)
  {
    mPropertiesChanged = pPropertiesChanged;
  }

  public List<String> getPropertiesChanged()
  {
    return mPropertiesChanged;
  }

}

/*@startuml doc-files/atg.remote.assetmanager.common.model.AssetChangeDetails.png
  hide empty methods
  hide empty attributes
  RefreshInfo o-down- "n" AssetChangeDetails
  RefreshInfo : //URI to changed path (i.e. "/File/app.properties")//
  AssetChangeDetails : //type//
  AssetChangeDetails : //list of names of changed properties of the resource//
@enduml*/
