/*
 * Grammar loading runs in two passes. The first pass walks each grammar file in order and creates
 * a construct for every construct element, nested ones included. It records which element each
 * construct came from. The second pass goes back over those elements and attaches each construct's
 * parts, either by name lookup or by matching a nested element. The finished name-to-construct map
 * is cached until the grammar files are set again. Lookups and service start both go through the
 * same synchronized loader.
 */
package atg.web.expreditor;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.ConstructImpl;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.dynamo.DateTokenExpression;
import atg.web.expreditor.targeting.CoercableRepositoryItemSetExpression;
import atg.web.expreditor.targeting.JspTargetingConfigurationPropertyChoiceExpression;
import atg.web.expreditor.targeting.RepositoryItemSetExpression;
import atg.xml.XMLFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads the expression editor grammar from XML files and hands out its
 * constructs by name.
 *
 * <pre>
 * &lt;grammar&gt;
 *   &lt;construct name="content-idorname-contains" type="sequence" description="..."&gt;
 *     &lt;attribute name="ignoreCase" value="true"/&gt;
 *     &lt;element construct="content-delimited-list"/&gt;     a construct defined anywhere in the grammar
 *     &lt;construct type="terminal" value="..."/&gt;           or one defined in place
 *   &lt;/construct&gt;
 * &lt;/grammar&gt;
 * </pre>
 *
 * Construct attributes: <code>name</code> (required at the top level; a
 * construct defined in place without one gets its parent's name and its
 * position), <code>type</code> (see {@link #TYPES}; default sequence, or
 * terminal when a value is given), <code>expression-class</code> (overrides
 * the type's class), <code>editor-class</code>, <code>description</code>,
 * <code>value</code> (a terminal's value), <code>value-class</code> (a
 * literal's type). The children of a sequence are its parts in order, those
 * of a choice its alternatives. Later files may redefine a construct.
 */
public class ConstructService extends GenericService {

  /** The expression classes of the construct types. */
  public static final Map<String, Class> TYPES;

  static {
    // A LinkedHashMap keeps the types in the order put here, and the unmodifiable wrapper keeps
    // callers from changing which class a type name means.
    Map<String, Class> types = new LinkedHashMap<String, Class>();
    types.put("sequence", SequenceExpression.class);
    types.put("choice", ChoiceExpression.class);
    types.put("terminal", TerminalExpression.class);
    types.put("literal", LiteralExpression.class);
    types.put("token", TokenExpression.class);
    types.put("date", DateTokenExpression.class);
    types.put("tag-set", TagSetExpression.class);
    types.put("delimited-literal", DelimitedLiteralExpression.class);
    types.put("delimited-token", DelimitedTokenExpression.class);
    types.put("item-set", RepositoryItemSetExpression.class);
    types.put("coercable-item-set", CoercableRepositoryItemSetExpression.class);
    types.put("property-choice", JspTargetingConfigurationPropertyChoiceExpression.class);
    TYPES = Collections.unmodifiableMap(types);
  }

  private XMLFile[] mGrammarFiles;

  /**
   * The grammar files, read in order.
   */
  public XMLFile[] getGrammarFiles() {
    return mGrammarFiles;
  }

  public void setGrammarFiles(XMLFile[] pGrammarFiles) {
    mGrammarFiles = pGrammarFiles;
    // Dropping the cache makes the next lookup reread the new files instead of serving constructs
    // from the old ones.
    mConstructs = null;
  }

  /**
   * Null until a load finishes, and assigned only at the end of a successful load.
   */
  private Map<String, ConstructImpl> mConstructs = null;

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    try {
      // Loading at start makes a broken grammar fail the service start. The checked model
      // exception is wrapped because this method may only throw ServiceException.
      loadGrammar();
    }
    catch (ExpressionModelException e) {
      throw new ServiceException(e);
    }
  }

  /**
   * Returns the construct of the given name. The grammar carries a single
   * language, so the locale does not change the answer.
   *
   * @throws ExpressionModelException if the grammar has no such construct or
   * cannot be read
   */
  public Construct getGrammarConstruct(String pName, Locale pLocale) throws ExpressionModelException {
    Map<String, ConstructImpl> constructs = loadGrammar();
    // A null name and an unknown name both end in the same exception below.
    ConstructImpl construct = pName == null ? null : constructs.get(pName);
    if (construct == null) {
      throw new ExpressionModelException("No grammar construct named " + pName);
    }
    return construct;
  }

  /**
   * Returns the names of the constructs of the grammar.
   */
  public Set<String> getConstructNames() throws ExpressionModelException {
    // The set is a view of the cached map's keys; the wrapper stops a caller from removing
    // constructs from the cache through it.
    return Collections.unmodifiableSet(loadGrammar().keySet());
  }

  /**
   * Reads the grammar files, once.
   */
  protected synchronized Map<String, ConstructImpl> loadGrammar() throws ExpressionModelException {
    if (mConstructs != null) {
      return mConstructs;
    }
    Map<String, ConstructImpl> constructs = new LinkedHashMap<String, ConstructImpl>();
    // Remembers the element behind each construct so the linking pass can read its children once
    // every name from every file exists.
    Map<ConstructImpl, Element> definitions = new LinkedHashMap<ConstructImpl, Element>();
    if (mGrammarFiles != null) {
      for (XMLFile file : mGrammarFiles) {
        if (file == null) {
          continue;
        }
        Document document;
        try (InputStream in = file.getAsStream()) {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // Entity references are left as nodes in the tree instead of having their replacement
          // text inserted.
          factory.setExpandEntityReferences(false);
          document = factory.newDocumentBuilder().parse(in);
        }
        catch (Exception e) {
          // Any read or parse failure stops the whole load. The cache stays null, so the next call
          // tries again.
          throw new ExpressionModelException("Cannot read the grammar " + file.getXMLFileName(), e);
        }
        // Only direct construct children of the root are top-level; deeper ones are reached
        // through define's recursion.
        for (Element element : children(document.getDocumentElement(), "construct")) {
          define(element, null, 0, constructs, definitions);
        }
      }
    }
    // Linking runs only after all files are read, so a part may name a construct defined later or
    // in another file. A construct replaced by a later definition is still linked here, against
    // the final map.
    for (Map.Entry<ConstructImpl, Element> definition : definitions.entrySet()) {
      link(definition.getKey(), definition.getValue(), constructs, definitions);
    }
    if (isLoggingDebug()) {
      logDebug("grammar constructs: " + constructs.keySet());
    }
    mConstructs = constructs;
    return constructs;
  }

  private ConstructImpl define(Element pElement, String pParentName, int pPosition,
      Map<String, ConstructImpl> pConstructs, Map<ConstructImpl, Element> pDefinitions) throws ExpressionModelException {
    // An unnamed nested construct is named after its parent and its place among the parent's
    // parts. For example, in a construct "a" holding an element reference and then an unnamed
    // construct, the inner construct becomes "a.1".
    String name = attribute(pElement, "name");
    if (name == null) {
      if (pParentName == null) {
        throw new ExpressionModelException("A top-level grammar construct needs a name");
      }
      name = pParentName + "." + pPosition;
    }
    String value = attribute(pElement, "value");
    String type = attribute(pElement, "type");
    // Giving a value without a type is enough to make a terminal.
    if (type == null) {
      type = value != null ? "terminal" : "sequence";
    }
    Class expressionClass = TYPES.get(type);
    String className = attribute(pElement, "expression-class");
    // An explicit class wins over the type, and the type may then be unknown to TYPES.
    if (className != null) {
      expressionClass = loadClass(className, name);
    }
    if (expressionClass == null) {
      throw new ExpressionModelException("Construct " + name + ": unknown type " + type);
    }
    ConstructImpl construct = new ConstructImpl(name, expressionClass);
    construct.setDescription(attribute(pElement, "description"));
    construct.setValue(value);
    if (attribute(pElement, "editor-class") != null) {
      construct.setEditorClass(loadClass(attribute(pElement, "editor-class"), name));
    }
    if (attribute(pElement, "value-class") != null) {
      construct.setType(new ClassType(loadClass(attribute(pElement, "value-class"), name)));
    }
    for (Element attribute : children(pElement, "attribute")) {
      // The value attribute takes precedence; otherwise the trimmed text inside the attribute
      // element is used.
      String attributeValue = attribute(attribute, "value");
      if (attributeValue == null) {
        attributeValue = attribute.getTextContent().trim();
      }
      construct.setAttribute(attribute.getAttribute("name"), attributeValue);
    }
    // These entries are stored before recursing, so a nested construct that reuses an existing
    // name replaces that entry.
    pConstructs.put(name, construct);
    pDefinitions.put(construct, pElement);
    int position = 0;
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && "construct".equals(((Element) node).getTagName())) {
        define((Element) node, name, position, pConstructs, pDefinitions);
      }
      // Both kinds of part advance the position, so a generated name reflects the child's place in
      // the part list that link builds.
      if (node instanceof Element && ("construct".equals(((Element) node).getTagName())
          || "element".equals(((Element) node).getTagName()))) {
        position++;
      }
    }
    return construct;
  }

  private void link(ConstructImpl pConstruct, Element pElement, Map<String, ConstructImpl> pConstructs,
      Map<ConstructImpl, Element> pDefinitions) throws ExpressionModelException {
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (!(node instanceof Element)) {
        continue;
      }
      Element child = (Element) node;
      if ("element".equals(child.getTagName())) {
        String reference = attribute(child, "construct");
        // A missing construct attribute or an unknown name fails the whole load.
        ConstructImpl element = reference == null ? null : pConstructs.get(reference);
        if (element == null) {
          throw new ExpressionModelException("Construct " + pConstruct.getName() + ": no construct named " + reference);
        }
        pConstruct.addElement(element);
      }
      else if ("construct".equals(child.getTagName())) {
        ConstructImpl element = null;
        // The construct defined from this exact node is found by identity on the element. This
        // scans every definition for each nested child.
        for (Map.Entry<ConstructImpl, Element> definition : pDefinitions.entrySet()) {
          if (definition.getValue() == child) {
            element = definition.getKey();
          }
        }
        pConstruct.addElement(element);
      }
    }
  }

  private static Class loadClass(String pClassName, String pConstructName) throws ExpressionModelException {
    try {
      // Surrounding whitespace in the class name is ignored.
      return Class.forName(pClassName.trim());
    }
    catch (ClassNotFoundException e) {
      throw new ExpressionModelException("Construct " + pConstructName + ": no class " + pClassName, e);
    }
  }

  private static String attribute(Element pElement, String pName) {
    // This separates an absent attribute, returned as null, from an empty one; defaults are
    // applied only on null.
    return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
  }

  /**
   * Only direct children are collected, so nested constructs are not taken as top-level or as a
   * parent's own attributes.
   */
  private static List<Element> children(Element pElement, String pTagName) {
    List<Element> children = new ArrayList<Element>();
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && pTagName.equals(((Element) node).getTagName())) {
        children.add((Element) node);
      }
    }
    return children;
  }
}
