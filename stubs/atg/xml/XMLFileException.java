// Stand-in for the platform's XML file exception (checked, not an IOException).
package atg.xml;

public class XMLFileException extends Exception {
  public XMLFileException(String pMessage) { super(pMessage); }
}
