package atg.remote.assetmanager.transfer.service;

import atg.adapter.secure.GenericSecuredRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.AssetEditorService;
import atg.remote.assetmanager.editor.service.ImportAssetViewServiceImpl;
import atg.remote.assetmanager.editor.service.RepositoryAssetPropertyService;
import atg.remote.assetmanager.transfer.model.AssetImportState;
import atg.remote.assetmanager.transfer.model.ImportResultItemState;
import atg.remote.assetmanager.transfer.model.ImportResultState;
import atg.remote.assetmanager.transfer.model.PropertyImportState;
import atg.remote.assetmanager.transfer.service.validators.ValidateRepItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.vfs.VirtualFile;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * This class provides backend support for the import process.  Given a list of asset import states, the engine
 * reports assets that failed validation and either creates or updates the other assets.
 */

public class ImportEngine extends GenericService {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ImportEngine.java#4 $$Change: 1179550 $";

  /**
   * This is the property used to access the multi-bundle formatter.
   */
  private MultiBundleFormatter mMultiBundleFormatter;

  /**
   * Returns the multi-bundle formatter, which is used to look up error messages.
   *
   * @return
   */
  public MultiBundleFormatter getMultiBundleFormatter() {
    return mMultiBundleFormatter;
  }

  /**
   * Sets the multi-bundle formatter, which is used to look up error messages.
   *
   * @param pMultiBundleFormatter
   */
  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  /**
   * The result of the last import run.
   */
  private ImportResultState mImportResultState;

  /**
   * This is the fully populated import result object
   *
   * @return
   */
  public ImportResultState getImportResultState() {
    return mImportResultState;
  }

  /**
   * This is the fully populated import result object
   *
   * @param pImportResultState
   */
  public void setImportResultState(ImportResultState pImportResultState) {
    mImportResultState = pImportResultState;
  }

  /**
   * This is where all of the import metadata is coming from, such as the list of properties to try to update,
   * the fully qualified asset type, the folder property for new assets, etc.
   */
  private ImportContext mContext;

  /**
   * This property gives access to a context that was created from an import table's metadata.  It has accessible
   * properties like property names, asset type, etc, and utility methods such as checking whether a property is
   * to be prepended or appended.
   *
   * @return
   */
  public ImportContext getContext() {
    return mContext;
  }

  /**
   * This property gives access to a context that was created from an import table's metadata.  It has accessible
   * properties like property names, asset type, etc, and utility methods such as checking whether a property is
   * to be prepended or appended.
   *
   * @param pContext
   */
  public void setContext(ImportContext pContext) {
    // Must be set before importAssets. importSingleAsset, prepareProperties and
    // getTransactionManager read it with no null check.
    mContext = pContext;
  }

  /**
   * the AssetEditorService is used to initialize the asset view service that handles validation and update requests.
   */
  private AssetEditorService mAssetEditorService;

  /**
   * The AssetEditorService is used to initialize the asset view service that handles validation and update requests.
   *
   * @return
   */
  public AssetEditorService getAssetEditorService() {
    return mAssetEditorService;
  }

  /**
   * The AssetEditorService is used to initialize the asset view service that handles validation and update requests.
   *
   * @param pAssetEditorService
   */
  public void setAssetEditorService(AssetEditorService pAssetEditorService) {
    mAssetEditorService = pAssetEditorService;
  }

  /**
   * The ImportAssetViewService is the service that is set onto the AssetEditorService
   */
  private ImportAssetViewServiceImpl mImportAssetViewService;

  /**
   * The AssetViewService responsible for handling validation and updates.
   *
   * @return
   */
  public ImportAssetViewServiceImpl getImportAssetViewService() {
    return mImportAssetViewService;
  }

  /**
   * Sets the AssetViewService responsible for handling validation and updates.
   *
   * @param pImportAssetViewService
   */
  public void setImportAssetViewService(ImportAssetViewServiceImpl pImportAssetViewService) {
    mImportAssetViewService = pImportAssetViewService;
  }

  /**
   * The ImportEngine can be configured to run transactions over a configurable-size batch of imported assets.
   * By default (-1), it will do no automatic transactions; with any other value a new transaction is created
   * for each batch of that size.  If an import fails, the items of the current batch and all later items
   * are reported with a general error message.
   */
  private int mTransactionBatchSize = -1;

  /**
   * Sets the size of the transaction to be used during import.  Any value other than -1 causes a new
   * transaction to manage the import within batches of that particular size.
   *
   * @param pTransactionBatchSize
   */
  public void setTransactionBatchSize(int pTransactionBatchSize) {
    // Read once at the start of each importAssets call, so a change made during a run applies from
    // the next call.
    mTransactionBatchSize = pTransactionBatchSize;
  }

  /**
   * Returns the size of the transaction to be used during import.
   *
   * @return
   */
  public int getTransactionBatchSize() {
    return mTransactionBatchSize;
  }

  /**
   * The page size of the import.
   */
  private int mPageSize;

  /**
   * Returns the page size of the import.
   *
   * @return
   */
  public int getPageSize() {
    return mPageSize;
  }

  /**
   * Sets the page size of the import.
   *
   * @param pPageSize
   */
  public void setPageSize(int pPageSize) {
    mPageSize = pPageSize;
  }

  /**
   * This map serves as the cache for all of the property views so that they are only going to be obtained once per
   * import session.
   */
  private Map<String, MappedPropertyView> mMappedPropertyViews;

  /**
   * This property is a map of all of the property views associated with the properties that are being
   * updated in this import session.  The key is a String based on the container's resource path, the asset type, and the
   * property name.  The value is the MappedPropertyView itself.
   * <p>
   * The map is created on an as-needed basis.
   *
   * @return
   */
  public Map<String, MappedPropertyView> getMappedPropertyViews() {
    if (mMappedPropertyViews == null) {
      mMappedPropertyViews = new HashMap<String, MappedPropertyView>();
    }

    // Never cleared by importAssets, so cached views carry over between runs of the same
    // component.
    return mMappedPropertyViews;
  }

  /**
   * This property is a map of all of the property views associated with the properties that are being
   * updated in this import session.  The key is a String based on the container's resource path, the asset type,
   * and the property name; the value is the MappedPropertyView itself.
   * <p>
   * By setting this property, a map can be explicitly created; the default is to create one on-the-fly as needed.
   *
   * @param pMappedPropertyViews
   */
  public void setMappedPropertyViews(Map<String, MappedPropertyView> pMappedPropertyViews) {
    mMappedPropertyViews = pMappedPropertyViews;
  }

  /**
   * This is the most externally-visible method on the Import Engine.  It iterates over all of the AssetImportState
   * objects in the list, determining for each one
   * (a) if the asset is new, modified, or unchanged
   * (b) the property updates of each property
   * (c) validation results
   * and then invokes the AssetService to do the actual work of saving to the repository for each asset.
   * <p>
   * If an exception is thrown, it is caught and reported as the cause for the failure.
   *
   * @param pAssetImportStates the list of asset import states resulting from validation and update/creation
   *                           requests
   * @param pUID the id being used by the editor service.
   */
  public void importAssets(List<AssetImportState> pAssetImportStates, String pUID) {

    // Reset on every call, even for empty input, so an empty or null list returns with no status
    // set rather than "SUCCESS".
    setImportResultState(new ImportResultState());

    if (null == pAssetImportStates || pAssetImportStates.isEmpty()) {
      return;
    }

    int topOfBatch = 0;
    TransactionDemarcation td = null;

    try {
      int currentBatchSize = getTransactionBatchSize();
      ImportResultState batchImportResultState;
      // Only -1 turns batching off. Zero or any other negative value still batches, and because
      // countInBatch is at least 1 when compared, each item then gets its own transaction.
      if (-1 != currentBatchSize) {
        batchImportResultState = new ImportResultState();
        td = new TransactionDemarcation();
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      }
      else {
        // Without batching, results go straight into the shared result state, so no merge step is
        // needed.
        batchImportResultState = getImportResultState();
      }

      int countInBatch = 0;

      /**
       * Every single asset import state in that batch gets imported.
       */
      for (int i = 0; i < pAssetImportStates.size(); i++) {
        AssetImportState assetImportState = pAssetImportStates.get(i);
        // With batching, results land in the batch state and reach the shared state only after the
        // batch commits. A batch that fails never has its partial results merged.
        importSingleAsset(pUID, assetImportState, batchImportResultState);

        if (null != td) {
          // Checked after each item: once the transaction is marked for rollback or otherwise not
          // active, the throw sends control to the catch block, which reports every item from
          // topOfBatch on.
          if (Status.STATUS_ACTIVE != td.getTransaction().getStatus()) {
            if (isLoggingDebug()) {
              logDebug("STATUS_MARKED_ROLLBACK on item " + i + ": " + assetImportState);
            }

            throw new TransactionDemarcationException(td.getTransaction().toString());
          }

          countInBatch++;
          // Example with batch size 2 and 5 items: commits follow items 1 and 3, topOfBatch
          // becomes 2 and then 4, and item 4 sits in the last transaction, ended after the loop.
          // With 4 items, an empty transaction is begun after the last commit and ended the
          // same way.
          if (currentBatchSize <= countInBatch) {
            // The merge comes only after end() returns, so if the commit throws, that batch is
            // reported by the catch block instead of being merged.
            td.end();
            td = null;

            // transaction committed, merge results
            ImportResultState importResultState = getImportResultState();
            importResultState.getErrorItems().addAll(batchImportResultState.getErrorItems());
            importResultState.getNewErrorItems().addAll(batchImportResultState.getNewErrorItems());
            importResultState.getNewSuccessItems().addAll(batchImportResultState.getNewSuccessItems());
            importResultState.getSuccessItems().addAll(batchImportResultState.getSuccessItems());
            importResultState.getUnchangedItems().addAll(batchImportResultState.getUnchangedItems());

            batchImportResultState = new ImportResultState();
            countInBatch = 0;
            // Moves only after a commit, so failure reporting starts at the first item that was
            // not committed.
            topOfBatch = i + 1;
            td = new TransactionDemarcation();
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
          }
        }
        else {
          topOfBatch = i + 1;
        }
      }
      // The last batch is committed and then merged here.
      if (null != td) {
        // clean up the last transaction, merge the aspects of the importResultState
        td.end();
        td = null;
        ImportResultState importResultState = getImportResultState();
        importResultState.getErrorItems().addAll(batchImportResultState.getErrorItems());
        importResultState.getNewErrorItems().addAll(batchImportResultState.getNewErrorItems());
        importResultState.getNewSuccessItems().addAll(batchImportResultState.getNewSuccessItems());
        importResultState.getSuccessItems().addAll(batchImportResultState.getSuccessItems());
        importResultState.getUnchangedItems().addAll(batchImportResultState.getUnchangedItems());
      }
      getImportResultState().setStatus("SUCCESS");
    }
    catch (Exception ex) {
      /**
       * The import failed: every item from the start of the current batch on is reported with a general error.
       */
      if (null != td) {
        try {
          td.getTransaction().setRollbackOnly();
        }
        catch (Exception rbex) {
          if (isLoggingError()) {
            logError(rbex.getMessage(), rbex);
          }
        }
      }
      if (isLoggingError()) {
        logError(ex.getMessage(), ex);
      }

      ImportResultState importResultState = getImportResultState();
      importResultState.setStatus("FAIL");
      importResultState.setCause(new ImportException(ex.getMessage(), ex));

      String msg = getMultiBundleFormatter().format("importEngine.error.general", ServletUtil.getCurrentRequest());

      // Without batching topOfBatch moves past each imported item, so the failing item and all later ones are reported here.
      for (int i = topOfBatch; i < pAssetImportStates.size(); i++) {
        AssetImportState assetImportState = pAssetImportStates.get(i);
        Map<String, PropertyImportState> propertyImportStates = assetImportState.getPropertyImportStates();
        ImportResultItemState importResultItemState = new ImportResultItemState();
        // Either key may be missing; the item is then listed with a null id or display name.
        if (propertyImportStates.containsKey("ID")) {
          importResultItemState.setId(propertyImportStates.get("ID").getValue());
        }
        if (propertyImportStates.containsKey("displayNameDefault")) {
          importResultItemState.setDisplayName(propertyImportStates.get("displayNameDefault").getValue());
        }
        boolean modified = assetImportState.getModified();
        boolean isNew = assetImportState.getIsNew();
        // Unchanged items get no error message but are still listed under unchanged items.
        if (isNew || modified) {
          importResultItemState.setErrorMessage(msg);
        }
        if (isNew) {
          importResultState.getNewErrorItems().add(importResultItemState);
        }
        else if (modified) {
          importResultState.getErrorItems().add(importResultItemState);
        }
        else {
          importResultState.getUnchangedItems().add(importResultItemState);
        }
      }
    }
    finally {
      // done with the loop, we are within a transaction, end it
      try {
        // Ends whatever transaction is still open: the failing batch
        // after an exception. Exceptions here are only logged, so they never change the status
        // already set.
        if (null != td) {
          td.end();
        }
      }
      catch (Exception ex) {
        if (isLoggingError()) {
          logError(ex.getMessage(), ex);
        }
      }
    }
  }

  /**
   * Imports a single asset: assets that failed validation are reported as errors, new assets are created,
   * modified assets are validated and updated, and the outcome is added to the given result state.
   *
   * @param pUID
   * @param pAssetImportState
   * @param pImportResultState
   */
  private void importSingleAsset(String pUID, AssetImportState pAssetImportState, ImportResultState pImportResultState)
      throws RepositoryException {

    // lookup for the repository item with id value
    // AssetImportState contains the property update values
    Map<String, PropertyImportState> propertyImportStates = pAssetImportState.getPropertyImportStates();
    // Every row must carry an "ID" entry. Without one this throws, and importAssets reports the
    // run as failed.
    String id = propertyImportStates.get("ID").getValue();
    String assetType = mContext.getAssetType();
    Repository repository = TransferUtils.getRepositoryByAssetType(assetType);
    String repositoryPathName = TransferUtils.getRepositoryPathName(assetType);
    String itemDescriptorName = TransferUtils.getItemDescriptorName(assetType);
    try {

      String assetURI = AssetUtils.createAssetURI((Object) null, (RepositoryItem) null, (VirtualFile) null, repository.getRepositoryName(), TransferUtils.getItemDescriptorName(assetType), id, (String) null);

      if(isLoggingDebug()){
        logDebug("IMPORTING " + id + " " + assetURI);
      }

      boolean modified = pAssetImportState.getModified();
      boolean isNew = pAssetImportState.getIsNew();
      boolean successupdate = true;
      boolean successnew = true;

      AssetWrapper assetWrapper = null;
      String errorMessage = null;

      // Failed rows never reach the asset service. New ones go to the new-error list, modified
      // ones to the error list, and unchanged ones are not recorded at all.
      if (ValidationResult.FAILURE.equals(pAssetImportState.getValidateResult())) {
        // This defends against any problem data affecting the update
        if (isNew) {
          ImportResultItemState importResultItemState = new ImportResultItemState(id, getAssetDisplayName(pAssetImportState), getAssetErrors(pAssetImportState));
          pImportResultState.getNewErrorItems().add(importResultItemState);
          return;
        }
        else if (modified) {
          // The resolved asset is used for the entry when found; otherwise the id and the display
          // name from the row are used.
          assetWrapper = AssetUtils.getAssetResolver().resolveAsset(assetURI);
          ImportResultItemState importResultItemState;
          if (assetWrapper != null) {
            importResultItemState = new ImportResultItemState(assetWrapper, getAssetErrors(pAssetImportState));
          }
          else {
            importResultItemState = new ImportResultItemState(id, getAssetDisplayName(pAssetImportState), getAssetErrors(pAssetImportState));
          }
          pImportResultState.getErrorItems().add(importResultItemState);
        }
        return;
      }
      else {

        if (!isNew && !modified) {
          // Unchanged rows are only resolved so they can be listed; no property is written.
          assetWrapper = AssetUtils.getAssetResolver().resolveAsset(assetURI);
        }
        else {
          //setup a asset view update object to add into the list
          //of updates that are passed to the import asset view service
          PropertyEditorAssetViewUpdate assetViewUpdate = new PropertyEditorAssetViewUpdate();
          assetViewUpdate.setId("OverrideViewServiceKey");
          assetViewUpdate.setPropertyUpdates(pAssetImportState.getPropertyUpdates());
          List<PropertyEditorAssetViewUpdate> assetViewUpdates = new ArrayList<PropertyEditorAssetViewUpdate>();
          assetViewUpdates.add(assetViewUpdate);

          //set the import properties list on the import asset view service
          //so that the update process to validate updated properties for
          //assets of type (repositoryItemDescriptor)
          mImportAssetViewService.setImportProperties(mContext.getPropertyNames());

          //set the import asset view service path into the asset editor service
          //so as to be picked up by the initialize asset services method
          mAssetEditorService.setOverrideAssetViewService(mImportAssetViewService.getAbsoluteName());

          if (isNew) {
            if (isLoggingDebug()) {
              logDebug("importAssets: handleAdd");
            }

            String assetServicePath = null;
            try {
              MappedItem mappedItem = ServiceUtils.getItemMapping(repositoryPathName, itemDescriptorName, null);
              assetServicePath = mappedItem.getFormHandler().getPath();
            }
            catch (ItemMappingException ime) {
              if (isLoggingError()) {
                logError(ime);
              }
            }

            AssetEditorInfo editorInfo = mAssetEditorService.createAssetEditorInfo(pUID, null, repositoryPathName, itemDescriptorName, null);

            //set item to editor info
            mAssetEditorService.replaceAssetEditorInfo(pUID, editorInfo);

            String folderPropertyName = mContext.getFolderPropertyName();
            String parentAssetURI = null;
            // Stays null when no folder property is configured or the row has no value for it.
            if (folderPropertyName != null) {

              PropertyImportState parentAssetUriState = pAssetImportState.getPropertyImportStates().get(folderPropertyName);
              parentAssetURI = parentAssetUriState == null ? null : (String) parentAssetUriState.getConvertedValue();
            }
            // create the new asset
            editorInfo.getAssetService().createAsset(editorInfo, repositoryPathName, itemDescriptorName, parentAssetURI, folderPropertyName, true);
            errorMessage = getErrorMessage(editorInfo);

            // A failed create stops all property updates for this asset.
            if (errorMessage != null) {
              // no other property should be added/updated if item creation fails as mandetory property might be missing
              successnew = false;
            }
            else {
              //update property view values
              errorMessage = prepareProperties(mAssetEditorService.getEditorInfo(pUID), pAssetImportState, repositoryPathName, itemDescriptorName, null);
              if(errorMessage == null){
                editorInfo.getAssetService().addAsset(editorInfo, assetViewUpdates);
              }
              else {
                successnew = false;
              }
              // Errors are read again after addAsset, so errors from either step mark the new
              // asset as failed.
              errorMessage = getErrorMessage(editorInfo);
              if(errorMessage != null){
                successnew = false;
              }
            }
            assetWrapper = editorInfo.getAssetWrapper();
            //reset errors
            mAssetEditorService.getEditorInfo(pUID).getAssetService().getErrors().clear();
          }
          // this is an existing asset.
          else if (modified) {
            assetWrapper = AssetUtils.getAssetResolver().resolveAsset(assetURI);

            // get the editor info in scope.
            AssetEditorInfo editorInfo = mAssetEditorService.createAssetEditorInfo(pUID, assetWrapper, null, null, null);
            //set item to editor info
            mAssetEditorService.replaceAssetEditorInfo(pUID, editorInfo);
            //update property view values
            // This method returns the latest error message
            errorMessage = prepareProperties(editorInfo, pAssetImportState, null, null, assetWrapper);

            //validate and then update the asset
            if(errorMessage == null){

              // Start with the validation of properties
              editorInfo.getAssetService().validateUpdateAsset(editorInfo, assetViewUpdates);
              errorMessage = getErrorMessage(editorInfo);
            }
            else {
              successupdate = false;
            }

            // The update runs only if validation left no errors.
            if (errorMessage == null) {
              // Nothing found wrong with that update
              // Lets actually save the data into the repository
              editorInfo.getAssetService().updateAsset(editorInfo, assetViewUpdates);
              errorMessage = getErrorMessage(editorInfo);
            }
            else {
              successupdate = false;
            }
            if (errorMessage != null) {
              successupdate = false;
            }

            assetWrapper = editorInfo.getAssetWrapper();
            //reset errors
            mAssetEditorService.getEditorInfo(pUID).getAssetService().getErrors().clear();
          }
        }
      }//end if -save assets to persistent store
      // add to importresultstate processed items
      ImportResultItemState importResultItemState = new ImportResultItemState(assetWrapper, errorMessage);

      // set the item to proper state list
      if (!successupdate) {
        //update
        pImportResultState.getErrorItems().add(importResultItemState);
      }
      else if (!successnew) {
        //new
        pImportResultState.getNewErrorItems().add(importResultItemState);
      }
      else {
        if (isNew) {
          pImportResultState.getNewSuccessItems().add(importResultItemState);
        }
        else if (!modified) {
          pImportResultState.getUnchangedItems().add(importResultItemState);
        }
        else {
          pImportResultState.getSuccessItems().add(importResultItemState);
        }
      }
    }
    catch (AssetResolverException are) {
      if (isLoggingError()) {
        logError("asset resolver error during importAsset " + are);
      }
      ImportResultItemState importResultItemState = new ImportResultItemState(id, getAssetDisplayName(pAssetImportState), are.getMessage());
      if (pAssetImportState.getIsNew()) {
        pImportResultState.getNewErrorItems().add(importResultItemState);
      }
      else if (pAssetImportState.getModified()) {
        pImportResultState.getErrorItems().add(importResultItemState);
      }
      else {
        pImportResultState.getUnchangedItems().add(importResultItemState);
      }
    }
  }

  private TransactionManager getTransactionManager() {
    Repository r = TransferUtils.getRepositoryByAssetType(mContext.getAssetType());
    if (r instanceof RepositoryImpl) {
      return ((RepositoryImpl) r).getTransactionManager();
    }
    else if (r instanceof GenericSecuredRepository) {
      return ((GenericSecuredRepository) r).getTransactionManager();
    }
    // Only these two repository types yield a transaction manager here; any other gives null.
    return null;
  }

  /**
   * Joins the non-blank property errors as "name:message", one per line, in the map's key order.
   * For example "price:bad" and "sku:missing" give "price:bad\nsku:missing". Returns an empty
   * string when there are none.
   */
  private String getAssetErrors(AssetImportState pAssetImportState) {
    StringBuilder errors = new StringBuilder();

    Map<String, PropertyImportState> properties = pAssetImportState.getPropertyImportStates();
    for (String propName : properties.keySet()) {
      PropertyImportState property = properties.get(propName);
      if (!StringUtils.isBlank(property.getErrorMessage())) {
        if (!StringUtils.isBlank(errors.toString())) {
          errors.append("\n");
        }

        errors.append(propName).append(":").append(property.getErrorMessage());
      }
    }
    return errors.toString();
  }

  /**
   * Returns null when the error list is null or empty; otherwise returns the whole list's string
   * form.
   */
  private String getErrorMessage(AssetEditorInfo pEditorInfo) {
    String errorMessage = null;
    if (pEditorInfo.getAssetService().getErrors() != null && pEditorInfo.getAssetService().getErrors().size() > 0) {
      errorMessage = pEditorInfo.getAssetService().getErrors().toString();
    }
    return errorMessage;
  }

  /**
   * Prepares the properties for server side validation as well as update
   */
  private String prepareProperties(AssetEditorInfo pEditorInfo, AssetImportState pAssetImportState, String pContainerPath, String pItemType, AssetWrapper pAssetWrapper) throws RepositoryException {
    String containerPath = pContainerPath;
    String itemType = pItemType;

    // New assets pass the container path and type in directly; existing assets take them from the
    // wrapper.
    if ((containerPath == null) && (pAssetWrapper != null)) {
      containerPath = pAssetWrapper.getContainerPath();
    }
    if (itemType == null && pAssetWrapper != null) {
      itemType = pAssetWrapper.getType();
    }

    //for every property
    RepositoryItem item = ServiceUtils.getAssetRepositoryItem(pAssetWrapper);
    RepositoryItemDescriptor itemDescriptor = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
    for (Map.Entry<String, PropertyImportState> propEntry : pAssetImportState.getPropertyImportStates().entrySet()) {
      PropertyImportState propertyImportState = propEntry.getValue();
      String propDisplayName = propEntry.getKey();
      // Row keys are display names and are mapped to property names through the context.
      String propName = mContext.getPropertyName(propDisplayName);

      //set the path to the property state + state holder servlet

      MappedPropertyView mappedPropertyView = getMappedPropertyView(containerPath, itemType, pAssetWrapper, propName);

      // Every property gets its property service path, but only multi-valued properties are
      // written by this loop.
      pEditorInfo.initializeAssetPropertyServicePath(propName, mappedPropertyView);

      if (propertyImportState.isMultiValued()) {
        Object propValue = propertyImportState.getConvertedValue();
        // existing property on the repo item
        List mapKeys = Collections.EMPTY_LIST;
        List values = Collections.EMPTY_LIST;
        // Initialize prepend index value
        int index = -1;

        // Find the actual types of the values
        RepositoryPropertyDescriptor propDescriptor =
            (RepositoryPropertyDescriptor) itemDescriptor.getPropertyDescriptor(propName);
        RepositoryItemDescriptor propItemDesc = propDescriptor.getComponentItemDescriptor();
        String[] compVals = propertyImportState.getComponentValues();
        boolean isMap = (propDescriptor.getPropertyType() == Map.class);

        if (compVals != null) {
          values = new ArrayList();
          if (isMap) {
            mapKeys = new ArrayList();
          }

          for (String compVal : compVals) {
            String value = null;
            if (isMap) {
              // get key and value from the key=value
              String[] keyValue = compVal.split("=", 2);
              String key = keyValue[0];
              value = ((keyValue.length > 1) ? keyValue[1] : null);
              mapKeys.add(key);
            }
            else {
              value = compVal;
            }
            // Ensure that it's a set of RepositoryItem
            if (RepositoryItem.class.getName().equals(propDescriptor.getComponentPropertyType().getName()) && value != null) {
              // Check that the item exists and replace the value
              RepositoryItem propItem = ValidateRepItem.lookupRepItem(value.trim(), propItemDesc);
              values.add(propItem);
            }
            else {
              values.add(value);
            }
          }

          // The index is computed only when component values are present.
          index = calculateIndex(propName, propValue, item);
        }

        RepositoryAssetPropertyService propertyService = (RepositoryAssetPropertyService) pEditorInfo.getAssetPropertyService(propName);
        DynamicPropertyDescriptor propertyDescriptor = null;
        try {
          if (item != null) {
            propertyDescriptor = item.getItemDescriptor().getPropertyDescriptor(propName);
          }  else {
            // New assets have no item, so the descriptor is looked up from the container and type.
            // A RepositoryException is only logged and leaves the descriptor null.
            propertyDescriptor = ServiceUtils.getRepositoryFromNameOrPath(containerPath).getItemDescriptor(itemType).getPropertyDescriptor(propName);
          }

        }
        catch (RepositoryException re) {
          if (isLoggingError()) {
            logError("error gettin prop desc " + propName);
          }
        }
        propertyService.createPropertyState(pEditorInfo, propertyDescriptor, mappedPropertyView);
        propertyService.updateCollectionProperty(pEditorInfo, propName, mapKeys, values, index);
        // Returns at the first property that leaves errors, so later properties are not prepared.
        if (pEditorInfo.getAssetService().getErrors() != null && pEditorInfo.getAssetService().getErrors().size() > 0) {
          return pEditorInfo.getAssetService().getErrors().toString();
        }
      }
    }
    return null;
  }

  /**
   * Gets a property view by by using the containerPath, itemType and propertyName.  These are cached.
   *
   * @param pContainerPath
   * @param pItemType
   * @param pAssetWrapper
   * @param pPropName
   * @return
   */
  protected MappedPropertyView getMappedPropertyView(String pContainerPath, String pItemType, AssetWrapper pAssetWrapper, String pPropName) {
    String key = null;
    if (pAssetWrapper != null) {
      // The key has the form "container:type:property", for example "repo:sku:price". When a
      // wrapper is given, its own container path and type form the key in place of the parameters.
      key = new String(pAssetWrapper.getContainerPath() + ":" + pAssetWrapper.getType() + ":" + pPropName);
    }
    else {
      key = new String(pContainerPath + ":" + pItemType + ":" + pPropName);
    }
    MappedPropertyView mappedPropView = getMappedPropertyViews().get(key);

    if (mappedPropView == null) {
      mappedPropView = ServiceUtils.getMappedPropertyView(pContainerPath, pItemType, pAssetWrapper, pPropName);
      getMappedPropertyViews().put(key, mappedPropView);
    }
    return mappedPropView;
  }

  /**
   * Calculates the insert index value for a multi-valued property.
   * If property value is list, prepend uses index 0 and append uses the existing list size.
   * If property value is set/map and prepend or append is set, index will be set to existing collection size.
   *
   * @param pPropName  property name
   * @param pPropValue property value
   * @param pItem      existing repository item
   * @return
   */
  private int calculateIndex(String pPropName, Object pPropValue, RepositoryItem pItem) {

    int index = -1;
    if (pPropValue instanceof List) {
      // If both flags are set on a list, the append check runs second and wins.
      if (mContext.isPrependProperty(pPropName)) {
        index = 0;
      }
      if (mContext.isAppendProperty(pPropName) && pItem != null) {
        // Appending to an existing list of 3 values gives index 3.
        index = ((List) pItem.getPropertyValue(pPropName)).size();
      }
    }
    else {
      // Sets and maps have no position, so prepend and append both use the existing size.
      if (mContext.isPrependProperty(pPropName) || mContext.isAppendProperty(pPropName)) {
        if (pPropValue instanceof Set && pItem != null) {
          index = ((Set) pItem.getPropertyValue(pPropName)).size();
        }
        if (pPropValue instanceof Map && pItem != null) {
          index = ((Map) pItem.getPropertyValue(pPropName)).size();
        }
      }
    }

    return index;
  }

  private String getAssetDisplayName(AssetImportState pAssetImportState) throws RepositoryException {
    RepositoryItemDescriptor itemDescriptor = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
    String idPropertyName = ServiceUtils.getIdPropertyName(itemDescriptor);
    // Tried in order: the display name property, the id property, then the upper-cased id property
    // name, so "id" also matches an "ID" column. Returns "" when none is present.
    String[] propertyNames = new String[3];
    propertyNames[0] = ServiceUtils.getDisplayNamePropertyName(itemDescriptor);
    propertyNames[1] = idPropertyName;
    propertyNames[2] = idPropertyName != null ? idPropertyName.toUpperCase() : null;
    for (String propertyName : propertyNames) {
      PropertyImportState propState = pAssetImportState.getPropertyImportStates().get(propertyName);
      if (propState != null) {
        return propState.getValue();
      }
    }
    return "";
  }
}
