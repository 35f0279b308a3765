/*
 * Reports publishing state for assets outside version control: every call to getPublishingState
 * returns a new PublishingState with only its project-editable flag set, always to true.
 */
package atg.remote.assetmanager.epub.service;

import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.epub.model.PublishingState;

public class PublishingServiceUnversioned extends GenericService {

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/epub/service/PublishingServiceUnversioned.java#4 $$Change: 1179550 $";

  public PublishingState getPublishingState() throws RemoteOperationException {
    PublishingState ret = new PublishingState();
    ret.setProjectEditable(true);
    return ret;
  }
}
