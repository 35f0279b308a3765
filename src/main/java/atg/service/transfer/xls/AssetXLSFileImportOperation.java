package atg.service.transfer.xls;

import atg.nucleus.GenericService;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Reads a file of one asset type as an Excel workbook (the .xls format),
 * as {@link AssetXLSFileExportOperation} writes it, into the same rows as
 * the comma separated value import.
 * <p>
 * The first sheet is read. Its first row is the free-form row: the asset
 * type in its first cell and settings in the others. The second row holds
 * the column headers. Each further row is one data row; empty rows are
 * skipped. A cell gives its text as shown; a date cell in a column with a
 * date or time pattern gives the date in that pattern.
 */
public class AssetXLSFileImportOperation
  extends GenericService
  implements AssetFileImportOperation {

  ///////////////////////////////////////////////////////////////////////////
  // InputStream property
  ///////////////////////////////////////////////////////////////////////////
  InputStream mInputStream;

  @Override
  public void setInputStream(InputStream pInputStream) {
    mInputStream = pInputStream;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Encoding property: the workbook names the character set of its text
  // itself, so it is only kept.
  ///////////////////////////////////////////////////////////////////////////
  String mEncoding;

  @Override
  public void setEncoding(String pEncoding) {
    mEncoding = pEncoding;
  }

  ///////////////////////////////////////////////////////////////////////////
  // FormatStrings property: date and time patterns by property name
  ///////////////////////////////////////////////////////////////////////////
  Map mFormatStrings;

  @Override
  public void setFormatStrings(Map pFormatStrings) {
    mFormatStrings = pFormatStrings;
  }

  ///////////////////////////////////////////////////////////////////////////
  // State of the read in progress
  ///////////////////////////////////////////////////////////////////////////
  HSSFWorkbook mWorkbook;
  Sheet mSheet;
  /** The index of the next row to read. */
  int mNextRow;
  FileRow mFreeFormRow;
  String[] mHeaders = new String[0];
  String[] mRowKeys = new String[0];
  DataFormatter mDataFormatter = new DataFormatter(Locale.ROOT);

  //-------------------------------------
  /**
   * Read the workbook from the current input stream, then the free-form row
   * and the headers. Calling it again after {@link #setInputStream} starts
   * over with the new stream.
   * @exception IOException if there is no input stream or it cannot be read
   */
  @Override
  public void startOperation()
    throws IOException {

    endOperation();
    mFreeFormRow = null;
    mHeaders = new String[0];
    mRowKeys = new String[0];
    mNextRow = 0;

    if (mInputStream == null)
      throw new IOException("No input stream to read the XLS file from");
    mWorkbook = new HSSFWorkbook(mInputStream);
    mSheet = mWorkbook.getNumberOfSheets() > 0 ? mWorkbook.getSheetAt(0) : null;

    if (hasNextRow()) {
      String[] cells = cells(nextRow(), null);
      FileRow row = new FileRow();
      for (int i = 0; i < cells.length; i++)
        row.addRowValue(String.valueOf(i), cells[i].trim());
      mFreeFormRow = row;
    }

    if (hasNextRow()) {
      mHeaders = cells(nextRow(), null);
      mRowKeys = new String[mHeaders.length];
      for (int i = 0; i < mHeaders.length; i++)
        mRowKeys[i] = mHeaders[i].trim();
    }
  }

  //-------------------------------------
  /**
   * Close the workbook.
   */
  @Override
  public void endOperation()
    throws IOException {
    if (mWorkbook != null)
      mWorkbook.close();
    mWorkbook = null;
    mSheet = null;
  }

  //-------------------------------------
  /**
   * The first row of the sheet, its cells trimmed and keyed "0", "1", ...;
   * null for a sheet without rows.
   */
  @Override
  public FileRow getFreeFormRow()
    throws IOException {
    return mFreeFormRow;
  }

  //-------------------------------------
  /**
   * The column headers of the sheet, as written; an empty array if the
   * sheet has no second row.
   */
  @Override
  public String[] getHeaders() {
    return mHeaders;
  }

  //-------------------------------------
  /**
   * Read up to pCount data rows, skipping empty ones. Each row maps the
   * trimmed header of each column to the text of its cell.
   * @param pCount the greatest number of rows to read
   * @return the rows read; an empty array at the end of the sheet
   */
  @Override
  public FileRow[] getNextRows(int pCount)
    throws IOException {

    List<FileRow> rows = new ArrayList<FileRow>();
    while (rows.size() < pCount && hasNextRow()) {
      String[] fields = cells(nextRow(), mRowKeys);
      if (String.join("", fields).trim().length() == 0)
        continue;
      FileRow row = new FileRow();
      for (int i = 0; i < mRowKeys.length; i++)
        row.addRowValue(mRowKeys[i], fields[i]);
      rows.add(row);
    }
    return rows.toArray(new FileRow[rows.size()]);
  }

  //-------------------------------------
  /**
   * Tell whether the sheet has rows left to read.
   */
  private boolean hasNextRow() {
    return mSheet != null && mNextRow <= mSheet.getLastRowNum();
  }

  //-------------------------------------
  /**
   * The next row of the sheet; null for an empty row.
   */
  private Row nextRow() {
    return mSheet.getRow(mNextRow++);
  }

  //-------------------------------------
  /**
   * The texts of the cells of a row: one a column key when keys are given,
   * else up to the last cell (at least one, as for an empty line of a CSV
   * file).
   */
  private String[] cells(Row pRow, String[] pKeys) {
    int count = pKeys != null ? pKeys.length : Math.max(1, pRow == null ? 0 : pRow.getLastCellNum());
    String[] texts = new String[count];
    FormulaEvaluator evaluator = mWorkbook.getCreationHelper().createFormulaEvaluator();
    for (int i = 0; i < count; i++) {
      Cell cell = pRow == null ? null : pRow.getCell(i);
      Object pattern = pKeys == null || mFormatStrings == null ? null : mFormatStrings.get(pKeys[i]);
      if (pattern != null && cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
        texts[i] = new SimpleDateFormat(pattern.toString()).format(cell.getDateCellValue());
      else
        texts[i] = cell == null ? "" : mDataFormatter.formatCellValue(cell, evaluator);
    }
    return texts;
  }
}
