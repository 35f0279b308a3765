// Stand-in for the view-mapping layer's item mapping of one item type: an itemMapping item of the view-mapping
// repository (name, mode, form handler path, attributes, tabs), or an unmapped answer when none matched.
package atg.web.viewmapping;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.web.viewmapping.r2j.AttributeValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MappedItem {
  private final RepositoryItem mItem;
  private final ItemMapper mMapper;
  private final RepositoryItemDescriptor mItemDescriptor;
  private List<MappedItemView> mViewMappings;

  public MappedItem(RepositoryItem pItemMapping, ItemMapper pMapper, RepositoryItemDescriptor pItemDescriptor) {
    mItem = pItemMapping;
    mMapper = pMapper;
    mItemDescriptor = pItemDescriptor;
  }

  public boolean isMapped() { return mItem != null; }
  public ItemMapper getItemMapper() { return mMapper; }
  /** The mapped item type (null when its repository is unknown). */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public String getName() throws ItemMappingException {
    checkMapped();
    return ViewMappingFactory.string(mItem, "name");
  }

  public FormHandler getFormHandler() throws ItemMappingException {
    checkMapped();
    return new FormHandler(ViewMappingFactory.string(mItem, "formHandler"));
  }

  /** The attributes, name to AttributeValue. */
  public Map<String, AttributeValue> getAttributes() throws ItemMappingException {
    if (mItem == null)
      return new LinkedHashMap<>();
    Map<String, AttributeValue> attributes = new LinkedHashMap<>();
    for (RepositoryItem attribute : ViewMappingFactory.items(mItem, "attributes"))
      attributes.put(ViewMappingFactory.string(attribute, "name"), new AttributeValue(attribute));
    return attributes;
  }

  /** The tabs in their order; the same (mutable) list on every call. */
  public synchronized List<MappedItemView> getViewMappings() throws ItemMappingException {
    checkMapped();
    if (mViewMappings == null) {
      mViewMappings = new ArrayList<>();
      for (RepositoryItem view : ViewMappingFactory.items(mItem, "viewMappings"))
        mViewMappings.add(new MappedItemView(view, this));
    }
    return mViewMappings;
  }

  private void checkMapped() throws ItemMappingException {
    if (mItem == null)
      throw new ItemMappingException("no item mapping for " + mMapper.getContainerPath() + ":" + mMapper.getItemType()
          + " in mode " + mMapper.getMode());
  }
}
