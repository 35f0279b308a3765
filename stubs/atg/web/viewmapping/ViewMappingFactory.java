// Stand-in for the view-mapping layer's factory component: finds the item mapping of an item type in the
// view-mapping repository (property viewMappingRepository, item types itemMapping, itemViewMapping, view,
// propertyViewMapping, propertyView, attributeValue).
//
// An itemMapping matches a request when its name and mode (a mapMode item, by its name) equal the mapper's
// ("*" or none matches any), its itemPath names the item's repository (component path or repository name,
// or "*") and its itemName the item type. The item type is tried first, then its super-types nearest first,
// then "*"; a mapping for the repository comes before one with itemPath "*". Without a match for the mode,
// the read-only mode is tried.
package atg.web.viewmapping;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewMappingFactory extends GenericService {
  public static final String ANY = "*";
  public static final String ITEM_MAPPING = "itemMapping";

  private Repository mViewMappingRepository;

  public Repository getViewMappingRepository() { return mViewMappingRepository; }
  public void setViewMappingRepository(Repository pRepository) { mViewMappingRepository = pRepository; }

  /** A mapper for an item. */
  public ItemMapper createItemMapper(DynamoHttpServletRequest pRequest, Object pItemMapping, RepositoryItem pItem,
      String pMode, Object pPropertyName, String pReadOnlyMode, String pName, Object pContext, Object pOptions) {
    ItemMapper mapper = new ItemMapper();
    mapper.setItem(pItem);
    if (pItem != null) {
      Repository repository = pItem.getRepository();
      mapper.setContainerPath(repository instanceof GenericService ? ((GenericService) repository).getAbsoluteName()
          : repository.getRepositoryName());
      try {
        mapper.setItemType(pItem.getItemDescriptor().getItemDescriptorName());
      }
      catch (RepositoryException e) {
        logError("cannot read the item type of " + pItem, e);
      }
    }
    mapper.setMode(pMode);
    mapper.setReadOnlyMode(pReadOnlyMode);
    mapper.setName(pName);
    return mapper;
  }

  /** A mapper for an item type of the repository at a component path. */
  public ItemMapper createItemMapper(DynamoHttpServletRequest pRequest, Object pItemMapping, String pContainerPath,
      String pItemType, String pMode, Object pPropertyName, String pReadOnlyMode, String pName, Object pContext,
      Object pOptions) {
    ItemMapper mapper = new ItemMapper();
    mapper.setContainerPath(pContainerPath);
    mapper.setItemType(pItemType);
    mapper.setMode(pMode);
    mapper.setReadOnlyMode(pReadOnlyMode);
    mapper.setName(pName);
    return mapper;
  }

  /** The item mapping that the mapper asks for; isMapped() is false when none matches. */
  public MappedItem createMappedItem(ItemMapper pMapper) throws ItemMappingException {
    Repository repository = null;
    RepositoryItemDescriptor descriptor = null;
    try {
      if (pMapper.getItem() != null) {
        repository = pMapper.getItem().getRepository();
        descriptor = pMapper.getItem().getItemDescriptor();
      }
      else if (pMapper.getContainerPath() != null) {
        Object component = Nucleus.getGlobalNucleus().resolveName(pMapper.getContainerPath());
        if (component instanceof Repository) {
          repository = (Repository) component;
          descriptor = pMapper.getItemType() == null ? null : repository.getItemDescriptor(pMapper.getItemType());
        }
      }
      List<String> types = new ArrayList<>();
      for (RepositoryItemDescriptor type = descriptor; type != null; type = RepositoryUtils.getParentItemDescriptor(type))
        types.add(type.getItemDescriptorName());
      if (types.isEmpty() && pMapper.getItemType() != null)
        types.add(pMapper.getItemType());
      types.add(ANY);
      List<String> containers = new ArrayList<>();
      if (pMapper.getContainerPath() != null)
        containers.add(pMapper.getContainerPath());
      if (repository != null)
        containers.add(repository.getRepositoryName());
      containers.add(ANY);

      List<RepositoryItem> mappings = getItemMappings();
      RepositoryItem match = find(mappings, pMapper.getName(), pMapper.getMode(), types, containers);
      if (match == null && pMapper.getReadOnlyMode() != null && !pMapper.getReadOnlyMode().equals(pMapper.getMode()))
        match = find(mappings, pMapper.getName(), pMapper.getReadOnlyMode(), types, containers);
      if (isLoggingDebug())
        logDebug("item mapping for " + containers + " " + types + " mode " + pMapper.getMode() + ": " + match);
      return new MappedItem(match, pMapper, descriptor);
    }
    catch (RepositoryException e) {
      throw new ItemMappingException(e);
    }
  }

  private static RepositoryItem find(List<RepositoryItem> pMappings, String pName, String pMode, List<String> pTypes,
      List<String> pContainers) {
    for (String type : pTypes) {
      for (String container : pContainers) {
        for (RepositoryItem mapping : pMappings) {
          if (matches(string(mapping, "name"), pName) && matches(modeName(mapping), pMode)
              && container.equals(string(mapping, "itemPath")) && type.equals(string(mapping, "itemName")))
            return mapping;
        }
      }
    }
    return null;
  }

  private static boolean matches(String pMappingValue, String pAsked) {
    return pMappingValue == null || ANY.equals(pMappingValue) || pMappingValue.equals(pAsked);
  }

  /** Every itemMapping item of the view-mapping repository. */
  private List<RepositoryItem> getItemMappings() throws RepositoryException {
    if (mViewMappingRepository == null)
      throw new RepositoryException("no viewMappingRepository configured for " + getAbsoluteName());
    RepositoryView view = mViewMappingRepository.getView(ITEM_MAPPING);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    List<RepositoryItem> list = new ArrayList<>();
    if (items != null)
      Collections.addAll(list, items);
    return list;
  }

  // ---- reading view-mapping items

  /** The name of an itemMapping's mode: its "mode" property is a mapMode item (or plain text). */
  static String modeName(RepositoryItem pItemMapping) {
    Object mode = pItemMapping.getPropertyValue("mode");
    return mode instanceof RepositoryItem ? string((RepositoryItem) mode, "name") : mode == null ? null : mode.toString();
  }

  static String string(RepositoryItem pItem, String pProperty) {
    Object value = pItem == null ? null : pItem.getPropertyValue(pProperty);
    return value == null ? null : value.toString();
  }

  /** The items of a collection property, in order. */
  static List<RepositoryItem> items(RepositoryItem pItem, String pProperty) {
    List<RepositoryItem> items = new ArrayList<>();
    Object value = pItem == null ? null : pItem.getPropertyValue(pProperty);
    if (value instanceof Collection) {
      for (Object element : (Collection<?>) value)
        if (element instanceof RepositoryItem)
          items.add((RepositoryItem) element);
    }
    else if (value instanceof Object[]) {
      for (Object element : (Object[]) value)
        if (element instanceof RepositoryItem)
          items.add((RepositoryItem) element);
    }
    return items;
  }

  /** The attributeValue items of an item's "attributes" property as name to value text. */
  static Map<String, String> attributeStrings(RepositoryItem pItem) {
    Map<String, String> attributes = new LinkedHashMap<>();
    for (RepositoryItem attribute : items(pItem, "attributes"))
      attributes.put(string(attribute, "name"), string(attribute, "value"));
    return attributes;
  }
}
