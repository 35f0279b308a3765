package atg.remote.assetmanager.common.service;

import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.MappedItem;

/**
 * Tells which property of an asset holds its preview image and which URL to show for it, both
 * looked up through the asset's view mapping.
 */
public interface PreviewImageService {
  
    /**
     * Returns the name of the property to use for an image during preview.
     * @param in - the mapped item to use to lookup the property name
     * @return property name
     */
    public String getPreviewImagePropertyName(MappedItem in);
    
    /**
     * Returns the URL of the preview image to use for an asset
     * @param asset - the asset for which to construct a preview image url
     * @param in - the mapped item to use to construct a preview image url
     * @return preview image url
     */
    public String getPreviewImageURL(AssetWrapper asset, MappedItem in);
  
  public static final String
    CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PreviewImageService.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
}
