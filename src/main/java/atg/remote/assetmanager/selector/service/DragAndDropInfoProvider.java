package atg.remote.assetmanager.selector.service;

import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decides which item types may be dropped onto a target type, from "Object=Subject" configuration
 * entries and, unless ignoreBrowseHierachy is set, the browse hierarchy.
 */
public class DragAndDropInfoProvider {

  /**
   * One property of a configured drop pair. Reverse is false when the name came from the target
   * side of the entry and true when it came from the dropped side.
   */
  public static class PropertyInfo {
    private boolean mIsReverse;
    private String mPropertyName;

    protected PropertyInfo(String pData, boolean pIsReverse) {
      mPropertyName = pData;
      mIsReverse = pIsReverse;
    }

    public boolean isReverse() {
      return mIsReverse;
    }

    public String getPropertyName() {
      return mPropertyName;
    }
    
  }
  
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/DragAndDropInfoProvider.java#4 $$Change: 1179550 $";

  /** Asset Types which are denied drop */
  private Set<String> mDenyDropForTypes = Collections.emptySet();

  /** Configured mapping between Object Type and Subject Type */
  protected Map<String, List<String>> mObjectToSubjectTypesMapping;
  /**
   * Keyed by "targetType-droppedType". Each list holds zero to two PropertyInfo entries.
   */
  protected Map<String, List<PropertyInfo>> mObjectToSubjectInfo;

  /** List of all Subjects which are allowed to be dropped via Configuration */
  protected Set<String> mConfiguredSubjects;

  /** list of configuration strings in the form Object=Subject */
  private List<String> mConfiguration;
  
  private boolean mIgnoreBrowseHierachy;

  /**
   * Asset Types which are denied drop
   * @return the denyDropForTypes
   */
  public Set<String> getDenyDropForTypes() {
    return mDenyDropForTypes;
  }

  /**
   * Asset Types which are denied drop
   * @param pDenyDropForTypes the denyDropForTypes to set
   */
  public void setDenyDropForTypes(Set<String> pDenyDropForTypes) {
    mDenyDropForTypes = pDenyDropForTypes;
  }

  /**
   * list of configuration strings in the form Object=Subject
   * @return the configuration
   */
  public List<String> getConfiguration() {
    return mConfiguration;
  }

  /**
   * list of configuration strings in the form Object=Subject
   * @param pConfiguration the configuration to set
   */
  public void setConfiguration(List<String> pConfiguration) {
    // Setting the configuration rebuilds the parsed maps. A null list leaves previously parsed
    // data in place.
    mConfiguration = pConfiguration;
    parseConfiguration(mConfiguration);
  }

  /**
   * If set to true, ignore BrowseHierachy from the nucleus potentialChild table and use the configuration for determining the
   * possible drop target types
   * 
   * @return the ignoreBrowseHierachy
   * 
   */
  public boolean getIgnoreBrowseHierachy() {
    return mIgnoreBrowseHierachy;
  }

  /**
   * If set to true, ignore BrowseHierachy from the nucleus potentialChild table and use the configuration for determining the
   * possible drop target types
   * 
   * @param pIgnoreBrowseHierachy the ignoreBrowseHierachy to set
   * 
   */
  public void setIgnoreBrowseHierachy(boolean pIgnoreBrowseHierachy) {
    mIgnoreBrowseHierachy = pIgnoreBrowseHierachy;
  }

  /**
   * Parse list of Configuration strings
   * @param pConfiguration the list of configuration Strings
   */
  protected void parseConfiguration(List<String> pConfiguration) {
    
    // Nothing to parse
    if (pConfiguration == null) {
      return;
    }
    
    // The maps are replaced, not cleared, so subjects learned by canTypeBeDropped are discarded on
    // reparse.
    mObjectToSubjectTypesMapping = new HashMap<>();
    mObjectToSubjectInfo = new HashMap<>();
    mConfiguredSubjects = new HashSet<>();

    // Example: "folder-children=article-parent" maps target "folder" to "article", records
    // "article" as a subject, and stores "folder-article" with [children (not reverse), parent
    // (reverse)]. An entry without "=" makes entries[1] throw.
    for (String entry : pConfiguration) {
      // split into Object - Subject mapping pair
      String[] entries = entry.split("=");

      // Split object and subject entries into property parts
      String[] targetEntries = entries[0].split("-");
      String[] droppedEntries = entries[1].split("-");

      // Add type to type mapping
      List<String> targetTypeData = mObjectToSubjectTypesMapping.get(targetEntries[0]);
      if (targetTypeData == null) {
        targetTypeData = new ArrayList<>();
        mObjectToSubjectTypesMapping.put(targetEntries[0], targetTypeData);
      }
      // A repeated pair adds the dropped type to the list again, and its property info is replaced
      // by the last entry.
      targetTypeData.add(droppedEntries[0]);

      // remember configured item types for the subject item
      mConfiguredSubjects.add(droppedEntries[0]);

      List<PropertyInfo> propInfos = new ArrayList<>();
      if (targetEntries.length > 1) {
        propInfos.add(new PropertyInfo(targetEntries[1], false));
      }
      if (droppedEntries.length > 1) {
        propInfos.add(new PropertyInfo(droppedEntries[1], true));
      }
      mObjectToSubjectInfo.put(targetEntries[0] + "-" + droppedEntries[0], propInfos);

    }

  }

  /**
   * get all configured subject item types for a given drop target item type
   * @param pDropTargetItemType drop target item type
   * @return list of item types which can be dropped on the drop target item type
   */
  public Collection<String> getConfiguredDropTypes(String pDropTargetItemType) {
    // Unconfigured targets get an empty list; configured ones get the stored list itself.
    return mObjectToSubjectTypesMapping != null && mObjectToSubjectTypesMapping.containsKey(pDropTargetItemType) ? mObjectToSubjectTypesMapping.get(pDropTargetItemType) : Collections.<String> emptyList();
  }

  /**
   * get all configured subject item type property infos
   * @param pDropTargetItemType drop target item type
   * @param pDroppedItemType dropped item type
   * @return list of configured property infos for the pair, or null if none configured
   */
  public List<PropertyInfo> getPropertyInfo(String pDropTargetItemType, String pDroppedItemType) {
    // The key must be built the same way as in parseConfiguration.
    return mObjectToSubjectInfo == null ? null : mObjectToSubjectInfo.get(pDropTargetItemType + "-" + pDroppedItemType);
  }

  /**
   * get all possible subject item types for a given drop target item type, using the informations from the nucleus potential child table (in case of assets) and the configuration
   * @param pDropTargetType drop target item type
   * @return list of item types which can be dropped on the drop target item type
   * @throws BrowseException wraps a RepositoryException where the nucleus potential child table is used
   */
  public Collection<String> getPossibleChildDropTypes(String pDropTargetType) throws BrowseException {
    // With the hierarchy ignored only configured types are returned. Otherwise configured types
    // are appended to the hierarchy types, which may repeat entries; a type without a browse tree
    // has no hierarchy types.
    Collection<String> childTypes = getIgnoreBrowseHierachy() ? null : BrowseUtils.getPossibleChildTypes(pDropTargetType);
    if (childTypes == null)
      childTypes = new ArrayList<String>();
    // get also configured types
    childTypes.addAll(getConfiguredDropTypes(pDropTargetType));
    return childTypes;
  }

  /**
   * check using the nucleus potential child table and configuration if a type can be dropped
   * @param pDroppedType type which is dropped
   * @return true, iff the type can be dropped
   */
  public boolean canTypeBeDropped(String pDroppedType) {
    // Check if Type is generally denied
    if (getDenyDropForTypes().contains(pDroppedType)) {
      // The deny list wins over both configuration and hierarchy.
      return false;
    }
    // check if item is a subject in configuration
    if (mConfiguredSubjects != null && mConfiguredSubjects.contains(pDroppedType)) {
      return true;
    }

    // With the hierarchy ignored, only configured subjects can be dropped.
    if (getIgnoreBrowseHierachy()) {
      return false;
    }

    // get parent types from potential child table
    String[] parentTypes = null;
    try {
      // A BrowseException counts as "no parent types", so the type is not droppable.
      parentTypes = BrowseUtils.getParentTypes(new String[] { pDroppedType }, true);
    } catch (BrowseException e) {
      // ignore, sign that this item can not be dropped (e.g RepositoryItem)
    }
    if (parentTypes != null && parentTypes.length > 0) {
      // remember dropped items from potential child tables for performance-reasons
      if (mConfiguredSubjects != null) {
        // A positive hierarchy answer is cached as a subject, so later calls return early. Nothing
        // is cached before a configuration has been parsed.
        mConfiguredSubjects.add(pDroppedType);
      }
      return true;
    } else {
      return false;
    }
  }

} // end of class DragAndDropInfoProvider
