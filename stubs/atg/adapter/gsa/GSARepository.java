// Stand-in for the platform's repository component: an in-memory repository whose item types and items come from
// XML definition files in the configuration (the classpath), read when the component starts.
//
// Component (.properties):  $class=atg.adapter.gsa.GSARepository
//                           definitionFiles=/atg/.../fooRepository.xml   (one or more, comma-separated)
//                           repositoryName=Foo                          (optional; default: the component's name)
//                           transactionManager=/atg/dynamo/transaction/TransactionManager   (optional)
//
// Definition file format (every attribute but the names is optional):
//
//   <repository name="Foo">                       name: the repository name unless the component sets one
//     <item-descriptor name="book"                the item type
//         display-name="Book" plural-display-name="Books" new-display-name="New Book"
//         display-name-property="title"           the property that getItemDisplayName() reads (else the id)
//         super-type="asset"                      an item type declared earlier: its properties are inherited,
//                                                 and queries on it include this type's items
//         sub-type-property="type"                (on a root type) the enumerated property that names the sub-type
//         sub-type-value="book"                   the value of that property for items of this type (its default)
//         id-property="id" id-space="book" id-prefix="bk"   generated ids are id-prefix + a counter
//         id-part-properties="projectId,userId"   an id of several columns ("p1:u1"): each of these
//                                                 properties reads its part of the id
//         last-modified-property="..." version-property="..." folder-id-property="..."
//         folder="true"                           a folder type: its items are folders whose path is their parent's path
//                                                 (the folder-id-property's folder; none for a root), "/" and their name
//                                                 (the content-name-property)
//         content="true"                          a content item type: items in folders (folder-id-property) that name
//         content-name-property="fileName"        their file name, path, data (string or binary) and length (long);
//         content-path-property="path"            the editor and the link and move operations recompute the path and
//         content-property="body"                 the length when the name, folder or data change
//         content-length-property="length"
//         hidden="false" expert="false" writable="true" resource-bundle="...">
//       <attribute name="uiStringIdType" value="..."/>         bean descriptor attributes (strings)
//       <property name="title"
//           data-type="string"      string, big-string, int, long, short, byte, double, float, boolean, date,
//                                   timestamp, enumerated, string-enumerated, item, set, list, map, array, binary (byte[])
//                                   (default: item when item-type is given, else string)
//           item-type="author"                   the item type of an item property
//           component-item-type="chapter"        element item type of a set/list/array of items
//           component-data-type="string"         element data type of a set/list/map/array of values
//           display-name="Title" description="..." category="Basics" resource-bundle="..."
//           required="false" hidden="false" expert="false" preferred="false" readable="true" writable="true"
//           queryable="true" cascade="delete" prohibit-duplicates="false"
//           use-code-for-value="false"           an enumerated property holds the option's code, not its value
//           default="..."                        text form of the default ("now" for date/timestamp)
//           other-side="book.coAuthors">         a set or list that stores nothing but reads the items of that type whose
//                                                 collection property holds this item (one link table seen from both sides)
//         <option value="draft" code="0" resource="..."/>     options of an enumerated property
//         <attribute name="uiwritable" value="false"/>        property descriptor attributes (strings)
//       </property>
//     </item-descriptor>
//     <add-item item-descriptor="book" id="b1">     an item (id generated when absent)
//       <set-property name="title" value="Dune"/>   or the value as element text
//       <set-property name="authors" value="a1,a2"/>  collections: comma-separated; items by id; maps k=v,k2=v2
//     </add-item>
//   </repository>
//
// Values in text form: numbers and booleans as Java reads them, dates as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss,
// enumerated properties by option value or code, item references by id (of the item type or a sub-type).
package atg.adapter.gsa;

import atg.beans.DynamicPropertyConverterImpl;
import atg.nucleus.ServiceException;
import atg.repository.DuplicateIdException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryMapper;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.xml.XMLFile;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GSARepository extends RepositoryImpl implements MutableRepository, ContentRepository {
  private XMLFile[] mDefinitionFiles;
  private final Map<String, GSAView> mViews = new HashMap<>();
  private final IdGenerator mIdGenerator = new IdGenerator(this::isIdTaken);
  private DataSource mDataSource;
  private RepositoryMapper mForeignRepositoryMapper = LinkedHashMap::new;
  /** The items that createItem made and addItem has not yet taken, by id, while their work still holds them. */
  private final Map<String, WeakReference<GSAItem>> mCreatedItems = new HashMap<>();

  public XMLFile[] getDefinitionFiles() { return mDefinitionFiles; }
  public void setDefinitionFiles(XMLFile[] pFiles) { mDefinitionFiles = pFiles; }

  public IdGenerator getIdGenerator() { return mIdGenerator; }
  public DataSource getDataSource() { return mDataSource; }
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  public RepositoryMapper getForeignRepositoryMapper() { return mForeignRepositoryMapper; }

  /** Reads the definition files. */
  public void doStartService() throws ServiceException {
    if (mDefinitionFiles == null)
      return;
    for (XMLFile file : mDefinitionFiles) {
      try (InputStream in = file.getAsStream()) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        Document document = factory.newDocumentBuilder().parse(in);
        new DefinitionLoader(this).load(document.getDocumentElement());
      }
      catch (Exception e) {
        throw new ServiceException("cannot read the definition file " + file + ": " + e.getMessage(), e);
      }
    }
  }

  void addItemDescriptor(GSAItemDescriptor pDescriptor) {
    mItemDescriptors.put(pDescriptor.getItemDescriptorName(), pDescriptor);
  }

  public GSAItemDescriptor getGSAItemDescriptor(String pName) throws RepositoryException {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pName);
    if (descriptor == null)
      throw new RepositoryException("no item type " + pName + " in repository " + getRepositoryName());
    return (GSAItemDescriptor) descriptor;
  }

  public synchronized RepositoryView getView(String pName) throws RepositoryException {
    GSAView view = mViews.get(pName);
    if (view == null) {
      view = new GSAView(getGSAItemDescriptor(pName));
      mViews.put(pName, view);
    }
    return view;
  }

  private synchronized boolean isIdTaken(String pId) {
    for (RepositoryItemDescriptor descriptor : mItemDescriptors.values())
      if (((GSAItemDescriptor) descriptor).mItems.containsKey(pId))
        return true;
    return false;
  }

  /** The item of the type (or a sub-type) with the id, or null. */
  synchronized GSAItem findItem(GSAItemDescriptor pDescriptor, String pId) {
    if (pId == null)
      return null;
    for (GSAItemDescriptor type : pDescriptor.getTypeAndSubTypes()) {
      GSAItem item = type.mItems.get(pId);
      if (item != null)
        return item;
    }
    return null;
  }

  /** The items of the other side's type whose collection holds the item, found by a query. */
  Collection getOtherSideItems(GSAItem pItem, GSAPropertyDescriptor pProperty) {
    String[] side = pProperty.getOtherSide().split("\\.");
    try {
      RepositoryView view = getView(side[0]);
      QueryBuilder builder = view.getQueryBuilder();
      Query query = builder.createIncludesQuery(builder.createPropertyQueryExpression(side[1]),
          builder.createConstantQueryExpression(pItem));
      Collection items = (Collection) GSAItem.emptyCollection(pProperty.getPropertyType());
      items.addAll(Arrays.asList(view.executeQuery(query)));
      return items;
    }
    catch (RepositoryException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public String getPathSeparator() { return "/"; }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return findItem(getGSAItemDescriptor(pDescriptorName), pId);
  }

  /**
   * The item itself (the same instance that getItem gives); its changes are kept at once. An item that createItem
   * made and addItem has not yet taken is given too.
   */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor descriptor = getGSAItemDescriptor(pDescriptorName);
    GSAItem item = findItem(descriptor, pId);
    if (item != null)
      return item;
    synchronized (this) {
      WeakReference<GSAItem> created = mCreatedItems.get(pId);
      item = created == null ? null : created.get();
    }
    return item != null && descriptor.getTypeAndSubTypes().contains(item.getGSAItemDescriptor())
        ? item : null;
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(null, pDescriptorName);
  }

  /** A new transient item with the type's defaults; the id is generated when null. */
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor descriptor = getGSAItemDescriptor(pDescriptorName);
    String id = pId != null ? pId : mIdGenerator.generateStringId(descriptor.getIdSpaceNames()[0]);
    GSAItem item = descriptor.newItem(id, true);
    applyDefaults(item);
    synchronized (this) {
      mCreatedItems.values().removeIf(created -> created.get() == null);
      mCreatedItems.put(id, new WeakReference<>(item));
    }
    return item;
  }

  static void applyDefaults(GSAItem pItem) {
    for (RepositoryPropertyDescriptor property : pItem.getGSAItemDescriptor().getRepositoryPropertyDescriptors()) {
      Object value = property.getDefaultValue();
      if (value == null || property.isIdProperty())
        continue;
      if (value instanceof Collection) {
        Collection copy = (Collection) GSAItem.emptyCollection(property.getPropertyType());
        copy.addAll((Collection) value);
        value = copy;
      }
      else if (value instanceof Map) {
        Map copy = new LinkedHashMap((Map) value);
        value = copy;
      }
      pItem.putValue(property.getName(), value);
    }
  }

  /** Adds a transient item (and the transient items it refers to); gives back the same, now persistent, item. */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    GSAItem item = checkItem(pItem);
    synchronized (this) {
      if (!item.isTransient() && findItem(item.getGSAItemDescriptor(), item.getRepositoryId()) == item)
        return item;
      if (isIdTaken(item.getRepositoryId()))
        throw new DuplicateIdException("an item with id " + item.getRepositoryId() + " exists in repository "
            + getRepositoryName());
      item.getGSAItemDescriptor().mItems.put(item.getRepositoryId(), item);
      item.setTransient(false);
      mCreatedItems.remove(item.getRepositoryId());
    }
    addReferencedItems(item);
    fireEvent(item, PropertiesChangedEvent.INSERT, null);
    return item;
  }

  /** Keeps an item's changes: they are kept already; adds transient items it now refers to. */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    GSAItem item = checkItem(pItem);
    if (!item.isTransient())
      addReferencedItems(item);
  }

  private void addReferencedItems(GSAItem pItem) throws RepositoryException {
    for (Object value : pItem.getValues().values())
      for (Object element : atg.adapter.gsa.query.QueryValues.elements(value))
        if (element instanceof GSAItem && ((GSAItem) element).isTransient()
            && ((GSAItem) element).getRepository() == this)
          addItem((GSAItem) element);
  }

  /** Removes an item (and the items of its cascade-delete properties); a missing item is no error. */
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItem item;
    synchronized (this) {
      item = findItem(getGSAItemDescriptor(pDescriptorName), pId);
      if (item == null)
        return;
      item.getGSAItemDescriptor().mItems.remove(pId);
      item.setTransient(true);
    }
    fireEvent(item, PropertiesChangedEvent.DELETE, null);
    for (RepositoryPropertyDescriptor property : item.getGSAItemDescriptor().getCascadeDeleteProperties())
      for (Object element : atg.adapter.gsa.query.QueryValues.elements(item.getValues().get(property.getName())))
        if (element instanceof GSAItem && !((GSAItem) element).isTransient())
          removeItem(((GSAItem) element).getRepositoryId(), ((GSAItem) element).getGSAItemDescriptor().getItemDescriptorName());
  }

  private GSAItem checkItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof GSAItem) || ((GSAItem) pItem).getRepository() != this)
      throw new RepositoryException("not an item of repository " + getRepositoryName() + ": " + pItem);
    return (GSAItem) pItem;
  }

  /** Sends an item event to the listeners of the item's type and of its super-types. */
  void fireEvent(GSAItem pItem, int pType, Map pProperties) {
    String name = pItem.getGSAItemDescriptor().getItemDescriptorName();
    for (GSAItemDescriptor type = pItem.getGSAItemDescriptor(); type != null; type = type.getSuperTypeDescriptor()) {
      if (type.getPropertiesChangedListeners().isEmpty())
        continue;
      type.firePropertiesChangedEvent(new PropertiesChangedEvent(pType, pItem, name, pProperties));
    }
  }

  /** Reads the text form of a value for a property (item references resolve in this repository). */
  Object parseValue(RepositoryPropertyDescriptor pProperty, String pText) throws RepositoryException {
    if (pText == null)
      return null;
    Class type = pProperty.getPropertyType();
    if (type != null && (Collection.class.isAssignableFrom(type) || type.isArray())) {
      List<Object> elements = new ArrayList<>();
      for (String part : pText.split(","))
        if (part.trim().length() > 0)
          elements.add(parseElement(pProperty.getComponentItemDescriptor(), pProperty.getComponentPropertyType(), part.trim()));
      if (type.isArray()) {
        Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), elements.size());
        for (int i = 0; i < elements.size(); i++)
          java.lang.reflect.Array.set(array, i, elements.get(i));
        return array;
      }
      Collection collection = (Collection) GSAItem.emptyCollection(type);
      collection.addAll(elements);
      return collection;
    }
    if (type != null && Map.class.isAssignableFrom(type)) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (String part : pText.split(",")) {
        int equals = part.indexOf('=');
        if (equals > 0)
          map.put(part.substring(0, equals).trim(), parseElement(pProperty.getComponentItemDescriptor(),
              pProperty.getComponentPropertyType(), part.substring(equals + 1).trim()));
      }
      return map;
    }
    if (pProperty.getPropertyItemDescriptor() != null)
      return parseElement(pProperty.getPropertyItemDescriptor(), RepositoryItem.class, pText.trim());
    if (pProperty instanceof DatePropertyDescriptor && pText.trim().equalsIgnoreCase("now"))
      return DynamicPropertyConverterImpl.CONVERTER.convertValue(type, new java.util.Date());
    return GSAItem.convert(pProperty, pText.trim());
  }

  private Object parseElement(RepositoryItemDescriptor pItemType, Class pType, String pText) throws RepositoryException {
    if (pItemType != null) {
      GSAItem item = findItem((GSAItemDescriptor) pItemType, pText);
      if (item == null)
        throw new RepositoryException("no " + pItemType.getItemDescriptorName() + " item with id " + pText);
      return item;
    }
    return pType == null ? pText : DynamicPropertyConverterImpl.CONVERTER.convertValue(pType, pText);
  }
}
