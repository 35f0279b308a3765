package atg.remote.assetmanager.configuration;

import atg.nucleus.ServiceException;

import org.w3c.dom.Element;

/**
 * A parser of {@link TaskConfiguration} containers keyed by activity id.
 */
public class ActivityParser
  extends TaskParser
{
  /**
   * The version id of this class. This is updated by source control.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ActivityParser.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // Methods inherited from TaskParser
  //-------------------------------------

  /** 
   * Parses key properties from the XML element and persist them onto the container.
   *
   * @param pParent The parent XML element whose child elements are to be parsed.
   * @param pTask The TaskConfiguration to parse key attributes for.
   * @throws ServiceException Should something go wrong during the processing.
   * @return The string id.
   */
  @Override
  protected String parseKeyProperties(Element pParent,
                                      TaskConfiguration pTask)
    throws ServiceException
  {
    // This must run before the return below, which reads the activity id back from the task rather
    // than from the element.
    parseStringProperty(pParent, TAG_ACTIVITY_ID, pTask, PROPERTY_ACTIVITY_ID);
    
    // The key comes from the task, so it is whatever the parse above stored under
    // PROPERTY_ACTIVITY_ID.
    return pTask.getActivityId();
  }
}
