package atg.remote.assetmanager.common.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.ReferenceCollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.CollectionPropertyServiceInfo;
import atg.remote.assetmanager.editor.service.RepositoryAssetSynthPropertyServiceImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents a property service that handles decoding the siteIds
 * property.
 *
 */
public class SiteIdAccessPropertyService
  extends RepositoryAssetSynthPropertyServiceImpl
{
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteIdAccessPropertyService.java#2 $$Change: 1180345 $";
    
  private static final String DEFAULT_SITE_REPOSITORY_PATH = "/atg/multisite/SiteRepository";

  //-------------------------------
  // properties:
  //-------------------------------
  private String mSitePropertyName = "sites";
  
  private String mSiteGroupPropertyName = "siteGroups";
  
  private String mSiteDescriptor = "touchpoint";
  
  private String mSiteGroupDescriptor = "siteGroup";
  
  private Repository mRepositoryWithSiteItems = null;

  // ---------------------------------------
  /**
   * @return gets the property name for sites
   */
  public String getSitePropertyName ()
  {
    return mSitePropertyName;
  }

  // ---------------------------------------
  /**
   * @param pSitePropertyName sets the property name for sites
   */
  public void setSitePropertyName (String pSitePropertyName)
  {
    mSitePropertyName = pSitePropertyName;
  }

  // ---------------------------------------
  /**
   * @return gets the property name for site groups
   */
  public String getSiteGroupPropertyName ()
  {
    return mSiteGroupPropertyName;
  }

  // ---------------------------------------
  /**
   * @param pSiteGroupPropertyName sets the property name for site groups
   */
  public void setSiteGroupPropertyName (String pSiteGroupPropertyName)
  {
    mSiteGroupPropertyName = pSiteGroupPropertyName;
  }

  // ---------------------------------------
  /**
   * @return the source repository for site items
   */
  public Repository getRepositoryWithSiteItems ()
  {
    if(mRepositoryWithSiteItems == null)
    {
      // When no repository is configured, the default path is resolved on first use and kept for
      // later calls.
      mRepositoryWithSiteItems = (Repository)  Nucleus.getGlobalNucleus().
        resolveName(DEFAULT_SITE_REPOSITORY_PATH);
    }
    return mRepositoryWithSiteItems;
  }

  // ---------------------------------------
  /**
   * @param pRepositoryWithSiteItems sets the source repository for site items
   */
  public void setRepositoryWithSiteItems (Repository pRepositoryWithSiteItems)
  {
    mRepositoryWithSiteItems = pRepositoryWithSiteItems;
  }

  // ---------------------------------------
  /**
   * @return gets the site descriptor
   */
  public String getSiteDescriptor ()
  {
    return mSiteDescriptor;
  }

  // ---------------------------------------
  /**
   * @param pSiteDescriptor sets the site item descriptor name
   */
  public void setSiteDescriptor (String pSiteDescriptor)
  {
    mSiteDescriptor = pSiteDescriptor;
  }

  // ---------------------------------------
  /**
   * @return gets the site group descriptor name
   */
  public String getSiteGroupDescriptor ()
  {
    return mSiteGroupDescriptor;
  }

  // ---------------------------------------
  /**
   * @param pSiteGroupDescriptor sets the site group descriptor name
   */
  public void setSiteGroupDescriptor (String pSiteGroupDescriptor)
  {
    mSiteGroupDescriptor = pSiteGroupDescriptor;
  }

  //--------------------------------------------------
  /**
   * Retrieves the sites property value
   *
   * @param pItem -
   *          the item from which to get the site memberships
   * @param pPropertyName -
   *          the name of the property value to retrieve
   * @param pDesc - the descriptor for the property
   * @param pDescriptorState - the state of the property descriptor
   *
   * @return the sorted site or site group items
   */
  @Override
  protected Object retrievePropertyValue(RepositoryItem pItem, String pPropertyName,
          DynamicPropertyDescriptor pDesc,  PropertyDescriptorState pDescriptorState)
  {
    // The set drops repeated items. Order comes only from the sort in postRetrievalProcessing.
    Collection<RepositoryItem> siteItems = new HashSet<RepositoryItem>();
    try 
    {
      if(pItem == null)
      {
        // A null item yields an empty, unsorted list and bypasses postRetrievalProcessing.
        return new ArrayList<RepositoryItem>();
      }
      Collection siteIds = pItem.getContextMemberships();
      // When several membership item types are allowed, sites and site groups are both resolved
      // through the membership manager.
      if(SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()) 
      {
        // The name match ignores case, and any other property name is treated as the site group
        // property.
        if(pPropertyName.equalsIgnoreCase(getSitePropertyName()))
        {
          siteItems.addAll(SiteMembershipManager.getSiteMembershipManager().getRepositoryItems(getSiteDescriptor(), siteIds, true));
        }
        else
        {
          siteItems.addAll(SiteMembershipManager.getSiteMembershipManager().getRepositoryItems(getSiteGroupDescriptor(), siteIds, true));
        }
      }
      else
      {
        if(pPropertyName.equalsIgnoreCase(getSitePropertyName()))
        {
          // Each membership id is looked up directly as a site item, and ids with no matching item
          // are skipped.
          for(Object site : siteIds)
          {
            RepositoryItem siteItem = getRepositoryWithSiteItems().getItem((String)site, getSiteDescriptor());
            if(siteItem != null)
            {
              siteItems.add(siteItem);
            }
          }
        }
        else //site groups are not supported since this mode does not allow for groups
        {
          // Without multi-type memberships there are no groups, so the group property is made
          // read-only and an empty sorted list is returned.
          pDescriptorState.setReadOnly(true);
        }
      }
    }
    catch(RepositoryException re)
    {
      // After a lookup failure, the items gathered before it are still returned.
      if (isLoggingError()) 
      {
        logError(re);
      }
    }
    catch(SiteContextException e)
    {
      if (isLoggingError()) 
      {
        logError(e);
      }
    }

    return postRetrievalProcessing(siteItems);
  }
  
  // -------------------------------------
  /**
   * Get the site property values in the standard string format.
   * 
   * @param pEditorInfo the editor information object
   * @param pPropertyName the site property name.
   * @return the non-null collection of sites and/or site groups.
   */
  public Collection<String> obtainSitePropertyValues (AssetEditorInfo pEditorInfo, String pPropertyName)
  {
    if (pEditorInfo == null ||
        pEditorInfo.getAssetWrapper() == null)
    {
      return Collections.emptyList();
    }
    
    RepositoryItem item = null;
    
    // A non-repository asset leaves item null. The lookup below then fails inside its try, so the
    // result is empty.
    if (pEditorInfo.getAssetWrapper().getAsset() instanceof RepositoryItem)
      item = (RepositoryItem) pEditorInfo.getAssetWrapper().getAsset();
    
    return getPropertyValue(item, pPropertyName);
  }
  
  // ----------------------------------------
  /**
   * Get the value of the site or site group property as site membership ids.
   * 
   * @param pItem the repository item being looked at
   * @param pPropertyName the property to get
   * @return this is the collection of strings representing the site property format.
   */
  protected Collection<String> getPropertyValue(RepositoryItem pItem, String pPropertyName)
  {
    // The returned collection is never null. Any failure below is logged and leaves only the ids
    // added before it.
    Collection<String> prefixSiteIds = new ArrayList<String>();
    try
    {
      Collection siteMemberships = pItem.getContextMemberships();
      
      Collection<String> siteIds = null;
      
      // The site property always matches first. The group property gives ids only when multi-type
      // memberships are enabled, and any other name gives an empty result.
      if(pPropertyName.equalsIgnoreCase(getSitePropertyName()))
      {
        siteIds = SiteMembershipManager.getSiteMembershipManager().getIds(getSiteDescriptor(), siteMemberships, true);
        prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForSiteIds(siteIds));
      }
      else if(pPropertyName.equalsIgnoreCase(getSiteGroupPropertyName()) 
              && SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled())
      {
        siteIds = SiteMembershipManager.getSiteMembershipManager().getIds(getSiteGroupDescriptor(), siteMemberships, true);
        prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForGroupIds(siteIds));
      }
    }
    catch (Exception e) 
    {
      if (isLoggingError()) 
      {
        logError(e);
      }
    }

    return prefixSiteIds;
  }

  // --------------------------------------------------
  /**
   * Post process the fetched values.
   * Currently only sorting is done by default.
   * 
   * @param pItemsForDisplaying
   *          the items to be post processed
   * @return the post processed items.  A sorted list
   */
  protected Collection<RepositoryItem> postRetrievalProcessing(Collection<RepositoryItem> pItemsForDisplaying)
  {
    // The result is a new sorted list, not the collection passed in.
    return ServiceUtils.sortByTypeDisplayName(pItemsForDisplaying, getPrioritizedType());
  }

  /* (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.RepositoryAssetPropertyServiceImpl#
   * setCollectionPropertyUpdateValue(atg.remote.assetmanager.editor.service.AssetEditorInfo,
   * atg.repository.RepositoryItem, atg.remote.assetmanager.editor.model.PropertyUpdate, boolean)
   */
  @Override
  protected Object setCollectionPropertyUpdateValue (AssetEditorInfo pEditorInfo,
                                                     RepositoryItem pItem,
                                                     PropertyUpdate pUpdate,
                                                     boolean pCheckOnly)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.RepositoryAssetPropertyServiceImpl#
   * addCollectionPropertyValue(atg.remote.assetmanager.editor.service.AssetEditorInfo,
   * java.lang.String, int, java.lang.String, java.lang.Object, boolean, int, int)
   */
  @Override
  public CollectionEditorReturnState addCollectionPropertyValue (AssetEditorInfo pEditorInfo,
                                                                 String pPropertyName,
                                               int pIndex, String pMapKey,
                                                                 Object pValue,
                                                                 boolean pIsCreate,
                                                                 int pFirstVisibleIndex,
                                                                 int pNumVisibleRows)
  {
    // when this returns, it means add executed ok, though some values
    // may have been rejected if they were in the collection already
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)
    pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);

    // This method works only on a value cached by an earlier load of the property. Without one, it
    // reports an error and returns null.
    if (info == null || info.propertyValue == null) {
      String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",ServletUtil.getCurrentRequest());
      pEditorInfo.getAssetService().addError(error);
      return null;
    }

    
    // Concurrent adds to the same cached property value are serialized here, so length checks and
    // inserts see one consistent list.
    synchronized (info) {
      // place the value at the specified position
      int length = (info.propertyValue != null) ? info.propertyValue.size() : 0;

      // insert position is valid until one past the end of the list.
      // -- allow this for caller convenience
      if ((pIndex < 0) || (pIndex > length))
      {
        // pIndex equal to the current size is accepted and means append. Anything outside 0 to
        // size is rejected before the list is touched.
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.indexOutOfBounds",ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
      }


      // add the objects.  Could be 1 (scalar) or multiple (array) with the
      // assumption that we don't remotely allow for nested arrays
      List value = info.propertyValue;

      List valuesToAdd = new ArrayList();

      // An array adds each of its elements in array order. Any other non-null value is added as a
      // single element.
      if (pValue != null && pValue.getClass().isArray())
      {
        Object[] valueArray = (Object[]) pValue;
        valuesToAdd = new ArrayList(valueArray.length);
        for (int i = 0; i < valueArray.length; i++) {
          valuesToAdd.add(valueArray[i]);
        }
      }
      else if (pValue != null)
      {
        valuesToAdd = new ArrayList(1);
        valuesToAdd.add(pValue);
      }
      
      // save original modified state
      boolean oldModified = info.isModified;
      // The flag is set before the loop and restored only when every value turns out to be a
      // duplicate.
      info.isModified = true;
      List duplicateValues = new ArrayList();
      
      for (int i = 0; i < valuesToAdd.size(); i++)
      {        
        Object valueToAdd = valuesToAdd.get(i);

        // if this property is a reference, we need to decode the asset
        // instance into a RepositoryItem
        if (valueToAdd instanceof String &&
          (info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState))
        {
            // In a reference collection, a string value must resolve to an asset. If it does not,
            // the call ends with an error and returns null.
            AssetWrapper asset = null;
          try {
            asset = ServiceUtils.getAsset((String) valueToAdd);
          }
          catch(AssetResolverException error) {
            asset = null;
          }

          if (asset == null) {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
          }
          valueToAdd = asset.getAsset();
        }
        if (valueToAdd instanceof RepositoryItem)
        {
          try {
            // The underlying item is used for both the duplicate check and the stored value. If
            // unwrapping throws, the item is used as given.
            valueToAdd = ServiceUtils.getUnwrappedRepositoryItem((RepositoryItem)valueToAdd);
          }
          catch (RepositoryException error) {
          }
        }

        // don't add duplicates
        if (value.contains(valueToAdd)) {
          // A duplicate is skipped without taking a slot, so later values shift back by the number
          // of duplicates seen so far and stay contiguous. For example, with pIndex 2 and values
          // a, b, c where b is already present, a goes to index 2 and c to index 3.
          duplicateValues.add(valueToAdd);
          continue;
        }

        // add the new values to the list.  This inserts at the specified
        // index.
        value.add(pIndex + i - duplicateValues.size(), valueToAdd);
      }

      // show duplicates error after everything's done, and return code
      if (!duplicateValues.isEmpty())
      {
        // This is the count of values actually inserted. It also sets how many rows the return
        // state covers.
        int numAdded = valuesToAdd.size() - duplicateValues.size();
        String error = AssetManagerResources.format(
                          "RepositoryAssetPropertyServiceImpl.error.duplicateAddMulti",
                          duplicateValues.size(),ServletUtil.getCurrentRequest());
        // Duplicates are reported as an information message, not an error, because the values that
        // were not duplicates have still been added.
        pEditorInfo.getAssetService().addInformationMessage(null, error);
        // if we processed 0,  reset the modified state
        if (numAdded == 0) {
          info.isModified = oldModified;
          return null;
        }
      }

      // return the scrollViewInfo with the newly added values
      return getCollectionPropertyValuesAsReturnState(pEditorInfo,
                                                      pPropertyName,
                                                      info, pIndex,
                                                      valuesToAdd.size() - duplicateValues.size());
    }
  }



}
