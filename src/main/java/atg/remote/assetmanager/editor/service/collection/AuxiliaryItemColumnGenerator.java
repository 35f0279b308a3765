package atg.remote.assetmanager.editor.service.collection;

import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;

import java.util.Map;

/**
 * Gnerates a column contaning an uri of the auxiliary item corresponding to 
 * the collection element.
 * <p>
 * This class exists so the clients of AuxiliaryColumnGenerator hierarchy do not need to provide
 * any methods of this class explicitly.
 * Generates values for an arbitrary column in a collection that is not bound
 * directly to property of collection elements.
 *
 */
public abstract class AuxiliaryItemColumnGenerator     extends AuxiliaryColumnGenerator<RepositoryItem> {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/collection/AuxiliaryItemColumnGenerator.java#4 $$Change: 1179550 $";


    /**
     * Adds URIs corresponding to getAuxiliaryData() item to the state so we can maintain
     * assets in the collection
     */
    @Override
    public void updateElementState(Map<String, Object> pState) {
        // The super call checks for null data. createAssetURI below is only called when
        // getAuxiliaryData() returns an item.
        super.updateElementState(pState);
        if (getAuxiliaryData() == null) {
            return;
        }
        try {
            String uri = AssetUtils.createAssetURI(getAuxiliaryData());
            // The URI goes under the property name plus "_uri". For example, a column "sku" also
            // gets "sku_uri".
            pState.put(getPropertyName() + "_uri", uri);
        } catch (AssetResolverException e) {
            // Resolver failures are only printed. The row keeps the value from super but gets no
            // URI entry.
            e.printStackTrace();
        }
    }

}
