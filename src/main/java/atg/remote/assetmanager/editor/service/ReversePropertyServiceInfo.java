package atg.remote.assetmanager.editor.service;

import java.util.Set;

/**
 * This is the cache for each property which is a collection.  It keeps track of
 * the added and removed assets of the collection
 **/
public class ReversePropertyServiceInfo extends CollectionPropertyServiceInfo
{
  /**
   * Both sets start null, meaning nothing is pending. Any non-null set, even an empty one, marks
   * the property modified.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/ReversePropertyServiceInfo.java#4 $$Change: 1179550 $";

  /**
   * A list of assets that have been removed from this collection.  Used to update their
   * linking properties.
   **/
  public Set removedAssets;

  /**
   * Contains the list of assets which have been added to this collection.  This
   * is used to maintain a back reference.
   **/
  public Set addedAssets;
}
