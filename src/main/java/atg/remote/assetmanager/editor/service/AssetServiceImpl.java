package atg.remote.assetmanager.editor.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.RefreshUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.TypeAndRepositoryRegistry;
import atg.remote.assetmanager.editor.model.AssetDescriptorState;
import atg.remote.assetmanager.editor.model.AssetState;
import atg.remote.assetmanager.editor.model.AssetViewUpdate;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation class for <code>AssetService</code> that has various concrete
 * functionality and also a number of hook and abstract methods so they can
 * be overridden as needed in child classes. 
 */
@SuppressWarnings({"unchecked","deprecation"})
public abstract class AssetServiceImpl extends atg.nucleus.GenericService implements AssetService 
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetServiceImpl.java#4 $$Change: 1179550 $";
  
  /** Flag to signify cancel event */
  public Boolean mTriggerCancelEvent = false; 
  
  /** List of error messages in AssetEditorInfo */
  private List<MessageInfo> mErrorInfos;
  
  /** List of warning messages in AssetEditorInfo */
  private List<MessageInfo> mWarningInfos;
  
  /** List of success messages in AssetEditorInfo */
  private List<MessageInfo> mSuccessMessageInfos;
  
  /** List of information messages in AssetEditorInfo */
  private List<MessageInfo> mInformationMessageInfos;
    
  /** Icon registry */
  private IconRegistry mIconRegistry;
    
  /** RefreshInfo */
  private RefreshInfo mRefreshInfo;
  
  /** Non-previewable registry */
  private TypeAndRepositoryRegistry mNonPreviewableRegistry;
  
  
  //-------------------------------------
  // property: TriggerCancelEvent
  //-------------------------------------
  
  /**
   * Flag to signify cancel event
   */
  public void setTriggerCancelEvent (Boolean pTriggerCancelEvent) 
  { 
    // Null is accepted and stored as is. getTriggerCancelEvent then returns null, so a caller that
    // unboxes the result to boolean would throw.
    mTriggerCancelEvent = pTriggerCancelEvent; 
  }
  @Override
  public Boolean getTriggerCancelEvent()
  {
    return mTriggerCancelEvent; 
  }
  // End of property TriggerCancelEvent
  
  
  //-------------------------------------
  // property: Errors
  //-------------------------------------
  
  /**
   * Set error message in AssetEditorInfo
   * @param pErrorInfos - error message in AssetEditorInfo
   */
  public void setErrors(List<MessageInfo> pErrorInfos)
  {
    mErrorInfos = pErrorInfos;
  }
  
  /**
   * Get error message in AssetEditorInfo
   */
  @Override
  public List<MessageInfo> getErrors()
  {
    // The list is created on first read, so the add, has and clear helpers never see null, and
    // after setErrors(null) the next read starts a fresh empty list. A list passed to setErrors is
    // kept by reference, so later adds and clearMessages change that caller's list.
    if (mErrorInfos == null)
    {
      mErrorInfos = new ArrayList<MessageInfo>();
    }
    return mErrorInfos;
  }
  // End of property Errors
  
  
  //-------------------------------------
  // property: Warnings
  //-------------------------------------
  
  /**
   * Set warning message in AssetEditorInfo
   * @param pWarningInfos - warning message in AssetEditorInfo
   */
  public void setWarnings(List<MessageInfo> pWarningInfos)
  {
    mWarningInfos = pWarningInfos;
  }
  
  /**
   * Get warning message in AssetEditorInfo
   */
  @Override
  public List<MessageInfo> getWarnings()
  {
    // Lazy creation and by-reference storage work the same way as for the error list.
    if (mWarningInfos == null)
    {
      mWarningInfos = new ArrayList<MessageInfo>();
    }
    return mWarningInfos;
  }
  // End of property Warnings  
  
  
  //-------------------------------------
  // property: SuccessMessages
  //-------------------------------------
  
  /**
   * Set success message in AssetEditorInfo
   * @param pSuccessMessageInfos - success message in AssetEditorInfo
   */
  public void setSuccessMessages(List<MessageInfo> pSuccessMessageInfos)
  {
    mSuccessMessageInfos = pSuccessMessageInfos;
  }
  
  /**
   * Get success message in AssetEditorInfo
   */
  @Override
  public List<MessageInfo> getSuccessMessages()
  {
    // Lazy creation and by-reference storage work the same way as for the error list.
    if (mSuccessMessageInfos == null)
    {
      mSuccessMessageInfos = new ArrayList<MessageInfo>();
    }
    return mSuccessMessageInfos;
  }
  // End of property SuccessMessages
  
  //-------------------------------------
  // property: InformationMessages
  //-------------------------------------
  
  /**
   * Set informational message in AssetEditorInfo
   * @param pInformationMessageInfos - informational message in AssetEditorInfo
   */
  public void setInformationMessages(List<MessageInfo> pInformationMessageInfos)
  {
    mInformationMessageInfos = pInformationMessageInfos;
  }
  
  /**
   * Get informational message in AssetEditorInfo
   */
  @Override
  public List<MessageInfo> getInformationMessages()
  {
    // Lazy creation and by-reference storage work the same way as for the error list.
    if (mInformationMessageInfos == null)
    {
      mInformationMessageInfos = new ArrayList<MessageInfo>();
    }
    return mInformationMessageInfos;
  }
  // End of property InformationMessages
  
  
  //-------------------------------------
  // property: IconRegistry
  //-------------------------------------
  
  /**
   * Set Icon registry
   * @param pIconRegistry - Icon registry
   */
  public void setIconRegistry (IconRegistry pIconRegistry)
  { 
    mIconRegistry = pIconRegistry; 
  }
  public IconRegistry getIconRegistry ()
  { 
    return mIconRegistry; 
  }
  // End of property IconRegistry
  
  
  //-------------------------------------
  // property: RefreshInfo
  //-------------------------------------
  
  /**
   * Set RefreshInfo
   * @param pRefreshInfo - RefreshInfo
   */
  public void setRefreshInfo(RefreshInfo pRefreshInfo)
  {
    mRefreshInfo = pRefreshInfo;
  }
  
  /**
   * Get RefreshInfo
   */
  @Override
  public RefreshInfo getRefreshInfo()
  {
    if (mRefreshInfo == null)
    {
      // Created on first use so the refresh helpers below always have a target. Property and
      // change details accumulate here until setRefreshInfo replaces the object.
      mRefreshInfo = new RefreshInfo();
    }
    return mRefreshInfo;
  }
  // End of property RefreshInfo
  
  
  //-------------------------------------
  // property: NonPreviewableRegistry
  //-------------------------------------
  
  /**
   * Set non-previewable asset type registry
   * @param pNonPreviewableRegistry - non-previewable asset type registry
   */
  public void setNonPreviewableRegistry(TypeAndRepositoryRegistry pNonPreviewableRegistry)
  {
    mNonPreviewableRegistry = pNonPreviewableRegistry;
  }
  
  /**
   * Get the non-previewable registry
   */
  public TypeAndRepositoryRegistry getNonPreviewableRegistry()
  {
    // The previewable check uses a 'black list' of component types, resolved from
    // the current request when not configured.
    if (mNonPreviewableRegistry == null)
    {
      // This needs a current request to resolve through. The resolved component is cached in the
      // field, so the lookup runs at most once per instance while it succeeds. The result may
      // still be null, and setAssetDescriptorStateProperties checks for that.
      mNonPreviewableRegistry = (TypeAndRepositoryRegistry) ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/preview/service/NonPreviewableRegistry");      
    }
    return mNonPreviewableRegistry;
  }
  // End of property NonPreviewableRegistry
  
  
  //-------------------------------------
  // Asset State helper methods
  //-------------------------------------
  
  /**
   * Assembles AssetState object that is sent to client from the AssetWrapper found in the
   * AssetEditorInfo.
   * 
   * @param pEditorInfo - AssetEditorInfo containing AssetWrapper
   */
  @Override
  public AssetState createAssetState (AssetEditorInfo pEditorInfo)
  {
    // Unlike createAssetDescriptorState, this requires an existing asset. With no wrapper nothing
    // is built and the caller gets null.
    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    if (assetWrapper == null)
    {
      return null;
    }

    AssetState state = new AssetState();
    
    // This must run before the type lookups below, because they build their key from the
    // repository name and item type that this call fills in.
    setAssetDescriptorStateProperties(state, pEditorInfo);
    
    // Possible child types, parent types and operations
    try
    {
      // A BrowseException or ToolbarException is recorded as an error instead of being thrown, so
      // a state is still returned. Anything after the failing call in this block is left unset;
      // for example, a failed child-type lookup also leaves parent types and operations empty.
      state.setPossibleChildTypes(BrowseUtils.getPossibleChildTypes(state.getRepositoryName() + ":" + state.getItemType()));
      
      // The key is repository name, colon, item type; repository "Catalog" with type "product"
      // gives "Catalog:product".
      String ppt[] = new String[] {state.getRepositoryName() + ":" + state.getItemType()};
      String[] parentTypes = BrowseUtils.getParentTypes(ppt, true);
      state.setPossibleParentTypes(Arrays.asList(parentTypes));
    
      state.setPossibleOperations(ToolbarUtils.getOperationsForAsset(assetWrapper));
    }
    catch (BrowseException be)
    {
      addError("Error while getting possible parent and child types for asset with id " + assetWrapper.getId() + " : " + be.getMessage());
    }
    catch (ToolbarException te)
    {
      addError("Error while getting possible operations for asset with id " + assetWrapper.getId() + " : " + te.getMessage());
    }
    
    // asset URI
    state.setAssetURI(assetWrapper.geturi());

    // Display Name 
    state.setDisplayName(assetWrapper.getDisplayName());

    // Id
    state.setId(assetWrapper.getId());
    
    // Locked
    state.setLocked(isLockedAsset(pEditorInfo));

    // Last modified date
    state.setLastModifiedDate(getLastModifiedDate(pEditorInfo));

    // Asset status
    state.setStatus(ServiceUtils.getAssetStatus(assetWrapper));
    
    // Locked was already set by setAssetDescriptorStateProperties from the same hook, so an
    // overridden isLockedAsset runs twice per state. Display name, id and URI come straight from
    // the wrapper, not from the overridable getters.
    return state;
  }

  /**
   * Assembles AssetDescriptorState object that is sent to client
   *
   * @param pEditorInfo - AssetEditorInfo
   */
  @Override
  public AssetDescriptorState createAssetDescriptorState(AssetEditorInfo pEditorInfo)
  {
    // This works with or without an asset wrapper, for example when describing a type before any
    // asset exists. Wrapper-based values such as container name and type display name are then
    // null unless the getters are overridden.
    AssetDescriptorState state = new AssetDescriptorState();
        
    setAssetDescriptorStateProperties(state, pEditorInfo);
        
    return state;
  }
  
  /**
   * Fills in the common properties required by both AssetState and AssetDescriptorState objects
   *
   * @param pState - AssetDescriptorState or sub class AssetState
   * @param pEditorInfo - AssetEditorInfo
   */
  protected void setAssetDescriptorStateProperties(AssetDescriptorState pState, AssetEditorInfo pEditorInfo)
  {
    // The wrapper may be null here, and the icon lookups below switch on it.
    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    // The container path must resolve to a repository whose unwrapped form is a GenericService,
    // because its absolute name becomes the repository path.
    String containerPath = pEditorInfo.getAssetContainerPath();
    String assetType = pEditorInfo.getAssetType();
    
    // repositoryPath
    pState.setRepositoryPath(((GenericService) ServiceUtils.getUnwrappedRepository(ServiceUtils.getRepositoryFromNameOrPath(containerPath))).getAbsoluteName());
        
    // getRepositoryName
    pState.setRepositoryName(getContainerName(pEditorInfo));

    // Locked
    pState.setLocked(isLockedAsset(pEditorInfo));

    // Editable
    pState.setDataEditable(isDataEditable(pEditorInfo));

    // ProjectInContext
    pState.setProjectInContext(ServiceUtils.isProjectInContext());
    
    // Type
    pState.setItemType(assetType);

    // Type Display Name
    pState.setTypeDisplayName(getTypeDisplayName(pEditorInfo));

    // Plural type Display Name
    pState.setPluralTypeDisplayName(getPluralTypeDisplayName(pEditorInfo));

    // New Display Name
    pState.setNewDisplayName(getNewDisplayName(pEditorInfo));

    // Previewable
    TypeAndRepositoryRegistry nonPreviewableRegistry = getNonPreviewableRegistry();
    // With no registry, the previewable flag keeps whatever value AssetDescriptorState starts
    // with.
    if (nonPreviewableRegistry != null)
    {
      // The registry lists what cannot be previewed, so membership for this container and type
      // means not previewable.
      pState.setPreviewable(!nonPreviewableRegistry.isInRegistry(containerPath, assetType));
    }

    // Image URLs
    IconRegistry iconRegistry = getIconRegistry();
    // Without an icon registry neither image URL is set.
    if (iconRegistry != null)
    {
      IconRegistry.IconUrl url = null;
      // An existing asset is looked up through its wrapper. Without one, the lookup goes by
      // container, type and asset family, and the default getAssetFamily supplies a null family in
      // that case.
      if (assetWrapper != null)
      {
        url = iconRegistry.getLargeIconUrlForAsset(assetWrapper);
      }
      else
      {
        url = iconRegistry.getLargeIconUrl(containerPath, assetType, getAssetFamily(pEditorInfo));
      }

      if (url != null)
      {
        pState.setLargeImageURL(url.getRelativeUrl());
      }
      else
      {
        // When no icon is registered, fall back to the localized default large icon.
        pState.setLargeImageURL(AssetManagerResources.format("common.iconLarge", ServletUtil.getCurrentRequest()));
      }

      // The same two-way lookup runs again for the small icon. url is reused, so the large-icon
      // result is overwritten here.
      if (assetWrapper != null)
      {
        url = iconRegistry.getIconUrlForAsset(assetWrapper);
      }
      else
      {
        url = iconRegistry.getIconUrl(containerPath, assetType, getAssetFamily(pEditorInfo));
      }

      if (url != null)
      {
        pState.setSmallImageURL(url.getRelativeUrl());
      }
      else
      {
        // When no icon is registered, fall back to the localized default small icon.
        pState.setSmallImageURL(AssetManagerResources.format("common.iconSmall", ServletUtil.getCurrentRequest()));
      }
    }
    
  }
  
  /**
   * Returns the last modified date for the asset in AssetEditorInfo. This method
   * does nothing unless overridden by sub-classes.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  @Override
  public String getLastModifiedDate(AssetEditorInfo pEditorInfo)
  {
    // The default null leaves the last modified date empty on the state built by createAssetState.
    return null;
  }
  
  /**
   * Returns the version string for asset in AssetEditorInfo. This method
   * does nothing unless overridden by sub-classes.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  @Override
  public String getAssetVersionString(AssetEditorInfo pEditorInfo)
  {
    return null;
  }
  
  /**
   * Returns whether the asset in AssetEditorInfo has a version conflict. Returns
   * false unless overridden by sub-classes.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  @Override
  public boolean isAssetVersionConflict(AssetEditorInfo pEditorInfo)
  {
    return false;
  }
  
  /**
   * Returns the locked status of the asset. Returns false unless overridden in sub-classes.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  @Override
  public boolean isLockedAsset(AssetEditorInfo pEditorInfo)
  {
    return false;
  }
  
  /**
   * Returns true if the current app module allows for edit. Returns true unless overridden in sub-classes.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public boolean isDataEditable(AssetEditorInfo pEditorInfo)
  {
    return true;
  }
  
   /**
   * Returns the container name. It is highly recommended that this method is overriden
   * in sub-classes which return more appropriate container names for their asset types.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public String getContainerName(AssetEditorInfo pEditorInfo)
  {
    // Returns null when there is no wrapper; createAssetDescriptorState can reach here without
    // one.
    if (pEditorInfo.getAssetWrapper() != null)
    {
      return pEditorInfo.getAssetWrapper().getContainerName();
    }
    return null;
  }
  
  /**
   * Returns the type display name for the asset type. It is highly recommended that this method is overriden
   * in sub-classes which return more appropriate display names for their asset types.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public String getTypeDisplayName(AssetEditorInfo pEditorInfo)
  {
    if (pEditorInfo.getAssetWrapper() != null)
    {
      return pEditorInfo.getAssetWrapper().getTypeDisplayName();
    }
    return null;
  }
   
   /**
   * Returns the plural type display name for the asset type. It is highly recommended that this method is overriden
   * in sub-classes which return more appropriate plural display names for their asset types.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public String getPluralTypeDisplayName(AssetEditorInfo pEditorInfo)
  {
    return null;
  }
   
  /**
   * Returns the "new asset" display name for the asset type. It is highly recommended that this method is overriden
   * in sub-classes which return more appropriate display names for their asset types.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public String getNewDisplayName(AssetEditorInfo pEditorInfo)
  {
    return null;
  }
  
  /**
   * Get the asset family for this asset type.
   * 
   * @param pEditorInfo - AssetEditorInfo
   */
  public String getAssetFamily(AssetEditorInfo pEditorInfo)
  {
    if (pEditorInfo.getAssetWrapper() != null)
    {
      return pEditorInfo.getAssetWrapper().getAssetFamily();
    }
    return null;
  }

  //-------------------------------------
  // Asset manipulation methods - create, add, link, update
  //-------------------------------------
  
  /**
   * Creates the asset in AssetEditorInfo in the container specified
   * 
   * @param pEditorInfo        - AssetEditorInfo
   * @param pContainerPath     - container path 
   * @param pTypeName          - type name for this asset
   * @param pParentAssetURI    - parent asset URI for linking the created asset
   * @param pLinkPropertyName  - property name on parent asset URI for linking the created asset 
   * @param pReverseLink       - whether link is forward or reverse
   */
  @Override
  public void createAsset(AssetEditorInfo pEditorInfo, String pContainerPath, String pTypeName, 
                          String pParentAssetURI, String pLinkPropertyName, boolean pReverseLink)
  {
    // The order is pre hook, concrete create, then post hook. doCreateAsset must put the new
    // wrapper into pEditorInfo, or the check below reports a failure.
    preCreateAsset(pEditorInfo, pContainerPath, pTypeName, pParentAssetURI, pLinkPropertyName, pReverseLink);
    
    doCreateAsset(pEditorInfo, pContainerPath, pTypeName, pParentAssetURI, pLinkPropertyName, pReverseLink);
    
    postCreateAsset(pEditorInfo, pContainerPath, pTypeName, pParentAssetURI, pLinkPropertyName, pReverseLink);
    
    // If asset wrapper is still null after creating add corresponding error message
    if (pEditorInfo.getAssetWrapper() == null && !hasErrors())
    {
      // The generic message is added only when no error is present yet, so a specific error from a
      // hook or doCreateAsset is not doubled. Errors left over from an earlier call also suppress
      // it unless clearMessages ran first.
      addError(AssetManagerResources.format("assetService.problemCreatingAsset", ServletUtil.getCurrentRequest()));
    }
  }
  
  /**
   * Hook method for child service classes to do some work prior to creating a new asset.
   * 
   * @param pEditorInfo        - AssetEditorInfo
   * @param pContainerPath     - container path 
   * @param pTypeName          - type name for this asset
   * @param pParentAssetURI    - parent asset URI for linking the created asset
   * @param pLinkPropertyName  - property name on parent asset URI for linking the created asset 
   * @param pReverseLink       - whether link is forward or reverse
   */
  public void preCreateAsset(AssetEditorInfo pEditorInfo, String pContainerPath, String pTypeName, 
                             String pParentAssetURI, String pLinkPropertyName, boolean pReverseLink)
  {
    // Do nothing by default
  }
  
  /**
   * Hook method for child service classes to do some work after creating a new asset.
   * 
   * @param pEditorInfo        - AssetEditorInfo
   * @param pContainerPath     - container path 
   * @param pTypeName          - type name for this asset
   * @param pParentAssetURI    - parent asset URI for linking the created asset
   * @param pLinkPropertyName  - property name on parent asset URI for linking the created asset 
   * @param pReverseLink       - whether link is forward or reverse
   */
  public void postCreateAsset(AssetEditorInfo pEditorInfo, String pContainerPath, String pTypeName, 
                              String pParentAssetURI, String pLinkPropertyName, boolean pReverseLink)
  {
    // Do nothing by default
  }  
  
  /**
   * Adds an asset.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates for the added asset
   */
  @Override
  public void addAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    // Unlike createAsset, the missing-wrapper check here runs before the post hook, so
    // postAddAsset already sees the generic error.
    preAddAsset(pEditorInfo, pUpdates);    
  
    doAddAsset(pEditorInfo, pUpdates);
    
    // If asset wrapper is still null after doAdd add corresponding error message
    if (pEditorInfo.getAssetWrapper() == null && !hasErrors())
    {
      // linkAsset uses the same message, and no message key is attached.
      addError(null, AssetManagerResources.format("assetService.problemAddingAsset", ServletUtil.getCurrentRequest()));
    }
    
    postAddAsset(pEditorInfo, pUpdates);
  }
  
  /**
   * Do any work to be done before actually attempting to add the asset.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates for the added asset
   */
  public void preAddAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
  }
  
  /**
   * Do any work to be done after actually attempting to add an asset.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates for the added asset
   */
  public void postAddAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
  }
  
  /**
   * Links an asset.
   * 
   * @param pEditorInfo        - AssetEditorInfo
   */
  @Override
  public void linkAsset(AssetEditorInfo pEditorInfo)
  {
    // The ordering matches addAsset: the missing-wrapper check runs before postLinkAsset.
    preLinkAsset(pEditorInfo);
    
    doLinkAsset(pEditorInfo);
    
    // If asset wrapper is still null after doLink add corresponding error message
    if (pEditorInfo.getAssetWrapper() == null && !hasErrors())
    {
      addError(null, AssetManagerResources.format("assetService.problemAddingAsset", ServletUtil.getCurrentRequest()));
    }
    
    postLinkAsset(pEditorInfo);
  }
  
  /**
   * Hook method for child service classes to do some work prior to linking an existing asset.
   * 
   * @param pEditorInfo     - AssetEditorInfo
   */
  public void preLinkAsset(AssetEditorInfo pEditorInfo)
  {
    // Do nothing by default
  }
  
  /**
   * Hook method for child service classes to do some work after linking an existing asset.
   * 
   * @param pEditorInfo     - AssetEditorInfo
   */
  public void postLinkAsset(AssetEditorInfo pEditorInfo)
  {
    // Do nothing by default
  }  
  
  /**
   * Updates the specified AssetEditorInfo with the supplied updates
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - Changes to set into AssetEditorInfo
   */
  @Override
  public void updateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    // There is no error check between steps, so postUpdateAsset runs even when doUpdateAsset has
    // added errors.
    preUpdateAsset(pEditorInfo, pUpdates);
    
    doUpdateAsset(pEditorInfo, pUpdates);
    
    postUpdateAsset(pEditorInfo, pUpdates);
  }
  
  /**
   * Hook method which is called just prior to updating asset using the updates specified
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - Changes to set into AssetEditorInfo
   */
  public void preUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Hook method which is called just after updating asset using the updates specified
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - Changes to set into AssetEditorInfo
   */
  public void postUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Compares the asset in AssetEditorInfo with the updates specified in the Collection.
   * Returns true if either the pre or post hook reports a modification, or the
   * updates in Collection are different from values already in the AssetEditorInfo.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - Changes which AssetEditorInfo is compared to
   * 
   * @return boolean
   */
  @Override
  public boolean isModifiedAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    // This short-circuits: once a step reports true, the later steps are not called. The post hook
    // therefore runs only when neither earlier step saw a change.
    boolean isModified = preIsModifiedAsset(pEditorInfo, pUpdates);
    if (!isModified)
    {
      isModified = doIsModifiedAsset(pEditorInfo, pUpdates);
    }
    if (!isModified)
    {
      isModified = postIsModifiedAsset(pEditorInfo, pUpdates);
    }
    return isModified;
  }
  
  /**
   * Hook method to determine if the asset in AssetEditorInfo has been modified,
   * The updates in collection are compared with the same properties in the asset
   * to determine if they are different from what already exists in the asset.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   * 
   * @return boolean
   */
  public boolean doIsModifiedAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {    
    // Null updates mean not modified. Each element must be an AssetViewUpdate whose id maps to a
    // view service on pEditorInfo. The first view reporting a change ends the loop.
    if (pUpdates != null)
    {      
      Iterator iter = pUpdates.iterator();
      while (iter.hasNext())
      {
        AssetViewUpdate update = (AssetViewUpdate) iter.next();
        
        AssetViewService assetViewService = pEditorInfo.getAssetViewService(update.getId());
        
        if (assetViewService.isModifiedAssetView(pEditorInfo, update))
        { 
          return true;
        }
      }      
    }
    return false;
  }
  
  /**
   * Hook method called just prior to <code>isModifiedAsset</code> checking. Returns false by default.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   * 
   * @return boolean
   */
  public boolean preIsModifiedAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    return false;
  }
  
  /**
   * Hook method called just after <code>isModifiedAsset</code> checking. Returns false by default.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   * 
   * @return boolean
   */
  public boolean postIsModifiedAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    return false;
  }
 
  /**
   * Validates the specified AssetEditorInfo object with the supplied updates
   * Add any error message to the AssetEditorInfo if necessary
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - Changes to set into AssetEditorInfo
   */  
  @Override
  public void validateUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    // Update validation and new-asset validation share doValidateAsset and differ only in their
    // hooks.
    preValidateUpdateAsset(pEditorInfo, pUpdates);
    
    doValidateAsset(pEditorInfo, pUpdates);
    
    postValidateUpdateAsset(pEditorInfo, pUpdates);
  }
  
  /**
   * Validates the specified AssetEditorInfo object with the supplied updates
   * Add any error message to the AssetEditorInfo if necessary
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public void doValidateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {    
    // Every update is validated with no early exit, so all views get the chance to report errors.
    // Null updates validate nothing.
    if (pUpdates != null)
    {      
      Iterator iter = pUpdates.iterator();
      while (iter.hasNext())
      {
        AssetViewUpdate update = (AssetViewUpdate) iter.next();
        AssetViewService assetViewService = pEditorInfo.getAssetViewService(update.getId());     
        assetViewService.validateAssetView(pEditorInfo, update);  
      }      
    }
  }
  
  /**
   * Hook method called just prior to the validation is performed
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public void preValidateUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Hook method called just after the validation is performed
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public void postValidateUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Validates the new asset specified by the value in AssetEditorInfo
   * Add any error message to the AssetEditorInfo if necessary
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  @Override
  public void validateNewAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    preValidateNewAsset(pEditorInfo, pUpdates);
    
    doValidateAsset(pEditorInfo, pUpdates);
    
    postValidateNewAsset(pEditorInfo, pUpdates);
  }
  
  /**
   * Hook method called just prior to the validation of a new asset is performed
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public void preValidateNewAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Hook method called just after the validation of a new asset is performed
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public void postValidateNewAsset(AssetEditorInfo pEditorInfo, Collection pUpdates)
  {
    
  }
  
  /**
   * Validates the get on the asset specified by the value in AssetEditorInfo
   * 
   * @param pEditorInfo - AssetEditorInfo 
   */  
  @Override
  public void validateGetAsset(AssetEditorInfo pEditorInfo)
  {
    // Do nothing by default
  }
    
  //-------------------------------------
  // Error, warning, success and information message helper methods
  //-------------------------------------
  
  /**
   * AddErrors to AssetEditorInfo are called with just MessageInfo element.
   * @param pErrorInfo - error message element to add to AssetEditorInfo
   */
  public void addError(MessageInfo pErrorInfo)
  {
    List<MessageInfo> errorInfos = getErrors(); 
    // This appends to whatever list getErrors holds, including one supplied through setErrors. Any
    // element, even null, makes hasErrors true.
    errorInfos.add(pErrorInfo);
  }
  
  /**
   * AddErrors to AssetEditorInfo are called with error key and error String.
   * @param pErrorKey - key of the error message
   * @param pErrorMessage - error message as a String
   */
  @Override
  public void addError(String pErrorKey, String pErrorMessage)
  { 
    // The display name is left null.
    addError(pErrorKey, null, pErrorMessage);
  }
  
  /**
   * AddErrors to AssetEditorInfo that are called with error key, a display name object
   * and error String.
   * @param pErrorKey - key of the error message
   * @param pErrorKeyDisplayName - display name of the error key
   * @param pErrorMessage - error message as a String
   */
  @Override
  public void addError(String pErrorKey, String pErrorKeyDisplayName, String pErrorMessage)
  { 
    MessageInfo errorInfo = new MessageInfo();
    errorInfo.setMessageKey(pErrorKey);
    errorInfo.setMessageKeyDisplayName(pErrorKeyDisplayName);
    errorInfo.setMessage(pErrorMessage);
    addError(errorInfo);
  }

  /**
   * AddErrors to AssetEditorInfo that are called with error message only
   * @param pErrorMessage - error message as a String
   */
  @Override
  public void addError(String pErrorMessage)
  { 
    // The message key is left null, just as the two-argument form leaves the display name null.
    addError(null, pErrorMessage);
  }
   
  /**
   * Determines if there are any errors
   */
  @Override
  public boolean hasErrors()
  {
    // Any entry counts, regardless of its content.
    return getErrors().size() > 0;
  }
  
  /**
   * AddWarnings to AssetEditorInfo are called with just MessageInfo element.
   * @param pWarningInfo - warning message element to add to AssetEditorInfo
   */
  public void addWarning(MessageInfo pWarningInfo)
  {
    List<MessageInfo> errorInfos = getWarnings(); 
    errorInfos.add(pWarningInfo);
  }
  
  /**
   * AddWarnings to AssetEditorInfo that are called with warning key and warning String.
   * @param pWarningKey - key of the warning message
   * @param pWarningMessage - warning message as a String
   */
  @Override
  public void addWarning(String pWarningKey, String pWarningMessage)
  { 
    // Unlike addError, no display name is set on a warning.
    MessageInfo errorInfo = new MessageInfo();
    errorInfo.setMessageKey(pWarningKey);
    errorInfo.setMessage(pWarningMessage);
    addWarning(errorInfo);
  }

  /**
   * AddWarnings to AssetEditorInfo that are called with warning message only
   * @param pWarningMessage - warning message as a String
   */
  @Override
  public void addWarning(String pWarningMessage)
  { 
    addWarning(null, pWarningMessage);
  }
   
  /**
   * Determines if there are any warnings
   */
  @Override
  public boolean hasWarnings()
  {
    return getWarnings().size() > 0;
  }
  
  /**
   * AddSuccessMessages to AssetEditorInfo are called with just MessageInfo element.
   * @param pSuccessMessageInfo - success message element to add to AssetEditorInfo
   */
  public void addSuccessMessage(MessageInfo pSuccessMessageInfo)
  {
    List<MessageInfo> successInfos = getSuccessMessages(); 
    successInfos.add(pSuccessMessageInfo);
  }
  
  /**
   * AddSuccessMessages to AssetEditorInfo that are called with message key and message String.
   * @param pSuccessMessageKey - key of the success message
   * @param pSuccessMessageMessage - success message as a String
   */
  @Override
  public void addSuccessMessage(String pSuccessMessageKey, String pSuccessMessageMessage)
  { 
    MessageInfo successInfo = new MessageInfo();
    successInfo.setMessageKey(pSuccessMessageKey);
    successInfo.setMessage(pSuccessMessageMessage);
    addSuccessMessage(successInfo);
  }

  /**
   * AddSuccessMessages to AssetEditorInfo that are called with message only
   * @param pSuccessMessageMessage - success message as a String
   */
  public void addSuccessMessage(String pSuccessMessageMessage)
  { 
    addSuccessMessage(null, pSuccessMessageMessage);
  }
   
  /**
   * Determines if there are any success messages
   */
  @Override
  public boolean hasSuccessMessages() 
  {
    return getSuccessMessages().size() > 0;
  }
  
  /**
   * AddInformationMessages to AssetEditorInfo are called with just MessageInfo element.
   * @param pInformationMessageInfo - information message element to add to AssetEditorInfo
   */
  public void addInformationMessage(MessageInfo pInformationMessageInfo)
  {
    List<MessageInfo> informationInfos = getInformationMessages(); 
    informationInfos.add(pInformationMessageInfo);
  }
  
  /**
   * AddInformationMessages to AssetEditorInfo that are called with message key and message String.
   * @param pInformationMessageKey - key of the information message
   * @param pInformationMessageMessage - information message as a String
   */
  @Override
  public void addInformationMessage(String pInformationMessageKey, String pInformationMessageMessage)
  { 
    MessageInfo informationInfo = new MessageInfo();
    informationInfo.setMessageKey(pInformationMessageKey);
    informationInfo.setMessage(pInformationMessageMessage);
    addInformationMessage(informationInfo);
  }

  /**
   * AddInformationMessages to AssetEditorInfo that are called with message only
   * @param pInformationMessageMessage - information message as a String
   */
  @Override
  public void addInformationMessage(String pInformationMessageMessage)
  { 
    addInformationMessage(null, pInformationMessageMessage);
  }
   
  /**
   * Determines if there are any information messages
   */
  @Override
  public boolean hasInformationMessages() 
  {
    return getInformationMessages().size() > 0;
  }
  
  /**
   * Clear messages from error, warning, success and information lists
   */
  @Override
  public void clearMessages() {
    // This goes through the getters, so absent lists are created, and existing lists are emptied
    // in place. Lists handed in through the setters are therefore emptied for their owners too.
    getErrors().clear();
    getWarnings().clear();
    getSuccessMessages().clear();
    getInformationMessages().clear();
  }
  
    
  //-------------------------------------
  // RefreshInfo helper methods
  //-------------------------------------
  
  /**
   * Add property change details in RefreshInfo
   */
  @Override
  public void addPropertyChanged(String pAssetURI, String pPropertyName)
  { 
    // Details accumulate in the lazily created RefreshInfo until it is replaced.
    RefreshUtils.addPropertyChanged(getRefreshInfo(), pAssetURI, pPropertyName);
  }
  
  /**
   * Add created, deleted and added to project flags to an asset's change details.
   */
  @Override
  public void addChangeDetails(String pAssetURI, boolean pIsCreated, boolean pIsDeleted, boolean pIsAddToProject) 
  {
    RefreshUtils.addChangeDetails(getRefreshInfo(), pAssetURI, pIsCreated, pIsDeleted, pIsAddToProject);
  }
  
  /**
   * Get Asset Change details
   * @return Map of asset URIs and corresponding changes
   */
  public Map<String, AssetChangeDetails> getAssetChangeDetailsMap() 
  {
    return getRefreshInfo().getAssetChangeDetailsMap();
  }
  
  
  //-------------------------------------
  // Concrete-specific methods
  //-------------------------------------
  
  /**
   * Abstract method to be implemented which actually performs the creating of the asset. The created
   * asset must be set in the AssetEditorInfo object.
   * 
   * @param pEditorInfo        - AssetEditorInfo
   * @param pContainerPath     - container path 
   * @param pTypeName          - type name for this asset
   * @param pParentAssetURI    - parent asset URI for linking the created asset
   * @param pLinkPropertyName  - property name on parent asset URI for linking the created asset 
   * @param pReverseLink       - whether link is forward or reverse
   */
  public abstract void doCreateAsset(AssetEditorInfo pEditorInfo, String pContainerPath, String pTypeName, 
                                     String pParentAssetURI, String pLinkPropertyName, boolean pReverseLink);
  
    
  /**
   * Abstract method to be implemented which actually performs the adding of the asset to a collection
   * or map property. The created asset must be set in the AssetEditorInfo object.
   * 
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates for the added asset
   */
  public abstract void doAddAsset(AssetEditorInfo pEditorInfo, Collection pUpdates);
  
  
  /**
   * Abstract method to be implemented which actually performs the linking of the asset. The linked
   * asset must be set in the AssetEditorInfo object.
   * 
   * @param pEditorInfo        - AssetEditorInfo
   */
  public abstract void doLinkAsset(AssetEditorInfo pEditorInfo);
  
  
  /**
   * The main method that should be implemented which actually applies updates to the asset
   * @param pEditorInfo - AssetEditorInfo
   * @param pUpdates    - updates which are compared to AssetEditorInfo
   */
  public abstract void doUpdateAsset(AssetEditorInfo pEditorInfo, Collection pUpdates);
}
