package atg.web.expreditor;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteConfigurationPropertyFilter
  extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/web/expreditor/SiteConfigurationPropertyFilter.java#4 $$Change: 1179550 $";

  Map<String, String> mExcludedPropertiesMap;

  /**
   * Sets the excludedPropertiesMap property.
   *
   * @param pExcludedPropertiesMap the excludedPropertiesMap value to set.
   *
   */
  public void setExcludedPropertiesMap(Map<String, String> pExcludedPropertiesMap) {
    mExcludedPropertiesMap = pExcludedPropertiesMap;
  }

  /**
   * This property was added in order to easily manage
   * a list of properties to filter from components displaying
   * exclude properties for specific item types.
   *
   * @return the excludedPropertiesMap value.
   */
  public Map<String, List<String>> getExcludedPropertiesMap() {
    if (mExcludedPropertiesMap == null) {
      return Collections.emptyMap();
    } else {
      // Iterate over the value of the map and split each value
      // into an array of String using "," as the delimiter.
      Map<String, List<String>> mappedData = new HashMap<String, List<String>> ();
      for (String key : mExcludedPropertiesMap.keySet()) {
        String data = mExcludedPropertiesMap.get(key);
        String[] properties = data.split(",");
        mappedData.put(key, Arrays.asList(properties));
      }

      return mappedData;
    }
  }

  /**
   * This method has been added to allow the filter to exclude
   * property descriptors based on the configuration. In BCC there
   * can be item types with the same name but a defined as a different
   * component item (e.g. item-admin, site-admin). This filter will allow
   * the to exclude certain properties that will conflict with other item
   * types. For example,
   * fromDate and toDate properties conflict between item-descriptor goal-admin
   * and item-descriptor site-admin.
   *
   * @param pItemDescriptorName the item name.
   * @param pProp the property descriptor to filter.
   *
   * @return whether or not the property should be used.
   */
  public boolean acceptProperty(String pItemDescriptorName, DynamicPropertyDescriptor pProp) {
    String propertyName = pProp.getName();
    List<String> excludedProperties = getExcludedPropertiesMap().get(pItemDescriptorName);
    if (excludedProperties == null) {
      return true;
    } else {
      return !excludedProperties.contains(propertyName);
    }
  }
}
