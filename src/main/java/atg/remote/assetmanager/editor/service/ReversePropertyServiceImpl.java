package atg.remote.assetmanager.editor.service;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.ReferenceCollectionPropertyDescriptorState;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A property service implementation capable of maintaining references on
 * a reverse property. For example, if your Asset has a list attribute "parents"
 * whose component item descriptor has a "children" property, it is necessary
 * to update the children when the parents list changes.
 **/
public class ReversePropertyServiceImpl extends RepositoryAssetPropertyServiceImpl
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/ReversePropertyServiceImpl.java#4 $$Change: 1179550 $";

  /**
   * Name of the property on each referenced item that points back at the edited item. It is read
   * for the read-only and duplicate checks and written in applyItemPropertyUpdate.
   */
  private String mReversePropertyName;

  //-------------------------------------
  // property: reversePropertyName
  //-------------------------------------

  /**
   * Sets the name of the property that must be updated when we change this one
   */
  public void setReversePropertyName( String pReversePropertyName )
  {
    mReversePropertyName = pReversePropertyName;
  }

  /**
   * Returns the name of the property that must be updated when we change this one
   */
  public String getReversePropertyName()
  {
    return mReversePropertyName;
  }

  //-------------------------------------
  /**
   * Creates a new PropertyState object for the given property name and property value object.
   **/
  protected PropertyState createCollectionPropertyState( AssetEditorInfo pEditorInfo, String pPropertyName,
                                                         Object pValue)
  {
    PropertyState state = super.createCollectionPropertyState(pEditorInfo, pPropertyName, pValue );

    // Reset the addedAssets and removedAssets since the newly loaded property
    // would override this
    CollectionPropertyServiceInfo info =
      (CollectionPropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get( pPropertyName );
    // Reloading the property makes the loaded value the new baseline, so pending additions and
    // removals are dropped. Otherwise they would be applied to the reverse items again, and
    // isModifiedPropertyUpdate would still report a change.
    if( info instanceof ReversePropertyServiceInfo ) {
      ((ReversePropertyServiceInfo)info).addedAssets = null;
      ((ReversePropertyServiceInfo)info).removedAssets = null;
    }

    return state;
  }

  //-------------------------------------
  /**
   * Creates a new PropertyDescriptorState object for the given PropertyDescriptor.
   **/
  protected PropertyDescriptorState createPropertyDescriptorState( AssetEditorInfo             pEditorInfo,
                                                                   DynamicPropertyDescriptor   pPropertyDescriptor,
                                                                   MappedPropertyView          pPropertyView )
  {
    PropertyDescriptorState descriptorState;
    descriptorState = super.createPropertyDescriptorState( pEditorInfo, pPropertyDescriptor, pPropertyView );

    // The property is readonly if the asset is transient, or if the referenced
    // item type or its reverse property is readonly.
    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    RepositoryItem item = null;
    if( assetWrapper != null )
      item = (RepositoryItem)assetWrapper.getAsset();

    // Search for the reverse property, and use it to determine if the collection
    // allows duplicates
    boolean isProhibitDuplicates = false;
    // Only collection descriptors get the reverse lookup; isProhibitDuplicates stays false for
    // anything else.
    if( descriptorState instanceof CollectionPropertyDescriptorState ) {
        DynamicPropertyDescriptor propDesc = pPropertyDescriptor;
        if (propDesc instanceof RepositoryPropertyDescriptor) {
            RepositoryItemDescriptor refDesc;
            RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)propDesc;
            refDesc = rpd.getComponentItemDescriptor();
            // A transient asset is always read-only here. Otherwise read-only follows the
            // referenced item type and whether security alone makes its reverse property
            // read-only.
            if (item != null && item.isTransient()) {
                descriptorState.setReadOnly(true);
            } else {
                if (SecurityUtils.isReadonlyType(refDesc) || SecurityUtils.isReadonlyPropertyBySecurityOnly(refDesc, getReversePropertyName())) {
                    descriptorState.setReadOnly(true);
                } else {
                    descriptorState.setReadOnly(false);
                }
            } // if (item != null && item.isTransient())
            // Unwrap the secured descriptor so the instanceof GSAPropertyDescriptor check below
            // runs against the underlying descriptors rather than their wrappers.
            if (propDesc instanceof WrappedRepositoryPropertyDescriptor) {
                propDesc = ((WrappedRepositoryPropertyDescriptor)propDesc).getRepositoryPropertyDescriptor();
            }
            refDesc = ((RepositoryPropertyDescriptor)propDesc).getComponentItemDescriptor();
            if (refDesc != null) {
                DynamicPropertyDescriptor reversePropDesc = refDesc.getPropertyDescriptor(getReversePropertyName());
                // Only a GSA descriptor carries the prohibit-duplicates flag; any other descriptor
                // leaves duplicates allowed.
                if (reversePropDesc instanceof GSAPropertyDescriptor)
                    isProhibitDuplicates = ((GSAPropertyDescriptor)reversePropDesc).isProhibitDuplicates();
            } // if (refDesc != null)
       } // if (propDesc instanceof RepositoryPropertyDescriptor)
    } // if( descriptorState instanceof CollectionPropertyDescriptorState )

    ((CollectionPropertyDescriptorState)descriptorState).setProhibitDuplicates(isProhibitDuplicates);
    return descriptorState;
  }


 //-------------------------------------
  /**
   * Removes the value at the given index from the given property in the underlying RepositoryItem.
   *
   * @param pEditorInfo Info for the item we are editing.
   * @param pPropertyName Name of the property we are modifying.
   * @param pIndex The index of the value that is to be removed.
   * @param pFirstVisibleIndex the index of the first visible row.
   * @param pNumVisibleRows the number of visible rows.
   *
   * @return Contains updated property info and the index of the next row to make visible.
   **/
  public CollectionEditorReturnState removeCollectionPropertyValue( AssetEditorInfo pEditorInfo,
                                                                    String pPropertyName,
                                                                    int pIndex,
                                                                    int pFirstVisibleIndex,
                                                                    int pNumVisibleRows )
  {
    ReversePropertyServiceInfo info =
      (ReversePropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get( pPropertyName );

    if( info != null && info.propertyValue != null ) {

        List value = info.propertyValue;

        // Keep the lists of added and removed assets up to date

        if( value != null ) {

            // This runs before super removes the element, so the value at pIndex is still the one
            // being removed. pIndex must be within the list or get throws.
            Object removedValue = value.get(pIndex);

            // If the removed asset is in the 'added' list, remove it
            if(info.addedAssets == null || !info.addedAssets.remove(removedValue)) {
                // Otherwise, put it on the list of removed assets
                if(info.removedAssets == null) {
                    info.removedAssets = new HashSet();
                }
                info.removedAssets.add(removedValue);
            }
        }
        return super.removeCollectionPropertyValue( pEditorInfo, pPropertyName, pIndex, pFirstVisibleIndex, pNumVisibleRows );
    }
    else {
      // With no cached value nothing is removed, an error is recorded against the property, and
      // null is returned.
      String error = AssetManagerResources.format ("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
      pEditorInfo.getAssetService().addError(pPropertyName, error);
      return null;
    }
  }


 //-------------------------------------
  /**
   * Adds the given value(s) to the collection property and tracks the
   * added assets for updating their reverse property.
   */
  public CollectionEditorReturnState addCollectionPropertyValue (AssetEditorInfo pEditorInfo,
                                               String          pPropertyName,
                                               int             pIndex,
                                               String          pMapKey,
                                               Object          pValue,
                                               boolean         pIsCreate,
                                               int             pFirstVisibleIndex,
                                               int             pNumVisibleRows)
  {

      // Super runs first so that bookkeeping happens only for an add that succeeded. The hasErrors
      // check below stops on any error on the asset service.
      CollectionEditorReturnState retVal =
          super.addCollectionPropertyValue( pEditorInfo,
                                            pPropertyName,
                                            pIndex,
                                            pMapKey,
                                            pValue,
                                            pIsCreate,
                                            pFirstVisibleIndex,
                                            pNumVisibleRows );

      ReversePropertyServiceInfo info =
        (ReversePropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get( pPropertyName );


      if( info == null )
          return retVal;


      if( pEditorInfo.getAssetService().hasErrors() )
          return retVal;

      // Keep the lists of added and removed assets up to date:

      // Get all values being added
      List valuesToAdd = null;

      // A multi-value picker passes an array, and each element is tracked. A single value is
      // wrapped in a one-element list.
      if( pValue != null && pValue.getClass().isArray() ) {
          // It's the case when we have a multi value picker
          Object[] valueArray = (Object[])pValue;
          valuesToAdd = Arrays.asList(valueArray);
      }
      else {
          valuesToAdd = new ArrayList();
          valuesToAdd.add(pValue);
      }

      // for each added asset, Make sure it's on the 'added' list
      // also, make sure it's not in the 'removed' list

      // If the asset doesn't exist yet, we can't track the reverse values

      for( int i=0; i<valuesToAdd.size(); i++ ) {

          Object valueToAdd = valuesToAdd.get(i);

          // Only string values in a reference collection are tracked; they are resolved as asset
          // URIs. Other values, unresolvable URIs and non-repository assets get no backpointer.
          if( valueToAdd instanceof String   &&
              info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {

              AssetWrapper assetWrapper = null;
              try {
                  assetWrapper = ServiceUtils.getAsset( (String)valueToAdd );
              }
              catch(AssetResolverException e) {
                  // A resolver failure is treated like a missing asset, so the value is skipped
                  // rather than failing the add.
                  assetWrapper = null;
              }

              if( assetWrapper != null )
                  valueToAdd = assetWrapper.getAsset();

              if( valueToAdd instanceof RepositoryItem ) {

                  RepositoryItem itemToAdd = (RepositoryItem) valueToAdd;

                  // Mirrors the removal logic: re-adding an asset removed in this session cancels
                  // that removal instead of recording an addition.
                  if( info.removedAssets == null || !info.removedAssets.remove(itemToAdd) ) {
                      if( info.addedAssets == null )
                          info.addedAssets = new HashSet();

                      info.addedAssets.add( itemToAdd );
                   }

              }

          }
      }

      return retVal;
  }



 //-------------------------------------
  /**
   * Clears the collection-valued property's property values.
   *
   * @param pEditorInfo Asset info object
   * @param pPropertyName Name of a collection-valued property
   */
  public void clearCollectionPropertyValues (AssetEditorInfo pEditorInfo, String pPropertyName)
  {
    ReversePropertyServiceInfo info =
      (ReversePropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get( pPropertyName );

    if( info != null && info.propertyValue != null ) {

      synchronized( info )
        {
            if( info.removedAssets == null)
                info.removedAssets = new HashSet();

            // Every current value, including those added in this session, is queued for
            // backpointer removal. Pending additions are dropped because the collection will be
            // empty.
            info.removedAssets.addAll((Collection) info.propertyValue );
            if( info.addedAssets != null)
                info.addedAssets.clear();
            info.isModified = true;
        }
    }
    else {
      String error = AssetManagerResources.format ("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
      pEditorInfo.getAssetService().addError(pPropertyName, error);
    }
  }

  //-------------------------------------
  /**
   * Applies a property update to a RepositoryItem.
   * We loop through the items that were removed from or added to
   * the collection and remove or add pItem in their reverse property.
   */
  protected void applyItemPropertyUpdate (AssetEditorInfo   pEditorInfo,
                                          MutableRepositoryItem        pItem,
                                          PropertyUpdate    pUpdate)
  {
    String name = pUpdate.getPropertyName();

    DynamicPropertyDescriptor desc = null;
    String itemDescName = null;
    try {
      // If the descriptor cannot be read, no reverse property is touched.
      desc = pItem.getItemDescriptor().getPropertyDescriptor(name);
      itemDescName = pItem.getItemDescriptor().getItemDescriptorName();
    } catch (RepositoryException e) {
      e.printStackTrace();
      return;
    }

    RepositoryItemDescriptor refDesc = null;
    boolean isMultiValued = false;
    // Only multi-valued repository properties get reverse-property maintenance; for any other
    // property this method changes nothing.
    if (desc instanceof RepositoryPropertyDescriptor) {
      RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) desc;
      refDesc = rpd.getPropertyItemDescriptor();
      isMultiValued = rpd.isMultiValued();
      if (isMultiValued)
        refDesc = rpd.getComponentItemDescriptor();
    }
    if (isLoggingDebug()) {
      logDebug ("updating " + name + " multi? " + isMultiValued);
    }

    if (isMultiValued) { // Now we go through and add collection backpointer.

      // Get the list of items we need to update from the pUpdate.
      ReversePropertyServiceInfo info =
        (ReversePropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get( desc.getName() );

      // The cached info holds the added and removed sets. Without it the reverse side cannot be
      // computed, so an unchecked exception propagates.
      if( info == null )
          throw new RuntimeException( "Can't find cached value for property "+name+ " in descriptor "+itemDescName );

      Set removeFromParents = info.removedAssets;

      // In multi-edit mode without append or prepend, the item's current values are replaced. Its
      // existing values, when held in a Set, then become the removal set in place of the tracked
      // removals.
      if( pEditorInfo instanceof MultiEditEditorInfo ) { // in multi edit mode

          if (!pUpdate.getAppend() && !pUpdate.getPrepend()) {
            // Without the Append or Prepend options the existing values are
            // replaced, so remove the back references from the item's current values.
            Object parentsObject = pItem.getPropertyValue(name);
            if( parentsObject instanceof Set )
              removeFromParents = (Set)parentsObject;
          }

      }

      // Look for each of the elements in this repository item (contains the collection we are modifying)
      // and remove or add an element to "name"

      // First, we remove "backpointers" from pItem for any child which has been removed
      if (removeFromParents != null) {

        // Elements are cast to MutableRepositoryItem; anything else throws ClassCastException,
        // which the catch blocks below do not handle.
        Iterator it = removeFromParents.iterator();
        while(it.hasNext()) {
          try {
              MutableRepositoryItem parentItem = (MutableRepositoryItem) it.next();
              RepositoryItem referencedItem = pItem;

              // The order of operation is important here.we need to
              // be able to deal with either wrapped or unwrapped items.
              if (!(parentItem.getRepository() instanceof GenericSecuredRepository) && (referencedItem.getRepository() instanceof GenericSecuredRepository))
                  referencedItem = ServiceUtils.getUnwrappedRepositoryItem(referencedItem);
              String uri = AssetUtils.createAssetURI(parentItem);
              AssetWrapper aw  = ServiceUtils.getAsset(uri);
                // A read-only parent records an error and ends the whole method. Parents already
                // processed stay updated; later parents and the entire add pass are skipped.
                if (!SecurityUtils.isReadonlyAsset(aw)) {
                  // The reverse value takes one of three forms. A Collection is edited in place
                  // and written back, a Map is left alone, and any other non-null value is treated
                  // as RepositoryItem[].
                  Object reverseValue = parentItem.getPropertyValue(getReversePropertyName());
                  if (reverseValue instanceof Collection) {
                    Collection coll = (Collection)reverseValue;
                    if(isLoggingDebug()) {
                      StringBuffer buf = new StringBuffer("collection : ");
                      for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
                        buf.append(iter.next().toString()).append(", ");
                      }
                      logDebug(buf.toString());
                    }
                    if (coll.contains(referencedItem)) {
                      if (isLoggingDebug()) {
                        logDebug("the collection contained this item!  removing it");
                      }
                      coll.remove(referencedItem);
                      // The same collection is set back before updateItem so the removal is stored
                      // on the parent.
                      parentItem.setPropertyValue(getReversePropertyName(), coll);
                      MutableRepository parentRepository = (MutableRepository)parentItem.getRepository();
                      parentRepository.updateItem(parentItem);
                    }
                  }
                  else if (reverseValue instanceof Map) {
                    if (isLoggingDebug())
                      logDebug ("it is a map");
                  }
                  else if (reverseValue != null) {
                    if (isLoggingDebug())
                      logDebug ("it is an array");
                    RepositoryItem [] array = (RepositoryItem[])reverseValue;
                    // Matching entries are dropped and the result is trimmed. For example, [A, B, C]
                    // without B gives [A, C]. When there is no hit, nothing is written.
                    RepositoryItem [] arrayMinusOne = new RepositoryItem[array.length];
                    int amoIndex = 0;
                    boolean hit = false;
                    for (int jj=0; jj<array.length; jj++) {
                      if (array[jj].equals(referencedItem)) {
                        if (isLoggingDebug()) {
                          logDebug("the array contained this item!  unlinking it");
                        }
                        hit = true;
                      }
                      else {
                        arrayMinusOne[amoIndex++] = array[jj];
                      }
                    }
                    if (hit) {
                      parentItem.setPropertyValue(getReversePropertyName(), Arrays.copyOf(arrayMinusOne, amoIndex));
                      MutableRepository parentRepository = (MutableRepository)parentItem.getRepository();
                      parentRepository.updateItem(parentItem);
                    }
                  }
                  // if it's null, we don't need to remove anything
                  pEditorInfo.getAssetService().addPropertyChanged(AssetUtils.createAssetURI (parentItem),
                                                                   getReversePropertyName ());
                } else {
                  String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                      parentItem.getItemDisplayName(),
                                                              ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, error);
                  return;
                }
          }catch(RepositoryException re) {
            if (isLoggingError()) {
              logError("Exception occured while trying to update "+getReversePropertyName()+ " "+re);
            }
          }catch(AssetResolverException are) {
            if (isLoggingError()) {
              logError("Exception occured while trying to resolve the asset" + are);
            }
          }
        }
      }


      // Then we add "backpointers" to pItem for any child which has added something to its pointing list
      Set addToParents = info.addedAssets;
      if (addToParents != null) {
          Iterator it = addToParents.iterator();
          while(it.hasNext()) {
            try {

                MutableRepositoryItem parentItem = (MutableRepositoryItem) it.next();

                RepositoryItem referencedItem = pItem;

                // The order of operation is important here.we need to
                // be able to deal with either wrapped or unwrapped items.
                if (!(parentItem.getRepository() instanceof GenericSecuredRepository) && (referencedItem.getRepository() instanceof GenericSecuredRepository))
                    referencedItem = ServiceUtils.getUnwrappedRepositoryItem(referencedItem);
                String uri = AssetUtils.createAssetURI(parentItem);
                AssetWrapper aw  = ServiceUtils.getAsset(uri);
                  if (!SecurityUtils.isReadonlyAsset(aw)) {
                    Object reverseValue = parentItem.getPropertyValue(getReversePropertyName());
                    if (reverseValue instanceof Collection) {
                      Collection coll = (Collection)reverseValue;
                      if (isLoggingDebug()) {
                        logDebug ("Performing the link!");
                      }
                      // The duplicate check applies only when the descriptor state prohibits
                      // duplicates. The continue skips both updateItem and the change report for
                      // that parent.
                      if( info.collectionDescriptorInfo.getProhibitDuplicates() &&
                              referencedItem != null &&
                              coll.contains( referencedItem ) )
                              continue; // skip the add if the collection allows no duplicates
                        // and it already contains the referenced item


                      coll.add(referencedItem);

                      MutableRepository parentRepository = (MutableRepository)parentItem.getRepository();
                      parentRepository.updateItem(parentItem);
                    }
                    else if (reverseValue != null && !(reverseValue instanceof Map)) {
                      // Maps are not linked
                      if (isLoggingDebug()) {
                        logDebug ("Performing the link!");
                      }

                      // Any non-Map, non-Collection value is treated as an array and grown by one.
                      // For example, [A, B] plus C gives [A, B, C] as a RepositoryItem[].
                      Object [] array = (Object[])reverseValue;
                      int len = array.length + 1;
                      RepositoryItem arrayPlusOne[] = new RepositoryItem[len];

                      for (int jj=0; jj<array.length; jj++) {
                        arrayPlusOne[jj] = (RepositoryItem)array[jj];
                      }
                      arrayPlusOne[array.length] = referencedItem;
                      parentItem.setPropertyValue(getReversePropertyName(), arrayPlusOne);

                      MutableRepository parentRepository = (MutableRepository)parentItem.getRepository();
                      parentRepository.updateItem(parentItem);
                    }
                    pEditorInfo.getAssetService().addPropertyChanged(AssetUtils.createAssetURI (parentItem),
                                                                     getReversePropertyName ());
                  } else {
                    String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                        parentItem.getItemDisplayName(),
                                                                ServletUtil.getCurrentRequest());
                    // Same as removal: a read-only parent ends the method, and parents not yet
                    // reached are not linked.
                    pEditorInfo.getAssetService().addError(name, error);
                    return;
                  }
            }catch(RepositoryException re) {
              if (isLoggingError()) {
                logError("Exception occured while updating " + getReversePropertyName() + " "+re);
              }
            }catch(AssetResolverException are) {
              if (isLoggingError()) {
                logError("Exception occured while trying to resolve the asset" + are);
              }
            }
        }
      }

    }
  }

  /**
   * Return true if pUpdate's property value is modified.
   **/
  protected boolean isModifiedPropertyUpdate (AssetEditorInfo       pEditorInfo,
                                              RepositoryItem        pItem,
                                              PropertyUpdate        pUpdate)
  {
    ReversePropertyServiceInfo info = (ReversePropertyServiceInfo)(pEditorInfo.getAssetPropertyServiceData().get(pUpdate.getPropertyName()));

    // Any non-null set counts as a change, even an empty one. After an add cancels the only
    // removal, removedAssets is empty but still reports modified.
    if(info.removedAssets == null && info.addedAssets == null)
      return false;
    else
      return true;
  }


  public Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDescriptor)
  {
      // Each property gets its own info object; the casts to ReversePropertyServiceInfo elsewhere
      // depend on this.
      return new ReversePropertyServiceInfo();
  }

}
