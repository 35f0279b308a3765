package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.editor.service.RepositoryAssetServiceImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.r2j.AttributeValue;

import java.beans.IntrospectionException;
import java.util.Map;

/**
 * Reads the preview image property and the allowed extensions from view-mapping attributes. It
 * returns null whenever either is missing.
 */
public class PreviewImageServiceImpl extends GenericService 
  implements PreviewImageService {
  
  //-------------------------------------
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PreviewImageServiceImpl.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
  
  //Attribute holding a comma delimited list of extensions of allowed image formats
  public static String FILE_EXTENSIONS = "previewImageExtensions";
  
  @Override
  public String getPreviewImagePropertyName(MappedItem pMappedItem){
  
    String previewImagePropertyName = null;

    // A mapping exception is logged and null is returned.
    try{

      if(pMappedItem == null){
        return null;
      }

      Map attributes = pMappedItem.getAttributes();

      if(attributes == null){
        return null;
      }

      //... Preview image property name.
      AttributeValue attrValue = (AttributeValue) attributes.get( RepositoryAssetServiceImpl.PREVIEW_IMAGE_ATTR_NAME );

      if(attrValue == null){
        return null;
      }

      previewImagePropertyName = attrValue.getValue();
      
    } catch(ItemMappingException e){
      vlogError(null, e);
    }

    return previewImagePropertyName;
  }
  
  @Override
  public String getPreviewImageURL( AssetWrapper pAssetWrapper, 
                                    MappedItem pMappedItem )
  {

    try{

      String[] imageExtensions = null;
      
      if(pMappedItem == null){
        return null;
      }

      Map attributes = pMappedItem.getAttributes();
      if(attributes == null){
        return null;
      }

      //... File extensions.
      AttributeValue attrValue = (AttributeValue) attributes.get( FILE_EXTENSIONS );

      if(attrValue == null){
        return null;
      }
      
      String imageExtensionsValue = attrValue.getValue();
      // Matching ignores case, so "JPG,png" accepts "Photo.PNG". Entries are not trimmed, so a
      // space after a comma becomes part of the extension.
      imageExtensions = imageExtensionsValue.toLowerCase().split(",");

      //... Preview image property name.
      String previewImagePropertyName = getPreviewImagePropertyName(pMappedItem);
      
      if(previewImagePropertyName == null){
        return null;
      }
            
      RepositoryItem repItem = 
        ServiceUtils.getAssetRepositoryItem(pAssetWrapper);
      
      //Retrieve the value that should be the URL for the image
      Object previewImageURL = ServiceUtils.getPropertyValue( repItem, previewImagePropertyName );
      
      //If the URL is not a string, then there can't be a preview image
      if( !(previewImageURL instanceof String) ){
        return null;
      }

      //If the URL has an extension that is not one that is on the preview image file list
      //then we don't support a preview image for this property
      String imageURL = ((String) previewImageURL).toLowerCase();
      boolean validImage = false;
      for(String ext : imageExtensions){    
        if(imageURL.endsWith(ext)){
          validImage = true;
          break;
        }
      }

      // The check uses the lowercased copy, but the URL passed on to formatting keeps its original
      // case.
      if(!validImage){
        return null;
      }

      //We're good, we have a valid image, so return the formatted URL
      return ServiceUtils.formatURLString(repItem, previewImagePropertyName, (String) previewImageURL );

    } catch(RepositoryException e){
      vlogError(null, e);
    } catch(ItemMappingException e){
      vlogError(null, e);
    } catch(IntrospectionException e){
      vlogError(null, e);
    } catch(AssetResolverException e){
      vlogError(null, e);
    }

    // Every caught failure is logged and yields null, the same result as having no preview image.
    return null;
  }
}
