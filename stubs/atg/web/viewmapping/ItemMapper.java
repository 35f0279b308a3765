// Stand-in for the view-mapping layer's request for an item mapping: which item type (of which repository),
// in which mode, under which mapping name.
package atg.web.viewmapping;

import atg.repository.RepositoryItem;
import atg.web.viewmapping.r2j.MapMode;

public class ItemMapper {
  private String mContainerPath;
  private String mItemType;
  private RepositoryItem mItem;
  private String mMode;
  private String mReadOnlyMode;
  private String mName;
  private boolean mShowDefault = true;
  private boolean mShowExpert;
  private boolean mTransient;

  /** The mode of a mode name, or null for none. */
  public static MapMode getModeFromString(String pMode) {
    return pMode == null || pMode.length() == 0 ? null : new MapMode(pMode);
  }

  public String getContainerPath() { return mContainerPath; }
  public void setContainerPath(String pValue) { mContainerPath = pValue; }
  public String getItemType() { return mItemType; }
  public void setItemType(String pValue) { mItemType = pValue; }
  public RepositoryItem getItem() { return mItem; }
  public void setItem(RepositoryItem pValue) { mItem = pValue; }
  public String getMode() { return mMode; }
  public void setMode(String pValue) { mMode = pValue; }
  public String getReadOnlyMode() { return mReadOnlyMode; }
  public void setReadOnlyMode(String pValue) { mReadOnlyMode = pValue; }
  public String getName() { return mName; }
  public void setName(String pValue) { mName = pValue; }
  public boolean isShowDefault() { return mShowDefault; }
  public void setShowDefault(boolean pValue) { mShowDefault = pValue; }
  public boolean isShowExpert() { return mShowExpert; }
  public void setShowExpert(boolean pValue) { mShowExpert = pValue; }
  public boolean isTransient() { return mTransient; }
  public void setTransient(boolean pValue) { mTransient = pValue; }
}
