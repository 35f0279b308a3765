package atg.remote.assetmanager.transfer.service;

import atg.servlet.ServletUtil;

/**
 * The object store (context) for the information required by the
 * <code>PreviewEngine</code> service.
 * <p>
 * The majority of the information stored by an <code>PreviewContext</code>
 * is expected to be initialized by a <code>PreviewEngine</code> when responding
 * to a request.
 *
 */

public class PreviewContext extends TransferContext
{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/PreviewContext.java#4 $$Change: 1179550 $";
    
  /**
   * Default constructor
   */
  public PreviewContext()
  {
    super();
  }
  

  /**
   * A factory method for assembling a property datatype for the UI.  
   */
  public String getFormattedPropertyDatatype(String pPropertyName) 
  {   
    String datatype = getPropertyDatatype(pPropertyName);
    StringBuffer typebuf = new StringBuffer();
    String key = null;
    // Several checks can match one datatype, and each appends its label. "RepItemList:facet"
    // passes both the List test and the RepItem test, so it gives the List label, then the RepItem
    // label, then "facet".
    if (PropertyDatatypeResolver.isMapDatatype(datatype)) 
      {
        typebuf.append(getFormatter().format("transfer.preview.type.Map", ServletUtil.getCurrentRequest()));
      }
        if (PropertyDatatypeResolver.isListDatatype(datatype)) 
            {
              typebuf.append(getFormatter().format("transfer.preview.type.List", ServletUtil.getCurrentRequest()));
            }
        if (PropertyDatatypeResolver.isSetDatatype(datatype)) 
            {
              typebuf.append(getFormatter().format("transfer.preview.type.Set", ServletUtil.getCurrentRequest()));
            }
        if (PropertyDatatypeResolver.isRepositoryItemDatatype(datatype)) 
            {
              typebuf.append(getFormatter().format("transfer.preview.type.RepItem", ServletUtil.getCurrentRequest()));
              typebuf.append(datatype.substring((datatype.lastIndexOf(":") + 1)));
            }
        else 
          {              
              // A non-item type is labelled by the text after its last colon. "Map:Boolean" gives
              // the Map label plus the key transfer.preview.type.Boolean. "String" has no colon,
              // so lastIndexOf returns -1 and the whole name forms the key.
              key = "transfer.preview.type." + datatype.substring((datatype.lastIndexOf(":") + 1));
              typebuf.append(getFormatter().format(key, ServletUtil.getCurrentRequest()));
          }   
    return typebuf.toString();
  }
}
