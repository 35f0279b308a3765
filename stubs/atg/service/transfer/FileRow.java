// Stand-in for the transfer framework's row of a file: cell values keyed by header text or column index.
package atg.service.transfer;

import java.util.HashMap;
import java.util.Map;

public class FileRow {
  private Map<String, String> mRowValues = new HashMap<>();

  public FileRow() { }

  public Map<String, String> getRowValues() { return mRowValues; }

  public void setRowValues(Map<String, String> pRowValues) {
    mRowValues = pRowValues == null ? new HashMap<>() : pRowValues;
  }

  public void addRowValue(String pKey, String pValue) { mRowValues.put(pKey, pValue); }

  @Override
  public String toString() { return "FileRow" + mRowValues; }
}
