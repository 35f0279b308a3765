/*
 * Holds a property filter as an id, a display name and a list of property names, each set and read
 * back through plain accessors that do no checks. The setter keeps the given list reference
 * itself, so later changes made through that list show up here.
 */
package atg.remote.assetmanager.find.model;

import java.util.List;

/**
 * PropertyFilterState is used to model and expose a property filter
 * to a client application.
 * 
 */
public class PropertyFilterState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/PropertyFilterState.java#4 $$Change: 1179550 $";


  private String mId;

  private String mDisplayName;

  private List<String> mPropertyNames;
  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    this.mId = pId;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    this.mDisplayName = pDisplayName;
  }

  public List<String> getPropertyNames() {
    return mPropertyNames;
  }

  public void setPropertyNames(List<String> pPropertyNames) {
    this.mPropertyNames = pPropertyNames;
  }
}
