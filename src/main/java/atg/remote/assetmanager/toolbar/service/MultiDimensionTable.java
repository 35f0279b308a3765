package atg.remote.assetmanager.toolbar.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to help us search through an arbitrary dimensional table.
 * It is used to look up toolbar contingent objects given the attributes of
 * the current context.  Those attributes are things like asset type, upload,
 * create, asset pane, taxonomy, and asset family.<br>
 * <br>
 * This is a general table that has a hash map of lower level tables.
 * It has a property stating which property (dimension) that it is
 * indexing into, and this should be one of the toolbar context attributes
 * such as asset type, upload, etc.  Then internally,it has another map that
 * keys off the attributes (property values) taken on by that dimension, with
 * each value pointing to a sub-map.  The last dimension has toolbar contingent
 * objects as values rather than sub-maps.
 */
public class MultiDimensionTable {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/MultiDimensionTable.java#4 $$Change: 1179550 $";

  HashMap<String, Object> mMap;    // Objects being stored may be toolbar contingent or other MultiDimensionTable
  String mDimension;

  /**
   * Reads this table's dimension from pCriteria and tries an exact match first, then customGet. A
   * sub-table result recurses with the same criteria. A miss at a deeper level returns null; it
   * does not back up to try "*" at this level.
   */
  public Object lookup(Map<String, String> pCriteria) throws ToolbarException {
    String key = pCriteria.get(mDimension);
    Object val = mMap.get(key);
    if (val == null) {
      val = customGet(key);      
    }

    if (val == null) {
      return null;
    }
    else if (val instanceof MultiDimensionTable) {
      return (((MultiDimensionTable) val).lookup(pCriteria));
    }
    else {
      return val;
    }
  }

  public Object customGet(String pKey) throws ToolbarException {
    return mMap.get("*");
  }

  public String createCustomKey(String pKey) throws ToolbarException {
    return pKey;
  }
  List<String> mOrderedKeys = null;
  
  /**
   * Must run before addElement or lookup, since it creates mMap. All sub-tables share the same
   * pOrderedKeys list; pKeyIndex picks which name in it this table indexes on.
   */
  public void initializeTable(List<String> pOrderedKeys, int pKeyIndex) {
    mMap = new HashMap<String, Object>();

    mOrderedKeys = pOrderedKeys;
    // What dimension should we use?
    mDimension = mOrderedKeys.get(pKeyIndex);
  }
  /**
   * 
   * @param pKeyMap Key/val map of this element's coordinates
   * @param pValue  Value to assign to this element (can be anything)
   * @throws ToolbarException 
   */
  public void addElement(HashMap<String, String> pKeyMap, Object pValue) throws ToolbarException {
    // Starts at dimension 0, so the receiving table must have been initialized with index 0.
    addElement(pKeyMap, pValue, 0);
  }
  /**
   * 
   * @param pKeyMap Key/val map of this element's coordinates
   * @param pValue  Value to assign to this element (can be anything)
   * @param pKeyIndex Index into the ordered keys of the dimension this table handles
   * @throws ToolbarException 
   */
  public void addElement(HashMap<String, String> pKeyMap, Object pValue, int pKeyIndex) throws ToolbarException {
    // Look up our key again.
    String keykey = mOrderedKeys.get(pKeyIndex);
    String key = pKeyMap.get(keykey);
    String processedKey = null;    
    // A coordinate absent from pKeyMap is filed under "*", the entry that customGet falls back to.
    if (key == null) {
      processedKey = "*";
    }
    else {
      processedKey = createCustomKey(pKeyMap.get(mOrderedKeys.get(pKeyIndex)));
    }

    // The last level is detected by dimension name, not by index.
    String lastKey = mOrderedKeys.get(mOrderedKeys.size() - 1);
    // If this is the last dimension, just stick the value in the table that we have now.
    if (keykey.equals(lastKey)) {
      // Adding the same full coordinates again replaces the earlier value.
      mMap.put(processedKey, pValue);
    }
    else {
      // We want to put the value in a table further on down.      
      // Get the appropriate one.
      Object val = mMap.get(processedKey);
      // If we already have a table, put the new val in it.
      if (val != null && val instanceof MultiDimensionTable) {
        ((MultiDimensionTable)val).addElement(pKeyMap, pValue, pKeyIndex + 1);
      }
      else if (val == null) {
        // Otherwise, we'll have to make a new table with the appropriate attribute as the key
        // and put the value in the sub-table.
        MultiDimensionTable mdt = new MultiDimensionTable();
        // Sub-tables are always plain MultiDimensionTable, so a subclass's key handling applies
        // only at the level where that subclass itself sits.
        mdt.initializeTable(mOrderedKeys, pKeyIndex + 1);
        mdt.addElement(pKeyMap, pValue, pKeyIndex + 1);
        mMap.put(processedKey, mdt);
      }
    }
  }
}
