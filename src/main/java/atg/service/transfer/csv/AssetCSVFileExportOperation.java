package atg.service.transfer.csv;

import atg.nucleus.GenericService;
import atg.service.transfer.AssetFileExportOperation;
import atg.service.transfer.FileRow;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Generates the file for one specific asset type.  Each row is written
 * out to the file in the comma separated value format.  
 * <p>
 * The configured headers define the columns in the exported file.  
 * The order of the columns is important and should match the 
 * position in which data is interpreted.  
 */
public class AssetCSVFileExportOperation
  extends GenericService
  implements AssetFileExportOperation {

	/**
	 * revision number of this class
	 */
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/service/transfer/csv/AssetCSVFileExportOperation.java#4 $$Change: 1179550 $";
  
  ///////////////////////////////////////////////////////////////////////////
  // BufferSize property:int
  ///////////////////////////////////////////////////////////////////////////
  int mBufferSize;

  ///////////////////////////////////////////////////////////////////////////
  // Append property:boolean
  ///////////////////////////////////////////////////////////////////////////
  boolean mAppend;

  Writer mWriter;

  ///////////////////////////////////////////////////////////////////////////
  // Content type related properties
  ///////////////////////////////////////////////////////////////////////////

  // content type
  String mContentType = "application/x-download";

  //-------------------------------------
  /**
   * Get mime-type for the generated file. The default value is "application/x-download".
   * @beaninfo description: The mime-type for the generated file. The default value is "application/x-download".   
   **/
  @Override
  public String getContentType () {
    return mContentType;
  }

  //-------------------------------------
  /**
   * Filename extension for the generated file. The default value is ".csv".
   * @beaninfo description: Filename extension for the generated file. The default value is ".csv".    
   */
  String mFileNameExtension = ".csv";

  @Override
  public String getFileNameExtension () {
    return mFileNameExtension;
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * The display name of the asset type being exported.
   */
  String mAssetTypeDisplayName = null;
  String[] mHeaders;

  @Override
  public void setAssetTypeDisplayName (String pAssetTypeDisplayName) {
    mAssetTypeDisplayName = pAssetTypeDisplayName;
  }

  @Override
  public void setHeaders (String[] pHeaders) {
    mHeaders = pHeaders;
  }

  OutputStream mOut = null;
  
  @Override
  public void setOut (OutputStream pOut) {
    mOut = pOut;
  }
  
  @Override
  public void writeFreeFormRows (FileRow[] pRows) 
    throws IOException {

    if (pRows == null) {
      return;
    }
    
    for (int ii = 0; ii < pRows.length; ii++) {
      FileRow row = pRows[ii];
      Map<String, String> rowVals = row.getRowValues();

      // Values are looked up under the keys "0", "1", ... up to the map size minus one. A row
      // whose keys are not such indexes writes nothing, and a missing index is skipped without
      // leaving an empty column.
      for (int keyint = 0; keyint < rowVals.size(); keyint++) {
	String key = String.valueOf(keyint);
	String val = rowVals.get(key);
	if (val != null)
	  mWriter.write (CSVFileHandler.buildCSVString (val, CSVFileHandler.DELIMITER, true) + ",");
      }
      // Every value written gets a trailing comma, and each row ends with a newline even when no
      // value was written.
      mWriter.write ("\n");							
    }
    return;
  }
  @Override
  public void writeHeaders () 
    throws IOException {
    
    // startOperation must run first, because mWriter is null until then. setHeaders must also be
    // called before this; the same headers fix the column order for writeRows.
    String headerRow = CSVFileHandler.buildCSVRow (mHeaders);
    mWriter.write (headerRow, 0, headerRow.length());
  }

  //-------------------------------------
  /**
   * Write rows to the output file.
   */
  @Override
  public void writeRows (FileRow[] pRows) 
    throws IOException {

    // if no rows to write
    if (pRows == null) 
      return;

    for (int ii=0; ii < pRows.length; ii++) {
      FileRow row = pRows[ii];
      Map rowVals = row.getRowValues();

      // only write values for configured headers, order of the headers is 
      // important for reading the values again
      String[] processedVals = new String[mHeaders.length];

      for (int i=0; i < mHeaders.length; i++) {
	String header = mHeaders[i];
	// Values are picked by header name in header order, not in the map's order. Example: headers
	// {"id","name"} and a row {name="x"} give the columns "" and "x", so later columns stay
	// aligned.
	String rowVal = (String) rowVals.get (header);
	if (rowVal == null)
	  processedVals[i] = "";
	else 
	  processedVals[i] = rowVal;
      }

      String csvRow = CSVFileHandler.buildCSVRow (processedVals);
      mWriter.write (csvRow, 0, csvRow.length());
    }
    return;
  }

  //-------------------------------------
  /**
   * Close the writer.
   */
  @Override
  public void endOperation () 
    throws IOException {

    closeWriter();
    return;
  }

  //-------------------------------------
  /**
   * If the operation stream has not been closed, do so here.
   */
  @Override
  protected void finalize () throws Throwable {
    // Closes the writer if endOperation was never called. After endOperation, closeWriter returns
    // early because mWriter is already null.
    closeWriter();
  }

  //-------------------------------------
  /**
   * Initialize the operation: open the writer on the output stream.
   */
  @Override
  public void startOperation () 
    throws IOException {

    initWriter();
    return;
  }

  //-------------------------------------
  /**
   * Close mWriter and set it to null.
   */
  private void closeWriter () {
    if (mWriter == null)
      return;
    try {
      // Closing the BufferedWriter also closes the OutputStreamWriter and the stream set by
      // setOut, so that stream cannot be written to afterwards.
      mWriter.close();
    } catch (IOException exc) { 
      if (isLoggingError())
	logError ("Error closing writer for AssetCSVFileExportOperation");
    }
    // Cleared even when close failed, so a later call never tries to close the same writer twice.
    mWriter = null;
    return;
  }
  //-------------------------------------
  /**
   * Wrap the output stream in a buffered writer and write a
   * bom character to indicate that the file should be treated as UTF8
   * encoded data.
   * @exception IOException if an error occurs while writing the bom 
   * character. 
   */
  private void initWriter() 
    throws IOException {

    OutputStreamWriter writer = new OutputStreamWriter(mOut, "UTF8");

    // A zero or negative buffer size falls back to the BufferedWriter default size instead of
    // failing.
    if (mBufferSize <= 0) {
      mWriter = new BufferedWriter(writer);
    }
    else {
      mWriter = new BufferedWriter(writer, mBufferSize);
    }
    
    // Writing UTF-8 bom
    byte[] bom = new byte[3];
    bom[0] = (byte)0xEF;
    bom[1] = (byte)0xBB;
    bom[2] = (byte)0xBF;
    // The three bytes decode to the single character U+FEFF, which the UTF-8 writer encodes back
    // into the same three bytes at the start of the file.
    String byteOrderMark = new String(bom, "UTF8");
    
    // The mark is written before headers or rows, so it must stay the first thing written after
    // the writer is opened.
    mWriter.write(byteOrderMark);
    return;
  }

}
