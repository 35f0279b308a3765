// Stand-in for the platform's configuration XML file: a path in the configuration layer (the classpath).
package atg.xml;

import java.io.IOException;
import java.io.InputStream;

public class XMLFile {
  private final String mPath;

  public XMLFile(String pPath) {
    mPath = pPath.startsWith("/") ? pPath : "/" + pPath;
  }

  public String getXMLFileName() {
    return mPath;
  }

  public InputStream getAsStream() throws IOException, XMLFileException {
    InputStream in = XMLFile.class.getResourceAsStream(mPath);
    if (in == null)
      throw new XMLFileException("no XML file " + mPath + " in the configuration");
    return in;
  }

  public String toString() {
    return mPath;
  }
}
