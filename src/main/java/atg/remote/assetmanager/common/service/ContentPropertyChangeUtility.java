package atg.remote.assetmanager.common.service;

import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.content.FolderItem;

import java.util.List;

/**
 * Keeps derived properties of content items in step with their sources: the path follows the
 * folder and file name, and the length follows the data.
 */
public class ContentPropertyChangeUtility {

  public static final String
    CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/ContentPropertyChangeUtility.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  /**
   * This method updates the path property of content items when
   * either the fileName or folder property changes, and the length
   * property when the data property changes.
   *
   * @param pItem the item to update
   * @param pChangedProperties names of the properties that changed
   */
  public static void updateContentPropertyItem(RepositoryItem pItem, List<String> pChangedProperties) throws RepositoryException
  {
  
    //If this is not a Content Property Item, we don't care
    RepositoryItemDescriptor itemDesc = pItem.getItemDescriptor();
    // A secured descriptor wraps the raw one. Unwrapping it lets a secured content item still be
    // recognised as a content property item.
    if( itemDesc instanceof GenericSecuredRepositoryItemDescriptor ){
      itemDesc = ((GenericSecuredRepositoryItemDescriptor)itemDesc).getRawItemDescriptor();
    }
    if(! (itemDesc instanceof ContentPropertyItemDescriptor) ){
      return;
    }
    
    ContentPropertyItemDescriptor contentDesc = 
      (ContentPropertyItemDescriptor) itemDesc;
    // Each name stays null when the descriptor does not define that property, and a null name
    // never matches the changed list.
    String dataPropertyName = null;
    String namePropertyName = null;
    String folderPropertyName = null;
    String pathPropertyName = null;
    String lengthPropertyName = null;

    if ( contentDesc.getContentProperty() != null )
      dataPropertyName = contentDesc.getContentProperty().getName();
    if ( contentDesc.getContentNameProperty() != null )
      namePropertyName = contentDesc.getContentNameProperty().getName();
    if ( contentDesc.getFolderIdProperty() != null )
      folderPropertyName = contentDesc.getFolderIdProperty().getName();
    if ( contentDesc.getContentPathProperty() != null )
      pathPropertyName = contentDesc.getContentPathProperty().getName();
    if ( contentDesc.getContentLengthProperty() != null )
      lengthPropertyName = contentDesc.getContentLengthProperty().getName();
        
    // The path is recomputed only when the path, name and folder properties are defined and the
    // name or folder changed.
    boolean propertyChanged = false;
    
    // check changed list for folder or name property
    if ( (namePropertyName != null) && (folderPropertyName != null) && (pathPropertyName != null) ) {
      if ( propertyInChangedList(folderPropertyName, pChangedProperties) || 
           propertyInChangedList(namePropertyName, pChangedProperties) ) {
        propertyChanged = updatePathProperty(pItem, pathPropertyName, 
          folderPropertyName, namePropertyName);
      }
    }

    // check changed list for data property
    if ( (lengthPropertyName != null) && propertyInChangedList(dataPropertyName,pChangedProperties) ) {
      // The update call comes first in the expression so it still runs when the path already
      // changed. With the operands swapped, short-circuiting would skip it.
      propertyChanged = updateLengthProperty(pItem, lengthPropertyName, 
        dataPropertyName) || propertyChanged;
    }

    // Repository item has been updated in memory, update repository
    if ( propertyChanged ) {
      // The new values were set on a mutable item, and updateItem writes them back. The repository
      // must be a MutableRepository or the cast fails.
      MutableRepository repository = (MutableRepository) pItem.getRepository();
      MutableRepositoryItem item = repository.getItemForUpdate( 
        pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
      repository.updateItem(item);
    }
  }

  /**
   * Path property update.
   *
   * @param pItem the item to update
   * @param pPathPropertyName name of the path property
   * @param pFolderPropertyName name of the folder property
   * @param pNamePropertyName name of the name property
   * @return <code>true</code>
   */
  public static boolean updatePathProperty(RepositoryItem pItem,
                                   String pPathPropertyName,
                                   String pFolderPropertyName,
                                   String pNamePropertyName) 
  throws RepositoryException
  {
    String folderPath = null;
    String name = null;
    String pathSeparator = null;
      
    // A folder value that is not a FolderItem is treated as no folder.
    RepositoryItem parentFolder = (RepositoryItem)
      pItem.getPropertyValue(pFolderPropertyName);
    if( (parentFolder != null) && ( parentFolder instanceof FolderItem ) ) {
      folderPath = ((FolderItem) parentFolder).getItemPath();
    }
    name = (String) pItem.getPropertyValue(pNamePropertyName);

    MutableRepositoryItem mutableItem = getMutableRepositoryItem(pItem);
    //See if we can get the pathSeparator from the repository
    Repository rep = pItem.getRepository();
    if( rep instanceof ContentRepository ){
      pathSeparator = ((ContentRepository) rep).getPathSeparator();
    } else {
      pathSeparator = new String("/");
    }

    //Update the path property using the obtained name, folderPath & pathSeparator    
    mutableItem.setPropertyValue(pPathPropertyName, 
      constructPath( name, folderPath, pathSeparator ) );
    // Always reports a change, even when the new path equals the old one.
    return true;
  }

  /**
   * length property update.
   *
   * @param pItem the item to update
   * @param pLengthPropertyName name of the length property
   * @param pDataPropertyName name of the data property
   * @return <code>false</code> if the data property has no value, else <code>true</code>
   */
  public static boolean updateLengthProperty(RepositoryItem pItem,
                                     String pLengthPropertyName,
                                     String pDataPropertyName) 
  throws RepositoryException
  {
    Object obj = pItem.getPropertyValue(pDataPropertyName);
    // A null data value leaves the length untouched and reports no change.
    if( obj == null )
      return false;
    // A byte array gives its byte count and a String gives its char count. Any other value type is
    // stored as length 0.
    long size = 0;
    if( obj instanceof byte[] ){
      byte[] bytes = (byte[]) obj;
      size = bytes.length;
    }
    if( obj instanceof String ){
      String str = (String) obj;
      size = str.length();
    }

    MutableRepositoryItem mutableItem = getMutableRepositoryItem(pItem);
    mutableItem.setPropertyValue(pLengthPropertyName, new Long(size));
    return true;
  }

  /**
   * Takes a fileName, folderPath, and pathSeparator and constructs
   * a string that is a representation of the path to the file.
   *
   * @param pFileName the file name.
   * @param pFolderPath the folder path name.
   * @param pPathSeparator the separator to use between the folder path and 
   * the file name.
   * @return the path string for the file .
   */
  public static String constructPath(String pFileName,
                                     String pFolderPath,
                                     String pPathSeparator) {
    // Examples with separator "/": ("a.txt", "/docs") gives "/docs/a.txt", ("a.txt", "/docs/")
    // gives "/docs/a.txt", (null, "/docs") gives "/docs", and both null gives "/".
    if (pFileName == null && pFolderPath == null) {
        return pPathSeparator;
    }
    if (pFileName == null) {
        return new String(pFolderPath);
    }
    if (pFolderPath == null) {
        return new String(pFileName);
    }
    // Only a trailing '/' suppresses the separator, whatever pPathSeparator is.
    if ( pFolderPath.length() > 0 && 
       ( pFolderPath.charAt(pFolderPath.length()-1) == '/') ) {
        return new String(pFolderPath + pFileName);
    }
    return new String(pFolderPath + pPathSeparator + pFileName);
  }

  /**
   * Returns true if name is in list
   *
   * @param pName
   * @param pChangedList
   */
  static boolean propertyInChangedList( String pName, List<String> pChangedList){
    // A null name or a null list counts as not changed.
    if( pName == null )
      return false;

    for(int i = 0; (pChangedList != null && i < pChangedList.size()); i++ ){
      if(pName.equals ( pChangedList.get(i) ) ){
        return true;    
      }
    }
    return false;
  }

  static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem)
    throws RepositoryException{
    
    MutableRepositoryItem mutableItem;
    // A mutable item is edited in place. Otherwise a writable item is fetched by id and descriptor
    // name.
    if( pItem instanceof MutableRepositoryItem ){
      mutableItem = (MutableRepositoryItem) pItem;
    } else{
      MutableRepository repository = (MutableRepository) pItem.getRepository();
      mutableItem = repository.getItemForUpdate( 
        pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName() );
    }
    return mutableItem;
  }
}
