package atg.remote.assetmanager.editor.service.validators;

import atg.remote.assetmanager.browse.service.gsa.PropertyValueRetriever;
import atg.remote.assetmanager.browse.service.gsa.beans.Links;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;

/**
 * Bean that aggregates link and its list definition greatly simplifying the amount of objects used.
 */
public class ReferenceInfo {
  /**
   * Links part of the configuration. Usually used to get things like parentType.
   */
  private Links mLinks;
  
  /**
   * List definition of the link.
   */
  private ListDefinition mListDefinition;

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/validators/ReferenceInfo.java#4 $$Change: 1179550 $";
  
  /**
   * Both references are stored as given without a null check. isReverse and getReferentType need
   * them set.
   */
  public ReferenceInfo(Links pLinks, ListDefinition pListDefinition) {
    mLinks = pLinks;
    mListDefinition = pListDefinition;
  }
  
  /**
   * Checks whether list definition link is reverse link or not. 
   */
  public boolean isReverse() {
    return PropertyValueRetriever.getReverseLink(mListDefinition);
  }
  
  /**
   * Returns type of item that could be referenced.
   */
  public String getReferentType() {
    // Values of a reverse link are parents, so they take the link's parent type. Values of a
    // forward link take the list definition's child type.
    return isReverse() ? mLinks.getParentType() : mListDefinition.getChildType();
  }  
}
