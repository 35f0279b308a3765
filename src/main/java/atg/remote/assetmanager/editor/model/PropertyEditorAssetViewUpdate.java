package atg.remote.assetmanager.editor.model;

import java.util.Collection;

/**
 * An update class that carries the property changes to apply to an asset.
 *
 */
public class PropertyEditorAssetViewUpdate extends AssetViewUpdate {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyEditorAssetViewUpdate.java#4 $$Change: 1179550 $";

    /**
     * Null until set. Iteration order is whatever the supplied Collection gives: a List keeps the
     * caller's order and a HashSet does not.
     */
    private Collection<PropertyUpdate> mPropertyUpdates;

    /**
     * Store a list of property values to be changed
     * @param pPropertyUpdates the property values
     */
    public void setPropertyUpdates(Collection<PropertyUpdate> pPropertyUpdates) {
        mPropertyUpdates = pPropertyUpdates;
    }


    /**
     * Gets a list of property values to be changed
     * @return the property values
     */
    public Collection<PropertyUpdate> getPropertyUpdates() {
        return mPropertyUpdates;
    }
}
