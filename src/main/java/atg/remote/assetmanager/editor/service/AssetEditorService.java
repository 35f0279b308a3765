package atg.remote.assetmanager.editor.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ApplicationInfo;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.remote.assetmanager.editor.model.AssetEditorReturnState;
import atg.remote.assetmanager.editor.model.AssetEditorState;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.multiedit.service.Bucket;
import atg.remote.assetmanager.multiedit.service.MultiEditBackgroundable;
import atg.remote.assetmanager.multiedit.service.MultiEditBucketService;
import atg.remote.assetmanager.workbench.service.WorkbenchService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.security.PermissionDeniedException;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.web.util.AssetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Nucleus service behind the remote asset editor. Per-editor state lives in the session's
 * current ApplicationInfo as an AssetEditorInfo keyed by the workbench UID. Each operation looks
 * that info up, delegates to its AssetService or RepositoryAssetPropertyService, and turns the
 * messages those services collect into error, warning, information and success states.
 */
public class AssetEditorService extends GenericService {

	public static String            CLASS_VERSION    = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetEditorService.java#5 $$Change: 1190177 $";

	public static final String OVERRIDE_VIEW_SERVICE_KEY = "OverrideViewServiceKey";

	private String mOverrideAssetViewService = null;

	public void setOverrideAssetViewService(String pOverrideAssetViewService) {
		mOverrideAssetViewService = pOverrideAssetViewService;
	}

	public String getOverrideAssetViewService() {
		return mOverrideAssetViewService;
	}
	
	/**
	 * -1 is the unset default. It is handed to the multi-edit backgroundable unchanged.
	 */
	private int mMultiEditTransactionBatchSize = -1;
	
	public void setMultiEditTransactionBatchSize(int pMultiEditTransactionBatchSize) {
		mMultiEditTransactionBatchSize = pMultiEditTransactionBatchSize;
	}
	
	public int getMultiEditTransactionBatchSize() {
		return mMultiEditTransactionBatchSize;
	}
	
	/**
	 * Debug latency before most editor calls, applied as 1000 * seconds milliseconds. For example,
	 * 3 sleeps 3000 ms. 0 or less disables it.
	 */
	private int mDelaySeconds = 0;
	public void setDelaySeconds(int pDelaySeconds) {
		mDelaySeconds = pDelaySeconds;
	}
	public int getDelaySeconds() {
		return mDelaySeconds;
	}
	
	/**
	 * The same kind of delay for most collection-property calls. updateCollectionPropertyValue and
	 * updateCollectionProperty never sleep.
	 */
	private int mCollectionDelaySeconds =  0;
	public void setCollectionDelaySeconds(int pCollectionDelaySeconds) {
		mCollectionDelaySeconds = pCollectionDelaySeconds;
	}
	public int getCollectionDelaySeconds() {
		return mCollectionDelaySeconds;
	}
	WorkbenchService mWorkbenchService;

	public WorkbenchService getWorkbenchService() {
		return mWorkbenchService;
	}

	public void setWorkbenchService(WorkbenchService pWorkbenchService) {
		mWorkbenchService = pWorkbenchService;
	}

	/**
	 * Returns an AssetEditorReturnState which contains AssetEditorState for a specified MultiEdit repository
	 * 
	 * @param pUID
	 * @param pRepositoryPathOrName
	 * @param pAssetType
	 * @return  AssetEditorReturnState AssetEditorState for the specified MultiEdit Repository and Item Type
	 * @exception RemoteOperationException
	 */
	public AssetEditorReturnState getMultiEditAsset(String pUID, String pRepositoryPathOrName, String pAssetType) throws RemoteOperationException {
		Repository rep = ServiceUtils.getRepositoryFromNameOrPath(pRepositoryPathOrName);
		// The resolved repository must be a Nucleus GenericService, because its absolute component
		// path is what gets stored as the container path.
		String repositoryPath = ((GenericService) rep).getAbsoluteName();

		AssetEditorReturnState returnState = new AssetEditorReturnState();
		
		// create multi edit editor info
		MultiEditEditorInfo editorInfo = createMultiEditEditorInfo(pUID, repositoryPath, pAssetType, null);
		
		// create asset editor state
		AssetEditorState state = AssetEditorStateFactory.createAssetEditorState(editorInfo);

		// set return state
		returnState.setAssetEditorState(state);

		// save asset editor info
        replaceAssetEditorInfo(pUID, editorInfo);
		return returnState;
	}
	
	/**
	* Get the property editor state for the specified asset.
	* 
	* @param pUID An asset editor UID assigned by the workbench.
	* @param pAssetURI String A String representing a reference to the asset being edited.
	*
	* @return atg.remote.assetmanager.editor.model.AssetEditorReturnState An AssetEditorReturnState which contains an 
	* AssetEditorState for the asset, or an error state.
	* 
	* @exception RemoteOperationException
	*/

	public AssetEditorReturnState getAsset(String pUID, String pAssetURI) throws RemoteOperationException {
		return getAsset(pUID, pAssetURI, null);
	}

	public AssetEditorReturnState getAsset(String pUID, String pAssetURI, String pMapMode) throws RemoteOperationException {
		try {
			if (getDelaySeconds() > 0)
				Thread.sleep(1000 * getDelaySeconds());
			if (isLoggingDebug())
				logDebug("getAsset: assetURI=" + pAssetURI + " UID=" + pUID);
			List<MessageInfo>   errorInfos     = null;
			AssetEditorReturnState returnState   = new AssetEditorReturnState();
			AssetWrapper       asset           = null;
			AssetEditorInfo    editorInfo      = null;

			// If asset URI is not specified then we can get the URI from
			// the editor info for this UID.
			boolean assetFoundInSession = false;
			// With no URI from the client, the editor reopens whatever asset this UID last showed.
			// That session info is then reused below instead of being rebuilt.
			if((pAssetURI == null) || (pAssetURI.length() == 0)){
				editorInfo = findEditorInfo(pUID);
				if(editorInfo != null) {
					pAssetURI = editorInfo.getAssetWrapper().geturi();

					if(isLoggingDebug())
						logDebug("AssetEditorInfo found for AssetEditor with UID: " + pUID + " and assetURI: " + pAssetURI);
				}

				// Nothing to show. Both states are null, so the client gets a blank editor rather
				// than an error.
				if((pAssetURI == null) || (pAssetURI.length() == 0)) {
					returnState.setAssetEditorState(null);
					returnState.setErrorState(null);
					return returnState;
				}
				
				// Remembered so that a session asset that no longer resolves clears the stale
				// entry instead of reporting an error.
				assetFoundInSession = true;
			}

			// get an instance of the asset for the specified URI
			try
			{
				asset = AssetUtils.getAssetResolver().resolveAsset(pAssetURI);
			}
			catch (AssetResolverException are)
			{
				// Only a permission-denied cause becomes a message state for the client. Any other
				// resolver failure is logged and thrown. RemoteOperationException is unchecked, so
				// the outer catch below logs it again and wraps it once more.
				if (are.getCause() instanceof RepositorySecurityException)
				{
					RepositorySecurityException rse = (RepositorySecurityException) are.getCause();

					if (rse.getSecurityException() instanceof PermissionDeniedException)
					{
			            String noPermissionError = AssetManagerResources.format("assetEditorService.permissionDeniedExc",
			                    ServletUtil.getCurrentRequest());
			            errorInfos = new ArrayList<>();
				            MessageInfo errorInfo = new MessageInfo();
				            errorInfo.setMessage(noPermissionError);
				            errorInfos.add(errorInfo);

				            returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));

				            return returnState;
					}
				}

				if (isLoggingError())
					logError("Exception occured while trying to resolve the asset:" + pAssetURI, are);

				throw new RemoteOperationException(are);
			}

			// Check to see if this asset is invisible in the asset manager
			if (SecurityUtils.isInvisibleAsset(asset))
			{
				// return an error since this asset is invisible.
                String noPermissionError = AssetManagerResources.format("assetEditorService.invisibleAsset",
                        ServletUtil.getCurrentRequest());
                errorInfos = new ArrayList<>();
                MessageInfo errorInfo = new MessageInfo();
                errorInfo.setMessage(noPermissionError);
                errorInfos.add(errorInfo);

                returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
                return returnState;
			}
			
			// handle case where no asset was found and an asset URI was found in the session
			if(assetFoundInSession && (asset == null)) {
				replaceAssetEditorInfo(pUID, null);
				
				// return empty return state
				returnState.setAssetEditorState(null);
				returnState.setErrorState(null);
				return returnState;
			}

			if(asset == null) {
				errorInfos = new ArrayList<>();
				MessageInfo errorInfo = new MessageInfo();
                String error = AssetManagerResources.format("assetEditorService.unableToResolveAsset",
                        ServletUtil.getCurrentRequest());
                errorInfo.setMessage(error);
				errorInfos.add(errorInfo);
			}

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			}
			else {
				// A session-derived info is reused as is, so pMapMode only takes effect when a new
				// info is built.
				if(editorInfo == null)
					editorInfo = createAssetEditorInfo(pUID, asset, null, null, pMapMode);

				AssetService service = editorInfo.getAssetService();

				// On validation errors this returns before the editor info is saved, so the
				// session keeps its previous entry for the UID.
				service.validateGetAsset(editorInfo);

				errorInfos = service.getErrors();

				if((errorInfos != null) && (errorInfos.size() > 0)) {
					returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));

					// return here if we have errors
					return returnState;
				}

				// create asset editor state
				returnState.setAssetEditorState(AssetEditorStateFactory.createAssetEditorState(editorInfo, null));

				returnState.setInformationState(AssetEditorStateFactory.createMessageState(service.getInformationMessages()));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(service.getWarnings()));
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(service.getSuccessMessages()));

				// save asset editor info
				replaceAssetEditorInfo(pUID, editorInfo);
			}

			return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Gets the  propertyEditorState for a selected asset view.
	 * 
	 * @param pUID An asset editor UID assigned by the workbench.
	 * @param pIndex the selected property view index (maybe -1; default).
	 *
	 * @return atg.remote.assetmanager.editor.model.AssetEditorReturnState An AssetEditorReturnState which contains an
	 *  PropertyEditorState describing the properties and values for a selected property view.
	 *
	 * @exception RemoteOperationException
	 */
	public AssetEditorReturnState getAssetViewState(String pUID, int pIndex) throws RemoteOperationException {
		try {
			if (getDelaySeconds() > 0) 
				Thread.sleep(1000 * getDelaySeconds());
			if (isLoggingDebug())
				logDebug("getAssetViewState: index=" + pIndex + " UID=" + pUID);
			
			List<MessageInfo>   errorInfos = null;
			AssetEditorReturnState returnState = new AssetEditorReturnState();
			AssetEditorInfo editorInfo  = getEditorInfo(pUID);

			// The tab index is recorded before the view is built. It persists even when building
			// the view fails.
			setAssetViewIndex(pUID, pIndex);
			
			AssetViewState createdAssetViewState = AssetEditorStateFactory.createAssetViewState(editorInfo, pIndex);
			returnState.setAssetViewState(createdAssetViewState);
			
			if (createdAssetViewState == null) {
				errorInfos = new ArrayList<>();
				MessageInfo errorInfo = new MessageInfo();
					errorInfo.setMessage(AssetManagerResources.format("assetEditorService.errorCreatingTab",
	                        ServletUtil.getCurrentRequest()));
					errorInfos.add(errorInfo);
					returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			}

			// get the service and ask it for errors
            AssetService service = editorInfo.getAssetService();
            // A non-empty service error list replaces the tab-creation error set above. Otherwise
            // that error stays.
            errorInfos = service.getErrors();

			if((errorInfos != null) && (errorInfos.size() > 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			}

			return returnState;
		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}
	
	/**
	* Return the URL to the media associated with this asset
	* 
	* @param pAssetURI A String representing a reference to the asset being edited.
	* @return string representing the media property value for this asset or null
	* @exception RemoteOperationException
	*/
	
	public String getMediaUrlProperty(String pAssetURI) throws RemoteOperationException{
		// Only null short-circuits. An empty string still goes to the resolver.
		if(pAssetURI == null) {
			return null;
		}
		
		String url = null;

		try {
			AssetWrapper wrap = AssetUtils.getAssetResolver().resolveAsset(pAssetURI);

			// return a null url if we don't have an asset wrapper
			if(wrap == null)
				return url;
			
			Object asset = wrap.getAsset();
			// Only repository items have an image URL. Any other asset kind yields null.
			if((asset == null) || !(asset instanceof RepositoryItem)) {
				return url;
			}
			RepositoryItem item = (RepositoryItem) asset;
			
			return ServiceUtils.getImageURL(item);
			
		} catch (AssetResolverException e) {
			if (isLoggingError()) {
				logError(e);
			}
			
			throw new RemoteOperationException(e);
		}
	}

	/**
	* Save the specified property view index (tab index)
	* 
	* @param pUID
	* @param pIndex
    */

	public void setAssetViewIndex(String pUID, int pIndex) throws RemoteOperationException {

		try {

			if (isLoggingDebug())
				logDebug("saveAssetViewIndex: index=" + pIndex + " UID=" + pUID);


			// get the editor info for this
            AssetEditorInfo editorInfo = getEditorInfo(pUID);
            // The tab index is keyed by the type getSuperTypeForType returns, so all item types
            // that map to the same key share one remembered tab.
            editorInfo.getPropertyTabs().put(
                    ServiceUtils.getSuperTypeForType(editorInfo.getAssetContainerPath(),
                            editorInfo.getAssetType()), pIndex);

        } catch (Exception e) {
			if (isLoggingError())
				logError(e);

			throw new RemoteOperationException(e);
		}
	}
	
	public AssetEditorReturnState updateMultiEditAsset(String pUID, Collection pUpdates) throws RemoteOperationException {
		List errorInfos = new ArrayList();
		
		// resolve the multi edit bucket service
		DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
		MultiEditBucketService multiEditBucketService = (MultiEditBucketService) request.resolveName("/atg/remote/assetmanager/multiedit/service/MultiEditBucketService");

		// get selected bucket
		Bucket bucket = multiEditBucketService.getBucketForId(pUID);
	    List<SimpleAsset> items = null;
	    // With no bucket for this UID, the backgroundable receives null items.
	    if (bucket != null) {
			items = bucket.getItems();
	    }

	    // get the AssetEditorInfo from the session
    	AssetEditorInfo editorInfo = getEditorInfo(pUID);
	    
	    boolean isDataEditable = true;
	    if (!ServiceUtils.isDataEditable(editorInfo.getAssetContainerPath(), editorInfo.getAssetType())) {
	    	isDataEditable = false;
	    }

    	// create/initialize our backgroundable
	    MultiEditBackgroundable multiEditBackgroundable = createMultiEditBackgroundable();
	    // The current user, profile and request are read here on the request thread, because the
	    // ThreadSecurityManager user and the ServletUtil request are bound to the calling thread.
	    // The background thread started below would not see them.
	    initializeMultiEditBackgroundable(multiEditBackgroundable, multiEditBucketService.getWorkbenchService(), pUID, editorInfo, items, pUpdates, isDataEditable, ThreadSecurityManager.currentUser());
    	
		// create the fake request from the current request
		multiEditBackgroundable.createFakeRequest(ServletUtil.getCurrentRequest());
		
		// set other props
		multiEditBackgroundable.setDelaySeconds(getDelaySeconds());
		multiEditBackgroundable.setTransactionBatchSize(getMultiEditTransactionBatchSize());
		
		// start the backgroundable (update the items based on pUpdates)
		Thread thread = new Thread(multiEditBackgroundable);
		// A new unpooled thread is started for each call, and this method returns at once.
		// Completion or failure of the multi-edit is never reported through this return state.
		thread.start();
		
		// return an empty AssetEditorState; the update runs in the background
		AssetEditorState assetEditorState = new AssetEditorState();
		// The same empty state is passed to the constructor and to the setter, so the client gets
		// a non-null but blank editor state.
		AssetEditorReturnState returnState = new AssetEditorReturnState(assetEditorState);
		returnState.setAssetEditorState(assetEditorState);
		
		return returnState;
	}
	
	public void doMultiEditBackgroundable(String pUID, List<SimpleAsset> pItems, Collection pUpdates, User pUser) {
	}

	/**
	* Update the asset, commit the change, and then refresh the editor state with the latest
	* version of the asset.
	* 
	* @param pUID
	* @param pUpdates List A collection of PropertyUpdate.
	*
	* @return atg.remote.assetmanager.editor.model.AssetEditorReturnState An AssetEditorReturnState which contains an
	*  AssetEditorState from above.
	*
	* @exception RemoteOperationException
	*/

	public AssetEditorReturnState updateAsset(String pUID, Collection pUpdates) throws RemoteOperationException {
		try {
			if (getDelaySeconds() > 0) 
				Thread.sleep(1000 * getDelaySeconds());
			if (isLoggingDebug())
				logDebug("updateAsset: numUpdates=" + ((pUpdates!=null) ? pUpdates.size() : 0) + " UID=" + pUID);
			List<MessageInfo>   errorInfos = null;
			RefreshInfo refreshInfo = null;
			
			// A null update list returns null, not an empty state, and this happens only after the
			// delay has run.
			if(pUpdates == null) {
				return null;
			}

			AssetEditorInfo editorInfo = getEditorInfo(pUID);

			// get the service
            AssetService service = editorInfo.getAssetService();

            if (service == null) {
                errorInfos = new ArrayList<>();
                errorInfos.add(new MessageInfo("can't find service for this asset type.  " +
                                "Please check your viewmapping configurations"));
            }

			if((errorInfos == null) || (errorInfos.size() == 0)) {
			    //check if the asset is modified or it's the same
			    boolean isModified = service.isModifiedAsset(editorInfo, pUpdates);
                if (isModified) {
    				// ask the service to validate the update
                    service.validateUpdateAsset(editorInfo, pUpdates);

    				if(!service.hasErrors()) {
    					// ask the service to perform the update
    					service.updateAsset(editorInfo, pUpdates);
    				}
                }

				errorInfos = service.getErrors();
                refreshInfo = service.getRefreshInfo();

			}

			// Orphan cleanup runs after both success and failure, before the return state is
			// built.
			removeOrphanCascadeDeleteProperties(pUID, pUpdates);

			if((errorInfos == null) || (errorInfos.size() == 0)) {

				// create a new AssetEditorState
                AssetEditorState assetEditorState = AssetEditorStateFactory
                        .createAssetEditorState(editorInfo, refreshInfo);

                // build our return state and set it on editorInfo as well
                AssetEditorReturnState returnState = new AssetEditorReturnState(assetEditorState);
                returnState.setSuccessState(AssetEditorStateFactory.createMessageState(service.getSuccessMessages()));
                returnState.setInformationState(AssetEditorStateFactory
                        .createMessageState(service.getInformationMessages()));
                returnState.setWarningState(AssetEditorStateFactory.createMessageState(service.getWarnings()));
				returnState.setAssetEditorState(assetEditorState);

				// The version string is refreshed only after a successful update.
				editorInfo.setAssetVersionString(service.getAssetVersionString(editorInfo));

				return returnState;
			}
			
			// return a return state with error info if we have errors
			AssetEditorReturnState returnState = new AssetEditorReturnState();
			returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			// On errors the client is told whether to fire its cancel event.
			if (service != null)
				returnState.setTriggerCancelEvent(service.getTriggerCancelEvent());
			return returnState;
		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/** A convenience method for clients that simply want to create a new asset.
	*  The client passes the asset's container path, and the item type.  The method
	*  creates the asset and returns a property editor view state that shows all
	*  of the asset's properties.
	* 
	* @param pContainerPath
	* @param pTypeName
	*
	* @return atg.remote.assetmanager.editor.model.AssetEditorReturnState A property editor view state showing this new asset.
	*
	* @exception RemoteOperationException
	*/
	public AssetEditorReturnState createAsset(String pUID, String pContainerPath, String pTypeName) throws RemoteOperationException {
		// No parent, link property or reverse link.
		return createAssetAndLink(pUID, pContainerPath, pTypeName, null, null, false);
	}

	/**
	* Create a default asset via an AssetService.
	* 
	* @param pUID
	* @param pContainerPath
	* @param pTypeName
	* @param pParentAssetURI
	* @param pLinkPropertyName
	* @param pReverseLink
	* 
	* @return atg.remote.assetmanager.editor.model.AssetEditorReturnState A property editor view state showing this new asset.
	* @exception RemoteOperationException
	*/

	public AssetEditorReturnState createAssetAndLink(String pUID, String pContainerPath, String pTypeName,
			String pParentAssetURI, String pLinkPropertyName, boolean pReverseLink) throws RemoteOperationException {

		try {
			if (getDelaySeconds() > 0)
				Thread.sleep(1000 * getDelaySeconds());
            if (isLoggingDebug()) {
                logDebug("createAsset: containerPath=" + pContainerPath +
                        " typeName=" + pTypeName + " UID=" + pUID);
            }
            List<MessageInfo> errorInfos = null;
            List<MessageInfo> warningInfos = null;
            List<MessageInfo> successInfos = null;
            List<MessageInfo> informationInfos = null;
            AssetEditorState state = null;
            AssetEditorInfo editorInfo = null;

            // A fresh info with no asset wrapper. Container path and type come from the arguments.
            editorInfo = createAssetEditorInfo(pUID, null, pContainerPath, pTypeName, null);

            // get the service
            AssetService assetService = editorInfo.getAssetService();

            // Check for asset service
            if (assetService == null) {
                errorInfos = new ArrayList<>();
                errorInfos.add(new MessageInfo("can't find service for this asset type.  " +
                                "Please check your viewmapping configurations"));
            }

            if ((errorInfos == null) || (errorInfos.size() == 0)) {

                assetService.createAsset(editorInfo, pContainerPath, pTypeName,
                        pParentAssetURI, pLinkPropertyName,
                        pReverseLink);

                // when creating a new asset we preset the property tab to the first tab
                editorInfo.getPropertyTabs().put(
                    ServiceUtils.getSuperTypeForType(editorInfo.getAssetContainerPath(),
                        editorInfo.getAssetType()), new Integer(0));

                // The state stays null when createAsset reported errors. Transient is set only
                // when a state and its asset both exist.
                if (!assetService.hasErrors()) {
                    state = AssetEditorStateFactory.createAssetEditorState(editorInfo);
                    if (state != null && state.getAsset() != null) {
                    	state.getAsset().setTransient(true);
                    }
                }

                // Retrieve the compiled messages to return to client
                errorInfos = assetService.getErrors();
                warningInfos = assetService.getWarnings();
                successInfos = assetService.getSuccessMessages();
                informationInfos = assetService.getInformationMessages();
            }

            // build the return state
            AssetEditorReturnState returnState = new AssetEditorReturnState(state);

            // The editor info is saved in the session only when there are no errors. On failure
            // the previous entry for the UID is left in place.
            if((errorInfos != null) && (errorInfos.size() != 0)) {
                returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
            } else {

                // save asset editor info
                replaceAssetEditorInfo(pUID, editorInfo);

                returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
                returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
                returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
                returnState.setAssetEditorState(state);
            }

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);

			throw new RemoteOperationException(e);
		}
	}

	/**
	* Add the new asset via an AssetService using the specified updates.
	* 
	* @param pUID
	* @param pUpdates
	* 
	* @return atg.remote.assetmanager.editor.model.AssetEditorReturnState A property editor view state showing this new asset.
	* @exception RemoteOperationException
	*/

	public AssetEditorReturnState addAsset(String pUID, Collection pUpdates) throws RemoteOperationException {

		try {
			if (getDelaySeconds() > 0) 
				Thread.sleep(1000 * getDelaySeconds());
			if (isLoggingDebug())
				logDebug("addAsset: numUpdates="+ ((pUpdates!=null) ? pUpdates.size() : 0) + " UID=" + pUID);
            AssetEditorInfo editorInfo;
            List<MessageInfo> errorInfos = null;
            RefreshInfo refreshInfo = null;
            // This needs an editor info already stored for the UID, such as the one
            // createAssetAndLink saves.
            editorInfo = getEditorInfo(pUID);

            // get the service
            AssetService assetService = editorInfo.getAssetService();

            // Check for asset service
            if (assetService == null) {
                errorInfos = new ArrayList<>();
                errorInfos.add(new MessageInfo("can't find service for this asset type.  " +
                        "Please check your viewmapping configurations"));
            }

            if ((errorInfos == null) || (errorInfos.size() == 0)) {

                // The asset is added only if validation left no errors.
                assetService.validateNewAsset(editorInfo, pUpdates);

                if (!assetService.hasErrors()) {
                    assetService.addAsset(editorInfo, pUpdates);
                }

                errorInfos = assetService.getErrors();
                refreshInfo = assetService.getRefreshInfo();

            }

            // As in updateAsset, cleanup runs after both success and failure.
            removeOrphanCascadeDeleteProperties(pUID, pUpdates);

            if((errorInfos == null) || (errorInfos.size() == 0)) {
                AssetEditorState state = AssetEditorStateFactory
                        .createAssetEditorState(editorInfo, refreshInfo);

                AssetEditorReturnState returnState = new AssetEditorReturnState(state);
                returnState.setSuccessState(AssetEditorStateFactory.createMessageState(
                        assetService.getSuccessMessages()));
                returnState.setInformationState(AssetEditorStateFactory.createMessageState(
                        assetService.getInformationMessages()));
                returnState.setWarningState(AssetEditorStateFactory.createMessageState(
                        assetService.getWarnings()));


                returnState.setAssetEditorState(state);
                return returnState;
            }
           	
            // return a return state with error info if we have errors
           AssetEditorReturnState returnState = new AssetEditorReturnState();
           returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
           return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);

			throw new RemoteOperationException(e);
		}
	}

	/**
    * Upload binary data to repository property or to vector property
    *
    * @param pRequest Dynamo Http Request
    * @param pUID
    * @param pSessionId
    * @param pPropertyName
    *
    * @exception RemoteOperationException
    */
	public void performFileUpload(DynamoHttpServletRequest pRequest, String pUID,
                                  String pSessionId, String pPropertyName) throws RemoteOperationException {

        AssetEditorInfo editorInfo = null;
        // On WebSphere the session is looked up by the id the client passes, not by the current
        // request's session.
        if(ServletUtil.isWebSphere()) {
            editorInfo = getEditorInfo(pUID, pSessionId);
        } else {
            editorInfo = getEditorInfo(pUID);
        }

        // The property must map to a RepositoryAssetPropertyService, or this cast fails.
        RepositoryAssetPropertyService propertyService = (RepositoryAssetPropertyService)
                editorInfo.getAssetPropertyService(pPropertyName);
		propertyService.uploadFile(pRequest, editorInfo, pPropertyName);
	}

    /**
    * Return the binary data for a given upload (mimic of binary property)
    *
    * @param pUID
    * @param pPropertyName
    *
    * @exception RemoteOperationException
    */
	public byte[] getUploadedBinaryData(String pUID, String pPropertyName) throws RemoteOperationException {
        AssetEditorInfo editorInfo = getEditorInfo(pUID);

        // The service data stored for an upload property must be a FileUploadPropertyServiceInfo.
        FileUploadPropertyServiceInfo info = (FileUploadPropertyServiceInfo)
                editorInfo.getAssetPropertyServiceData().get(pPropertyName);

        UploadedFile uploadedFile = info.getUploadedFile();
		if (uploadedFile != null) {
			try {
				return uploadedFile.toByteArray();
			} catch (IOException ioe) {
				if (isLoggingError())
					logError(ioe);
				throw new RemoteOperationException(ioe);
			} catch (OutOfMemoryError e) {
                info.setUploadErrorOccurred(true);
                if (isLoggingError())
                    logError(e);
                return null;
            }
		}

		return null;
	}

    /**
    * Clear the binary data for a given upload
    *
    * @param pUID
    * @param pPropertyName
    *
    * @exception RemoteOperationException
    */
	public void clearUploadedBinaryData(String pUID, String pPropertyName) throws RemoteOperationException {
        AssetEditorInfo editorInfo = getEditorInfo(pUID);

        FileUploadPropertyServiceInfo info = (FileUploadPropertyServiceInfo)
                editorInfo.getAssetPropertyServiceData().get(pPropertyName);

        // Clearing a property that has no upload data is a no-op.
        if (info != null) {
            info.setUploadedFile(null);
        }
	}

    /**
    * Store the number of columns shown in the light table in the session
    *
    * @param pColumnCount
    */
    public void setLightTableColumnCountInSession(int pColumnCount) {
        // Stored per session, so every editor in the session shares the light-table column count.
        ServiceUtils.getSessionInfo().setLightTableColumnCount(pColumnCount);
    }

    /**
    * Initialize the number of columns shown in the light table from session
    */
    public int initLightTable() {
        return ServiceUtils.getSessionInfo().getLightTableColumnCount();
    }
    
    /**
     * Returns true if the current logged-in user has the permisssion to delete the item whose URI is passed.
     * 
     * @param pAssetURI URI
     * @return boolean to indicate if the user have enough persmission to delete the item.
     * @exception RemoteOperationException
     */
    public boolean isItemReferenceDeletable(String pAssetURI) throws RemoteOperationException{
        
        try {
            AssetWrapper aw = ServiceUtils.getAsset(pAssetURI);
            // Deletability is judged by SecurityUtils for the current user. Resolver failures are
            // logged and wrapped.
            return SecurityUtils.isDeletableAsset(aw);
        } catch (AssetResolverException e) {
            if (isLoggingError())
                logError(e);
            throw new RemoteOperationException(e);
        }
    }

	/**
	 * Get the collection property page using the specified property name. 
	 * The selected page was specified by the given index value.
	 * If no service is found for the specified property, an appropriate RemoteOperationException will be thrown.
	 * 
	 * @param pUID
	 * @param pPropertyName
	 * @param pIndex
     */

	public CollectionEditorReturnState getCollectionPropertyPage(String pUID, String pPropertyName, int pIndex) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            if (isLoggingDebug())
                logDebug("getCollectionPropertyPage: propertyName=" +
                        pPropertyName + " index=" + pIndex +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            // Messages are read from the asset service, not the property service. Unlike the
            // remove and add calls, the lists are not cleared first, so anything the service
            // already holds is reported too.
            AssetService assetService = editorInfo.getAssetService();

            CollectionEditorReturnState returnState = service.getCollectionPropertyPage(editorInfo,
                    pPropertyName, pIndex);

            // A null result from the property service still yields a state that can carry
            // messages.
            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Get the collection property value using the specified property name.
	 * If no service is found for the specified property, an appropriate RemoteOperationException will be thrown.
	 * 
	 * @param pUID
	 * @param pPropertyName
	 * @param pIndex
     */
	public CollectionEditorReturnState getCollectionPropertyValue(String pUID, String pPropertyName,  int pIndex) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            if (isLoggingDebug())
                logDebug("getCollectionPropertyValue: propertyName=" +
                        pPropertyName + " index=" + pIndex +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            CollectionEditorReturnState returnState = service.getCollectionPropertyValue(editorInfo,
                    pPropertyName, pIndex);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Removes the property value using the specified property name.
     *
	 * @param pUID
	 * @param pPropertyName
	 * @param pIndex
     */
	public CollectionEditorReturnState removeCollectionPropertyValue(String pUID, String pPropertyName,
                                                                     int pIndex, int pFirstVisibleIndex,
                                                                     int pNumVisibleRows)
    {
		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            if (isLoggingDebug())
                logDebug("removeCollectionPropertyValue: propertyName="
                        + pPropertyName + " index=" + pIndex +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            // The message lists are cleared so the return state reports only what this call
            // produced.
            if (assetService.getErrors() != null)
                assetService.getErrors().clear();

            if (assetService.getWarnings() != null)
                assetService.getWarnings().clear();

            if (assetService.getSuccessMessages() != null)
                assetService.getSuccessMessages().clear();

            if (assetService.getInformationMessages() != null)
                assetService.getInformationMessages().clear();

            CollectionEditorReturnState returnState = service.removeCollectionPropertyValue(editorInfo,
                    pPropertyName, pIndex, pFirstVisibleIndex, pNumVisibleRows);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Adds a property value using the specified update information.
	 * 
	 * @param pUID
	 * @param pPropertyName
	 * @param pIndex
	 * @param pMapKey
	 * @param pValue
     */
	public CollectionEditorReturnState addCollectionPropertyValue(String pUID, String pPropertyName, int pIndex,
			String pMapKey, Object pValue, boolean pIsCreate, int pFirstVisibleIndex, int pNumVisibleRows) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            if (isLoggingDebug())
                logDebug("addCollectionPropertyValue: propertyName=" +
                        pPropertyName + " index=" + pIndex +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            if (assetService.getErrors() != null)
                assetService.getErrors().clear();

            if (assetService.getWarnings() != null)
                assetService.getWarnings().clear();

            if (assetService.getSuccessMessages() != null)
                assetService.getSuccessMessages().clear();

            if (assetService.getInformationMessages() != null)
                assetService.getInformationMessages().clear();

            List<String> workbenchTileAssetURIs = new ArrayList<>();

            // Tile ids are rewritten only if every value converts. In the array case the loop
            // stops at the first value that is not a tile, useConvertedValues ends false, and the
            // original pValue is passed on unchanged. Any URIs already collected are then
            // discarded.
            boolean useConvertedValues = true;
            
            if (pValue != null && pValue.getClass().isArray()) {
            	Object[] valueArray = (Object[])pValue;
            	for (Object value : valueArray) {
            		useConvertedValues = convertWorkbenchTileIdToAssetURIs(value, workbenchTileAssetURIs);
            		if (!useConvertedValues) {
            			break;
            		}
            	}
            }
            else {
	            useConvertedValues = convertWorkbenchTileIdToAssetURIs(pValue, workbenchTileAssetURIs);
            }
            
            if (useConvertedValues) {
                for (String assetURI : workbenchTileAssetURIs) {
                    // The break is required, not just an early exit: removing from the list inside
                    // its own for-each loop and then continuing would throw
                    // ConcurrentModificationException. Only the first URI equal to the edited
                    // asset's URI is dropped.
                    if (assetURI.equals(editorInfo.getAssetWrapper().geturi())) {
                        workbenchTileAssetURIs.remove(assetURI);
                        
                        assetService.addInformationMessage(AssetManagerResources.format(
                                "assetEditorService.cannotLinkAssetsToSelf", ServletUtil.getCurrentRequest()));
                        break;
                    }
                }

                // The result is an Object[] of URI strings. It is empty when the only URI found
                // was the asset itself.
                pValue = workbenchTileAssetURIs.toArray();
            }

            CollectionEditorReturnState returnState = service.addCollectionPropertyValue(editorInfo,
                    pPropertyName, pIndex, pMapKey, pValue, pIsCreate, pFirstVisibleIndex, pNumVisibleRows);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Retrieves all items of the collection.
	 * 
	 * @param pUID
	 * @param pPropertyName
     */
	public CollectionEditorReturnState getAllCollectionItems(String pUID, String pPropertyName) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            if (isLoggingDebug())
                logDebug("getAllCollectionItems: propertyName=");

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            if (assetService.getErrors() != null)
                assetService.getErrors().clear();

            if (assetService.getWarnings() != null)
                assetService.getWarnings().clear();

            if (assetService.getSuccessMessages() != null)
                assetService.getSuccessMessages().clear();

            if (assetService.getInformationMessages() != null)
                assetService.getInformationMessages().clear();

            CollectionEditorReturnState returnState = service.getAllCollectionItems(editorInfo,
                    pPropertyName);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * update the collection property value using the specified property name.
	 * If no service is found for the specified property, an appropriate RemoteOperationException will be thrown.
	 * 
	 * @param pUID
	 * @param pPropertyName
	 * @param pIndex
	 * @param pMapKey
	 * @param pValue
     */

	public CollectionEditorReturnState updateCollectionPropertyValue(String pUID, String pPropertyName, int pIndex,
		String pMapKey, Object pValue) {

		try {
            if (isLoggingDebug())
                logDebug("addCollectionPropertyValue: propertyName=" +
                        pPropertyName + " index=" + pIndex +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            CollectionEditorReturnState returnState = service.updateCollectionPropertyValue(editorInfo,
                    pPropertyName, pIndex, pMapKey, pValue);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Move the property value using the specified property name from Index to newIndex
	 * If no service is found for the specified property, an appropriate RemoteOperationException will be thrown.
	 * 
	 * @param pUID
	 * @param pPropertyName
	 * @param pEncodedIndices
	 * @param pFirstVisibleIndex
	 * @param pNumVisibleRows
     */


	public CollectionEditorReturnState reorderCollectionPropertyValues(String pUID, String pPropertyName, 
			String pEncodedIndices, int pFirstVisibleIndex, int pNumVisibleRows) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());

            if (isLoggingDebug())
                logDebug("reorderCollectionPropertyValues: propertyName=" +
                        pPropertyName + " encodedIndices=" + pEncodedIndices +
                        " UID=" + pUID);

            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            CollectionEditorReturnState returnState = service.reorderCollectionPropertyValues(editorInfo,
                    pPropertyName, pEncodedIndices, pFirstVisibleIndex, pNumVisibleRows);

            if (returnState == null) {
                returnState = new CollectionEditorReturnState();
            }

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	/**
	 * Removes all property values using the specified property name.
	 * 
	 * @param pUID
	 * @param pPropertyName
     */
	public CollectionEditorReturnState clearCollectionPropertyValues(String pUID, String pPropertyName) {

		try {
			if (getCollectionDelaySeconds() > 0)
				Thread.sleep(1000 * getCollectionDelaySeconds());
            AssetEditorInfo editorInfo = getEditorInfo(pUID);

            RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                    editorInfo.getAssetPropertyService(pPropertyName);

            AssetService assetService = editorInfo.getAssetService();

            if (assetService.getErrors() != null)
                assetService.getErrors().clear();

            if (assetService.getWarnings() != null)
                assetService.getWarnings().clear();

            if (assetService.getSuccessMessages() != null)
                assetService.getSuccessMessages().clear();

            if (assetService.getInformationMessages() != null)
                assetService.getInformationMessages().clear();

            // The property service returns nothing for a clear, so the state carries only
            // messages.
            CollectionEditorReturnState returnState = new CollectionEditorReturnState();

            service.clearCollectionPropertyValues(editorInfo, pPropertyName);

            List<MessageInfo> errorInfos = assetService.getErrors();
            List<MessageInfo> warningInfos = assetService.getWarnings();
            List<MessageInfo> successInfos = assetService.getSuccessMessages();
            List<MessageInfo> informationInfos = assetService.getInformationMessages();

			if((errorInfos != null) && (errorInfos.size() != 0)) {
				returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
			} else {
				returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
				returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
				returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
			}

            return returnState;

		} catch (Exception e) {
			if (isLoggingError())
				logError(e);
			throw new RemoteOperationException(e);
		}
	}

	
	/**
	 * Remove the editor info from the session for a given asset editor instance
	 *
	 * @param pUID
	 */

	public void removeEditorInfo(String pUID) {
		try {
            if (isLoggingDebug())
                logDebug("removeEditorInfo: UID=" + pUID);
            ApplicationInfo applicationInfo = ServiceUtils.getSessionInfo()
                    .getCurrentApplicationInfo();
			// With no application info there is nothing to remove. RemoteOperationException is
			// unchecked, which is why no throws clause is needed.
			if(applicationInfo != null) {
				applicationInfo.getInfoPerAssetEditor().remove(pUID);
	        }

        } catch (Exception e) {
			if (isLoggingError())
				logError(e);

			throw new RemoteOperationException(e);
		}
	}
	
	/**
	 * Cancel all unedited changes and/or newly made links for cascade property.
	 * @param pUID
	 * @param pUpdates List A collection of PropertyUpdate.
	 */
	public void cancelOrRevertAsset(String pUID, Collection pUpdates)
	{
		removeOrphanCascadeDeleteProperties(pUID, pUpdates);
	}
	
	/**
	 * Remove the non-managed asset (orphans) that's linked to cascade delete property upon an editor/asset cancel
	 * 
	 * @param pUID
	 * @param pUpdates
	 */
	public void removeOrphanCascadeDeleteProperties(String pUID, Collection pUpdates) {
		AssetEditorInfo editorInfo = getEditorInfo(pUID);
		// With no wrapper there is no saved asset yet, so nothing can be orphaned.
		if (editorInfo.getAssetWrapper() == null) {
			return;
		}
		
		// The wrapped asset is assumed to be a RepositoryItem.
		RepositoryItem asset = (RepositoryItem)editorInfo.getAssetWrapper().getAsset();

		try {
			RepositoryItemDescriptor itemDescriptor = asset.getItemDescriptor();			
			// Only GSA descriptors and secured wrappers around them are handled. Any other
			// descriptor is skipped without cleanup.
			if ((itemDescriptor instanceof GSAItemDescriptor) || (itemDescriptor instanceof GenericSecuredRepositoryItemDescriptor)) {
				/*
				 * We need to unwrap the descriptor so we can get the actual GSA implementation of it
				 */
                GSAItemDescriptor gsaItemDescriptor = ServiceUtils.getUnwrappedGSAItemDescriptor(itemDescriptor);

                RepositoryPropertyDescriptor []propertyDescriptors = gsaItemDescriptor.getCascadeDeleteProperties();
				// With no cascade-delete properties on the type, no update can leave an orphan.
				if (propertyDescriptors == null || propertyDescriptors.length == 0)
				{
					return;
				}
				
				/*
				 * Loop over PropertyUpdate and let each property service cancel its update
				 */
				List<PropertyUpdate> propertyUpdates = getPropertyUpdates(pUpdates);
				for (PropertyUpdate propertyUpdate : propertyUpdates)
				{
                    String propertyName = propertyUpdate.getPropertyName();
                    RepositoryAssetPropertyService service =
                            (RepositoryAssetPropertyService)editorInfo.getAssetPropertyService(propertyName);
					// Properties without a registered service are skipped.
					if (service != null) {
						service.cancelPropertyUpdate(editorInfo, propertyUpdate, asset, propertyDescriptors);
					}
				}
			}
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
		}
	}

	/**
	 * Return a List of PropertyUpdate from incoming pUpdates
	 * @param pUpdates
	 * @return
	 */
	protected List<PropertyUpdate> getPropertyUpdates(Collection pUpdates) {
		ArrayList<PropertyUpdate> propertyUpdates = new ArrayList<PropertyUpdate>();
		// Only PropertyEditorAssetViewUpdate entries contribute, and their order is kept. Other
		// update kinds are ignored. A null collection throws.
		for(Object update : pUpdates) {
			if(update instanceof PropertyEditorAssetViewUpdate) {
				PropertyEditorAssetViewUpdate assetViewUpdate = (PropertyEditorAssetViewUpdate)  update;
				for (PropertyUpdate propertyUpdate : assetViewUpdate.getPropertyUpdates()) {
					propertyUpdates.add(propertyUpdate);
				}
			}
		}

		return propertyUpdates;
	}
	
	/**
	 * Create AssetEditorInfo from the specified data.
	 * 
	 * @param pUID
	 * @param pAsset
	 * @param pContainerPath
	 * @param pItemType
	 * @param pMapMode
	 * @return AssetEditorInfo based on input
	 */
	public AssetEditorInfo createAssetEditorInfo(String pUID, AssetWrapper pAsset, 
			String pContainerPath, String pItemType, String pMapMode) {
		AssetEditorInfo editorInfo = new AssetEditorInfo();
		initializeEditorInfo(editorInfo, pUID, pAsset, pContainerPath, pItemType, pMapMode);
		
		AssetService assetService = editorInfo.getAssetService();

		if (assetService != null) {
			// The version string is captured when the info is created. updateAsset refreshes it
			// after each successful write.
			String versionNumber = assetService.getAssetVersionString(editorInfo);

			if (isLoggingDebug())			
				logDebug("createAssetEditorInfo() version: " + versionNumber + ", UID: " + pUID);

			editorInfo.setAssetVersionString(versionNumber);
		}
		
		return editorInfo;
	}
	
	/**
	 * Create a multi edit EditorInfo instance and initialize it with our property mappings
	 * @param pUID
	 * @param pContainerPath type of asset to edit (GSA Repo)
	 * @param pItemType item type to edit
	 * @param pMapMode the mode used to find service info
	 * @return
	 */
	public MultiEditEditorInfo createMultiEditEditorInfo(String pUID, String pContainerPath, String pItemType, String pMapMode) {
		MultiEditEditorInfo editorInfo = new MultiEditEditorInfo();
		initializeEditorInfo(editorInfo, pUID, null, pContainerPath, pItemType, pMapMode);
		
		return editorInfo;
	}
	
	/**
     * Initialize asset editor info object.
     * @param pEditorInfo
     * @param pUID
     * @param pAsset
     * @param pContainerPath
     * @param pItemType
     * @param pMapMode
     */
    protected void initializeEditorInfo(AssetEditorInfo pEditorInfo, String pUID, AssetWrapper pAsset, 
			String pContainerPath, String pItemType, String pMapMode)
	{
		// initialize the editor info
		if(pContainerPath != null)
			pEditorInfo.setAssetContainerPath(pContainerPath);
		else if(pAsset != null)
			pEditorInfo.setAssetContainerPath(pAsset.getContainerPath());

		if(pItemType != null)
			pEditorInfo.setAssetType(pItemType);
		else if(pAsset != null)
			pEditorInfo.setAssetType(pAsset.getType());

		// set the asset
		pEditorInfo.setAssetWrapper(pAsset);

		// initialize the editor info with the property mappings
        pEditorInfo.initializeItemMapping(pMapMode);

        // get the asset service path and store it
        pEditorInfo.initializeAssetServicePath();

		// set the uid
		pEditorInfo.setUID(pUID);

        // set the model data of the service
        AssetService assetService = pEditorInfo.getAssetService();
        // Without a configured asset service the editor info has no service data. Callers then see
        // a null service and report the viewmapping message.
        if (assetService != null) {
            pEditorInfo.setAssetServiceData(assetService.createAssetServiceData());
        }

        // if a ViewService is configured, then put it in the view service map             
		if(getOverrideAssetViewService() != null) {
			pEditorInfo.getAssetViewServices().put(
					OVERRIDE_VIEW_SERVICE_KEY, getOverrideAssetViewService());
		}

		// keep the property tabs of a previous editor info for this UID
		AssetEditorInfo oldAssetEditorInfo = findEditorInfo(pUID);
		if(oldAssetEditorInfo != null)
			pEditorInfo.setPropertyTabs(oldAssetEditorInfo.getPropertyTabs());
	}
	
	/**
	 * Get an instance of our MultiEditBackgroundable
	 * @return
	 */
	protected MultiEditBackgroundable createMultiEditBackgroundable() {
		return new MultiEditBackgroundable();
	}
	
	/**
	 * Initialize our MultiEditBackgroundable
	 * @param pMultiEditBackgroundable
	 * @param pWorkbenchService
	 * @param pUID
	 * @param pEditorInfo
	 * @param pItems
	 * @param pUpdates
	 * @param pIsDataEditable
	 * @param pUser
	 */
	protected void initializeMultiEditBackgroundable(MultiEditBackgroundable pMultiEditBackgroundable, WorkbenchService pWorkbenchService, 
			String pUID, AssetEditorInfo pEditorInfo, List<SimpleAsset> pItems, Collection pUpdates, boolean pIsDataEditable, User pUser) {
		// Everything the background thread needs is set here, before it starts.
		pMultiEditBackgroundable.setWorkbench(pWorkbenchService.getWorkbench());
		pMultiEditBackgroundable.setItems(pItems);
		pMultiEditBackgroundable.setUpdates(pUpdates);
		pMultiEditBackgroundable.setAssetEditorInfo(pEditorInfo);
		pMultiEditBackgroundable.setTileId(pUID);
		pMultiEditBackgroundable.setUser(pUser);
		
        // get the current user profile
        pMultiEditBackgroundable.setProfile(ServletUtil.getCurrentUserProfile());
		
		pMultiEditBackgroundable.setIsDataEditable(pIsDataEditable);
	}

    public AssetEditorInfo getEditorInfo(String pUID) {
        return getEditorInfo(pUID, null);
    }

	/**
	 * Every failure, including a missing session, application info or UID, is printed and turned
	 * into a null return. Callers that dereference the result therefore fail with a
	 * NullPointerException later, which their own catch blocks wrap.
	 */
	public AssetEditorInfo getEditorInfo(String pUID, String pSessionId) {
		try {
            ApplicationInfo applicationInfo = null;
            SessionInfo sessionInfo = null;
            // A non-null pSessionId selects that session explicitly. Otherwise the session of the
            // current request is used.
            if(pSessionId == null) {
                sessionInfo = ServiceUtils.getSessionInfo();
            } else {
                sessionInfo = ServiceUtils.getSessionInfo(pSessionId);
            }

            if(sessionInfo != null) {
                applicationInfo = sessionInfo.getCurrentApplicationInfo();
            }

			if(applicationInfo == null)
            {
                throw new RuntimeException("No ApplicationInfo exists for application '" +
                        ServiceUtils.getSessionInfo().getApplicationKey());
            }

            AssetEditorInfo editorInfo = applicationInfo.getAssetEditorInfo(pUID);
            if(editorInfo == null)
            {
                throw new RuntimeException("Invalid editor ID: " + pUID);
            }

			return editorInfo;
		} catch (Exception e) {
			e.printStackTrace();
				return null;
			}
		}

	/**
	 * Get the AssetEditorInfo for the given ID, or null if there is none.
	 *
	 * @param  pUID - AssetEditorService id assigned by the client workbench
	 * @return AssetEditorInfo instance
	 */
	public AssetEditorInfo findEditorInfo(String pUID) {
        // Returns null when the session has no current application info. Unlike getEditorInfo, it
        // does not catch a failure to obtain the session info itself.
        ApplicationInfo applicationInfo = ServiceUtils.getSessionInfo().getCurrentApplicationInfo();
		if(applicationInfo != null)
			return applicationInfo.getAssetEditorInfo(pUID);

			else
				return null;
		}

	public void replaceAssetEditorInfo(String pUID, AssetEditorInfo pAssetEditorInfo) {
        // The application info is created on demand, so storing never silently does nothing.
        // pAssetEditorInfo may be null, which is how getAsset discards a stale entry.
        ApplicationInfo applicationInfo = findApplicationInfo();
		if(applicationInfo != null)
            applicationInfo.addAssetEditorInfo(pUID, pAssetEditorInfo);
	}

	/**
	 * Creates and registers an empty ApplicationInfo in the session the first time one is needed.
	 * Later lookups then find it.
	 */
	public ApplicationInfo findApplicationInfo() {
        ApplicationInfo applicationInfo = ServiceUtils.getSessionInfo()
                .getCurrentApplicationInfo();

			if(applicationInfo == null) {
				applicationInfo = new ApplicationInfo();
            ServiceUtils.getSessionInfo().addCurrentApplicationInfo(applicationInfo);
			}

			return applicationInfo;
		}

	/**
	 * A debug dump of one editor info, written to standard output rather than the service log.
	 */
	public void printCache(AssetEditorInfo pInfo) {
		System.out.println("Cache for AssetEditorService " + getAbsoluteName());

		AssetWrapper asset = pInfo.getAssetWrapper();

		if(asset != null)
			System.out.println("      asset=" + asset.geturi());
		else
			System.out.println("      asset=null");

		AssetService service = pInfo.getAssetService();

		if(service instanceof GenericService)
			System.out.println("      service=" + ((GenericService)service).getAbsoluteName());
		else if(service != null)
			System.out.println("      service=instance of" + service.getClass().getName());
		else
			System.out.println("      service=null");

        Object data = pInfo.getAssetServiceData();
        if (data != null)
            System.out.println("      serviceData=" + data.toString());
        else
            System.out.println("      serviceData=null");
		}
    
	/**
     * Update property collection.
     * @param pUID
     * @param pPropertyName
     * @param pMapKeys List A list of Map Key
     * @param pValues List A list of Value
     * @return
     */
    public CollectionEditorReturnState updateCollectionProperty(String pUID, String pPropertyName,
                                     List pMapKeys, List pValues, int pIndex)
    {
        // Unlike the other collection calls, this has no delay, no message clearing and no catch,
        // so failures reach the caller unwrapped.
        if (isLoggingDebug())
            logDebug("updateCollectionProperty: propertyName=" +
                    pPropertyName + " UID=" + pUID);

        AssetEditorInfo editorInfo = getEditorInfo(pUID);

        RepositoryAssetPropertyService service = (RepositoryAssetPropertyService)
                editorInfo.getAssetPropertyService(pPropertyName);

        AssetService assetService = editorInfo.getAssetService();

        CollectionEditorReturnState returnState = new CollectionEditorReturnState();

        service.updateCollectionProperty(editorInfo, pPropertyName, pMapKeys, pValues, pIndex);

        List<MessageInfo> errorInfos = assetService.getErrors();
        List<MessageInfo> warningInfos = assetService.getWarnings();
        List<MessageInfo> successInfos = assetService.getSuccessMessages();
        List<MessageInfo> informationInfos = assetService.getInformationMessages();

        if((errorInfos != null) && (errorInfos.size() != 0)) {
            returnState.setErrorState(AssetEditorStateFactory.createMessageState(errorInfos));
        } else {
            returnState.setSuccessState(AssetEditorStateFactory.createMessageState(successInfos));
            returnState.setInformationState(AssetEditorStateFactory.createMessageState(informationInfos));
            returnState.setWarningState(AssetEditorStateFactory.createMessageState(warningInfos));
        }

        return returnState;
    }	
    /**
     * Returns true only when pValue is a String that is not an asset URI and the workbench maps it
     * to at least one URI. URIs already in pAssetURIs are dropped from the result before it is
     * appended. Example: tile t1 gives [a, b], then tile t2 gives [b, c], and the list becomes [a,
     * b, c].
     */
    private boolean convertWorkbenchTileIdToAssetURIs(Object pValue, List<String> pAssetURIs) {
        if (pValue instanceof String) {
            String stringValue = (String)pValue;

            // A plain asset URI counts as not converted, so the caller keeps its raw value instead
            // of using the collected list.
            if (AssetUtil.isAssetURI(stringValue)) {
            	//this is an asset URI. Return false since we aren't handling a tile
            	return false; 
            }

            List<String> result = mWorkbenchService.getAssetURIsForTile(stringValue);

            if ((result != null) && (result.size() > 0)) {
            	result.removeAll(pAssetURIs);

                pAssetURIs.addAll(result);
                return true;
            }
        }
        
        return false;
    }
}
