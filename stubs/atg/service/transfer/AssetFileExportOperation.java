// Stand-in for the transfer framework's writer of an export file of one asset type.
package atg.service.transfer;

import java.io.IOException;
import java.io.OutputStream;

public interface AssetFileExportOperation {
  String getContentType();
  String getFileNameExtension();
  void setAssetTypeDisplayName(String pAssetTypeDisplayName);
  void setHeaders(String[] pHeaders);
  void setOut(OutputStream pOut);
  void startOperation() throws IOException;
  void writeFreeFormRows(FileRow[] pRows) throws IOException;
  void writeHeaders() throws IOException;
  void writeRows(FileRow[] pRows) throws IOException;
  void endOperation() throws IOException;
}
