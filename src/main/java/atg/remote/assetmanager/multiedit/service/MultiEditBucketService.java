package atg.remote.assetmanager.multiedit.service;

import atg.assetmanager.workbench.WorkbenchTools;
import atg.flex.service.RemoteOperationException;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.AssetListPage;
import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.common.model.ResultStateImpl;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.multiedit.model.MultiEditReport;
import atg.remote.assetmanager.multiedit.model.MultiEditReportAssetDetailState;
import atg.remote.assetmanager.multiedit.model.MultiEditReportDetailedMessageState;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.service.Backgroundable;
import atg.remote.assetmanager.workbench.service.BaseWorkbenchTileManager;
import atg.remote.assetmanager.workbench.service.Workbench;
import atg.remote.assetmanager.workbench.service.WorkbenchException;
import atg.remote.assetmanager.workbench.service.WorkbenchService;
import atg.remote.assetmanager.workbench.service.WorkbenchTile;
import atg.remote.assetmanager.workbench.service.WorkbenchUtils;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiEditBucketService extends BaseWorkbenchTileManager{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/service/MultiEditBucketService.java#4 $$Change: 1179550 $";

  private String[] mSupportedItemDescriptors;
  
  private IconRegistry mIconRegistry = null;
  public IconRegistry getIconRegistry ()
  {
    return mIconRegistry;
  }
  public void setIconRegistry (IconRegistry pIconRegistry)
  {
    mIconRegistry = pIconRegistry;
  }
  
  private WorkbenchService mWorkbenchService;
  
  public void setWorkbenchService(WorkbenchService pWorkbenchService) {
    mWorkbenchService = pWorkbenchService;
  }
  
  public WorkbenchService getWorkbenchService() {
    return mWorkbenchService;
  }
  
  private int mBucketPageSize;
  /**
   * Sets the page size for displaying buckets.
   */
  public void setBucketPageSize(int pPageSize){
    mBucketPageSize = pPageSize;
  }
  
  /**
   * The number of items to display on each page of a bucket.
   */
  public int getBucketPageSize(){
    return mBucketPageSize;
  }
  
  private boolean mListenForChanges = true;
  
  public void setListenForChanges(boolean pListenForChanges) {
    mListenForChanges = pListenForChanges;
  }
  
  /**
   * Returns whether this bucket service listens for changes.
   */
  public boolean getListenForChanges() {
    return mListenForChanges;
  }
 
  private String mTileRendererClassName;
  /**
   * Returns the name of the java class used to render this type of workbench
   * tile.
   */
  public String getTileRendererClassName(){
    return mTileRendererClassName;
  }
  
  /**
   * Sets the name of the java class used to render this type of workbench tile.
   */
  public void setTileRendererClassName(String pTileRendererClassName){
    mTileRendererClassName = pTileRendererClassName;
  }
  
  private WorkbenchTools mWorkbenchTools;
  public WorkbenchTools getWorkbenchTools(){
    return mWorkbenchTools;
  }
  public void setWorkbenchTools(WorkbenchTools pWorkbenchTools){
    mWorkbenchTools = pWorkbenchTools;
  }
  
  /**
   * Removes a list of assets from the workbench bucket with the given tile id.
   * 
   * @param pTileId the id of the bucket tile
   * @param pItemURIsToRemove the URIs of the assets to remove
   * @return the resulting workbench change state
   * @throws RemoteOperationException
   */
  public WorkbenchChangeState removeAssetsFromBucket(String pTileId, List<String> pItemURIsToRemove) throws RemoteOperationException{
    try {
      
      WorkbenchChangeState result = new WorkbenchChangeState();
      result.setUpdatedTiles(new ArrayList<>());
      result.setDeletedTileIds(new ArrayList<String>());
      
      // An unknown id gives a null bucket, and the resulting failure is wrapped in the
      // RemoteOperationException below.
      Bucket bucket = getBucketForId(pTileId);
      int count = bucket.removeItems(pItemURIsToRemove);
      // A bucket left with no items is cleaned up and removed from the workbench, and its id is
      // reported as deleted.
      if (bucket.isEmpty()){
        bucket.cleanup();
        //remove the bucket from the workbench
        deleteBucket(pTileId);
        result.getDeletedTileIds().add(pTileId);
      }
      // Changing the contents makes any earlier multi-edit result stale. The status is reset to idle
      // and the stored report is dropped, so the tile no longer shows outcomes for a different set
      // of items.
      if (count > 0) {
        // Remove the MultiEditReport from this bucket, since it now contains different items
        bucket.getProgress().setStatus(Progress.STATUS_IDLE);
        Backgroundable backg = bucket.getBackgroundable();
        if (backg != null)
          ((MultiEditBackgroundable) backg).setMultiEditReport(null);
        result.getUpdatedTiles().add(bucket.toWorkbenchTileState());
      }
      
      //allow the workbench service to filter the result change state
      getWorkbenchService().preProcessWorkbenchChangeState(getWorkbench(), result);
      
      return result;
    } catch (Exception e) {
      throw new RemoteOperationException(e);
    }
  }

  /**
   * Retrieves the bucket asset page for the given bucket and start index.
   * 
   * @param pTileId the id of the bucket tile
   * @param pStartIndex the index of the first asset on the page
   * @return the asset list page
   * @throws RemoteOperationException
   */
  public AssetListPage getBucketAssetPage(String pTileId, int pStartIndex) throws RemoteOperationException{
    // Page building for bucket tiles runs one caller at a time.
    requestAssetListLock();
    try {
      Bucket bucket = getBucketForId(pTileId);
      return bucket.getAssetListPage(pStartIndex, getBucketPageSize());
    } catch (Exception e) {
      throw new RemoteOperationException(e);
    } finally {
      releaseAssetListLock();
    }
  }
  
  /**
   * Returns the MultiEditReport, if any, for the given tile id.
   * 
   * @param pTileId the id of the tile
   * @return the report, or null if there is none
   * @throws RemoteOperationException
   */
  public MultiEditReport getReport(String pTileId) throws RemoteOperationException{
    try {
      return getMultiEditReport(getWorkbench(), pTileId);
    } catch (Exception e) {
      throw new RemoteOperationException(e);
    }
  }
  
  /**
   * Cancels the current workbench operation.
   * @throws RemoteOperationException
   */
  public void cancelOperation() throws RemoteOperationException {
    getWorkbenchService().cancelOperation();
  }
  
  
  public String renameBucket(String pTileId, String pName)
    throws RemoteOperationException {
    Bucket bucket = getBucketForId(pTileId);
    // Renaming never forces a number, so a name not taken exactly by another bucket is kept as
    // typed.
    String verifiedName = verifyBucketName (bucket, pName, false);
    if (bucket != null)
    {
      bucket.setLabel(verifiedName);
    }
    getWorkbenchService().saveChanges(getWorkbench(), bucket);
    
    return verifiedName; 
  }

  /**
   * Returns a bucket workbench tile from the current workbench with the given
   * tile id.
   * 
   * @param pTileId the id of the tile
   * @return the bucket, or null if there is no such bucket
   */
  public Bucket getBucketForId(String pTileId){
    Workbench w = getWorkbench();
    // Returns null when there is no workbench, no tile with this id, or the tile is not a Bucket.
    if (w == null) return null;
    
    WorkbenchTile wt = w.getTileById(pTileId);
    if (wt == null) return null;
    
    if (wt instanceof Bucket){
      return (Bucket) wt;
    } else {
      return null;
    }
  }
  
  /**
   * Creates a new Bucket to be added to the workbench.
   * 
   * @param pAssetURI the URI of an asset that determines the bucket's type
   * @return the new bucket
   * @throws WorkbenchException
   */
  private Bucket createBucket(String pAssetURI) throws WorkbenchException{
    
    // Get type and asset family information from the supplied asset
    AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
    String type = ServiceUtils.getNormalizedTypeFromURI(pAssetURI);
    String assetFamily  = assetInfo.getAssetFamily();
    
    
    // Create the new bucket
    Bucket bucket = new Bucket();
    bucket.setManager(this);
    bucket.setRendererClassName(getTileRendererClassName());
    bucket.setPageSize(getBucketPageSize());
    bucket.setType(type);
    // Runs after the manager, renderer, page size and type are set.
    bucket.initialize(this);
    try {
      // The tile id doubles as the repository id of the bucket item that saveTile later creates or
      // updates.
      bucket.setTileId(getWorkbenchTools().generateNextId(getWorkbenchTools().getWorkbenchAssetBucketItemDescriptorName()));
    } catch (Exception e) {
      throw new WorkbenchException(e);
    } 
    
    // Assign the bucket's label
    bucket.setLabel(verifyBucketName(bucket,
        AssetManagerResources.format("workbench.defaultNameBase", ServletUtil.getCurrentRequest()), true));
    
    // Assign the bucket's description
    try {
      String typePluralName = ServiceUtils.getPluralTypeDisplayNameForFullyQualifiedType(type);
      bucket.setDescription(typePluralName);
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
    }
    
    // Assign the bucket's icon 
    String iconUrl = ServiceUtils.getIconUrl(type, assetFamily, getIconRegistry(), null) ;
    bucket.setIcon(iconUrl);
    
    return bucket;
  }
  
  /**
   * Deletes a bucket.
   * 
   * @param pBucketId The id of the bucket that should be deleted.
   * @throws WorkbenchException 
   */
  private void deleteBucket(String pBucketId) throws WorkbenchException  {
    
    Workbench w = getWorkbench();
    w.removeTileById(pBucketId);
  }
  
  
  
  private Workbench getWorkbench () {
    if (getWorkbenchService() == null)
      return null;
    
    return getWorkbenchService().getWorkbench();
  }
  
  
  /** For preventing simultaneous updates to the tile asset page **/
  private volatile boolean mAssetListLock = false;
  private ConcurrentLinkedDeque<Thread> mLockRequesters = new ConcurrentLinkedDeque<Thread>();
  /**
   * A thread waits until the flag is clear and it is at the head of the requester queue, which
   * gives first-come ordering. It polls every 500 ms and ignores interrupts.
   */
  private void requestAssetListLock() {
    mLockRequesters.add(Thread.currentThread());
    while (mAssetListLock || Thread.currentThread() != mLockRequesters.getFirst())
      try {Thread.sleep(500);} catch ( InterruptedException e) {}
    mAssetListLock = true;
    // The thread is removed from the queue once it holds the lock, so the next requester can reach
    // the head once the flag clears.
    if (mLockRequesters.contains(Thread.currentThread()))
      mLockRequesters.remove(Thread.currentThread());
  }
  /**
   * This only clears the flag. Callers must pair it with requestAssetListLock in a finally block,
   * or every later requester keeps waiting.
   */
  private void releaseAssetListLock () {
    mAssetListLock = false;
  }
  
  @Override
  public List<WorkbenchTile> createTiles(List<SimpleAsset> pAssets, WorkbenchChangeState pStateToFill, Workbench pWorkbench)
    throws WorkbenchException
  {
    Bucket bucket = createBucket(pAssets);
    // With no usable assets, no tile is created and the state is left untouched.
    if (bucket == null) return null;
    List<WorkbenchTile> result = new ArrayList<WorkbenchTile>();
    result.add(bucket);
    if (pStateToFill != null) {
      // The created-tiles list is created only if the caller has not supplied one.
      if (pStateToFill.getCreatedTiles() == null)
        pStateToFill.setCreatedTiles(new ArrayList<>());
      pStateToFill.getCreatedTiles().add(bucket.toWorkbenchTileState());
    }
    
    return result;
    
  }
  
  @Override
  public void addAssetsToTile(WorkbenchTile pTile, List<SimpleAsset> pAssets, WorkbenchChangeState pStateToFill, Workbench pWorkbench)
    throws WorkbenchException
  {
    Bucket bucket = (Bucket) pTile;
    boolean updated = false;
    List<SimpleAsset> duplicateAssets = new ArrayList<SimpleAsset>();
    for (SimpleAsset asset : pAssets) {
      // A false return is treated as a duplicate of an item already in the bucket. The duplicate
      // is reported to the user rather than added again.
      if (bucket.addItemNoTypeCheck(asset))
        updated = true;
      else
        duplicateAssets.add(asset);
    }
   
    // Items are re-sorted after every add, so paging stays in a consistent order.
    bucket.sortItems();
    if (updated) {
      // Remove the MultiEditReport from this bucket, since it now contains different items
      bucket.getProgress().setStatus(Progress.STATUS_IDLE);
      Backgroundable backg = bucket.getBackgroundable();
      if (backg != null)
        ((MultiEditBackgroundable) backg).setMultiEditReport(null);
       
      if (pStateToFill != null) {
        if (pStateToFill.getUpdatedTiles() == null)
          pStateToFill.setUpdatedTiles(new ArrayList<>());
          pStateToFill.getUpdatedTiles().add(bucket.toWorkbenchTileState());
      }
    }
    
    // Report duplicate assets, if any
    if (pStateToFill != null && duplicateAssets.size() > 0){
      // One duplicate is named in the message; several are reported only by count.
      if (duplicateAssets.size() == 1){
        pStateToFill.addInfoMessage(AssetManagerResources.format(
            "workbench.addToWorkbench.duplicate.stackAsset", duplicateAssets.get(0).getDisplayName(), ServletUtil.getCurrentRequest()), null);
      } else {
        pStateToFill.addInfoMessage(AssetManagerResources.format(
            "workbench.addToWorkbench.duplicate.multipleStackAssets", Integer.valueOf(duplicateAssets.size()), ServletUtil.getCurrentRequest()), null);
      }
      
    }
  }
  
  /**
   * Makes sure that the given bucket name is unique.  For instance, if the
   * name "Page" is given, the returned value might be "Page 3" because buckets
   * already exist that are named "Page", "Page 1", and "Page 2".
   * 
   * @param pBucket the bucket being named, which is ignored when comparing
   * @param pName the requested name
   * @param pAlwaysNumber whether a number is always appended to the name
   * @return the unique name
   */
  private String verifyBucketName(Bucket pBucket, String pName, boolean pAlwaysNumber){
    
    // The name is trimmed, and a blank name falls back to the default base name.
    String name = pName.trim();
    if (name.length() == 0){
      name = AssetManagerResources.format("workbench.defaultNameBase", ServletUtil.getCurrentRequest());
    }
    
    List<Integer> numbers = new ArrayList<Integer>();
    // Only a trailing run of digits is read as the bucket's number, so a label "Page 12" yields
    // 12. The quoted pattern checked below means characters in the name that have a regex meaning
    // are matched literally.
    Pattern p = Pattern.compile("\\d+$");
    
    // The bare name is returned only if no other bucket has exactly that label and pAlwaysNumber
    // is false. Labels such as "Page 1" do not block a plain "Page"; they only supply numbers to
    // skip.
    boolean originalIsFree = !pAlwaysNumber; //Is the original name unused, including with " 1", " 2", etc?
    // The bucket being named is skipped, so renaming a bucket to its current label does not force
    // a number onto it.
    for (WorkbenchTile tile : getWorkbench().getTiles()) if (tile instanceof Bucket && tile != pBucket) {
      String label = ((Bucket) tile).getLabel();
      if (name.equals(label)) originalIsFree = false;
      //"^" is a regexp thing and must be slipped in manually
      else if (label.matches("^"+Pattern.quote(name)+"( \\d+)?$")){
        Matcher m = p.matcher(label);
        if (m.find()){
          numbers.add(new Integer(Integer.parseInt(m.group())));
        } else {
          originalIsFree = false;
        }
      } 
    }
    
    if (originalIsFree) return name;
    
    // Takes the lowest number not yet in use, counting from 1. With existing "Page 1", "Page 2"
    // and "Page 4", the sorted numbers are [1, 2, 4]; the loop steps 1 to 2 to 3 and stops at 4,
    // giving "Page 3".
    int number = 1;
    if (numbers.size() != 0){
      Collections.sort(numbers);
      for (int n : numbers){
        if (number < n) break;
        number += 1;
      }
    }
    return (name+" "+number);
  }

  protected MultiEditReport getMultiEditReport(Workbench pWorkbench, String pTileId){
    //get the tile
    WorkbenchTile tile = pWorkbench.getTileById(pTileId);
    //get the report from the operation
    if (tile != null){
      // Assumes any tile with this id carries a MultiEditBackgroundable. Returns null when the
      // tile or its operation is absent.
      MultiEditBackgroundable op = (MultiEditBackgroundable) tile.getBackgroundable();
      if (op != null){
        return op.getMultiEditReport();
      }
    }
    
    return null;
  }
  
  @Override
  public RepositoryItem saveTile(Workbench pWorkbench, WorkbenchTile pTile)
      throws WorkbenchException {
    //get bucket from tile
    Bucket bucket = (Bucket) pTile;

    //if it doesn't already exist, create a new item
    WorkbenchTools wbTools = getWorkbenchTools();
    try {
      MutableRepositoryItem bucketRI = 
        wbTools.getRepository().getItemForUpdate(pTile.getTileId(), wbTools.getWorkbenchAssetBucketItemDescriptorName());
      
      if (bucketRI == null)
        bucketRI = wbTools.getRepository().createItem(pTile.getTileId(), wbTools.getWorkbenchAssetBucketItemDescriptorName());
      
      // Repository and descriptor names come from the first item only. This relies on every item
      // in the bucket sharing the container and type of that first asset.
      if (bucket.getItems() != null && bucket.getItems().size() > 0){
        AssetInfo ai = ServiceUtils.getAssetInfo(bucket.getItems().get(0).getAssetURI());
        bucketRI.setPropertyValue(wbTools.getRepositoryNamePropertyName(), ai.getContainerName());
        bucketRI.setPropertyValue(wbTools.getDescriptorNamePropertyName(), ai.getType());
      }
      
      //put repository ids on workbench asset bucket item
      Set<String> repositoryIds = new HashSet<String>(bucket.getItems().size());
      for (SimpleAsset item : bucket.getItems()){
        repositoryIds.add(item.getId());
      }
      //put other properties on workbench bucket item
      bucketRI.setPropertyValue(wbTools.getNamePropertyName(), bucket.getLabel());
      bucketRI.setPropertyValue(wbTools.getRepositoryIdsPropertyName(), repositoryIds);
      
      MultiEditReport report = getMultiEditReport(pWorkbench, pTile.getTileId()); 
       
      RepositoryItem reportRI = (RepositoryItem) bucketRI.getPropertyValue(wbTools.getReportPropertyName());
      // Any earlier report is unlinked before a new report item is created, so each save writes
      // the current report from scratch.
      if (reportRI != null){
        bucketRI.setPropertyValue(wbTools.getReportPropertyName(), null);
      } 
      
      if (report != null){
        MutableRepositoryItem mutableReportRI = wbTools.getRepository().createItem(wbTools.getWorkbenchReportItemDescriptorName());
        bucketRI.setPropertyValue(wbTools.getReportPropertyName(), mutableReportRI);
        mutableReportRI.setPropertyValue(wbTools.getNumberTotalPropertyName(), report.getNumberTotal());
        Set<RepositoryItem> reportItems = new HashSet<RepositoryItem>();
        reportItems.addAll(saveReportItems(mutableReportRI, report.getUnchangedAssets(), wbTools.getReportItemStatusUnchangedValue()));
        reportItems.addAll(saveReportItems(mutableReportRI, report.getUpdatedAssets(), wbTools.getReportItemStatusUpdatedValue()));
        reportItems.addAll(saveReportItems(mutableReportRI, report.getCancelledAssets(), wbTools.getReportItemStatusCancelledValue()));
        reportItems.addAll(saveReportItems(mutableReportRI, report.getFailedAssets(), wbTools.getReportItemStatusFailedValue()));
        mutableReportRI.setPropertyValue(wbTools.getReportItemsPropertyName(), reportItems);
      }
      return bucketRI;
    } catch (Exception e) {
      throw new WorkbenchException(e);
    } 
  }
  
  /**
   * Creates report item repository items, with their messages, for the given
   * asset detail states.
   * 
   * @param pReport the report item the new items belong to
   * @param pAssetDetailStates the asset detail states to save
   * @param pStatus the status value stored on each report item
   * @return the created report items
   * @throws RepositoryException 
   */
  protected Set<RepositoryItem> saveReportItems(
      RepositoryItem pReport, 
      List<MultiEditReportAssetDetailState> pAssetDetailStates,
      String pStatus) throws RepositoryException {
    Set<RepositoryItem> reportItems = new HashSet<RepositoryItem>();
    List<MultiEditReportDetailedMessageState> messageStateList = null;
    MultiEditReportDetailedMessageState messageState = null;
    MultiEditReportAssetDetailState assetDetailState = null;
    WorkbenchTools wbTools = getWorkbenchTools();

    // Null or empty input yields an empty set and creates no repository items.
    if (pAssetDetailStates != null && pAssetDetailStates.size() > 0) {
      for (Iterator i = pAssetDetailStates.iterator(); i.hasNext();) {
        assetDetailState = (MultiEditReportAssetDetailState) i.next();
        MutableRepositoryItem workbenchReportItem = wbTools
            .getRepository().createItem(
                  wbTools.getWorkbenchReportItemItemDescriptorName());
        // Each report item points back to its report, and each message item created below points
        // back to its report item.
        workbenchReportItem.setPropertyValue(
            wbTools.getReportPropertyName(), pReport);
        reportItems.add(workbenchReportItem);
        workbenchReportItem.setPropertyValue(wbTools
            .getRepositoryIdPropertyName(), assetDetailState
            .getAssetId());
        workbenchReportItem.setPropertyValue(wbTools
            .getStatusPropertyName(), pStatus);
        messageStateList = assetDetailState.getReportDetails();
        if (messageStateList != null && messageStateList.size() > 0) {
          Set<RepositoryItem> reportMessages = new HashSet<RepositoryItem>();
          for (Iterator j = messageStateList.iterator(); j.hasNext();) {
            messageState = (MultiEditReportDetailedMessageState) j
                .next();
            MutableRepositoryItem messageStateRI = wbTools.getRepository()
                .createItem(
                    wbTools.getWorkbenchReportMessageItemDescriptorName());
            messageStateRI.setPropertyValue(wbTools
                .getReportItemPropertyName(), workbenchReportItem);
            reportMessages.add(messageStateRI);
            messageStateRI.setPropertyValue(wbTools
                .getMessageKeyPropertyName(), messageState
                .getMessageKey());
            messageStateRI.setPropertyValue(wbTools
                .getMessageKeyDisplayNamePropertyName(),
                messageState.getMessageKeyDisplayName());
            messageStateRI.setPropertyValue(wbTools
                .getMessagePropertyName(), messageState.getMessage());
          }
          workbenchReportItem.setPropertyValue(wbTools
              .getMessagesPropertyName(), reportMessages);
        }
      }
    }
    return reportItems;
  }
  
  @Override
  public WorkbenchTile loadTile(RepositoryItem pRepositoryItem, ResultStateImpl pStateToFill)
      throws WorkbenchException {
    
    Bucket bucket = null; 
    WorkbenchTools wbTools = getWorkbenchTools();
    String repositoryName = (String) pRepositoryItem.getPropertyValue(wbTools.getRepositoryNamePropertyName());
    String descriptorName = (String) pRepositoryItem.getPropertyValue(wbTools.getDescriptorNamePropertyName());
    Collection<String> repositoryIds = (Collection<String>) pRepositoryItem.getPropertyValue(wbTools.getRepositoryIdsPropertyName());
    String name = (String) pRepositoryItem.getPropertyValue(wbTools.getNamePropertyName());
    List<SimpleAsset> assets = new ArrayList<SimpleAsset>();

    try {

      for (String repositoryId : repositoryIds) {
        String assetURI =
          AssetUtils.createAssetURI(null, null, null, repositoryName, descriptorName, repositoryId, null);
        SimpleAsset asset = WorkbenchUtils.getSimpleAssetForURI(assetURI);
        // Assets whose URI no longer resolves are dropped, so a reloaded bucket may hold fewer
        // items than were saved.
        if (asset != null) {
          assets.add(asset);
        }
      }
      
      // createBucket assigns a fresh generated id and a numbered default label. Both are replaced
      // below by the stored repository id and name.
      bucket = createBucket(assets);
      if (bucket == null)
        return null;
      bucket.setTileId(pRepositoryItem.getRepositoryId());
      bucket.setLabel(name);
      
      RepositoryItem reportRI = (RepositoryItem) pRepositoryItem.getPropertyValue(wbTools.getReportPropertyName()); 
      if (reportRI != null){
        MultiEditReport report = new MultiEditReport();
        Integer numberTotal = (Integer) reportRI.getPropertyValue(wbTools.getNumberTotalPropertyName());
        report.setNumberTotal(numberTotal);
        
        Set<RepositoryItem> reportItems = (Set<RepositoryItem>)reportRI.getPropertyValue(wbTools.getReportItemsPropertyName());
        
        List<MultiEditReportAssetDetailState> unchangedAssets = new ArrayList<MultiEditReportAssetDetailState>();
        List<MultiEditReportAssetDetailState> failedAssets = new ArrayList<MultiEditReportAssetDetailState>();
        List<MultiEditReportAssetDetailState> updatedAssets = new ArrayList<MultiEditReportAssetDetailState>();
        List<MultiEditReportAssetDetailState> cancelledAssets = new ArrayList<MultiEditReportAssetDetailState>();
        for(RepositoryItem reportItemRI : reportItems){
          MultiEditReportAssetDetailState assetDetailState = new MultiEditReportAssetDetailState();
          String assetId = (String) reportItemRI.getPropertyValue(wbTools.getRepositoryIdPropertyName());
          assetDetailState.setAssetId(assetId);
          
          Set<RepositoryItem> reportMessages = (Set<RepositoryItem>)reportItemRI.getPropertyValue(
                                                           wbTools.getMessagesPropertyName());
          if (reportMessages != null){
            for (RepositoryItem reportMessageRI : reportMessages){
              MultiEditReportDetailedMessageState detailedMessageState = new MultiEditReportDetailedMessageState();
              assetDetailState.addReportDetail(detailedMessageState);
              detailedMessageState.setMessage((String) reportMessageRI.getPropertyValue(wbTools.getMessagePropertyName()));
              detailedMessageState.setMessageKey((String) reportMessageRI.getPropertyValue(wbTools.getMessageKeyPropertyName()));
              detailedMessageState.setMessageKeyDisplayName(
                  (String) reportMessageRI.getPropertyValue(wbTools.getMessageKeyDisplayNamePropertyName()));
            }
          }
          
          // Report items whose status matches none of the four configured values are left out of
          // every list.
          String status = (String) reportItemRI.getPropertyValue(wbTools.getStatusPropertyName());
          if (status.equals(wbTools.getReportItemStatusUnchangedValue())){
            unchangedAssets.add(assetDetailState);
          }
          else if (status.equals(wbTools.getReportItemStatusUpdatedValue())){
            updatedAssets.add(assetDetailState);
          }
          else if (status.equals(wbTools.getReportItemStatusCancelledValue())){
            cancelledAssets.add(assetDetailState);
          }
          else if (status.equals(wbTools.getReportItemStatusFailedValue())){
            failedAssets.add(assetDetailState); 
          }
       
        }
        report.setUnchangedAssets(unchangedAssets);
        report.setUpdatedAssets(updatedAssets);
        report.setCancelledAssets(cancelledAssets);
        report.setFailedAssets(failedAssets);
        
        //re-create the Backgroundable on the workbench tile with the report on it
        bucket.setBackgroundable(new MultiEditBackgroundable());
        //assign the report to the Backgroundable
        ((MultiEditBackgroundable) bucket.getBackgroundable()).setMultiEditReport(report);
        
        // Status precedence: any failed asset gives an error, else any cancelled gives cancelled,
        // else any updated gives complete, otherwise idle.
        if (failedAssets.size() > 0)
          bucket.getProgress().setStatus(Progress.STATUS_ERROR);
        else if (cancelledAssets.size() > 0)
          bucket.getProgress().setStatus(Progress.STATUS_CANCELLED);
        else if (updatedAssets.size() > 0)
          bucket.getProgress().setStatus(Progress.STATUS_COMPLETE);
        else
          bucket.getProgress().setStatus(Progress.STATUS_IDLE);

      }
  
    } catch (Exception e) {
      throw new WorkbenchException(e);
    } 
    
    return bucket;
  }

  @Override
  public String[] getSupportedItemDescriptors() {
    // Built once, after WorkbenchTools is set. Before then this returns null.
    if (mSupportedItemDescriptors == null && getWorkbenchTools() != null)
      mSupportedItemDescriptors = new String[] {getWorkbenchTools().getWorkbenchAssetBucketItemDescriptorName()};
    return mSupportedItemDescriptors;
  }

  @Override
  public String getTileName(RepositoryItem pRepositoryItem)
  {
    return (String) pRepositoryItem.getPropertyValue(getWorkbenchTools().getNamePropertyName());
  }

  protected Bucket createBucket(List<SimpleAsset> pAssets) throws WorkbenchException{
    // Returns null for null or empty input, or when the first asset has no URI. Callers treat null
    // as no tile.
    if (pAssets == null || pAssets.size() == 0) return null;
    String uri = pAssets.get(0).getAssetURI();
    if (uri == null) return null;
    Bucket result = createBucket(uri);
    // Only the first asset decides the type. Later assets are added without a type check, and any
    // missing icon takes the bucket's icon.
    for (SimpleAsset asset : pAssets) {
      if (asset.getIcon() == null) asset.setIcon(result.getIcon());
      result.addItemNoTypeCheck(asset);
    }
    result.sortItems();
    
    return result;
  }
}
