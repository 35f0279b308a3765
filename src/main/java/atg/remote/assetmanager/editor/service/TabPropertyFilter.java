package atg.remote.assetmanager.editor.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.adapter.version.RepositoryVersionContainer;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryMapper;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.groups.GroupProperty;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.Utils;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;
import atg.web.viewmapping.r2j.AttributeValue;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is responsible for filtering the properties to appear on the Asset
 * Editor tabs. It filters the properties using the attributes of the tab's item
 * view mapping and of the asset type's item mapping. The filtered properties
 * are grouped into categories and sorted.
 * 
 * <p>
 * Each tab of the Asset Editor shows a subset of the properties that are
 * available in the asset. For example, a Product has sixty properties and
 * you need to include a sub-set of these properties on one tab and another
 * subset of the properties on another tab.
 * </p>
 * 
 * <p>
 * The following attributes are used by this class:
 * </p>
 * 
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr valign="top">
 * <td>
 * Item view mapping (tab) attributes</td>
 * </tr>
 * <tr valign="top">
 * <td>
 * <table cellpadding="3">
 * <tr valign="top">
 * <th>Value</th>
 * <th>Description</th>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedCategories</code></td>
 * <td>A comma-separated list of categories, giving the identifiers for the
 * property categories to exclude from the property display.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedProperties</code></td>
 * <td>A comma-separated list of properties to exclude from the property display</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedTransientCategories</code></td>
 * <td>A comma-separated list of categories to exclude from the property display
 * when we are dealing with a transient item</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedTransientProperties</code></td>
 * <td>A comma-separated list of properties to exclude from the property display
 * when we are dealing with a transient item</td>
 * </tr>
 * <tr valign="top">
 * <td><code>includedCategories</code></td>
 * <td>A comma-separated list of categories, giving the identifiers for the
 * property categories to include.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>includedProperties</code></td>
 * <td>A comma-separated list of properties to include in the property display</td>
 * </tr>
 * <tr valign="top">
 * <td><code>includeNewProperties</code></td>
 * <td>Also include the properties that are neither included nor excluded by
 * any other item view mapping of the same item mapping</td>
 * </tr>
 * <tr valign="top">
 * <td><code>showNewProperties</code></td>
 * <td>Alternative name for <code>includeNewProperties</code></td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * <tr valign="top">
 * <td>Item mapping attributes</td>
 * </tr>
 * <tr valign="top">
 * <td>
 * <table cellpadding="3">
 * <tr valign="top">
 * <th>Value</th>
 * <th>Description</th>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedCategories</code></td>
 * <td>Same as for the item view mapping; combined with the item view
 * mapping's exclusions.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedProperties</code></td>
 * <td>Same as for the item view mapping; combined with the item view
 * mapping's exclusions.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedTransientCategories</code></td>
 * <td>Same as for the item view mapping; combined with the item view
 * mapping's exclusions.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>excludedTransientProperties</code></td>
 * <td>Same as for the item view mapping; combined with the item view
 * mapping's exclusions.</td>
 * </tr>
 * <tr valign="top">
 * <td><code>resourceBundle</code></td>
 * <td>The name of a resource bundle used to localize the tab display name
 * when the item view mapping has no bundle of its own.</td>
 * </tr>
 * </table>
 * </td>
 * </tr>
 * </table>
 *
 * <p>
 * This class will filter properties according to the following rules:
 * <ol>
 * <li>Sub-type property is to be excluded if {@link #setAlwaysExcludeSubTypeProperty}
 * is set to true (default value).</li>
 * <li>Version property is to be excluded if {@link #setAlwaysExcludeVersionProperty} is set 
 * to true (default value).</li>
 * <li>Security permissions. Properties the user cannot read are skipped. Properties
 * the user cannot write are marked as read-only secured.</li>
 * <li>If the attribute <code>alwaysCategorize</code> exists, properties are always
 * grouped into their categories.</li>
 * <li>If the Tab View Mapping has the attribute <code>includedProperties</code>
 * that defines a list of properties that are to be shown, and they are shown in a
 * "dynamic category", using the displayName of the Tab View Mapping.</li>
 * <li>If the Tab View Mapping has the attribute <code>specificProperties</code>
 * that defines a list of properties that are to be shown, and they are shown in a
 * "dynamic category", using the displayName of the Tab View Mapping.</li>
 * <li>If the mapping has the attribute <code>excludedProperties</code>, then those
 * properties are to be excluded.</li>
 * <li>If the mapping has the attribute
 * <code>excludedTransientProperties</code>, <em>and</em> the user is
 * creating a new (transient) asset, those properties are to be excluded.</li>
 * <li>If the mapping has the attribute
 * <code>excludedCategories</code>, then the properties of those categories are to be
 * excluded.</li>
 * <li>If the mapping has the attribute
 * <code>excludedTransientCategories</code>, <em>and</em> the user is
 * creating a new (transient) asset, the properties of those categories are to be
 * excluded.</li>
 * <li>If the attribute <code>includeNewProperties</code> or
 * <code>showNewProperties</code> is set, properties that are neither included nor
 * excluded by another item view mapping of the same item mapping are included too.</li>
 * </ol>
 *
 * Category and property display names are sorted using a collator for the default
 * locale. Each category has a priority which controls the categories relative
 * display order. By default the priority is taken from the attribute named by the
 * category ID plus the word "Priority". For example, if the
 * <code>propertyCategory</code> attribute has the value "common", then the priority
 * attribute is "commonPriority". The value of the <code>commonPriority</code>
 * attribute defines the category's relative display order. For synthetic properties
 * the <code>synthPropertyCategoryPriority</code> attribute is used instead.
 * </p>
 * 
 * <p>
 * Properties within a category have a priority which control their order
 * relative to the other properties within the category. By default the priority
 * is taken from the <code>propertySortPriority</code> attribute. Note that this
 * attribute is different from the category priority attribute.
 * </p>
 *
 * @version $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/TabPropertyFilter.java#4 $$Change: 1179550 $
 */
public class TabPropertyFilter
  extends GenericService
{
  //---------------------------------------------------------------------
  // constants, variables
  //---------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/TabPropertyFilter.java#4 $$Change: 1179550 $";

  // per-property, URI attributes
  public static final String ATTR_CATEGORY_NAME = "propertyCategory";
  public static final String ATTR_CATEGORY_RESOURCE = "propertyCategoryResource";
  public static final String ATTR_LOCALE = "locale";
  public static final String ATTR_PROPERTY_SORT_PRIORITY = "propertySortPriority";

  // per-tab, URI attributes
  public static final String ATTR_ALWAYS_CATEGORIZE = "alwaysCategorize";
  public static final String ATTR_INCLUDED_CATEGORIES = "includedCategories";
  public static final String ATTR_CATEGORIZED_GROUPING = "categorizedGrouping";
  public static final String ATTR_INCLUDED_PROPERTIES = "includedProperties";
  public static final String ATTR_SPECIFIC_PROPERTIES = "specificProperties";
  public static final String ATTR_EXCLUDED_CATEGORIES = "excludedCategories";
  public static final String ATTR_EXCLUDED_TRANSIENT_CATEGORIES = "excludedTransientCategories";
  public static final String ATTR_EXCLUDED_PROPERTIES = "excludedProperties";
  public static final String ATTR_EXCLUDED_TRANSIENT_PROPERTIES = "excludedTransientProperties";
  public static final String ATTR_INCLUDE_NEW_PROPERTIES = "includeNewProperties";
  public static final String ATTR_SHOW_NEW_PROPERTIES = "showNewProperties";
  public static final String ATTR_RESOURCE_BUNDLE = "resourceBundle";

  //-------------------------------------
  /**
     * This is the token used to split the attribute values
     */
  public static final char LIST_ATTR_DELIMITER = ',';

  /**
     * The category name to use for category-less properties that are part of the
     * Groups. The category display name is obtained from the GroupProperty class.
     */
  public static final String GROUPS_CATEGORY_ID = "Groups";

  /**
     * The category priority for category-less properties that are part of the
     * Groups.
     */
  public static final int GROUPS_CATEGORY_PRIORITY = Integer.MAX_VALUE - 1;

  /**
     * The category name to use for category-less properties that are <i>not</i>
     * part of the Groups. The category display name is obtained from the tab's
     * {@link atg.web.viewmapping.MappedItemView#getDisplayName} method.
     */
  public static final String ANONYMOUS_CATEGORY_ID = "Uncategorized";

  /**
     * The category priority for category-less properties that are <i>not</i> part
     * of the Groups.
     */
  public static final int ANONYMOUS_CATEGORY_PRIORITY = Integer.MAX_VALUE - 2;

  /**
     * The suffix string for case when category priority stored in itemdescriptor
     * attributes. The attribute name comprises the category ID and this suffix.
     */
  public static final String PRIORITY_SUFFIX = "Priority";

  /**
     * If no category priority attribute is found, this default value is used.
     */
  public static final int DEFAULT_CATEGORY_PRIORITY = 100;

  private static Collator COLLATOR = Collator.getInstance();
  /**
   * With PRIMARY strength, "Price" and "price" give equal collation keys. compareTo then returns
   * 0, and Collections.sort, being stable, keeps their existing order.
   */
  static
  {
    // ignore differences in case and accent
    COLLATOR.setStrength(Collator.PRIMARY);
  }

  //-------------------------------------
  /**
     * Controls whether the uncategorized group is to be assigned the special lower-than-any-other
     * priority when it contains a required or preferred property.  Initial value is true.
     */
  private boolean mRequiredUncategorizedGroupFirst = true;
  /**
   * Set to true if the uncategorized group is to be shown at the top when it contains
   * required or preferred properties.
   * 
   * Initial value is true.
   *
   */
  public void setRequiredUncategorizedGroupFirst(boolean pRequiredUncategorizedGroupFirst) {
    mRequiredUncategorizedGroupFirst = pRequiredUncategorizedGroupFirst;
  }
  public boolean getRequiredUncategorizedGroupFirst() { return mRequiredUncategorizedGroupFirst; }

  //-------------------------------------
  private boolean mAlwaysExcludeSubTypeProperty = true;
  
  /**
     * If this flag is set to true then filter framework will exclude the
     * subtype property when processing included/excluded properties and categories.
     * Default value is true.
     * 
     */
  public void setAlwaysExcludeSubTypeProperty(boolean pAlwaysExcludeSubTypeProperty) {    
  	mAlwaysExcludeSubTypeProperty = pAlwaysExcludeSubTypeProperty;
  }

  public boolean getAlwaysExcludeSubTypeProperty() {                    
  	return mAlwaysExcludeSubTypeProperty;
  }
  
  //-------------------------------------
  private boolean mAlwaysExcludeVersionProperty = true;
  private boolean mIgnoreCategoryLocale;
  private boolean mIgnorePropertyLocale;
  private boolean mIncludeAllProperties;
  private boolean mIncludePriorityInDisplayNames;
  
  /**
     * If this flag is set to true then filter framework will exclude the
     * version property when processing included/excluded properties and categories.
     * Default value is true.
     * 
     */
  public void setAlwaysExcludeVersionProperty(boolean pAlwaysExcludeVersionProperty) {    
  	mAlwaysExcludeVersionProperty = pAlwaysExcludeVersionProperty;
  }

  public boolean getAlwaysExcludeVersionProperty() {                    
  	return mAlwaysExcludeVersionProperty;
  }

  //-------------------------------------
  public void setIgnoreCategoryLocale(boolean pIgnoreCategoryLocale)
  {
    mIgnoreCategoryLocale = pIgnoreCategoryLocale;
  }
  public boolean getIgnoreCategoryLocale() { return mIgnoreCategoryLocale; }

  //-------------------------------------
  public void setIgnorePropertyLocale(boolean pIgnorePropertyLocale)
  {
    mIgnorePropertyLocale = pIgnorePropertyLocale;
  }
  public boolean getIgnorePropertyLocale() { return mIgnorePropertyLocale; }

  //-------------------------------------
  /**
   * If true, the top-level include/exclude list attributes are ignored and all
   * properties are included.
   */
  public void setIncludeAllProperties(boolean pIncludeAllProperties)
  {
    mIncludeAllProperties = pIncludeAllProperties;
  }
  /**
   * @see #setIncludeAllProperties
   * 
   */
  public boolean getIncludeAllProperties() { return mIncludeAllProperties; }

  //-------------------------------------
  /**
     * Controls whether the property and category priorities are included in the
     * display names.
     */
  public void setIncludePriorityInDisplayNames(boolean pIncludePriorityInDisplayNames)
  {
    mIncludePriorityInDisplayNames = pIncludePriorityInDisplayNames;
  }
  /**
     * @see #setIncludePriorityInDisplayNames
     * 
     */
  public boolean getIncludePriorityInDisplayNames() { return mIncludePriorityInDisplayNames; }

  //-------------------------------------
  /**
     * Controls whether required categories are to be assigned the special lower-than-any-other
     * priority.  Initial value is true.
     */
  private boolean mRequiredCategoriesFirst = true;
  /**
   * Set to true if a category without an explicit priority attribute is to be shown
   * at the top when it contains required or preferred properties.
   * 
   * Initial value is true.
   *
   */
  public void setRequiredCategoriesFirst(boolean pRequiredCategoriesFirst) {
    mRequiredCategoriesFirst = pRequiredCategoriesFirst;
  }
  public boolean getRequiredCategoriesFirst() { return mRequiredCategoriesFirst; }

  //---------------------------------------------------------------------
  // methods 
  //---------------------------------------------------------------------

  //----------------------------------------
  /**
     * Create a filtered, categorized and then sorted set of properties,
     * wrapping them with categories and then additional metadata.
     * See method findTabProperties(AssetWrapper, RepositoryItemDescriptor, MappedItemView, MappedItem)
     * 
     */
  public List findTabProperties(final AssetEditorInfo  pEditorInfo,
                                final MappedItemView   pItemViewMapping,
                                final MappedItem       pStandardItemMapping)
  {
    final AssetWrapper lAssetWrapper = pEditorInfo.getAssetWrapper();
    RepositoryItemDescriptor lItemDescriptor = null;
    try
    {
      lItemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(),
                             pEditorInfo.getAssetType(), false);
    }
    catch (RepositoryException re)
    {
      if (isLoggingError())
        logError(re);
    }
    // The item descriptor is still null here if the lookup failed, and it is passed on unchanged.
    return findTabProperties(lAssetWrapper, lItemDescriptor, pItemViewMapping, pStandardItemMapping);
  }

  //----------------------------------------
  /**
     * Create a filtered, categorized and then sorted set of properties,
     * wrapping them with categories and then additional metadata.
     * See method findTabProperties(AssetWrapper, RepositoryItemDescriptor, MappedItemView, MappedItem)
     * 
     */
  public List findTabProperties(final AssetWrapper     pAssetWrapper, 
                                final MappedItemView   pItemViewMapping,
                                final MappedItem       pStandardItemMapping)
  {
    final RepositoryItem lItem = (RepositoryItem)pAssetWrapper.getAsset();

    RepositoryItemDescriptor lItemDescriptor = null;
    // A wrapper without an asset leaves the descriptor null.
    if (lItem != null)
    {
      try
      {
        lItemDescriptor = lItem.getItemDescriptor();
      }
      catch (RepositoryException re)
      {
        if (isLoggingError())
          logError(re);
      }
    }

    if (isLoggingDebug())
    {
      logDebug("================= findTabProperties for asset \"" + pAssetWrapper.getDisplayName() + 
               "\", item view mapping \"" + pItemViewMapping.getName() + "\"" +
               "\"");
      logDebug("item class is " + lItem.getClass().getName());
      try
      {
        logDebug("item is " + lItem.getRepository().getRepositoryName() + ":" + 
                 lItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                 lItem.getRepositoryId());
      }
      catch (RepositoryException e)
      {
        logDebug("Can't get info about repository item! : " + e.getMessage());
      }
    }
    return findTabProperties(pAssetWrapper, lItemDescriptor, pItemViewMapping, pStandardItemMapping);
  }

  //----------------------------------------
  /**
   * Create a filtered, categorized and then sorted set of properties,
   * wrapping them with categories and then additional metadata.
   * 
   * @param pAssetWrapper The AssetWrapper for the in-context asset.  May be null
   * for a transient asset.
   * @param pItemDescriptor If specified, this is the item descriptor to use.
   * @param pItemViewMapping The tab view mapping used to build the tab.  This has
   * attributes that control inclusion or exclusion of properties.
   * @param pStandardItemMapping The item mapping that contains the possible item
   * mapping exclusions.
   * @return A sorted List of PropertyCategoryDescriptor objects, each holding the
   * category name and a list of PropertyDescriptorWrapper objects (just those allowed to be
   * displayed to this view).
   */
  public List findTabProperties(final AssetWrapper           pAssetWrapper, 
                                final RepositoryItemDescriptor pItemDescriptor, 
                                final MappedItemView         pItemViewMapping,
                                final MappedItem             pStandardItemMapping)
  {
    AssetWrapper lAssetWrapper = pAssetWrapper;
    if (isLoggingDebug() && lAssetWrapper != null)
    {
      logDebug("================= findTabProperties for asset \"" + lAssetWrapper.getDisplayName() + 
               "\", item view mapping \"" + pItemViewMapping.getName() + "\"" +
               "\"");
      final RepositoryItem lItem = (RepositoryItem)lAssetWrapper.getAsset();
      logDebug("item class is " + lItem.getClass().getName());
      try
      {
        logDebug("item is " + lItem.getRepository().getRepositoryName() + ":" + 
                 lItem.getItemDescriptor().getItemDescriptorName() + ":" + 
                 lItem.getRepositoryId());
      }
      catch (RepositoryException e)
      {
        logDebug("Can't get info about repository item! : " + e.getMessage());
      }
    }

    // A non-null result means includedProperties or specificProperties decides the whole tab.
    // Filtering, the sub-type and version exclusions and all sorting are skipped, and properties
    // appear in the order the attribute lists them.
    List lCategories =
      buildSingleCategory(lAssetWrapper, pItemDescriptor, pItemViewMapping);
    if (lCategories != null)
      return lCategories;

    List lProperties = getAssetProperties(lAssetWrapper, pItemDescriptor);
    // Synthetic properties are added before filtering so that the exclusion and inclusion
    // attributes, including the category-based ones, apply to them as well.
    lProperties.addAll(obtainAllSyntheticProperties(lAssetWrapper, pItemDescriptor, pItemViewMapping));
    lProperties = filterProperties(lAssetWrapper, pItemDescriptor,
                                   lProperties, pItemViewMapping, pStandardItemMapping);
    lCategories = categorizeProperties(pItemDescriptor, lProperties, pItemViewMapping);
    return sortCategories(lCategories);
  }
  
  //----------------------------------------
  /**
     * Build a single-category List of the included properties, if the tab view
     * mapping attribute "alwaysCategorize" doesn't exist and the attribute
     * includedProperties does exist. In this case, hide the property categories
     * that are normally used, and just show the properties defined by the
     * includedProperties attribute.
     * <p>
     * If the alwaysCategorize attribute exists OR includedProperties doesn't exist,
     * return null.
     * See another implementation of buildSingleCategory(AssetWrapper, RepositoryItemDescriptor, MappedItemView)
     * 
     */
  public List buildSingleCategory(AssetWrapper   pAssetWrapper,
                                  MappedItemView pItemViewMapping)
  {
    return buildSingleCategory(pAssetWrapper, null, pItemViewMapping);  
  }
  
  //----------------------------------------
  /**
     * Build a single-category List of the included properties, if the tab view
     * mapping attribute "alwaysCategorize" doesn't exist and the attribute
     * includedProperties does exist. In this case, hide the property categories
     * that are normally used, and just show the properties defined by the
     * includedProperties attribute.
     * <p>
     * If the alwaysCategorize attribute exists OR includedProperties doesn't exist,
     * return null.
     */
  public List buildSingleCategory(AssetWrapper             pAssetWrapper,
                                  RepositoryItemDescriptor pItemDescriptor, 
                                  MappedItemView           pItemViewMapping)
  {
    final Map lItemViewAttributes = pItemViewMapping.getAttributes();
    // Any value of alwaysCategorize, even "false", turns off the single-category layout.
    if (lItemViewAttributes.get(ATTR_ALWAYS_CATEGORIZE) != null)
      return null;

    // includedProperties wins over specificProperties; the latter is read only when the former is
    // absent.
    String lAttr = (String)lItemViewAttributes.get(ATTR_INCLUDED_PROPERTIES);
    if (lAttr == null)
      lAttr = (String)lItemViewAttributes.get(ATTR_SPECIFIC_PROPERTIES);
    if (lAttr == null)
      return null;

    if (isLoggingDebug())
      logDebug("-- single category " + ATTR_INCLUDED_PROPERTIES + "=" + lAttr);

    RepositoryItemDescriptor desc = pItemDescriptor;
    if (desc == null && pAssetWrapper != null)
      try
      {
        desc = ((RepositoryItem)pAssetWrapper.getAsset()).getItemDescriptor();
      }
      catch (RepositoryException e)
      {
        if (isLoggingError())
          logError(e);
      }
    // The single category always uses the anonymous ID. Its display name is therefore the tab's
    // display name, and its priority is ANONYMOUS_CATEGORY_PRIORITY.
    PropertyCategoryDescriptor lCatDesc = createPropertyCategoryDescriptor(ANONYMOUS_CATEGORY_ID, null, desc, pItemViewMapping, null);
    Map<String, MappedPropertyView> propertiesMappings = retrievePropertiesMappings(pItemViewMapping);
    String[] lProperties = StringUtils.splitStringAtCharacter(lAttr, LIST_ATTR_DELIMITER);
    for (String propertyName : lProperties) {
      DynamicPropertyDescriptor dpd = desc.getPropertyDescriptor(propertyName);
      // A name not on the item descriptor is looked up among the tab's property mappings, so
      // synthetic properties can be listed too. A name found in neither place is logged and
      // skipped.
      if (dpd == null && (dpd = getDescriptorFromPropertyMappings(propertiesMappings, propertyName)) == null) {
        if (isLoggingError())
          logError("Can't find property named " + propertyName);
      } else {
        PropertyDescriptorWrapper prop = createPropertyDescriptorWrapper(pAssetWrapper, desc, dpd);
        if (prop != null)
          lCatDesc.addProperty(prop);
      }
    }
    List<PropertyCategoryDescriptor> categories = new ArrayList<PropertyCategoryDescriptor>();
    categories.add(lCatDesc);
    return categories;
  }

  /**
   * Returns a property mappings via {@link atg.web.viewmapping.MappedItemView#getPropertyMappings()}.
   * If an exception occurred then empty map will returned.
   *
   * @param pItemViewMapping  Mapped item view object
   * @return  Property mappings
   */
  protected Map<String, MappedPropertyView> retrievePropertiesMappings(MappedItemView pItemViewMapping) {
    // An immutable empty map is the fallback. If the lookup fails, callers can still read the map,
    // but every name is treated as unmapped.
    Map<String, MappedPropertyView> propertyMappings = Collections.emptyMap();
    try {
      propertyMappings = pItemViewMapping.getPropertyMappings();
    } catch (ItemMappingException ime) {
      if (isLoggingError())
        logError("Custom proprty mapping retrieval was failed. Synthetic properties wouldn't be applied.", ime);
    }
    return propertyMappings;
  }

  /**
   * Returns a dynamic property descriptor from the {@code pMappings}.
   *
   * @param pMappings      Mappings
   * @param pPropertyName  Needed property name
   * @return               Property descriptor from the mappings
   */
  protected DynamicPropertyDescriptor getDescriptorFromPropertyMappings(Map<String, MappedPropertyView> pMappings, 
                                                                                    String pPropertyName) {
    if (!pMappings.containsKey(pPropertyName))
      return null;
    try {
      return pMappings.get(pPropertyName).getPropertyDescriptor();
    } catch (ItemMappingException ime) {
      if (isLoggingError()) {
        String errorMsg = String.format("Can't obtain property descritor from mapping for %s property", pPropertyName);
        logError(errorMsg, ime);
      }
    }
    return null;
  }
   
  //----------------------------------------
  /**
     * Retrieves a List of wrappers for all displayable properties of the asset.
     * See method getAssetProperties(AssetWrapper, RepositoryItemDescriptor)
     * 
     */
  public List getAssetProperties(AssetWrapper pAssetWrapper)
  {
    return getAssetProperties(pAssetWrapper, null);
  }
  //----------------------------------------
  /**
     * Retrieves a List of wrappers for all displayable properties of the item descriptor.
     * @param pAssetWrapper The AssetWrapper for the in-context asset.  If null,
     * this asset is transient.
     * @param pItemDescriptor If specified, this is the item descriptor to use.
     */
  public List getAssetProperties(AssetWrapper pAssetWrapper, RepositoryItemDescriptor pItemDescriptor)
  {
    if (isLoggingDebug())
      logDebug("Get property descriptors");
    
    final List<PropertyDescriptorWrapper> lProperties =
      new ArrayList<PropertyDescriptorWrapper>();

    RepositoryItemDescriptor lItemDescriptor = pItemDescriptor;
    if (pItemDescriptor == null)
    {
      try
      {
        lItemDescriptor = ((RepositoryItem)pAssetWrapper.getAsset()).getItemDescriptor();
      }
      catch (RepositoryException e)
      {
        if (isLoggingError())
          logError(e);
      }
    }
    if (lItemDescriptor != null) 
    {
      final DynamicPropertyDescriptor[] lPropertyDescriptors = lItemDescriptor.getPropertyDescriptors();
      if (lPropertyDescriptors != null)
      {
        for (int lCounter = 0; lCounter < lPropertyDescriptors.length; lCounter++)
        {
          PropertyDescriptorWrapper prop = 
              createPropertyDescriptorWrapper(pAssetWrapper, lItemDescriptor, lPropertyDescriptors[lCounter]);
          if (prop != null)
            lProperties.add(prop);
        }
      } 
    }
    if (isLoggingDebug())
      logDebug("Finished getting property descriptors");
    return lProperties;
  }

  /**
   * Creates wrappers for the synthetic properties named in the <code>syntheticProperties</code>
   * attribute of the item view mapping. The property descriptors are taken from the property
   * mappings of the item view mapping. After the wrappers are created the filters apply
   * further as usual.
   * 
   * @param pAssetWrapper     The AssetWrapper for the in-context asset.  If null,
   *                          this asset is transient.
   * @param pItemDescriptor   If specified, this is the item descriptor to use.
   * @param pItemViewMapping  The tab view mapping used to build the tab.  This has
   *                          attributes that control inclusion or exclusion of properties
   * @return                  List of synthetic properties or empty list
   */
  protected List<PropertyDescriptorWrapper> obtainAllSyntheticProperties(final AssetWrapper pAssetWrapper,
                                                                         final RepositoryItemDescriptor pItemDescriptor,
                                                                         final MappedItemView pItemViewMapping) {
    if (pItemViewMapping == null)
      return Collections.emptyList();
    final Map lItemViewAttributes = pItemViewMapping.getAttributes();
    // Names in syntheticProperties must appear in the tab's property mappings. Names without a
    // mapping, or whose descriptor cannot be obtained, are left out of the result.
    final String lAttr = (String) lItemViewAttributes.get("syntheticProperties");
    if (lAttr == null)
      return Collections.emptyList();

    final List<PropertyDescriptorWrapper> synthProperties = new ArrayList<>();
    Map<String, MappedPropertyView> propertyMappings = retrievePropertiesMappings(pItemViewMapping);
    String[] synthPropertyNames = StringUtils.splitStringAtCharacter(lAttr, LIST_ATTR_DELIMITER);
    for (String synthPropName : synthPropertyNames) {
      DynamicPropertyDescriptor dpd = getDescriptorFromPropertyMappings(propertyMappings, synthPropName);
      if (dpd != null) {
        PropertyDescriptorWrapper prop = createPropertyDescriptorWrapper(pAssetWrapper, pItemDescriptor, dpd);
        if (prop != null)
          synthProperties.add(prop);
      }
    }
    return synthProperties;
  }

  //----------------------------------------
  /**
   * Create a PropertyDescriptor wrapper or return null.  If the item descriptor does
   * not contain the property then the property is assumed to be a synthetic property
   * and its read-only security is not checked.
   * 
   * @param pAssetWrapper     The AssetWrapper for the in-context asset.  If null,
   *                          this asset is transient.
   * @param pItemDescriptor   The item descriptor the property belongs to.
   * @param pPropertyDescriptor The property descriptor to wrap.
   * @return A property descriptor wrapper.  If the property cannot be displayed, this
   *         method will return null.
   */
  private PropertyDescriptorWrapper createPropertyDescriptorWrapper
    (AssetWrapper                 pAssetWrapper,
     RepositoryItemDescriptor     pItemDescriptor,
     DynamicPropertyDescriptor    pPropertyDescriptor)
  {
    final String lPropertyName = pPropertyDescriptor.getName();
    
    // Hidden and unreadable properties are dropped before any security check and never reach the
    // filters.
    if (pPropertyDescriptor.isHidden() || !pPropertyDescriptor.isReadable())
    {
      if (isLoggingDebug())
        logDebug("-- Skip property " + lPropertyName + 
                 " because hidden=" + pPropertyDescriptor.isHidden() + 
                 "; readable=" + pPropertyDescriptor.isReadable());
      return null;
    }

    final Object lAsset = 
          pAssetWrapper != null ?
          pAssetWrapper.getAsset() :
          null;

    // Security - skip properties that cannot be read for this user.
    if ((pAssetWrapper != null && SecurityUtils.isInvisibleProperty(pAssetWrapper, lPropertyName)) || 
        SecurityUtils.isInvisibleType(pItemDescriptor)) 
    {
      if (isLoggingDebug())
        logDebug("-- Skip property " + lPropertyName + " because user has no read access");
      return null;
    }

    // Security - if the property exists in the item descriptor, check its read-only 
    // access.
    final boolean lPropertyIsNotSynthetic = pItemDescriptor.hasProperty(lPropertyName);
    boolean lReadOnlySecured = false;
    if (pAssetWrapper != null && pAssetWrapper.getAsset() != null && lPropertyIsNotSynthetic)
    {
      // Write access is checked only when an asset exists, so properties built without one are
      // never read-only secured.
      lReadOnlySecured = SecurityUtils.isReadonlyProperty(pAssetWrapper, lPropertyName);
    }
    if (isLoggingDebug())
      logDebug("++ Add property " + lPropertyName + " (" + pPropertyDescriptor.getClass().getName() + 
               ") to base list");

    DynamicPropertyDescriptor lUnwrappedPropDesc;
    // The wrapper is unwrapped because only the underlying repository descriptor can be a
    // DerivedPropertyDescriptor; the wrapper itself would fail the check below.
    if (pPropertyDescriptor instanceof WrappedRepositoryPropertyDescriptor)
    {
      WrappedRepositoryPropertyDescriptor lWrappedRepPropDesc = 
        (WrappedRepositoryPropertyDescriptor)pPropertyDescriptor;
      lUnwrappedPropDesc = lWrappedRepPropDesc.getRepositoryPropertyDescriptor();
    }
    else
      lUnwrappedPropDesc = pPropertyDescriptor;
    
    boolean lIsOverridden;
    // Without an asset there is no item to ask, so the property is reported as not overridden.
    if (lUnwrappedPropDesc instanceof DerivedPropertyDescriptor &&
        lAsset != null)
    {
      final DerivedPropertyDescriptor lDerivedPropDesc = (DerivedPropertyDescriptor)lUnwrappedPropDesc;
      lIsOverridden = lDerivedPropDesc.isOverridden((RepositoryItem)lAsset);
    }
    else
      lIsOverridden = false;
    final String lDisplayName = ServiceUtils.getPropertyDisplayName(pPropertyDescriptor);

    int lSortPriority = 0;
    String lAttr =  (String)pPropertyDescriptor.getValue(ATTR_PROPERTY_SORT_PRIORITY);
    if (lAttr != null)
    {
      try
      {
        // An unparsable sort priority is logged, and the property keeps priority 0, the same as
        // having no attribute.
        lSortPriority = Integer.parseInt(lAttr);
      }
      catch (NumberFormatException lExc)
      {
        if (isLoggingError())
          logError(lExc);
      }
    }

    ResourceBundle lRb = pPropertyDescriptor.getLocalizedResourceBundle();
    String lBundleName = null;
    if (pPropertyDescriptor instanceof RepositoryPropertyDescriptor) {
      lBundleName = ((RepositoryPropertyDescriptor) pPropertyDescriptor).getResourceBundleName();
    }
    Locale lLocale = ServletUtil.getUserLocale();
    String lCategoryDisplayName = null;
    // The propertyCategoryResource value serves both as the bundle key for the display name and as
    // the category ID. propertyCategory is read only when it is absent. If the descriptor has no
    // bundle or the key is missing, the display name later falls back to the ID.
    String lCategoryId = (String)pPropertyDescriptor.getValue(ATTR_CATEGORY_RESOURCE);
    if (lCategoryId != null && lRb != null)
    {
      try
      {
        lCategoryDisplayName = lRb.getString(lCategoryId);
      }
      catch (java.util.MissingResourceException e)
      {
        if (isLoggingWarning())
          logWarning("Can't find category-resource named " + lCategoryId + 
                     " in bundle " + lBundleName + " for locale " +
                     lLocale.toString() + ", for property " + lPropertyName + " of asset type " +
                     pItemDescriptor.getItemDescriptorName());
      }
    }

    // Get the category name.  If none, use the Groups category, if a group property, otherwise place the property
    // into a special "anonymous" category whose display name is set to the name of the tab.
    if (lCategoryId == null)
      lCategoryId = (String)pPropertyDescriptor.getValue(ATTR_CATEGORY_NAME);
    if (lCategoryId == null)
    {
      // A property with a GroupName attribute and no category goes into the Groups category, whose
      // display name comes from GroupProperty rather than from a bundle.
      if (pPropertyDescriptor.getValue("GroupName") != null)
      {
        lCategoryId = GROUPS_CATEGORY_ID;
        lCategoryDisplayName = GroupProperty.getPropertyCategoryDisplayName();
      }
      else
      {
        lCategoryId = ANONYMOUS_CATEGORY_ID;
      }
    }
    
    // If not already set, set the category's localized display name to the category ID
    // which normally, is the same thing.
    if (lCategoryDisplayName == null)
      lCategoryDisplayName = lCategoryId;

    // Append the locale to the category display name and to the UI category ID.
    // The category ID itself stays unchanged.
    String lUiCategoryId = lCategoryId;
    String lLocaleAttr;
    lLocaleAttr = (String)pPropertyDescriptor.getValue(ATTR_LOCALE);
    // For example, category "general" with locale "fr" gets the display name "general (fr)" and
    // the UI category ID "general_fr". The category ID stays "general", so inclusion and exclusion
    // by category still match. With ignoreCategoryLocale set, all locales share one category.
    if (lLocaleAttr != null && !getIgnoreCategoryLocale())
    {
      lCategoryDisplayName = lCategoryDisplayName + 
                             " (" + lLocaleAttr + ")";
      lUiCategoryId = lUiCategoryId + "_" + lLocaleAttr;
    }

    String lPropertyDisplayName = lDisplayName;
    // For example, "Price" with sort priority 5 is shown as "Price (5)". The collation key is
    // built from this name, but the priority is compared first anyway.
    if (getIncludePriorityInDisplayNames())
      lPropertyDisplayName = lDisplayName + 
                             " (" + lSortPriority + ")";

    boolean referenceToVersionedItem = isUnversionedToVersionedReference(pItemDescriptor, pPropertyDescriptor);

    return new PropertyDescriptorWrapper(pPropertyDescriptor,
                                         lPropertyDisplayName,
                                         lSortPriority,
                                         lCategoryId,
                                         lUiCategoryId,
                                         lCategoryDisplayName,
                                         lReadOnlySecured,
                                         referenceToVersionedItem,
                                         lIsOverridden);
  }

  /**
   * Returns true only when an item of an unversioned repository refers to items of another
   * repository that is versioned. The reference may be direct, or through the foreign repository
   * mapper of a GSA repository. A property of an item in a versioned repository, or one referring
   * to its own repository, always gives false.
   */
  private boolean isUnversionedToVersionedReference(RepositoryItemDescriptor pItemDescriptor, DynamicPropertyDescriptor pPropertyDescriptor) {
    if (!(pPropertyDescriptor instanceof RepositoryPropertyDescriptor))
      return false;
    RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pPropertyDescriptor;
    Repository rep = pItemDescriptor.getRepository();
    if (rep instanceof RepositoryVersionContainer)
      return false;
    // The referenced item type comes from the property item descriptor, or failing that from the
    // component item descriptor. With neither, the property refers to no items.
    RepositoryItemDescriptor valueDesc = rpd.getPropertyItemDescriptor();
    if (valueDesc == null)
      valueDesc = rpd.getComponentItemDescriptor();
    if (valueDesc == null)
      return false;
    Repository valueRep = valueDesc.getRepository();
    if (valueRep == rep)
      return false;
    if (valueRep instanceof RepositoryVersionContainer) {
      if (isLoggingDebug())
        logDebug("Property " + rpd.getName() + " refers to versioned repository " + valueRep.getRepositoryName());
      return true;
    }
    if (!(rep instanceof GSARepository))
      return false;
    RepositoryMapper mapper = ((GSARepository)rep).getForeignRepositoryMapper();
    if (mapper == null) 
      return false;
    Map repositoryMappings = mapper.getRepositoryMappings();
    if (repositoryMappings == null) 
      return false;
    Iterator iter = repositoryMappings.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      // Each mapping entry's value names the repository actually referenced, and its key names the
      // repository it stands for. resolveName turns both names into components, and the result is
      // compared by identity. A match counts only if the key resolves to a versioned repository.
      if (resolveName((String) entry.getValue()) == valueRep) {
        Object mappedRep = resolveName((String) entry.getKey());
        if (mappedRep instanceof RepositoryVersionContainer) {
          if (isLoggingDebug())
            logDebug("Property " + rpd.getName() + " refers to production counterpart of versioned repository " + ((Repository) mappedRep).getRepositoryName());
          return true;
        }
      }        
    }
    return false;
  }                                              
  
  //----------------------------------------
  /**
     * Filter the properties in pProperties down to those that are included
     * and not excluded by the mappings.
     * 
     * @param pAssetWrapper The asset wrapper for the asset. If null, the asset is transient.
     * @param pItemDescriptor The item descriptor to use for this asset wrapper.
     * @param pProperties The list of PropertyDescriptorWrapper objects to filter.
     * @param pItemViewMapping The tab item view mapping for this asset.
     * @param pStandardItemMapping The generic item mapping for this asset.
     * @return The filtered properties, a list whose elements contain
     * PropertyDescriptorWrapper objects.
     */
  public List filterProperties(AssetWrapper             pAssetWrapper,
                               RepositoryItemDescriptor pItemDescriptor, 
                               List                     pProperties,
                               MappedItemView           pItemViewMapping,
                               MappedItem               pStandardItemMapping)
  {
    // if asked, return all properties
    if (getIncludeAllProperties())
    {
      if (isLoggingDebug())
        logDebug("Returning all properties because includeAllProperties is set");
      // The list is returned unfiltered, so the sub-type and version properties stay in and every
      // exclusion attribute is ignored.
      return pProperties;
    }

    // Without a wrapper the asset counts as not transient here, so the transient-only exclusion
    // lists are not applied.
    boolean lIsTransient = false;
    if (pAssetWrapper != null)
      lIsTransient = ((RepositoryItem)pAssetWrapper.getAsset()).isTransient();

    final Map lExcludedProps = new HashMap();
    getCommonExcludedProperties(pItemDescriptor, lIsTransient, pProperties, pStandardItemMapping, lExcludedProps);
    getExcludedProperties(lIsTransient, pProperties, pItemViewMapping, lExcludedProps);

    final Map lIncludedProps = new HashMap();
    getIncludedProperties(pProperties, pItemViewMapping, lIncludedProps);

    final Map lItemViewAttributes = pItemViewMapping.getAttributes();
    String lAttr0 = (String)lItemViewAttributes.get(ATTR_INCLUDE_NEW_PROPERTIES);
    String lAttr1 = (String)lItemViewAttributes.get(ATTR_SHOW_NEW_PROPERTIES);
    // Any value other than the exact string "false" turns the option on, so "true", "" and "FALSE"
    // all enable it.
    boolean lIncludeNew = (lAttr0 != null && !lAttr0.equals("false")) ||
                          (lAttr1 != null && !lAttr1.equals("false"));
    if (lIncludeNew)
      addNewProperties(pAssetWrapper, pProperties, pItemViewMapping, lIncludedProps, lExcludedProps);

    // If new properties are not included and none of the inclusion attributes exists, show all properties.
    boolean lIncludeAll =
      !lIncludeNew &&
      lItemViewAttributes.get(ATTR_INCLUDED_PROPERTIES) == null &&
      lItemViewAttributes.get(ATTR_SPECIFIC_PROPERTIES) == null &&
      lItemViewAttributes.get(ATTR_INCLUDED_CATEGORIES) == null &&
      lItemViewAttributes.get(ATTR_CATEGORIZED_GROUPING) == null;

    if (isLoggingDebug())
      logDebug("Processing final inclusions and exclusions; includeAll=" + lIncludeAll);
    
    List lProps = new ArrayList();
    Iterator iter = pProperties.iterator();
    while (iter.hasNext()) {
      PropertyDescriptorWrapper prop = (PropertyDescriptorWrapper) iter.next();
      final String lPropName = prop.getPropertyDescriptor().getName();

      // Exclusion is checked before inclusion, so a property named in both an exclusion and an
      // inclusion attribute is never shown.
      if (lExcludedProps.containsKey(lPropName))
      {
        if (isLoggingDebug())
          logDebug("-- Exclude " + lPropName);
        continue;
      }

      if (!lIncludeAll) {
        if (!lIncludedProps.containsKey(lPropName))
        {
          // if not found in list, don't show
          continue;
        }
      }

      if (isLoggingDebug())
        logDebug("++ Include " + lPropName);
      lProps.add(prop);
    }
    
    if (isLoggingDebug())
      logDebug("Finished processing final inclusions and exclusions");
    return lProps;
  }

  /**
   * Collects the exclusions shared by every tab of the item mapping into pExcluded. These are the
   * sub-type and version properties first, then the item mapping's exclusion attributes.
   */
  private void getCommonExcludedProperties(RepositoryItemDescriptor pItemDescriptor,
                                           boolean pIsTransient,
                                           List pProperties,
                                           MappedItem pStandardItemMapping,
                                           Map pExcluded) {
    if (isLoggingDebug())
      logDebug("Get common excluded properties");
    RepositoryItemDescriptor rawDesc = null;
    try {
      // The descriptor is unwrapped first because only the raw descriptor can be a
      // GSAItemDescriptor. If unwrapping fails, rawDesc stays null and both instanceof checks
      // below are false.
      rawDesc = Utils.unwrapItemDescriptor(pItemDescriptor);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    if (getAlwaysExcludeSubTypeProperty() &&
        rawDesc instanceof GSAItemDescriptor) {      
      RepositoryPropertyDescriptor pd = ((GSAItemDescriptor)rawDesc).getSubTypeProperty();
      if (pd != null) {
        if (isLoggingDebug())
          logDebug("-- Exclude sub-type property " + pd.getName());
        pExcluded.put(pd.getName(), null);
      }
    }
    if (getAlwaysExcludeVersionProperty() &&
        rawDesc instanceof GSAItemDescriptor) {      
      RepositoryPropertyDescriptor pd = ((GSAItemDescriptor)rawDesc).getVersionProperty();
      if (pd != null) {
        if (isLoggingDebug())
          logDebug("-- Exclude version property " + pd.getName());
        pExcluded.put(pd.getName(), null);
      }
    }

    // if the tab has an excluded properties attribute at the <itemMapping> level of the itemdescriptor mapping, exclude those properties
    try
    {
      AttributeValue lAttrVal;
      // Item mapping attributes hold AttributeValue objects, whereas item view mapping attributes
      // are read as plain Strings.
      lAttrVal = pStandardItemMapping.getAttributes().get(ATTR_EXCLUDED_PROPERTIES);
      if (lAttrVal != null)
      {
        if (isLoggingDebug())
          logDebug("-- excludedProperties=" + lAttrVal.getValue());
        processPropertyListAttribute(lAttrVal.getValue(), pExcluded);
      }

      // The transient-only lists are read only for a transient asset; the other two lists always
      // apply.
      if (pIsTransient)
      {
        lAttrVal = pStandardItemMapping.getAttributes().get(ATTR_EXCLUDED_TRANSIENT_PROPERTIES);
        if (lAttrVal != null)
        {
          if (isLoggingDebug())
            logDebug("-- excludedTransientProperties=" + lAttrVal.getValue());
          processPropertyListAttribute(lAttrVal.getValue(), pExcluded);
        }
      }

      lAttrVal = pStandardItemMapping.getAttributes().get(ATTR_EXCLUDED_CATEGORIES);
      if (lAttrVal != null)
      {
        if (isLoggingDebug())
          logDebug("-- excludedCategories=" + lAttrVal.getValue());
        processCategoryListAttribute(lAttrVal.getValue(), pExcluded, pProperties);
      }

      if (pIsTransient)
      {
        lAttrVal = pStandardItemMapping.getAttributes().get(ATTR_EXCLUDED_TRANSIENT_CATEGORIES);
        if (lAttrVal != null)
        {
          if (isLoggingDebug())
            logDebug("-- excludedTransientCategories=" + lAttrVal.getValue());
          processCategoryListAttribute(lAttrVal.getValue(), pExcluded, pProperties);
        }
      }
    }
    catch (ItemMappingException e)
    {
      // If the item mapping attributes cannot be read, its exclusions are skipped, but the
      // sub-type and version exclusions already added stay in effect.
      if (isLoggingError())
        logError(e);
    }
    if (isLoggingDebug())
      logDebug("Finished getting common excluded properties");
  }
  
  /**
   * Adds to pIncluded every property that no other tab of the same item mapping includes or
   * excludes. Failure to read the item mapping leaves pIncluded unchanged.
   */
  private void addNewProperties(AssetWrapper pAssetWrapper, 
                                List pProperties, 
                                MappedItemView pItemViewMapping, 
                                Map pIncluded, 
                                Map pExcluded) {
    if (isLoggingDebug())
      logDebug("Adding new properties");
    try {
      // The other tabs' inclusions and exclusions go into copies. They only decide which
      // properties count as new and never become part of this tab's own include or exclude sets;
      // only pIncluded is changed.
      Map lIncludedProps = new HashMap(pIncluded);
      Map lExcludedProps = new HashMap(pExcluded);
      boolean lIsTransient = false;
      if (pAssetWrapper != null)
        lIsTransient = ((RepositoryItem)pAssetWrapper.getAsset()).isTransient();
      Iterator iter = pItemViewMapping.getItemMapping().getViewMappings().iterator();
      while (iter.hasNext()) {
        MappedItemView view = (MappedItemView) iter.next();
        // Tabs are compared by identity. This tab's own attributes are already in the copied maps.
        if (view != pItemViewMapping) {
          getExcludedProperties(lIsTransient, pProperties, view, lExcludedProps);
          getIncludedProperties(pProperties, view, lIncludedProps);
        }
      }
      iter = pProperties.iterator();
      while (iter.hasNext()) {
        PropertyDescriptorWrapper prop = (PropertyDescriptorWrapper) iter.next();        
        final String lPropName = prop.getPropertyDescriptor().getName();
        // A property counts as new only if no tab of the item mapping includes or excludes it. It
        // must also not be excluded by the item mapping or be the sub-type or version property,
        // since those names are in pExcluded too.
        if (!lIncludedProps.containsKey(lPropName) && !lExcludedProps.containsKey(lPropName)) {
          if (isLoggingDebug())
            logDebug("++ Adding new property " + lPropName);
          pIncluded.put(lPropName, null);
        } else if (isLoggingDebug())
          logDebug("-- Property " + lPropName + " is already included or excluded");
      }
    } catch (ItemMappingException e) {
      if (isLoggingError())
        logError(e);
    }
    if (isLoggingDebug())
      logDebug("Finished adding new properties");
  }

  /**
   * Adds one tab's exclusion lists to pExcluded. Absent attributes are null and are skipped by the
   * process methods.
   */
  private void getExcludedProperties(boolean pIsTransient, 
                                     List pProperties, 
                                     MappedItemView pItemViewMapping, 
                                     Map pExcluded) {
    if (isLoggingDebug())
      logDebug("Get excluded properties for itemViewMapping \"" + pItemViewMapping.getName() + "\"");
    // If the item view mapping has an exclusion attribute, process it.
    final Map lItemViewAttributes = pItemViewMapping.getAttributes();
    String lAttr;
    lAttr = (String)lItemViewAttributes.get(ATTR_EXCLUDED_PROPERTIES);
    if (isLoggingDebug())
      logDebug("-- " + ATTR_EXCLUDED_PROPERTIES + "=" + lAttr);
    processPropertyListAttribute(lAttr, pExcluded);

    // If creating a new (transient) asset, and the item view mapping has a
    // transient exclusion attribute, process it.
    if (pIsTransient)
    {
      lAttr = (String)lItemViewAttributes.get(ATTR_EXCLUDED_TRANSIENT_PROPERTIES);
      if (isLoggingDebug())
        logDebug("-- " + ATTR_EXCLUDED_TRANSIENT_PROPERTIES + "=" + lAttr);
      processPropertyListAttribute(lAttr, pExcluded);
    }

    // If the item view mapping has an exclusion category attribute, process it.
    lAttr = (String)lItemViewAttributes.get(ATTR_EXCLUDED_CATEGORIES);
    if (isLoggingDebug())
      logDebug("-- " + ATTR_EXCLUDED_CATEGORIES + "=" + lAttr);
    processCategoryListAttribute(lAttr, pExcluded, pProperties);

    // If creating a new (transient) asset, and the item view mapping has a
    // transient exclusion category attribute, process it.
    if (pIsTransient)
    {
      lAttr = (String)lItemViewAttributes.get(ATTR_EXCLUDED_TRANSIENT_CATEGORIES);
      if (isLoggingDebug())
        logDebug("-- " + ATTR_EXCLUDED_TRANSIENT_CATEGORIES + "=" + lAttr);
      processCategoryListAttribute(lAttr, pExcluded, pProperties);
    } 
    if (isLoggingDebug())
      logDebug("Finished getting excluded properties");
  }

  private void getIncludedProperties(List pProperties, 
                                     MappedItemView pItemViewMapping, 
                                     Map pIncluded) {
    if (isLoggingDebug())
      logDebug("Get included properties for itemViewMapping \"" + pItemViewMapping.getName() + "\"");
    // Get included properties and categories
    final Map lItemViewAttributes = pItemViewMapping.getAttributes();
    String lAttr;
    lAttr = (String)lItemViewAttributes.get(ATTR_INCLUDED_PROPERTIES);
    // specificProperties is an alternative name, read only when includedProperties is absent.
    // Likewise categorizedGrouping is read only when includedCategories is absent.
    if (lAttr == null)
      lAttr = (String)lItemViewAttributes.get(ATTR_SPECIFIC_PROPERTIES);
    if (isLoggingDebug())
      logDebug("-- " + ATTR_INCLUDED_PROPERTIES + "=" + lAttr);
    processPropertyListAttribute(lAttr, pIncluded);

    lAttr = (String)lItemViewAttributes.get(ATTR_INCLUDED_CATEGORIES);
    if (lAttr == null)
      lAttr = (String)lItemViewAttributes.get(ATTR_CATEGORIZED_GROUPING);
    if (isLoggingDebug())
      logDebug("-- " + ATTR_INCLUDED_CATEGORIES + "=" + lAttr);
    processCategoryListAttribute(lAttr, pIncluded, pProperties);
    if (isLoggingDebug())
      logDebug("Finished getting included properties");
  }
  
  //----------------------------------------
  /**
     * Process a list attribute (e.g. not category list), putting the property
     * names from the comma-separated attribute list into the map.
     * 
     * @param pAttribute The attribute list, may be null.  If null, nothing is done.
     * @param pPropertyNameMap Is the map to place the property names into, each
     * with a null value.
     */
  private void processPropertyListAttribute(String pAttribute, Map pPropertyNameMap) 
  {
    if (pAttribute == null)
      return;
    
    String[] lProperties = 
      StringUtils.splitStringAtCharacter(pAttribute, LIST_ATTR_DELIMITER);
    for (int lCounter = 0; lCounter < lProperties.length; lCounter++)
      pPropertyNameMap.put(lProperties[lCounter], null);
  }

  //----------------------------------------
  /**
     * Process a list of category names as an attribute, putting the property
     * names from that category into the map.
     * 
     * @param pAttribute The attribute list, may be null.  If null, nothing is done.
     * @param pPropertyNameMap Is the map to place the property names into, each
     * with a null value.
     * @param pProperties The list of properties.
     */
  private void processCategoryListAttribute(String pAttribute, 
                                            Map pPropertyNameMap,
                                            List pProperties
                                            )
  {
    if (pAttribute == null)
      return;

    String[] lCategories = 
      StringUtils.splitStringAtCharacter(pAttribute, LIST_ATTR_DELIMITER);
    Map lCategoryMap = new HashMap();
    for (int lCounter = 0; lCounter < lCategories.length; lCounter++)
      lCategoryMap.put(lCategories[lCounter], null);

    // now find all properties that are in a category and put them in the map too
    Iterator iter = pProperties.iterator();
    while (iter.hasNext()) {
      PropertyDescriptorWrapper desc = (PropertyDescriptorWrapper)iter.next();
      // Matching uses the category ID, not the UI category ID, so one listed category covers every
      // locale variant. Only properties already in pProperties can be matched, which is why
      // category lists are resolved against the wrapper list.
      if (lCategoryMap.containsKey(desc.getCategoryId()))
      {
        if (isLoggingDebug())
          logDebug("-- found property " + desc.getPropertyDescriptor().getName() + 
                   " from category " + desc.getCategoryId());
        pPropertyNameMap.put(desc.getPropertyDescriptor().getName(), null);
      }
    }
  }
  
  //----------------------------------------
  /**
     * See method categorizeProperties(RepositoryItemDescriptor, List, MappedItemView)
     * 
     */
  public List categorizeProperties(AssetWrapper               pAssetWrapper, 
                                   List                       pProperties, 
                                   MappedItemView             pItemViewMapping)
  {
    RepositoryItemDescriptor lItemDescriptor = null;
    try
    {
      lItemDescriptor = ((RepositoryItem)pAssetWrapper.getAsset()).getItemDescriptor();
    }
    catch (RepositoryException e)
    {
      if (isLoggingError())
        logError(e);
    }
    return categorizeProperties(lItemDescriptor, pProperties, pItemViewMapping);
  }

  //----------------------------------------
  /**
   * Group the properties into categories, one PropertyCategoryDescriptor for each
   * UI category ID, containing the PropertyDescriptorWrapper objects that make up
   * the category.
   * 
   * @param pItemDescriptor The item descriptor to use for the properties.
   * @param pProperties is the list of properties to categorize.
   * @param pItemViewMapping is the Tab's ItemViewMapping
   * 
   * @return an unsorted List of PropertyCategoryDescriptor objects. This includes
   * any Groups and synthetic property categories.
   */
  public List categorizeProperties(RepositoryItemDescriptor   pItemDescriptor, 
                                   List                       pProperties, 
                                   MappedItemView             pItemViewMapping)
  {
    Map lCategoryMap = new HashMap();

    // For each property in the list of properties, use the UI category ID to
    // key an entry in a map.  The entry links the category with the properties
    // that fall into that category.
    Iterator iter = pProperties.iterator();
    while (iter.hasNext())
    {
      PropertyDescriptorWrapper prop = (PropertyDescriptorWrapper) iter.next();
      // Categories are keyed by the UI category ID, not the category ID. A category "general"
      // holding properties with locales "fr" and "de" therefore becomes two descriptors,
      // "general_fr" and "general_de". Each descriptor takes its ID, display name and priority
      // from the first property seen for that key.
      String lUiCategoryId = prop.getUiCategoryId();

      PropertyCategoryDescriptor lCatDesc = 
        (PropertyCategoryDescriptor)lCategoryMap.get(lUiCategoryId);
      if (lCatDesc == null)
      {
        lCatDesc =
          createPropertyCategoryDescriptor(prop.getCategoryId(), 
            prop.getCategoryDisplayName(),
            pItemDescriptor,
            pItemViewMapping, 
            prop.getPropertyDescriptor());
        lCategoryMap.put(lUiCategoryId, lCatDesc);
      }
      lCatDesc.addProperty(prop);

      // Based on whether the category is special (uncategorized) or not,
      // adjust the required properties so they appear first.
      if (prop.getCategoryId().equals(ANONYMOUS_CATEGORY_ID))
      {
        // The uncategorized category is moved to the top whenever one of its properties is
        // required or preferred. Once set to Integer.MIN_VALUE, no later property raises the
        // priority again.
        if (getRequiredUncategorizedGroupFirst()) {
          DynamicPropertyDescriptor dpd = prop.getPropertyDescriptor();
          if (dpd.isRequired() || dpd.isPreferred())
          {
            // required or preferred properties in anon category get lowest priority possible
            // to force them all to the top
            lCatDesc.setPriority(Integer.MIN_VALUE);
          }
        }
      }
      else
      {
        // for any other cats that have required fields, adjust the certain prioroty of the
        // category to ensure it appears at the top, if the developer failed to hard code a
        // particular priority.
        if (getRequiredCategoriesFirst())
        {
          DynamicPropertyDescriptor dpd = prop.getPropertyDescriptor();
          // Only categories whose priority did not come from an ID + "Priority" attribute are
          // moved to the top, so an explicit priority always wins. A priority taken from
          // synthPropertyCategoryPriority does not set that flag, so such a category can still be
          // moved.
          if ((dpd.isRequired() || dpd.isPreferred()) && (!lCatDesc.getUsesPriorityAttribute())) 
          {
            // if we have any required properties, then set the priority
            // so the category will appear at the top.
            lCatDesc.setPriority(Integer.MIN_VALUE);
          }
        }
      }
    }
    // HashMap iteration order is unspecified, so this list has no meaningful order until
    // sortCategories runs.
    ArrayList categories = new ArrayList();
    iter = lCategoryMap.entrySet().iterator();
    while (iter.hasNext()) {
      categories.add(((Map.Entry)iter.next()).getValue());
    }
    return categories;
  }

  //----------------------------------------
  public PropertyCategoryDescriptor
    createPropertyCategoryDescriptor(String lId, 
                                     String lDisplayName, 
                                     DynamicBeanInfo pBeanInfo, 
                                     MappedItemView pItemViewMapping,
                                     DynamicPropertyDescriptor pPropertyDesc)
  {
    // Figure out the category's priority.  If we have an official category name,
    // then search the the item-descriptor hierarchy for the category's priority.
    // if not, it's one of the distinguished categories, set by the system explicitly.
     int lCatPriority = DEFAULT_CATEGORY_PRIORITY;
     boolean lUsesPriorityAttribute = false;
    // The Groups and anonymous IDs get fixed priorities near Integer.MAX_VALUE, so they sort after
    // any ordinary category. lId must not be null.
    if (lId.equals(GROUPS_CATEGORY_ID))
    {
      lCatPriority = GROUPS_CATEGORY_PRIORITY;
    }
    else if (lId.equals(ANONYMOUS_CATEGORY_ID))
    {
      lCatPriority = ANONYMOUS_CATEGORY_PRIORITY;
      // For the anonymous category the passed display name is replaced by the tab's name. Any
      // locale suffix added to it is therefore dropped, and all anonymous variants show the same
      // name.
      lDisplayName = getItemViewMappingDisplayName(pItemViewMapping);
    }
    else if (pPropertyDesc != null && pPropertyDesc.getValue("synthPropertyCategoryPriority") != null) {     
    	// The synthPropertyCategoryPriority value is cast directly, so it must be an Integer
    	// object, unlike the String ID + "Priority" attributes.
    	lCatPriority = (Integer) pPropertyDesc.getValue("synthPropertyCategoryPriority");
    }
    else
    {
      final String lAttributeName = lId + PRIORITY_SUFFIX;
      String lPriorityString = null;
      DynamicBeanInfo lItemDescriptor = pBeanInfo;

      // Search the item-descriptor hierarchy for the category's priority.
      while (lItemDescriptor != null && lPriorityString == null)
      {
        lPriorityString =
          (String)lItemDescriptor.getBeanDescriptor().getValue(lAttributeName);
        if (lPriorityString == null)
        {
          if (lItemDescriptor instanceof RepositoryItemDescriptorContainer)
            lItemDescriptor =
              ((RepositoryItemDescriptorContainer)lItemDescriptor).
                getParentItemDescriptor();
          else
            lItemDescriptor = null;
        }
      }
      try
      {
        // Only a parsed attribute sets lUsesPriorityAttribute. A missing or unparsable value keeps
        // DEFAULT_CATEGORY_PRIORITY of 100, and a required property can still move the category to
        // the top.
        if (lPriorityString != null) {
          lCatPriority = Integer.parseInt(lPriorityString);
          lUsesPriorityAttribute = true;
        }
      }
      catch (NumberFormatException nfe)
      {
        if (isLoggingError())
          logError(nfe);
      }
      
      // If lPriorityString is null, then we didn't find a priority.
    }

    if (getIncludePriorityInDisplayNames())
      lDisplayName = lDisplayName + " (" + lCatPriority + ")";
    return new PropertyCategoryDescriptor(lId, lDisplayName, lCatPriority, lUsesPriorityAttribute);
  }

  /**
   * Figure out what the actual name of the tab is, localized, if necessary from the tab view mapping
   * definition.
   */
  private String getItemViewMappingDisplayName(MappedItemView pItemViewMapping)
  {
    String lDisplayName = null;
    
    // Get the raw name; without one there is nothing to localize.
    String lDisplayNameResource = pItemViewMapping.getDisplayName();
    // A tab without a display name gives an empty category name rather than null.
    if (lDisplayNameResource == null)
      return "";
    
    // Get bundle name...
    String lBundleName = pItemViewMapping.getAttributes().get(ATTR_RESOURCE_BUNDLE);
    // The tab's own resourceBundle attribute takes precedence. The item mapping's bundle is used
    // only when the tab has none.
    if (lBundleName == null)
    {
      try
      {
        AttributeValue lAttrVal = pItemViewMapping.getItemMapping().getAttributes().get(ATTR_RESOURCE_BUNDLE);
        if (lAttrVal != null)
          lBundleName = lAttrVal.getValue();
      }
      catch (ItemMappingException e)
      {
        if (isLoggingError())
          logError(e);
      }
    }

    // With a bundle, the display name is treated as a key. If the bundle or the key cannot be
    // found, null is returned rather than the raw name.
    if (lBundleName != null)
    {
      // The display name is a resource key; look it up in the bundle.
      ResourceBundle lRb = null;
      Locale lLocale = ServletUtil.getUserLocale();
      try
      {
        lRb = ResourceUtils.getBundle(lBundleName, lLocale);
      }
      catch (java.util.MissingResourceException e)
      {
        if (isLoggingWarning())
          logWarning("Can't find resource bundle " + lBundleName + " for locale " + lLocale.toString() +
                     " for itemViewMapping " + pItemViewMapping.getName());
      }
     try
      {
        if (lRb != null)
          lDisplayName = lRb.getString(lDisplayNameResource);
      }
      catch (java.util.MissingResourceException e)
      {
        if (isLoggingWarning())
          logWarning("Can't find display name resource named " + lDisplayNameResource +
                     " in bundle " + lBundleName + " for locale " + lLocale.toString() + " for itemViewMapping "+
                      pItemViewMapping.getName());
      }
    }
    else
    {
      // Without a bundle the display name is used as is.
      lDisplayName = lDisplayNameResource;
    }
    return lDisplayName;
  }

  //----------------------------------------
  /**
     * Sort the properties within the categories, and then sort the categories.
     * 
     * @param pCategories the List of PropertyCategoryDescriptor objects
     * @return a sorted List of PropertyCategoryDescriptor objects
     */
  public List sortCategories(List pCategories)
  {
    // Categories are sorted first, then each category's property list is sorted in place. Both
    // sorts use the compareTo methods below, and the input list itself is changed and returned.
    Collections.sort(pCategories);
    Iterator iter = pCategories.iterator();
    while(iter.hasNext()) {
      PropertyCategoryDescriptor category = (PropertyCategoryDescriptor)iter.next();
      Collections.sort(category.getProperties());
    }
    return pCategories;
  }

  //---------------------------------------------------------------------
  // inner classes 
  //---------------------------------------------------------------------

  //-------------------------------------
  public static class PropertyCategoryDescriptor implements Comparable
  {
    private CollationKey mCollationKey;
    private String mCategoryId;
    private String mDisplayName;
    private boolean mUsesPriorityAttribute;
    private int mPriority;
    
    public PropertyCategoryDescriptor(String pCategoryId, String pDisplayName, int pPriority, boolean pUsesPriorityAttribute)
    {
      mCategoryId = pCategoryId;
      mDisplayName = pDisplayName;
      mPriority = pPriority;
      mUsesPriorityAttribute = pUsesPriorityAttribute;
      // The collation key is fixed at construction. Changing the priority later affects sorting,
      // but the display name used for ties never changes.
      mCollationKey = COLLATOR.getCollationKey(pDisplayName);
    }

    public String getCategoryId() { return mCategoryId; }
    public String getDisplayName() { return mDisplayName; }
    public boolean getUsesPriorityAttribute() { return mUsesPriorityAttribute; }
    public void setPriority(int pPriority) { mPriority = pPriority; }
    public int getPriority() { return mPriority; }
    
    /**
     * Properties stay in insertion order until sortCategories sorts this list in place.
     */
    private List mProperties = new ArrayList();
    public List getProperties() { return mProperties; }
    public void addProperty(PropertyDescriptorWrapper pProperty)
    {
      mProperties.add(pProperty);
    }

    public int compareTo(Object o)
    {
      final PropertyCategoryDescriptor lOther = (PropertyCategoryDescriptor)o;
      // Priorities are compared with < and > rather than by subtraction, so the Integer.MIN_VALUE
      // given to required categories cannot overflow. Lower sorts first: a required category at
      // Integer.MIN_VALUE, then explicit priorities such as the default 100, then the anonymous
      // category at Integer.MAX_VALUE - 2, and last Groups at Integer.MAX_VALUE - 1. Equal
      // priorities fall back to the collated display name.
      if (getPriority() < lOther.getPriority())
        return -1;
      else if (getPriority() > lOther.getPriority())
        return 1;
      else
        return mCollationKey.compareTo(lOther.mCollationKey);
    }
  }

  //-------------------------------------
  /**
   * An adapter class for wrapping information with application-sensitive PropertyDescriptor attributes
   * managed by this class.
   */
  public static class PropertyDescriptorWrapper
    implements Comparable
  {
    private CollationKey mCollationKey;
    private String mCategoryDisplayName;
    private String mCategoryId;
    private String mDisplayName;
    private boolean mOverridden;
    private int mPriority;
    private DynamicPropertyDescriptor mPropertyDescriptor;
    private boolean mReadOnlySecured;
    private boolean mReferenceToVersionedItem;
    private String mUiCategoryItd;

    public PropertyDescriptorWrapper(DynamicPropertyDescriptor pPropertyDescriptor,
                                     String pDisplayName,
                                     int pPriority,
                                     String pCategoryId,
                                     String pUiCategoryId,
                                     String pCategoryDisplayName,
                                     boolean pReadOnlySecured,
                                     boolean pReferenceToVersionedItem,
                                     boolean pOverridden)
    {
      mPropertyDescriptor = pPropertyDescriptor;
      mDisplayName = pDisplayName;
      mPriority = pPriority;
      mCategoryId = pCategoryId;
      mUiCategoryItd = pUiCategoryId;
      mCategoryDisplayName = pCategoryDisplayName;
      mReadOnlySecured = pReadOnlySecured;
      mReferenceToVersionedItem = pReferenceToVersionedItem;
      mOverridden = pOverridden;
      // The key is computed once from the display name, which may already carry the priority
      // suffix.
      mCollationKey = COLLATOR.getCollationKey(pDisplayName);
    }

    public String getCategoryDisplayName() { return mCategoryDisplayName; }
    public String getCategoryId() { return mCategoryId; }
    public String getDisplayName() { return mDisplayName; }
    public boolean getOverridden() { return mOverridden; }
    public int getPriority() { return mPriority; }
    public DynamicPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }
    public boolean getReadOnlySecured() { return mReadOnlySecured; }
    public boolean getReferenceToVersionedItem() { return mReferenceToVersionedItem; }
    public String getUiCategoryId() { return mUiCategoryItd; }

    public int compareTo(Object o)
    {
      final PropertyDescriptorWrapper lOther = (PropertyDescriptorWrapper)o;
      // Lower propertySortPriority sorts first, and properties without the attribute count as 0.
      // Ties fall back to the collated display name.
      if (getPriority() < lOther.getPriority())
        return -1;
      else if (getPriority() > lOther.getPriority())
        return 1;
      else
        return mCollationKey.compareTo(lOther.mCollationKey);
    }
  }
}
