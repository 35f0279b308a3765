package atg.remote.assetmanager.editor.model;

/**
 * An CollectionPropertyUpdate represents the updates that need to be applied to
 * List or Map in an AssetEditor
 *
 */
public class CollectionPropertyUpdate extends PropertyUpdate {
    /**
     * Adds no state of its own; it differs from PropertyUpdate only by its type.
     */
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/CollectionPropertyUpdate.java#4 $$Change: 1179550 $";
}
