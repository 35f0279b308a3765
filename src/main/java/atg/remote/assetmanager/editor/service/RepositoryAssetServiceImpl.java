package atg.remote.assetmanager.editor.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredMutableRepositoryItem;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.adapter.secure.SecuredRepositoryObjectDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.LocaleTools;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.service.ContentPropertyChangeUtility;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.TypeAndRepositoryRegistry;
import atg.remote.assetmanager.editor.model.AssetState;
import atg.remote.assetmanager.editor.model.AssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.asset.RepositoryAssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class RepositoryAssetServiceImpl
  extends AssetServiceImpl
  implements RepositoryAssetService
{

  //---------------------------------------------------------------------------
  // static constants
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetServiceImpl.java#4 $$Change: 1179550 $";
  
  //---------------------------------------------------------------------------
  // static constants
  //---------------------------------------------------------------------------

  /**
   * Repository property descriptor name for the repository id.
   */
  public static final String ID_PROPERTY_NAME = "$id";

  /**
   * The first two names are stamped with the creating and last-modifying user. The last three are
   * descriptor attributes read by checkForPropertyEmptyOnCreate.
   */
  public static final String CREATE_USER_ATTR_NAME = "uiCreationUser";
  public static final String LAST_MODIFIED_USER_ATTR_NAME = "uiLastModifiedUser";
  public static final String UIWARN_IFEMPTY_ONCREATE="uiWarnIfEmptyOnCreate";
  public static final String UIWARN_IFEMPTY_ONCREATE_RESOURCE="uiWarnIfEmptyOnCreateResource";
  public static final String UIWARN_IFEMPTY_ONCREATE_TEXT="uiWarnIfEmptyOnCreateText"; 

  /**
   * This separator is used both to build the version string and to split it again.
   */
  public static String ASSET_VERSION_VERSION_SEPARATOR = ":";

  public static String PREVIEW_IMAGE_ATTR_NAME = "previewImagePropertyName";

  public static String PRODUCTION_REGISTRY_PATH =
    "/atg/remote/assetmanager/editor/service/ProductionRegistry";

  //---------------------------------------------------------------------------
  // members
  //---------------------------------------------------------------------------

  /**
   * The version manager.
   */
  private VersionManager mVersionManager;

  /**
   * <code>TypeAndRepositoryRegistry</code> component to use.
   */
  private TypeAndRepositoryRegistry mProductionRegistry;

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  /**
   * Set Version Manager instance.
   *
   * @param pVersionManager <code>VersionManager</code> instance.
   */
  public void setVersionManager (VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }

  /**
   * Get <code>VersionManager</code> instance.
   *
   * @return <code>VersionManager</code> instance.
   */
  public VersionManager getVersionManager()
  { return mVersionManager; }

  /**
   * Set production registry.
   *
   * @param pProductionRegistry <code>TypeAndRepositoryRegistry</code> instance.
   */
  public void setProductionRegistry (TypeAndRepositoryRegistry pProductionRegistry)
  {
    mProductionRegistry = pProductionRegistry;
  }

  /**
   * Get production registry, resolving it from the current request if not set.
   *
   * @return <code>TypeAndRepositoryRegistry</code> instance.
   */
  public TypeAndRepositoryRegistry getProductionRegistry()
  {
    // The registry is resolved from the current request on the first call and then cached. Later
    // calls do not need a request.
    if( mProductionRegistry == null ){
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      mProductionRegistry = (TypeAndRepositoryRegistry) request.resolveName( PRODUCTION_REGISTRY_PATH );
    }

    return mProductionRegistry;
  }

  /**
   * Check if a direct editting is used for current repository item.
   *
   * @param pEditorInfo Info associated with current string asset.
   * @return boolean value.
   */
  public boolean isEditingIsDirect( AssetEditorInfo pEditorInfo )
  {
    TypeAndRepositoryRegistry registry = getProductionRegistry();

    // Editing is direct only when the container path and type pair is listed in the production
    // registry. A missing registry means not direct.
    if( registry != null &&
        registry.isInRegistry( pEditorInfo.getAssetContainerPath(),
                               pEditorInfo.getAssetType() ) ){
      return true;
    }

    return false;
  }

  /**
   * Create an asset state object.
   *
   * @param pEditorInfo Info associated with current string asset.
   * @return <code>AssetState</code> instance.
   */
  public AssetState createAssetState( AssetEditorInfo pEditorInfo )
  {
    AssetState state = super.createAssetState( pEditorInfo );
    if( state == null ){
      return null;
    }

    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    if( assetWrapper == null ){
      return state;
    }

    Object asset = assetWrapper.getAsset();
    if( asset instanceof RepositoryItem ){
      RepositoryItem item = (RepositoryItem)asset;
      // The transient flag is only ever set here, never cleared.
      if(item.isTransient()){
        state.setTransient(true);
      }
      state.setPreviewImageURL( ServiceUtils.getPreviewImageURL( item ) );
    }

    return state;
  }

  /**
   * Check if current asset is locked
   * (and cannot be modified at this time).
   *
   * @param pEditorInfo info
   * @return <code>true</code> if asset is locked;
   *         <code>false</code> otherwise.
   */
  public boolean isLockedAsset( AssetEditorInfo pEditorInfo )
  {
    if( super.isLockedAsset( pEditorInfo ) ){
      return true;
    }

    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    return SecurityUtils.isReadonlyAsset( assetWrapper );
  }

  /**
   * Check if repository asset is editable.
   *
   * @param pEditorInfo info about data editor that controls this asset.
   * @return <code>true</code> if the asset editable data entry fields are read only;
   *         <code>false</code> otherwise.
   */
  public boolean isDataEditable( AssetEditorInfo pEditorInfo )
  {
    String containerPath = pEditorInfo.getAssetContainerPath();
    Repository repository = ServiceUtils.getRepositoryFromNameOrPath( containerPath );

    String typeName = pEditorInfo.getAssetType();
    List<String> types = new ArrayList<String>();
    types.add( typeName );

    // The single type is wrapped in a collection to match the ServiceUtils signature.
    return ServiceUtils.isDataEditable( repository, types );
  }

  /**
   * Get container name
   * ie: "My Content" in the header of the <code>AssetEditorInfo</code> iframe
   * <p>
   * For RepositoryItem imple we return the repository name if a display name
   * cannot be obtained from the view mapping.
   *
   * @param pEditorInfo info about the asset being edited.
   *
   * @return container name if known; <code>null</code> otherwise.
   */
  public String getContainerName( AssetEditorInfo pEditorInfo )
  {
    String name = super.getContainerName( pEditorInfo );
    if( name != null ){
      return name;
    }

    String containerPath = pEditorInfo.getAssetContainerPath();
    Repository repository = ServiceUtils.getRepositoryFromNameOrPath( containerPath );
    if( repository != null ){
      return repository.getRepositoryName();
    }

    return null;
  }

  /**
   * Get item type name
   * ie: "Video" in the header of the <code>AssetEditorInfo</code> iframe
   * and the "new" menu options in the <code>AssetManager</code>.
   * <p>
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return type name if known; <code>null</code> otherwise.
   */
  public String getTypeDisplayName( AssetEditorInfo pEditorInfo )
  {
    String typeDisplayName = super.getTypeDisplayName( pEditorInfo );
    if( typeDisplayName != null ){
      return typeDisplayName;
    }

    try{
      Repository repository = ServiceUtils.getRepositoryFromNameOrPath(pEditorInfo.getAssetContainerPath());
      RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(pEditorInfo.getAssetType());
      return AssetUtils.getRepositoryItemDescriptorDisplayName( itemDesc );
    }
    catch( RepositoryException re ){
      return null;
    } 

  }

  /**
   * Get item type name plural
   * ie: "Left Tab" in the header of the <code>AssetEditorInfo</code> iframe
   * in plural form.
   * <p>
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return plural type name if known; <code>null</code> otherwise.
   */
  public String getPluralTypeDisplayName( AssetEditorInfo pEditorInfo )
  {
    String pluralTypeDisplayName = super.getPluralTypeDisplayName( pEditorInfo );
    if( pluralTypeDisplayName != null ){
      return pluralTypeDisplayName;
    }

    try{
      Repository repository = ServiceUtils.getRepositoryFromNameOrPath(pEditorInfo.getAssetContainerPath());
      RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(pEditorInfo.getAssetType());
      // The secured descriptor is unwrapped because the plural name is read from
      // ItemDescriptorImpl. Only RepositoryException is mapped to null.
      if( itemDesc instanceof SecuredRepositoryObjectDescriptor ){
        itemDesc = ((SecuredRepositoryObjectDescriptor)itemDesc).getRawItemDescriptor();
      }

      return ((ItemDescriptorImpl)itemDesc).getPluralDisplayName();
    }
    catch( RepositoryException re ){
      return null;
    } 

  }
  /**
   * Get the display name to use when the user selects "New xxx" 
   * The string provided should be in lower case if that is the 
   * most appropriate for the language being used. 
   * <p>
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return custom new display name if known; <code>null</code> otherwise.
   */
  public String getNewDisplayName( AssetEditorInfo pEditorInfo )
  {
    String newDisplayName = super.getNewDisplayName( pEditorInfo );
    if( newDisplayName != null ){
      return newDisplayName;
    }

    try{
      Repository repository = ServiceUtils.getRepositoryFromNameOrPath(pEditorInfo.getAssetContainerPath());
      RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(pEditorInfo.getAssetType());
      // The secured descriptor is unwrapped for the same cast as in getPluralTypeDisplayName.
      if( itemDesc instanceof SecuredRepositoryObjectDescriptor ){
        itemDesc = ((SecuredRepositoryObjectDescriptor)itemDesc).getRawItemDescriptor();
      }

      return ((ItemDescriptorImpl)itemDesc).getNewDisplayName();
    }
    catch( RepositoryException re ){
      return null;
    } 

  }

  /**
   * Get Asset Family for repository item.
   * <p>
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return the Asset family.
   */
  public String getAssetFamily( AssetEditorInfo pEditorInfo )
  {
    String assetFamily = super.getAssetFamily( pEditorInfo );
    if (assetFamily != null) {
      return assetFamily;
    }
    
    return "RepositoryItem";
  }


  /**
   * Get last modified date/time for repository property.
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return last modified date/time in inner form,
   *         or <code>null</code> if last modified property isn't found.
   */
  public String getLastModifiedDate( AssetEditorInfo pEditorInfo )
  {
    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    if( assetWrapper == null ){
      return null;
    }

    Object asset = assetWrapper.getAsset();
    RepositoryItemDescriptor desc = null;
    if( asset instanceof RepositoryItem ){
      RepositoryItem item = (RepositoryItem)asset;
      try{
        // For secured items the original descriptor is used, so the ContentPropertyItemDescriptor
        // test below sees the underlying type.
        if(item instanceof GenericSecuredMutableRepositoryItem){
          desc = ((GenericSecuredMutableRepositoryItem)item).getOriginalItemDescriptor();
        }
        else{
          desc = item.getItemDescriptor();
        }
      }
      catch( RepositoryException e ){
        if( isLoggingError() ){
          logError( e );
        }
      }

      if(desc instanceof ContentPropertyItemDescriptor){
        RepositoryPropertyDescriptor propdesc =
          ((ContentPropertyItemDescriptor)desc).getLastModifiedProperty();
        if(propdesc != null){
          String lastModifiedPropertyName = propdesc.getName();
          // The last-modified property is expected to hold a Timestamp.
          Timestamp lastModifiedValue = (Timestamp)item.getPropertyValue(lastModifiedPropertyName);
          if(lastModifiedValue != null){
            return formatAccordingToLocale(lastModifiedValue);
          }
        }
      }
    }

    return null;
  }

  /**
   * Return the date in a locale format (for example, the "shortWith4DigitYear" DateFormat)
   * @param pDate the data to translate
   * @return a String representation of the date in a specific format
   */
  private String formatAccordingToLocale(Timestamp pDate)
  {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    LocaleTools localeTools = (LocaleTools)request.resolveName("/atg/core/i18n/LocaleTools");
    // The pattern is looked up under the key "shortWith4DigitYear" and combined with the user's
    // locale. A new SimpleDateFormat is built per call because instances hold mutable state.
    String datePattern = (String)localeTools.getUserFormattingLocaleHelper().getDateTimePatterns().get("shortWith4DigitYear");
    DateFormat dateFormat = new SimpleDateFormat(datePattern, ServletUtil.getUserLocale());
    return dateFormat.format(pDate);
  }

  /**
   * Return the version label of the <code>AssetVersion</code> for a versioned
   * <code>CurrentVersionItem</code> that has been selected and the version # of
   * the current version item. The version label is NULL if the asset does not
   * have any versions or branches under it. The version # is always present
   * for all <code>CurrentVersionItem</code>s. The two values are separated
   * by the ASSET_VERSION_VERSION_SEPARATOR delimiter.
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return asset version string or <code>null</code> if differenciation by
   *            asset version string cannot be made.
   */
  public String getAssetVersionString( AssetEditorInfo pEditorInfo )
  {
    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    if( assetWrapper == null ){
      return null;
    }

    Object asset = assetWrapper.getAsset();
    if(asset instanceof GenericSecuredMutableRepositoryItem){
      if( isLoggingDebug() ){
        logDebug( "Unwrapping secured asset." );
      }
      // The secured wrapper is unwrapped first so that the CurrentVersionItem test below sees the
      // underlying versioned item.
      asset = ((GenericSecuredMutableRepositoryItem)asset).getRepositoryItem();
    }

    if((asset instanceof CurrentVersionItem) && mVersionManager != null){
      // Versioned repository options...
      //
      CurrentVersionItem item = (CurrentVersionItem)asset;

      // Only versioned AssetIDs...
      //
      String assetVersionValue = null;
      try{
        VersionManagerURI assetURI = AssetUtils.createVersionManagerURI( item );
        AssetVersion av = mVersionManager.getAssetVersion( assetURI );
        assetVersionValue = av.getVersion().getVersionAsString();
        if( isLoggingDebug() ){
          logDebug( "Asset version value: " + assetVersionValue );
        }
      }
      catch( Exception e ){
        if( isLoggingError() ){
          logError( e );
        }
      }
      // If the version manager lookup fails or yields null, control falls through to the plain
      // RepositoryItem branch below. That branch returns only the version property, with no
      // separator.
      if( assetVersionValue != null ){
        String versionValue = ServiceUtils.getVersionPropertyVersion( item );
        if( versionValue == null ){
          if( isLoggingDebug() ){
            logDebug( "Version value is null." );
          }
          return null;
        }

        // The order matters: isAssetVersionConflict splits on the separator and reads index 0 as
        // the item version and index 1 as the asset version. For example, item version "2" and
        // asset version "5" give "2:5".
        String version = versionValue + ASSET_VERSION_VERSION_SEPARATOR + assetVersionValue;
        if( isLoggingDebug() ){
          logDebug( "Version: " + version );
        }
        return version;
      }
    }

    if( asset instanceof RepositoryItem ){
      // Extract version from the item...
      RepositoryItem item = (RepositoryItem)asset;
      String version = ServiceUtils.getVersionPropertyVersion( item );
      if( isLoggingDebug() ){
        logDebug( "Version: " + version );
      }
      return version;
    }

    return super.getAssetVersionString( pEditorInfo );
  }

  /**
   * Check to see if current asset has a version conflict.
   * The version conflict occurs if the stored version of the asset is different
   * from the original asset version; it indicates that the asset that the user
   * is looking at has been changed behind his back.
   *
   * @param pEditorInfo info about the assets type being edited.
   *
   * @return <code>true</code> if asset has a version conflict;
   *         <code>false</code> otherwise.
   */
  public boolean isAssetVersionConflict( AssetEditorInfo pEditorInfo )
  {
    String origVersionStr = pEditorInfo.getAssetVersionString();
    if( isLoggingDebug() ){
      logDebug( "Original version: " + origVersionStr );
    }

    String currentVersionStr = getAssetVersionString( pEditorInfo );
    if( isLoggingDebug() ){
      logDebug( "Current version: " + currentVersionStr );
    }

    AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
    // getAssetVersionString handles a null wrapper itself, so it is safe to call before this test.
    if( assetWrapper == null || origVersionStr == null || currentVersionStr == null ){
      // No conflict can be detected without both versions,
      // e.g. when the item is not yet created
      return false;
    }

    Object asset = assetWrapper.getAsset();
    if(asset instanceof GenericSecuredMutableRepositoryItem){
      asset = ((GenericSecuredMutableRepositoryItem)asset).getRepositoryItem();
    }
    if((asset instanceof CurrentVersionItem) && mVersionManager != null){
      String[] origVerSplit = StringUtils.splitStringAtString( origVersionStr, ASSET_VERSION_VERSION_SEPARATOR );
      String[] currentVerSplit = StringUtils.splitStringAtString( currentVersionStr, ASSET_VERSION_VERSION_SEPARATOR );
      // Version strings have the form "<item version>:<asset version>" (see
      // getAssetVersionString). When only the asset version part differs and the current item
      // version is "1", this is treated as a checkout with no edits. For example, original "1:4"
      // against current "1:5" is not a conflict, but "2:4" against "2:5" is.
      if(origVerSplit.length > 1 && currentVerSplit.length > 1 && !origVerSplit[1].equals( currentVerSplit[1] )){
        if( "1".equals( currentVerSplit[0] ) ){
          if( isLoggingDebug() ){
            logDebug( "Current version checked out only. No updates were made." );
          }
          return false;
        }
      }
    }

    if( !origVersionStr.equals( currentVersionStr ) ){
      if( isLoggingDebug() ){
        logDebug( "Version conflict exists." );
      }
      return true;
    }

    if( isLoggingDebug() ){
      logDebug( "No version conflict exists." );
    }

    return false;
  }

  /**
   * Does nothing for repository assets.
   *
   * @param pEditorInfo info about the assets type being edited.
   */
  public void clear( AssetEditorInfo pEditorInfo )
  {
  }

  /**
   * Create asset service info.
   * <p>
   * This implementation creates a <code>AssetServiceInfo</code> object.
   *
   * @return custom asset service info object.
   */
  public Object createAssetServiceData()
  {
    // doCreateAsset and doAddAsset cast the service data to AssetServiceInfo.
    return new AssetServiceInfo();
  }

  //*****************************************************************************
  //
  //                          Local path
  //                 (New local string collection path)
  //
  //*****************************************************************************

  //---------------------------------------------------------------------------
  // validateNewAsset/updateAsset
  //---------------------------------------------------------------------------

  /**
   * Validate asset updates/pre-create.
   * This is called during the validate call, but before processing the updates,
   * so we can do some preliminary checks.
   *
   * <p>
   * This implementation
   * - checks for uniqueness on the id property
   *   and adds errors if the check fails.
   * - checks for required properties
   *   and adds errors if they are not defined.
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates pre-process updates
   */
  public void preValidateNewAsset( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    // Both checks only add errors, and they run before any update is applied, so the item still
    // holds its old id.
    AssetWrapper wrapper = pEditorInfo.getAssetWrapper();
    checkForUniqueId( (RepositoryItem)wrapper.getAsset(), pUpdates );
    checkForRequiredProperties( pEditorInfo, pUpdates );
  }

  /**
   * Validate asset updates/pre-save.
   * This is called during the validate call, but before processing the updates,
   * so we can do some preliminary checks.
   *
   * <p>
   * This implementation
   * - checks for concurrent update errors for updates calls
   *   and adds errors if an update conflict is detected.
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates pre-process updates
   *
   * @see #preValidateNewAsset(AssetEditorInfo,Collection)
   */
  public void preValidateUpdateAsset( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    // The only pre-save check is for concurrent updates.
    checkForConcurrentUpdateError( pEditorInfo );
  }

  /**
   * Process asset updates/pre-save.
   * This is called during the save call to apply the actual updates.
   * <p>
   * This implementation
   * - iterates through the asset views calling the apply updates method on each
   *   service giving them the opportunity to process update information
   *   relevant to their display
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates assets view updates
   */
  public void doUpdateAsset( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    // Errors from earlier steps in the same call chain stop the update before anything is written.
    if( hasErrors() ){
      return;
    }
    try{
      RepositoryItem item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
      MutableRepository repository = (MutableRepository)item.getRepository();

      // The display name is captured before the views apply their updates, so a rename can be
      // detected below.
      String displayName = item.getItemDisplayName();
      boolean needToCallUpdateItem = updateAssetViews( pEditorInfo, pUpdates );

      if( hasErrors() ){
        return;
      }

      // A mutable copy is fetched and stamped with the last-modifying user before updateItem, so
      // the stamp is stored in the same write.
      if( needToCallUpdateItem ){
        MutableRepositoryItem mutableitem = repository.getItemForUpdate(
          item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName() );

        ServiceUtils.updateUserDetails( mutableitem, LAST_MODIFIED_USER_ATTR_NAME );

        repository.updateItem( mutableitem );
        // Transient items receive no success message.
        if(!mutableitem.isTransient()){
          String successMessage = AssetManagerResources.format( "repAssetService.updatedSuccessMessage",
              item.getItemDisplayName(), ServletUtil.getCurrentRequest() );
          addSuccessMessage( successMessage );
        }
      }

      // If the display name changed, report the display name property
      // as changed.
      //
      String newDisplayName = item.getItemDisplayName();
      // Outside a GSA descriptor the display-name property stays null and is reported as such. If
      // URI creation fails, the report is silently skipped.
      if( newDisplayName != null && !newDisplayName.equals( displayName ) ){
        try{
          String itemDisplayNameProperty = null;

          RepositoryItemDescriptor itemDesc = item.getItemDescriptor();
          if( itemDesc instanceof GenericSecuredRepositoryItemDescriptor ){
            itemDesc = ((GenericSecuredRepositoryItemDescriptor)itemDesc).getRawItemDescriptor();
          }

          if( itemDesc instanceof GSAItemDescriptor ){
             itemDisplayNameProperty = ((GSAItemDescriptor)itemDesc).getItemDisplayNameProperty();
          }

          addPropertyChanged( AssetUtils.createAssetURI( item ), itemDisplayNameProperty );
        }
        catch( AssetResolverException are ){
        }
      }
    }
    catch( RepositoryException e ){
      String error = AssetManagerResources.format( "repAssetService.errorUpdatingItem",
        ServletUtil.getCurrentRequest() );
      addError( error );
      if( isLoggingError() ){
        logError( e );
      }
    }
  }

  /**
   * Post process asset updates/post-save.
   * This is called during the save call to apply any post update processing.
   * <p>
   * This implementation
   * - processes any content property updates.
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates assets view updates
   *
   * @see atg.remote.assetmanager.common.service.ContentPropertyChangeUtility#updateContentPropertyItem(RepositoryItem item, List propertiesChanged)
   */
  public void postUpdateAsset( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    updateContentProperties( pEditorInfo );
  }

  //---------------------------------------------------------------------------
  // createAsset/addAsset/linkAsset
  //---------------------------------------------------------------------------

  /**
   * Process asset updates/pre-create.
   * This services method is called by the create page once it has selected
   * where to create the object.
   * We create/update the object here so the view services won't have to.
   *
   * <p>
   * - creates the item
   * - sets the item as the string in use.
   *
   * Subsequent calls:
   * - <code>loadViews</code>
   * - <code>applyAssetViewUpdates</code> ie: <code>doUpdateAsset</code>
   * - <code>saveViews</code> via <code>postUpdateAsset</code>
   * - <code>doAddAsset</code>
   * - <code>loadViews</code>
   *
   * @param pEditorInfo info about the edited asset
   * @param pContainerPath the destination container
   * @param pTypeName the type of new asset
   *
   * @param pParentAssetURI the asset uri of the parent item
   * @param pLinkPropertyName the link property name
   * @param pReverseLink if reverse link property
   */
  public void doCreateAsset( AssetEditorInfo pEditorInfo,
                             String pContainerPath,
                             String pTypeName,
                             String pParentAssetURI,
                             String pLinkPropertyName,
                             boolean pReverseLink )
  {
    MutableRepository repository = (MutableRepository)ServiceUtils.getRepositoryFromNameOrPath(pContainerPath);
    try {

      RepositoryItemDescriptor itemDescriptor = repository.getItemDescriptor(pTypeName);
      // The permission check comes before createItem, so no item is made for types that cannot be
      // created.
      if(!SecurityUtils.isCreatableType(itemDescriptor)){
        String noPermissionError = AssetManagerResources.format( "repAssetService.createPermissionDenied",
            ServletUtil.getCurrentRequest() );
        addError(noPermissionError);
        return;
      }

      // The item is only created here. It is added to the repository later, in doAddAsset.
      MutableRepositoryItem item = repository.createItem(pTypeName);
      ServiceUtils.updateUserDetails(item, CREATE_USER_ATTR_NAME);
      ServiceUtils.updateUserDetails(item, LAST_MODIFIED_USER_ATTR_NAME);
      String uri = AssetUtils.createAssetURI(item);
      pEditorInfo.setAssetWrapper(new RepositoryAssetWrapper(item, uri));
      // The link details are kept in the service data for doAddAsset and doLinkAsset. The cast
      // relies on createAssetServiceData producing an AssetServiceInfo.
      AssetServiceInfo assetInfo = (AssetServiceInfo)pEditorInfo.getAssetServiceData();
      assetInfo.setParentAssetURI(pParentAssetURI);
      assetInfo.setLinkPropertyName(pLinkPropertyName);
      assetInfo.setReverseLink( pReverseLink);

      // if this is a reverse link then need to set the value of the current item
      // on the linked item.
      //
      if(pReverseLink){
        linkAsset( pEditorInfo );
        // We cannot add a changed value for the parent here
        // because at the time this is called in the case of a reverse
        // link the item has not been added yet.
      }
    }
    catch (Exception e) {
      String error = AssetManagerResources.format( "repAssetService.errorCreatingItemOfType",
          pTypeName, ServletUtil.getCurrentRequest() );
      addError( error );
      if( isLoggingError() ){
        logError( e );
      }

    }

  }

  /**
   * Process asset updates/pre-create.
   * This services method is called by the add page once it has selected
   * where to add the object.
   * We add the object here so the view services won't have to.
   *
   * <p>
   * This implementation
   * - checks if a new id has been specified, creates the item using that id and sets the item as the string in use.
   * - checks if a property is empty on creation with an eye to warn on that event
   * - applies asset view updates
   * - processes any content property changes
   * - adds the item to the repository
   * - sets the item as the string in use
   *
   * Subsequent calls (string in use at this point is an item, not a string item):
   * - <code>loadViews</code>
   * - <code>linkAsset</code>
   *
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates pre-process updates
   *
   */
  public void doAddAsset( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    if( hasErrors() ){
      return;
    }

    RepositoryItem item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
    Repository repository = item.getRepository();

    try{
      MutableRepositoryItem mutableItem;

      if( item instanceof MutableRepositoryItem ){
      // This only gets executed with unsecured repositories
        mutableItem = (MutableRepositoryItem)item;
      } 
      else{
        // This only gets executed with secured repositories 
        if( !(repository instanceof MutableRepository) ){
            throw new RepositoryException( AssetManagerResources.format( "repAssetService.assetNotMutable",
                ServletUtil.getCurrentRequest() ) );
        }
        
        MutableRepository mutableRepository = (MutableRepository)repository;
        mutableItem = mutableRepository.getItemForUpdate( item.getRepositoryId(),
                                                       item.getItemDescriptor().getItemDescriptorName() );
      }

      MutableRepository mutableRepository = (MutableRepository)repository;

      // The add process requires that we create the item to add 
      // prior to updating the property values required for the add
      // process to work
      // First -- find out if the id was modified
      String id = (String)findRepositoryPropertyValueFromUpdates( pUpdates, ID_PROPERTY_NAME );
      // The id cannot be set in place, so a copy is made under the new id. The wrapper is swapped
      // before updateAssetViews runs, so the views write their values onto the copy.
      if(id != null && !id.equals(mutableItem.getRepositoryId())){
        if(isLoggingDebug()){
          logDebug("USING NEW ID: " + id);
        }
        // if so then create a new item with the new id
        // holding the existing item's property values.
        //
        mutableItem = copyItemWithNewId( id, mutableItem );
        String uri = AssetUtils.createAssetURI(mutableItem);
        pEditorInfo.setAssetWrapper(new RepositoryAssetWrapper(mutableItem, uri));
      }

      // Check to see if any of the properties on the item are empty and 
      // should have been set, if they are then add a warning.
      checkForPropertyEmptyOnCreate(item, pUpdates);
  
      // Second -- Give the UI controllers the opportunity to set any properties
      //           on the item
      updateAssetViews( pEditorInfo, pUpdates );
      
      // Third -- Tell the ContentControllers to update their properties directly 
      //          using the seters set by the updateAssetViews
      updateContentProperties( pEditorInfo );

      // The item is not added if the views or the content-property step reported any error.
      if(hasErrors()){
        return;
      }

      // Now add the item.
      RepositoryItem addedItem = mutableRepository.addItem( mutableItem );
      String uri = AssetUtils.createAssetURI( addedItem );
      pEditorInfo.setAssetWrapper( new RepositoryAssetWrapper(addedItem, uri) );

      // Link the added item and report the link property change
      // against the correct item.
      AssetServiceInfo assetInfo = (AssetServiceInfo)pEditorInfo.getAssetServiceData();
      if( assetInfo != null){
        String parentAssetURI = assetInfo.getParentAssetURI();
        String linkPropertyName = assetInfo.getLinkPropertyName(); 
        boolean reverseLink = assetInfo.getReverseLink();
        
        // A forward link can only be set once the item exists, so it is done after addItem. A
        // reverse link was already set on the item in doCreateAsset, so only the property change
        // is reported, and it is reported against the new item's URI.
        if(!reverseLink){
          // Link item to parent.
          linkAsset(pEditorInfo);
          addPropertyChanged( parentAssetURI, linkPropertyName );
        } else {
          addPropertyChanged( uri, linkPropertyName );
        }

        // The link fields are cleared so that a later doLinkAsset call stops at its null check and
        // does not link the same item a second time.
        assetInfo.setParentAssetURI( null );
        assetInfo.setLinkPropertyName( null );
        assetInfo.setReverseLink( false );
      }
      addChangeDetails( uri, true, false, false );

      // Notify success.
      String successMessage = AssetManagerResources.format( "repAssetService.createdSuccessMessage",
          mutableItem.getItemDisplayName(), ServletUtil.getCurrentRequest() );
      addSuccessMessage( successMessage );
    }
    catch(Exception e){
      String error = AssetManagerResources.format( "repAssetService.errorUpdatingItem",
        ServletUtil.getCurrentRequest() );
      addError( error );
      if( isLoggingError() ){
        logError( e );
      }
    }
  }

  /**
   * Link created item to parent/pre-create.
   * This services method is called by the add page after it has added
   * the object to the appropriate container.
   * We setup the linkage here so the views won't have to.
   *
   * <p>
   * - sets the appropriate link on the parent item property,
   *   or on the item itself for a reverse link.
   *
   * Subsequent calls:
   * - <code>loadViews</code>
   * - ....
   *
   * @param pEditorInfo info about the edited asset
   *
   * @see #doAddAsset( AssetEditorInfo pEditorInfo, Collection pUpdates );
   */
  public void doLinkAsset(AssetEditorInfo pEditorInfo)
  {
    if( hasErrors() ){
      return;
    }

    if(isLoggingDebug()){
      logDebug("doLinkAsset");
    }

    AssetServiceInfo assetInfo = (AssetServiceInfo)pEditorInfo.getAssetServiceData();
    if(assetInfo == null){
      return;
    }

    String parentAssetURI = assetInfo.getParentAssetURI();
    String linkPropertyName = assetInfo.getLinkPropertyName();
    boolean reverseLink = assetInfo.getReverseLink();
    
    // There is nothing to link unless both a parent URI and a link property were recorded at
    // create time.
    if( parentAssetURI == null || linkPropertyName == null ){
      return;
    }
    MutableRepositoryItem item = (MutableRepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
    MutableRepository repository = (MutableRepository)item.getRepository();

    RepositoryItem parentItem = null;

    // Resolve the parent item to link to.
    //
    try{
      // If resolution fails, parentItem stays null and the error below is reported instead.
      AssetWrapper parentWrapper = AssetUtils.getAssetResolver().resolveAsset(parentAssetURI);
      parentItem = ServiceUtils.getAssetRepositoryItem( parentWrapper );
    }
    catch ( AssetResolverException are ){
      if( isLoggingError() ){
        logDebug("unable to resolve "+parentAssetURI+" "+are);
      }
    }
    if( parentItem == null ){
      addError( AssetManagerResources.format( "repAssetService.errorFindingLinkParent",
        ServletUtil.getCurrentRequest() ) );
      return;
    }

    try{
 
      // A reverse link sets the parent on the item's own property.
      if(reverseLink){
        if(isLoggingDebug()){
          logDebug("doLinkAsset: reverseLink setting parentItem " + parentItem);
        }
        // Reverse link: the link is written on the new item's own property. For multi-valued
        // properties the parent is appended to the collection returned by getPropertyValue and no
        // setter is called. Values that are not a Collection are left unchanged.
        DynamicPropertyDescriptor propDesc = item.getItemDescriptor().getPropertyDescriptor(linkPropertyName);
        if( propDesc.isMultiValued() ){
          // rather than set the property just add to the existing property if it exists
          Class compType = propDesc.getComponentPropertyType();
          Object childPropValue = item.getPropertyValue(linkPropertyName);
          if(isLoggingDebug()){
            logDebug("doLinkAsset: multiValued + " + childPropValue);
          }
          if(childPropValue instanceof Collection ){
            // String components receive the parent's repository id. When multi-item-type
            // memberships are enabled, they instead receive the site membership string of the
            // parent. Non-string components receive the parent item itself.
            if( String.class.isAssignableFrom( compType ) ){
              // String or Site Aware String
              if (SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()) {
                try {
                  String prefixSiteIds = SiteMembershipManager.getSiteMembershipManager().
                                                                  getSiteMembership(parentItem);
                  ((Collection)childPropValue).add(prefixSiteIds);
                }
                catch(SiteContextException ex) {
                  String error = AssetManagerResources.format( "repAssetService.errorLinkingItem",
                                       ServletUtil.getCurrentRequest() );
                  addError( error );
                  if( isLoggingError() ){
                    logError( ex );
                  } 
                }
              } else {
                ((Collection)childPropValue).add(parentItem.getRepositoryId());
              }
            }
            else{
              ((Collection)childPropValue).add(parentItem);
            }
          }
        }
        else{
          if( String.class.isAssignableFrom( propDesc.getPropertyType() ) ){
            item.setPropertyValue(linkPropertyName, parentItem.getRepositoryId());
          }
          else{
            item.setPropertyValue(linkPropertyName, parentItem);
          }
        }
        repository.updateItem(item);
      }
      else{
        // not a reverse link so need to get the item to link to and set the value
        //
        DynamicPropertyDescriptor propDesc = parentItem.getItemDescriptor().getPropertyDescriptor(linkPropertyName);
        // Forward link: the link is written on the parent. The collection branch appends to the
        // value read from parentItem and sets nothing on the mutable copy. Only the array and
        // single-valued branches call setPropertyValue on mutableParentItem.
        MutableRepositoryItem mutableParentItem = RepositoryUtils.getMutableRepositoryItem(parentItem);
        // Get the property descriptor and check
        if( propDesc.isMultiValued() ){
          // rather than set the property just add to the existing property if it exists
          Class compType = propDesc.getComponentPropertyType();
          Object childPropValue = parentItem.getPropertyValue(linkPropertyName);
          if(isLoggingDebug()){
            logDebug("doLinkAsset: multiValued + " + childPropValue);
          }
          if(childPropValue instanceof Collection){
            if( String.class.isAssignableFrom( compType ) ){
              ((Collection)childPropValue).add(item.getRepositoryId());
            }
            else{
              ((Collection)childPropValue).add(item);
            }
          }
           /* Add the item to an array property */
          else if(childPropValue instanceof RepositoryItem[]){
            // Arrays cannot grow, so a new array one slot longer is built with the item appended
            // last. For example, 3 entries become 4.
            RepositoryItem[] oldArray = (RepositoryItem[])childPropValue;
            List<RepositoryItem> list = Arrays.asList(oldArray);
            // Arrays.asList returns a fixed-size list, so copy into a modifiable one
            ArrayList<RepositoryItem> modifiableList = new ArrayList<RepositoryItem>();
            modifiableList.addAll(list);
            modifiableList.add(item);
            // Copy back to modifiedArray
            RepositoryItem[] modifiedArray = new RepositoryItem[modifiableList.size()];
            ListIterator<RepositoryItem> listIter = modifiableList.listIterator();
            int index = 0;
              while (listIter.hasNext()) {
                RepositoryItem ri = listIter.next();
                modifiedArray[index++] = ri;
          }
          mutableParentItem.setPropertyValue(linkPropertyName, modifiedArray);
        }
        }
        else{ // Just set the value into the single valued property in the mutable repository item
          if(isLoggingDebug()){
            logDebug("doLinkAsset: singleValued ");
          }
          mutableParentItem.setPropertyValue(linkPropertyName, item);
      }
        // The parent may live in a different repository from the child, so it is updated through
        // its own repository.
        MutableRepository parentRepository = (MutableRepository)mutableParentItem.getRepository();
        parentRepository.updateItem(mutableParentItem);
      }
    }
    catch(RepositoryException re){
      String error = AssetManagerResources.format( "repAssetService.errorLinkingItem",
        ServletUtil.getCurrentRequest() );
      addError( error );
      if( isLoggingError() ){
        logError( re );
      }
    }
  }

  //---------------------------------------------------------------------------
  // item processing helpers
  //---------------------------------------------------------------------------

  /**
   * Update the content properties for the given asset.
   *
   * @param pEditorInfo info about the edited asset.
   */
  protected void updateContentProperties( AssetEditorInfo pEditorInfo )
  {
    if( hasErrors() ){
      return;
    }
    try{
      // Changed properties recorded for this asset URI are passed on. Null is passed when none
      // were recorded.
      RepositoryItem item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
      String assetURI = AssetUtils.createAssetURI( item );

      Map assetChangeDetailsMap = getAssetChangeDetailsMap();
      AssetChangeDetails assetChangeDetails =
        (AssetChangeDetails)assetChangeDetailsMap.get( assetURI );

      List propertyList = null;
      if( assetChangeDetails != null ){
        propertyList = assetChangeDetails.getPropertiesChanged();
      }

      ContentPropertyChangeUtility.updateContentPropertyItem(item, propertyList);
    }
    catch(Exception e){
      String error = AssetManagerResources.format( "repAssetService.errorUpdatingContentProperty",
        ServletUtil.getCurrentRequest() );
      addError( error );
      if( isLoggingError() ){
        logError( e );
      }
    }
  }

  /**
   * Recreate an item with same properties but new Id.
   *
   * @param pId new ID
   * @param pItemToCopy mutable repository item
   * @return new mutable repository item
   *
   * @throws RepositoryException if it could not be accessed for update.
   */
  protected MutableRepositoryItem copyItemWithNewId( String pId, MutableRepositoryItem pItemToCopy )
    throws RepositoryException
  {
    // The copy is created in the same repository with the same descriptor but is not added there.
    // Properties named $id, id properties, non-writable properties and null values are skipped.
    MutableRepositoryItem newItem = ((MutableRepository)pItemToCopy.getRepository()).createItem( pId, pItemToCopy.getItemDescriptor().getItemDescriptorName() );
    DynamicPropertyDescriptor[] properties = pItemToCopy.getItemDescriptor().getPropertyDescriptors();

    for( DynamicPropertyDescriptor property : properties ){
      if( ID_PROPERTY_NAME.equals( property.getName() ) ){
        continue;
      }

      Object newValue = pItemToCopy.getPropertyValue( property.getName() );
      boolean isIsProperty = false;
      if( property instanceof RepositoryPropertyDescriptor ){
        isIsProperty = ((RepositoryPropertyDescriptor)property).isIdProperty();
      }

      if( newValue != null && property.isWritable() && !isIsProperty ){
        newItem.setPropertyValue( property.getName(), newValue );
      }
    }

    return newItem;
  }

  //---------------------------------------------------------------------------
  // private methods
  //---------------------------------------------------------------------------

  /**
   * Update the asset views based on user input from the tabs.
   * Gives each of the registered services the opportunity to apply
   * their updates based on any relevant information found in the
   * passed in updates.
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates pre-process updates
   */
  private boolean updateAssetViews( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    boolean needToCallUpdateItem = false;

    if( pUpdates != null ) {
      Iterator iter = pUpdates.iterator();
      while( iter.hasNext() ) {
        AssetViewUpdate update = (AssetViewUpdate)iter.next();
        // Each update is routed to the view service registered under the update's id.
        AssetViewService assetViewService = pEditorInfo.getAssetViewService( update.getId() );

        // Errors and success messages are copied up only from views that return false. A single
        // true from any view makes doUpdateAsset write the item.
        boolean tabNeedToCallUpdateItem = assetViewService.applyAssetViewUpdate( pEditorInfo, update );
        if( tabNeedToCallUpdateItem ){
          needToCallUpdateItem = true;
        }
        else{
          if( assetViewService.hasErrors() ){
            for(MessageInfo error : assetViewService.getErrors()){
              addError( error );
            }
          }
          if( assetViewService.hasSuccessMessages() ){
            for(MessageInfo message : assetViewService.getSuccessMessages()){
              addSuccessMessage( message );
            }
          }
        }
      }
    }
    return needToCallUpdateItem;
  }

  /**
   * Check for concurrent update error.
   *
   * @param pEditorInfo info about the assets type being edited.
   */
  private void checkForConcurrentUpdateError( AssetEditorInfo pEditorInfo )
  {
    Object asset = pEditorInfo.getAssetWrapper().getAsset();
    if( asset instanceof RepositoryItem ){
      RepositoryItem item = (RepositoryItem)asset;
      // A transient item has no stored version to conflict with.
      if(item.isTransient()){
        return;
      }
      if( isAssetVersionConflict( pEditorInfo ) ){
        String error = AssetManagerResources.format( "repAssetService.concurrentUpdateError",
              new Object[]{pEditorInfo.getAssetWrapper().getDisplayName(),
                     pEditorInfo.getAssetWrapper().getId()},
              ServletUtil.getCurrentRequest() );
        addError( error );
      }
    }
  }

  /**
   * Check for item id uniqueness.
   *
   * @param pItem repository item
   * @param pUpdates pre-process updates
   */
  private void checkForUniqueId( RepositoryItem pItem, Collection pUpdates )
  {
    // Check for duplicate ids if or after the id has been changed.
    // During ADD and CREATE operations it safe to simply get the
    // id value at this point because the "set it to the new value" update
    // has not yet been applied.
    //
    try{
      Iterator iter = pUpdates.iterator();
      boolean notfound = true;
      while( iter.hasNext() ){
        Object obj = iter.next();
        if( obj instanceof PropertyEditorAssetViewUpdate ){
          Collection<PropertyUpdate> updates = ((PropertyEditorAssetViewUpdate)obj).getPropertyUpdates();
          Iterator<PropertyUpdate> propIter = updates.iterator();
          while( propIter.hasNext() ){
            PropertyUpdate update = propIter.next();
            // The new id is checked against an existing item of the same type. A transient match
            // does not count. The first duplicate found adds one error and ends the check.
            if( ID_PROPERTY_NAME.equals( update.getPropertyName() ) ){
              RepositoryItem item = pItem.getRepository().getItem( (String)update.getPropertyValue(),
                  pItem.getItemDescriptor().getItemDescriptorName() );
              if( item != null && !item.isTransient() ){
                String error = AssetManagerResources.format( "repAssetService.uniqueIdProp",
                  ServletUtil.getCurrentRequest() );
                addError( update.getPropertyName(), error );
                return;
              }
            }
          }
        }
      }
    }
    catch(RepositoryException e){
      // A lookup failure is only logged. No validation error is added, so validation passes.
      if( isLoggingError() ){
        logError( e );
      }
    }
  }

  /**
   * Check if the required properties are filled in.
   *
   * @param pEditorInfo info about the edited asset
   * @param pUpdates pre-process updates
   */
  private void checkForRequiredProperties( AssetEditorInfo pEditorInfo, Collection pUpdates )
  {
    try{
      RepositoryItem item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
      DynamicPropertyDescriptor[] pdescs = item.getItemDescriptor().getPropertyDescriptors();
      for( int i = 0; i < pdescs.length; i++ ){
        String propName = pdescs[i].getName();
        boolean required = ServiceUtils.isPropertyUIRequired(pdescs[i]) ||
                          ServiceUtils.isPropertyRequiredInViewMapping(item.getItemDescriptor(),
                                                                       pEditorInfo.getItemMapping(),propName);

        // Multi valued should always get a check.
        //
        boolean isMultiValued = false;
        if( pdescs[i] instanceof RepositoryPropertyDescriptor ){
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)pdescs[i];
          isMultiValued = rpd.isMultiValued();
        }

        // Required single-valued properties with a default value are skipped. Multi-valued ones
        // are always checked.
        if( required && (isMultiValued || !hasDefaultValue( pdescs[i] ) ) ){
          Iterator iter = pUpdates.iterator();
          boolean notfound = true;
          // The first update carrying this property name decides the result: a null value is an
          // error, and any other value passes.
          while( iter.hasNext() && notfound ){
            Object obj = iter.next();
            if( obj instanceof PropertyEditorAssetViewUpdate ){
              Collection<PropertyUpdate> updates = ((PropertyEditorAssetViewUpdate)obj).getPropertyUpdates();
              Iterator<PropertyUpdate> propIter = updates.iterator();
              while( propIter.hasNext() && notfound ){
                PropertyUpdate update = propIter.next();
                if( update.getPropertyName().equals( propName ) ){
                  Object value = update.getPropertyValue();
                  if( value == null ){
                    String error = AssetManagerResources.format( "repAssetService.missingRequiredProp",
                      ServletUtil.getCurrentRequest() );
                    addError( propName, ServiceUtils.getPropertyDisplayName(pdescs[i]), error );
                  }
                  notfound = false;
                }
              }
            }
            else{
              // Each update that is not a property-editor update adds this error once for every
              // required property checked.
              addError( propName, "system does not understand update class "+obj.getClass().getName());
            }
          }
          // If we did not find a new value, check the item's current value;
          // a null value or an empty collection is an error.
          //
          if( notfound ){
            // With no update present, the item's current value is used instead. Null or an empty
            // collection is an error; an empty string is not.
            Object val = item.getPropertyValue( propName );
            if( val == null ){
              String error = AssetManagerResources.format( "repAssetService.missingRequiredProp",
                ServletUtil.getCurrentRequest() );
              addError( propName, ServiceUtils.getPropertyDisplayName(pdescs[i]), error );
            } else if( val instanceof Collection && ((Collection)val).isEmpty() ) {
              String error = AssetManagerResources.format( "repAssetService.missingRequiredProp",
                ServletUtil.getCurrentRequest() );
              addError( propName, ServiceUtils.getPropertyDisplayName(pdescs[i]), error );
            }
          }
        }
      }
    }
    catch(RepositoryException e){
      if( isLoggingError() ){
        logError( e );
      }
    }
  }

  /**
   * Check if repository property has default value.
   *
   * @param pDescriptor property descriptor
   * @return <code>true</code> if repository property has default value;
   *         <code>false</code> otherwise.
   */
  private boolean hasDefaultValue( DynamicPropertyDescriptor pDescriptor )
  {
    // Note that if the defaultValueDefinition attribute is set in the GSA
    // CONF file, it is ignored since it doesn't have a set defaultValue.  So, this method
    // won't realize that the field has a default value and will return false
    // when isRequired() returns true, thus returning an error.
    //
    if( pDescriptor instanceof RepositoryPropertyDescriptor &&
        ((RepositoryPropertyDescriptor)pDescriptor).getDefaultValue() != null ){
      return true;
    }
    return false;
  }

  /**
   * Walk through the updates for the Repository Property value with the 
   * given property Name.
   *
   */
  private Object findRepositoryPropertyValueFromUpdates( Collection pUpdates, String pPropertyName ){
  
    if(pUpdates != null)
    {
      Iterator iter = pUpdates.iterator();
      while( iter.hasNext() ) {
        AssetViewUpdate viewUpdate = (AssetViewUpdate)iter.next();
        if( viewUpdate instanceof PropertyEditorAssetViewUpdate ){
          PropertyEditorAssetViewUpdate propertyEditorViewUpdate = (PropertyEditorAssetViewUpdate)viewUpdate;

          Collection<PropertyUpdate> propertyUpdates = propertyEditorViewUpdate.getPropertyUpdates();
          if(propertyUpdates != null){
            Iterator<PropertyUpdate> propertyIter = propertyUpdates.iterator();
            while( propertyIter.hasNext() ){
              PropertyUpdate propertyUpdate = propertyIter.next();
              // Within each update an exact name match is tested before the synthetic hook. The
              // first hit across all updates wins. Every element is cast to AssetViewUpdate.
              if(pPropertyName.equals(propertyUpdate.getPropertyName())){
                return propertyUpdate.getPropertyValue();
              }
              // Allow a sub-class to make some additional decision about the property name they
              // are looking for.
              Object syntheticPropertyValue = getSyntheticPropertyValue( propertyUpdate, pPropertyName );
              if(syntheticPropertyValue != null){
                return syntheticPropertyValue;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Hook for subclasses; null means "no match". A non-null return ends the search in
   * findRepositoryPropertyValueFromUpdates.
   */
  protected Object getSyntheticPropertyValue( PropertyUpdate pPropertyUpdate, String pPropertyName) {
    return null;
  }
  
  /**
   * Check to see if the given property has a value when updates are applied.
   * If not give a warning.
   */
  private void checkForPropertyEmptyOnCreate(RepositoryItem pItem, Collection pUpdates)
    throws RepositoryException
  {

    // The descriptor attribute names the single property to watch. If the attribute is absent, no
    // warning is ever raised.
    String warnIfPropertyName = (String)pItem.getItemDescriptor().getBeanDescriptor().getValue(UIWARN_IFEMPTY_ONCREATE);
    if(warnIfPropertyName == null){
      return;
    }
    
    // Check to see if that property is filled in
    // return the property value if filled in, null if not...
    Object propertyValue = findRepositoryPropertyValueFromUpdates( pUpdates, warnIfPropertyName);
    
    // If a warning resource bundle and warning resource are specified in the GSA file,
    // read the bundle value and place it upon a warning.
    String warningResourceKeyValue = (String)pItem.getItemDescriptor().getBeanDescriptor().getValue(UIWARN_IFEMPTY_ONCREATE_RESOURCE);

    // Use this text constant for the default warning.
    String defaultWarningMessage = AssetManagerResources.format("RepositoryAssetServiceImpl.error.defaultWarningMessage", warnIfPropertyName);
    
    // Warning text specified directly in the item descriptor.
    String warningMessageFromRepository = (String)pItem.getItemDescriptor().getBeanDescriptor().getValue(UIWARN_IFEMPTY_ONCREATE_TEXT);

    // Only a warning is raised, so the add still goes ahead. Message priority: first the resource
    // key, looked up in the bundle named by the descriptor's "resourceBundle" attribute; then
    // literal text set on the descriptor; then the default message. "Empty" means the property is
    // absent from the updates or updated to null; the item's current value is not consulted.
    if(propertyValue == null){
      if(warningResourceKeyValue != null && warningResourceKeyValue.length() > 0){
        
        String repositoryResourceBundleName = (String)pItem.getItemDescriptor().getBeanDescriptor().getValue("resourceBundle");
        Locale locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
        ResourceBundle resourceBundle = ResourceUtils.getBundle(repositoryResourceBundleName, locale);
        String warningMessageFromResourceBundle = ResourceUtils.getMsgResource(warningResourceKeyValue, repositoryResourceBundleName, resourceBundle, warnIfPropertyName);
        addWarning(warningMessageFromResourceBundle);
      }
      else  if (warningMessageFromRepository != null)
      {
        addWarning(warningMessageFromRepository);
      }
      else
      {
        addWarning(defaultWarningMessage);
      }
    }
  }

}
