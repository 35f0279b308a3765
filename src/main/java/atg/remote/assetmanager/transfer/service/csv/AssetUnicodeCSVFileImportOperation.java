package atg.remote.assetmanager.transfer.service.csv;

import atg.service.transfer.csv.CSVFileImportOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads an import file in the comma separated value format whose character
 * set is told by a byte order mark at its start: EF BB BF for UTF-8, FF FE
 * for UTF-16LE, FE FF for UTF-16BE. The mark is dropped. A file without a
 * mark is read in the configured encoding (UTF-8 by default).
 */
public class AssetUnicodeCSVFileImportOperation
  extends CSVFileImportOperation {

  public AssetUnicodeCSVFileImportOperation() {
  }

  /**
   * @param pInputStream the stream of the uploaded file
   */
  public AssetUnicodeCSVFileImportOperation(InputStream pInputStream) {
    setInputStream(pInputStream);
  }

  //-------------------------------------
  /**
   * Sniff the byte order mark and open a reader in the character set it
   * names; the bytes that are not part of a mark are read as text.
   */
  @Override
  protected Reader createReader(InputStream pInputStream)
    throws IOException {

    PushbackInputStream in = new PushbackInputStream(pInputStream, 3);
    byte[] head = new byte[3];
    int count = 0;
    while (count < head.length) {
      int read = in.read(head, count, head.length - count);
      if (read < 0)
        break;
      count += read;
    }

    String charset;
    int markLength;
    if (count >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
      charset = "UTF-8";
      markLength = 3;
    }
    else if (count >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
      charset = "UTF-16LE";
      markLength = 2;
    }
    else if (count >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
      charset = "UTF-16BE";
      markLength = 2;
    }
    else {
      charset = getEncoding() == null ? "UTF-8" : getEncoding();
      markLength = 0;
    }

    if (count > markLength)
      in.unread(head, markLength, count - markLength);
    return new InputStreamReader(in, charset);
  }
}
