package atg.service.transfer.xls;

import atg.nucleus.GenericService;
import atg.service.transfer.AssetFileExportOperation;
import atg.service.transfer.FileRow;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Generates the file for one specific asset type as an Excel workbook
 * (the .xls format): one sheet, named after the asset type, in the layout
 * of the comma separated value export. Each value is one text cell.
 * <p>
 * The configured headers define the columns in the exported file.
 * The order of the columns is important and should match the
 * position in which data is interpreted.
 */
public class AssetXLSFileExportOperation
  extends GenericService
  implements AssetFileExportOperation {

  // content type
  String mContentType = "application/vnd.ms-excel";

  //-------------------------------------
  /**
   * Get mime-type for the generated file: "application/vnd.ms-excel".
   **/
  @Override
  public String getContentType () {
    return mContentType;
  }

  //-------------------------------------
  /**
   * Filename extension for the generated file: ".xls".
   */
  String mFileNameExtension = ".xls";

  @Override
  public String getFileNameExtension () {
    return mFileNameExtension;
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * The display name of the asset type being exported; it names the sheet.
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

  /** The workbook being written, from startOperation to endOperation. */
  HSSFWorkbook mWorkbook;
  Sheet mSheet;
  int mRowCount;

  //-------------------------------------
  /**
   * Initialize the operation: a new workbook with one sheet.
   */
  @Override
  public void startOperation ()
    throws IOException {

    mWorkbook = new HSSFWorkbook();
    mSheet = mWorkbook.createSheet(WorkbookUtil.createSafeSheetName(mAssetTypeDisplayName));
    mRowCount = 0;
  }

  //-------------------------------------
  /**
   * Write each row with its values under the keys "0", "1", ... up to the
   * map size minus one, one cell each; as in the CSV export, a missing index
   * is skipped without leaving an empty cell.
   */
  @Override
  public void writeFreeFormRows (FileRow[] pRows)
    throws IOException {

    if (pRows == null) {
      return;
    }

    for (int ii = 0; ii < pRows.length; ii++) {
      Map<String, String> rowVals = pRows[ii].getRowValues();
      List<String> vals = new ArrayList<String>();
      for (int keyint = 0; keyint < rowVals.size(); keyint++) {
        String val = rowVals.get(String.valueOf(keyint));
        if (val != null)
          vals.add(val);
      }
      writeRow(vals.toArray(new String[vals.size()]));
    }
  }

  @Override
  public void writeHeaders ()
    throws IOException {
    writeRow(mHeaders);
  }

  //-------------------------------------
  /**
   * Write rows to the sheet: the values of the configured headers, in
   * header order; a missing value is an empty cell.
   */
  @Override
  public void writeRows (FileRow[] pRows)
    throws IOException {

    if (pRows == null)
      return;

    for (int ii = 0; ii < pRows.length; ii++) {
      Map rowVals = pRows[ii].getRowValues();
      String[] processedVals = new String[mHeaders.length];
      for (int i = 0; i < mHeaders.length; i++) {
        String rowVal = (String) rowVals.get(mHeaders[i]);
        processedVals[i] = rowVal == null ? "" : rowVal;
      }
      writeRow(processedVals);
    }
  }

  //-------------------------------------
  /**
   * Write the workbook to the output stream and close it.
   */
  @Override
  public void endOperation ()
    throws IOException {

    if (mWorkbook == null)
      return;
    try {
      mWorkbook.write(mOut);
    }
    finally {
      mWorkbook.close();
      mWorkbook = null;
      mSheet = null;
    }
  }

  //-------------------------------------
  /**
   * Append one row to the sheet, one text cell a value.
   */
  private void writeRow (String[] pValues) {
    Row row = mSheet.createRow(mRowCount++);
    for (int i = 0; i < pValues.length; i++)
      row.createCell(i).setCellValue(pValues[i]);
  }
}
