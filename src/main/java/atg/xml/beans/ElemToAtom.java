package atg.xml.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Turns an element with text content into a single value: the text, trimmed, converted to the
 * atom class (for example String or Boolean).
 */
public class ElemToAtom extends ElemHandler {

  /** The class of the values this handler builds. */
  private final Class mAtomClass;

  /**
   * Create a handler that turns the text of the elements named pElementName into instances of
   * pAtomClass.
   */
  public ElemToAtom(String pElementName, Class pAtomClass) {
    super(pElementName);
    mAtomClass = pAtomClass;
  }

  /**
   * Returns the class of the values this handler builds.
   */
  public Class getAtomClass() {
    return mAtomClass;
  }

  /**
   * Returns the trimmed text of pElement converted to the atom class.
   */
  @Override
  Object createValue(Element pElement, ElemHandlerTagProcessor pProcessor) throws SAXException {
    return convert(pElement.getTextContent().trim(), mAtomClass);
  }

  /**
   * Converts pText to pType: a String as it is; a boolean or Boolean by Boolean.valueOf (so any
   * text but "true" is false); a char the first character; any other class by its static
   * valueOf(String), else a constructor taking a String, else a PropertyEditor.
   */
  static Object convert(String pText, Class pType) throws SAXException {
    if (pText == null || pType == String.class || pType == Object.class)
      return pText;
    Class type = wrapperOf(pType);
    if (type == Boolean.class)
      return Boolean.valueOf(pText);
    if (type == Character.class)
      return pText.length() == 0 ? null : Character.valueOf(pText.charAt(0));
    try {
      try {
        Method valueOf = type.getMethod("valueOf", String.class);
        if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType()))
          return valueOf.invoke(null, pText);
      }
      catch (NoSuchMethodException e) {
        // try the next way
      }
      try {
        return type.getConstructor(String.class).newInstance(pText);
      }
      catch (NoSuchMethodException e) {
        // try the next way
      }
    }
    catch (InvocationTargetException e) {
      throw new SAXException("cannot convert \"" + pText + "\" to " + pType.getName()
                             + ": " + e.getCause(), toException(e.getCause()));
    }
    catch (ReflectiveOperationException e) {
      throw new SAXException("cannot convert \"" + pText + "\" to " + pType.getName(), e);
    }
    PropertyEditor editor = PropertyEditorManager.findEditor(pType);
    if (editor != null) {
      try {
        editor.setAsText(pText);
        return editor.getValue();
      }
      catch (IllegalArgumentException e) {
        throw new SAXException("cannot convert \"" + pText + "\" to " + pType.getName(), e);
      }
    }
    throw new SAXException("no way to convert text to " + pType.getName());
  }

  /**
   * Returns the wrapper class of a primitive type, or pType itself.
   */
  static Class wrapperOf(Class pType) {
    if (!pType.isPrimitive()) return pType;
    if (pType == boolean.class) return Boolean.class;
    if (pType == int.class) return Integer.class;
    if (pType == long.class) return Long.class;
    if (pType == short.class) return Short.class;
    if (pType == byte.class) return Byte.class;
    if (pType == double.class) return Double.class;
    if (pType == float.class) return Float.class;
    if (pType == char.class) return Character.class;
    return pType;
  }

  /**
   * Returns pCause as an Exception, wrapping an Error, for SAXException's constructors.
   */
  static Exception toException(Throwable pCause) {
    return (pCause instanceof Exception) ? (Exception) pCause : new RuntimeException(pCause);
  }
}
