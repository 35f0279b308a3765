// Stand-in for the transfer framework's reader of an import file: a free-form first row, the column headers,
// then the data rows.
package atg.service.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface AssetFileImportOperation {
  void setInputStream(InputStream pInputStream);
  void setEncoding(String pEncoding);
  /** Sets the date and time patterns of the columns, keyed by property name. */
  void setFormatStrings(Map pFormatStrings);
  /** Opens the current input stream and reads the free-form row and the headers. */
  void startOperation() throws IOException;
  void endOperation() throws IOException;
  /** The first row, cells keyed "0", "1", ...; the same row on every call. */
  FileRow getFreeFormRow() throws IOException;
  String[] getHeaders();
  /** Up to pCount further rows keyed by header; an empty array at the end of the file. */
  FileRow[] getNextRows(int pCount) throws IOException;
}
