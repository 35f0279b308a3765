package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.RepositoryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps "type.property" strings to URL prefixes, which turn a partial resource URL into a full one.
 */
public class PartialURLRegistry extends GenericService {
  
  //-------------------------------------
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/PartialURLRegistry.java#3 $$Change: 1179550 $"; //$NON-NLS-1$

  //Member: contains the format strings for the URLs
  //holds properties:formatString, e.g. <String,String>
  private Map<String,String> mUrlFormatStrings =
      new HashMap<String, String>();


  /**
   * Returns the urlFormatStrings.
   * @return Map
   */
  public Map<String,String> getUrlFormatStrings() {
    return mUrlFormatStrings;
  }

  /**
   * Sets the urlFormatStrings.
   * @param pUrlFormatStrings The urlFormatStrings to set
   */
  public void setUrlFormatStrings(Map<String,String> pUrlFormatStrings) {
    // Setting the map expands it at once. Afterwards the getter returns the expanded map, not the
    // one passed in.
    mUrlFormatStrings = pUrlFormatStrings;  
    initializeFormatStrings();
  }

  
  /**
   * Returns the full url which consists of the URL format string and the resource url.
   * @param pFullTypePropertyName  full type and property name whose format string is used
   * @param pUrl   url to be formatted
   * @return String
   */
  public String formatURLString( String pFullTypePropertyName,
                                 String pUrl ) {
    Map<String,String> formatStringProps = 
      getUrlFormatStrings();
    if( pFullTypePropertyName == null 
        || formatStringProps == null
        || formatStringProps.size() == 0 
      )
    {
      return pUrl;
    }
    
    String formattedUrl = pUrl;
    // Example: with "img/" mapped for the key, "a.png" becomes "img/a.png". When there is no
    // entry, the URL is returned unchanged.
    String rootString = formatStringProps.get( pFullTypePropertyName );
    
    if (rootString != null) {
      formattedUrl = rootString + pUrl;
    }
    return formattedUrl;
  }

  protected void initializeFormatStrings(){
    Map<String,String> origFormatStrings = getUrlFormatStrings();
    if( origFormatStrings == null || origFormatStrings.size() == 0 )
    {
      return;
    }

    // The expanded map is built separately and swapped in only at the end, so a
    // RepositoryException leaves the configured map as it was, unexpanded.
    Map<String,String> expandedFormatStrings = new HashMap<String,String>();
    
    try {
      
      //All the configured format string entries
      Set<Map.Entry<String, String>> formatStringEntries =
          origFormatStrings.entrySet();

      //Go through and find the ones which have
      //formatURL properties
      for ( Map.Entry<String, String> entryObj : formatStringEntries ) {
        String key = entryObj.getKey();
        String formatString = entryObj.getValue();
        
        //Guarantee that the original property is present
        expandedFormatStrings.put(key, formatString);
        
        //Also guarantee that any subtypes will be present
        if( ServiceUtils.isFullTypePropertyString(key) ){
          String propertyName = 
            ServiceUtils.getPropertyFromFullTypePropertyString( key );
          String fullType = 
            ServiceUtils.getFullTypeFromFullTypePropertyString( key );          
          List<TypeDescriptor> subtypes = ServiceUtils.getSubTypeNamesForFullType(fullType, false);
          for( TypeDescriptor subtype : subtypes ){
            String subTypeKey = ServiceUtils.getNormalizedType(subtype);
            subTypeKey+="."+propertyName;
            // An entry configured for the subtype itself wins over the one inherited from its
            // supertype.
            if( origFormatStrings.containsKey(subTypeKey) ){
              expandedFormatStrings.put(subTypeKey, origFormatStrings.get(subTypeKey));
            } else {
              expandedFormatStrings.put(subTypeKey, formatString);
            }
          }//endfor subtype
        }//endif
      }//endfor
      
      //Set the expanded format strings as the final values to be use
      mUrlFormatStrings = expandedFormatStrings;        
    } catch( RepositoryException re ){
      if( isLoggingError() ){
        logError(re);
      }        
    }//EndTryCatch
  }

}
