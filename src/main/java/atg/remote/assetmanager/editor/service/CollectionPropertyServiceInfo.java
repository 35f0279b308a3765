package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;

import java.util.List;

/**
 * An object that mimics the collection property CollectionPropertyViewState object 
 * information for a "get" of the object.
 */
public class CollectionPropertyServiceInfo 
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/CollectionPropertyServiceInfo.java#4 $$Change: 1179550 $";
  
  /**
   * These are plain public fields with no accessors. The lists stay null and pageSize stays 0
   * until assigned.
   */
  public CollectionPropertyDescriptorState collectionDescriptorInfo;  
  public List<CollectionPropertyColumnState> columnInfo;
  public List propertyValue;
  public List mapKeys;
  public int pageSize;  
  
  // For list table, determine if list has been modified by ordering of items
  public boolean isModified = false;
  
  // For list table, keep track of items to delete by mapping them
  // with their index in the list.
  public List itemsToDelete;
}
