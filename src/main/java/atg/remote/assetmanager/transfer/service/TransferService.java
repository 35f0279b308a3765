package atg.remote.assetmanager.transfer.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.flex.messaging.services.Transactional;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.configuration.ExportEngines;
import atg.remote.assetmanager.transfer.configuration.ImportEngines;
import atg.remote.assetmanager.transfer.model.AssetExportType;
import atg.remote.assetmanager.transfer.model.AssetImportState;
import atg.remote.assetmanager.transfer.model.AssetsValidationResultSate;
import atg.remote.assetmanager.transfer.model.ExportResult;
import atg.remote.assetmanager.transfer.model.FileHeaderValidationResultState;
import atg.remote.assetmanager.transfer.model.ImportListPage;
import atg.remote.assetmanager.transfer.model.ImportResultItemState;
import atg.remote.assetmanager.transfer.model.ImportResultState;
import atg.remote.assetmanager.transfer.model.PreviewResult;
import atg.remote.assetmanager.transfer.model.TabExportState;
import atg.remote.assetmanager.transfer.model.ValidationState;
import atg.remote.assetmanager.transfer.service.csv.AssetUnicodeCSVFileImportOperation;
import atg.repository.RepositoryException;
import atg.service.asset.AssetResolverException;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.versionmanager.exceptions.VersionException;
import atg.web.util.AssetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.fileupload.FileUploadException;

/**
 * This class uses value beans for importing and exporting files of assets. The class performs the following functions:
 * 
 * uploading the file generating the preview list validating the preview list importing list
 *  and generating the import result generating the export file 
 *  performing the preview of the assets
 * 
 */
public class TransferService extends GenericService {
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/TransferService.java#5 $$Change: 1189740 $";

	public static String SESSION_ID_PARAMETER = "sessionId";

	public static String UPLOAD_ENGINE_PATH = "/atg/remote/assetmanager/transfer/service/UploadEngine";

	public static String XLS_EXTENSION = ".xls";

	public static String CSV_EXTENSION = ".csv";

	/**
	 * Property UploadEngine.
	 */
	private UploadEngine mUploadEngine;
	/**
	 * Property ValidationEngine.
	 */
	private ValidationEngine mValidationEngine;

	private ValidationEngine mCurrentValidationEngine;

	/**
	 * Property ImportEngine.
	 */
	private ImportEngine mImportEngine;

	private ImportEngine mCurrentImportEngine;

	/**
	 * Property ExportEngine.
	 */
	private ExportEngine mExportEngine;

	private ExportEngine mCurrentExportEngine;

	/**
	 * Property PreviewEngine.
	 */
	private PreviewEngine mPreviewEngine;

	/**
	 * Property mExportEnginePaths.
	 */
	private Map<String, String> mExportEnginePaths;

	/**
	 * Property mExportEngines.
	 */
	private Map<String, List> mExportEngines;

	/**
	 * Import engine paths.
	 */
	private Map<String, String> mImportEnginePaths;
	/**
	 * Custom import and validation engines.
	 */
	private Map<String, ImportEngines> mImportEngines;
	/**
	 * Contains message's formatter for multiple bundles.
	 */
	private MultiBundleFormatter mFormatter;
	/**
	 * File import operation to import assets from an exchange file.
	 */
	private AssetFileImportOperation mAssetXLSFileImportOperation;
	/**
	 * @return the uploadEngine
	 */
	public UploadEngine getUploadEngine() {
		return mUploadEngine;
	}
	/**
	 * @param pUploadEngine
	 *            the uploadEngine to set
	 */
	public void setUploadEngine(UploadEngine pUploadEngine) {
		mUploadEngine = pUploadEngine;
	}
	/**
	 * @return the validationEngine
	 */
	public ValidationEngine getValidationEngine() {
		return mValidationEngine;
	}
	/**
	 * @param pValidationEngine
	 *            the validationEngine to set
	 */
	public void setValidationEngine(ValidationEngine pValidationEngine) {
		mValidationEngine = pValidationEngine;
	}
	/**
	 * @return the currentValidationEngine
	 */
	public ValidationEngine getCurrentValidationEngine() {
		return mCurrentValidationEngine;
	}
	/**
	 * @param pCurrentValidationEngine
	 *            the currentValidationEngine to set
	 */
	public void setCurrentValidationEngine(ValidationEngine pCurrentValidationEngine) {
		mCurrentValidationEngine = pCurrentValidationEngine;
	}
	/**
	 * @return the importEngine
	 */
	public ImportEngine getImportEngine() {
		return mImportEngine;
	}
	/**
	 * @param pImportEngine
	 *            the importEngine to set
	 */
	public void setImportEngine(ImportEngine pImportEngine) {
		mImportEngine = pImportEngine;
	}
	/**
	 * @return the currentImportEngine
	 */
	public ImportEngine getCurrentImportEngine() {
		return mCurrentImportEngine;
	}
	/**
	 * @param pCurrentImportEngine
	 *            the currentImportEngine to set
	 */
	public void setCurrentImportEngine(ImportEngine pCurrentImportEngine) {
		mCurrentImportEngine = pCurrentImportEngine;
	}
	/**
	 * @return the exportEngine
	 */
	public ExportEngine getExportEngine() {
		return mExportEngine;
	}
	/**
	 * @param pExportEngine
	 *            the exportEngine to set
	 */
	public void setExportEngine(ExportEngine pExportEngine) {
		mExportEngine = pExportEngine;
	}
	/**
	 * @return the currentExportEngine
	 */
	public ExportEngine getCurrentExportEngine() {
		return mCurrentExportEngine;
	}
	/**
	 * @param pCurrentExportEngine
	 *            the currentExportEngine to set
	 */
	public void setCurrentExportEngine(ExportEngine pCurrentExportEngine) {
		mCurrentExportEngine = pCurrentExportEngine;
	}
	/**
	 * @return the previewEngine
	 */
	public PreviewEngine getPreviewEngine() {
		return mPreviewEngine;
	}
	/**
	 * @param pPreviewEngine
	 *            the previewEngine to set
	 */
	public void setPreviewEngine(PreviewEngine pPreviewEngine) {
		mPreviewEngine = pPreviewEngine;
	}
	/**
	 * @return the exportEnginePaths
	 */
	public Map<String, String> getExportEnginePaths() {
		return mExportEnginePaths;
	}
	/**
	 * @param pExportEnginePaths
	 *            the exportEnginePaths to set
	 */
	public void setExportEnginePaths(Map<String, String> pExportEnginePaths) {
		mExportEnginePaths = pExportEnginePaths;
	}
	/**
	 * @return the exportEngines
	 */
	public Map<String, List> getExportEngines() {
		// The map is created lazily so that callers can read from it and put into it without
		// checking for null.
		if (mExportEngines == null) {
			mExportEngines = new HashMap<String, List>();
		}
		return mExportEngines;
	}
	/**
	 * @param pExportEngines
	 *            the exportEngines to set
	 */
	public void setExportEngines(Map<String, List> pExportEngines) {
		mExportEngines = pExportEngines;
	}
	/**
	 * @return the importEnginePaths
	 */
	public Map<String, String> getImportEnginePaths() {
		return mImportEnginePaths;
	}
	/**
	 * @param pImportEnginePaths
	 *            the importEnginePaths to set
	 */
	public void setImportEnginePaths(Map<String, String> pImportEnginePaths) {
		mImportEnginePaths = pImportEnginePaths;
	}
	/**
	 * @return the importEngines
	 */
	public Map<String, ImportEngines> getImportEngines() {
		if (mImportEngines == null) {
			mImportEngines = new HashMap<String, ImportEngines>();
		}
		return mImportEngines;
	}
	/**
	 * @param pImportEngines
	 *            the importEngines to set
	 */
	public void setImportEngines(Map<String, ImportEngines> pImportEngines) {
		mImportEngines = pImportEngines;
	}
	/**
	 * @return the formatter
	 */
	public MultiBundleFormatter getFormatter() {
		return mFormatter;
	}
	/**
	 * @param pFormatter
	 *            the formatter to set
	 */
	public void setFormatter(MultiBundleFormatter pFormatter) {
		mFormatter = pFormatter;
	}
	/**
	 * @return the assetXLSFileImportOperation
	 */
	public AssetFileImportOperation getAssetXLSFileImportOperation() {
		return mAssetXLSFileImportOperation;
	}
	/**
	 * @param pAssetXLSFileImportOperation
	 *            the assetXLSFileImportOperation to set
	 */
	public void setAssetXLSFileImportOperation(
			AssetFileImportOperation pAssetXLSFileImportOperation) {
		mAssetXLSFileImportOperation = pAssetXLSFileImportOperation;
	}

	public PreviewEngine getCustomPreviewEngine(String pAssetType,
			int pTabIndex) {
		PreviewEngine previewEngine = getPreviewEngine();
		List exportEnginesList = getExportEnginesList(pAssetType);
		if (exportEnginesList != null) {
			ExportEngines exportEngines = (ExportEngines) exportEnginesList
					.get(pTabIndex);
			previewEngine = exportEngines.getPreviewEngine();
		}
		return previewEngine;
	}

	public ExportEngine getCustomExportEngine(String pAssetType, int pTabIndex) {
		ExportEngine exportEngine = getExportEngine();
		List exportEnginesList = getExportEnginesList(pAssetType);
		if (exportEnginesList != null) {
			// The same tab index rule applies here as in getCustomPreviewEngine. With no list, the
			// default export engine is used.
			ExportEngines exportEngines = (ExportEngines) exportEnginesList
					.get(pTabIndex);
			exportEngine = exportEngines.getExportEngine();
		}
		return exportEngine;
	}

	/**
	 * Returns the custom validation engine for the given pAssetType. Returns the
	 * default validation engine if there is no validation engine for
	 * the given pAssetType.
	 * 
	 * @param pAssetType
	 *            The type of asset for which engines are configured
	 */
	public ValidationEngine getCustomValidationEngine(String pAssetType) {
		// get the import engines.
		Map<String, ImportEngines> importEnginesMap = getImportEngines();
		ImportEngines importEngines = null;
		if (importEnginesMap != null) {
			importEngines = importEnginesMap.get(pAssetType);
		}
		if ((importEngines != null)
				&& (importEngines.getValidationEngine() != null)) {
			return importEngines.getValidationEngine();
		} else {
			return getValidationEngine();
		}
	}

	public ImportEngine getCustomImportEngine(String pAssetType) {
		// get the import engine.
		Map<String, ImportEngines> importEnginesMap = getImportEngines();
		ImportEngines importEngines = null;
		if (importEnginesMap != null) {
			importEngines = importEnginesMap.get(pAssetType);
		}
		if ((importEngines != null)
				&& (importEngines.getImportEngine() != null)) {
			return importEngines.getImportEngine();
		} else {
			return getImportEngine();
		}
	}

	public List getExportEnginesList(String pAssetType) {
		List exportEngines = getExportEngines().get(pAssetType);

		// Lookups are cached in the export engines map. A subtype that matches a configured super
		// type is stored under its own key with that super type's list. A type with no match is
		// stored with a null value, so containsKey lets later calls skip the scan. If a
		// RepositoryException is thrown, nothing is cached and the scan runs again on the next
		// call.
		if ((exportEngines == null)
				&& !getExportEngines().containsKey(pAssetType)) {
			try {
				// if not found for this type look for super types
				for (Iterator it = getExportEngines().keySet().iterator(); it
						.hasNext();) {
					String type = (String) it.next();
					if (ServiceUtils.isChildType(pAssetType, type)) {
						// found a super type, use the same export engines.
						getExportEngines().put(pAssetType,
								getExportEngines().get(type));
						// The return right after put matters: adding a key to the HashMap while
						// its key set is still being iterated would make the next it.next() throw
						// ConcurrentModificationException.
						return getExportEngines().get(type);
					}
				}
				getExportEngines().put(pAssetType, null);
			} catch (RepositoryException re) {
				if (isLoggingError()) {
					logError("Error retriving reporitory item for asset type "
							+ pAssetType, re);
				}
			}
		}
		return exportEngines;
	}

	/**
	 * Performs the file upload of the multi part request.
	 * 
	 * @param pRequest
	 *            The HTTP Servlet Request
	 */
	public void performFileUpload(DynamoHttpServletRequest pRequest) {
		try {
			// Upload parsing failures are only logged, so callers get no signal that no file was
			// stored for the session.
			this.mUploadEngine.uploadFile(pRequest);
		} catch (FileUploadException fue) {
			if (this.isLoggingError()) {
				logError(
						"Unable to upload a file because of problems with parsing request",
						fue);
			}
		}
	}

	/**
	 * Initializes the custom engines configured using the property
	 * importEnginePaths. Components that are not found are logged as errors.
	 */
	public void initializeImportEnginePaths(){
		DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
		// Resolution happens only once, while the map is still empty. Components that cannot be
		// found are stored as null values, which also keeps the map non-empty.
		// getCustomValidationEngine and getCustomImportEngine then fall back to the default
		// engines for those types.
		if ((request == null) || (getImportEnginePaths() == null) || (getImportEngines().size() > 0)) {
			return;
		}
		Map<String, String> engineMap = getImportEnginePaths();
		for (Map.Entry<String, String> engineEntry : engineMap.entrySet()) {
			String typeName = engineEntry.getKey();
			String enginePath = engineEntry.getValue();
			ImportEngines theEngines = (ImportEngines) request.resolveName(
					enginePath, true);
			if ((theEngines == null) && isLoggingError()) {
				logError(new TransferContextInitializationException(
						"importEngines component not found: " + enginePath));
			}
			getImportEngines().put(typeName, theEngines);
		}
	}
	
	/**
	 * Perform header validation of uploaded file
	 */
	public FileHeaderValidationResultState performFileHeaderValidation(String pSessionId) {
		// Engine paths must be resolved before the custom engine is chosen. The engine stored here
		// is the one used by all later validation, preview-page and import calls in this service.
		initializeImportEnginePaths();
		AssetFileImportOperation fileOperation = startFileOperation(pSessionId);
		String assetType = getAssetType(fileOperation);
		ValidationEngine engine = getCustomValidationEngine(assetType);
		setCurrentValidationEngine(engine);
	    return engine.validateFileHeader(fileOperation, mUploadEngine.getUploadedFile(pSessionId));
	}

	/**
	 * Resets the current validation engine and validates the initial batch of
	 * the uploaded assets.
	 */
	@Transactional(required = false)
	public void performInitialValidation() {
		// reset clears the state of any earlier validation, so this must follow
		// performFileHeaderValidation, which sets the current engine.
		getCurrentValidationEngine().reset();
		getCurrentValidationEngine().validateAssets(
				getCurrentValidationEngine().getInitialValidationCount());
	}

	public void performCompleteValidation() {
		// -1 is passed where all remaining assets are validated, as in performImport.
		getCurrentValidationEngine().validateAssets(-1);
	}

	public ImportListPage<AssetImportState> getImportPreviewListPage(
			int pFromIndex) {
		List<AssetImportState> items = getCurrentValidationEngine()
				.getAssetImportStates();
		int pageSize = getCurrentValidationEngine().getPageSize();
		return getImportListPage(pFromIndex, pageSize, items, null);
	}

	public ValidationState getValidationState() {
		return getCurrentValidationEngine().getValidationState();
	}

	public AssetsValidationResultSate getCompleteValidationResult() {
		return getCurrentValidationEngine().getValidationResultSate();
	}

	/**
	 * Validates all remaining assets and imports them using the import engine
	 * configured for the asset type.
	 */
	@Transactional(required = false)
	public void performImport(String pViewUID) {
		// Every asset is validated before the import so that the import receives the complete list
		// of states. The import engine is remembered for getImportResult and
		// getConfirmationListPage.
		getCurrentValidationEngine().validateAssets(-1);
		ImportEngine engine = getCustomImportEngine(getCurrentValidationEngine()
				.getContext().getAssetType());
		setCurrentImportEngine(engine);
		engine.importAssets(
				getCurrentValidationEngine().getAssetImportStates(), pViewUID);
	}

	public ImportResultState getImportResult() {
		return getCurrentImportEngine().getImportResultState();
	}

	/**
	 * Returns a page of the import result items of the given type.
	 */
	public ImportListPage<ImportResultItemState> getConfirmationListPage(
			String pType, int pFromIndex) {
		List<ImportResultItemState> items = getCurrentImportEngine()
				.getImportResultState().getItems(pType);
		int pageSize = getCurrentImportEngine().getPageSize();
		return getImportListPage(pFromIndex, pageSize, items, pType);
	}

	/**
	 * Creates a page of items from the given list.
	 * 
	 * @param <T>
	 *            the item type
	 * @param pFromIndex
	 *            the start position of an item in the given collection
	 * @param pPageSize
	 *            the number of items to retrieve
	 * @param pItems
	 *            the collection of items
	 * @param pType
	 *            the result type
	 * @return a list of items represented as the ImportListPage instance
	 */
	private <T> ImportListPage<T> getImportListPage(int pFromIndex,
			int pPageSize, List<T> pItems, String pType) {
		// With 45 items and a page size of 20, pFromIndex 0 gives items 0-20, 20 gives 20-40, and
		// 40 gives 40-45. pFromIndex must not exceed the list size, or subList throws
		// IndexOutOfBoundsException.
		int toIndex = 0;
		int totalSize = pItems.size();
		if (pFromIndex == 0) {
			toIndex = totalSize < pPageSize ? totalSize : pPageSize;
		} else {
			toIndex = totalSize <= pFromIndex + pPageSize ? totalSize
					: pFromIndex + pPageSize;
		}
		if (isLoggingDebug()) {
			logDebug("TransferService: loading batch of "
					+ pItems.subList(pFromIndex, toIndex).size() + " items ["
					+ pFromIndex + " - " + toIndex + "]");
		}
		return new ImportListPage<T>(totalSize, pPageSize, pFromIndex, pItems
				.subList(pFromIndex, toIndex), pType);
	}

	/**
	 * Generates the export using the export engine configured for the asset
	 * type and remembers that engine as the current one.
	 * 
	 * @param pAssetType
	 *            The asset type.
	 * @param pAssetURIs
	 *            The list of assets.
	 * @param pSelectedInfo
	 *            The Selected information.
	 * @param pExportTypeIndex
	 *            The index of type to be exported.
	 * @return The success or failure of the operation.
	 * @throws ExportException
	 *             when the exception occurs
	 */
	public Boolean generateExport(String pAssetType, List<String> pAssetURIs,
			Object pSelectedInfo, int pExportTypeIndex,
			String pExportFileFormat, String pMessageSubtopic)
			throws ExportException {
		ExportEngine exportEngine = getCustomExportEngine(pAssetType,
				pExportTypeIndex);
		// The engine is remembered so that getExportResult and cancelExport reach the export
		// started here.
		mCurrentExportEngine = exportEngine;
		return exportEngine.generateExport(pAssetType, pAssetURIs,
				pSelectedInfo, pExportFileFormat, pMessageSubtopic);
	}

	/**
	 * Returns the export result generated by the current export engine and
	 * clears the current export engine.
	 * 
	 * @return The export result information, or null if no export is running.
	 * @throws ExportException
	 *             when the exception occurs during the export.
	 */
	public ExportResult getExportResult() throws ExportException {
		if (mCurrentExportEngine == null) {
			return null;
		}
		ExportResult exportResult = mCurrentExportEngine
				.getGeneratedExportResult();
		// Clearing the engine means a result is returned only once. Later calls return null until
		// a new export is generated.
		mCurrentExportEngine = null;
		return exportResult;
	}

	/**
	 * Cancels the current export and clean up.
	 */
	public void cancelExport() {
		// Does nothing when no export is in progress or its result was already taken.
		if (mCurrentExportEngine == null) {
			return;
		}
		mCurrentExportEngine.cancelExport();
		mCurrentExportEngine = null;
	}

	/**
	 * Performs preview for the specified assets selection based on the
	 * selection criteria.
	 * 
	 * @param pAssetType
	 *            The Type of asset.
	 * @param pAssetURIs
	 *            The list of assets.
	 * @param pSelectedInfo
	 *            The Selection criteria.
	 * @param pExportTypeIndex
	 *            the index of the type to be exported.
	 * @return The preview result.
	 * @throws ExportException
	 *             when the exception occurs.
	 */
	public PreviewResult performPreview(String pAssetType,
			List<String> pAssetURIs, Object pSelectedInfo, int pExportTypeIndex)
			throws ExportException {
		PreviewEngine previewEngine = getCustomPreviewEngine(pAssetType,
				pExportTypeIndex);
		return previewEngine.performPreview(pAssetType, pAssetURIs,
				pSelectedInfo);
	}

	/**
	 * Returns the map of asset type information for selected assets.
	 * 
	 * @param pAssetURIs
	 *            The list of assets.
	 * @return The map of <typeName, AssetExportType>.
	 * @throws ExportException
	 *             when the exception occurs trying to obtain type properties
	 */
	public Map<String, AssetExportType> getTypesProperties(List<String> pAssetURIs)
			throws ExportException {
		try {
		// initialize the paths to custom engines.
		initializeExportEnginePaths();
		Map<String, AssetExportType> typeEntries = null;
		typeEntries = getAssetTypes(pAssetURIs);
		if (null == typeEntries) {
			return null;
		}
		for (Map.Entry<String, AssetExportType> typeEntry : typeEntries.entrySet()) {
			String typeName = typeEntry.getKey();
			AssetExportType type = typeEntry.getValue();
			List exportEnginesTypes = getExportEnginesList(typeName);
			if (exportEnginesTypes != null) {
				// One tab state is added for each configured engine whose preview engine agrees to
				// show the tab for this type. Types without custom engines get a single tab from
				// the default preview engine.
				for (int i = 0; i < exportEnginesTypes.size(); i++) {
					ExportEngines exportEngines = (ExportEngines) exportEnginesTypes
							.get(i);
					PreviewEngine previewEngine = exportEngines
							.getPreviewEngine();
					if (previewEngine.showTab(type, typeName)) {
						TabExportState tabExportState = new TabExportState();
						previewEngine.getTypeProperties(type, tabExportState);
						if (tabExportState != null) {
							type.addTabExportState(tabExportState);
						}
					}
				}
			} else {
				TabExportState tabExportState = new TabExportState();
				getPreviewEngine().getTypeProperties(type,
						tabExportState);
				type.addTabExportState(tabExportState);
			}
			// get display name for type (based on user's locale)
			type.setDisplayName(AssetUtil
					.getPluralTypeDisplayNameForFullyQualifiedType(typeName));
		}
		return typeEntries;
		} catch (RepositoryException e) {
			throw new ExportException(e);		
		} catch (TransferContextInitializationException te) {
			throw new ExportException(te);
		}
	}

	/**
	 * Returns map of strong types and AssetTypes corresponding to pAssetURIs,
	 * including their super types.
	 */
	private Map<String, AssetExportType> getAssetTypes(List<String> pAssetURIs)
			throws RepositoryException, ExportException {
		if (null == pAssetURIs || 0 == pAssetURIs.size()) {
			throw new ExportException(
			"list of assetURIs shouldn't be null or empty");
		}
		Map<String, AssetExportType> typeEntries = getTypeEntries(pAssetURIs);
		Map<String, AssetExportType> typesEntriesTree = getSuperTypes(typeEntries);
		// putAll runs after the super types are collected, so every type that holds assets is in
		// the tree. Sub and super types are then linked only where both ends are present.
		typesEntriesTree.putAll(typeEntries);

		// Fill associations between super and sub types
		for (Map.Entry<String, AssetExportType> typeEntry : typesEntriesTree.entrySet()) {
			String supertypeName = typeEntry.getKey();
			AssetExportType type = typeEntry.getValue();
			// Only immediate subtypes are linked here, so each entry points to its nearest present
			// super type.
			List<String> subtypeNames = TransferUtils
					.getImmediateSubTypes(supertypeName);
			if (subtypeNames == null) {
				continue;
			}

			for (String subtypeName : subtypeNames) {
				AssetExportType subtype = typesEntriesTree
						.get(subtypeName);
				if (subtype != null) {
					type.addSubtype(subtype);
					subtype.setSuperType(type);
				}
			}
		}

		// Remove weak types
		return removeWeakTypeEntries(typesEntriesTree);
	}

	/**
	 * Returns all supertypes of given types (returns only parent types)
	 */
	private Map<String, AssetExportType> getSuperTypes(Map<String, AssetExportType> pTypeEntries)
			throws ExportException {

		Map<String, AssetExportType> superTypes = new HashMap<String, AssetExportType>();
		try {
			for (Map.Entry<String, AssetExportType> typeEntry : pTypeEntries.entrySet()) {
				String typeName = typeEntry.getKey();
				List<String> supertypeNames = AssetUtil
						.getSuperTypesForType(typeName);
				if (supertypeNames == null || supertypeNames.isEmpty()) {
					continue;
				}

				for (String supertypeName : supertypeNames) {
					// A super type that already holds assets reuses the existing entry object, so
					// its URIs are kept. Other super types get one new empty entry, created only
					// the first time they are seen.
					if (!pTypeEntries.containsKey(supertypeName)) {
						if (!superTypes.containsKey(supertypeName)) {

							AssetExportType assetType = new AssetExportType(
									supertypeName, AssetUtil
											.getTypeDisplayNameForFullyQualifiedType(supertypeName));
							superTypes.put(supertypeName, assetType);
						}
					} else {
						superTypes.put(supertypeName, pTypeEntries
								.get(supertypeName));
					}
				}
			}
			return superTypes;
		} catch (RepositoryException e) {
			throw new ExportException(e);
		}
	}

	/**
	 * Returns subset of pSuperTypeEntries with strong types only
	 */
	private Map<String, AssetExportType> removeWeakTypeEntries(
			Map<String, AssetExportType> pSuperTypeEntries) throws ExportException {
		List<String> removethese = new ArrayList<String>();
		for (Map.Entry<String, AssetExportType> typeEntry : pSuperTypeEntries.entrySet()) {
			String typeName = typeEntry.getKey();
			AssetExportType type = typeEntry.getValue();
			// A type is weak when it holds no asset URIs of its own and has exactly one subtype.
			// Its single subtype is re-linked to the weak type's super type. For example, in A > B
			// > C where B has no assets, C becomes a direct subtype of A and B is dropped.
			if ((type.getSubtypes() != null) && (type.getSubtypes().size() == 1)
					&& (type.getAssetURIs() != null)
					&& (type.getAssetURIs().size() == 0)) {
				removethese.add(typeName);
				AssetExportType superType = type.getSuperType();
				if (superType != null) {
					superType.getSubtypes().remove(type);
					type.setSuperType(null);
					for (AssetExportType subtype : type.getSubtypes()){
						superType.addSubtype(subtype);
						subtype.setSuperType(superType);
					}
				}
			}
		}
		// Removal is deferred to this second loop so the map is not modified while its entry set
		// is being iterated.
		for (String removethis : removethese) {
			pSuperTypeEntries.remove(removethis);
		}
		return pSuperTypeEntries;
	}

	/**
	 * @return properly initialized corresponding to pAssetURIs Map<String,
	 *         AssetExportType>. Assets are grouped by types
	 */
	private Map<String, AssetExportType> getTypeEntries(List<String> pAssetURIs)
			throws ExportException {
		Map<String, AssetExportType> typeEntries = new HashMap<String, AssetExportType>();
		for (String uri : pAssetURIs) {
			String typeName = null;
			try {
				if (TransferUtils.isAssetURI(uri)) {
					if (!TransferUtils.isAssetDeleted(uri)) {
						typeName = TransferUtils.getAssetTypeName(uri);
					} else {
						// one more try for VersionedURI
						if (TransferUtils.isVersionManagerURI(uri)) {
							try {
								if (!TransferUtils
										.isVersionedAssetDeleted(uri)) {
									typeName = TransferUtils
											.getAssetTypeName(uri);
								}
							} catch (VersionException ve) {
								throw new ExportException(ve);
							}
						}
					}
				}
			} catch (AssetResolverException ax) {
				throw new ExportException(ax);
			}
			if (null == typeName) {
				continue;
			}
			// Exportability is always checked on the default preview engine, even for types with
			// custom engines. The display name comes from the first URI seen for each type.
			if (mPreviewEngine.isTypeExportable(typeName)) {
				AssetExportType type = typeEntries.get(typeName);
				if (null == type) {
					String displayName = null;
					try {
						displayName = AssetUtil.getTypeDisplayName(uri);
					} catch (AssetResolverException e) {
						throw new ExportException(e);
					}
					type = new AssetExportType(typeName, displayName);
					typeEntries.put(typeName, type);
				}
				type.addAssetURI(uri);
			}
		}
		return typeEntries;
	}

	/**
	 * Initializes the custom engines configured using the properties
	 * exportEnginePath.
	 */
	public void initializeExportEnginePaths()
			throws TransferContextInitializationException {
		DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
		if ((request == null) || (getExportEnginePaths() == null)) {
			return;
		}
		Map<String, String> engineMap = getExportEnginePaths();
		for (Map.Entry<String, String> engineEntry : engineMap.entrySet()) {
			String typeName = engineEntry.getKey();
			String engineValue = engineEntry.getValue();
			// Each value is a colon-separated list of ExportEngines component paths, one per
			// export tab. Their order gives the tab index used by getCustomExportEngine and
			// getCustomPreviewEngine. For example, "/x/One:/x/Two" gives tab 0 = One and tab 1 =
			// Two. An empty value yields no tokens, so no entry is stored for that type.
			StringTokenizer st = new StringTokenizer(engineValue, ":");
			List<ExportEngines> exportEngines = null;
			while (st.hasMoreTokens()) {
				String currentEngine = st.nextToken();
				ExportEngines theEngines = (ExportEngines) request
						.resolveName(currentEngine, true);
				// The first missing component aborts the whole call, but types already put in this
				// call keep their lists.
				if (theEngines == null) {
					throw new TransferContextInitializationException(
							"exportEngines component not found: "
									+ currentEngine);
				}
				if (exportEngines == null) {
					exportEngines = new ArrayList<ExportEngines>();
				}
				exportEngines.add(theEngines);
			}
			if (exportEngines != null) {
				getExportEngines().put(typeName, exportEngines);
			}
		}
	}

	/**
	 * @param pSession
	 *            The session id in which the file is uploaded.
	 * @return an initialised asset file import operation for asset type.
	 */
	public AssetFileImportOperation startFileOperation(String pSession) {
		UploadedFile theFile = mUploadEngine.getUploadedFile(pSession);
		String fileName = theFile.getFilename();
		// get the extension of the file
		int dotPos = fileName.lastIndexOf(".");
		// The extension is taken from the last dot and compared case-insensitively, so
		// "assets.XLS" is read as an XLS file.
		String fileExtension = dotPos >= 0 ? fileName.substring(dotPos) : "";
		AssetFileImportOperation o = null;
		try {
			if (TransferService.XLS_EXTENSION.equalsIgnoreCase(fileExtension)) {
				// use the configured AssetFileImportOperation
				o = getAssetXLSFileImportOperation();
				o.setInputStream(theFile.getInputStream());
				String encoding = getFormatter().format("transfer.encoding",
						ServletUtil.getCurrentRequest());
				if (!StringUtils.isBlank(encoding)) {
					o.setEncoding(encoding);
				}
			} else if (TransferService.CSV_EXTENSION
					.equalsIgnoreCase(fileExtension)) {
				o = new AssetUnicodeCSVFileImportOperation(theFile
						.getInputStream());
			}
			if (o == null) {
				return null;
			}
			o.startOperation();
			return o;
		} catch (IOException ioe) {
			if (isLoggingError()) {
				logError("Unable to read the next row from the spreadsheet "
						+ ioe);
			}
			// A null return is handled by getAssetType, which then also returns null.
			return null;
		}
	}

	/**
	 * Returns the value of the first cell in the first row of the file used by
	 * the assetFileImportOperation.
	 * 
	 * @return the asset type.
	 */
	public String getAssetType(AssetFileImportOperation pFileOperation) {
		try {
			if (pFileOperation == null) {
				return null;
			} else {
				FileRow freeFormRow = pFileOperation.getFreeFormRow();
				if (freeFormRow == null) {
					return null;
				}
				// The asset type is the first cell of the free-form row, keyed by the string "0".
				// Surrounding spaces are trimmed.
				String assetType = freeFormRow.getRowValues().get(
						String.valueOf(0));
				return assetType.trim();
			}
		} catch (IOException ioe) {
			if (isLoggingError()) {
				logError("Unable to read the next row from the spreadsheet "
						+ ioe);
			}
		}
		return null;
	}
	

	  @Override
	  public void doStartService()
	    throws ServiceException
	  {
	  }

}
