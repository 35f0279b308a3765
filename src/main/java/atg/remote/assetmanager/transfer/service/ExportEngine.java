package atg.remote.assetmanager.transfer.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.flex.messaging.services.FlexMessagingService;
import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.model.AssetExportPropertyInfo;
import atg.remote.assetmanager.transfer.model.ExportResult;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetSecurityUtils;
import atg.service.transfer.AssetFileExportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.TransferException;
import atg.servlet.ServletUtil;
import atg.web.util.AssetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class manages the asset generation for the transfer asset type export.
 *
 *
 * @see TypePropertyService
 * @see ImportEngine
 */
public class ExportEngine
extends atg.remote.assetmanager.transfer.service.TypePropertyService {
    //-------------------------------------
    /**
     * $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportEngine.java#4 $
     */
    public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportEngine.java#4 $$Change: 1179550 $";
    
    //-------------------------------------
    /**
     * Delay before ending the export operation, used for problem diagnostics.
     */
    public static final long DEFAULT_EXPORT_DELAY = 100;
    
    /**
     * bundle key of the message about an error on export.
     */
    public static final String EXPORT_ERROR_MESSAGE = 
            "error.export.ErrorXlsExportCellTooLong";

    /**
     * column header
     */
    public static final String COLUMN_HEADER = "columnHeader";

    /**
     * item id
     */
    public static final String ITEM_ID = "itemId";

    //-------------------------------------
    // Properties
    //-------------------------------------
    
    // ---------------------------------------
    /** multiple bundle formatter */
    private MultiBundleFormatter mMultiBundleFormatter;
    
    /**
     * @return the multibundle formatter
     */
    public MultiBundleFormatter getMultiBundleFormatter () {
        return mMultiBundleFormatter;
    }
    
    /**
     * @param pMultiBundleFormatter the multibundle formatter
     */
    public void setMultiBundleFormatter (
            MultiBundleFormatter pMultiBundleFormatter) {
        mMultiBundleFormatter = pMultiBundleFormatter;
    }
    
    // ---------------------------------------
    /**
     * Returns the export context for this service.
     */
    public ExportContext getContext() {
        // The shared mContext field must hold an ExportContext here; any other context type fails
        // with ClassCastException.
        return (ExportContext) mContext;
    }

    // ---------------------------------------
    /**
     * Sets the context component for this service.
     */
    public void setContext(ExportContext pContext) {
        mContext = pContext;
    }

    /**
     * A component reference to the FlexMessagingService component.
     *
     * @beaninfo
     *   expert: true
     *   description: hold message service
     */
    private FlexMessagingService mMessagingService;

    //---------------------------------------------------------------
    /**
     * Returns the messagingService instance used to report export progress
     * back to the client.
     * @beaninfo
     *   expert: true
     *   description: Returns message service.
     */
    public FlexMessagingService
    getMessagingService()
    {
      return mMessagingService;
    }

    //---------------------------------------------------------------
    /**
     * Sets the messagingService instance to use to talk back to the client.
     * @param pMessagingService the messagingService component to use.
     * @beaninfo
     *   expert: true
     *   description: Sets message service.
     */
    public void
    setMessagingService(FlexMessagingService pMessagingService)
    {
      mMessagingService = pMessagingService;
    }

    /** The result of last export operation */
    protected ExportResult mExportResult = null;

    // ---------------------------------------  
    /** exporter flag */
    private AtomicBoolean mCancelExport = 
                        new AtomicBoolean ();

    //---------------------------------------------------------------
    /**
     * Generates export file.
     * @param pAssetType the name of the asset type
     * @param pAssetURIs The list items to export
     * @param pSelectedInfo The list properties - {@link AssetExportPropertyInfo}
     * @param pExportFileFormat The export file format
     * @param pMessageSubtopic The subscriber topic
     * @return true if inerupted
     * @throws ExportException if export failed
     */
    public boolean
    generateExport (String pAssetType, 
            List<String> pAssetURIs, 
            Object pSelectedInfo,
            String pExportFileFormat,
            String pMessageSubtopic) 
                    throws ExportException 
    {
        
        // read property information
        List<String> pPropertyNames = null; 
        boolean pUseVerticalFormat = false;
        // Any other selection object leaves the property names null and keeps horizontal format.
        if (pSelectedInfo instanceof AssetExportPropertyInfo) {
            pPropertyNames = ((AssetExportPropertyInfo) 
                            pSelectedInfo).getAssetExportProperties();
            pUseVerticalFormat = ((AssetExportPropertyInfo)
                            pSelectedInfo).getUseVerticalFormat();
        }

        // Get the export context
        try {
            initializeContext (pAssetType, pPropertyNames, pUseVerticalFormat, pExportFileFormat);
        } catch (TransferContextInitializationException ex) {
            throw new ExportException (ex);
        }
        
        return generateExportPropertyExport  (
            pAssetType, pAssetURIs, 
            pPropertyNames, 
            pExportFileFormat, pMessageSubtopic);
    }

    //-------------------------------------
    /**
     * Generates export of assets to requested property set and file format.
     * @param pAssetType The asset type
     * @param pAssetURIs List of asset items URIs
     * @param pPropertyNames The list property to export, exclude access rights and links
     * @param pExportFileFormat The export format
     * @param pMessageSubtopic The subscriber subtopic
     * @return true if the export was canceled
     * @throws ExportException if export failed
     */
    public boolean 
    generateExportPropertyExport(String pAssetType,
            List<String> pAssetURIs, 
            List<String> pPropertyNames,
            String pExportFileFormat, 
            String pMessageSubtopic) 
                    throws ExportException
    {
        // Clears any earlier cancel so one cancelled export doesn't stop the next. A
        // cancelExport() call made before this point has no effect on this export.
        mCancelExport.set(false);
        // Determine the column header names: the passed property
        // names with the "ID" property prepended
        String[] columnHeaders = createColumnHeaders(pPropertyNames);
        
        //Record the headers in the exporter
        ExportContext context = getContext();
        AssetFileExportOperation exporter = null;
        try {
            exporter = context.getExporter();
            exporter.setHeaders(columnHeaders);
            executeExport(pAssetType, pAssetURIs, 
                    pPropertyNames, 
                    pMessageSubtopic, 
                    context.getUseVerticalFormat (), 
                    exporter);
        }
        catch(IOException ex) {
            throw new ExportException(ex);
        }
        catch (PropertyDatatypeResolverException ex) {
            throw new ExportException (ex);
        }
        catch (ExportCanceledException ex) {
            // A cancelled export leaves no result, so getGeneratedExportResult throws afterwards.
            mExportResult = null;
            return true;
        }
        // create export result
        mExportResult = new ExportResult (exporter.getContentType(), 
                context.getOutputFileName (), 
                context.getOutputBuffer ());
        return false;
    }
    
    // ---------------------------------------
    /**
     * Interrupt the export
     */
    public void cancelExport () {
        mCancelExport.set(true);
    }
    
    /**
     * Returns generated export result
     * @throws ExportException if result does not ready
     */
    public ExportResult
    getGeneratedExportResult () 
        throws ExportException
    {
        if (mExportResult == null) {
            throw new ExportException ("Export data didn't generated");
        }
        // The result can be taken only once. It is cleared on return, so a second call throws
        // until another export completes.
        ExportResult er = mExportResult;
        mExportResult = null;
        return er;
    }

    //---------------------------------------------------------------
    /**
     * Iterate over the list of asset items and generate output file
     * using selected format and property list
     * 
     * @param pAssetType the asset type
     * @param pAssetURIs list of URIs of asset items to export
     * @param pPropertyNames The list properties to export, exclude 
     *          calculated properties, access rights and links
     * @param pMessageSubtopic The topic to publish proggress
     * @param pUseVerticalFormat true if application propery Format is "itemized".
     * @param pExporter the exporter that writes the output file
     * @throws IOException if can't initialize exporter
     * @throws ExportException if can't initialize exporter or write rows
     * @throws PropertyDatatypeResolverException can't resolve type of property
     * @throws ExportCanceledException if the export was canceled
     */
    protected void
    executeExport(String pAssetType,
                    List<String> pAssetURIs, 
                    List<String> pPropertyNames,
                    String pMessageSubtopic,
                    boolean pUseVerticalFormat,
                    AssetFileExportOperation pExporter)
            throws IOException,
                    ExportException,
                    PropertyDatatypeResolverException,
                    ExportCanceledException
    {
        ExportContext context = getContext();
        
        try{
          pExporter.startOperation();
          FileRow row = new FileRow();
          HashMap<String, String> rowValues = 
            new HashMap<String, String>();
          // The first free-form row describes the file. Column 0 holds the asset type, columns 1
          // to 3 hold the optional FORMAT, TIMEFORMAT and DATEFORMAT settings, and column 4 holds
          // the locale. An unused setting holds a single space rather than being left out.
          rowValues.put("0", pAssetType);
          rowValues.put("1", pUseVerticalFormat ? "FORMAT=itemized" : " ");
          rowValues.put("2", 
                context.containsTimestamp() ? 
                "TIMEFORMAT=" + 
                context.getTimestampFormatString() : " ");
          rowValues.put("3", 
                context.
                containsDate() ? 
                "DATEFORMAT=" + 
                        context.getDateFormatString() : " ");
          rowValues.put("4", "LOCALE=" + context.getLocaleString());
          row.setRowValues(rowValues);
          
          // output the header row
          FileRow rows[] = new FileRow[] { row };
          // Written before the headers, so the settings row comes before the column header row in
          // the output.
          pExporter.writeFreeFormRows(rows);
          
          pExporter.writeHeaders();
          
            int batchcount = 0;
            int assetCount = 0;

            Progress progress = new Progress(0, pAssetURIs.size());

            for (String uri : pAssetURIs) {
                // Cancellation is checked only between items, so an item already being written is
                // finished first.
                if (mCancelExport.get ()) {
                    throw new ExportCanceledException ();
                }

                // The batch transaction runs before the item that would go past the batch size,
                // not after it. With a batch size of 50 it runs before items 51, 101 and so on.
                // Nothing in this loop closes the final partial batch.
                if ((batchcount == getTransactionBatchSize())) {
                    batchTransaction();
                    batchcount = 0;
                }
                
                RepositoryItem item =  
                    AssetUtil.getRepositoryItem(uri);
                // Counts every URI, including items that createFileRows skips, so progress always
                // reaches pAssetURIs.size().
                assetCount++;
                
                FileRow[] datarows = 
                    createFileRows(item, pAssetType, pPropertyNames, 
                            pUseVerticalFormat);
                if (datarows != null) {
                  pExporter.writeRows(datarows);
                }
                // Report on progress
                progress.setCurrentValue(assetCount);
                // One progress message is sent per URI, after that item's rows are written.
                getMessagingService().sendMessage(this,
                                                  pMessageSubtopic,
                                                  progress);
                batchcount++;
            }
        } catch (TransferException ex) {
            // Both parameters stay null when the exception carries no info map; the message is
            // still formatted and thrown.
            Object[] params = new Object[2];
            if (ex.getExceptionInfo () != null) {
                params[0] = ex.getExceptionInfo ().get (COLUMN_HEADER);
                params[1] = ex.getExceptionInfo ().get (ITEM_ID);
            }
            String msg = getMultiBundleFormatter ().format 
                    (EXPORT_ERROR_MESSAGE, params, 
                            ServletUtil.getCurrentRequest ());
            throw new ExportException (msg);
        } catch (AssetResolverException ex) {
            throw new ExportException (ex);
        } finally {
            // diagnostic delay before ending the operation
            if (DEFAULT_EXPORT_DELAY > 0) {
                try {
                    // Runs on every exit path, including cancel and failure, so each export waits
                    // DEFAULT_EXPORT_DELAY (100) ms after its last write. endOperation always
                    // follows, even if the sleep is interrupted.
                    Thread.sleep(DEFAULT_EXPORT_DELAY);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            pExporter.endOperation();
        }
    }
    
    /**
     * Prepends the "ID" column to the property names
     * @param pPropertyNames list of properties to export
     * @return array with name of columns for output file
     */
    protected String[] createColumnHeaders(List<String> pPropertyNames) {
        // Example: [name, price] gives [ID, name, price]; null or an empty list gives [ID].
        int propertyNameCount =
          (pPropertyNames != null ? pPropertyNames.size() : 0);
        
        String[] headers = new String[propertyNameCount + 1];
        headers[0] = "ID";
        if (pPropertyNames != null) {
            for (int i = 0; i < propertyNameCount; i++) {
                headers[i+1] = pPropertyNames.get(i);
            }
        }
        return headers;
    }

    // ---------------------------------------
    /**
     * Create rows for output file from one asset item
     * @param pItem the asset item
     * @param pAssetType the asset type
     * @param pPropertyNames list of properties for output
     * @param pUseVerticalFormat true to write one row per value of the single property
     * @return list of rows, or null if the item is invisible or not of the asset type
     * @throws PropertyDatatypeResolverException can't resolve type of one of properties
     * @throws ExportException if the repository access fails
     */
    protected FileRow[]
        createFileRows(RepositoryItem pItem, String pAssetType,
                        List<String> pPropertyNames, 
                        boolean pUseVerticalFormat)
             throws PropertyDatatypeResolverException, ExportException
    {
        try {
            // Invisible items and items of another descriptor produce no rows. The caller writes
            // nothing for them but still counts them toward progress.
            if (AssetSecurityUtils.isInvisibleItem(pItem)) {
                return null;
            }

            if (!AssetUtil.isItemOfType(pItem,
                            TransferUtils.getItemDescriptorName(pAssetType))) {
                return null;
            }
            List<FileRow> fileRowList = new ArrayList<FileRow>();

            // Vertical format writes one row per value of the single property; horizontal format
            // writes one row holding all properties.
            if (pUseVerticalFormat) {
                fileRowList.addAll(populateVerticalRows(pItem, pPropertyNames));
            } else {
                FileRow row = new FileRow();
                row.setRowValues(populateHorizontalRows(pItem, pPropertyNames));
                fileRowList.add(row);
            }
            return fileRowList.toArray(new FileRow[] {});
        } catch (RepositoryException ex) {
            throw new ExportException(ex);
        }
    }

    protected Map<String, String> populateHorizontalRows(RepositoryItem pItem, List<String> pPropertyNames) {
        // Keys are the column headers: "ID" plus each property name, matching createColumnHeaders.
        Map<String, String> rows = new HashMap<String, String>();

        // Add the ID to the file row
        rows.put("ID", pItem.getRepositoryId());

        // Now assemble each property value into the array of fileRows
        if (pPropertyNames == null) {
            return rows;
        }
        for (String propertyName : pPropertyNames) {
            // A property whose value can't be read is left out of the row, and the remaining
            // properties are still exported.
            try {
            Object propertyValue = ServiceUtils.getPropertyValue(pItem,propertyName);                       
                rows.put(propertyName,propertyAsString(propertyValue, propertyName, -1));
            }
            catch(RepositoryException re) {
                // Log the error and keep going
                re.printStackTrace();
            }
        }
        return rows;
    }

    /**
     * Choice of vertical format output.
     * @param pItem The RespositoryItem for the asset item
     * @param pPropertyNames On vertical format, only one property is permitted.
     * @return matrix rows
     * @throws PropertyDatatypeResolverException can't resolve type of property
     * @throws ExportException if the list of property names doesn't hold exactly one property
     */
    protected List<FileRow> populateVerticalRows(RepositoryItem pItem, List<String> pPropertyNames)
            throws PropertyDatatypeResolverException, ExportException {
        // Vertical format allows exactly one property besides ID; an empty list or several
        // properties are rejected.
        if (pPropertyNames == null || pPropertyNames.size() != 1) {
            throw new ExportException("Can't do vertical format for more than id plus one other multivalued column");
        }
        String propertyName = pPropertyNames.get(0);
        List<FileRow> rows = new ArrayList<FileRow>();
        Object propertyValue = pItem.getPropertyValue(propertyName);
        List<String> values = getVerticalValues(propertyValue, propertyName, false);
        // An item with no values still gets one row holding only its ID, so it stays in the file.
        // Example: values [a, b] give two rows, (ID, a) and (ID, b).
        if (values.size() == 0) {
            rows.add(assembleVerticalRow("ID", pItem.getRepositoryId()));
        } else {
            for (String propValue : values) {
                FileRow row = assembleVerticalRow("ID", pItem.getRepositoryId());
                row.addRowValue(propertyName, propValue);
                rows.add(row);
            }
        }
        return rows;
    }

    private FileRow assembleVerticalRow(String pName, String pValue) {
        FileRow row = new FileRow();
        row.addRowValue(pName, pValue);
        return row;
    }

}
