package atg.remote.assetmanager.editor.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

/**
 * Implementation of the AssetPropertyService interface for password
 * properties. A blank password is rejected for new users, and updates
 * are not applied to the repository item by this service.
 */
public class PasswordRepositoryPropertyService 
  extends RepositoryAssetPropertyServiceImpl {

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/PasswordRepositoryPropertyService.java#4 $$Change: 1179550 $";

  /**
   * Validates the property update.
   * @param pUpdate the property update to validate.
   */
  @Override
  public void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
 
	RepositoryItem userItem = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
	  
	// The update value is expected to be a String, and any other type throws ClassCastException.
	String newPassword = (String)pUpdate.getPropertyValue();

	// A blank value is an error only for a missing or transient item. For an existing user a blank
	// value passes, and any non-blank value passes with no further checks.
	if (StringUtils.isBlank(newPassword)) {
      // except for an old profile, admin is required to enter a new password.
	  if(userItem == null || userItem.isTransient())
	    pEditorInfo.getAssetService().addError("Password should be set for a new user");
	}
  }  

  /**
   * Does nothing; the property update is not applied to the repository item.
   * @param pItem the repository item
   * @param pUpdate the property update
   */
  @Override
  protected void applyItemPropertyUpdate(AssetEditorInfo pEditorInfo,MutableRepositoryItem pItem, 
    PropertyUpdate pUpdate) {
  }	

}
