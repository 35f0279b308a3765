package atg.xml.beans;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An entry of an ElemHandlerTagProcessor's table: it is registered under one element name and
 * turns every element of that name, wherever it appears in the document, into a value.
 */
public abstract class ElemHandler {

  /** The name of the element this handler turns into a value. */
  private final String mElementName;

  /**
   * Create a handler for the elements named pElementName.
   */
  protected ElemHandler(String pElementName) {
    mElementName = pElementName;
  }

  /**
   * Returns the name of the element this handler is registered under.
   */
  public String getElementName() {
    return mElementName;
  }

  /**
   * Builds the value of pElement. pProcessor gives the handlers of the child elements.
   */
  abstract Object createValue(Element pElement, ElemHandlerTagProcessor pProcessor)
    throws SAXException;
}
