package atg.remote.assetmanager.common.service;

import atg.multisite.SiteMembershipManager;
import atg.remote.assetmanager.editor.model.AssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.CollectionPropertyServiceInfo;
import atg.remote.assetmanager.editor.service.MultiEditEditorInfo;
import atg.remote.assetmanager.editor.service.RepositoryAssetViewServiceImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asset view service for content items that keeps the site membership
 * property in step with changes made to the site and site group properties.
 */

public class ContentGeneralViewService extends RepositoryAssetViewServiceImpl {

  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/ContentGeneralViewService.java#2 $$Change: 1180345 $";
  
  //---------------------------------------------------------------------------
  // Property: sitemembershipproperty
  //---------------------------------------------------------------------------
  
  private String mSiteMembershipProperty = "siteIds";
  
  public String getSiteMembershipProperty () {
    return this.mSiteMembershipProperty;
  }
  
  public void setSiteMembershipProperty(String pSiteMembershipProperty) {
    this.mSiteMembershipProperty = pSiteMembershipProperty;
  }
  
  //---------------------------------------------------------------------------
  // Property: siteProperty
  //---------------------------------------------------------------------------
  
  private String mSiteProperty = "sites";
  
  public String getSiteProperty() {
    return this.mSiteProperty;
  }
  
  public void setSiteProperty(String pSiteProperty) {
    this.mSiteProperty = pSiteProperty;
  }
  
  //---------------------------------------------------------------------------
  // Property: mSiteGroupProperty
  //---------------------------------------------------------------------------
  
  private String mSiteGroupProperty = "siteGroups";

  /**
   * @return the mSiteGroupProperty
   */
  public String getSiteGroupProperty() {
    return mSiteGroupProperty;
  }

  /**
   * @param pSiteGroupProperty the mSiteGroupProperty to set
   */
  public void setSiteGroupProperty(String pSiteGroupProperty) {
    this.mSiteGroupProperty = pSiteGroupProperty;
  }
  
  //---------------------------------------------------------------------------
  // Property: mSiteRelatedProperties
  //---------------------------------------------------------------------------
  
  private List<String> mSiteRelatedProperties = Collections.emptyList();

  /**
   * @return the mSiteRelatedProperties
   */
  public List<String> getSiteRelatedProperties() {
    // The default empty list means no update counts as a site change. Membership is never
    // recalculated until this is configured.
    return mSiteRelatedProperties;
  }

  /**
   * @param pSiteRelatedProperties the mSiteRelatedProperties to set
   */
  public void setSiteRelatedProperties(List<String> pSiteRelatedProperties) {
    mSiteRelatedProperties = pSiteRelatedProperties;
  }
  
  /**
   * The update must be a PropertyEditorAssetViewUpdate; the cast sits outside the try block, so a
   * ClassCastException reaches the caller.
   */
  @Override
  public boolean applyAssetViewUpdate(AssetEditorInfo pEditorInfo, AssetViewUpdate pUpdate) {
    // When the sites or site groups of the content item change, the site
    // membership ids are recalculated and stored on the item before the
    // superclass applies the update.
    PropertyEditorAssetViewUpdate propertyEditorTabUpdate = (PropertyEditorAssetViewUpdate) pUpdate;
    Collection<PropertyUpdate> updates = propertyEditorTabUpdate.getPropertyUpdates();
    boolean isSitePropertyUpdated = false, isSiteGroupPropertyUpdated = false, isSiteAppend = false, isSiteGroupAppend = false;
    
    if(null!=updates){
      for(Iterator<PropertyUpdate> propIter = updates.iterator(); propIter.hasNext(); ){
        PropertyUpdate propUpdate = propIter.next();
        String propertyName = propUpdate.getPropertyName();
        // A property counts only if it is in getSiteRelatedProperties and also matches the site or
        // site group property name, compared case-insensitively. If the same property appears more
        // than once, the last update's append flag wins.
        for(String propName:this.getSiteRelatedProperties()){
          if(propName.equalsIgnoreCase(propertyName)){
            if(propertyName.equalsIgnoreCase(this.getSiteProperty())){
              isSitePropertyUpdated = true;
              isSiteAppend = propUpdate.getAppend();
            }else if(propertyName.equalsIgnoreCase(this.getSiteGroupProperty())){
              isSiteGroupPropertyUpdated = true;
              isSiteGroupAppend = propUpdate.getAppend();
            }
          }
        }
      }
    }
    
    // Membership ids are only rebuilt when the sites or site groups changed. Otherwise the update
    // goes straight to the superclass.
    if(isSitePropertyUpdated || isSiteGroupPropertyUpdated){
      MutableRepositoryItem assetForUpdate = null;
      Set prefixSiteIds = new HashSet();
      SiteIdAccessPropertyService sitePropService = null;
      // Any failure here is logged and the whole update is rejected, and the superclass is never
      // called.
      try{
        for(String propName:this.getSiteRelatedProperties()){
          // Only properties served by a SiteIdAccessPropertyService contribute ids. The last such
          // service found is the one used to fetch the asset below.
          if(pEditorInfo.getAssetPropertyService(propName) instanceof SiteIdAccessPropertyService){
            sitePropService = (SiteIdAccessPropertyService)pEditorInfo.getAssetPropertyService(propName);
          
            CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(propName);
            Collection<String> siteIds = null;

            // In multi-edit, each property adds either its new values, its new values plus
            // existing ones, or only its existing ones. Which one depends on its updated and
            // append flags.
            if (pEditorInfo instanceof MultiEditEditorInfo){
              if(propName.equalsIgnoreCase(this.getSiteProperty())){
                prefixSiteIds.addAll(getPropertyMultiEditValues(propName, info, isSitePropertyUpdated, isSiteAppend, pEditorInfo, sitePropService));
              }else{
                prefixSiteIds.addAll(getPropertyMultiEditValues(propName, info, isSiteGroupPropertyUpdated, isSiteGroupAppend, pEditorInfo, sitePropService));
              }
            }else{
              // In single edit, both properties contribute their edited values, even the one that
              // was not changed. Group ids only count when multi-item-type memberships are
              // enabled.
              siteIds = this.getUpdatedValues(info);
              if(propName.equalsIgnoreCase(this.getSiteProperty())){
                prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForSiteIds(siteIds));
              }else if(SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()){
                prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForGroupIds(siteIds));
              }
            }
          }
        }
        
        Object objectForUpdate  = sitePropService.getAssetForUpdate(pEditorInfo);
        if (objectForUpdate instanceof MutableRepositoryItem) {
          assetForUpdate = (MutableRepositoryItem)objectForUpdate;
          // The stored membership set is the union from sites and site groups. For example, sites
          // {s1} and groups {g1} store s1's membership ids plus g1's, and g1's only when
          // multi-item-type memberships are enabled.
          this.updateSiteData(assetForUpdate, prefixSiteIds);
        }
      } 
      catch (Exception e) {
        if (this.isLoggingError()) {
          this.logError(e);
        }
        return false;
      }
    }
    return super.applyAssetViewUpdate(pEditorInfo, pUpdate);
  }
  
  /**
 * To update the membership ids to getSiteMembershipProperty of the repository item.
 * @param pItem : The mutable repository item for which the sites needs to be updated.
 * @param pSites : The site membership ids derived from sites / sitegroups changes happened 
 * on the content at the UI.
 */
protected void updateSiteData(MutableRepositoryItem pItem, Set pSites){
    // The set replaces the whole membership property value rather than being merged into it.
    pItem.setPropertyValue(this.getSiteMembershipProperty(), pSites);
  }
  
  /**
 * Computes the membership values of any site or site group on the asset that is being edited.
 * 
 * @param pPropertyName : The site related property on getSiteRelatedProperties, sites or sitegroups.
 * @param pCollectionInfo : The collection holding multiedited values.
 * @param pIsPropertyUpdated : Denotes whether the property in augument was updated or not.
 * @param pIsPropertyAppend : Denotes whether the changes should be appended to the existing values.
 * @param pEditorInfo : The editor object.
 * @param pSitePropService : SiteIdAccessPropertyService object to aid in the operation.
 * @return : A collection of site membership ids.
 */
public Collection<String> getPropertyMultiEditValues(String pPropertyName,
                                                       CollectionPropertyServiceInfo pCollectionInfo,
                                                       boolean pIsPropertyUpdated, 
                                                       boolean pIsPropertyAppend, 
                                                       AssetEditorInfo pEditorInfo,
                                                       SiteIdAccessPropertyService pSitePropService){
    Set prefixSiteIds = new HashSet();
    Collection<String> siteIds = null;
    try{
      // Updated with append: new memberships plus existing values. Updated without append: new
      // memberships only. Not updated: existing values only.
      if(pIsPropertyUpdated){
        siteIds = this.getUpdatedValues(pCollectionInfo);
        if(pPropertyName.equalsIgnoreCase(this.getSiteProperty())){
          prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForSiteIds(siteIds));
        }else if(SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()){
          prefixSiteIds.addAll(SiteMembershipManager.getSiteMembershipManager().getSiteMembershipIdsForGroupIds(siteIds));
        }
        if(pIsPropertyAppend){
          prefixSiteIds.addAll(pSitePropService.obtainSitePropertyValues(pEditorInfo, pPropertyName));
        }
      }else{
        prefixSiteIds.addAll(pSitePropService.obtainSitePropertyValues(pEditorInfo, pPropertyName));
      }
    }catch(Exception e){
      // A failure is logged and passed on, so no partial set of ids is returned.
      if(this.isLoggingError())
        this.logError(e);
      throw new RuntimeException(e);
    }
    return prefixSiteIds;
  }
  
  /**
 * To retrieve the updated membership values of sites / sitegroups.
 * @param pPropServiceInfo
 * @return the updated collection of ids.
 */
public Collection<String> getUpdatedValues(CollectionPropertyServiceInfo pPropServiceInfo){
    Collection<RepositoryItem> siteItems = pPropServiceInfo.propertyValue;
    Collection<String> siteIds = new HashSet<String>();
    
    // Duplicate items collapse into one id because a HashSet collects them.
    for(RepositoryItem siteItem:siteItems){
      siteIds.add(siteItem.getRepositoryId());
    }
    return siteIds;
  }

}
