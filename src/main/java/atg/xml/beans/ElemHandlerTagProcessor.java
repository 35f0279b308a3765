package atg.xml.beans;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an XML document into beans. The processor keeps one table from element name to
 * ElemHandler; the handler of the root element builds the object that parse returns, and the
 * handlers of nested elements build the values assigned to its properties.
 * <p>
 * A processor holds no state between calls, so one shared instance may parse any number of
 * documents, also at the same time.
 */
public class ElemHandlerTagProcessor {

  /** Element name to handler, or null if the table could not be built. */
  private final Map<String, ElemHandler> mHandlers;

  /**
   * Create a processor for the given handlers. pHandlers is null when the subclass could not
   * build its table; parse then fails with a SAXException.
   */
  public ElemHandlerTagProcessor(ElemHandler[] pHandlers) {
    if (pHandlers == null) {
      mHandlers = null;
      return;
    }
    mHandlers = new HashMap<>();
    for (ElemHandler handler : pHandlers) {
      mHandlers.put(handler.getElementName(), handler);
    }
  }

  /**
   * Returns the handler registered for pElementName, or null if there is none.
   */
  ElemHandler getHandler(String pElementName) {
    return mHandlers.get(pElementName);
  }

  /**
   * Parses pIn and returns the value that the root element's handler builds from it. A DOCTYPE
   * is read as empty, so no DTD is ever fetched.
   */
  public Object parse(InputStream pIn) throws SAXException, IOException {
    if (mHandlers == null)
      throw new SAXException(getClass().getName() + " has no element handlers");

    DocumentBuilder builder;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setValidating(false);
      factory.setIgnoringComments(true);
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    builder.setEntityResolver((pPublicId, pSystemId) -> new InputSource(new StringReader("")));
    // Throws on fatal errors without printing them; warnings are ignored.
    builder.setErrorHandler(new DefaultHandler());

    Element root = builder.parse(pIn).getDocumentElement();
    ElemHandler handler = getHandler(root.getTagName());
    if (handler == null)
      throw new SAXException("no handler for the root element <" + root.getTagName() + ">");
    return handler.createValue(root, this);
  }
}
