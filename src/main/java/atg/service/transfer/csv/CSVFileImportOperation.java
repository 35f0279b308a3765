package atg.service.transfer.csv;

import atg.nucleus.GenericService;
import atg.service.transfer.AssetFileImportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.TransferException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a file of one asset type in the comma separated value format, as
 * {@link AssetCSVFileExportOperation} writes it.
 * <p>
 * The first line is the free-form row: the asset type in its first cell and
 * settings in the others. The second line holds the column headers. Each
 * further record is one data row, with as many fields as there are headers;
 * a quoted field may span lines, and empty lines are skipped.
 */
public class CSVFileImportOperation
  extends GenericService
  implements AssetFileImportOperation {

  /** The message of the exception thrown for a row with the wrong number of fields. */
  public static final String MISMATCH_EXCEPTION = "importCSVMismatchException";

  /** Keys of the information of the mismatch exception. */
  public static final String PARTS_NUMBER = "partsNumber";
  public static final String HEADERS_NUMBER = "headersNumber";
  public static final String ROW_VALUES = "rowValues";
  public static final String ROW_NUMBER = "rowNumber";

  /** The byte order mark, as a character. */
  static final char BYTE_ORDER_MARK = '\uFEFF';

  ///////////////////////////////////////////////////////////////////////////
  // InputStream property
  ///////////////////////////////////////////////////////////////////////////
  InputStream mInputStream;

  @Override
  public void setInputStream(InputStream pInputStream) {
    mInputStream = pInputStream;
  }

  public InputStream getInputStream() {
    return mInputStream;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Encoding property: the character set of the file, UTF-8 by default
  ///////////////////////////////////////////////////////////////////////////
  String mEncoding = "UTF-8";

  @Override
  public void setEncoding(String pEncoding) {
    mEncoding = pEncoding;
  }

  public String getEncoding() {
    return mEncoding;
  }

  ///////////////////////////////////////////////////////////////////////////
  // FormatStrings property: date and time patterns by property name. The
  // text of a CSV cell is handed on as it is, so they are only kept.
  ///////////////////////////////////////////////////////////////////////////
  Map mFormatStrings;

  @Override
  public void setFormatStrings(Map pFormatStrings) {
    mFormatStrings = pFormatStrings;
  }

  public Map getFormatStrings() {
    return mFormatStrings;
  }

  ///////////////////////////////////////////////////////////////////////////
  // State of the read in progress
  ///////////////////////////////////////////////////////////////////////////
  BufferedReader mReader;
  FileRow mFreeFormRow;
  String[] mHeaders = new String[0];
  String[] mRowKeys = new String[0];
  /** The number of lines read so far. */
  int mLineNumber;
  /** The line on which the last record read begins (1-based). */
  int mRecordLineNumber;

  //-------------------------------------
  /**
   * Open a reader on the current input stream and read the free-form row and
   * the headers. Calling it again after {@link #setInputStream} starts over
   * with the new stream.
   * @exception IOException if there is no input stream or it cannot be read
   */
  @Override
  public void startOperation()
    throws IOException {

    closeReader();
    mFreeFormRow = null;
    mHeaders = new String[0];
    mRowKeys = new String[0];
    mLineNumber = 0;
    mRecordLineNumber = 0;

    if (mInputStream == null)
      throw new IOException("No input stream to read the CSV file from");
    mReader = new BufferedReader(createReader(mInputStream));

    String freeForm = readRecord();
    if (freeForm != null) {
      if (freeForm.length() > 0 && freeForm.charAt(0) == BYTE_ORDER_MARK)
        freeForm = freeForm.substring(1);
      String[] cells = CSVFileHandler.tokenizeCSVRow(freeForm);
      FileRow row = new FileRow();
      for (int i = 0; i < cells.length; i++)
        row.addRowValue(String.valueOf(i), cells[i].trim());
      mFreeFormRow = row;
    }

    String headerRow = readRecord();
    if (headerRow != null) {
      mHeaders = CSVFileHandler.tokenizeCSVRow(headerRow);
      mRowKeys = new String[mHeaders.length];
      for (int i = 0; i < mHeaders.length; i++)
        mRowKeys[i] = mHeaders[i].trim();
    }
  }

  //-------------------------------------
  /**
   * The reader of the characters of the file. Subclasses may choose the
   * character set from the content.
   * @param pInputStream the stream of the file
   * @return the reader
   * @exception IOException if the stream cannot be read
   */
  protected Reader createReader(InputStream pInputStream)
    throws IOException {
    return new InputStreamReader(pInputStream, mEncoding == null ? "UTF-8" : mEncoding);
  }

  //-------------------------------------
  /**
   * Close the reader and the input stream.
   */
  @Override
  public void endOperation()
    throws IOException {
    closeReader();
  }

  //-------------------------------------
  /**
   * The first row of the file, its cells trimmed and keyed "0", "1", ...;
   * null for an empty file.
   */
  @Override
  public FileRow getFreeFormRow()
    throws IOException {
    return mFreeFormRow;
  }

  //-------------------------------------
  /**
   * The column headers of the file, as written; an empty array if the file
   * has no second line.
   */
  @Override
  public String[] getHeaders() {
    return mHeaders;
  }

  //-------------------------------------
  /**
   * Read up to pCount data rows. Each row maps the trimmed header of each
   * column to the field of that column.
   * @param pCount the greatest number of rows to read
   * @return the rows read; an empty array at the end of the file
   * @exception TransferException if a row does not have one field per header
   * @exception IOException if the file cannot be read
   */
  @Override
  public FileRow[] getNextRows(int pCount)
    throws IOException {

    if (pCount <= 0 || mReader == null)
      return new FileRow[0];

    List<FileRow> rows = new ArrayList<FileRow>();
    while (rows.size() < pCount) {
      String record = readRecord();
      while (record != null && record.trim().length() == 0)
        record = readRecord();
      if (record == null)
        break;

      String[] fields = CSVFileHandler.tokenizeCSVRow(record);
      if (fields.length != mHeaders.length) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put(PARTS_NUMBER, Integer.valueOf(fields.length));
        info.put(HEADERS_NUMBER, Integer.valueOf(mHeaders.length));
        info.put(ROW_VALUES, Arrays.toString(fields));
        info.put(ROW_NUMBER, Integer.valueOf(mRecordLineNumber));
        throw new TransferException(MISMATCH_EXCEPTION, info);
      }

      FileRow row = new FileRow();
      for (int i = 0; i < fields.length; i++)
        row.addRowValue(mRowKeys[i], fields[i]);
      rows.add(row);
    }
    return rows.toArray(new FileRow[rows.size()]);
  }

  //-------------------------------------
  /**
   * Read one record: a line, joined with the following lines while a quoted
   * part is open. The line breaks inside the record become "\n".
   * @return the record, or null at the end of the file
   */
  protected String readRecord()
    throws IOException {
    if (mReader == null)
      return null;
    String line = mReader.readLine();
    if (line == null)
      return null;
    mLineNumber++;
    mRecordLineNumber = mLineNumber;
    StringBuilder record = new StringBuilder(line);
    while (CSVFileHandler.isOpenQuoted(record)) {
      line = mReader.readLine();
      if (line == null)
        break;
      mLineNumber++;
      record.append('\n').append(line);
    }
    return record.toString();
  }

  //-------------------------------------
  /**
   * Close mReader and set it to null.
   */
  private void closeReader() {
    if (mReader == null)
      return;
    try {
      mReader.close();
    }
    catch (IOException exc) {
      if (isLoggingError())
        logError("Error closing reader for CSVFileImportOperation");
    }
    mReader = null;
  }
}
