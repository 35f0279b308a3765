package atg.remote.assetmanager.multiedit.service;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionUtil;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.AssetService;
import atg.remote.assetmanager.multiedit.model.MultiEditReport;
import atg.remote.assetmanager.multiedit.model.MultiEditReportAssetDetailState;
import atg.remote.assetmanager.multiedit.model.MultiEditReportDetailedMessageState;
import atg.remote.assetmanager.workbench.service.Backgroundable;
import atg.remote.assetmanager.workbench.service.Workbench;
import atg.remote.assetmanager.workbench.service.WorkbenchException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ByteArrayServletOutputStream;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.GenericHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.GenericHttpSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * This class represents a multiedit operation that can be performed in the
 * background on a group of assets. It is typically executed through the
 * Workbench service.
 * <p>
 * 
 * Parameters Set necessary parameters for multi-editing execution:
 * <ol class="TableListing">
 * <li class="TableListing"><code>Items</code> - List of items that needs
 * to be updated. List must contain basic information, such as display name
 * and asset uri.</li>
 * 
 * <li class="TableListing"><code>Updates</code> - The updates to apply.</li>
 * <li class="TableListing"><code>AssetEditorInfo</code> - The AssetEditorInfo
 * </li>
 * <li class="TableListing"><code>DelaySeconds</code> - Delay (in seconds)
 * between updating each asset. If none set, no delay is used.</li>
 * </ol>
 * <p>
 * 
 */

public class MultiEditBackgroundable extends GenericService implements Runnable,
    Backgroundable {
  
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/service/MultiEditBackgroundable.java#4 $$Change: 1179550 $";

  private Map<String, MultiEditReportAssetDetailState> mFailedAssets = new HashMap<String, MultiEditReportAssetDetailState>();
  private Map<String, MultiEditReportAssetDetailState> mUpdatedAssets = new HashMap<String, MultiEditReportAssetDetailState>();
  private Map<String, MultiEditReportAssetDetailState> mUnchangedAssets = new HashMap<String, MultiEditReportAssetDetailState>();
  private Map<String, MultiEditReportAssetDetailState> mCancelledAssets = new HashMap<String, MultiEditReportAssetDetailState>();

  // marks if data is editable
  private boolean mIsDataEditable = true;

  public boolean getIsDataEditable() {
    return mIsDataEditable;
  }

  public void setIsDataEditable(boolean pIsDataEditable) {
    mIsDataEditable = pIsDataEditable;
  }

  // workbench
  private Workbench mWorkbench;

  /**
   * Assign the workbench to use to run this operation.
   */
  public void setWorkbench(Workbench pWorkbench) {
    mWorkbench = pWorkbench;
  }

  public Workbench getWorkbench() {
    return mWorkbench;
  }

  // list of items
  private List<SimpleAsset> mItems;
  
  public void setItems(List<SimpleAsset> pItems) {
    mItems = pItems;
  }
  
  public List<SimpleAsset> getItems() {
    return mItems;
  }

  // list of updates
  private Collection mUpdates;
  
  public void setUpdates(Collection pUpdates) {
    mUpdates = pUpdates;
  }
  
  public Collection getUpdates() {
    return mUpdates;
  }
  
  private AssetEditorInfo mAssetEditorInfo;
  
  public void setAssetEditorInfo(AssetEditorInfo pAssetEditorInfo) {
    mAssetEditorInfo = pAssetEditorInfo;
  }
  
  public AssetEditorInfo getAssetEditorInfo() {
    return mAssetEditorInfo;
  }
  
  /**
   * Flag to indicate if operation has been stopped
   */
  private volatile boolean mMultiEditStopped = false;

  public boolean getMultiEditStopped() {
    return mMultiEditStopped;
  }
  
  public void setMultiEditStopped(boolean pStopped) {
    mMultiEditStopped = pStopped;
  }
  
  private String mTileId;
  
  public void setTileId(String pTileId) {
    mTileId = pTileId;
  }
  
  public String getTileId() {
    return mTileId;
  }

  // store information about the multi-edit operation
  private MultiEditReport mMultiEditReport = new MultiEditReport();
  
  public MultiEditReport getMultiEditReport() {
    return mMultiEditReport;
  }
  
  public void setMultiEditReport(MultiEditReport pMultiEditReport) {
    mMultiEditReport = pMultiEditReport;
  }
  
  /**
   * The user executing the multi-edit operation
   */
  private User mUser;

  public User getUser() {
    return mUser;
  }

  public void setUser(User pUser) {
    this.mUser = pUser;
  }
  
  /**
   * A fake request used to run the multiedit operation
   */
  private DynamoHttpServletRequest mFakeRequest;

  public void setFakeRequest(DynamoHttpServletRequest pDynamoHttpServletRequest) {
    this.mFakeRequest = pDynamoHttpServletRequest;
  }
  
  public DynamoHttpServletRequest getFakeRequest() {
    return mFakeRequest;
  }

  /** 
   * Number of item updates to combine into a transaction
   */
  private int mTransactionBatchSize = -1;
  
  public void setTransactionBatchSize(int pTransactionBatchSize) {
    mTransactionBatchSize = pTransactionBatchSize;
  }

  public int getTransactionBatchSize() {
    return mTransactionBatchSize;
  }
  
  /** 
   * The transaction demarcation used for the batch transactions.
   */
  private TransactionDemarcation mTransactionDemarcation = null;
  
  /**
   * Returns the classes transaction demacation object.
   */
  protected TransactionDemarcation getTransactionDemarcation() {
    // The instance is created lazily and reused for every batch of this operation.
    if (mTransactionDemarcation == null) {
      mTransactionDemarcation = new TransactionDemarcation();
    }
    return mTransactionDemarcation;
  }
  
  /*
   * The number of seconds to wait between updates.
   */
  private int mDelaySeconds = 0;
  
  public void setDelaySeconds(int pDelaySeconds) {
    mDelaySeconds = pDelaySeconds;
  }
  
  public int getDelaySeconds() {
    return mDelaySeconds;
  }

  private RepositoryItem mProfile;  
  
  /**
   * The current user profile used by the operation
   */
  public void setProfile(RepositoryItem pProfile) {
    mProfile = pProfile;
  }
  
  /** 
   * The current user profile used by the operation.
   */
  public RepositoryItem getProfile() {
    return mProfile;
  }

  //---------------------------------------------------------------------------
  // PROCESSING MANAGER TO CREATE FAKE REQUESTS
  //---------------------------------------------------------------------------

  /**
   * Create a fake request to be later set and bound to the thread that processes the operations.
   */
  public void createFakeRequest(DynamoHttpServletRequest pRequest) {
    // create a fake request with correct session Id
    GenericHttpServletRequest greq = new SessionIdSettingGenericHttpServletRequest(ServletUtil.getParentSessionId(pRequest));
    
    // copy the relevant details of the original request
    greq.setMethod("GET");
    greq.setRequestURI(pRequest.getRequestURI());
    greq.getParameter("foo");

    greq.setMethod(pRequest.getMethod());

    // create fake request and set it in this new thread
    DynamoHttpServletRequest fakeRequest = new DynamoHttpServletRequest();
    fakeRequest.setRequest(greq);
    fakeRequest.setMethod(pRequest.getMethod());
    fakeRequest.setRequestLocalePath(pRequest.getRequestLocalePath());
    fakeRequest.setRequestLocale(pRequest.getRequestLocale());
    fakeRequest.setNameResolverFactory(pRequest.getNameResolverFactory());
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    response.setResponse(new GenericHttpServletResponse());
    // Output written while the operation runs goes to an in-memory buffer instead of a client.
    response.setOutputStream(new ByteArrayServletOutputStream());
    fakeRequest.setResponse(response);
    Nucleus nucleus = pRequest.getNucleus();
    fakeRequest.setNucleus(nucleus);
    fakeRequest.setMimeTyper(pRequest.getMimeTyper());
    fakeRequest.setWindowScopeManager(pRequest.getWindowScopeManager());

    // run() binds this request to the worker thread, so this method must be called before the
    // operation starts.
    setFakeRequest(fakeRequest);
  }
  
  //---------------------------------------------------------------------------
  // RUN METHODS AND METHODS TO RUN IN A DIFFERENT THREAD
  //---------------------------------------------------------------------------
  
  /**
   * Runs the operation with the stored user, fake request and profile bound
   * to the current thread.
   */
  @Override
  public void run() {
    
    // set the thread user
    ThreadSecurityManager.setThreadUser(this.getUser());
    
    // fake request
    ServletUtil.setCurrentRequest(getFakeRequest());
    
    ServletUtil.setCurrentUserProfile(mProfile);
    
    // do multi-edit
    doMultiEdit();
  }
  
  public void doMultiEdit() {
    processMultiEditAssets();
  }
  
  /**
   * Iterates through the assets, updating each item.
   */
  public void processMultiEditAssets() {
    
    TransactionManager tm = null;
    TransactionDemarcation td = null;
    // -1 turns batching off, so no batch transaction is begun, checked or ended here. Any other
    // value is read as the number of items per batch.
    int transactionBatchSize = getTransactionBatchSize();
    int totalAssets = 0;
    int stoppedIndex = -1;
    int index = 0;
    int topOfBatch = 0;
    int batchIndex = 0;
    List<SimpleAsset> items = getItems();
    
    try {
      // This operation is registered under the tile id before any work starts. A
      // WorkbenchException raised here falls through to the catch below.
      getWorkbench().startOperation(getTileId(), this);
      
      // start a batch transaction
      if (transactionBatchSize != -1) {
        tm = getTransactionManager();
        td = getTransactionDemarcation();
        // The first batch transaction is begun before the loop, so every item runs inside one.
        // Each later batch is begun right after the previous one ends.
        td.begin(tm, TransactionDemarcation.REQUIRED);
      }

      if (items != null) {
        
        // process all the assets
        totalAssets = items.size();
        int skipMe = -1;
        int currentBatchSize = transactionBatchSize;
        
        for (index=0; index < items.size(); index++) {
          
          // handle interruptions
          if (getMultiEditStopped()) {
           
            // commit the current batch as usual
            if (tm != null && td != null) { 
              td.end();
            }
            stoppedIndex = index;
            break;
          }

          // move past possibly bad record
          // will be true only if previous iteration skipped current index
          if (index == skipMe) {
            index = index + 1;
          }
          
          // start of batch (or possibly first record after bad rec)
          if (batchIndex == 0) {
            // A batch starts only once the skip above has run, so a batch never begins on the
            // record that was skipped.
            topOfBatch = index;
          }
          
          // exit if skipping moved past the end
          if (index >= items.size()) {
            break;
          }
          
          // get the item
          SimpleAsset item = items.get(index);

          // process the asset
          doProcessSingleAsset(item, getUpdates(), getIsDataEditable());
          
          // update progress each iteration
          getWorkbench().updateProgress(getTileId(), index, items.size());
          
          // batching logic for every asset
          if (transactionBatchSize != -1) {
            
            // check if the current transaction was marked for rollback
            if (td != null &&
                TransactionUtil.isRollbackStatus(td.getTransaction().getStatus())) {
              
              // batch size to try next pass is equal to the omitted batch size
              if (batchIndex != 0) {
                // The retry pass commits after as many items as succeeded before the failure. That
                // way the good items commit before the loop reaches the skipped one. If the very
                // first item of a batch caused the rollback, the size is left as it was.
                currentBatchSize = batchIndex;
              }
              
              // reset the batch index and make sure we don't try this record again
              skipMe = index;
              // Index is rewound to one before the top of the batch. The loop's increment runs
              // before the next read, so with topOfBatch 4 processing resumes at 4.
              index = topOfBatch - 1;
              batchIndex = 0;

              // end (rollback) transaction
              if (tm != null) {
                td.end();
              }
              
              // start a new batch transaction
              if (tm != null) {
                td.begin(tm, TransactionDemarcation.REQUIRED);
              }
              continue;

            } else if (batchIndex >= currentBatchSize) {

              // reset batch info
              batchIndex = 0;
              currentBatchSize = transactionBatchSize;
              
              // commit the batch transaction
              int status = -1;
              if (tm != null && td != null) {
                status = td.end();
              }
                
              // check batch transaction status
              if (TransactionUtil.isRollbackStatus(status)) {

                List<MessageInfo> errorInfos = new ArrayList<MessageInfo>();
                MessageInfo messageInfo = new MessageInfo(AssetManagerResources.format("propEditorAssetViewService.checkoutException", 
                    ServletUtil.getCurrentRequest()));
                errorInfos.add(messageInfo);  

                // currentBatchSize was reset just above, so this marks transactionBatchSize + 1
                // items as failed. With size 3 and index 7, those are items 7, 6, 5 and 4. Any
                // earlier updated or unchanged entry for these items is replaced by a failed one.
                for (int i = index; i >= (index - currentBatchSize); i--) {
                  SimpleAsset asset = items.get(i);
                  appendToIdCollection(mFailedAssets, asset.getId(), asset.getDisplayName(), errorInfos);
                }                           
              }

              // begin a new batch transaction
              if (tm != null && td != null) {
                td.begin(tm, TransactionDemarcation.REQUIRED);
              }

            } else {
              batchIndex++;
            }
          }
        }
      }
    } catch (TransactionDemarcationException e) {
      try {
        getWorkbench().sendError(getTileId(), AssetManagerResources.format("multiEdit.error.general"), null);
        // Setting stoppedIndex here means the item in progress and all items after it are reported
        // as cancelled.
        stoppedIndex = index;
      } catch (WorkbenchException we) {
        // we've already error, continue...
      }
      if (isLoggingError()) {
        logError(AssetManagerResources.format("multiEdit.error.general"), e);
      }
    } catch (WorkbenchException e) {
      try {
        getWorkbench().sendError(getTileId(), AssetManagerResources.format("multiEdit.error.general"), null);
        stoppedIndex = index;
      } catch (WorkbenchException we) {
        // we've already error, continue...
      }
      if (isLoggingError()) {
        logError(AssetManagerResources.format("multiEdit.error.general"), e);
      }
    } catch (SystemException e) {
      try {
        getWorkbench().sendError(getTileId(), AssetManagerResources.format("multiEdit.error.general"), null);
        stoppedIndex = index;
      } catch (WorkbenchException we) {
        // we've already error, continue...
      }
      if (isLoggingError()) {
        logError(AssetManagerResources.format("multiEdit.error.general"), e);
      }
    } finally {

      // commit the batch transaction
      boolean lastBatchFailed = false;
      try {
        // This ends whichever batch transaction is still open when the loop finishes, breaks or
        // throws.
        if (transactionBatchSize != -1) {
          if (tm != null && td != null) {
            lastBatchFailed = TransactionUtil.isRollbackStatus(td.end());
          }
        }
      } catch (TransactionDemarcationException e) {
        lastBatchFailed = true;
      }
      if (lastBatchFailed && batchIndex != 0 && !getMultiEditStopped()) {
        List<MessageInfo> errorInfos = new ArrayList<MessageInfo>();
        errorInfos.add(new MessageInfo(AssetManagerResources.format("propEditorAssetViewService.checkoutException",
            ServletUtil.getCurrentRequest())));
        for (int i = topOfBatch; i <= index && i < items.size(); i++) {
          SimpleAsset asset = items.get(i);
          appendToIdCollection(mFailedAssets, asset.getId(), asset.getDisplayName(), errorInfos);
        }
      }
      
      try {
        // Non-null items from stoppedIndex to the end are counted and listed as cancelled. Null
        // entries are skipped.
        if (stoppedIndex != -1) {
          for (int i=stoppedIndex;i<items.size();i++) {
            SimpleAsset item = items.get(i);
            if (item != null) {
              String assetURI = item.getAssetURI();
              AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(assetURI);
              // Counters and maps are kept separately: the counter is increased once per cancelled
              // item.
              getMultiEditReport().increaseNumberCancelled();
              appendToIdCollection(mCancelledAssets, assetInfo.getId(),item.getDisplayName());
            }
          }
        }
        
        // A cancel takes precedence over failures. Otherwise completion or an error is sent only
        // while this tile is still the workbench's running tile, and any single failed asset makes
        // the whole run report an error.
        if (getMultiEditStopped()) {
          getWorkbench().sendCanceled(getTileId(), stoppedIndex, totalAssets);
        } else {
          if (getTileId().equals(getWorkbench().getRunningTileId())) {
            if (mFailedAssets.size() != 0) {
              getWorkbench().sendError(getTileId(), null, null);
            } else {
              getWorkbench().sendComplete(getTileId(), totalAssets, totalAssets);
            }
          }
        }
      } catch (WorkbenchException e) {}
    }
    
    // report
    getMultiEditReport().setFailedAssets(new ArrayList<MultiEditReportAssetDetailState>(mFailedAssets.values()));
    getMultiEditReport().setUnchangedAssets(new ArrayList<MultiEditReportAssetDetailState>(mUnchangedAssets.values()));
    getMultiEditReport().setUpdatedAssets(new ArrayList<MultiEditReportAssetDetailState>(mUpdatedAssets.values()));
    getMultiEditReport().setCancelledAssets(new ArrayList<MultiEditReportAssetDetailState>(mCancelledAssets.values()));
    getWorkbench().handleOperationReportComplete(getTileId());
  }

  /**
   * Processes a single asset.
   * 
   * @param pItem
   *          the item to process
   */
  @SuppressWarnings("unchecked")
  void doProcessSingleAsset(SimpleAsset pItem, Collection pUpdates, boolean pIsDataEditable) {
    
    try {
    
      // Values of zero or less mean no pause. Five seconds, for example, sleeps 5000 ms before
      // each asset.
      if (getDelaySeconds() > 0) {
        Thread.sleep(1000 * getDelaySeconds());
      }
  
      // resolve the asset and set up the editor info
      String assetURI = pItem.getAssetURI();
      // One AssetEditorInfo instance is shared by every item. Its wrapper, container path and type
      // are overwritten here, before the service lookup and the lock check read it.
      AssetEditorInfo editorInfo = getAssetEditorInfo();
      AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset(assetURI);
      editorInfo.setAssetWrapper(assetWrapper);
      editorInfo.setAssetContainerPath(assetWrapper.getContainerPath());
      editorInfo.setAssetType(assetWrapper.getType());
  
      // get the asset id
      String assetId = assetWrapper.getId();
  
      // if any previous failure, immediately abort any operation on this asset
      if (mFailedAssets.get(assetId) != null) {
        return;
      }
      
      // get the asset services
      AssetService assetService = editorInfo.getAssetService();
      if (assetService == null) {
        
        if (isLoggingError()) {
          logError(AssetManagerResources.format("multiEdit.invalidAssetService"));
        }
        
        // update failure count in report and mark as immediately failed
        getMultiEditReport().increaseNumberFailed();
        
        //get asset info 
        AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(assetURI);
        appendToIdCollection(mFailedAssets, assetInfo.getId(), pItem.getDisplayName());
        return;
      }
      
      // A locked asset, or a run flagged as not editable, fails with a read-only message and is
      // never validated or updated.
      if (assetService.isLockedAsset(editorInfo) || !pIsDataEditable) {

        // update failure count in report and mark as immediately failed
        getMultiEditReport().increaseNumberFailed();
        
        //get asset info 
        AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(assetURI);
        
        // add message for read-only asset
        List<MessageInfo> errorInfos = new ArrayList<MessageInfo>();
        MessageInfo errorInfo = new MessageInfo();
        errorInfo.setMessage(AssetManagerResources.format("multiEdit.error.readonlyItemError", ServletUtil.getCurrentRequest()));
        errorInfos.add(errorInfo);        
        
        appendToIdCollection(mFailedAssets, assetInfo.getId(), pItem.getDisplayName(), errorInfos);
        return;
      }
      
      // clear messages before use
      assetService.clearMessages();
  
      // do the updates modify this item?
      boolean isModified = assetService.isModifiedAsset(editorInfo, pUpdates);
      if (isModified) {
        
        assetService.validateUpdateAsset(editorInfo, pUpdates);
  
        // update asset only if no errors
        if (!assetService.hasErrors()) {
          assetService.updateAsset(editorInfo, pUpdates);
        }
  
        // record the result
        if (!assetService.hasErrors()) {
          getMultiEditReport().increaseNumberUpdated();
          appendToIdCollection(mUpdatedAssets, assetId, pItem.getDisplayName());
        } else {
          
          // get error messages send errors
          List<MessageInfo> errorInfos = assetService.getErrors();
  
          // update failure count in report and mark as immediately failed
          getMultiEditReport().increaseNumberFailed();
          appendToIdCollection(mFailedAssets, assetId, pItem.getDisplayName(), errorInfos);
        }
      } else {
  
        // asset not modified
        getMultiEditReport().increaseNumberUnchanged();
        appendToIdCollection(mUnchangedAssets, assetId, pItem.getDisplayName());
      }
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(AssetManagerResources.format("multiEdit.error.general"), e);
      }
      
      // update failure count in report and mark as immediately failed
      getMultiEditReport().increaseNumberFailed();
      //get asset info 
      String assetURI = pItem.getAssetURI();
      AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(assetURI);
      appendToIdCollection(mFailedAssets, assetInfo.getId(),pItem.getDisplayName());
    }
  }

  //
  // Helper methods
  //
   
  /**
   * Get the transaction manager for a repository represented by a simple asset.
   * All assets are assumed to be from the same repository.
   */
  TransactionManager getTransactionManager() {
    TransactionManager tm = null;
    
    // The first item's repository supplies the manager for the whole run. A null or empty item
    // list yields null, and the guarded begin and end calls in processMultiEditAssets are then
    // skipped.
    List<SimpleAsset> assets = getItems();
    if (assets != null && assets.size() > 0) {
        SimpleAsset firstAsset = assets.get(0);
        String assetURI = firstAsset.getAssetURI();
        
        //get container path from assetURI
        String repPath = ServiceUtils.getContainerPath(assetURI);
        
        //get repository
        Repository r = ServiceUtils.getRepositoryFromNameOrPath(repPath);
        
        //return transaction Manager
        tm = ServiceUtils.getRepositoryTransactionManager(r);
    }
    
    return tm;
  }
  
  /**
   * This will put the asset into the given collection without any messages.
   */
  void appendToIdCollection(Map<String, MultiEditReportAssetDetailState> pAssets, String pAssetId, String pDisplayName) {
    appendToIdCollection(pAssets, pAssetId, pDisplayName, null);
  }

  /**
   * This will put the given asset into the given map.  From there, if messages exist, they will be added 
   * appropriately.
   */
  void appendToIdCollection(Map<String, MultiEditReportAssetDetailState> pAssets, String pAssetId, String pDisplayName, List<MessageInfo> pMessages) {

    // reset to empty map if null
    if (pAssets == null) {
      pAssets = new HashMap<String, MultiEditReportAssetDetailState>();
    }
    
    // make sure only used in one bin, not multiple
    mFailedAssets.remove(pAssetId);
    mUpdatedAssets.remove(pAssetId);
    mUnchangedAssets.remove(pAssetId);
    mCancelledAssets.remove(pAssetId);

    // add detail for asset
    MultiEditReportAssetDetailState assetDetail = new MultiEditReportAssetDetailState();
    assetDetail.setAssetId(pAssetId);
    assetDetail.setDisplayName(pDisplayName);
    pAssets.put(pAssetId,assetDetail);
    
    // add detail message for asset
    appendToDetailedMessages(assetDetail,pMessages);
  }
  
  /**
   * Appends the given messages to the given asset details.
   */
  void appendToDetailedMessages(MultiEditReportAssetDetailState pAssetDetail, List<MessageInfo> pDetailMessages) {
    
    if (pAssetDetail == null) {
      return;
    }
    
    if (pDetailMessages == null) {
      return;
    }

    // append all messages to the detail
    for (MessageInfo detailedMessage : pDetailMessages) {
      
      if (detailedMessage != null) {
        MultiEditReportDetailedMessageState details = new MultiEditReportDetailedMessageState();
        details.setMessageCode(detailedMessage.getMessageCode());
        details.setMessageKey(detailedMessage.getMessageKey());
        details.setMessageKeyDisplayName(detailedMessage.getMessageKeyDisplayName());
        details.setMessage(detailedMessage.getMessage());
        pAssetDetail.addReportDetail(details);
      }
    }
  }

  /**
   * Flag operation as stopped. Note: this method may be called from another
   * thread.
   */
  @Override
  public void cancel() {
    // The flag is only read at the top of each loop iteration in processMultiEditAssets.
    setMultiEditStopped(true);
  }

  /**
   * returns operation type
   */
  @Override
  public String getOperationType() {
    return AssetManagerResources.format("multiEdit.operationType");
  }

  //---------------------------------------------------------------------------
  // STATIC CLASSES
  //---------------------------------------------------------------------------

  public static class SessionIdSettingGenericHttpServletRequest extends
      GenericHttpServletRequest {
    public String mSessionId;

    SessionIdSettingGenericHttpServletRequest(String pSessionId) {
      mSessionId = pSessionId;
    }

    @Override
    protected GenericHttpSession createDefaultGenericHttpSession() {
      return new GenericHttpSession(mSessionId);
    }
  }
}
