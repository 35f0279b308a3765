package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolver;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.MappedPropertyView;

/**
 * Extends RepositoryAssetPropertyServiceImpl to display fullname 
 * of users in formfields and tabs
 */
public class DisplayUserPropertyService extends RepositoryAssetPropertyServiceImpl {
	
  public static String CLASS_VERSION =
         "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/DisplayUserPropertyService.java#3 $$Change: 1179550 $";

  /**
   * Returns user's full name if it is available, otherwise the e-mail
   * address or the login.
   * @param pPropertyState property state holding the user's asset URI
   * @return the display name, or null if the property state has no value
   */
  protected String displayUserDetails(PropertyState pPropertyState) 
      throws AssetResolverException {


    // The state's value is expected to be the user's asset URI here. createPropertyState calls
    // this before it overwrites that value with the display name.
    String userAssetURI = (String)pPropertyState.getValue();
    if (userAssetURI == null) {
      return userAssetURI;
    }

    AssetResolver assetResolver = AssetUtils.getAssetResolver();
    AssetWrapper wrapper = assetResolver.resolveAsset(userAssetURI);
    RepositoryItem user = (RepositoryItem)wrapper.getAsset();
    String firstName = (String)user.getPropertyValue("firstName");
    String lastName = (String)user.getPropertyValue("lastName");
    String email = (String)user.getPropertyValue("email");
    String displayName;

    //set first name + last name. If not set then set email id.If email id
    //is not set then login name of user
    if (!StringUtils.isBlank(firstName)
        && !StringUtils.isBlank(lastName)) {
      // Both names must be non-blank. A first name with a blank last name falls through to e-mail,
      // so "Ann" and "" gives the e-mail address.
      displayName = firstName + " " + lastName;
    } else {
      // When the e-mail is blank too, the login is returned as stored, and that login may itself
      // be null.
      displayName = !StringUtils.isBlank(email) ? 
          email : (String)user.getPropertyValue("login");
    }
    return displayName;
  }

  
  /**
   * Creates property state and sets user's full name as value of property
   */
  @Override
  public PropertyState createPropertyState(AssetEditorInfo pEditorInfo,
      DynamicPropertyDescriptor pPropertyDescriptor,
      MappedPropertyView pPropertyView) {

    PropertyState propertyState = 
        super.createPropertyState(pEditorInfo,pPropertyDescriptor, pPropertyView);

  	// A multi-edit covers several assets, so the value built by the superclass is kept and no name
  	// lookup is done.
  	if (pEditorInfo instanceof MultiEditEditorInfo) {
  	  return propertyState;
  	}

  	AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
  	Object asset = assetWrapper.getAsset();
  	RepositoryItem item = (RepositoryItem) asset;
  	// This is the raw stored property value. It is the fallback when no name resolves or
  	// resolution throws.
  	String userId = (String) item.getPropertyValue(pPropertyView.getPropertyName());
  
  	try {
      String userName = displayUserDetails(propertyState);
      if (userName != null) {
        propertyState.setValue(userName);
      } else {
    	propertyState.setValue(userId);
      }
  	} catch (AssetResolverException e) {
      propertyState.setValue(userId);
  	}


    return propertyState;
  }
}
