package atg.remote.assetmanager.browse.service.vfs;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.browse.service.BrowseConstants;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.BaseRetriever;
import atg.remote.assetmanager.browse.service.gsa.GSABrowseUtils;
import atg.remote.assetmanager.browse.service.gsa.Retriever;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.RetrieverParameter;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Retriever for retrieving virtual file items.
 */
public class VirtualFileRetriever
  extends BaseRetriever
  implements Retriever, BrowseConstants
{
  /** Class version string. */
  private static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/vfs/VirtualFileRetriever.java#4 $$Change: 1179550 $";
  
  private static final  String PROPERTIES_SUFFIX = ".properties";
  private static final char URI_SEPARATOR = '/';
  private static final String PROTOCOL_PREFIX = "atgasset:/";
  /**
   * Ten characters, so substring(10) strips "atgasset:/" from a URI.
   */
  private static final int PROTOCOL_PREFIX_LENGTH = PROTOCOL_PREFIX.length();

  /**Paramater value identifiers.*/

  private static final String RETRIEVER_PARAM_VIRTUAL_PATH_KEY = "virtualPath";

  /**
   * A type equal to this value lists folders. Any other type, null included, lists plain files.
   */
  private static final String FILE_FOLDER_ASSET_TYPE_INDICATOR = "fileFolder";


  /**                                                                                                                                                                                                     
	 * Lookup the specified items and return their VirtualFiles.
	 * @param pListDefinition the list definition 
	 * @param pContext the browse context
	 * @param pStartIndex the index within the sorted list
	 * @param pCount the number of items to return
	 * @return  list of VirtualFile
	 * @throws BrowseException
	 */

  @Override
  public List<VirtualFile> retrieveItems(ListDefinition pListDefinition, BrowseContext pContext, int pStartIndex, int pCount)
    throws BrowseException
  {
    // A virtualPath retriever parameter pins the list to that single file. Without it, the
    // children of the parent node's path are listed. The child type must have the form
    // component:type.
    String virtualPath=getVFSPath(pListDefinition);
    String componentPath=getComponentPath(pListDefinition);
    String typename = getType(pListDefinition);
    List returnedItems = new ArrayList();

    VirtualFileSystem fileSystem=null;
    fileSystem =(VirtualFileSystem) Nucleus.getGlobalNucleus().resolveName(componentPath);
    // An unresolved file system gives an empty list, logged only at debug level.
    if(fileSystem==null){
      
      if(isLoggingDebug()) logDebug("retrieveItems: no filesystem for componentPath="+componentPath);
    }else if(virtualPath!=null){
      returnedItems.add(fileSystem.getFile(virtualPath));
    }
    else{
      String parentNodeID = pContext.getParentNodeId();
      // The parent node id is reduced to an asset URI, and the part after the first segment is the
      // folder whose children are listed.
      String parentURI = GSABrowseUtils.trimElementId(parentNodeID);
      String[] uriParts = parseURI(parentURI);
      virtualPath=uriParts[1];
      returnedItems = getVirtualFiles(virtualPath,fileSystem,typename);
    }
    // Only the page asked for: pCount items (-1 for all) from pStartIndex on.
    int from = Math.min(pStartIndex, returnedItems.size());
    int to = (pCount == -1) ? returnedItems.size() : Math.min(from + pCount, returnedItems.size());
    return returnedItems.subList(from, to);

  }       

  /**                                                                                                                                                                                                     
	 * Count the specified items and return them.
	 * @param pListDefinition the list definition 
	 * @param pContext the browse context
	 * @return int the number of child items
	 * @throws BrowseException
	 */
  @Override
  public int countItems(ListDefinition pListDefinition, BrowseContext pContext)  throws BrowseException
  {
    // -1 marks an unresolved file system. The value 1 for a fixed virtual path matches the single
    // item retrieveItems returns.
    int result = -1;
    
    String virtualPath=getVFSPath(pListDefinition);
    String componentPath=getComponentPath(pListDefinition);
    String typename = getType(pListDefinition);

    VirtualFileSystem fileSystem=null;
  
    fileSystem =(VirtualFileSystem) Nucleus.getGlobalNucleus().resolveName(componentPath);
    if(fileSystem==null){
      if(isLoggingDebug()) logDebug("retrieveItems: no filesystem for componentPath="+componentPath);
    }else if(virtualPath!=null){
      result=1;
    }
    else{
      String parentNodeID = pContext.getParentNodeId();
      String parentURI = GSABrowseUtils.trimElementId(parentNodeID);
      String[] uriParts = parseURI(parentURI);
      virtualPath=uriParts[1];
      // Counts by the same rules retrieveItems uses to list, so the count matches the retrieved
      // items.
      result=countFiles(virtualPath,fileSystem,typename);
    }
    return result;
  }


  /**                                            
   * Return the virtual path retriever parameter of the list definition.
   * @param pListDefinition
   * @return the virtual path, or null if not set
   */
  private String getVFSPath(ListDefinition pListDefinition) 
    throws BrowseException 
  {
    try {
    // A parameter value that is not a String fails the cast and surfaces as a BrowseException.
    return (String)getParamValue(pListDefinition, RETRIEVER_PARAM_VIRTUAL_PATH_KEY);
    }
    catch(Exception e) {
      throw new BrowseException(e);
    }
  }

  /**                                            
   * Return the name of the virtual file system component from the child type.
   * @param pListDefinition
   * @return the name of the ATG VF System component
   */
  private String getComponentPath(ListDefinition pListDefinition) 
  {

    // For "/atg/repository/NewsMediaRepository:folder" this is
    // "/atg/repository/NewsMediaRepository".
    String [] arr = StringUtils.splitStringAtCharacter(pListDefinition.getChildType(), ':');
    return arr[0];
    
  }

  /**                                            
   * Return the type part of the child type.
   * @param pListDefinition
   * @return the virtual file type
   */
  private String getType(ListDefinition pListDefinition) 
  {

    String [] arr = StringUtils.splitStringAtCharacter(pListDefinition.getChildType(), ':');
    return arr[1];

  }

  /**                                            
   * Return a list of VirtualFiles.
   * @param pVFS the VFS
   * @param pType  the virtual file type
   * @return a list of VirtualFile
   */
  private List<VirtualFile> getVirtualFiles(String pPath, VirtualFileSystem pVFS, String pType)
  {

    // Only direct children are listed, and a path naming a plain file gives an empty list. Each
    // child path is the parent path, the file system's separator and the child name.
    VirtualFile vf =  pVFS.getFile(pPath);
    List<VirtualFile> virtualFileList = new ArrayList<VirtualFile>();
    List<VirtualFile> virtualFolderList = new ArrayList<VirtualFile>();
    
    if(vf.isDirectory()){

      String[] files = vf.list();
      
      String name = null;

      for(int i = 0; i < files.length; i++){
        
        name = files[i];
        VirtualFile tempVF = pVFS.getFile(pPath + pVFS.separator() + name);
        if(tempVF.isDirectory()){

          virtualFolderList.add(tempVF);
        }
        else{

          virtualFileList.add(tempVF);
        }        
      }
    }

    // Both lists are filled on every call; pType only chooses which one is returned.
    if(pType!=null && pType.equals(FILE_FOLDER_ASSET_TYPE_INDICATOR)){

      return virtualFolderList;
    }
  
    return virtualFileList;

  }

  /**                                            
   * Count the number of VirtualFiles.
   * @param pVFS the VFS
   * @param pType  the virtual file type
   * @return int the number of VirtualFile
   */
  private int countFiles(String pPath, VirtualFileSystem pVFS, String pType)
  {

    // Mirrors getVirtualFiles step for step so counts equal the number of listed items; change
    // both together.
    VirtualFile vf =  pVFS.getFile(pPath);
    int fileResult = 0;
    int folderResult = 0;
    
    if(vf.isDirectory()){

      String[] files = vf.list();
      
      String name = null;

      for(int i = 0; i < files.length; i++){
        
        name = files[i];
        VirtualFile tempVF = pVFS.getFile(pPath + pVFS.separator() + name);
        if(tempVF.isDirectory()){

          folderResult++;
        }
        else{

          fileResult++;
        }        
      }
    }

    if(pType!=null && pType.equals(FILE_FOLDER_ASSET_TYPE_INDICATOR)){

      return folderResult;
    }
  
    return fileResult;

  }
  
  /**
   * Parses an asset uri that starts with atgasset:/ and splits the remainder at the first
   * separator.
   * @param pAssetURI the uri to be parsed.
   * @return an array of exactly two String objects. The part before the first separator is in element
   * <code>uriArray[0]</code> and the remaining path is in element <code>uriArray[1]</code>.
   * @exception IllegalArgumentException if the asset uri does not contain the required protocol
   * prefix atgasset:/.
   */  

  private String[] parseURI(String pAssetURI)
  {
    // Blank or null URIs are rejected here too, with an unchecked IllegalArgumentException rather
    // than a BrowseException.
    if (StringUtils.isBlank(pAssetURI) || !pAssetURI.startsWith(PROTOCOL_PREFIX))
    {
      throw new IllegalArgumentException("The URI for " + pAssetURI + " does not contain a valid protocol prefix of -" + PROTOCOL_PREFIX);
    }

    String uri = pAssetURI.substring(PROTOCOL_PREFIX_LENGTH);

    // With no separator after the prefix, both parts stay empty. "atgasset:/repo/docs/a" gives
    // {"repo", "docs/a"}, while "atgasset:/repo" gives {"", ""}.
    String [] uriArray = new String [] {"", ""};
    
    int index = uri.indexOf(URI_SEPARATOR);
    if (index >= 0)
    {
      uriArray[0] = uri.substring(0,index);
      uriArray[1] = uri.substring(index + 1);
    }

    return uriArray;
  }


  /**
   * Get a parameter value from the retriever parameters of a list definition.
   * @param pListDefinition list definition.
   * @param pParamName parameter name.
   * @return parameter value.
   */
  private Object getParamValue(ListDefinition pListDefinition, String pParamName)
  {
    // The first parameter with a matching name wins, and later duplicates are ignored.
    // getRetrieverParameters must not return null, or the for-each loop throws
    // NullPointerException.
    for (RetrieverParameter retpar : pListDefinition.getRetrieverParameters()) {
      if (pParamName.equals(retpar.getName())) {
        return retpar.getValue();
      }
    }
    // Not found
    return null;
  }

  /**
   * Return any additional properties to be included in a list refresh when a properties of a given asset changes.  This method is called
   * when a node may be included within or removed from a list.
   * @param pListDefinition the list definition to which the supplied node belongs.
   * @param pContext the browse context
   * @return a list of properties that should be included.
   */
  @Override
  public List<String> getListRefreshFullPropertyNames(ListDefinition pListDefinition, BrowseContext pContext)
  {
    // No additional properties required to calculate whether a node is a member of the list.
    return new ArrayList<String>();
  }
  
  /**
   * Return any additional properties to be included in a parent list refresh when a properties of a given asset changes.  This method is called
   * when a node may be included within or removed from a list.
   * @param pListDefinition the list definition from which the supplied node was derived.
   * @param pContext the browse context
   * @return a list of properties that should be included.
   */
  @Override
  public List<String> getParentRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext)
  {
    // Returns null here, unlike the empty lists of the sibling methods, so callers must accept
    // null.
    return null;
  }
  
  /**
   * Return any additional properties to be included in a child list refresh when a properties of a given asset changes.  This method is called
   * when a node's memebrship of a list may change.
   * @param pListDefinition the list definition for which the supplied node will be a child.
   * @param pContext the browse context
   * @return a list of properties that should be included.
   */
  @Override
  public List<String> getChildRefreshPropertyNames(ListDefinition pListDefinition, BrowseContext pContext)
  {
    // No additional properties required to calculate whether a node is a member of the list.
    return new ArrayList<String>();
  }

  
}
