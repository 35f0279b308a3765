package atg.remote.assetmanager.transfer.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.LocaleTools;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.transfer.model.AssetImportState;
import atg.remote.assetmanager.transfer.model.AssetsValidationResultSate;
import atg.remote.assetmanager.transfer.model.FileHeaderValidationResultState;
import atg.remote.assetmanager.transfer.model.PropertyImportState;
import atg.remote.assetmanager.transfer.model.ValidationState;
import atg.remote.assetmanager.transfer.service.validators.CollectionFieldValidator;
import atg.remote.assetmanager.transfer.service.validators.FieldValidator;
import atg.remote.assetmanager.transfer.service.validators.ValidateDate;
import atg.remote.assetmanager.transfer.service.validators.ValidateMaxLength;
import atg.remote.assetmanager.transfer.service.validators.ValidateNotNull;
import atg.remote.assetmanager.transfer.service.validators.ValidateRepItemList;
import atg.remote.assetmanager.transfer.service.validators.ValidateTimestamp;
import atg.remote.assetmanager.transfer.service.validators.ValidateTypeConverter;
import atg.remote.assetmanager.transfer.service.validators.ValueConverter;
import atg.remote.assetmanager.transfer.service.validators.circularreference.CircularReferenceValidatorAdapter;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.servlet.RepositoryFormHandler;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.TransferException;
import atg.service.transfer.csv.CSVFileHandler;
import atg.service.transfer.csv.CSVFileImportOperation;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * This class is responsible for processing the import file and validating the process.
 */
public class ValidationEngine
        extends GenericService {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ValidationEngine.java#5 $$Change: 1189740 $";

    /**
     * Indicates the header of import file is valid. No failure on these checks
     */
    public static String SUCCESS_FILE_HEADER = "success";

    /**
     * Failure code indicating missing file in the import process.
     */
    public static String MISSING_FILE = "missingFile";

    /**
     * Failure code indicating bad file extension for the import file.
     */
    public static String BAD_FILE_EXTENSION = "badFileExtension";

    /*
     * Failure code indicating no valid ID column
     */
    public static String NO_ID_COLUMN = "noIdColumn";

    /*
     * Failure code indicating duplicate ID columns
     */
    public static String DUPLICATE_ID_COLUMNS = "duplicateIdColumns";

    /*
     * Failure code indicating duplicate column names
     */
    public static String DUPLICATE_COLUMN_NAME = "duplicateColumnName";

    /*
     * Failure code indicating too many of vertical properties
     */
    public static String TOO_MANY_VERTICAL_PROPERTIES = "tooManyVerticalProperties";

    /*
     * Failure code indicating property names that have no corresponding definitions.
     */
    public static String NOT_FOUND_PROPERTY_NAMES = "notFoundPropertyNames";

    /*
     * Failure code indicating properties that are not writable.
     */
    public static String NO_WRITE_PROPERTY_NAMES = "noWritePropertyNames";

    /*
     * Failure code indicating missing Asset Type in the import file
     */
    public static String MISSING_ASSET_TYPE = "missingFullType";

    /*
     * Failure code indicating bad Asset Type in the import file.
     */
    public static String BAD_ASSET_TYPE = "badFullType";

    /*
     * Failure code indicating bad repository path in Asset Type
     */
    public static String BAD_REPOSITORY_PATH = "badRepositoryPath";

    /*
     * Failure code indicating the repository is not importable
     */
    public static String REPOSITORY_NOT_IMPORTABLE = "repositoryNotImportable";

    /*
     * Failure code indicating bad Asset Type in import file
     */
    public static String BAD_TYPE = "badType";

    /*
     * Failure code indicating Itemized Asset collection does not exist in import file
     */
    public static String ITEMIZED_COLLECTION_DOES_NOT_EXIST = "itemizedCollectionDoesNotExist";

    /*
     * Failure code indicating the AssetType is not writtable in the import file.
     */
    public static String NO_WRITE_TYPE = "noWriteType";

    /*
     * Failure code indicating the AssetType is an expert in the import file.
     */
    public static String SUPER_TYPE = "superType";

    /*
     * Failure code indicating bad date format in import file
     */
    public static String BAD_DATE_FORMAT = "badDateFormat";

    /*
     * Failure code indicating bad timestamp format in import file
     */
    public static String BAD_TIMESTAMP_FORMAT = "badTimestampFormat";

    /*
     * Failure code indicating missing date format in import file
     */
    public static String MISSING_DATE_FORMAT = "missingDateFormat";

    /*
     * Failure code indicating missing timestamp format in import file
     */
    public static String MISSING_TIMESTAMP_FORMAT = "missingTimestampFormat";

    /*
     * Failure code indicating generic validation error
     */
    public static String GENERAL_FAILURE = "generalValidateError";

    /*
     * Failure code indicating a CSV failure
     */
    public static String CSV_FAILURE = "csvFailure";

    /**
     * String value that signifies that this value should be ignored by the import process.
     */
    public static String IGNORE = "IGNORE";

    /**
     * String value that signifies that this property is to be used for an entry that has never been added to the
     * repository.
     */
    public static String NEW_ITEM = "NEW";

    /**
     * Set by validateFileHeader from the FORMAT= setting and used by validateAssets.
     */
    private boolean mVertical;
    /**
     * A row that was read but not consumed when a page filled; the next validateAssets call starts
     * from it.
     */
    private FileRow mNextFileRow;
    /**
     * Kept in a field so batchForValidation can replace it in the middle of the loop.
     */
    private TransactionDemarcation mTransaction = null;
    private String mTimeFormat;

    /**
     * Gets the DateTimeZoneFormat format string that is used to format times.
     *
     * @return The DateTimeZoneFormat format string that is used to format times.
     */
    public String getTimeFormat() {
        return mTimeFormat;
    }

    /**
     * Sets the DateTimeZoneFormat format string that is used to format times.
     *
     * @param pTimeFormat - the java.text.DateTimeZoneFormat format string to use to format/parse times.
     */
    public void setTimeFormat(String pTimeFormat) {
        mTimeFormat = pTimeFormat;
    }

    /**
     * The context used during the import validation
     */
    private ImportContext mContext;

    /**
     * Gets the context used during the import validation
     *
     * @return The context used during the import validation
     */
    public ImportContext getContext() {
        return mContext;
    }

    /**
     * Sets the context used during the import validation
     *
     * @param pContext - the context used during the import validation
     */
    public void setContext(ImportContext pContext) {
        mContext = pContext;
    }

    /**
     * The reference to the transaction manager.
     */
    private TransactionManager mTransactionManager;

    /**
     * Gets the reference to the transaction manager.
     *
     * @return The reference to the transaction manager.
     */
    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }

    /**
     * Sets the reference to the transaction manager.
     *
     * @param pTransactionManager - the reference to the transaction manager.
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }

    /**
     * List of collected AssetImportState values while processing this file.
     */
    private List<AssetImportState> mAssetImportStates = new ArrayList<AssetImportState>();

    /**
     * Gets the list of collected AssetImportState values while processing this file.
     *
     * @return The list of collected AssetImportState values while processing this file.
     */
    public List<AssetImportState> getAssetImportStates() {
        return mAssetImportStates;
    }

    /**
     * Sets the list of collected AssetImportState values while processing this file.
     *
     * @param pAssetImportStates - the list of collected AssetImportState values while processing this file.
     */
    public void setAssetImportStates(List<AssetImportState> pAssetImportStates) {
        mAssetImportStates = pAssetImportStates;
    }

    private AssetsValidationResultSate mValidationResultSate = new AssetsValidationResultSate();
    /**
     * Number of rows the CSV header check reads ahead; it also offsets logged row numbers for full
     * runs.
     */
    private int mInitialValidationCount;
    private List mImportRepositoryPaths;
    private List mExcludeImportRepositoryPaths;

    private int mPageSize;
    private ValidationState mValidationState;
    private AssetFileImportOperation mFileOperation;

    /**
     * Gets the collection of statistics on the validation progress.
     *
     * @return The collection of statistics on the validation progress.
     */
    public AssetsValidationResultSate getValidationResultSate() {
        return mValidationResultSate;
    }

    /**
     * Sets the collection of statistics on the validation progress.
     *
     * @param pValidationResultSate - the collection of statistics on the validation progress.
     */
    public void setValidationResultSate(AssetsValidationResultSate pValidationResultSate) {
        mValidationResultSate = pValidationResultSate;
    }

    /**
     * Gets the count of the number of items to validate initially.
     *
     * @return The count of the number of items to validate initially.
     */
    public int getInitialValidationCount() {
        return mInitialValidationCount;
    }

    /**
     * Sets the count of the number of items to validate initially.
     *
     * @param pInitialValidationCount - the count of the number of items to validate initially.
     */
    public void setInitialValidationCount(int pInitialValidationCount) {
        mInitialValidationCount = pInitialValidationCount;
    }

    /**
     * Sets the list of repository paths to include in the list of repositories for which asset types are includeable
     * for import.
     *
     * @param pImportRepositoryPaths - the list of repository paths to include in the list of repositories for which
     * asset types are includeable for import.
     */
    public void setImportRepositoryPaths(List pImportRepositoryPaths) {
        mImportRepositoryPaths = pImportRepositoryPaths;
    }

    /**
     * Gets the list of repository paths to include in the list of repositories for which asset types are includeable
     * for import.
     *
     * @return The list of the paths of the GSARepositories to include.
     */
    public List getImportRepositoryPaths() {
        return mImportRepositoryPaths;
    }

    /**
     * Sets the list of repository paths to exclude in the list of repositories for which asset types are includeable
     * for import.
     *
     * @param pExcludeImportRepositoryPaths - the list of repository paths to exclude in the list of
     * repositories for which asset types are includeable for import.
     */
    public void setExcludeImportRepositoryPaths(List pExcludeImportRepositoryPaths) {
        mExcludeImportRepositoryPaths = pExcludeImportRepositoryPaths;
    }

    /**
     * Gets the list of repository paths to exclude in the list of repositories for which asset types are includeable
     * for import.
     *
     * @return The list of the paths of the GSARepositories to exclude.
     */
    public List getExcludeImportRepositoryPaths() {
        return mExcludeImportRepositoryPaths;
    }

    /**
     * Gets the size of the page of items to validate on each handling of a request during validation.
     *
     * @return The size of the page of items to validate on each handling of a request during validation.
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Sets the size of the page of items to validate on each handling of a request during validation.
     *
     * @param pPageSize - the size of the page of items to validate on each handling of a request during
     * validation.
     */
    public void setPageSize(int pPageSize) {
        mPageSize = pPageSize;
    }

    /**
     * Gets the current state of the validation on the asset import file.
     *
     * @return The current state of the validation on the asset import file.
     */
    public ValidationState getValidationState() {
        return mValidationState;
    }

    /**
     * Sets the current state of the validation on the asset import file.
     *
     * @param pValidationState - the current state of the validation on the asset import file.
     */
    public void setValidationState(ValidationState pValidationState) {
        mValidationState = pValidationState;
    }

    /**
     * Gets the AssetFileImportOperation to use to conduct the file import.
     *
     * @return The AssetFileImportOperation to use to conduct the file import.
     */
    public AssetFileImportOperation getFileOperation() {
        return mFileOperation;
    }

    /**
     * Sets the AssetFileImportOperation to use to conduct the file import.
     *
     * @param pFileOperation - the AssetFileImportOperation to use to conduct the file import.
     */
    public void setFileOperation(AssetFileImportOperation pFileOperation) {
        mFileOperation = pFileOperation;
    }

    /**
     * The batch size that gives the number of assets to validate within transaction.
     */
    private int mTransactionBatchSize = 300;

    /**
     * Sets the batch size that gives the number of assets between transactions.
     *
     * @param pTransactionBatchSize - the number of assets to validate within one transaction
     */
    public void setTransactionBatchSize(int pTransactionBatchSize) {
        mTransactionBatchSize = pTransactionBatchSize;
    }

    /**
     * Gets the batch size that gives the number of assets between transactions.
     *
     * @return the batch size that gives the number of assets between transactions
     */
    public int getTransactionBatchSize() {
        return mTransactionBatchSize;
    }

    /**
     * Performs any validation necessary to decide if the import file header is valid for this process.
     *
     * @param pFileOperation - the AssetFileImportOberation to use to process the file.
     * @param pFile - the UploadedFile that contains the file contents for import.
     *
     * @return A status message to indicate success or failure for this header. A success status indicates continue 
     * processing this import file. If the return status is not the success status, then stop process this file.
     */
    public FileHeaderValidationResultState validateFileHeader(AssetFileImportOperation pFileOperation, UploadedFile pFile) {
        // Header checks run in a fixed order and stop at the first failure, so a file with several
        // problems reports only the earliest. Any unexpected exception, including one from the
        // finally block of the CSV read, returns GENERAL_FAILURE.
        try {
            setFileOperation(pFileOperation);
            // The context is cleared first so values from an earlier file do not carry into this
            // one.
            mContext.reset();
            FileRow freeFormRow = getFileOperation().getFreeFormRow();

            String assetType = null;
            // The free-form row holds the asset type and the KEY=value settings; without it there
            // is no type to check.
            if (freeFormRow == null) {
                return new FileHeaderValidationResultState(MISSING_ASSET_TYPE);
            }

            // The asset type is the cell keyed "0", the first cell of the free-form row.
            assetType = freeFormRow.getRowValues().get(String.valueOf(0));
            // Settings may sit in any cell. For example, a cell "DATEFORMAT=yyyy-MM-dd" yields
            // "yyyy-MM-dd". The prefixes are case-sensitive.
            String timestampFormatString = findFreeFormValue("TIMEFORMAT=", freeFormRow.getRowValues());
            setTimeFormat(timestampFormatString);
            String dateFormatString = findFreeFormValue("DATEFORMAT=", freeFormRow.getRowValues());
            String vertical = findFreeFormValue("FORMAT=", freeFormRow.getRowValues());
            String localeFormatString = findFreeFormValue("LOCALE=", freeFormRow.getRowValues());
            if (!(StringUtils.isBlank(localeFormatString))) {
                mContext.setLocaleString(localeFormatString);
            }

            if (assetType != null) {
                mContext.setAssetType(assetType.trim());
            }
            FileHeaderValidationResultState assetTypeStatus = validateAssetType(mContext.getAssetType());
            if (!SUCCESS_FILE_HEADER.equals(assetTypeStatus.getHeaderStatus())) {
                return assetTypeStatus;
            }

            if (vertical != null) {
                // Only FORMAT=itemized, in any case and with surrounding spaces, selects the
                // itemized format; any other value or none means horizontal.
                mVertical = "itemized".equalsIgnoreCase(vertical.trim());
            } else {
                mVertical = false;
            }
            mContext.setUseVerticalFormat(mVertical);

            // The trimmed pattern is stored before it is checked, so a bad pattern remains in the
            // context alongside the failure result.
            if (dateFormatString != null) {
                dateFormatString = dateFormatString.trim();
                mContext.setDateFormatString(dateFormatString);
                if (!validateDateFormatString(dateFormatString)) {
                    return new FileHeaderValidationResultState(BAD_DATE_FORMAT, dateFormatString);
                }
            }

            if (timestampFormatString != null) {
                timestampFormatString = timestampFormatString.trim();
                mContext.setTimestampFormatString(timestampFormatString);
                if (!validateDateFormatString(timestampFormatString)) {
                    return new FileHeaderValidationResultState(BAD_TIMESTAMP_FORMAT, timestampFormatString);
                }
            }

            String[] headers = mFileOperation.getHeaders();
            List<String> propNames = new ArrayList<String>();
            // Blank, IGNORE and multi-site headers are dropped, so they take no part in the
            // duplicate, ID and property checks that follow.
            for (int i = 0; i < headers.length; i++) {
                String propertyName = headers[i].trim();
                if (StringUtils.isEmpty(propertyName) || isIgnorePropertyName(propertyName) || isMultiSiteProperty(propertyName)) {
                    continue;
                }
                String identifierStr = mContext.getAppendPrependIdentifier();
                int identifierSize = identifierStr.length();
                // A header starting with the append/prepend identifier marks a prepend collection,
                // and one ending with it marks an append collection. The identifier is stripped,
                // so the recorded name is the bare property. The prefix test comes first, so a
                // header with the identifier at both ends counts as prepend only.
                if (propertyName.startsWith(identifierStr)) {
                    propertyName = propertyName.substring(identifierSize);
                    mContext.getPrependCollectionNames().add(propertyName);
                } else if (propertyName.endsWith(identifierStr)) {
                    int size = propertyName.length();
                    if (size > 1) {
                        propertyName = propertyName.substring(0, size - identifierSize);
                    }
                    mContext.getAppendCollectionNames().add(propertyName);
                }
                // Duplicates are compared after stripping, so a plain column and its prepend or
                // append form for the same property clash. The comparison is case-sensitive.
                if (propNames.contains(propertyName)) {
                    return new FileHeaderValidationResultState(DUPLICATE_COLUMN_NAME, propertyName);
                } else {
                    propNames.add(propertyName);
                }
            }
            // The itemized format allows only the ID column and one other.
            if (mVertical && propNames.size() > 2) {
                return new FileHeaderValidationResultState(TOO_MANY_VERTICAL_PROPERTIES);
            }

            // Unknown names are checked on the stripped names, before the context is initialized
            // with them.
            List<String> notFoundPropertyNames = findNotFoundPropertyNames(assetType, propNames);
            if (notFoundPropertyNames != null) {
                return new FileHeaderValidationResultState(NOT_FOUND_PROPERTY_NAMES, notFoundPropertyNames);
            }

            // Every later check reads property names, datatypes and validators from the context
            // filled here.
            mContext.initialize(assetType, propNames);
            Map formatStrings = new HashMap();
            Iterator iter = mContext.getDatatypes().keySet().iterator();
            boolean itemizedCollectionExist = false;
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String typeName = mContext.getDatatypes().get(key);
                // The itemized format needs at least one list, set or map column; once one is
                // found the test is no longer made.
                if (mVertical && !itemizedCollectionExist) {
                    if (PropertyDatatypeResolver.isListDatatype(typeName) ||
                            PropertyDatatypeResolver.isSetDatatype(typeName) ||
                            PropertyDatatypeResolver.isMapDatatype(typeName)) {
                        itemizedCollectionExist = true;
                    }
                }
                // Each timestamp or date column needs the matching header format, handed to the
                // file operation under the same key as in the datatype map. A missing format is
                // reported before the itemized, ID and write checks.
                if (typeName.equals(PropertyDatatypeResolver.TYPE_TIMESTAMP)) {
                    String timestampFormat = mContext.getTimestampFormatString();
                    if (timestampFormat == null) {
                        return new FileHeaderValidationResultState(MISSING_TIMESTAMP_FORMAT);
                    }
                    formatStrings.put(key, timestampFormat);
                } else if (typeName.equals(PropertyDatatypeResolver.TYPE_DATE)) {
                    String dateFormat = mContext.getDateFormatString();
                    if (dateFormat == null) {
                        return new FileHeaderValidationResultState(MISSING_DATE_FORMAT);
                    }
                    formatStrings.put(key, dateFormat);
                }
            }
            getFileOperation().setFormatStrings(formatStrings);
            if (mVertical && !itemizedCollectionExist) {
                return new FileHeaderValidationResultState(ITEMIZED_COLLECTION_DOES_NOT_EXIST);
            }
            // The first kept column must be exactly "ID"; any later "ID" column is a duplicate.
            if (!isValidIDColumn()) {
                return new FileHeaderValidationResultState(NO_ID_COLUMN);
            }
            if (isDuplicateIDColumns()) {
                return new FileHeaderValidationResultState(DUPLICATE_ID_COLUMNS);
            }
            List<String> noWritePropertyNames = findNoWritePropertyNames();
            if (noWritePropertyNames != null) {
                return new FileHeaderValidationResultState(NO_WRITE_PROPERTY_NAMES, noWritePropertyNames);
            }
            // For CSV, the first getInitialValidationCount() rows are read now so that a row with
            // the wrong number of values fails the header check. The finally block then reopens
            // the uploaded file and restarts the operation, so row reading begins again from the
            // top whether or not this read succeeded.
            if (getFileOperation() instanceof CSVFileImportOperation) {
                try {
                    getFileOperation().getNextRows(mInitialValidationCount);
                } catch (TransferException ex) {
                    // The mismatch details arrive in the exception info and go into params as
                    // value count, header count, row values and row number, in that order. The row
                    // number is passed on in the result.
                    if ("importCSVMismatchException".equals(ex.getMessage())) {
                        List<String> params = new ArrayList<String>(4);
                        if (ex.getExceptionInfo() != null) {
                            params.add(ex.getExceptionInfo().get("partsNumber").toString());
                            params.add(ex.getExceptionInfo().get("headersNumber").toString());
                            params.add(ex.getExceptionInfo().get("rowValues").toString());
                            params.add(ex.getExceptionInfo().get("rowNumber").toString());
                        }
                        if (isLoggingError()) {
                            logError("The following row contains " + params.get(0) + " values instead of " + params.get(1) + ". " + params.get(2));
                        }
                        return new FileHeaderValidationResultState("importCSVMismatchException", params.get(3));
                    } else {
                        return new FileHeaderValidationResultState(GENERAL_FAILURE);
                    }
                } finally {
                    getFileOperation().endOperation();
                    getFileOperation().setInputStream(pFile.getInputStream());
                    getFileOperation().startOperation();
                }
            }
        } catch (Exception e) {
            if (isLoggingDebug()) {
                logDebug(e);
            }
            return new FileHeaderValidationResultState(GENERAL_FAILURE);
        }
        return new FileHeaderValidationResultState(SUCCESS_FILE_HEADER);
    }

    /**
     * Values are matched by prefix only, so the first cell in the map's iteration order that
     * starts with the key wins. Returns null when none matches.
     */
    private String findFreeFormValue(String key, Map pRowValues) {
        Iterator iter = pRowValues.entrySet().iterator();
        while (iter.hasNext()) {
            String value = (String) ((Map.Entry) iter.next()).getValue();
            if (value != null && value.startsWith(key)) {
                return value.substring(key.length());
            }
        }
        return null;
    }

    private FileHeaderValidationResultState validateAssetType(String pAssetType) {
        if (pAssetType == null) {
            return new FileHeaderValidationResultState(MISSING_ASSET_TYPE);
        }
        // The type must contain a colon; TransferUtils then takes the repository path and the
        // descriptor name from it.
        int splitIndex = pAssetType.indexOf(':');
        if (splitIndex == -1) {
            return new FileHeaderValidationResultState(BAD_ASSET_TYPE);
        }

        String repPath = TransferUtils.getRepositoryPathName(pAssetType);
        // The path must resolve in the global Nucleus and pass the include and exclude lists.
        Repository rep = (Repository) Nucleus.getGlobalNucleus().resolveName(repPath);
        if (rep == null) {
            return new FileHeaderValidationResultState(BAD_REPOSITORY_PATH, repPath);
        }
        if (!isInImportRepositoryRegistry(rep)) {
            return new FileHeaderValidationResultState(REPOSITORY_NOT_IMPORTABLE, repPath);
        }

        String typeName = TransferUtils.getItemDescriptorName(pAssetType);
        try {
            RepositoryItemDescriptor itemDesc = rep.getItemDescriptor(typeName);
            if (itemDesc == null) {
                return new FileHeaderValidationResultState(BAD_TYPE, typeName);
            }
            // Only GSA descriptors are checked for writability and expert status; an expert
            // descriptor is reported as SUPER_TYPE.
            if (itemDesc instanceof GSAItemDescriptor) {
                if (!((GSAItemDescriptor) itemDesc).isWritable()) {
                    return new FileHeaderValidationResultState(NO_WRITE_TYPE, typeName);
                }

                if (((GSAItemDescriptor) itemDesc).getBeanDescriptor().isExpert()) {
                    return new FileHeaderValidationResultState(SUPER_TYPE, typeName);
                }
            }
            // Read-only or invisible types are refused for every kind of descriptor.
            if (SecurityUtils.isReadonlyType(itemDesc) || SecurityUtils.isInvisibleType(itemDesc)) {
                return new FileHeaderValidationResultState(NO_WRITE_TYPE, typeName);
            }
        } catch (RepositoryException re) {
            return new FileHeaderValidationResultState(BAD_TYPE, typeName);
        }

        return (new FileHeaderValidationResultState(SUCCESS_FILE_HEADER));
    }

    /*
     * Checks the repository list in the registry to see if this repository is a part of the list of importable
     * repositories. An attempt to import into other repositories will cause an error in the import process.
     */
    private boolean isInImportRepositoryRegistry(Repository pRepository) {
        List repositoryPaths = getImportRepositoryPaths();
        List excludeRepositoryPaths = getExcludeImportRepositoryPaths();
        String repPath = ((GenericService) pRepository).getAbsoluteName();
        // With no include list every repository is included; otherwise the absolute Nucleus name
        // must match an entry exactly. The exclude list is applied last, so a path found in both
        // lists is excluded.
        boolean included = true;
        if (repositoryPaths != null) {
            included = false;
            for (int i = 0; i < repositoryPaths.size(); i++) {
                if (repPath.equals((String) repositoryPaths.get(i))) {
                    included = true;
                    break;
                }
            }
        }
        if (excludeRepositoryPaths != null) {
            for (int i = 0; i < excludeRepositoryPaths.size(); i++) {
                if (repPath.equals((String) excludeRepositoryPaths.get(i))) {
                    included = false;
                    break;
                }
            }
        }
        return included;
    }

    /**
     * Only checks that SimpleDateFormat accepts the pattern, not that any value parses with it.
     * Callers pass only non-null patterns.
     */
    private boolean validateDateFormatString(String pDateFormatString) {
        try {
            new SimpleDateFormat(pDateFormatString);
        } catch (IllegalArgumentException ie) {
            return false;
        }
        return true;
    }

    private boolean isValidIDColumn() {
        List<String> propertyNames = mContext.getPropertyNames();
        if (propertyNames == null || propertyNames.size() < 1) {
            return false;
        }
        if (!("ID".equals(propertyNames.get(0)))) {
            return false;
        }
        return true;
    }

    private boolean isDuplicateIDColumns() {
        List<String> propertyNames = mContext.getPropertyNames();
        // Index 0 is the required ID column, so the scan starts at 1. It runs only after
        // isValidIDColumn, so the list is non-null.
        for (int i = 1; i < propertyNames.size(); i++) {
            if ("ID".equals(propertyNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    private List<String> findNotFoundPropertyNames(String pAssetType, List<String> pPropertyNames) {
        try {
            RepositoryItemDescriptor desc = TransferUtils.getItemDescriptorByAssetType(pAssetType);
            // Returns null, not an empty list, when every name is found, and also when the
            // descriptor is missing or cannot be read; in those cases the header check passes.
            List<String> notFoundPropNames = null;

            if (desc == null) {
                return null;
            }
            // the errors order is not sorted.
            for (String propName : pPropertyNames) {
                if ("ID".equals(propName)) {
                    continue;
                }
                DynamicPropertyDescriptor pd = desc.getPropertyDescriptor(propName);
                // A descriptor whose name differs from the header counts as not found, so headers
                // must give the exact property name.
                if (pd == null || !pd.getName().equals(propName)) {
                    if (notFoundPropNames == null) {
                        notFoundPropNames = new ArrayList<String>();
                    }
                    notFoundPropNames.add(propName);
                }
            }

            return notFoundPropNames;
        } catch (RepositoryException re) {
            if (isLoggingError()) {
                logError("error " + re);
            }
        }
        return null;
    }

    private List<String> findNoWritePropertyNames() {
        try {
            RepositoryItemDescriptor desc = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
            List<String> propertyNames = mContext.getPropertyNames();
            // Null when nothing is found or the descriptor cannot be read, which lets the header
            // check pass.
            List<String> noWritePropNames = null;

            if (desc == null) {
                return null;
            }
            // the errors order is not sorted.
            for (String propName : propertyNames) {
                if (propName.equals("ID")) {
                    continue;
                }

                DynamicPropertyDescriptor pdesc = desc.getPropertyDescriptor(propName);
                // A property is reported if it is not writable or has uiwritable set to "false".
                // These first checks may add the same name twice; the last two skip names already
                // listed.
                if ((!pdesc.isWritable()) || RepositoryFormHandler.testPropertyAttribute(pdesc, "uiwritable", "false")) {
                    if (noWritePropNames == null) {
                        noWritePropNames = new ArrayList<String>();
                    }
                    noWritePropNames.add(propName);
                }

                // Only allow the import of properties that can at least be read and written by mere mortals
                if (desc instanceof SecuredRepositoryItemDescriptor) {
                    // A SecurityException is logged, and the property is not reported by this
                    // check.
                    try {
                        if ((!((SecuredRepositoryItemDescriptor) desc).hasPropertyAccess(propName, StandardAccessRights.WRITE)) || (!((SecuredRepositoryItemDescriptor) desc).hasPropertyAccess(propName, StandardAccessRights.READ))) {
                            if (noWritePropNames == null) {
                                noWritePropNames = new ArrayList<String>();
                            }
                            noWritePropNames.add(propName);
                        }
                    } catch (atg.security.SecurityException se) {
                        if (isLoggingError()) {
                            logError("security exception " + se);
                        }
                    }

                }

                // A wrapped descriptor is unwrapped so that the derived and backing-map checks see
                // the repository descriptor.
                RepositoryPropertyDescriptor rpd = null;
                if ((Object) pdesc instanceof WrappedRepositoryPropertyDescriptor) {
                    rpd = ((WrappedRepositoryPropertyDescriptor) (Object) pdesc).getRepositoryPropertyDescriptor();
                } else if (pdesc instanceof RepositoryPropertyDescriptor) {
                    rpd = (RepositoryPropertyDescriptor) pdesc;
                }

                // overrideable derived properties are reported as not writable
                if ((rpd != null) && ServiceUtils.isOverrideableDerivedProperty(rpd)) {
                    if (noWritePropNames == null) {
                        noWritePropNames = new ArrayList<String>();
                    }
                    if (noWritePropNames.contains(propName) == false) {
                        noWritePropNames.add(propName);
                    }
                }

                // backing map properties are reported as not writable
                Object backMapProperty = rpd.getValue("isBackingMapProperty");
                if ((backMapProperty instanceof Boolean) && (((Boolean) backMapProperty).booleanValue() == true)) {
                    if (noWritePropNames == null) {
                        noWritePropNames = new ArrayList<String>();
                    }

                    if (noWritePropNames.contains(propName) == false) {
                        noWritePropNames.add(propName);
                    }
                }

            }

            return noWritePropNames;
        } catch (RepositoryException re) {
            if (isLoggingError()) {
                logError("error " + re);
            }
        }
        return null;
    }

    /**
     * Performs a validation on the file from the start to the pNextAssets number of assets. It keeps track of the
     * which row is being processed. The validation process obtains the existing asset for this row in order to
     * determine if the corresponding asset has changes. If no corresponding asset is found, the asset is marked as
     * new. If a corresonding asset is found then the property values are compared and if the values have changes
     * then the modified flag is set to true for that asset.
     *
     * @param pNextAssets total number of rows to validate or -1 if all
     */
    public void validateAssets(int pNextAssets) {
        AssetImportState assetImportState = null;
        int fileRowIndex = 0;
        int batchIndex = 0;
        try {
            int assetcount = 0;
            String currentId = null;
            RepositoryItem currentItem = null;
            List<String> componentValues = null;
            boolean assetIdAvailable = true;
            // Collection flags are looked up once per call. A null map, returned when the
            // descriptor cannot be found or read, makes every column a single value.
            Map propCollFlags = findPropertyCollectionFlags();
            List<String> propNames = mContext.getPropertyNames();
            String collectionPropName = null;
            // A row held back by the previous call is processed first, and a fresh row is read
            // only when none is held. An empty file marks validation finished and leaves fileRow
            // null, so the loop body never runs.
            FileRow fileRow = mNextFileRow;
            mNextFileRow = null;
            if (fileRow == null) {
                FileRow[] fileRows = mFileOperation.getNextRows(1);
                if (fileRows == null || fileRows.length == 0) {
                    mValidationState.setFinishedValidation(true);
                } else {
                    fileRow = fileRows[0];
                }
            }

            PropertyImportState propImportState = null;
            Map<String, PropertyImportState> propImportStates = null;
            List<PropertyUpdate> propUpdates = null;
            String idValue = null;
            if (isLoggingDebug()) {
                logDebug("validateAsset: fileRow = " + fileRow + " read " + pNextAssets + " rows. ");
            }

            // start the transaction for the first batch
            mTransaction = new TransactionDemarcation();
            // One transaction is open for each batch of mTransactionBatchSize rows;
            // batchForValidation ends it and begins the next with the same mode.
            mTransaction.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            // Rows are read one at a time. A pNextAssets of -1 means no limit; otherwise the loop
            // stops once that many assets are complete. In the itemized format several rows make
            // one asset, so the limit counts assets, not rows.
            for (fileRowIndex = 0; (fileRow != null) && (pNextAssets == -1 || assetcount < pNextAssets); fileRowIndex++) {

                // The counter covers every row read, including skipped rows and itemized
                // continuation rows, not only assets. With the default size of 300, the 301st row
                // of a call ends the first transaction and begins the second. Resetting to 1
                // counts the row that triggered the switch.
                if (batchIndex++ == mTransactionBatchSize) {

                    // check if this will be last transaction batch
                    if (assetcount != (pNextAssets - 1)) {
                        batchForValidation(true);  // more to be processed
                    } else {
                        batchForValidation(false); // no more to be processed
                    }

                    batchIndex = 1; // reset for next batch
                }

                // The ID is read by property name, while the other columns are read by display
                // name in the column loop below.
                String idPropName = propNames.get(0);
                idValue = fileRow.getRowValues().get(idPropName);
                // Rows with no ID cell, an ID of IGNORE, or every cell empty are skipped entirely,
                // but they still count toward the transaction batch and the row index. A cell
                // holding only spaces is not empty for isBlankRow.
                if ((idValue != null) && !(IGNORE.equals(idValue.trim())) && !isBlankRow(fileRow)) {
                    idValue = idValue.trim();
                    // In the horizontal format each row starts a new asset. In the itemized
                    // format, consecutive rows whose IDs match ignoring case make one asset, and a
                    // new asset starts only when the ID changes. For example, rows with IDs a, A,
                    // b give two assets, and two adjacent NEW rows merge into one asset.
                    if (!mVertical || (currentId == null) || (!currentId.equalsIgnoreCase(idValue))) {
                        // new asset

                        if (assetImportState != null) {
                            // done with previous item, copy values, set assetImportState
                            // modified flag
                            if (isLoggingDebug()) {
                                logDebug("validateAsset: finish previous assetImportState");
                            }
                            if (mVertical && (componentValues != null)) {
                                validateAndAddVerticalProperty(assetImportState, propImportStates, propUpdates, componentValues, collectionPropName, currentItem);
                            }

                            assetImportState.setPropertyImportStates(propImportStates);
                            assetImportState.setPropertyUpdates(propUpdates);
                            // check to see if any properties have been modified for this
                            // currentItem.
                            setModifiedFlags(assetImportState, currentItem);

                            mValidationResultSate.updateValidationStatistics(assetImportState);
                            mAssetImportStates.add(assetImportState);
                            assetcount++;
                        }

                        // Once the page is full no new asset is started. assetImportState stays
                        // null, which also skips the column loop below, and the check after the
                        // column loop holds this row in mNextFileRow so the next call begins with
                        // it.
                        if ((assetcount == pNextAssets) && (pNextAssets != -1)) {
                            assetImportState = null;
                        } else {
                            // start new assetImportState
                            if (isLoggingDebug()) {
                                logDebug("validateAsset: creating new assetImportState " + idPropName + " " + idValue);
                            }
                            assetImportState = new AssetImportState();
                            propImportStates = new HashMap<String, PropertyImportState>();
                            propUpdates = new ArrayList<PropertyUpdate>();
                            propImportState = new PropertyImportState();
                            propImportState.setValue(idValue);
                            validatePropertyAndCheckModified(idPropName, propImportState, propUpdates, assetImportState, currentItem);
                            propImportStates.put(idPropName, propImportState);

                            currentItem = null;
                            assetIdAvailable = true;
                            // An ID of NEW skips the repository lookup, so the asset is always new
                            // and no $id update is added for it.
                            if (!NEW_ITEM.equals(idValue)) {
                                try {
                                    // Check if current item with id exists
                                    Repository repository = TransferUtils.getRepositoryByAssetType(mContext.getAssetType());
                                    // The lookup uses the import type's descriptor. When nothing
                                    // is found, validateAssetIdAvailable checks whether the ID is
                                    // used under the base descriptor and fails the asset if so.
                                    currentItem = repository.getItem(idValue, TransferUtils.getItemDescriptorName(mContext.getAssetType()));

                                    if (currentItem == null) {
                                        assetIdAvailable = validateAssetIdAvailable(repository, idValue, propImportState, assetImportState, idPropName, propImportStates);
                                    }
                                } catch (RepositoryException re) {
                                    re.printStackTrace();
                                    if (isLoggingError()) {
                                        logError("repository exception " + re);
                                    }
                                }
                            }
                            // A transient item is treated like a missing one and falls through to
                            // the new-asset branch.
                            if (currentItem != null && !(currentItem.isTransient())) {
                                // check the security properties of the currentItem
                                // do not allow this AssetImportState to get applied
                                validateItemSecurity(currentItem, propImportState, assetImportState);
                            } else if (assetIdAvailable) {
                                // No current item exists, mark as new
                                // if component values exist, put the ID property update
                                // so
                                // row will get set with ID.
                                assetImportState.setIsNew(true);
                                // The $id update carries the file's ID into the new asset.
                                // CircularReferenceValidatorAdapter also reads the new item's ID
                                // from this list.
                                if (!NEW_ITEM.equals(idValue)) {
                                    PropertyUpdate puID = new PropertyUpdate();
                                    puID.setPropertyName("$id");
                                    puID.setPropertyValue(idValue);
                                    propUpdates.add(puID);
                                }
                            }

                            // Only the itemized format collects component values, one per row with
                            // the same ID.
                            if (mVertical) {
                                componentValues = new ArrayList<String>();
                            } else {
                                componentValues = null;
                            }
                        }
                    }
                    currentId = idValue;

                    // Column 0 is the ID and is handled above. The loop is skipped when the page
                    // is already full.
                    for (int i = 1; (assetImportState != null) && (i < propNames.size()); i++) {
                        String propName = propNames.get(i);
                        String propDisplayName = mContext.getDisplayPropertyName(propName);
                        String propValue = fileRow.getRowValues().get(propDisplayName);
                        // Blank cells become null, so validators see no value rather than spaces.
                        if (StringUtils.isBlank(propValue)) {
                            propValue = null;
                        }
                        if (isLoggingDebug()) {
                            logDebug("validateAsset: row/prop " + (fileRowIndex + 1) + "/" + i + " = " + propName + " " + propValue);
                        }
                        Boolean isCollectionProp = new Boolean(false);
                        if (propCollFlags != null) {
                            isCollectionProp = (Boolean) propCollFlags.get(propName);
                        }
                        propImportState = new PropertyImportState();

                        // IGNORE is matched exactly and case-sensitively after blank cells become
                        // null. The property is recorded as IGNORE without running its validators,
                        // so no update is made for it.
                        if (IGNORE.equals(propValue)) {
                            if (isLoggingDebug()) {
                                logDebug("validateAsset: add IGNORE value " + propName + " " + propValue);
                            }
                            propImportState.setValue(IGNORE);
                            if (propImportStates != null) {
                                propImportStates.put(propName, propImportState);
                            }
                        } else {
                            // In the itemized format the value is only collected here, including
                            // null for a blank cell, and it is validated once the asset ends. The
                            // header allows just one column besides ID, so collectionPropName
                            // always names that column.
                            if (mVertical) {
                                collectionPropName = propName;
                                if (componentValues != null) {
                                    componentValues.add(propValue);
                                }
                            } else if (isCollectionProp.booleanValue()) {
                                // Collection cells are split as a comma-separated list and stored
                                // under the display name, while single values are stored under the
                                // property name.
                                propImportState.setComponentValues(parseCollection(propValue));
                                propImportState.setMultiValued(true);
                                validatePropertyAndCheckModified(propName, propImportState, propUpdates, assetImportState, currentItem);
                                if (propImportStates != null) {
                                    propImportStates.put(propDisplayName, propImportState);
                                }
                            } else {
                                // single property value, need to add to PropImportStates
                                // map
                                if (isLoggingDebug()) {
                                    logDebug("validateAsset: add single value " + propName + " " + propValue);
                                }
                                propImportState.setValue(propValue);
                                validatePropertyAndCheckModified(propName, propImportState, propUpdates, assetImportState, currentItem);

                                if (propImportStates != null) {
                                    propImportStates.put(propName, propImportState);
                                }
                            }
                        }
                    }
                }
                // The row that would start the next asset is kept rather than dropped; the next
                // call takes it up before fetching further rows.
                if ((assetcount >= pNextAssets) && (pNextAssets != -1)) {
                    mNextFileRow = fileRow;
                    fileRow = null;
                } else {
                    FileRow[] fileRows = mFileOperation.getNextRows(1);
                    if (fileRows == null || fileRows.length == 0) {
                        fileRow = null;
                        mNextFileRow = null;
                        mValidationState.setFinishedValidation(true);
                    } else {
                        fileRow = fileRows[0];
                    }

                }
            }

            // No following row arrives to close the last asset, so it is finished here the same
            // way as when a new ID appears.
            if (assetImportState != null) {
                if (isLoggingDebug()) {
                    logDebug("validateAsset: final adding previous assetImportState to assetImportStates list");
                }
                if (mVertical && (componentValues != null)) {
                    validateAndAddVerticalProperty(assetImportState, propImportStates, propUpdates, componentValues, collectionPropName, currentItem);
                }

                assetImportState.setPropertyImportStates(propImportStates);
                assetImportState.setPropertyUpdates(propUpdates);
                setModifiedFlags(assetImportState, currentItem);

                mValidationResultSate.updateValidationStatistics(assetImportState);
                mAssetImportStates.add(assetImportState);
                assetcount++;
            }
        } catch (IOException ioe) {
            if (isLoggingError()) {
                logError("Unable to read the next row from the spreadsheet " + ioe);
            }
        } catch (TransactionDemarcationException e) {
            // Only transaction errors mark the current asset as failed. A read error is only
            // logged, and the assets collected so far remain.
            if (assetImportState != null) {
                assetImportState.setValidateResult(ValidationResult.FAILURE);
            }
            if (isLoggingError()) {
                // Row numbers are 1-based within this call. For a full run they are offset by
                // getInitialValidationCount(), the rows counted before this call.
                if (pNextAssets == -1) {
                    logError("Error occurred while validating asset at row " + (fileRowIndex + 1 + getInitialValidationCount()) + "of the file", e);
                } else {
                    logError("Error occurred while validating asset at row " + (fileRowIndex + 1) + "of the file", e);
                }
            }
        } finally {
            // Ends whichever transaction is open, either the first one or one begun by
            // batchForValidation. It is null when the last batch ended without a new one.
            if (mTransaction != null) {
                try {
                    mTransaction.end();
                } catch (TransactionDemarcationException e1) {
                    if (isLoggingError()) {
                        logError(e1);
                    }
                }
            }
        }

    }

    /**
     * Ends the current transaction and, when more rows follow, begins the next one; otherwise
     * mTransaction is left null.
     */
    private void batchForValidation(boolean pCreateTransaction) throws TransactionDemarcationException {
        mTransaction.end();
        mTransaction = null;
        if (pCreateTransaction) {
            mTransaction = new TransactionDemarcation();
            mTransaction.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
        }
    }


    /**
     * Checks the row to see if it is blank.
     *
     * @param pFileRow - the FileRow to check;
     *
     * @return True if the row is blank, false if any value in the row is not blank.
     */
    private boolean isBlankRow(FileRow pFileRow) {
        // Only null or empty cells count as blank.
        Iterator iter = pFileRow.getRowValues().entrySet().iterator();
        while (iter.hasNext()) {
            String value = (String) ((Map.Entry) iter.next()).getValue();
            if (value != null && value.length() > 0) {
                return false;
            }
        }
        return true;
    }

    private Map findPropertyCollectionFlags() {
        try {
            RepositoryItemDescriptor desc = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
            List<String> propertyNames = mContext.getPropertyNames();

            if (desc == null) {
                if (isLoggingError()) {
                    logError("can't find item descriptor for name : " + TransferUtils.getItemDescriptorName(mContext.getAssetType()));
                }
                return null;
            }
            // A column is a collection when its descriptor has a component type; names without a
            // descriptor are false.
            Map propertyCollectionFlags = new HashMap();
            for (String propName : propertyNames) {
                DynamicPropertyDescriptor dpd = desc.getPropertyDescriptor(propName);
                if ((dpd != null) && (dpd.getComponentPropertyType() != null)) {
                    propertyCollectionFlags.put(propName, new Boolean(true));
                } else {
                    propertyCollectionFlags.put(propName, new Boolean(false));
                }
            }
            return propertyCollectionFlags;
        } catch (RepositoryException re) {
            if (isLoggingError()) {
                logError("error " + re);
            }
        }
        return null;
    }

    private void validateAndAddVerticalProperty(AssetImportState pAssetImportState, Map<String, PropertyImportState> pPropImportStates, List<PropertyUpdate> pPropUpdates, List<String> pComponentValues, String pCollectionPropName, RepositoryItem pItem) {
        PropertyImportState propImportState = new PropertyImportState();

        // For a multi-valued property every collected value becomes a component, in row order,
        // including nulls from blank cells. Otherwise only the last row's value is kept; for
        // example, values a, b, c give c. The state is stored under the display name.
        boolean propertyIsActuallyMultiValued = checkIfPropertyIsActuallyComposite(pCollectionPropName);

        if (propertyIsActuallyMultiValued) {
            propImportState.setComponentValues(pComponentValues.toArray(new String[0]));
        } else {
            propImportState.setValue(pComponentValues.get(pComponentValues.size() - 1));
        }
        propImportState.setMultiValued(propertyIsActuallyMultiValued);
        validatePropertyAndCheckModified(pCollectionPropName, propImportState, pPropUpdates, pAssetImportState, pItem);

        String propDisplayName = mContext.getDisplayPropertyName(pCollectionPropName);
        pPropImportStates.put(propDisplayName, propImportState);
    }

    private boolean checkIfPropertyIsActuallyComposite(String pPropName) {
        try {
            RepositoryItemDescriptor itemDescriptor = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
            RepositoryPropertyDescriptor propDescriptor = (RepositoryPropertyDescriptor) itemDescriptor.getPropertyDescriptor(pPropName);
            return propDescriptor.isMultiValued();
        } catch (RepositoryException re) {
            if (isLoggingError()) {
                logError(re);
            }
        }
        // If the descriptor cannot be read, the property is treated as multi-valued.
        return (true);
    }

    /*
     * Runs the field validators of the property and compares the result with the currently cached item if it exists.
     * This will populate the PropertyUpdate for updating as well. The logic here encapsulates the logic in
     * isModifiedProperty() and adds the PropertyImportState to PropertyUpdate. Returns true if property has been
     * modified.
     */
    private boolean validatePropertyAndCheckModified(String pPropName, PropertyImportState pPropImportState, List<PropertyUpdate> pPropertyUpdates, AssetImportState pAssetImportState, RepositoryItem pItem) {
        StringBuilder validationErrorMsg = new StringBuilder();
        ValidationResult currentValidationResult = null;
        ValidationResult overallValidationResult = null;
        Object convertedValue = null;
        boolean modified = false;

        String datatype = mContext.getDatatypes().get(pPropName);
        // the field validators configured for this property
        List validators = mContext.getFieldValidators().get(pPropName);

        try {
            // With no validators nothing is converted and no update is added.
            if (validators != null) {
                // Validators run in list order. The instances come from the context and are reused
                // for every row, so descriptor, format, locale and value are set again before each
                // doValidate.
                for (int i = 0; i < validators.size(); i++) {
                    FieldValidator theValidator = (FieldValidator) validators.get(i);
                    try {
                        RepositoryItemDescriptor itemDescriptor = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
                        theValidator.setItemDescriptor(itemDescriptor);
                        theValidator.setPropertyDescriptor(itemDescriptor.getPropertyDescriptor(pPropName));
                    } catch (RepositoryException re) {
                        if (isLoggingError()) {
                            logError("error " + re);
                        }
                    }

                    Locale contextLocale = LocaleTools.getLocale(mContext.getLocaleString());
                    if (theValidator instanceof ValidateTimestamp) {
                        ((ValidateTimestamp) theValidator).setTimestampFormatString(mContext.getTimestampFormatString());
                        ((ValidateTimestamp) theValidator).setLocale(contextLocale);
                    } else if (theValidator instanceof ValidateDate) {
                        ((ValidateDate) theValidator).setDateFormatString(mContext.getDateFormatString());
                        ((ValidateDate) theValidator).setLocale(contextLocale);
                    } else if (theValidator instanceof ValidateTypeConverter) {
                        ((ValidateTypeConverter) theValidator).setLocale(contextLocale);
                    }

                    if (theValidator instanceof CollectionFieldValidator) {
                        // set the components before doValidate is called
                        ((CollectionFieldValidator) theValidator).setComponentValues(pPropImportState.getComponentValues());
                    } else if (theValidator instanceof ValidateNotNull && pPropImportState.isMultiValued()) {
                        // For a multi-valued property ValidateNotNull gets the components joined
                        // with no separator; for example, a and b give "ab".
                        if (pPropImportState.getComponentValues() != null) {
                            StringBuilder value = new StringBuilder();

                            for (String cv : pPropImportState.getComponentValues()) {
                                value = value.append(cv);
                            }
                            theValidator.setValue(value.toString());
                        } else {
                            theValidator.setValue(null);
                        }
                    } else {
                        theValidator.setValue(pPropImportState.getValue());
                    }

                    if (theValidator instanceof ValidateRepItemList) {
                        if ((pItem != null)) {
                            // Append and prepend properties are checked against the item's current
                            // list; other properties on an existing item get no original value.
                            if (mContext.isAppendProperty(pPropName) || mContext.isPrependProperty(pPropName)) {

                                ((ValidateRepItemList) theValidator).setOriginalValue((List) pItem.getPropertyValue(pPropName));
                            } else {
                                ((ValidateRepItemList) theValidator).setOriginalValue(null);
                            }
                        }
                    }
                    if (theValidator instanceof ValidateMaxLength) {
                        ((ValidateMaxLength) theValidator).setAssetType(mContext.getAssetType());
                        ((ValidateMaxLength) theValidator).setItem(pItem);
                    }
                    if (theValidator instanceof CircularReferenceValidatorAdapter) {
                        ((CircularReferenceValidatorAdapter) theValidator).setAssetType(mContext.getAssetType());
                        ((CircularReferenceValidatorAdapter) theValidator).setItem(pItem);
                        if (pItem == null) {
                            // get the ID of the new item from the pending property updates
                            String newId = "";
                            // A new item has no repository ID yet, so its ID is taken from the
                            // pending $id update.
                            for (PropertyUpdate pu : pPropertyUpdates) {
                                if (pu.getPropertyName().equals("$id")) {
                                    newId = (String) pu.getPropertyValue();
                                    break;
                                }
                            }
                            ((CircularReferenceValidatorAdapter) theValidator).setNewItemId(newId);
                        }
                        theValidator.setValue(pPropImportState.getValue());
                    }

                    currentValidationResult = theValidator.doValidate();
                    if (theValidator instanceof CollectionFieldValidator) {
                        pPropImportState.setComponentValidateResults(((CollectionFieldValidator) theValidator).getComponentValidateResults());
                    }
                    // Messages from all validators are joined by newlines.
                    if (!StringUtils.isBlank(theValidator.getMessage())) {
                        if (!StringUtils.isBlank(validationErrorMsg.toString())) {
                            validationErrorMsg.append("\n");
                        }
                        validationErrorMsg.append(theValidator.getMessage());
                    }
                    // The property keeps the worst result across all its validators.
                    overallValidationResult = ValidationResult.determineWorst(currentValidationResult, overallValidationResult);
                    pPropImportState.setValidateResult(overallValidationResult);

                    // Only converters change convertedValue, so the last converter in the list
                    // decides the value that goes into the update. With no converter it stays
                    // null.
                    if (theValidator instanceof ValueConverter) {
                        convertedValue = ((ValueConverter) theValidator).getConvertedValue(); // save final converted value
                    }
                    pPropImportState.setConvertedValue(convertedValue);
                }

                // The ID column is never compared, and neither are the properties of new assets.
                if (!pAssetImportState.getIsNew() && !("ID".equals(pPropName))) {
                    modified = isModifiedProperty(pPropName, pPropImportState, pItem);
                }

                // For new assets every validated property, including ID, gets an update. For
                // existing assets only changed values do.
                if ((pAssetImportState.getIsNew()) || modified) {
                    PropertyUpdate propUpdate = new PropertyUpdate();
                    propUpdate.setPropertyName(pPropName);
                    propUpdate.setPropertyValue(convertedValue);
                    pPropertyUpdates.add(propUpdate);
                }

            }
        } catch (Exception ee) {
            // Exceptions are printed and swallowed; the finally block still stores the collected
            // messages and merges the property result into the asset.
            ee.printStackTrace(System.out);
        } finally {
            if (!StringUtils.isBlank(validationErrorMsg.toString())) {
                pPropImportState.setErrorMessage(validationErrorMsg.toString());
            }

            pAssetImportState.setValidateResult(ValidationResult.determineWorst(pPropImportState.getValidateResult(), pAssetImportState.getValidateResult()));
        }

        return modified;
    }

    /**
     * Compares the new propName value with the propName value as set in the existing item. If the new value does not
     * equal the old value, true is returned.
     */
    private boolean isModifiedProperty(String pPropName, PropertyImportState pPropImportState, RepositoryItem pItem) throws AssetResolverException {
        if (pItem == null) {
            return false;
        }
        // A warning always counts as a change, so the asset is flagged modified.
        if (pPropImportState.getValidateResult().equals(ValidationResult.WARNING)) {
            return true;
        }

        Object newValue = pPropImportState.getConvertedValue();
        // For append and prepend properties the old value is not compared. Any non-empty value
        // counts as a change, an empty collection or map does not, and any other value, including
        // null, counts as a change.
        if (mContext.isAppendProperty(pPropName) || mContext.isPrependProperty(pPropName)) {
            // For append and prepend properties an empty newValue is treated as not modified.
            if ((newValue instanceof Collection) && ((Collection) newValue).isEmpty()) {
                return false;
            }
            if ((newValue instanceof Map) && ((Map) newValue).isEmpty()) {
                return false;
            }
            return true;
        }

        Object oldValue = pItem.getPropertyValue(pPropName);
        // An item reference is turned into its asset URI so it can be compared with the
        // converted value.
        if (oldValue instanceof RepositoryItem) {
            oldValue = AssetUtils.createAssetURI(oldValue);
        }

        // A blank old string is treated as null, so an empty cell on an already blank property is
        // not a change.
        if ((oldValue instanceof String) && StringUtils.isBlank((String) oldValue)) {
            oldValue = null;
        }
        if (newValue != null) {

            return !(newValue.equals(oldValue));
        } else if (oldValue != null) {
            return !(oldValue.equals(newValue));
        }
        return false;
    }

    private void setModifiedFlags(AssetImportState pAssetImportState, RepositoryItem pCurrentItem) {
        // New assets are never flagged modified. A warning or failure always flags an existing
        // asset; otherwise any pending property update does.
        if ((pAssetImportState.getIsNew())) {
            return;
        }
        if (ValidationResult.WARNING.equals(pAssetImportState.getValidateResult())) {
            pAssetImportState.setModified(true);
        } else if (ValidationResult.FAILURE.equals(pAssetImportState.getValidateResult())) {
            // if there are any failures, always modified
            pAssetImportState.setModified(true);

        } else if ((pAssetImportState.getPropertyUpdates() != null) && !(pAssetImportState.getPropertyUpdates().isEmpty())) {
            pAssetImportState.setModified(true);
        }
        if (isLoggingDebug()) {
            logDebug("validateAsset: modified? " + (pCurrentItem != null ? pCurrentItem.getRepositoryId() : null) + " = " + pAssetImportState.getModified());
        }
    }

    private void validateItemSecurity(RepositoryItem pItem, PropertyImportState pPropImportState, AssetImportState pAssetImportState) {
        // A read-only item fails both the ID property and the asset.
        if (SecurityUtils.isReadonlyItem(pItem)) {
            pPropImportState.setValidateResult(ValidationResult.FAILURE);
            String errorMessage = mContext.getFormatter().format("error.import.validateItemSecurity", ServletUtil.getCurrentRequest());
            pPropImportState.setErrorMessage(errorMessage);
            pAssetImportState.setValidateResult(ValidationResult.FAILURE);
        }
    }

    /**
     * Method that will check if the given id is defined for a valid asset type descriptor and will check if the
     * descriptor is matching the item descriptor described by the assettype in the Import Context the Item descriptor
     * this id is defined for is the same like the import assettype item descriptor, the method returns true (meaning,
     * this id is available).
     *
     * @param pRepository Repository where this item is available
     * @param pIdValue Id of the asset that we are checking the availability for
     * @param pPropImportState PropertyImportState for the Id property
     * @param pAssetImportState AssetImportState for the corresponding asset
     * @param pIdPropName Property Name for the ID
     * @param pPropertyImportStates PropertyImportStates for the asset
     *
     * @return true if id is availble for this import assettype
     */
    private boolean validateAssetIdAvailable(Repository pRepository, String pIdValue, PropertyImportState pPropImportState, AssetImportState pAssetImportState, String pIdPropName,
            Map<String, PropertyImportState> pPropertyImportStates) {
        try {

            RepositoryItemDescriptor currentItemDescriptor = TransferUtils.getItemDescriptorByAssetType(mContext.getAssetType());
            RepositoryItem baseItem = null;

            // check the item descriptor of this item with id exists.
            RepositoryItemDescriptor unwrappedGSAItemDescriptor = ServiceUtils.getUnwrappedGSAItemDescriptor(currentItemDescriptor);
            // Without an unwrapped GSA descriptor the check cannot run, and the ID is treated as
            // available.
            if (unwrappedGSAItemDescriptor == null) {
                return true;
            }

            RepositoryItemDescriptor baseItemDescriptor = RepositoryUtils.getBaseItemDescriptor(unwrappedGSAItemDescriptor);
            String baseItemDescriptorName = baseItemDescriptor.getItemDescriptorName();
            // The caller found no item of the import type, so an item under the base descriptor
            // means the ID belongs to a different subtype. The asset fails and is flagged
            // modified.
            baseItem = pRepository.getItem(pIdValue, baseItemDescriptorName);
            if (baseItem == null) {
                return true;
            }

            pPropImportState.setValidateResult(ValidationResult.FAILURE);
            String errorMessage = mContext.getFormatter().format("error.import.assetTypeMismatch", ServletUtil.getCurrentRequest());
            pPropImportState.setErrorMessage(errorMessage);
            pPropertyImportStates.put(pIdPropName, pPropImportState);
            pAssetImportState.setValidateResult(ValidationResult.FAILURE);
            pAssetImportState.setModified(true);

            return false;
        } catch (RepositoryException e) {
            if (isLoggingError()) {
                logError("repository exception " + e);
                logError(e);
            }
        }
        // A RepositoryException also leaves the ID treated as available.
        return true;
    }


    private String[] parseCollection(String pCellContents) {
        String cellContents = pCellContents;
        // For example, " ,a,b,, " trims to ",a,b,,", loses its outer commas to become "a,b", and
        // is then tokenized as a CSV row. Null, empty, blank or comma-only cells give null.
        if ((cellContents == null) || (cellContents.length() == 0)) {
            return null;
        }

        cellContents = cellContents.trim();
        if (0 == cellContents.length()) {
            return null;
        }

        // strip leading and trailing commas
        int len = cellContents.length();
        int st = 0;
        for (; st < len; st++) {
            if (cellContents.charAt(st) != ',') {
                break;
            }
        }
        // The second loop stops at st, so an all-comma cell ends with len equal to st and an empty
        // string.
        for (; st < len; len--) {
            if (cellContents.charAt(len - 1) != ',') {
                break;
            }
        }
        if ((st > 0) || (len < cellContents.length())) {
            cellContents = cellContents.substring(st, len);
        }

        if (0 == cellContents.length()) {
            return null;
        }

        return CSVFileHandler.tokenizeCSVRow(cellContents);
    }

    /**
     * Resets all data from any previous validation processing; clearing the lists in this object.
     */
    public void reset() {
        mAssetImportStates.clear();
        mValidationResultSate.clear();
        // Validation restarts as not finished, with the initial count, and no row held from an
        // earlier file.
        mValidationState = new ValidationState(getInitialValidationCount(), false);
        mNextFileRow = null;
    }

    private boolean isMultiSiteProperty(String pPropertyName) {
        return mContext.getMultiSiteProperties().contains(pPropertyName);
    }

    /**
     * Returns true if the given property name is to be ignored during validation.
     *
     * @param pPropertyName the property name to be validated
     *
     * @return boolean
     */
    protected boolean isIgnorePropertyName(String pPropertyName) {
        // The match is exact and case-sensitive; subclasses may widen it.
        return (IGNORE.equals(pPropertyName));
    }
}
