// Stand-in for the repository layer's item change event: UPDATE (0, with the changed properties), DELETE (1),
// INSERT (2) and CACHE_INVALIDATE (3).
package atg.repository;

import java.util.EventObject;
import java.util.Map;

public class PropertiesChangedEvent extends EventObject {
  public static final int UPDATE = 0;
  public static final int DELETE = 1;
  public static final int INSERT = 2;
  public static final int CACHE_INVALIDATE = 3;

  private final int mType;
  private final RepositoryItem mItem;
  private final String mItemDescriptorName;
  private final String mRepositoryId;
  private final Map mProperties;

  public PropertiesChangedEvent(int pType, RepositoryItem pItem, String pItemDescriptorName, Map pProperties) {
    super(pItem);
    mType = pType;
    mItem = pItem;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pItem.getRepositoryId();
    mProperties = pProperties;
  }

  public int getType() { return mType; }
  public RepositoryItem getItem() { return mItem; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getRepositoryId() { return mRepositoryId; }
  /** Changed property names to new values (UPDATE), else null. */
  public Map getProperties() { return mProperties; }
}
