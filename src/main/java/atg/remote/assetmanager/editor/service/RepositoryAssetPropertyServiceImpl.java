package atg.remote.assetmanager.editor.service;

import atg.adapter.composite.CompositeItemDescriptor;
import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.StringEnumPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.LocaleTools;
import atg.core.i18n.SimpleI18NService;
import atg.core.util.ArrayIterator;
import atg.core.util.FastContainsArrayList;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteManager;
import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.PropertyMirrorList;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.CollectionPropertyState;
import atg.remote.assetmanager.editor.model.EnumCollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.EnumPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.ReferenceCollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.ReferencePropertyDescriptorState;
import atg.remote.assetmanager.editor.model.ReferencePropertyState;
import atg.remote.assetmanager.editor.service.validators.CircularReferenceValidator;
import atg.remote.assetmanager.transfer.service.TransferUtils;
import atg.repository.EnumeratedPropertyDescriptor;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.targeting.rules.AndRuleTree;
import atg.targeting.rules.ComparisonRuleTree;
import atg.targeting.rules.ConstantRuleNode;
import atg.targeting.rules.RuleException;
import atg.targeting.rules.RuleNode;
import atg.targeting.rules.RuleSet;
import atg.targeting.rules.RuleTree;
import atg.targeting.rules.TargetRuleNode;
import atg.web.collection.CollectionUtils;
import atg.web.service.IconRegistry;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;
import atg.web.viewmapping.MappedSyntheticPropertyView;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.transaction.TransactionManager;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Property service for repository assets.
 * 
 * The createPropertyState method handles retrieving and caching repository
 * item collection properties. Each entry in a collection is returned as a map
 * whose keys are the sub-property name or the property name of each column.
 */
public class RepositoryAssetPropertyServiceImpl extends GenericService
  implements RepositoryAssetPropertyService
{

    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetPropertyServiceImpl.java#6 $$Change: 1190177 $";
    //-------------------------------------

    static NameResolver sNameResolver = null;
    
    /**
     * Shared converter that performDefaultConversion uses for every value convertValue does not
     * handle itself.
     */
    final static DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;
    
    /** Default Page size */
    public static final int DEFAULT_PAGE_SIZE = 100;

    /** Name of attribute for setting page size. */
    public static final String PAGE_SIZE_ATTR = "pageSize";

    /**
     * Name of attribute specifying whether reordering of items in a collection
     * property is allowed.
     */
    public static final String ALLOW_REORDER_ATTR = "allowReorder";

    /**
     * Name of attribute specifying whether an unordered collection property
     * should be sorted when it is retrieved from the repository.
     */
    public static final String SHOULD_SORT_SETS_ATTR = "shouldSortSets";

    /** The name of the property view attribute containing a list of sub properties to be displayed as table columns. */
    public static final String SUB_PROPERTY_COLUMNS_ATTR = "subPropertyColumns";

    /** The name of the property view attribute containing the name of the resource bundle used for
     * string resources for the property view (also used to localize the displayName attribute)
     */
    public static final String RESOURCE_BUNDLE_ATTR = "resourceBundle";

    /** The name of the property view attribute containing the format string for non-float decimals.
     *  Example: ###,##0.00
     */
    public static final String DECIMAL_FORMAT_PATTERN = "pattern";

    /** The name of the property view attribute containing the format string for float decimals.
     * Example: {0,number,0.0}
     */
    public static final String FLOAT_FORMAT_PATTERN = "floatPattern";

    /** The name of the property view attribute indicating whether a property is required in the UI. */
    public static final String REQUIRED_ATTR = "required";

    /** The name of the property view attribute indicating if a list of enums should be sorted.
     * The value should be either 'true' or 'false'.
     */
    public static final String SORTED_ATTR = "sorted";

    /** The name of the property view attribute containing the property on sub-items by which sets should be sorted. */
    public static final String SORT_PROPERTY_ATTR = "sortProperty";
    
    /** The string value of the property view attribute indicating true. */
    public static final String TRUE_ATTR_VALUE = "true";
    
    /**  Name of the attribute that specifies whether Work Assets permission check should be applied to child 
        * assets of a property included in a work asset. */
    public static final String CHECK_CHILD_ITEMS_SECURITY_ATTR = "uiCheckChildItemsSecurity";

    /** The name of the sub-property that represents the asset's display name, used to select it from a
     * collection.
     */
    public static final String DISPLAY_NAME_PROPERTY_NAME = "$displayName";
    
    /** The prefix of the name of the column attributes for the column showing the order of elements in the collection. */
    public static final String ORDER_COLUMN_PREFIX = "$order";

    /** The prefix of the name of the column attributes for the column showing the keys of a Map collection. */
    public static final String KEY_COLUMN_PREFIX = "$key";

    /** The prefix of the name of the column attributes for the column showing the values of a collection. */
    public static final String VALUE_COLUMN_PREFIX = "$value";
    
    /** The suffix of the name of the column attributes for showing localized headers. */
    public static final String HEADER_TEXT_SUFFIX = "ColumnHeaderText";
    
    /** The suffix of the name of the column attributes for showing sub-property localized keys. */
    public static final String KEY_SUFFIX = "Key";
    
    /** The suffix of the name of the column attributes for showing sub-property column component class name. */
    public static final String COLUMN_COMPONENT_SUFFIX = "ColumnComponent";
    
    /** The suffix of the name of the column attributes for showing sub-property localized "null value" text. */
    public static final String NULL_VALUE_TEXT_SUFFIX = "NullValueText";
  
    /** The name of the attribute specifying the type for string id properties and collections. 
     * This provides the string form of the repository item destination for the property. It may either
     * contain the name of item descriptor if it is defined in the same repository or a repository path, followed by ":",
     * followed by an item descriptor name if it is defined in a different repository.
     */
    public static final String ATTR_UI_STRING_ID_TYPE = "uiStringIdType";

    /**
     * Request parameter name for the security access level applied to an asset.
     */
    public static final String SECURITY_ACCESS_LEVEL_PARAM = "access";

    /** Name of the sub-property column that shows the display name of the item type. */
  public static final String PROPERTY_TYPE ="type";

  /**
   * Property view attribute for the localized display name. A "displayNameResourceKey" attribute
   * together with "resourceBundle" selects a bundle entry. Otherwise the value of this attribute
   * is used, and failing that the descriptor's display name.
   */
  public static final String DISPLAY_NAME_RESOURCE="displayNameResource";

    private String mDateFormatString;

    /**
     * Gets the format string for dates.
     * @beaninfo
     *   description: This will be used to format dates for
     *   display to the user. This is the method to call to get the format
     *   string used to format dates.
     * @return
     *   A string of the format of the dates
     */
    public String getDateFormatString() {
        // A blank configured value falls back to the default pattern, which is then stored, so
        // setting an empty string is the same as leaving the property unset. The default gives a
        // date, a 12-hour time and an AM/PM marker.
        if (StringUtils.isBlank(mDateFormatString)) {
            mDateFormatString = "yyyy-MM-dd h:mm a";
        }
        return mDateFormatString;
    }

    /**
     * Sets the date format string to use. this is the method call to set the format
     * string for the dates
     * @beaninfo
     *   description: This will be used to format dates for
     *   display to the user. This is the method to call to set the format
     *   string used to format dates.
     * @param pDateFormatString
     *   A string of the format of the dates
     */
    public void setDateFormatString(String pDateFormatString) {
        this.mDateFormatString = pDateFormatString;
    }

  private IconRegistry mIconRegistry = null;

    /** The SiteManager instance. */
    private SiteManager mSiteManager;

    /** The CircularReferenceValidator instance for validating circular reference on property changes */
    private CircularReferenceValidator mCRValidator;
    
  /**
   * Returns the IconRegistry.
   * 
   * @return the mIconRegistry
   * @beaninfo description: the icon registry.
   * @see IconRegistry
   */
  public IconRegistry getIconRegistry() {
    return mIconRegistry;
  }

  /**
   * Sets the IconRegistry.
   * 
   * @param pIconRegistry
   *          the mIconRegistry to set
   */
  public void setIconRegistry(IconRegistry pIconRegistry) {
    mIconRegistry = pIconRegistry;
  }

    /**
     * Sets the SiteManager instance.
     */
    public void setSiteManager(SiteManager pSiteManager) {
        mSiteManager = pSiteManager;
    }
    
    /**
     * Gets the SiteManager instance.
     */
    public SiteManager getSiteManager() {
        return mSiteManager;
    }
    
    /**
     * Sets the CircularReferenceValidator
     */
    public void setCircularReferenceValidator(CircularReferenceValidator pCRValidator) {
        mCRValidator = pCRValidator;
    }
    
    /**
     * Gets the CircularReferenceValidator
     */
    public CircularReferenceValidator getCircularReferenceValidator() {
        return mCRValidator;
    }
    
    /**
     * Read only by clearCollectionPropertyValues and setCollectionPropertyUpdateValue. It takes
     * effect only together with a collection whose GSA descriptor sets uiCheckChildItemsSecurity
     * to "true".
     */
    private boolean mCheckIndividualChildItemSecurity = false;
    
    /**
     * Sets whether security should be checked on each child item included in a work asset.  Default is to only
     * check the parent item.
     */
    public void setCheckIndividualChildItemSecurity(boolean pCheck) {
        mCheckIndividualChildItemSecurity = pCheck;
    }

    /**
     * Gets whether security should be checked on each child item included in a work asset.  Default is to only
     * check the parent item.
     */
    public boolean getCheckIndividualChildItemSecurity() {
        return mCheckIndividualChildItemSecurity;
    }


    /**
     * When this property is set to true, the service checks if there are 
     * no self-references (property value references the item, being updated).
     * The default value for this property is true.
     */
    private boolean mCheckSelfReferences = true;
    
    /**
     * Sets whether this service should check the self references 
     */
    public void setCheckSelfReferences(boolean pCheck) {
        mCheckSelfReferences = pCheck;
    }
    
    /**
     * Gets whether this service should should check the self references
     */
    public boolean getCheckSelfReferences() {
        return mCheckSelfReferences;
    }

    private LocaleTools mLocaleTools = null;

    /** Set Locale Tools service. */
    public void setLocaleTools(LocaleTools pLocaleTools) {
        mLocaleTools = pLocaleTools;
    }

    /** Get Locale Tools service. */
    public LocaleTools getLocaleTools() {
        return mLocaleTools;
    }
    
  
   /**
    * When true, reference states and collection rows carry an extra "access" entry holding the
    * highest access right the user has on the referenced item.
    */
   private boolean mAddSecurityAccessParam = false;
  
    /**
     * Set if the property asset editor widgets should set the "access" request
     * param with the security access level applied to the item/asset.
     * 
     * @param pAddSecurityAccessParam
     *            true if the parameter should be set, false if it should not
     */
    public void setAddSecurityAccessParam(boolean pAddSecurityAccessParam) {
        mAddSecurityAccessParam = pAddSecurityAccessParam;
    }

    /**
     * @return true if the property asset editor widgets should set the "access"
     *         request param with the security access level applied to the
     *         item/asset, false if it should not
     */
    public boolean isAddSecurityAccessParam() {
        return mAddSecurityAccessParam;
    }

    
  /**
   * The type id to be used to prioritize item types in dropdowns used to select repository items. By default this
   * is set to the "siteConfiguration" item type.
   */
  private String mPrioritizedType = "siteConfiguration";
  
 /**
  * This method returns the prioritized type id.
  * 
  * @return the type id of the item type to prioritize over others when determining the display order of a list of
  *         repository items.
  * @see #setPrioritizedType(String)
  */
  public String getPrioritizedType() {
    return mPrioritizedType;
  }

  /**
   * This sets the prioritized type
   *
   * @param pPrioritizedType
   *          the type id of the item type to prioritize over others when determining the display order of a list of
   *          repository items.
   */
  public void setPrioritizedType(String pPrioritizedType) {
    mPrioritizedType = pPrioritizedType;
  }
    
  /**
   * Builds the state the editor receives for one property. A null return means the property is not
   * shown at all. That happens for a hidden context-membership property, for an invisible or
   * unknown component or reference type, and when the value cannot be read.
   */
  @Override
  public PropertyState createPropertyState(AssetEditorInfo pEditorInfo,
                                           DynamicPropertyDescriptor pDesc,
                                           MappedPropertyView pPropertyView) 
  {
    // The item stays null when the editor has no asset wrapper, as when a new asset is being
    // created. retrievePropertyValue then returns empty collections and null for other properties.
    RepositoryItem item = null;
    
    if (pEditorInfo.getAssetWrapper() != null) {
        item = (RepositoryItem) pEditorInfo.getAssetWrapper().getAsset();
    }
    String propertyName = pDesc.getName();
    
    // This implementation is strictly for repository properties.
    // Generate the appropriate descriptor state.
    PropertyDescriptorState descriptorState = createPropertyDescriptorState(pEditorInfo, pDesc, pPropertyView);

    // Don't display the multisite property as a list of site-groups if multisite is not enabled
    try {
        // The context-membership property is hidden only when a SiteManager is configured and
        // reports multisite disabled; with no SiteManager it is always shown. A lookup failure is
        // logged and the property is still built.
        RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
        RepositoryPropertyDescriptor contextMembershipProperty = itemDescriptor.getContextMembershipProperty();
  
        String contextMembershipPropertyName = null;
        if (contextMembershipProperty != null) {
            contextMembershipPropertyName = contextMembershipProperty.getName();
        }
        
        if (propertyName.equals(contextMembershipPropertyName) && getSiteManager() != null && getSiteManager().isMultisiteEnabled() == false) {
            return null;
        }
    }
    catch (RepositoryException re) {
        if (isLoggingError()) {
            logError(re);
        }
    }

    // Retrieve the descriptors.
    boolean isMultiValued = false;
    RepositoryPropertyDescriptor rpd = null;
    RepositoryItemDescriptor compDesc = null;
    // The mere presence of uiStringIdType marks a string id property. Its value is either an item
    // descriptor name in the property's own repository, or "repositoryPath:descriptorName".
    String stringIdType =  (String)pDesc.getValue(ATTR_UI_STRING_ID_TYPE);
    boolean isStringIdType = stringIdType != null;

    boolean isStringIdCollection = false;
    if (pDesc instanceof RepositoryPropertyDescriptor) {
        rpd = (RepositoryPropertyDescriptor) pDesc;
        if (rpd.isMultiValued()) {
            // Let the descriptor get generated.
            isMultiValued = true;
            compDesc = rpd.getComponentItemDescriptor();
            
            if (isStringIdType) {
                isStringIdCollection = true;
                // The component descriptor is replaced by the item descriptor named by the string id type;
                // it is used below to create a new ReferenceCollectionPropertyDescriptorState.
                
                String itemDescName = stringIdType;
                // Default to the owning item descriptor's repository; a full type string switches
                // to the repository it names.
                Repository repository = rpd.getItemDescriptor().getRepository();
   
                // Check if the type ID is actually a full type string that includes the path of the repository containing
                // the item descriptor, and get the repository using the path.
                if (ServiceUtils.isFullTypeString(stringIdType)) {
                    String repositoryPath = ServiceUtils.getContainerPathFromFullType(stringIdType);
                    repository = ServiceUtils.getRepositoryFromNameOrPath(repositoryPath);
                    itemDescName = ServiceUtils.getTypeFromFullType(stringIdType);
                }
  
                // Now get the repository item descriptor for the type contained in the full type string.
                try {
                    RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(itemDescName);
  
                    compDesc = itemDesc;
                }
                // Catch and log any errors that occurred trying to get the repository item descriptor.
                catch (RepositoryException re) {
                    if (isLoggingError()) {
                        logError(re);
                    }
                    // An unknown descriptor name drops the whole property rather than showing it
                    // with a wrong type.
                    return null;
                }
            }
            
            // Do not attempt to retrieve the value of the property if the user does not have access.
            if(SecurityUtils.isInvisibleType(compDesc)) {
                // Checked after compDesc may have been replaced, so for string id collections it
                // is the visibility of the named type that counts.
                return null;
            }
        }
        
        // Do not generate the property if it cannot be displayed because the user does not have access
        // to the type of item being selected.
        else if (descriptorState instanceof ReferencePropertyDescriptorState){
            
            // A single reference to an item type the user cannot see is not shown.
            RepositoryItemDescriptor refdesc = rpd.getPropertyItemDescriptor();
            if(SecurityUtils.isInvisibleType(refdesc)) {
                return null;
            }
        }
    }
    
    // Try to create the property state.
    Object value = null;
    
    try {
        // The value is read with the original descriptor state. For a string id collection that
        // state is replaced only afterwards, so this call still sees the plain collection of ids.
        value = retrievePropertyValue(item, propertyName, pDesc, descriptorState);
    }
    catch (RepositoryException re) {
        if (isLoggingError()) {
            logError(re);
        }
        return null;
    }
    
    // If we are dealing with a string id collection then we will now construct a new descriptor state based
    // on the original descriptor state and values that we obained from the repository for the string id collection
    // values.
    if (isStringIdCollection) {
        try {
            // The state is rebuilt from compDesc, the descriptor named by uiStringIdType, so it
            // becomes a reference collection. Name, attributes, lock flags and help text computed
            // earlier are carried over by copyStringIdDescriptorStateProperties.
            CollectionPropertyDescriptorState refCollDescState = 
            	                                  createCollectionPropertyDescriptorState(pEditorInfo, propertyName, rpd, compDesc, pPropertyView);
            copyStringIdDescriptorStateProperties(descriptorState, refCollDescState); 
            
            descriptorState = refCollDescState;
            
            // Convert the value of the string id property to a collection of the
            // repository items identified by those ids.
            value = ServiceUtils.convertStringIdPropertyValue(value, item, propertyName);
            
            // Now sort the collection by type display name
            if (value != null) {
                // Ordering uses the configured prioritized type, "siteConfiguration" by default.
                value = ServiceUtils.sortByTypeDisplayName((Collection)value, getPrioritizedType());
            }
        }
        catch (RepositoryException re) {
            if (isLoggingError()) {
                logError(re);
            }
            return null;
        }
    }

    // Now that we have a value we can create the property state.
    PropertyState propertyState = null;
    if (descriptorState instanceof CollectionPropertyDescriptorState) {
        // Needs the CollectionPropertyServiceInfo stored under this property name by
        // createCollectionPropertyDescriptorState, which ran while descriptorState was built
        // above.
        propertyState = createCollectionPropertyState(pEditorInfo, 
                                                      propertyName, value);
    }
    // For repository item property types, we populate the ReferencePropertyState
    // with the referenced item's information.  For all other property types, we simply add the
    // current value of the property.
    else if (descriptorState instanceof ReferencePropertyDescriptorState) {
        ReferencePropertyState refState = new ReferencePropertyState();
        propertyState = refState;
        if (value != null) {
            RepositoryItem refItem = (RepositoryItem) value;
            try {
                // A RepositoryException below leaves this state partly filled. The value is still
                // set after the block.
                refState.setDisplayName(refItem.getItemDisplayName());
                refState.setId(refItem.getRepositoryId());
                if (getIconRegistry() != null) {
                    try {
                        // When the referenced item cannot be resolved as an asset, the icon is
                        // looked up by repository path and item type instead. The repository must
                        // be a GenericService for the path cast.
                        AssetWrapper assetwrapper = AssetUtils.getAssetResolver().resolveAsset(AssetUtils.createAssetURI(refItem));
                        IconRegistry.IconUrl iconurl=null;
                        if(assetwrapper!=null)
                          iconurl = getIconRegistry().getIconUrlForAsset(assetwrapper);
                        else {
                           String reppath = ((GenericService)refItem.getRepository()).getAbsoluteName();
                           String type = refItem.getItemDescriptor().getItemDescriptorName();
                           iconurl = getIconRegistry().getIconUrl(reppath, type, "RepositoryItem");
                        }

                        refState.setIcon(iconurl.getRelativeUrl());
                    }
                    catch (AssetResolverException are) {
                      if (isLoggingError()) {
                        logError(are);
                      }
                   }
                }
                // Sent in Timestamp.toString form ("yyyy-mm-dd hh:mm:ss.fffffffff"), not in the
                // configured date format.
                String lastMod = getLastModifiedDate(refItem);
                if (lastMod != null) {
                  refState.setLastModifiedDate(lastMod);
                }
                
                // Set item type
                refState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(refItem.getItemDescriptor()));
                
                // Set image path
                String imageURL = ServiceUtils.getImageURL(refItem);
                if (imageURL != null) {
                    refState.setMediaImagePath(imageURL);
                }
                if(isAddSecurityAccessParam()){
                    propertyState.addAdditionalParameter(SECURITY_ACCESS_LEVEL_PARAM,
                               SecurityUtils.getItemMaxAvailableAccessRightName(refItem));
                  }
            }
            catch (RepositoryException e) {
            }
            try {
                // The client value is the asset URI. If no URI can be built, the bare repository
                // id is sent instead.
                refState.setValue(AssetUtils.createAssetURI(refItem));
            } catch (AssetResolverException e) {
                refState.setValue(refItem.getRepositoryId());
            }
        }
    }
    else {
        propertyState = new PropertyState();
        if (value != null) {
            
            // first check if this is a value type, in which case we need to format the value
            String dateFormatStr = getDateFormatString();
            // Exact class comparisons are used, so date subclasses other than the three listed are
            // passed through unformatted. All three use the configured pattern, "yyyy-MM-dd h:mm
            // a" by default.
            if (value.getClass().equals(Timestamp.class) ||
                value.getClass().equals(Date.class)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
                value = dateFormat.format(value).toString();
            }
            // this is the case for java util dates
            else if (value.getClass().equals(java.util.Date.class)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
                // The java.sql.Date keeps the same millisecond value, so the output is the same as
                // formatting the java.util.Date directly.
                Date sqlDate = new Date (((java.util.Date)value).getTime());   
                value = dateFormat.format(sqlDate).toString();
            }
            // check for float and double
            else if(value.getClass().equals(Float.class)){
              // Floats use the view's "floatPattern" attribute when present and Doubles use
              // "pattern". Both need LocaleTools configured, since getLocaleTools() is called
              // without a null check.
              Map attributeMap = descriptorState.getAttributes();
              if(attributeMap != null && attributeMap.containsKey(FLOAT_FORMAT_PATTERN)){
                  String pattern = (String)attributeMap.get(FLOAT_FORMAT_PATTERN);
                  value = getLocaleTools().getUserFormattingLocaleHelper().formatFloat(((Float)value), pattern);
              }
              else{
                  value = getLocaleTools().getUserFormattingLocaleHelper().formatFloat(((Float)value));
              }
            }
            else if(value.getClass().equals(Double.class)){
                Map attribMap = descriptorState.getAttributes();
                if (attribMap != null && attribMap.containsKey(DECIMAL_FORMAT_PATTERN)) { 
                    String pattern = (String) attribMap.get(DECIMAL_FORMAT_PATTERN);
                    value = getLocaleTools().getUserFormattingLocaleHelper().formatDouble(((Double)value), pattern);
                }
                else{
                    value = getLocaleTools().getUserFormattingLocaleHelper().formatDouble(((Double)value));
                }  
              }
        // A null value leaves the state's value unset rather than storing null.
        propertyState.setValue(value);
        }
    }
    
        
    // The descriptor is attached on every path, including collection and reference states.
    propertyState.setDescriptor(descriptorState);
    return propertyState;
  }
  
  

	/**
	 * Retrieves the property value. For reference collections this tries to get
	 * the value through a PropertyMirrorList.
	 * 
	 * @param pItem
	 *            the item in which the property resides
	 * @param pPropertyName
	 *            the property name
	 * @param pDesc
	 *            the property descriptor
	 * @param pDescriptorState
	 *            the property descriptor state
	 * @return retrieved property value
	 * @throws RepositoryException
	 *             if something goes wrong along the way
	 */
  protected Object retrievePropertyValue(RepositoryItem pItem, 
		  								 			   String pPropertyName, 
		  								 			   DynamicPropertyDescriptor pDesc, 
		  								 			   PropertyDescriptorState pDescriptorState) throws RepositoryException {

		// Both lookups see through wrapped descriptors. Either one being non-null makes the paged
		// mirror-list path below available.
		GSAPropertyDescriptor gsaPropDesc = ServiceUtils.getUnwrappedGSAPropertyDescriptor(pDesc);

		DerivedPropertyDescriptor derivedPropDesc = ServiceUtils.getUnwrappedDerivedPropertyDescriptor(pDesc);
		Object retrievedValue = null;
		// Check if we should sort a StringSetPropertyEditor property
		String shouldSortSetStr = (String) pDescriptorState.getAttributes().get(SHOULD_SORT_SETS_ATTR);

		// When creating a new item the value of the property will be null.
		if (pItem == null) {
			// For a new item, collections start empty (HashMap for maps, ArrayList otherwise) so
			// the collection state can still be built. Other properties stay null.
			if (pDescriptorState instanceof CollectionPropertyDescriptorState) {
				if (((CollectionPropertyDescriptorState) pDescriptorState).getIsMap()) {
					retrievedValue = new HashMap();
				}
				else {
					retrievedValue = new ArrayList();
				}
			}
		}
		// Non-map reference collections of GSA or derived properties are read through a PropertyMirrorList.
		else if (pDescriptorState instanceof ReferenceCollectionPropertyDescriptorState
				&& !((CollectionPropertyDescriptorState) pDescriptorState).getIsMap() && (gsaPropDesc != null || derivedPropDesc != null)) {

			ReferenceCollectionPropertyDescriptorState refDescState = (ReferenceCollectionPropertyDescriptorState) pDescriptorState;
			// Resolved from the repository path stored on the descriptor state, so the component
			// repository may differ from the item's own repository.
			Repository rep = (Repository) Nucleus.getGlobalNucleus().resolveName(refDescState.getRepositoryPath());

			RepositoryItemDescriptor itemDesc = rep.getItemDescriptor(refDescState.getItemType());
			RepositoryPropertyDescriptor displayProp = itemDesc.getDisplayNameProperty();
			String displayNameProp = displayProp != null ? displayProp.getName() : null;

			List<String> precacheProps = null;

			// The display name property is pre-cached only when it is a GSA property.
			if (displayNameProp != null && displayProp instanceof GSAPropertyDescriptor) {
				precacheProps = new ArrayList<String>();
				precacheProps.add(displayNameProp);
			}
			SortDirectives sortDirs = null;
      // Sets are sorted unless shouldSortSets is exactly "false"; a missing attribute sorts. The
      // sort key is the sortProperty attribute, else the display name property. With neither, no
      // sort directive is built.
      if (((CollectionPropertyDescriptorState) pDescriptorState).getIsSet() && !"false".equals(shouldSortSetStr)) {
				String sortedPropertyName = (String) pDescriptorState.getAttributes().get(SORT_PROPERTY_ATTR);
				sortedPropertyName = (sortedPropertyName != null) ? sortedPropertyName : displayNameProp;

				if (sortedPropertyName != null) {
					SortDirective sortDir = new SortDirective(sortedPropertyName);
					sortDirs = new SortDirectives();
					sortDirs.addDirective(sortDir);
				}
			}

			RepositoryItem unwrappedItem = pItem;
			try {
				// On failure the original, possibly wrapped, item is kept.
				unwrappedItem = ServiceUtils.getUnwrappedRepositoryItem(pItem);
			}
			catch (RepositoryException re) {
			}

			// create a mirror list with pageSize set
			PropertyMirrorList mirrorList = new PropertyMirrorList(unwrappedItem, pPropertyName, sortDirs, precacheProps,
					refDescState.getPageSize(), refDescState.getPageSize() * 5);

			// The list above is paged by the descriptor's page size, with a second size of five
			// times that (500 for the default 100). A non-cacheable property with no sorting is
			// loaded in full immediately.
			if ((pDesc instanceof RepositoryPropertyDescriptor) && (!((RepositoryPropertyDescriptor) pDesc).isCacheable()) && (sortDirs == null)) {
				mirrorList.loadFullList();
			}

			// If the mirror list reported errors, checkListErrors logs and clears them and the
			// value is read directly from the item instead. Paging is lost, but the editor still
			// gets the data.
			if (!mirrorList.hasErrors()) {
				retrievedValue = mirrorList;

				if (isLoggingDebug()) {
					logDebug("createPropertyState for " + pPropertyName + " mirrorList pagesize: " + refDescState.getPageSize()
							+ " mirror.size() " + mirrorList.size());
				}
			}
			else {
				checkListErrors(mirrorList);
				retrievedValue = pItem.getPropertyValue(pPropertyName);

				if (isLoggingDebug()) {
					logDebug("createPropertyState for " + pPropertyName + " mirrorList has errors, get property value " + retrievedValue);
				}
			}

		}
		else {
			// Covers maps, single values, new-item-free collections of simple types, and reference
			// collections the mirror list does not handle.
			Object value = pItem.getPropertyValue(pPropertyName);
			Class compType = pDesc.getComponentPropertyType();
			boolean isStringIdType = pDesc.getValue(ATTR_UI_STRING_ID_TYPE) != null;

			// Only sets of strings are sorted here.
			if (pDescriptorState instanceof CollectionPropertyDescriptorState && ((CollectionPropertyDescriptorState) pDescriptorState).getIsSet()
					&& !"false".equals(shouldSortSetStr) && compType != null && compType.equals(String.class)) {
				// Plain string sets are sorted in natural String order.
				if (!isStringIdType) {
					SortedSet sortedSet = new TreeSet<String>((Collection) value);
					value = sortedSet;
				}
				else {
					// String id sets are ordered by the display names of the items the ids name.
					// They stay ids here.
					Comparator stringIdComparator = new StringIdComparator(pDesc);
					SortedSet sortedSet = new TreeSet(stringIdComparator);
					sortedSet.addAll((Collection) value);
					value = sortedSet;
				}
			}
			else if (isStringIdType) {
				// This is a string id property so its value is converted
				// to the referenced item(s).
				value = ServiceUtils.convertStringIdPropertyValue(value, pItem, pPropertyName);
			}
      retrievedValue = value;
		}
		return retrievedValue;
	}
  
  
  /** Returns the last modified date/time for the given item, or null if the item does not support last modification timestamps. */
  protected String getLastModifiedDate(RepositoryItem pRefItem) throws RepositoryException {
    // Only GSA item descriptors with a named last-modified property give a date; every other case
    // returns null, which the caller treats as nothing to show. The stored value must be a
    // Timestamp.
    RepositoryItemDescriptor refItemDesc = pRefItem.getItemDescriptor();
    GSAItemDescriptor gsaItemDesc = ServiceUtils.getUnwrappedGSAItemDescriptor(refItemDesc);
    if(gsaItemDesc == null) {
      return null;
    }

    String lastModifiedPropertyName = null;
    RepositoryPropertyDescriptor lastModPropDesc = gsaItemDesc.getLastModifiedProperty();
    if(lastModPropDesc == null) {
      return null;
    }

    lastModifiedPropertyName = lastModPropDesc.getName();
    if(StringUtils.isBlank(lastModifiedPropertyName)) {
      return null;
    }

    Timestamp modTime = (Timestamp) pRefItem.getPropertyValue(lastModifiedPropertyName);
    return modTime != null ? modTime.toString() : null;
  }


  /** Creates the descriptor state for a property. */
  protected PropertyDescriptorState createPropertyDescriptorState( AssetEditorInfo pEditorInfo,
                                              DynamicPropertyDescriptor pPropertyDesc,
                                            MappedPropertyView pPropertyView) 
  {    
    String propertyName = pPropertyDesc.getName();

    // Check for special properties.
    boolean isEnumerated = false;
    
    // Properties from repositories.
    RepositoryPropertyDescriptor rpd = null;
    RepositoryItemDescriptor refDesc = null;
    RepositoryItemDescriptor compDesc = null;
    boolean isMultiValued = false;

    boolean isStringIdType = false;

    // GSA properties: the enumerated and string enumerated data types are treated as enumerated
    GSAPropertyDescriptor gsaRPD = 
      ServiceUtils.getUnwrappedGSAPropertyDescriptor(pPropertyDesc);
    if (gsaRPD != null) {
        // Only the first data type is inspected.
        int type = gsaRPD.getDataTypes()[0];
        isEnumerated = ((type == GSAPropertyDescriptor.ENUMERATED) ||
                        (type == GSAPropertyDescriptor.STRING_ENUMERATED));
    }

    // derived properties
    DerivedPropertyDescriptor derivedRPD = 
      ServiceUtils.getUnwrappedDerivedPropertyDescriptor(pPropertyDesc);
    // A derived property with a type name overrides the GSA result. A derived property whose type
    // name is not "enumerated" is therefore never treated as enumerated.
    if ((derivedRPD != null) && (derivedRPD.getTypeName() != null)) {
        isEnumerated = derivedRPD.getTypeName().equals("enumerated");
    }

    if (pPropertyDesc instanceof RepositoryPropertyDescriptor) {
        rpd = (RepositoryPropertyDescriptor) pPropertyDesc;
        refDesc = rpd.getPropertyItemDescriptor();
        compDesc = rpd.getComponentItemDescriptor();
        isMultiValued = rpd.isMultiValued();
    }
    
    // Check if this is a string id property
    isStringIdType = pPropertyDesc.getValue(ATTR_UI_STRING_ID_TYPE) != null;

    // Create the state object.
    PropertyDescriptorState descriptorState = null;
    // Branch order matters. A multi-valued property always gets a collection state, even if it is
    // enumerated, references items or has uiStringIdType. A single reference property wins over
    // uiStringIdType, and uiStringIdType wins over enumeration.
    if (isMultiValued) {
        descriptorState = createCollectionPropertyDescriptorState(pEditorInfo, 
                                        propertyName, rpd, compDesc, pPropertyView);
    } 
    // Check to see if the property references a repository.
    else if (refDesc != null) {
        
        // Add repository item information.
        ReferencePropertyDescriptorState refDescriptorState = 
        	                               new ReferencePropertyDescriptorState();
        descriptorState = refDescriptorState;
        Repository refRepository = refDesc.getRepository();
        refDescriptorState.setRepositoryName(refRepository.getRepositoryName());
        String path = null;
        // Only GenericService repositories have an absolute Nucleus name to send; any other
        // repository aborts with a RuntimeException. The type test is on the repository as given,
        // while the name comes from the unwrapped one.
        if (refRepository instanceof GenericService) {
            path = ((GenericService)ServiceUtils.getUnwrappedRepository(refRepository)).getAbsoluteName();
        } else {
            throw new RuntimeException("Can't get path of repository " +
                                       refRepository.getRepositoryName());
        }
        refDescriptorState.setRepositoryPath(path);
        String itemDescriptorName = refDesc.getItemDescriptorName();
        refDescriptorState.setItemType(itemDescriptorName);
        
        RepositoryItemDescriptor itemDesc = null;
        try {
            refDescriptorState.setSubTypes(ServiceUtils.getSubTypes(refDesc,true));
            itemDesc = refRepository.getItemDescriptor(itemDescriptorName);
            refDescriptorState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(itemDesc));
            
            // Try to get the display name property - this is needed so that the actual
            // value of this property can be retrieved when creating state information
            // for repository items.
            GSAItemDescriptor gsaItemDesc = ServiceUtils.getUnwrappedGSAItemDescriptor(itemDesc);
            if (gsaItemDesc != null) {
                refDescriptorState.setDisplayNamePropertyName(gsaItemDesc.getItemDisplayNameProperty());
            }     
          
            if (gsaRPD instanceof GSAPropertyDescriptor) {
                refDescriptorState.setCascadeDelete(gsaRPD.getCascadeDelete());
            }
        }
        
        // If getSubTypes or refRepository.getItemDescriptor fails
        catch (RepositoryException e) {
            if (isLoggingError()) {
                logError(e);
            }
            // If the subtype or descriptor lookup fails, the raw descriptor name is shown as the
            // type display name.
            refDescriptorState.setItemTypeDisplayName(itemDescriptorName);
        }
    }
    else if (isStringIdType) {
        ReferencePropertyDescriptorState stringRefDescriptorState =
            new ReferencePropertyDescriptorState();
        descriptorState = stringRefDescriptorState;
        
        // If this is a string id type property,  get the repository based on the full type string and 
        // get the display name from the item descriptor for the path.
        String idType = (String)pPropertyDesc.getValue(ATTR_UI_STRING_ID_TYPE);
        if (idType != null) {
            String itemDescName = idType;
            try {
                // With no ':' the descriptor is looked up in the property's own repository.
                // "path:name" uses the repository at that path, e.g. "/x/Repo:sku" gives path
                // "/x/Repo" and descriptor "sku".
                int index = idType.indexOf(":");
                Repository repository = null;
                String repositoryPath = null;
                if (pPropertyDesc instanceof RepositoryPropertyDescriptor) {
                    repository = ((RepositoryPropertyDescriptor)pPropertyDesc).getItemDescriptor().getRepository();
                    repositoryPath = ((GenericService)repository).getAbsoluteName();
                }
                
                if (index != -1) {
                    repositoryPath = idType.substring(0, index);
                    repository = ServiceUtils.getRepositoryFromNameOrPath(repositoryPath);
                    itemDescName = idType.substring(index+1);
                }
                
                // With neither a repository property nor a ':' there is no repository, and the
                // state keeps only defaults.
                if (repository != null) {
                    RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(itemDescName);
                    stringRefDescriptorState.setRepositoryName(repository.getRepositoryName());
                    stringRefDescriptorState.setRepositoryPath(((GenericService)ServiceUtils.getUnwrappedRepository(repository)).getAbsoluteName());
                    stringRefDescriptorState.setItemType(itemDescName);
                    stringRefDescriptorState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(itemDesc));
                    
                    GSAItemDescriptor gsaItemDesc = ServiceUtils.getUnwrappedGSAItemDescriptor(itemDesc);
                    if (gsaItemDesc != null) {
                        stringRefDescriptorState.setDisplayNamePropertyName(gsaItemDesc.getItemDisplayNameProperty());
                    } 
                }
            }
            
            // If repository.getItemDescriptor fails
            catch (RepositoryException e) {
                if (isLoggingError()) {
                    logError(e);
                }
                stringRefDescriptorState.setItemTypeDisplayName(itemDescName);
            }

        }
    }
    // Check to see if the property references enumerated values.
    else if (isEnumerated) {
        EnumPropertyDescriptorState enumDescriptorState = 
        	                            new EnumPropertyDescriptorState();
        descriptorState = enumDescriptorState;

        // Find the descriptor that contains the enumerated values.
        EnumeratedPropertyDescriptor enumDesc = findEnumPropertyDescriptor(pPropertyDesc);

        // Only the exact attribute value "true" sorts. Copies are sorted so that the descriptor's
        // own arrays keep their order.
        if ("true".equals(pPropertyView.getAttributes().get(SORTED_ATTR))) {
          //this sort is taking into account the enum localization
          String []originalValues = enumDesc.getEnumeratedValues().clone();
          String []localizedValues = enumDesc.getLocalizedEnumeratedValues().clone();

          localizedSort(localizedValues, originalValues);

          enumDescriptorState.setEnumeratedValues(originalValues);
          enumDescriptorState.setLocalizedEnumeratedValues(localizedValues);
        }
        else {
          enumDescriptorState.setEnumeratedValues(enumDesc.getEnumeratedValues());
          enumDescriptorState.setLocalizedEnumeratedValues(enumDesc.getLocalizedEnumeratedValues());
        }
        
        // If useCodeForValue is true, the codes are sent with the state.
        // String enum properties always send their string codes.
        boolean useCodeForValue = enumDesc.getUseCodeForValue();
        enumDescriptorState.setUseCodeForValue(useCodeForValue);
        // String enum descriptors always send their string codes; other enums send codes only when
        // useCodeForValue is set.
        if(enumDesc instanceof StringEnumPropertyDescriptor){
          
            enumDescriptorState.setEnumeratedCodes(((StringEnumPropertyDescriptor) enumDesc).getStringCodes());
          
        }else{
          if(useCodeForValue){
            enumDescriptorState.setEnumeratedCodes(enumDesc.getEnumeratedCodes());
           
          }
        }
        
    }
    // Otherwise, it is just a simple property descriptor.
    else {
        descriptorState = new PropertyDescriptorState();
    }
    

    // Add common information to the state.
    AssetWrapper assetwrapper = pEditorInfo.getAssetWrapper();
    
    // Try to obtain dynamic property attributes.
    RepositoryItemDescriptor itemdesc = null;
    try {
        // A failure is logged and leaves itemdesc null, which skips the non-versioned reference
        // flag and the read-only flag below.
        itemdesc = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), false);
    }
    catch (RepositoryException e) {
        if (isLoggingError()) {
            logError(e);
        }
    }
    // Without a view the attributes map is empty, so every attribute-driven option, such as
    // required, is off.
    Map attributes = (pPropertyView == null) ? new HashMap() : pPropertyView.getAttributes();
 
    // Add common information to the state.
    descriptorState.setPropertyName(propertyName);
    descriptorState.setDisplayName(getLocalizedAttributeValue(pPropertyView, DISPLAY_NAME_RESOURCE, ServiceUtils.getPropertyDisplayName(pPropertyDesc)));
    descriptorState.setType(pPropertyDesc.getPropertyType().getName());
    // Required if either the descriptor marks it required for the UI or the view has
    // required="true".
    descriptorState.setRequired(ServiceUtils.isPropertyUIRequired(pPropertyDesc) || TRUE_ATTR_VALUE.equals(attributes.get(REQUIRED_ATTR)));

    // If this property specifies that a reference to a non-versioned item is required, note this in the
    // descriptor state
    if (itemdesc !=null ) {
      descriptorState.setNonVersionedToVersionedReference(ServiceUtils.isNonVersionedToVersionedReference(itemdesc, pPropertyDesc));
    }

    // Check if property is locked or read only
    // property's lock depends from current stage or locked state for whole asset
    boolean locked = false;
    // With an asset, locking considers that asset; without one (the create wizard) only the item
    // type's security applies.
    if(assetwrapper != null){
      locked = SecurityUtils.isReadonlyPropertyBySecurityOnly(assetwrapper, propertyName);
    }else{
      // No asset means creating wizard, there is no way to have stage nor lock
      locked = SecurityUtils.isReadonlyPropertyBySecurityOnly(itemdesc, propertyName);
    }
    
    if(assetwrapper != null && SecurityUtils.isReadonlyAsset(assetwrapper)){
      // for locked asset it's totally unaccessable anyway
      locked = false;
    }

    descriptorState.setLocked(locked);
  
    if (itemdesc != null) {
      // The attribute-based check runs only for properties the item descriptor actually has. Other
      // properties are read-only only through the view.
      descriptorState.setReadOnly((itemdesc.hasProperty(propertyName) && SecurityUtils.isReadonlyPropertyByAttributesOnly(itemdesc, propertyName)) 
                                   || ((pPropertyView != null) && pPropertyView.isReadOnly()));
    }
    
    descriptorState.setAttributes(attributes);

    // if it's a derived property, check override
    if (pPropertyDesc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor repPD = (RepositoryPropertyDescriptor)pPropertyDesc;
        // Unwrapped so the cast to DerivedPropertyDescriptor below sees the underlying descriptor.
        if (repPD instanceof WrappedRepositoryPropertyDescriptor) { 
          repPD = ((WrappedRepositoryPropertyDescriptor) repPD).getRepositoryPropertyDescriptor();
        }
        
        if (ServiceUtils.isOverrideableDerivedProperty(rpd) && repPD.isWritable()) {            
            DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor) repPD;
            descriptorState.setDerived(dpd.isDerived());
            // A new asset has no item to inspect, so it reports not overridden.
            if (assetwrapper != null) {
                descriptorState.setOverridden(dpd.isOverridden((RepositoryItem)assetwrapper.getAsset()));
            } else {
                descriptorState.setOverridden(false);
            }
        }
    }
    
    // If unique, set flag on descriptor
    String uniqueValue = (String)pPropertyDesc.getValue("unique");
    // Only the exact string "true" marks the property unique. validateItemPropertyUpdate then
    // queries the repository for conflicting values.
    if((uniqueValue != null) && (uniqueValue.equals("true"))) {
      descriptorState.setUnique(true);
    } 
    else {
      descriptorState.setUnique(false);
    }
    
    if (pPropertyView != null) {
        // Add the required information for mapping to widgets.
        descriptorState.setModuleName(ServiceUtils.getViewMappedModuleName(pPropertyView.getContextRoot(), pPropertyView.getUri()));
        String vc = pPropertyView.getViewComponent();
        String vclass = ServiceUtils.getViewMappedViewClass(vc);
        descriptorState.setViewClass(vclass);

        // Context help string from the resource bundles
        String contextHelp = getContextHelp(propertyName,rpd,pPropertyView,null);

        descriptorState.setContextHelpString(contextHelp);
    }
    return descriptorState;
  }
  /**
   * Sorts localizedValues in the user's locale and reorders originalValues in place so that the
   * two arrays stay paired by position. Arrays of different lengths are left unsorted. Example:
   * localized {"Zebra","Apple"} with originals {"z","a"} becomes {"Apple","Zebra"} and {"a","z"}.
   */
  protected void localizedSort(String []localizedValues, String []originalValues ){
    if (localizedValues!=null && localizedValues.length !=originalValues.length){
      return;
    }

    Map<String, String>localizedOriginalCorrespondence = new HashMap<String, String>();
    for (int i =0; i<localizedValues.length; i++){
      localizedOriginalCorrespondence.put(localizedValues[i], originalValues[i]);
    }
    // Arrays.asList is backed by localizedValues, so sorting the list reorders that array
    // directly. The loop below then refills originalValues from the map in the new order.
    List<String>  localizedValuesAsList = Arrays.asList(localizedValues);

    //sort using userlocalehelper
    LocaleTools.getInstance().getUserLocaleHelper().sort(localizedValuesAsList);

    // now synchronize arrays
    for (int ind=0; ind<localizedValuesAsList.size(); ind++) {
      localizedValues[ind]=localizedValuesAsList.get(ind);
      originalValues[ind]= localizedOriginalCorrespondence.get(localizedValues[ind]);
    }

  }

  /**
   * This method looks up up the inheritance chain for an item descriptor to
   * check to see if there is a contextHelp resource bundle value
   * set for this property + '.contextHelp. When an item type calls this, it
   * supplies an itemDesc for that item type to look to see if its or any
   * of its parents have resource values with this property.
   * A looked-up value equal to the key itself means that no value was found,
   * so the walk continues with the parent item descriptor; the first
   * real value found is returned.
   *
   * @param propertyName - name of property being context helped
   * @param propDesc - descriptor of the property
   * @param propView - original propertyView - used to find resource bundle
   * @param mappedItemView - may be null if call came from item type, but may
   *   not be null if call came from property
   * @return contextHelp String required, null if nothing is found
   */
  public static String getContextHelp (
           String propertyName, RepositoryPropertyDescriptor propDesc,
           MappedPropertyView propView, MappedItemView mappedItemView) {
    // Keys have the form "<repositoryName>.<itemDescriptorName>.<propertyName>.contextHelp", e.g.
    // "Catalog.product.description.contextHelp".
    RepositoryItemDescriptor rid = propDesc.getItemDescriptor();
    if(rid==null)
      return null;
    String resourceKeyPre = rid.getRepository().getRepositoryName() +".";
    String resourceKeyPost = "."+propertyName+".contextHelp";
    String resourceKey = null;
    String contextHelp = null;
    MappedItemView mappedItemView2;
    // When no item view is passed, the view that owns the property view is used.
    if(mappedItemView==null){
      mappedItemView2=propView.getView();
    }
    else mappedItemView2 = mappedItemView;
    // Get the appropriate resources for the property
    String resourceBundle = null;
          //Get resource bundle specific to the property
    if (propView!=null && propView.getAttributes()!=null) {
      // Bundle lookup order: property view attribute, then item view attribute, then the item
      // mapping's resourceBundle attribute item.
      resourceBundle = propView.getAttributes().get(
        "resourceBundle");
    }
          //If no property specific resource bundle is found get the item view one
    if(resourceBundle == null && mappedItemView2.getAttributes()!= null){
      resourceBundle = mappedItemView2.getAttributes().get(
        "resourceBundle");
    }
          //If no one is found get the one of the item mapping
    if(resourceBundle == null){
      // An ItemMappingException leaves no bundle, so only AssetManagerResources is consulted.
      try {
        RepositoryItemWrapper attrValueItem = (RepositoryItemWrapper)
          (mappedItemView2.getItemMapping()).getAttributes().get("resourceBundle");
        if(attrValueItem != null){
          resourceBundle =  (String)attrValueItem.getPropertyValue("value");
        }
      }catch (ItemMappingException ime){
      }
    }

    // Each pass builds the key for the current descriptor and tries the bundle first, then
    // AssetManagerResources. A result equal to the key counts as missing and moves the search to
    // the parent descriptor.
    while(rid != null && (contextHelp==null || contextHelp.equals(resourceKey))){
      resourceKey = resourceKeyPre+rid.getItemDescriptorName()+resourceKeyPost;
      if(resourceBundle!=null){
        try{
          contextHelp = SimpleI18NService.getInstance(resourceBundle).format(resourceKey, ServletUtil.getUserLocale());

        }catch(MissingResourceException mre){
          contextHelp = null;
        }
      }
      if (contextHelp==null || contextHelp.equals(resourceKey) ){
        contextHelp = AssetManagerResources.format(resourceKey,  ServletUtil.getCurrentRequest());
      }
     // Find first reference and start again
     if(rid instanceof RepositoryItemDescriptorContainer){
        // Only a RepositoryItemDescriptorContainer has a parent; for any other descriptor the walk
        // ends after one pass.
        rid = ((RepositoryItemDescriptorContainer)rid).getParentItemDescriptor();
     }else{
        rid=null;
     }
    } // End while
    // If the last lookup returned its own key, nothing was found.
    if(contextHelp!=null && !contextHelp.equals(resourceKey))
      return contextHelp;
    else return null;
  }
  /**
   * Find the Enumerated Property Descriptor.
   * @param pDesc
   * @return enum PropertyDescriptor
   */
  private static EnumeratedPropertyDescriptor  findEnumPropertyDescriptor(
          DynamicPropertyDescriptor pDesc){
    // Returns null when no enumerated descriptor is found. A RepositoryException is printed and
    // the result found so far, normally null, is returned.
    EnumeratedPropertyDescriptor result = null;
    try {
        if (pDesc instanceof EnumPropertyDescriptor) {
          result = (EnumeratedPropertyDescriptor)pDesc;
        } else {
            if(pDesc instanceof RepositoryPropertyDescriptor){
                RepositoryItemDescriptor itemDesc = ((RepositoryPropertyDescriptor)pDesc).getItemDescriptor();
                // A secured descriptor is replaced by the same-named property of the underlying
                // repository, so the EnumPropertyDescriptor checks below see the real descriptor.
                if(itemDesc instanceof SecuredRepositoryItemDescriptor){
                    Repository repository = itemDesc.getRepository();
                    if(repository instanceof GenericSecuredRepository){
                        repository = (( GenericSecuredRepository)repository).getRepository();
                    }
                    itemDesc = repository.getItemDescriptor(itemDesc.getItemDescriptorName());
                    pDesc = itemDesc.getPropertyDescriptor(pDesc.getName());
                }
            }
            if (pDesc instanceof EnumPropertyDescriptor) {
              result = (EnumeratedPropertyDescriptor)pDesc;
            } else {
              if (pDesc instanceof DerivedPropertyDescriptor) {
                // An enumerated derived property is used itself. Otherwise the first underlying
                // EnumPropertyDescriptor, in iteration order, wins.
                if (((DerivedPropertyDescriptor)pDesc).isEnumerated()) {
                  result = (EnumeratedPropertyDescriptor)pDesc;
                }
                else {
                  // Search the underlying descriptors for an enumerated one.
                  Iterator i = ((DerivedPropertyDescriptor)pDesc).
                          getUnderlyingPropertyDescriptors().iterator();
                  while (i.hasNext()) {
                    RepositoryPropertyDescriptor subDesc =
                            (RepositoryPropertyDescriptor)i.next();
                    if (subDesc instanceof EnumPropertyDescriptor) {
                       result = (EnumeratedPropertyDescriptor)subDesc;
                       break;
                    }
                  }
                }
              }
            }
        }
    } catch (RepositoryException e) {
        e.printStackTrace();
    }
    return result;
  }


  /** 
   * Create a property state for a collection type. 
   * @param pEditorInfo the asset editor information.
   * @param pValue the initial collection value to return to the page.
   * @param pPropertyName the name of the collection property.
   */
  protected PropertyState createCollectionPropertyState(
                                             AssetEditorInfo pEditorInfo, 
                                             String pPropertyName,
                                             Object pValue) 
  {   
      if (isLoggingDebug() && pValue != null) {
          logDebug("createCollectionPropertyState for " + pPropertyName + " value: " + pValue.getClass().getName());
      }
      CollectionPropertyState collState = new CollectionPropertyState();
      if (pValue != null) {
          // Requires the service info stored by createCollectionPropertyDescriptorState for this
          // property; a missing info with a non-null value fails here.
          CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
        if (pValue instanceof PropertyMirrorList){
          // The mirror list is kept as it is, so later edits go through its paging and the
          // changed-item tracking used at save.
          info.propertyValue = (List)pValue;
        }else if (pValue instanceof Map) {
            // A map is represented in the service as a list of values, and
            // a list of keys that make up the map entries.
            Map map = (Map)pValue;
            // A map is flattened into two parallel lists: propertyValue[i] is the value for key
            // mapKeys[i]. Every add, remove and update keeps them the same length, and
            // setCollectionPropertyUpdateValue rejects the save otherwise.
            info.propertyValue = new FastContainsArrayList();
            info.mapKeys = new ArrayList();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                info.mapKeys.add(entry.getKey());
                Object value = entry.getValue();
                // converst date to string, if it is a date value
                if (value != null) {
                    // first check for date
                    if (value.getClass().equals(Timestamp.class) || value.getClass().equals(Date.class)) {
                        // Only Timestamp and java.sql.Date map values become strings, in their
                        // toString form; other values are kept as objects.
                        value = value.toString(); 
                    }
                }
                info.propertyValue.add(value);
            }
        }
        else if (pValue instanceof Collection) {

            // A copy is taken, so edits never touch the item's own collection before the save.
            info.propertyValue = new FastContainsArrayList((Collection) pValue);
        } 
        else if (pValue.getClass().isArray()) {
            FastContainsArrayList list =  new FastContainsArrayList();
            // Arrays must hold objects; the cast to Object[] does not accept primitive arrays.
            ArrayIterator arrayIter = new ArrayIterator((Object[])pValue);
            while (arrayIter.hasNext()) {
                list.add(arrayIter.next());
            }
            info.propertyValue = list;
        }
        else {
            // Any other value type aborts with a RuntimeException.
            throw new RuntimeException("Unknown collection type: " + 
                                       pValue.getClass().getName());
        }
        int size = info.propertyValue.size();
        collState.setSize(size);
        // Freshly loaded values count as unmodified; each mutator sets the flag again.
        info.isModified = false;

        // An empty collection sends only its size. Otherwise the first pageSize elements from
        // index 0 are sent as well.
        if (size > 0){
          collState.setValue(getCollectionPropertyValues(pEditorInfo, pPropertyName, info, 0, info.pageSize));
        }
    }
    return collState;
  }

    

  /** 
   * Create the CollectionPropertyDescriptorState for a collection. 
   * @param pEditorInfo the asset editor information.
   * @param pPropertyName the name of the collection property.
   * @param pRepPropertyDescriptor the property descriptor.
   * @param pComponentRepositoryItemDescriptor the component item descriptor
   * @param pPropertyView the property view.
   */
  protected CollectionPropertyDescriptorState createCollectionPropertyDescriptorState(
                                            AssetEditorInfo pEditorInfo, 
                                            String pPropertyName,
                                            RepositoryPropertyDescriptor pRepPropertyDescriptor,
                                            RepositoryItemDescriptor pComponentRepositoryItemDescriptor, 
                                            MappedPropertyView pPropertyView) 
  {
    // Builds the descriptor state. As a side effect it creates, or refreshes, the cached
    // CollectionPropertyServiceInfo (page size, columns, descriptor state) that all later paging
    // and editing calls rely on.
    CollectionPropertyDescriptorState collDescriptorState = null;  
                
    // If this collection is a collection of repository items,get the item descriptor
    // for this type and create a ReferenceCollectionPropertyDescriptorState using
    // that descriptor.
    if (pComponentRepositoryItemDescriptor != null) {
        ReferenceCollectionPropertyDescriptorState refCollDescriptorState = 
                                 new ReferenceCollectionPropertyDescriptorState();
        collDescriptorState = refCollDescriptorState;
        Repository refRepository = pComponentRepositoryItemDescriptor.getRepository();
        refCollDescriptorState.setRepositoryName(refRepository.getRepositoryName());
        
        String path = null;
        if (refRepository instanceof GenericService) {
            path = ((GenericService)ServiceUtils.getUnwrappedRepository(refRepository)).getAbsoluteName();
        } else {
            throw new RuntimeException("Can't get path of repository " +
                                       refRepository.getRepositoryName());
        }
        refCollDescriptorState.setRepositoryPath(path);

        String itemDescriptorName = pComponentRepositoryItemDescriptor.getItemDescriptorName();
        refCollDescriptorState.setItemType(itemDescriptorName);
     
        if (getIconRegistry() != null && refCollDescriptorState.getRepositoryPath() != null) {
          IconRegistry.IconUrl iconurl = getIconRegistry().getIconUrl(refCollDescriptorState.getRepositoryPath(), itemDescriptorName, "RepositoryItem");
          refCollDescriptorState.setTypeIcon(iconurl.getRelativeUrl());  
        }
        
        // Try to get the item descriptor for this type.
        RepositoryItemDescriptor itemDesc = null;
        try {
          refCollDescriptorState.setSubTypes(ServiceUtils.getSubTypes(pComponentRepositoryItemDescriptor,true));
          itemDesc = refRepository.getItemDescriptor(itemDescriptorName);
          refCollDescriptorState.setItemTypeDisplayName(AssetUtils.getRepositoryItemDescriptorDisplayName(itemDesc));
                
          // If this is a GSA property descriptor check to see if it has the cascade delete flag so the property
          // editor can decide whether to show the orphan handling dialog.
          GSAPropertyDescriptor gsaRepPropDesc = 
                                     ServiceUtils.getUnwrappedGSAPropertyDescriptor(pRepPropertyDescriptor);  
          // The cascade-delete flag makes removeCollectionPropertyValue remember removed items and
          // clearCollectionPropertyValues check delete permission.
          if (gsaRepPropDesc != null && gsaRepPropDesc.getCascadeDelete()) {
            refCollDescriptorState.setCascadeDelete(true);
          }
        }
            
        // Catch and log any exceptions that occurred trying to get the item descriptor.
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
          // As for single references, the raw descriptor name is shown when the lookup fails.
          refCollDescriptorState.setItemTypeDisplayName(itemDescriptorName);
        }
    }
    
    else if (pRepPropertyDescriptor instanceof StringEnumPropertyDescriptor
           || isWrappedPropertyOfType(pRepPropertyDescriptor, StringEnumPropertyDescriptor.class)) {
        // A wrapped string enum descriptor is detected through its underlying descriptor, and
        // codes and values come from that descriptor.
        collDescriptorState = new EnumCollectionPropertyDescriptorState();
                
        // If this collection is an enumerated collection, set the enumerated values and codes.
        StringEnumPropertyDescriptor stringEnumDesc = null;
        if (pRepPropertyDescriptor instanceof StringEnumPropertyDescriptor){
          stringEnumDesc = (StringEnumPropertyDescriptor)pRepPropertyDescriptor;
        } else {
          // Get the unwrapped descriptor and it's list of string codes
          stringEnumDesc = (StringEnumPropertyDescriptor)((WrappedRepositoryPropertyDescriptor)pRepPropertyDescriptor).getRepositoryPropertyDescriptor();
          
          // Feed the readonly/locked state
          if (pEditorInfo.getAssetWrapper() != null) {
            collDescriptorState.setLocked(SecurityUtils.isReadonlyPropertyBySecurityOnly(pEditorInfo.getAssetWrapper(), pPropertyName));
          }
        }
        ((EnumCollectionPropertyDescriptorState)collDescriptorState).setEnumeratedCodes(stringEnumDesc.getStringCodes());
        ((EnumCollectionPropertyDescriptorState)collDescriptorState).setEnumeratedValues(stringEnumDesc.getEnumeratedValues());
    }

    // Otherwise the collection is just a standard collection of simple types so a simple
    // CollectionPropertyDescriptorState will work.
    else{
        collDescriptorState = new CollectionPropertyDescriptorState();
    } 
    
    // Set the page size:
    int pageSize = DEFAULT_PAGE_SIZE;    
    if (pPropertyView != null) { 
        try {
            String pageSizeAttr = 
                   pPropertyView.getAttributes().get(PAGE_SIZE_ATTR);
            if (pageSizeAttr != null) {
                // The page size is used as a divisor in determineCollectionReturnInfo and as a
                // page length, so the attribute must be a positive integer. A non-numeric value is
                // printed and the default of 100 kept.
                pageSize = Integer.parseInt(pageSizeAttr);
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    collDescriptorState.setPageSize(pageSize);

    // Set the descriptor state flags:
    Class cl = pRepPropertyDescriptor.getPropertyType();
    // The flags come from assignability, so arrays and every type that is neither Set nor Map
    // count as lists; String[] or List gives isList=true.
    boolean isSet = Set.class.isAssignableFrom(cl);
    boolean isMap = Map.class.isAssignableFrom(cl);
    boolean isList = !isSet && !isMap;
    
    // Existing info is reused; this call only refreshes its page size here and its columns and
    // descriptor state at the end.
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    if (info == null) {
        info = (CollectionPropertyServiceInfo)createAssetPropertyServiceData(pRepPropertyDescriptor);
        pEditorInfo.getAssetPropertyServiceData().put(pPropertyName, info);
    }
    info.pageSize = pageSize;
    
    // Now we will add information regarding the columns that will be displayed
    // in the UI.  Column header texts are read from property view attributes named
    // after the column prefix plus HEADER_TEXT_SUFFIX (e.g. ORDER_COLUMN_PREFIX + HEADER_TEXT_SUFFIX);
    // sub-property columns use the full sub-property name as prefix.
    //
    // If a 'resourceBundle' attribute is set and an attribute with the same name plus KEY_SUFFIX
    // exists, the text is taken from the resource bundle using that key.  Otherwise the value of
    // the attribute itself, or a default text, is used.
    //
    // Column types: 1 order, 2 key, 3 id, 4 display name, 5 sub-property, 6 value.
    List<CollectionPropertyColumnState> columns = new ArrayList<CollectionPropertyColumnState>();
    
    // Add order column unless reordering is disabled by the allowReorder attribute.
    String allowReorderAttr = (pPropertyView == null) ? TRUE_ATTR_VALUE : pPropertyView.getAttributes().get(ALLOW_REORDER_ATTR);
    // The order column appears only for lists, and only when allowReorder is absent or "true".
    // With no property view, reordering is allowed.
    if (isList && (allowReorderAttr == null || TRUE_ATTR_VALUE.equals(allowReorderAttr))) {
    	String orderColumnName = getLocalizedAttributeValue(pPropertyView, 
    									                    ORDER_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
    									                    AssetManagerResources.format("collectionEditor.columnTitle.order", ServletUtil.getCurrentRequest()));
    	// "__INDEX__" is the row key under which createElementState stores the 1-based position.
    	columns.add(createCollectionPropertyColumnState(1, "__INDEX__", orderColumnName, null, null));
    }
    
    // Add key column if it is a map
    else if (isMap) {
    	String keyColumnName = getLocalizedAttributeValue(pPropertyView, 
	                                                      KEY_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
	                                                      AssetManagerResources.format("collectionEditor.columnTitle.key", ServletUtil.getCurrentRequest()));
    	// Map keys are stored in each row under "key".
    	columns.add(createCollectionPropertyColumnState(2, "key", keyColumnName, null, null));
    }

    // Get names for the value column and displayname sub-property column
    String displayNameColumnName = getLocalizedAttributeValue(pPropertyView, 
                                                       DISPLAY_NAME_PROPERTY_NAME + HEADER_TEXT_SUFFIX,
                                                       AssetManagerResources.format("collectionEditor.columnTitle.displayName", ServletUtil.getCurrentRequest()));
    String valueColumnName = getLocalizedAttributeValue(pPropertyView, 
                                                     VALUE_COLUMN_PREFIX + HEADER_TEXT_SUFFIX,
                                                     AssetManagerResources.format("collectionEditor.columnTitle.value", ServletUtil.getCurrentRequest()));
    // This is a REF type so the other columns can be sub-properties
    if (pComponentRepositoryItemDescriptor != null) {
    	// Used when the component type is not GSA or declares no display name property.
    	String displayNamePropertyName = "displayName";

    	// Get the name of the property that represents an object's display name
        GSAItemDescriptor gsaCompItemDesc = ServiceUtils.getUnwrappedGSAItemDescriptor(pComponentRepositoryItemDescriptor);
        if (gsaCompItemDesc != null) {
            String propName = gsaCompItemDesc.getItemDisplayNameProperty();
            if (propName != null) {
                displayNamePropertyName = propName;
            }
        }

        // If this is a map editor then display the value column as the single
    	// sub-property column.
    	if (isMap) {
    		// Maps of items show one column only: each value's display name under the value
    		// header.
    		columns.add(createCollectionPropertyColumnState(4, 
    		                                                displayNamePropertyName, 
    										                valueColumnName, 
    										                null,
    										                null));
    	} else {
    		// Get a list of subproperties to display
    		String[] subPropertyColumns = null;
    		String subPropertyColumnsAttr = getAttributeFromPropertyView(pPropertyView, SUB_PROPERTY_COLUMNS_ATTR);
            	
    		// If a sub-property column list is specified, get the sub-property columns.
    		if (subPropertyColumnsAttr != null) {
    			// A comma-separated list whose entries are trimmed, so "$id, $displayName,
    			// address.street" gives three columns in that order.
    			subPropertyColumns = StringUtils.splitStringAtCharacter(subPropertyColumnsAttr, ',');
    		}
                
    		// If there are sub-property columns specified, add the columns for them.
    		if (subPropertyColumns != null && subPropertyColumns.length > 0) {
    			// Add the columns in the specified order.
    			for (int i=0; i < subPropertyColumns.length; i++) {
    				String subPropertyColumn = subPropertyColumns[i].trim();

                    // "$id" is stored in rows under "id"; "$displayName" under the display name
                    // property name.
                    if ("$id".equals(subPropertyColumn)) {
                        String idColumnName = getLocalizedAttributeValue(pPropertyView, 
                		                                                 "$id" + HEADER_TEXT_SUFFIX,
                		                                                 AssetManagerResources.format("collectionEditor.columnTitle.id", ServletUtil.getCurrentRequest()));
                        columns.add(createCollectionPropertyColumnState(3, "id", idColumnName, null, null));
                    }
                    else if (DISPLAY_NAME_PROPERTY_NAME.equals(subPropertyColumn)) {
                        // Add the column using the display name of the display name property.
                        columns.add(createCollectionPropertyColumnState(4,
                        		                                        displayNamePropertyName, 
                        		                                        displayNameColumnName, 
                        		                                        null,
                        		                                        null));
                    }
                    else {
                        // get sub-property name.  If a column such as address.street is specified then get the
                        // the name of the top level property (e.g., address).
                        String fullSubPropertyName = subPropertyColumn;
                        String propName = subPropertyColumn;
                        int index = subPropertyColumn.indexOf(".");
                        // Only the first path segment is validated, so "address.street" checks
                        // that "address" exists. The full name is kept as the column's
                        // sub-property and as the prefix of its header, component and null-text
                        // attributes, e.g. "address.streetColumnHeaderText".
                        if (index != -1) {
                        	propName = subPropertyColumn.substring(0, index);
                        }
                                            
                        // Make sure the sub-property name is valid.
                        DynamicPropertyDescriptor subPropDesc = pComponentRepositoryItemDescriptor.getPropertyDescriptor(propName);
                        if (subPropDesc == null) {
                            // An unknown first segment is a configuration error that aborts the
                            // whole descriptor state.
                            throw new RuntimeException("Invalid subPropertyColumns value: " +subPropertyColumn);
                        } else {
                       	    // The descriptor's own spelling of the name replaces the configured
                       	    // one.
                       	    propName = subPropDesc.getName();
                        }                         
                        
                       RepositoryPropertyDescriptor contextMembershipProperty = pComponentRepositoryItemDescriptor.getContextMembershipProperty();
                    
                       String contextMembershipPropertyName = null;
                       if (contextMembershipProperty != null) {
                           contextMembershipPropertyName = contextMembershipProperty.getName();
                       }
                        
                       // Same rule as for the top-level property: the context-membership column is
                       // left out only when a SiteManager exists and multisite is off.
                       if (!(propName.equals(contextMembershipPropertyName)) || getSiteManager() == null || getSiteManager().isMultisiteEnabled()) {
                                                        
                       		String subPropDisplayName = getLocalizedAttributeValue(pPropertyView, 
                       					                                           fullSubPropertyName + HEADER_TEXT_SUFFIX, 
                    		                                                       ServiceUtils.getPropertyDisplayName(subPropDesc));

                       		// Get the component class
                       		String columnClass = getAttributeFromPropertyView(pPropertyView, fullSubPropertyName + COLUMN_COMPONENT_SUFFIX);
                       		          
                       		// Add the column
                       		CollectionPropertyColumnState cpcs = createCollectionPropertyColumnState(5,
                       						                                                         propName, 
                       							                                                     subPropDisplayName, 
                       							                                                     fullSubPropertyName, 
                       										                                         columnClass);
                       		
                       		// Set the column's 'null value' text
                       		String nullValueText = getLocalizedAttributeValue(pPropertyView, fullSubPropertyName + NULL_VALUE_TEXT_SUFFIX, null);
                       		// Null when no NullValueText attribute is configured;
                       		// getSubPropertyColumnValue then returns empty values unchanged.
                       		cpcs.setNullValueText(nullValueText);
                       		
                       		columns.add(cpcs);  
                       }
                    }
    			}
    		}else {
        		// Only add the column using the display name of the display name property.
                columns.add(createCollectionPropertyColumnState(4, 
                							                            displayNamePropertyName, 
                		                                        displayNameColumnName, 
                		                                        null,
                		                                        null));
        	}
    	}
    }else {
        // This component is not a repository item but will be displayed
        // in a column so add the value column below.
        String columnClass = getAttributeFromPropertyView(pPropertyView, VALUE_COLUMN_PREFIX + COLUMN_COMPONENT_SUFFIX);
    	// Non-item collections get a single value column stored under "value".
    	columns.add(createCollectionPropertyColumnState(6, 
    			                                        "value", 
    			                                        valueColumnName,
    			                                        null,
    			                                        columnClass));
    }

  	// Add the column state to the descriptor state
    collDescriptorState.setColumns(columns);
        
    // Set the state flags.  All collections are list, set or map.
    collDescriptorState.setIsList(isList);
    collDescriptorState.setIsMap(isMap);
    collDescriptorState.setIsSet(isSet);
        
    boolean isRemoveNullValues = true;
    boolean isProhibitDuplicates = false;
    boolean checkChildItemsSecurity = false;
    // Synthetic views keep the defaults: nulls removed, duplicates allowed, no per-child security
    // check.
    if(!(pPropertyView instanceof MappedSyntheticPropertyView)){ // we don't need to do this for synthetic property
      // If this is a GSA repository, ask property descriptor whether null values and 
      // duplicate values are allowed.
      GSAPropertyDescriptor gsaDesc = 
                       ServiceUtils.getUnwrappedGSAPropertyDescriptor(pRepPropertyDescriptor);
      if (gsaDesc != null && gsaDesc.getItemDescriptor() instanceof CompositeItemDescriptor){
        // Since we can't reliably tell the allowNull, allowDup status of a property inside a composite item,
        // we simply set the gsaDesc to null here, with intention to override the values which are retrieved from
        // gsaDesc. 
        gsaDesc = null;
      }
        
      // If we got the GSA descriptor then we get the null values and duplicates flags from it.
      if (gsaDesc != null) {
        // Property editors support null values so we should do the opposite of what the
        // property descriptor says.
        isRemoveNullValues = !gsaDesc.getAllowNullValues();
        isProhibitDuplicates = gsaDesc.isProhibitDuplicates();
        
        String checkSecurityAttr = (String)gsaDesc.getValue(CHECK_CHILD_ITEMS_SECURITY_ATTR);
        // Only the exact string "true" on the GSA descriptor turns on per-child security checks.
        if ("true".equals(checkSecurityAttr)) {
            checkChildItemsSecurity = true;
        }
      }
    }
    collDescriptorState.setRemoveNullValues(isRemoveNullValues);
    collDescriptorState.setProhibitDuplicates(isProhibitDuplicates);
    collDescriptorState.setCheckChildItemsSecurity(checkChildItemsSecurity);

    // This is for temporary storage of the updated columns and descriptor information, and is used
    // by getCollectionPropertyValues() later.
    info.columnInfo = columns;
    info.collectionDescriptorInfo = collDescriptorState;

    return collDescriptorState;
  }
  
  /**
   * Creates a CollectionPropertyColumnState.
   *
   * @param pType the column type: 1 order, 2 key, 3 id, 4 display name, 5 sub-property, 6 value.
   * @param pPropertyName the property name for the column data
   * @param pDisplayName the property display name
   * @param pSubPropertyName the name of the sub-property to include in the column (e.g., address.street), or null. 
   * @param pColumnClass the name of the column component class or null if not specified.
   */
  protected static CollectionPropertyColumnState createCollectionPropertyColumnState(int pType, 
      																                                 String pPropertyName, 
      																                                 String pDisplayName, 
      																                                 String pSubPropertyName, 
      																                                 String pColumnClass)
  {
    CollectionPropertyColumnState state = new CollectionPropertyColumnState();
    state.setPropertyName(pPropertyName);
    state.setDisplayName(pDisplayName);
    state.setType(pType);
    state.setSubPropertyName(pSubPropertyName);
    state.setColumnClass(pColumnClass);

    return state;
  }

  /**
   * Get the display name of an element in a collection.
   * @param pValue the value of the element in the collection (typically a RepositoryItem)
   */
  protected String getElementDisplayName(RepositoryItem pValue){
    return pValue.getItemDisplayName();
  }
  
  /** Create the state for a value in the collection. */
  protected Map createElementState(AssetEditorInfo pEditorInfo, 
                                   String pPropertyName,
                                   List<CollectionPropertyColumnState> pColumnData, 
                                   int pIndex, 
                                   Object pValue, 
                                   Object pKey) {
    
    // Builds one row map. It has one entry per column, keyed by the column's sub-property name or
    // else its property name, plus "uri" and optionally "access" for repository items.
    Map state = new HashMap();
    
    // Compute the value of each column
    int numColumns = pColumnData.size();
    for (int i = 0; i < numColumns; i++) {
        CollectionPropertyColumnState column = pColumnData.get(i);
        Object value;
        switch (column.getType()) {
        case CollectionPropertyColumnState.LIST_INDEX: // order column
            // The order column is 1-based, so the element at index 0 shows 1.
            value = pIndex+1;
            break;
        case CollectionPropertyColumnState.MAP_KEY: // key column
            value = pKey;
            break;
        case CollectionPropertyColumnState.ITEM_ID: // id column
            // The id and display-name columns assume RepositoryItem elements; they are created
            // only for item collections.
            value = ((RepositoryItem)pValue).getRepositoryId();
            break;
        case CollectionPropertyColumnState.ITEM_DISPLAY_NAME: // display name column
          // Add type specific icon url and preview image value, if they are configured
          if (ServiceUtils.isPreviewImageConfigured((RepositoryItem) pValue)) {
            // These two extra row keys appear only when a preview image is configured for the
            // item.
            state.put("typeIcon", calculateIcon((RepositoryItem) pValue));
            state.put("previewImageURL", ServiceUtils.getPreviewImageURL((RepositoryItem) pValue));
          }

          // Get the display name of the element and set it as the returned value
          value = getElementDisplayName((RepositoryItem)pValue);
          break;
        case CollectionPropertyColumnState.SUB_PROPERTY: // sub-property column
                value = getSubPropertyColumnValue((RepositoryItem)pValue, column);
                // All sub-property dates use formatAccordingToLocale, the user's
                // "shortWith4DigitYear" pattern. java.sql.Date and java.util.Date are first turned
                // into a Timestamp with the same milliseconds.
                if (value != null) {
                    // Format the value according to client (BCC) locale, if its a date value
                    if (value.getClass().equals(Timestamp.class) || value.getClass().equals(Date.class)) {
                        if (value.getClass().equals(Timestamp.class)) {
                            Timestamp timeStampValue = (Timestamp)value;
                            value = formatAccordingToLocale(timeStampValue).toString();
                        }
                        else if (value.getClass().equals(Date.class)) {
                            Date sqlDate = (Date)value;
                            Timestamp timeStampValue = new Timestamp(sqlDate.getTime());
                            value = formatAccordingToLocale(timeStampValue).toString();
                        }
                    }
                    // also do same checks for java.util.date
                    else if (value.getClass().equals(java.util.Date.class)) {
                        java.util.Date utilDate = (java.util.Date)value;
                        Timestamp timeStampValue = new Timestamp(utilDate.getTime());
                        value = formatAccordingToLocale(timeStampValue).toString();
                    }
                    
                    // If value is of type treeSet, check if property is readonly. Convert value to string, if it is readonly.
                    else if (value.getClass().equals(TreeSet.class)) {
                        // A TreeSet value of a read-only property becomes one string joined by the
                        // localized separator plus a space, e.g. "a, b, c" when the separator is
                        // ",". The read-only test uses the outer collection property's name on the
                        // asset's item descriptor.
                        try {
                            RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
                            if (SecurityUtils.isReadonlyPropertyByAttributesOnly(itemDescriptor, pPropertyName)) {
                                Iterator<Object> iter = ((TreeSet)value).iterator();
                                String stringVal = "";

                                String separator = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl." +
                                                                                "values.separator", ServletUtil.getCurrentRequest());
                                while (iter.hasNext()) {
                                        if (stringVal.length() > 0) {
                                            stringVal = stringVal + separator + " ";
                                        }
                                        stringVal = stringVal + iter.next().toString();
                                    }

                                value = stringVal;
                            }
                        }
                        catch (RepositoryException re) {
                            if (isLoggingError()) {
                                logError(re);
                            }
                        }

                    }
                }
            break;
        case CollectionPropertyColumnState.VALUE: // value column
            value = getPropertyColumnValue(pEditorInfo, pPropertyName, pValue, column);
            // Format date values with the user's short date/time pattern
            if (value != null && (value.getClass().equals(Timestamp.class)
                    || value.getClass().equals(Date.class) || value.getClass().equals(java.util.Date.class))) {
                // Value-column dates use the user locale's SHORT date and SHORT time pattern,
                // which differs from the sub-property format above.
                String dateFormatStr = ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                                       ServletUtil.getUserLocale())).toPattern();
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr, ServletUtil.getUserLocale());
                value = dateFormat.format(value).toString();
            }
            break;
        default:
            throw new RuntimeException("Unknown column type " + column.getType());
        }
        
        // Store the computed column value in the returned state map.
        String key = column.getSubPropertyName();
        // A sub-property column is keyed by its full dotted name, e.g. "address.street", so two
        // columns on the same top-level property get distinct keys.
        if (key == null) {
            key = column.getPropertyName();
        }
        state.put(key, value);
    }
    
    // Also set the 'uri' property of the element state so that it can be opened by
    // a collection table editor that allows double-clicking on elements. Defensively
    // catch exceptions in case one occurs.
    try {
       // Any failure building the URI or access entry is swallowed; the row is still returned
       // without them.
       if (pValue instanceof RepositoryItem) {
           String uri = AssetUtils.createAssetURI(pValue);
           state.put("uri", uri);
           if(isAddSecurityAccessParam()){
                state.put( SECURITY_ACCESS_LEVEL_PARAM,
                        SecurityUtils.getAssetMaxAvailableAccessRightName(AssetUtils.getAssetResolver().resolveAsset(uri)));
           }
       }
    }
    catch (Exception e) {}
    
    return state;
  }
  

  /**
   * Returns null when no icon registry is configured or the item cannot be resolved as an asset.
   */
  public String calculateIcon(RepositoryItem pRepItem) {
    
    String icon = null;
    try {
                
      if(getIconRegistry()!=null)

      {
        AssetWrapper assetwrapper = AssetUtils.getAssetResolver().resolveAsset(AssetUtils.createAssetURI(pRepItem));
        IconRegistry.IconUrl iconurl = getIconRegistry().getIconUrlForAsset(assetwrapper);
        icon= iconurl.getRelativeUrl();
      }
    }catch(AssetResolverException are) {
            vlogError(null, are);
    }
    return icon;
    
  }
  
  private String formatAccordingToLocale(Timestamp pDate) {
      // Needs a current request: LocaleTools is resolved through it and the user locale comes from
      // it.
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      LocaleTools localeTools = (LocaleTools) request.resolveName("/atg/core/i18n/LocaleTools");
      String datePattern = (String) localeTools.getUserFormattingLocaleHelper().getDateTimePatterns().get("shortWith4DigitYear");

      DateFormat dateFormat = new SimpleDateFormat(datePattern, ServletUtil.getUserLocale());

      return dateFormat.format(pDate);
  }
      
  
  /**
   * Returns the value of a component property for a column.  The default
   * implementation just returns the value from the component itself.
   *
   * @param pItem the value of the component property.  This will be a repository item.
   * @param pColumnState the state of the property column being used to display this
   *   component.
   *
   * @return the value of the specified column property for this component
   */
  protected Object getSubPropertyColumnValue(RepositoryItem pItem, CollectionPropertyColumnState pColumnState) {
    String propertyName = pColumnState.getSubPropertyName();
    String nullValueText = pColumnState.getNullValueText();
    try {
      Object propVal;

      // A sub-property named "type", in any case, shows the item type's display name instead of
      // reading a property.
      if(propertyName.equalsIgnoreCase(PROPERTY_TYPE)){
        propVal = RepositoryUtils.getItemDescriptorDisplayName(pItem.getItemDescriptor());
      }else{
        propVal = ServiceUtils.getPropertyValue(pItem, propertyName);
      }

      // Null and empty collections are replaced by the configured null-value text; with no text
      // they are returned unchanged.
      if((propVal == null || ((propVal instanceof Collection) && ((Collection)propVal).isEmpty())) && (nullValueText != null)) {
        propVal = nullValueText;
      }
      
      return propVal;
    }
    catch (Exception e) {
      // Any failure is printed and the cell shows null.
      e.printStackTrace();
    }
    return null;
  }
  
  
  /**
   * Returns the value of the a collection component for a column.  The default
   * implementation returns the passed in value, converted to a display name
   * if the collection is read only.
   *
   * @param pEditorInfo the asset editor information for the asset to which 
   *   this collection property belongs.
   * @param pPropertyName the name of the collection property.
   * @param pValue the value of the collection component.
   * @param pColumnState the state of the property column being used to display this
   *   component.
   *
   * @return the value of the specified column property for this component
   */
  protected Object getPropertyColumnValue(AssetEditorInfo pEditorInfo, 
                                          String pPropertyName, 
                                          Object pValue,
                                          CollectionPropertyColumnState pColumnState) {
    Object objvalue = pValue;

    // If the collection is read only, the value is shown as the display name of the
    // item it identifies.
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)
                                         pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);

    // Requires the service info and descriptor state cached by
    // createCollectionPropertyDescriptorState.
    CollectionPropertyDescriptorState descState = info.collectionDescriptorInfo;

    if (descState.getReadOnly()) {
      // For a read-only collection the value is turned into a display name; this needs a loaded
      // asset.
      RepositoryItem item = (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
      try{
        objvalue = ServiceUtils.convertStringIdPropertyValueToDisplayName(pValue, item, pPropertyName);
      }catch (RepositoryException re){
        if(isLoggingError()){
          logError("Exception occured while trying to get propertyColumnValue" +re);
        }
      }
    }

    return objvalue;
  }
  
  
  /**
   * Returns the named attribute from the specified property view.  It will look for the attribute
   * as a global attribute for the property view or as a component attribute in the case where
   * the widget is a composite widget.
   *
   * @param pView the property view from which the attribute is retrieved.
   * @param pAttrName the name of the attribute to retrieve from the property view.
   */
  protected String getAttributeFromPropertyView(MappedPropertyView pView, String pAttrName) {
    if (pView == null) return null;
    
    // View-level attributes take precedence over the component attributes of a composite widget.
    String attribValue = pView.getAttributes().get(pAttrName);
    if (attribValue == null) {
      attribValue = pView.getComponentAttributes().get(pAttrName);
    }
    
    return attribValue;
  }

  
  /**
   * Returns the named localized attribute value from the specified property view.
   *
   * @param pView the property view from which the attribute is retrieved.
   * @param pAttrName the name of the attribute to retrieve from the property view.
   * @param pDefaultValue the default value to return if the attribute value was not found.
   * @return the localized value of the specified attribute.
   *
   */
  protected String getLocalizedAttributeValue(MappedPropertyView pView,
                                              String pAttrName,
                                              String pDefaultValue) {
    if (pView == null) return pDefaultValue;

    // Localize the attribute value.    
    String resourceBundle = getAttributeFromPropertyView(pView, RESOURCE_BUNDLE_ATTR);
    String resourceKey = getAttributeFromPropertyView(pView, pAttrName + KEY_SUFFIX);
    String attrib = getAttributeFromPropertyView(pView, pAttrName);
    
    // Precedence: the bundle entry when both resourceBundle and "<name>Key" are set, then the
    // plain attribute, then the default. A missing bundle entry returns the default, not the plain
    // attribute. E.g. "$orderColumnHeaderTextKey" with a bundle wins over
    // "$orderColumnHeaderText".
    if (resourceBundle != null && resourceKey != null) {
      try {
        ResourceBundle b = ResourceUtils.getBundle(resourceBundle, ServletUtil.getUserLocale());
        return b.getString(resourceKey);
      }
      catch (MissingResourceException mre) {
        mre.printStackTrace();
        return pDefaultValue;
      }
    }
    else if (attrib != null) {
      return attrib;
    }
    else {
      return pDefaultValue;
    }
  }
  
  
  /**
   * pIndex is an element index, not a page number. The window length is the page size cached on
   * the info.
   */
  @Override
  public CollectionEditorReturnState 
                       getCollectionPropertyPage(AssetEditorInfo pEditorInfo, String pPropertyName, int pIndex) {
      
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    if (info == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return null;
    }
    if (isLoggingDebug()) {
        logDebug("getCollectionPropertyPage for " + pPropertyName + " index: " + pIndex + " pagesize: " + info.pageSize);
    }
    return getCollectionPropertyValuesAsReturnState(pEditorInfo, pPropertyName, info, pIndex, info.pageSize);
  }
  
  
  /**
   * Same path as getCollectionPropertyPage with a one-element window.
   */
  @Override
  public CollectionEditorReturnState getCollectionPropertyValue(AssetEditorInfo pEditorInfo, 
                                                                String pPropertyName,
                                                                int pIndex) {
      CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                            pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
      if (info == null) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
      }
      if (isLoggingDebug()) {
          logDebug("getCollectionPropertyValue for " + pPropertyName + " index: " + pIndex);
      } 
      return getCollectionPropertyValuesAsReturnState(pEditorInfo, pPropertyName, info, pIndex, 1);
  }
  
  
  /** Get a list values starting at specified index. */
  protected CollectionEditorReturnState 
                       getCollectionPropertyValuesAsReturnState(AssetEditorInfo pEditorInfo, 
                                                                String pPropertyName, 
                                                                CollectionPropertyServiceInfo pInfo,
                                                                int pIndex, 
                                                                int pMaxValues)
  {
    List<Map> items = getCollectionPropertyValues(pEditorInfo, pPropertyName, pInfo, pIndex, pMaxValues);

    // create the state
    CollectionEditorReturnState returnState = new CollectionEditorReturnState();
    returnState.setCollectionItems(items);
    return returnState;
  }
  
  
  /** Get a list values starting at specified index. */
  protected List<Map> getCollectionPropertyValues(AssetEditorInfo pEditorInfo, 
                                                                String pPropertyName, 
                                                                CollectionPropertyServiceInfo pInfo,
                                                                int pIndex, 
                                                                int pMaxValues)
  {
    // A request for zero values returns an empty list without touching the cache.
    if (pMaxValues == 0) {
      return new ArrayList<Map>();
    }

    // All readers and mutators lock the same info object, so a page is never built while another
    // request changes the list.
    synchronized(pInfo){
      List value = pInfo.propertyValue;
      if (value == null) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                          "nullPropertyNoData", ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
      }
      int length = value.size();
      // A start at or past the end is an error; an end past the list is clipped instead.
      if (pIndex >= length) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                         "indexOutOfBounds", ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
      }
      // E.g. pIndex 95, pMaxValues 10 and length 100 give end 100 and 5 values.
      int endIndexPlus1 = Math.min(pIndex+pMaxValues, length);
      int numValues = endIndexPlus1 - pIndex;
      
      List<Map> result = new ArrayList<Map>();
      if (isLoggingDebug()) {
          logDebug("getCollectionPropertyValue " + pPropertyName +
                  " length " + length + " maxValues " + 
                  pMaxValues + " numValues " + numValues);
      }
      
      for (int i = 0; i < numValues; i++) {
          int index = pIndex + i;
          // Keys are read at the same index as values, since the lists are parallel.
          Object key = (pInfo.mapKeys != null) ? pInfo.mapKeys.get(index) : null;
          result.add(createElementState(pEditorInfo, pPropertyName, pInfo.columnInfo, 
                                        index, value.get(index), key));
      }
      // Errors the mirror list collected while reading are logged and cleared here.
      checkListErrors(value);
      return result;
    }
  }
  
  @Override
  public CollectionEditorReturnState getAllCollectionItems(
      AssetEditorInfo pEditorInfo, String pPropertyName) {
     CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                           pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
     if (info != null && info.propertyValue!= null) {
       synchronized(info) {
         List<RepositoryItem> value = info.propertyValue;
         // An empty collection or a blank name returns null without an error message.
         if (value.size() == 0 || StringUtils.isBlank(pPropertyName)) {
           return null;
         }
         CollectionEditorReturnState state =  getCollectionPropertyValuesAsReturnState(pEditorInfo, pPropertyName, info, 0, value.size());
         // getCollectionPropertyValuesAsReturnState does not set the length, so it is set here.
         state.setLength(value.size());
         return state;
       }
     }
     String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
     pEditorInfo.getAssetService().addError(error);
     return null;
   }
  
  
  /** Try removing the value at the given index from the cached collection.
   * For lists the updated visible rows are returned.
   */
  @Override
  public CollectionEditorReturnState removeCollectionPropertyValue(
                                                 AssetEditorInfo pEditorInfo, 
                                                 String pPropertyName, 
                                                 int pIndex,
                                                 int pFirstVisibleIndex, 
                                                 int pNumVisibleRows) 
  {
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    if (info != null && info.propertyValue != null) {
      synchronized(info){
        List value = info.propertyValue;
        int length = value.size();
        
        if (pIndex < 0 || pIndex >= length) {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                            "indexOutOfBounds", ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
        }
        // Checked before anything changes, so a refused removal leaves the list untouched.
        if (!validateItemRemovalFromCollection(pEditorInfo, info, pIndex)) {
            return null;
        }

        info.isModified = true;

        // Be sure to grab the collection descriptor state to check for cascade delete
        CollectionPropertyServiceInfo collectionInfo = (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
        ReferenceCollectionPropertyDescriptorState collectionState = null;
        // This is the same info object looked up again by the same name.
        if (collectionInfo != null && collectionInfo.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) { 
            collectionState = (ReferenceCollectionPropertyDescriptorState) collectionInfo.collectionDescriptorInfo;
        }
        // Yes, we have a descriptor and the cascadeDelete bit is set
        if (collectionState != null && collectionState.isCascadeDelete()) {
            // With cascade delete on, removed items are kept in itemsToDelete so that orphan
            // cleanup can delete them later.
            if (info.itemsToDelete == null) {
                info.itemsToDelete = new ArrayList();
            }
            info.itemsToDelete.add(value.get(pIndex));
        }
        
        // The key is removed at the same index to keep the parallel lists aligned.
        value.remove(pIndex);
        if (info.mapKeys != null) {
          info.mapKeys.remove(pIndex);
        }
        checkListErrors(value);
        // Lists get the rows around the visible window; sets and maps return null.
        if (info.collectionDescriptorInfo.getIsList()) {
          return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info, pFirstVisibleIndex, pNumVisibleRows, false);
        }
        else {
          return null;
        }
      }
    }
    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
    pEditorInfo.getAssetService().addError(error);
    return null;
  }
  
  
  /**
   * This method checks if an item can be removed from a collection.  The item can be removed if it isn't
   * a repository item or its security doesn't prohibit it from being deleted.
   */
  protected boolean validateItemRemovalFromCollection(AssetEditorInfo pEditorInfo, CollectionPropertyServiceInfo pCollectionInfo, int pIndex) {
    // If the security check for child items is not needed, do nothing.
    boolean checkChildItemsSecurity = pCollectionInfo.collectionDescriptorInfo.getCheckChildItemsSecurity();

    boolean checkDeletePermission = false;
    if (pCollectionInfo.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
      checkDeletePermission = ((ReferenceCollectionPropertyDescriptorState)pCollectionInfo.collectionDescriptorInfo).isCascadeDelete();
    }
    
    try {
        // If the item checked for removal is not a repository item then exit
        Object obj = pCollectionInfo.propertyValue.get(pIndex);
        // Non-items, and collections with neither check enabled, may always be removed.
        if (!(obj instanceof RepositoryItem) || (!checkChildItemsSecurity && !checkDeletePermission)) {
            return true;
        }
        
        // If the repository item is locked then its properties may not be changed and therefore it cannot
        // be removed from the collection.
        String uri = AssetUtils.createAssetURI(obj);
        AssetWrapper aw = ServiceUtils.getAsset(uri);
        // Each enabled check needs a resolvable asset. Child security needs it writable and
        // cascade delete needs it deletable. An unresolvable asset fails whichever check applies.
        if (  (!checkChildItemsSecurity || (aw != null && !SecurityUtils.isReadonlyAsset(aw)))
           && (!checkDeletePermission   || (aw != null && SecurityUtils.isDeletableAsset(aw))) ) {
            return true;
        }
        
        // Item cannot be changed so we return an error that it cannot be removed.
        String noAccessMsg = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                     "noAccess", 1, ServletUtil.getCurrentRequest());
        // The message count is always 1 here.
        pEditorInfo.getAssetService().addError(noAccessMsg);
        return false;
    }
    catch (AssetResolverException are) {
      // If no URI can be built, the removal is allowed.
      return true;
    }
  }
  

  /** 
   *  Adds a value, or an array of values, to the cached collection at the
   *  specified index.  Duplicates are skipped when they are prohibited.
   */
  @Override
  public CollectionEditorReturnState addCollectionPropertyValue(AssetEditorInfo pEditorInfo, 
                                                                String pPropertyName,
                                                                int pIndex, 
                                                                String pMapKey,
                                                                Object pValue, 
                                                                boolean pIsCreate, 
                                                                int pFirstVisibleIndex, 
                                                                int pNumVisibleRows) 
  {
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    
    if (info !=null && info.propertyValue != null) {
      synchronized(info){
        int length = info.propertyValue != null ? info.propertyValue.size() : 0;
        // pIndex may equal the length, which appends.
        if (pIndex < 0 || pIndex > length) {
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                            "indexOutOfBounds", ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
        }

        // By operator precedence this is "reference collection AND ((prohibitDuplicates AND (list
        // OR map)) OR set)". Reference sets therefore always reject duplicates, and non-reference
        // collections never do here.
        boolean prohibitDuplicates = (info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) 
                                               && (info.collectionDescriptorInfo.getProhibitDuplicates() 
                                               && (info.collectionDescriptorInfo.getIsList() 
                                               || info.collectionDescriptorInfo.getIsMap()) 
                                               || info.collectionDescriptorInfo.getIsSet());
        List value = info.propertyValue;
        
        // If an array is passed in, extract the values and add them one by one.  This is used when
        // multiple repository items are being added to a collection.
        List valuesToAdd = null;
        // An array adds several values, in order, at consecutive positions.
        if(pValue != null && pValue.getClass().isArray()){
              Object[] valueArray = (Object[])pValue;
              valuesToAdd = new ArrayList(valueArray.length);
              for(int i = 0; i < valueArray.length; i++) {
                valuesToAdd.add(valueArray[i]);
              }
          }else {
              valuesToAdd = new ArrayList();
              valuesToAdd.add(pValue);
          }

        // If we are checking security for child items, check that permission is granted for each item to be added.
        if (info.collectionDescriptorInfo.getCheckChildItemsSecurity() 
            && info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
          // With child security on, every value must be an asset URI string. Values are replaced
          // by the resolved assets, and all are checked before failing, so the message gives the
          // total count and nothing is added.
          int nonWritableItemCount = 0;

          // Now check each value to be added to make sure it is not locked.  If it
          // is locked then increment the count of locked assets.
          for (int j=0; j < valuesToAdd.size(); j++) {
            Object valueToAdd = valuesToAdd.get(j);

            // Resolve the asset from its URI.
            AssetWrapper asset = null;
            try {
              asset = ServiceUtils.getAsset((String)valueToAdd);
            } catch (AssetResolverException are) {
              // do nothing
            }
            
            // If we can't resolve the asset using the URI then we can't update the
            // collection.
            if (asset == null) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                 "unableToResolveAsset", ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
          }
            valuesToAdd.set(j, asset.getAsset());
            
            // Count locked assets; if there are any an error is reported after all values are checked.
            if (SecurityUtils.isReadonlyAsset(asset)) {
              nonWritableItemCount++;
            }
          }
          
          if (nonWritableItemCount > 0) {
            String noAccessMsg = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                        "noAccess", nonWritableItemCount, ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(noAccessMsg);
            return null;
          }
        }
        
        // Remembered so the flag can be restored if every value turns out to be a duplicate.
        boolean oldModified = info.isModified;
        info.isModified = true;
        List duplicateValues = new ArrayList();
        for (int i = 0; i <  valuesToAdd.size(); i++) {
            Object valueToAdd = valuesToAdd.get(i);
            // If the value passed is an asset URI then resolve it to the asset.
             if (valueToAdd instanceof java.lang.String) {
              // Non-reference collections keep string values as entered.
              if (info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
                    AssetWrapper asset = null;
                    try {
                        asset = ServiceUtils.getAsset((String)valueToAdd);
          }
                    catch (AssetResolverException are) {
                        // do nothing
       }
                    // If we can't resolve the asset using the URI then we can't update the collection.
                    if (asset == null) {
                        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                        "unableToResolveAsset", ServletUtil.getCurrentRequest());
                        pEditorInfo.getAssetService().addError(error);
                        return null;
                    }
                    else {
                        valueToAdd = asset.getAsset();
      }    
              }
            }
             // mirror lists hold unwrapped items
            if(value instanceof PropertyMirrorList){
              if (valueToAdd instanceof RepositoryItem){
                try {
                  // On failure the wrapped item is added as it is.
                  valueToAdd = ServiceUtils.getUnwrappedRepositoryItem((RepositoryItem)valueToAdd);
                } catch (RepositoryException re) {
                  // do nothing
                }
              }
            }
            
            // Null and blank values go in as null placeholders and are never treated as
            // duplicates.
            if (valueToAdd == null || ((valueToAdd instanceof java.lang.String) && ((String)valueToAdd).trim().isEmpty())) {
                value.add(pIndex + i - duplicateValues.size(), null); 
            }
            else if (!prohibitDuplicates || !value.contains(valueToAdd)) {
                // The insert position moves back by the number of duplicates skipped, so added
                // values stay contiguous. With pIndex 2 and values a, b, c where b is already
                // present, a lands at 2 and c at 3.
                value.add(pIndex + i - duplicateValues.size(), valueToAdd);                 
            }
            else {
                duplicateValues.add(valueToAdd);
                continue;
            }
            if (info.collectionDescriptorInfo.getIsMap()) {
                if (info.mapKeys == null) {
                    info.mapKeys = new ArrayList();
        }
                // A map key is used only when a single value is added; several values at once get
                // null keys.
                if (valuesToAdd.size() == 1 && pMapKey != null && !pMapKey.trim().isEmpty()){
                  info.mapKeys.add(pIndex + i - duplicateValues.size(), pMapKey);
                }else{
                  info.mapKeys.add(pIndex + i - duplicateValues.size(), null);
        }
      }
          }

        // Duplicates are reported as information, not as an error. Only when every value was a
        // duplicate is the modified flag restored and null returned.
        if (prohibitDuplicates && !duplicateValues.isEmpty()) {
            // Report the duplicates; if nothing was added do not continue with add.
            int numAdded = valuesToAdd.size()-duplicateValues.size();
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                  "duplicateAddMulti", duplicateValues.size(), ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addInformationMessage(null, error);
            if (numAdded == 0) {
                info.isModified = oldModified;
                return null;
            }
        }

        checkListErrors(value);
        // Lists return the visible rows; other collections return rows for the added values
        // starting at pIndex.
        if (info.collectionDescriptorInfo.getIsList()) {
          return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info, 
                                             pFirstVisibleIndex, pNumVisibleRows, false);
        }
        else {
            return getCollectionPropertyValuesAsReturnState(pEditorInfo, pPropertyName, info, 
                                                            pIndex, valuesToAdd.size() - duplicateValues.size());
      }
    }
    }
    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
    pEditorInfo.getAssetService().addError(error);
    return null;
  }

  @Override
  public CollectionEditorReturnState updateCollectionPropertyValue(AssetEditorInfo pEditorInfo, String pPropertyName,
      int pIndex, String pMapKey, Object pValue) {
     CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData()
         .get(pPropertyName);

     if (info != null && info.propertyValue != null) {
        synchronized (info) {
        List value = info.propertyValue;
        int length = (value != null) ? value.size() : 0;
        // Updates must hit an existing index; unlike add, pIndex equal to the length is rejected.
        if (pIndex < 0 || pIndex >= length) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." + 	"indexOutOfBounds", ServletUtil
              .getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          return null;
        }
        // If the value passed is an asset URI then resolve it to the asset.
        if (pValue instanceof java.lang.String) {
          if (info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
            AssetWrapper asset = null;
            try {
              asset = ServiceUtils.getAsset((String) pValue);
            }
            catch (AssetResolverException are) {
              // do nothing
            }
            // If we can't resolve the asset using the URI then we can't update
            // the collection.
            if (asset == null) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." + "unableToResolveAsset",
                  ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
            }
            else {
              pValue = asset.getAsset();
            }
          }
        }

        // Check to see if duplicates are prohibited for this collection.
        if ((info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState)
            && (info.collectionDescriptorInfo.getProhibitDuplicates()
                && (info.collectionDescriptorInfo.getIsList() || info.collectionDescriptorInfo.getIsMap()) || info.collectionDescriptorInfo
                .getIsSet())
            && (pValue != null && value.contains(pValue) && !pValue.equals(value.get(pIndex)))) {
          // Same duplicate rule as in add. Setting an element to a value equal to itself at its
          // own index is allowed. The message gives the value (the repository id for items), its
          // existing index and the target index.
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." + "duplicateAdd",
              pValue instanceof RepositoryItem ? ((RepositoryItem) pValue).getRepositoryId() : pValue.toString(), Integer.valueOf(value.indexOf(pValue)),
              Integer.valueOf(pIndex), ServletUtil.getCurrentRequest());
          String propDisplayName = null;
          try {
            propDisplayName = ServiceUtils.getPropertyDisplayName(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), pPropertyName);
          }
          catch (RepositoryException re) {
            // Do Nothing
          }
          pEditorInfo.getAssetService().addError(pPropertyName, propDisplayName, error);
          return null;
        }

        info.isModified = true;
        // Blank strings are stored as null.
        if (pValue == null || ((pValue instanceof java.lang.String) && ((String) pValue).trim().isEmpty())) {
          value.set(pIndex, null);
        }
        else {
          value.set(pIndex, pValue);
        }

        if (info.collectionDescriptorInfo.getIsMap()) {
          if (info.mapKeys == null) {
            info.mapKeys = new ArrayList();
          }
          // Blank keys are stored as null.
          if (pMapKey == null || pMapKey.trim().isEmpty()) {
            info.mapKeys.set(pIndex, null);
          }
          else {
            info.mapKeys.set(pIndex, pMapKey);
          }
        }
        checkListErrors(value);
        // Only the updated row is returned.
        return getCollectionPropertyValuesAsReturnState(pEditorInfo, pPropertyName, info, pIndex, 1);
      }
    }
    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
    pEditorInfo.getAssetService().addError(error);
    return null;
  }

  /**
   * Reorder the elements of the  collection by moving the element at
   * editorOriginalIndex to unedited index pDestinationIndex and adjusting the list's cached state
   * @param pEditorInfo -  editingInfo for Asset
   * @param pPropertyName - name of reordered property
   * @param pEncodedIndices - array of List[index,editordestinationindex]
   *
   * @return the updated visible rows
   */
  @Override
  public CollectionEditorReturnState reorderCollectionPropertyValues(
      AssetEditorInfo pEditorInfo, String pPropertyName,
      String pEncodedIndices, int pFirstVisibleIndex,
      int pNumVisibleRows) {
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)
        pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    if (info != null && info.propertyValue != null) {
      synchronized(info){

        List value = info.propertyValue;
        // Indices come as "from:to" pairs separated by commas, e.g. "3:0,5:1". Tokens at even
        // positions are source indices that must exist in the current list; tokens at odd
        // positions are targets that need only be non-negative.
        StringTokenizer indexTokenizer = new StringTokenizer(pEncodedIndices,":,");
        int i=0;

        // Every token is validated before any move, so a bad string leaves the list unchanged.
        while(indexTokenizer.hasMoreTokens()){
          String indexStr  = indexTokenizer.nextToken().trim();
          try{
            int index = Integer.parseInt(indexStr);

            boolean indexError = false;
            // index check even: must be within range of original values,
            if( i%2==0){
              if(index <0 || index >= value.size())
                indexError = true;
            }else {
              //odd : within range of edited values, we don't know current max edited size
              if(index <0)
                indexError = true;
            }
            if(indexError){
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                  "indexOutOfBounds", ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(error);
              return null;
            }
          }catch(NumberFormatException exc){
            String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                "invalidIndexString", ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(error);
            return null;
          }
          i++;
        }

        info.isModified = true;
        CollectionUtils.reorderList(pEncodedIndices, info.propertyValue, this);
          checkListErrors(value);
          // true asks for the first page too when the visible window is elsewhere.
          return determineCollectionReturnInfo(pEditorInfo, pPropertyName, info, pFirstVisibleIndex, pNumVisibleRows, true);
      }
    }
    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
    pEditorInfo.getAssetService().addError(error);
    return null;
  }
  
  
  @Override
  public void clearCollectionPropertyValues(AssetEditorInfo pEditorInfo, String pPropertyName) {
    
    CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    if (info != null && info.propertyValue != null) {
      // If the security check for child items is needed.
      boolean checkChildItemsSecurity = info.collectionDescriptorInfo.getCheckChildItemsSecurity();
      
      boolean checkDeletePermission = false;
      if (info.collectionDescriptorInfo instanceof ReferenceCollectionPropertyDescriptorState) {
        checkDeletePermission = ((ReferenceCollectionPropertyDescriptorState)info.collectionDescriptorInfo).isCascadeDelete();        
      }
      
      // If the children are checked for security
      if (checkChildItemsSecurity || checkDeletePermission) {
        // This check covers the whole component type. Individual items are checked below only when
        // mCheckIndividualChildItemSecurity is also set.
        try {
          // Get the property descriptor
          RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(),false);
          RepositoryPropertyDescriptor propDesc = (itemDescriptor != null) ? getPropertyDescriptor(pEditorInfo, itemDescriptor, pPropertyName) : null;
          
          // Retrieve the item descriptor of the collection contents
          RepositoryItemDescriptor compDesc = (propDesc != null && propDesc.isMultiValued()) ? propDesc.getComponentItemDescriptor() : null; 

          if ( ( checkChildItemsSecurity && SecurityUtils.isReadonlyType(compDesc) ) 
            || ( checkDeletePermission   && !SecurityUtils.isDeletableType(compDesc) ) ) {
            String noAccessMsg = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                                 "noAccessToItems", ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError(noAccessMsg);
            return;
          }
        }
        catch (RepositoryException re) {
          // A lookup failure is printed and the clear continues.
          re.printStackTrace();
        }
      }
      
      // If the security check for child asset is needed.
      if (checkChildItemsSecurity && mCheckIndividualChildItemSecurity) {
        // Check each asset in the collection.
        if (info.propertyValue instanceof PropertyMirrorList) {
          PropertyMirrorList valuesToCheck = (PropertyMirrorList)info.propertyValue;
          // Loaded in full so every element is checked, not only the cached pages.
          valuesToCheck.loadFullList();

          for (int i = 0; i < valuesToCheck.size(); i++) {
            try {
              Object listObj = valuesToCheck.get(i);
              
              // Only repository items are checked.
              if (!(listObj instanceof RepositoryItem)) {
                continue;
              }

              String uri = AssetUtils.createAssetURI(listObj);
              AssetWrapper aw = ServiceUtils.getAsset(uri);

              // If the item is readonly then we cannot clear its collection property.
              if (!SecurityUtils.isReadonlyAsset(aw)) {
                continue;
              }

              String noAccessMsg = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                                                   "noAccessToItems", ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(noAccessMsg);
              return;
            }
            catch (AssetResolverException are) {
              // Items whose URI cannot be built are skipped.
              are.printStackTrace();
            }
          }
        }
      }

      // The security checks above run outside the lock; only the clear itself is synchronized.
      synchronized(info){

        List value = info.propertyValue;
        value.clear();
        // Map keys are cleared together with the values so both lists stay empty together.
        if (info.collectionDescriptorInfo.getIsMap()) {
          List keys = info.mapKeys;
          if (keys != null) {
            keys.clear();
          }
        }
        info.isModified = true;
      }
    }
    else {
      String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty", ServletUtil.getCurrentRequest());
      pEditorInfo.getAssetService().addError(error);
      return;
    }
  }

  
  /** 
   * @param pValue the object that may be a page mirror list.
   *        This will check to see if the object is a
   *        PropertyMirrorList in which case it will get
   *        the errors and log the appropriate ones.
   */
  @SuppressWarnings("unchecked")
public void checkListErrors(Object pValue){
    if (pValue instanceof PropertyMirrorList) {
        PropertyMirrorList mirrorList = (PropertyMirrorList)pValue;
          // Errors are cleared even when error logging is off, so each one is reported at most
          // once.
          if (mirrorList.hasErrors()) {
            if (isLoggingError()) {
              List errors = mirrorList.getErrors();
              for (int i = 0; i < errors.size(); i++) {
                  // UnsupportedFeatureException entries are dropped without logging.
                  if (errors.get(i) instanceof Exception &&
                      !(errors.get(i) instanceof UnsupportedFeatureException)) {
                      logError((Exception)errors.get(i));
                  }
                  if (errors.get(i) instanceof String) {
                      logError((String)errors.get(i));
                  }
              }
            }
            // clear the list of errors
            mirrorList.clearErrors();
          }
      }
  }
  
  /** Figure out what to return from an updated collection value given
   *  the current index and number of visible rows.
   */
  protected CollectionEditorReturnState determineCollectionReturnInfo(
                                                AssetEditorInfo pEditorInfo, 
                                                String pPropertyName, 
                                                CollectionPropertyServiceInfo pCollectionInfo, 
                                                int pFirstVisibleIndex, 
                                                int pNumVisibleRows,
                                                boolean pReturnFirstPage) 
  {
    // Returns whole pages covering the visible window, plus the total length. An empty collection
    // returns only the length 0.
    CollectionEditorReturnState returnState = new CollectionEditorReturnState();
    List collection = pCollectionInfo.propertyValue;
    int length = collection.size();
    returnState.setLength(length);
    if (length == 0) {
        return returnState;
    }      
    
    // Compute last visible index.  If it's greater than the number of
    // rows in the collection then use the last index instead.  In this case
    // we adjust the pFirstVisibleIndex to scroll so that numVisibleRows will 
    // be displayed, but the last item will be the last row of the collection.
    int firstVisibleIndex = pFirstVisibleIndex;
    int lastVisibleIndex = pFirstVisibleIndex+pNumVisibleRows-1;
    // Near the end the window is moved back so that pNumVisibleRows rows still show. Length 250,
    // first 245 and 10 rows give last 249 and first 240.
    if (lastVisibleIndex >= length) {
        lastVisibleIndex = length-1;
        firstVisibleIndex = length-pNumVisibleRows;
        if (firstVisibleIndex < 0) {
            firstVisibleIndex = 0;
        }
    }
    // With a negative or out-of-range start the state carries only the length.
    if (firstVisibleIndex < 0 || firstVisibleIndex >= length 
            || lastVisibleIndex < 0 || lastVisibleIndex >= length) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                        "indexOutOfBounds", ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        return returnState;
    }
    int pageSize = pCollectionInfo.pageSize;
    // A window spanning two pages returns both. Page size 100, first 95 and last 104 give pages 0
    // and 1, start 0 and 200 items.
    int firstPage = firstVisibleIndex/pageSize;
    int lastPage = lastVisibleIndex/pageSize;
    int startIndex = firstPage*pageSize;
    int numItems = (lastPage > firstPage) ? pageSize*2 : pageSize;
    List<Map> items = getCollectionPropertyValues(pEditorInfo, pPropertyName, pCollectionInfo, startIndex, numItems);
    returnState.setStartIndex(startIndex);
    returnState.setCollectionItems(items);
    // The first page is added separately when the window does not start on it.
    if (pReturnFirstPage && firstPage != 0) {
        List<Map> firstPageItems = getCollectionPropertyValues(pEditorInfo, pPropertyName, pCollectionInfo, 0, pageSize);
        returnState.setFirstPageItems(firstPageItems);
    }
    return returnState;
  }
  
  
  
  
  /* ------------- Methods for Updating Property Values -----------------*/
  
  @Override
  public void applyPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
    // Get a mutable version of the asset and apply the update to it.
    Object asset = getAssetForUpdate(pEditorInfo);
    // Non-item assets, and items that could not be made mutable, are left unchanged.
    if (asset instanceof MutableRepositoryItem) {
        applyItemPropertyUpdate(pEditorInfo, (MutableRepositoryItem)asset, pUpdate);
    }
  }
  
  
  /* Handle updating a repository item property. */
  protected void applyItemPropertyUpdate(AssetEditorInfo pEditorInfo, 
                                         MutableRepositoryItem pItem, 
                                         PropertyUpdate pUpdate)
  {

    String name = pUpdate.getPropertyName();
    // Updates to "$id" are ignored.
    if ("$id".equals(name)) {
        return;
    }
    
    // Get the property descriptor. 
    RepositoryPropertyDescriptor desc;
    String itemDescName = null;
    String displayName = null;
    
    try {
       desc = getPropertyDescriptor(pEditorInfo, pItem.getItemDescriptor(), name);
       if (desc != null) {
          displayName = desc.getDisplayName();
       }
        itemDescName = pItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
                                          ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(name, displayName, error);
        if (isLoggingError()) {
            logError("error updating proprety " + name);
        }
      return;
    }

    try {
        String childAssetURI = AssetUtils.createAssetURI(pItem);
        // A failure to record the change is reported, but the update still goes ahead.
        pEditorInfo.getAssetService().addPropertyChanged(childAssetURI, name);
    }
    catch(AssetResolverException are){
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(name, displayName, error);
        if (isLoggingError()) {
          logError("Exception occured while trying to resolve the asset" + are);
        }
    }
    
    // If this is a reference property then the value will be the asset URI
    // of the referenced item.
    RepositoryItemDescriptor refDesc = null;
    boolean isMultiValued = false;
    if (desc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = desc;

        // Reference information.
        refDesc = rpd.getPropertyItemDescriptor();
        isMultiValued = rpd.isMultiValued();
        if (isMultiValued) {
          // For a multi-valued property the component type decides whether it holds references.
          refDesc = rpd.getComponentItemDescriptor();
        }
    }
    boolean isStringIdType = desc.getValue(ATTR_UI_STRING_ID_TYPE) != null;

    if(isLoggingDebug()) {
        logDebug("applyItemuPropertyUpdate " + name + " multi? " + isMultiValued);
    }
    if (isMultiValued) {
        setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, false);
    }
    else {
      Object value = pUpdate.getPropertyValue();
      // An empty value with append or prepend set is a no-op rather than a clear.
      if (value == null || (value instanceof String && ((String)value).length() == 0)) {
        // An empty value only clears the property when neither append nor prepend is set.
        if (!pUpdate.getAppend() && !pUpdate.getPrepend()) {
          performActualItemPropertyUpdate(pItem, name, null);          
        }
      }
      else {
          // If this is a reference item property then resolve the referenced
          // item from its URI and set it as the value.
          if (refDesc != null) {
              // Non-string values for a reference property are ignored.
              if (value instanceof String) {
                try {
                    // if the id blank, user intends to set the reference to null
                  if(StringUtils.isBlank((String)value)){
                    // Whitespace-only ids also clear the reference; the empty check above catches
                    // only length 0.
                    performActualItemPropertyUpdate(pItem, name, null);
                  }else{
                    AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset((String)value);
                  
                    RepositoryItem ri = (RepositoryItem)assetWrapper.getAsset();
                    Repository r = ri.getRepository();
                    
                    // now we need to check if the destination repository is secured and if so then pass the item
                    // otherwise extract the item from the securedItem
                    AssetWrapper parentAssetWrapper = pEditorInfo.getAssetWrapper();
                    RepositoryItem parentItem = (RepositoryItem)parentAssetWrapper.getAsset();
                    Repository parentRepository = parentItem.getRepository();
                    
                    RepositoryItem referencedItem = (RepositoryItem)assetWrapper.getAsset();
  
                    if(!(parentRepository instanceof GenericSecuredRepository)){
                        referencedItem = ServiceUtils.getUnwrappedRepositoryItem(referencedItem);
                    }
                    performActualItemPropertyUpdate(pItem, name, referencedItem);
                  }
                } 
                catch (AssetResolverException are) {
                    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                                      ServletUtil.getCurrentRequest());
                    pEditorInfo.getAssetService().addError(name, displayName, error);              
                    if (isLoggingError()) {
                        logError("Exception occured while trying to resolve the asset:" + (String)value, are);
                    }
                }
                catch (Exception ee) {
                    String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
                                          ServletUtil.getCurrentRequest());
                    pEditorInfo.getAssetService().addError(name, displayName, error);              
                    if (isLoggingError()) {
                      logError(ee);
                    }
                }
              }
          }
          else {
              // Byte array properties are set from the file previously uploaded
              // and stored in the file upload service info.
              Class cl = desc.getPropertyType();
              if (cl.equals(byte[].class)) {
                // Requires an earlier uploadFile for this property; the bytes come from the file
                // it stored.
                FileUploadPropertyServiceInfo info = 
                           (FileUploadPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(desc.getName());
                  
                // Get the uploaded file and set it as the property value for the 
                // repository property.
                UploadedFile uploadedFile = info.getUploadedFile();
                try {
                  performActualItemPropertyUpdate(pItem, name, uploadedFile.toByteArray());
                }
                catch (IOException ioe) {
                  String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.repositoryPropertyException",
                                        ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, error);                                
                }
              }
              else if ( cl.equals(String.class) && (pUpdate.getAppend() || pUpdate.getPrepend()) ) {
                String oldValue = (String)pItem.getPropertyValue(name);
                String newValue = (String)value;
                // With no current value the new text is stored alone. Old "abc" and new "def" give
                // "abcdef" for append and "defabc" for prepend.
                if(oldValue!=null) {
                    if(pUpdate.getAppend()) {
                        newValue = oldValue.concat(newValue);
                    }else {
                        newValue = newValue.concat(oldValue);
                    }
                }
                performActualItemPropertyUpdate(pItem, name, newValue);
              }
              else if (isStringIdType) {
                // An asset URI is reduced to its repository id; any other string is stored as
                // given.
                if (TransferUtils.isAssetURI((String)value)) {
                  try {
                    AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset((String)value);
                  
                    // extract the repositoryId
                    RepositoryItem ri = (RepositoryItem)assetWrapper.getAsset();
                    String idValue = ri.getRepositoryId();
                    performActualItemPropertyUpdate(pItem, name, idValue);
                  }
                  catch (AssetResolverException are) {
                      String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unableToResolveAsset",
                              ServletUtil.getCurrentRequest());
                      pEditorInfo.getAssetService().addError(name, displayName, error);
                      if (isLoggingError()) {
                          logError("Exception occured while trying to resolve the asset:" + (String)value, are);
                      }
                  }
                }
                else {
                  performActualItemPropertyUpdate(pItem, name, value);
                }
              }
              else {
                  // If this is just a simple property then just set the property value.            
                  Object convertedValue = null;
                  try {
                      convertedValue = convertValue(value, desc.getPropertyType());
                      if(isLoggingDebug()) {
                          logDebug("applyItemPropertyUpdate Obj: setPropertyValue " + convertedValue);
                      }
                  }
                  catch (IllegalArgumentException iae) {
                      String typeName = getUserFriendlyTypeName(desc.getPropertyType());
                      String errorMessage = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeConversion", 
                                                                       typeName, ServletUtil.getCurrentRequest());
                        pEditorInfo.getAssetService().addError(name, displayName, errorMessage);
                  }
                  performActualItemPropertyUpdate(pItem, name, convertedValue);
                  
              }            
          }
      }
    }
  }

  
  /**
   * Check-only variant: builds and validates the new collection value without writing it.
   */
  protected Object getCollectionPropertyUpdateValue(AssetEditorInfo pEditorInfo, 
                                                            RepositoryItem pItem, 
                                                            PropertyUpdate pUpdate) {
    return setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, true);
  }
  
  /**
   * This method is used to handle updates to a collection property (e.g., set, list, array) as part of a
   * save operation.  The getCollectionPropertyUpdateValue and setCollectionPropertyUpdateValue send through
   * a PropertyUpdate:
   *    getCollectionPropertyUpdateValue: to determine the converted value only
   *    setCollectionPropertyUpdateValue: for a save operation
   */
  protected Object setCollectionPropertyUpdateValue(AssetEditorInfo pEditorInfo, 
                                                            RepositoryItem pItem, 
                                                            PropertyUpdate pUpdate, 
                                                            boolean pCheckOnly)
  {
    // Builds the new value of a collection property from the cached editor state. Every problem
    // adds an error and returns null before anything is written.
    TransactionDemarcation td = null;

    TransactionManager tm = ServiceUtils.getRepositoryTransactionManager(pItem.getRepository());
    try{
      td = new TransactionDemarcation();

      try{
        td.begin(tm, TransactionDemarcation.REQUIRED);

      } catch (TransactionDemarcationException exc) {
        // If the transaction cannot be begun, the work runs without one and td stays null, so the
        // finally block does nothing.
        td = null;
      }


      String name = pUpdate.getPropertyName();
      RepositoryPropertyDescriptor desc;
      String itemDescName = null;

      try {
        desc = getPropertyDescriptor(pEditorInfo, pItem.getItemDescriptor(), name);
        itemDescName = pItem.getItemDescriptor().getItemDescriptorName();
      }
      catch (RepositoryException e) {
        if(isLoggingDebug()){
          logDebug(e);
        }
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
            "repositoryException", name, ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);

        return null;
      }
      String displayName = desc.getDisplayName();
      RepositoryItemDescriptor refDesc = null;
      if (desc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = desc;

        // Reference information.
        refDesc = rpd.getComponentItemDescriptor();
      }

      CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(desc.getName());
      if (info == null || info.propertyValue == null || info.collectionDescriptorInfo == null) {
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                        "noCachedPropertyName", displayName, ServletUtil.getCurrentRequest());
        pEditorInfo.getAssetService().addError(error);
        if (isLoggingError()) {
          logError(error);
        }
        return null;
      }
      synchronized(info) {

        CollectionPropertyDescriptorState descState = info.collectionDescriptorInfo;
        Class compType = desc.getComponentPropertyType();
        Class type = desc.getPropertyType();
        String descType = descState.getType();
        boolean isStringIdType = desc.getValue(ATTR_UI_STRING_ID_TYPE) != null;

        // Both type checks guard against cached state built for another property type. The stored
        // type name must equal the property class name exactly.
        if ((refDesc == null && compType == null) || type == null) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
          "typeMismatch", displayName, ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          if (isLoggingError()) {
            logError(error);
          }
          return null;
        }

        if (!type.getName().equals(descType)) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
          "typeMismatch", displayName, ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(error);
          if (isLoggingError()) {
            logError(error);
          }
          return null;
        }
        // Map values and keys must pair one to one.
        if (descState.getIsMap() && info.mapKeys.size() != info.propertyValue.size()) {
          String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
          "mapKeyValueSizeMismatch", displayName, ServletUtil.getCurrentRequest());
          pEditorInfo.getAssetService().addError(name, displayName, error);
          if (isLoggingError()) {
            logError(error);
          }
          return null;
        }

        // Loaded in full so every element is converted and saved, not only visited pages.
        if (info.propertyValue instanceof PropertyMirrorList){
          ((PropertyMirrorList)info.propertyValue).loadFullList();
        }

        boolean removeNullValues = descState.getRemoveNullValues();
        boolean prohibitDuplicates = descState.getProhibitDuplicates();
        List convertedValues = new ArrayList(info.propertyValue.size());
        for (int i = 0; i < info.propertyValue.size(); i++) {
          Object valueToConvert = info.propertyValue.get(i);

          // If this is a string id type array then convert its values to repositoryids, keeping nulls if they are there.
          if (isStringIdType && (valueToConvert instanceof RepositoryItem) && String.class.equals(compType)) {
            // String id collections store ids, so items picked in the editor go back to their
            // repository ids.
            valueToConvert = ((RepositoryItem)valueToConvert).getRepositoryId();
          }

          if (valueToConvert != null && valueToConvert instanceof String && ((String)valueToConvert).trim().equals("")) {
            valueToConvert = null;
          }
          // With null removal on, a null in a list or set aborts the save. In a map, a null value
          // with a non-blank key aborts; a null value with a blank key is left out of the
          // converted values.
          if (valueToConvert == null && removeNullValues) {
            if (!descState.getIsMap()) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                              "emptyListSetValue", ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, error);
              return null;
            }
            // A map entry with a key but no value is an error; entries with neither are skipped.
            String key = (String)info.mapKeys.get(i);
            if (key != null && !key.trim().equals("")) {
              String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                              "emptyMapValue", key, ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, error);
              return null;
            }
          }
          else {
            Object convertedValue = null; 
            try {
              // Strings in reference collections are asset URIs and resolve to items. Other
              // strings are trimmed and converted to the component type.
              if (valueToConvert instanceof String) {
                convertedValue = convertValue(((String)valueToConvert).trim(), (refDesc != null) ?
                                                               RepositoryItem.class : compType);
              }
              else {
                convertedValue = convertValue(valueToConvert, compType);
              }
            }
            catch (IllegalArgumentException iae) {
              String typeName = getUserFriendlyTypeName(compType);
              String errorMessage = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeConversion", 
                  typeName, ServletUtil.getCurrentRequest());
              pEditorInfo.getAssetService().addError(name, displayName, errorMessage);
            }
            convertedValues.add(convertedValue);
          }
        }
        
        // For non-secured repositories convert the RepositoryItems to unwrapped items so that
        // the setPropertyValue() on the item works.

        if(!(pItem.getRepository() instanceof GenericSecuredRepository)) {
          for(int i=0; i<convertedValues.size(); i++){
            if(convertedValues.get(i) instanceof RepositoryItem) {
              try {
                RepositoryItem unwrappedItem = ServiceUtils.getUnwrappedRepositoryItem((RepositoryItem)convertedValues.get(i));
                convertedValues.set(i, unwrappedItem);
              }
              catch (RepositoryException re) {
                // If unwrapping fails, the wrapped item is kept.
                if(isLoggingError()) {
                  logError(re);
                }
              }
            }
          }
        }
              
        boolean checkChildItemsSecurity = info.collectionDescriptorInfo.getCheckChildItemsSecurity(); 
        // In multi-edit, an emptied collection would remove every original item, so each original
        // item must be writable.
        if(pEditorInfo instanceof MultiEditEditorInfo && info.propertyValue.size() == 0 
                                                            && mCheckIndividualChildItemSecurity && checkChildItemsSecurity) {
          Collection origValues = (Collection)pItem.getPropertyValue(name);
          for(Object item : origValues){
              if(SecurityUtils.isReadonlyItem((RepositoryItem)item)){
                  String noAccessMsg = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                  "noAccessToItems", ServletUtil.getCurrentRequest());
                  pEditorInfo.getAssetService().addError(name, displayName, noAccessMsg);
                  return null;
              }
          }
      }
        
        
        Object value = null;
        Object origMEValue = null;
        boolean isAppendOrPrepend = pUpdate.getAppend() || pUpdate.getPrepend();
        // For append and prepend the stored value is needed both to merge and to reject values
        // already present. With a mirror list it is read from the unwrapped item.
        if (isAppendOrPrepend) {
          origMEValue = pItem.getPropertyValue(name);
          if(info.propertyValue instanceof PropertyMirrorList){
            try {
              RepositoryItem unwrappedItem = ServiceUtils.getUnwrappedRepositoryItem(pItem);
              if (unwrappedItem == null) {
                unwrappedItem = pItem;
              }
              origMEValue = unwrappedItem.getPropertyValue(name);
            }catch (RepositoryException re) {
              if(isLoggingDebug()){
                logDebug(re);
              }
            }
          }
        }

        // Sets need no check since they merge equal values; arrays, lists and maps reject the
        // second occurrence. Positions in the message are 1-based, so equal values at indices 0
        // and 3 report 1 and 4.
        if (prohibitDuplicates && (type.isArray() || List.class.isAssignableFrom(type)
            || Map.class.isAssignableFrom(type))) {
          Set duplicateCheckSet = new HashSet();
          for (int i = 0; i < convertedValues.size(); i++) {
            Object listValue = convertedValues.get(i);
            if (listValue != null) {
              if (duplicateCheckSet.contains(listValue)) {
                String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                "duplicateAdd", 
                (listValue instanceof RepositoryItem) ? ((RepositoryItem)listValue).getRepositoryId() :
                                                                               listValue.toString(),
                                                                               convertedValues.indexOf(listValue)+1, i+1, ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, error);
                return null;
              } else if (isAppendOrPrepend && origMEValue != null 
                  && ((List.class.isAssignableFrom(type) && ((List)origMEValue).contains(listValue))
                  || (Map.class.isAssignableFrom(type) && ((Map)origMEValue).containsValue(listValue)))) {
                // In append and prepend mode, a value already in the stored list, or among the
                // stored map values, is rejected too.
                String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                "duplicateAddMultiEdit", 
                (listValue instanceof RepositoryItem) ? ((RepositoryItem)listValue).getRepositoryId() :
                                                                               listValue.toString(), ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, error);
                return null;
              }
              else {
                duplicateCheckSet.add(listValue);
              }
            }
          }
        }

        
        if (type.isArray()) {
          Object[] arrholder = null;
          Object[] arr = null;
          
          // E.g. stored {a,b} and new {c}: append gives {a,b,c} and prepend {c,a,b}. The array is
          // created with the component type so that it matches the property type.
          if (isAppendOrPrepend) {
            Object[] origValues = (Object[])pItem.getPropertyValue(name);
            int origLength = origValues.length;
            arrholder = (Object[])Array.newInstance(compType, convertedValues.size()+origLength);
             if (pUpdate.getAppend()){
               System.arraycopy(origValues, 0, arrholder, 0, origValues.length);
               for (int i = 0; convertedValues != null && i < convertedValues.size(); i++){
                 arrholder[origLength+i] = convertedValues.get(i);
               }
             } else {
               for (int i = 0; convertedValues != null && i < convertedValues.size(); i++) {
                 arrholder[i] = convertedValues.get(i);
               }
               System.arraycopy(origValues, 0, arrholder, convertedValues.size(), origLength);
             }
             
             value = arrholder;
          } else {
            arrholder = (Object[])Array.newInstance(compType, convertedValues.size());
            arr = convertedValues.toArray(arrholder);
            value = arr;
          }
  
        }
        if (Map.class.isAssignableFrom(type)) {
          Map valueMap = null;
          Set<String> keySet = null;
          // Append and prepend start from a copy of the stored map, so a new key equal to a stored
          // key is a duplicate-key error.
          if (isAppendOrPrepend) {
            valueMap = new HashMap((Map)pItem.getPropertyValue(name));
            keySet = new HashSet<String>(valueMap.keySet());
          } else {
            valueMap = new HashMap();
            keySet = new HashSet<String>();
          }
            
          for (int i = 0; i < info.mapKeys.size(); i++) {
            String key = (String)info.mapKeys.get(i);
            // By precedence an entry is taken if its key is non-blank OR its value is non-null. A
            // value without a key is an error. Keys are trimmed before the duplicate check.
            if (key != null && !key.trim().equals("") || convertedValues.size() > i && convertedValues.get(i) != null) {
              if (key == null || key.trim().equals("")) {
                String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                "emptyMapKey", ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, error);
                return null;
              }
              key = key.trim();
              if (keySet.contains(key)) {
                String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error." +
                "duplicateMapKey", key, ServletUtil.getCurrentRequest());
                pEditorInfo.getAssetService().addError(name, displayName, error);
                return null;
              }
              keySet.add(key);
              valueMap.put(key, convertedValues.get(i));
            }
          }
          value = valueMap;
        }
        if (List.class.isAssignableFrom(type)) {
          // Append puts the stored elements first and the new ones after them; prepend does the
          // reverse.
          if (pUpdate.getAppend()) {
            convertedValues.addAll(0, (List)origMEValue);
          } else if (pUpdate.getPrepend()) {
            convertedValues.addAll((List)origMEValue);
          }
          value = convertedValues;
        }
        if (Set.class.isAssignableFrom(type)) {
          // Sets become a HashSet, so the editor's element order is not kept.
          value = new HashSet(convertedValues);
          if (isAppendOrPrepend) {
            ((HashSet)value).addAll((Set)origMEValue);
          }
        }

        // Only apply the value when this is not just a check
        if (!pCheckOnly) {
          // send updated properties
          if(info.propertyValue instanceof PropertyMirrorList){
            // Items changed inside the mirror list are reported as changed assets before the
            // collection itself is written.
            PropertyMirrorList mirrorList = ((PropertyMirrorList)info.propertyValue);
            Set<RepositoryItem> changedItems = mirrorList.getChangedItems();
            Iterator it = changedItems.iterator();
            while (it.hasNext()) {
              try {
                RepositoryItem changedItem = (RepositoryItem) it.next();
                pEditorInfo.getAssetService().addPropertyChanged(AssetUtils.createAssetURI(changedItem), null);
              } catch (AssetResolverException are) {
                if (isLoggingError()) {
                  logError("Exception occured while trying to resolve the asset" + are);
                }
              }
            }
          }
          performActualItemPropertyUpdate((MutableRepositoryItem)pItem, name, value);
        }
        // In check-only mode the value is built and validated but never written; the transaction
        // is still begun and ended.
        return value;
        
      }
    }finally{
      try{
        // end the transaction if one was begun here
        if(td!=null) {
          td.end();
        }
      }catch (TransactionDemarcationException exc){
      }
    }
  }
  
  /**
   * Update the property value
   */
  protected void performActualItemPropertyUpdate(MutableRepositoryItem pItem, String pPropertyName, Object pNewValue) {
    pItem.setPropertyValue(pPropertyName, pNewValue);
  }
  
  /**
   * Gets the asset to use for updating.
   */
  public Object getAssetForUpdate(AssetEditorInfo pEditorInfo) {
    Object asset = pEditorInfo.getAssetWrapper().getAsset();
    // Returns a mutable version of the asset when possible.
    if(asset instanceof MutableRepositoryItem) {
        return asset;
    } else if (asset instanceof RepositoryItem) {
        RepositoryItem item = (RepositoryItem)asset;
        // The repository must be a MutableRepository.
        MutableRepository repository = (MutableRepository) item.getRepository();
        MutableRepositoryItem mutableitem = null;
      try{
        mutableitem =
            repository.getItemForUpdate(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
        return mutableitem;
      }
      catch(RepositoryException re){
        if(isLoggingError()){
          logError(re);
        }
        // If getItemForUpdate fails, the read-only item is returned and applyPropertyUpdate then
        // skips it.
        return asset;
      }
    }
    return asset;
  }
  
  /**
   * Converts the object to the given class. Note: not much beyond simple conversions 
   * is supported at this time.
   */
  protected Object convertValue(Object pValue, Class pClass) throws IllegalArgumentException {
      
    // if the value is empty string, set the converted value is null
    if(String.class.isAssignableFrom(pClass) 
       && StringUtils.isBlank((String)pValue))
    { 
      // A blank string for a String property becomes null, so an emptied text field clears the
      // value.
      return null;
    } 

    // it is not  a string, just do a basic type conversion (a bit restrictive)
    else if(!(pValue instanceof String)) 
    {
          // Non-string input goes straight to the default converter.
          return performDefaultConversion(pClass, pValue);
    }

    // try to resolve the asset URI into an actual item
    else if(RepositoryItem.class.isAssignableFrom(pClass)){
        try {                    
            // Strings for item properties are asset URIs. If resolution fails, the default
            // converter is tried at the end.
            AssetWrapper assetWrapper = AssetUtils.getAssetResolver().resolveAsset((String)pValue);
            return (RepositoryItem)assetWrapper.getAsset();
      }
        catch (AssetResolverException are) {
          if (isLoggingError()) {
            logError("An exception occured while trying to resolve the asset:" + (String)pValue, are);
          }
        }
    }
    
    // try to convert to a timestamp
    else if(pClass.equals(Timestamp.class) && ((String)pValue).length() != 0) {
          // Timestamp.valueOf takes the JDBC escape format "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and
          // throws IllegalArgumentException otherwise; callers report that as a type conversion
          // error.
          return Timestamp.valueOf((String)pValue);
    }
    // try to convert to a sql date
    else if((pClass.equals(Date.class)||pClass.equals(java.util.Date.class)) && pValue instanceof String && ((String)pValue).length() != 0) {
      // Date.valueOf takes "yyyy-[m]m-[d]d". For java.util.Date the same millisecond value is
      // wrapped.
      Date dateValue =Date.valueOf((String)pValue);
      if(pClass.equals(java.util.Date.class)){
        return new java.util.Date(dateValue.getTime());
      } else return dateValue;
    }
    // try to convert to a float
    else if(pClass.equals(Float.class)){
      try {
          // Parsed in the user's formatting locale, so in a locale with a comma decimal separator
          // "1,5" means 1.5. A ParseException or null result falls through to the default
          // converter.
          Number num = getLocaleTools().getUserFormattingLocaleHelper().parseNumber((String)pValue);
          if (num != null){
              return num.floatValue();          
           }
        } catch (ParseException pe) {
        }
    }
    else if(pClass.equals(Double.class)){
      try {
        // Doubles use parseEntireNumber, with the same fall-through on failure.
        Number num = getLocaleTools().getUserFormattingLocaleHelper().parseEntireNumber((String)pValue);
        if (num != null) {
          return num.doubleValue();

        }
      }
      catch (ParseException pe) {}
    }

    
    // Reached by strings that no branch above converted.
    return performDefaultConversion(pClass, pValue);

  }
    

    
  /** Performs default conversion. */
  private Object performDefaultConversion(Class<?> pClass, Object pValue) {
      try {
        return CONVERTER.convertValue(pClass,pValue);
    }
    catch (IllegalArgumentException iae) {
      // Rethrown unchanged so callers can report it as a conversion error.
      throw iae;
    }
 }
  
  /**
   * Gets user friendly type name. This method is called only when there is a type mismatch
   * exception and it is called to display class name of a type for which the user has an input type 
   * mismatch for.
   * @param pClass
   * @return user friendly class name
   */
  protected String getUserFriendlyTypeName(Class pClass){
      String className = pClass.getName();
      int index;
      // E.g. java.lang.Double gives "Double"; a name without a package is returned whole.
      if((index = className.lastIndexOf('.')) < 0){
          return className;
      }
      return className.substring(index+1, className.length());
  }
  
  /* ---------------------- Validation Methods -----------------------*/

  @Override
  public void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
    Object asset = pEditorInfo.getAssetWrapper().getAsset();
    if (asset instanceof RepositoryItem) {
        validateItemPropertyUpdate(pEditorInfo, (RepositoryItem)asset, pUpdate);
        return;
    }
  }
  
  
  /* Handle validating a repository item property update. */
  protected void validateItemPropertyUpdate(AssetEditorInfo pEditorInfo, 
                                            RepositoryItem pItem, 
                                            PropertyUpdate pUpdate) 
  {
    
    // Every problem is added to the asset service as an error and nothing is written. Any
    // unexpected exception is printed and swallowed.
    try{
  
      // Get the property descriptor for the property.
      String name = pUpdate.getPropertyName();
      if ("$id".equals(name)) {
          return;
      }
      
      RepositoryPropertyDescriptor desc;
      try{
        desc = getPropertyDescriptor(pEditorInfo, pItem.getItemDescriptor(), name);
      }
      catch (RepositoryException e) {
          if(isLoggingDebug()) {
              logDebug(e);
          }
          pEditorInfo.getAssetService().addError(name, "couldn't find this property");
          return;
      }
  
      // If it's a repository property, determine if it's multivalued and what the 
      // reference type is.
      RepositoryItemDescriptor refDesc = null;
      boolean isMultiValued = false;
      if (desc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = desc;
  
        // Reference information.
        refDesc = rpd.getPropertyItemDescriptor();
        isMultiValued = rpd.isMultiValued();
      }
      
      String propDisplayName = ServiceUtils.getPropertyDisplayName(desc);
  
      // Get the property type.
      Class cl = desc.getPropertyType();
      Object convertedValue = null; 
      if (isMultiValued) {
          // Multi-valued updates are validated by building the value in check-only mode, which
          // reports the same errors a save would.
          convertedValue = setCollectionPropertyUpdateValue(pEditorInfo, pItem, pUpdate, true);          
      }
      else {      
          // Check if the user didn't enter a value that wants to be set to the property.
          Object value = pUpdate.getPropertyValue();
          // An empty value is an error only when the descriptor or the item mapping marks the
          // property required.
          if (value == null || (value instanceof String && ((String)value).trim().length() == 0) ||
                        (value.getClass().isArray() && Array.getLength(value) == 0)) {
              // An empty value is an error only for required properties.
              if(ServiceUtils.isPropertyUIRequired(desc) || 
                  ServiceUtils.isPropertyRequiredInViewMapping(pItem.getItemDescriptor(), pEditorInfo.getItemMapping(), name)){
                  pEditorInfo.getAssetService().addError(name, propDisplayName, 
                        AssetManagerResources.format("repAssetService.missingRequiredProp", ServletUtil.getCurrentRequest()));
                }
          }
          else {
              // Reference and byte array values are not validated here.  For other
              // properties check that the value can be converted to the property type,
              // and is unique if required.
              if (refDesc == null && !cl.equals(byte[].class)) {
                  try {
                      convertedValue = convertValue(value, desc.getPropertyType());
                      
                      // Check if this property is supposed to be unique
                      String uniqueValue = (String) desc.getValue("unique");
                      if((uniqueValue != null) && (uniqueValue.equals("true"))){
                          // Queries the repository for another item already holding this value.
                          if(!isPropertyUnique(pItem, desc, convertedValue)) {
                            pEditorInfo.getAssetService().addError(name, propDisplayName, AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.unique", ServletUtil.getCurrentRequest()));
                          }
                      }
                  }
                  catch (IllegalArgumentException iae) {
                      String typeName = getUserFriendlyTypeName(cl);
                      String errorMessage = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.typeConversion", 
                                                                          typeName, ServletUtil.getCurrentRequest());
                      pEditorInfo.getAssetService().addError(name, propDisplayName, errorMessage);
                  }
                  catch(RepositoryException re){
                    if(isLoggingError()){
                      logError(re);
                    }
                  }
              }
          }
      }
      

      // if selfReference check is needed
      if (getCheckSelfReferences() == true) {
          // The self-reference and circular-reference checks run even after earlier errors; each
          // reports its own message.
          checkForSelfReferences(pEditorInfo, pItem, pUpdate, cl, convertedValue);
      }
      
      // check for blocking circular references
      checkForCircularReferences(pEditorInfo, pItem, pUpdate, cl, convertedValue);
    }
    catch(Exception eee){
      eee.printStackTrace();
    }
    
    
  }
  
  
  
  /**
   * Helper to check for self-references in the update
   * @param pEditorInfo
   * @param pItem
   * @param pPropertyUpdate
   * @param pPropertyType
   * @param pConvertedValueForUpdate
   */
  private void checkForSelfReferences(AssetEditorInfo pEditorInfo, RepositoryItem pItem, PropertyUpdate pPropertyUpdate, Class<?> pPropertyType, Object pConvertedValueForUpdate) {
      Object convertedValue = pConvertedValueForUpdate;
      // A value that cannot be converted stays null and passes this check.
      if (convertedValue == null) {
      try {
          convertedValue = convertValue(pPropertyUpdate.getPropertyValue(), pPropertyType);
      } catch (IllegalArgumentException iae) {
          // we don't handle the exception here, let it be thrown by someone else
      }
      }
      String propertyName = pPropertyUpdate.getPropertyName();
      
      boolean isSelfRefFree = true;

      if (convertedValue instanceof Collection) {
          // For a collection, any element equal to the item itself is a self reference.
          if (((Collection)convertedValue).contains(pItem)) {
              isSelfRefFree = false;
          }
      } else if (convertedValue instanceof RepositoryItem) {
          if (pItem.equals(convertedValue)) {
              isSelfRefFree = false;
          }
      }
      if (isSelfRefFree == false) {
          String crErrorMessage = AssetManagerResources.format("error.selfReference",
                      ServletUtil.getCurrentRequest());
          String propDisplayName = null;
          try {
              propDisplayName = ServiceUtils.getPropertyDisplayName(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(), propertyName);
          }
          catch (RepositoryException re) {
              // Do Nothing
          }
          pEditorInfo.getAssetService().addError(propertyName, propDisplayName, crErrorMessage);
      
      }
  }

    /**
     * Helper to check circular references to avoid creating a cycle of
     * referenced RepositoryItems.
     * 
     * @param pEditorInfo
     * @param pItem
     * @param pPropertyUpdate
     * @param pPropertyType
     * @param pConvertedValueForUpdate
     */
    private void checkForCircularReferences(AssetEditorInfo pEditorInfo, RepositoryItem pItem, PropertyUpdate pPropertyUpdate,
            Class<?> pPropertyType, Object pConvertedValueForUpdate) {

        CircularReferenceValidator crv = getCircularReferenceValidator();
        // Without a validator, circular references are not checked.
        if (crv == null) {
            if (isLoggingDebug()) {
                logDebug("checkForSelfReference: Circular Reference Validator hasn't been set");
            }
            return;
        }

        Map<RepositoryItem, List<RepositoryItem>> extraLinksStorage = Collections.emptyMap();

        // if we are creating a new item, the link to its parent is added to the
        // links used to validate the new value of the property
        AssetServiceInfo asi = null;

        // For a new (transient) item the link to its parent is not stored yet, so it is primed as
        // an extra link. Without a parent URI the check is skipped.
        if (pItem.isTransient() && ((asi = (AssetServiceInfo) pEditorInfo.getAssetServiceData()) != null)) {
            // get the parent uri from the service info and get its parent from the
            // uri and add it to the list with our property
            String parentAssetURI = asi.getParentAssetURI();
            if (parentAssetURI == null) {
                return;
            }

            extraLinksStorage = new HashMap<RepositoryItem, List<RepositoryItem>>();

            // If the asset isn't resolved the parent value will be null
            RepositoryItem parent = null;

            // If the parent cannot be resolved, a null parent is primed.
            try {
                parent = ServiceUtils.getAssetRepositoryItem(ServiceUtils.getAsset(parentAssetURI));
            } catch (AssetResolverException e) {
                if (isLoggingError()) {
                    logError("Can't obtain asset by URI " + parentAssetURI, e);
                }
            }
            List<RepositoryItem> parentList = new LinkedList<RepositoryItem>();

            parentList.add(parent);

            extraLinksStorage.put(pItem, parentList);
        }

        Object convertedValue = pConvertedValueForUpdate;
        if (convertedValue == null) {
            try {
                convertedValue = convertValue(pPropertyUpdate.getPropertyValue(), pPropertyType);
            } catch (IllegalArgumentException iae) {
                // we don't handle the exception here, let it be thrown by
                // someone else
            }
        }

        String propertyName = pPropertyUpdate.getPropertyName();
        boolean isCicrularRefsFree = crv.validate(pItem, // RepositoryItem
                propertyName, // propertyName
                convertedValue, // newValue
                extraLinksStorage);// a Map of List of values to be primed into
                                   // validation

        if (isCicrularRefsFree == false) {

            String crErrorMessage = AssetManagerResources.format("error.circularReference", ServletUtil.getCurrentRequest());

            String propDisplayName = null;

            try {
                propDisplayName = ServiceUtils.getPropertyDisplayName(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType(),
                        propertyName);
            } catch (RepositoryException re) {
                // Do Nothing
            }

            pEditorInfo.getAssetService().addError(propertyName, propDisplayName, crErrorMessage);

        }
    }
    
  public boolean isWrappedPropertyOfType(RepositoryPropertyDescriptor pRepPropDesc, Class pType) {
      if (!(pRepPropDesc instanceof WrappedRepositoryPropertyDescriptor)) {
          return false;
      }
      Class wrappedType = ((WrappedRepositoryPropertyDescriptor)pRepPropDesc).getRepositoryPropertyDescriptor().getClass();
      // Matches the exact class and any subclass.
      return (wrappedType == pType || pType.isAssignableFrom(wrappedType));
  }
  
  /**
   * Checks if a property marked with unique=true is truly unique in the Repository
   * @param pItem the item whose property we are chaning
   * @param pDesc the property descriptor for the value we are changing
   * @param pValue the value of the property we are changing
   * @return boolean whether property is truly unique in the repository
   * @throws RepositoryException
   */
  public boolean isPropertyUnique(RepositoryItem pItem, RepositoryPropertyDescriptor pDesc, Object pValue) throws RepositoryException {
    try{
      
      // The query fetches at most two matches, which is enough to decide. None, or only this item,
      // means unique; any other match means not unique.
      RuleSet ruleSet = new RuleSet();

      // Create first set: property equals the value
      AndRuleTree show = new AndRuleTree();
      show.setTag("accepts");
      RuleTree tree = new ComparisonRuleTree(ComparisonRuleTree.EQUALS);
      tree.addNode(new TargetRuleNode(pDesc.getName()));
      ConstantRuleNode constantNode = new ConstantRuleNode(pValue);
      tree.addNode(constantNode);
      show.addNode(tree);
      ruleSet.addAccept(show);
              
      Repository rep = pItem.getRepository();
              
      try {
        RepositoryView view = rep.getView(pItem.getItemDescriptor().getItemDescriptorName());          
        QueryBuilder queryBuilder = view.getQueryBuilder();
        ruleSet.updateRules(true);
        RuleNode rules = ruleSet.getRules();
        Query query = rules.createQueryWithConversion(getNameResolver(), view.getItemDescriptor(), queryBuilder);
        // Results 0 to 2: [this item] is unique, while [other] or [this item, other] is not.
        RepositoryItem[] items = view.executeQuery(query, 0, 2);
        
        // Nothing returned, then property is unique
        if(items == null || items.length == 0){
          return true;
        }
        
        // Items returned, check them
        else{
          
          // Only one found, and this is us (the one we are changing)
          if(items.length == 1 && items[0].getRepositoryId().equals(pItem.getRepositoryId())){
            return true;
          }
          else{
            return false;
          }
        }
      }
      catch(RepositoryException re){
        if(isLoggingError()){
          logError(re);
        }
        throw re;
      }
      catch(RuleException re){
        // A rule that cannot be built is logged and the value treated as unique.
        if(isLoggingError()){
          logError(re);
        }

        // Log and treat the property as unique
        return true;
      }
    }
    catch(RuntimeException re){
      if(isLoggingError()){
        logError(re);
      }
      throw re;
    }
  }
    
  
  
  /* ----------------------- Methods to Check for Modified Data -------------------*/
  
  @Override
  public boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate) {
    Object asset = pEditorInfo.getAssetWrapper().getAsset();
    if (asset instanceof RepositoryItem) {
        return isModifiedPropertyUpdate(pEditorInfo, (RepositoryItem)asset, pUpdate);
    }
    return false;
  }
  
    
  /**
   * Returns whatever the item descriptor gives for the name; callers that dereference the result
   * assume the name exists.
   */
  protected RepositoryPropertyDescriptor getPropertyDescriptor(AssetEditorInfo pEditorInfo,
                                                               RepositoryItemDescriptor pItemDescriptor, String pPropertyName) {
    return (RepositoryPropertyDescriptor)pItemDescriptor.getPropertyDescriptor(pPropertyName);
  }
  
  /** Returns true if the new property update is different from original value. */
  protected boolean isModifiedPropertyUpdate(
                   AssetEditorInfo pEditorInfo, RepositoryItem pItem,  PropertyUpdate pUpdate) 
  {
    try {
      // Based on the property get the original value.
      String name = pUpdate.getPropertyName();
      Object newvalue = pUpdate.getPropertyValue();

      RepositoryItemDescriptor itemdesc = pItem.getItemDescriptor();
      RepositoryPropertyDescriptor propdesc = getPropertyDescriptor(pEditorInfo, itemdesc, name);
      propdesc.getPropertyItemDescriptor();
      if (!propdesc.isMultiValued()) {
          Object oldvalue = pItem.getPropertyValue(name);
          // Strings are trimmed, and empty strings or arrays count as null, so clearing an already
          // empty property is not a change.
          if (newvalue instanceof String) {
              newvalue = ((String)newvalue).trim();
          }
          if (newvalue != null && (newvalue instanceof String && ((String)newvalue).length() == 0 ||
                                   newvalue.getClass().isArray() && Array.getLength(newvalue) == 0)) {
              newvalue = null; 
          }
          Class cl = propdesc.getPropertyType();
          // For append/prepend string updates any non-empty value is a modification.
          if(cl.equals(String.class) &&(pUpdate.getAppend() || pUpdate.getPrepend()) ){
            // For append and prepend on strings, any non-empty text counts as a change.
            if(newvalue == null || ((String)newvalue).length() == 0){
              return false;
            }else{
              return true;
            }
          }

          try {
              newvalue = convertValue(newvalue, propdesc.getPropertyType());
          } catch (IllegalArgumentException iae) {
              // we don't handle the exception here, let it be thrown by someone else
          }

            // Input that cannot be converted stays as given, usually differs from the stored
            // value, and so counts as modified.
            if (oldvalue == null && newvalue != null ||
                oldvalue != null && !oldvalue.equals(newvalue)) {
                return true;
        }
              else {
                return false;
              }
          }
          else {
            CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) 
                                                pEditorInfo.getAssetPropertyServiceData().get(name);
            // Collections rely on the isModified flag the mutators set. With no cached info the
            // property is assumed changed.
            if (info == null) {
            // we don't have enough information at this point, assume it has been modified
            return true;
        }
            boolean isModified = false;
            synchronized(info){
              isModified = info.isModified;
      }

            return isModified;
        }
      }
    catch (RepositoryException re) {
        if (isLoggingError()) {
            logError(re);
    }
        // A repository error reports unchanged.
        return false;
  }
  }

  
  /* ---------------------- Uploading Files Methods -----------------------*/
  
  @Override
  public void uploadFile(DynamoHttpServletRequest pRequest, AssetEditorInfo pEditorInfo, String pPropertyName) {
    FileUploadPropertyServiceInfo info = (FileUploadPropertyServiceInfo) 
                          pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
    
      try {
          RepositoryItemDescriptor itemDescriptor = ServiceUtils.getItemDescriptor(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType());
          RepositoryPropertyDescriptor propDesc = null;
          if (itemDescriptor != null) {
            propDesc = (RepositoryPropertyDescriptor)itemDescriptor.getPropertyDescriptor(pPropertyName);
          }
          
          // The upload info is created on the first upload for this property.
          if (info == null) {
            info = (FileUploadPropertyServiceInfo)createAssetPropertyServiceData(propDesc);
            pEditorInfo.getAssetPropertyServiceData().put(pPropertyName, info);
          }

          // clear out old uploads
          if (info.getUploadedFile() != null)
             info.setUploadedFile(null);

          // Any earlier upload is dropped before parsing, so a failed upload leaves no stale file
          // behind.
          info.setUploadErrorOccurred(false);

          FileItemFactory factory = new DiskFileItemFactory();
          ServletFileUpload uploader = new ServletFileUpload(factory);
          FileItem fileItem = null;
          List<FileItem> items = uploader.parseRequest(pRequest);

          // If the request holds several files, the last one wins.
          for (FileItem fileitem : items) {          
                if (fileitem.isFormField()) {
                    // skip ordinary form fields
                    continue;
                  }
                else {
                   //ok, this is a file, we wanna upload
                   fileItem = fileitem;
                }
          } 

          if(fileItem!=null){
            Long fileSize = Long.valueOf(fileItem.getSize());
            // The whole file content is held in memory.
            UploadedFile uploadedFile = new UploadedFile(fileItem.getName(), fileItem.getContentType(),
                                                         fileSize.intValue(),fileItem.get());

            info.setUploadedFile(uploadedFile);
          }
    }
    catch (FileUploadException fue) {
      if (isLoggingError()) {
          logError(fue);
    }
      pEditorInfo.getAssetService().addError(pPropertyName, "file upload error");
    }
    catch (RepositoryException re){
      if (isLoggingError()) {
        logError(re);
      }
      pEditorInfo.getAssetService().addError(pPropertyName, "file upload repository error");
    }
    catch (OutOfMemoryError e) {
      // Only this case sets the error flag; the other failures add an error message instead.
      info.setUploadErrorOccurred(true);

      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  
    /** Convenience method for sub-classes to get a name resolver. */
  protected NameResolver getNameResolver() {
      // Created once on first use and shared by all instances; null while there is no global
      // Nucleus.
      if (sNameResolver == null && Nucleus.getGlobalNucleus() != null) {
          sNameResolver = new NucleusNameResolver(Nucleus.getGlobalNucleus(),
                                              Nucleus.getGlobalNucleus(),
                                              true);                 
      } 
      return sNameResolver;
  }
  
  
  /* ----------------- Some Utility Methods ------------ */
  @Override
  public Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDesc) {
    // Multi-valued properties, checked on the unwrapped descriptor, get collection info; byte[]
    // properties get upload info; all others get null.
    if (pDesc instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pDesc;
      if (rpd instanceof WrappedRepositoryPropertyDescriptor) {
        rpd = ((WrappedRepositoryPropertyDescriptor) rpd).getRepositoryPropertyDescriptor();
      }
        if (rpd.isMultiValued()) {
          return createCollectionPropertyServiceInfo();
        }
      }
    Class cl = pDesc.getPropertyType();
    if (cl.equals(byte[].class)) {
      return new FileUploadPropertyServiceInfo();
      }
    return null;
  }

    /** Generates the collection service info. */
  protected CollectionPropertyServiceInfo createCollectionPropertyServiceInfo() {
        return new CollectionPropertyServiceInfo();
  }
  
  @Override
  public void updateCollectionProperty(AssetEditorInfo pEditorInfo, String pPropertyName, 
                                       List pMapKeys, List pValues, int pIndex) 
  {
        CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo) pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
        if (info != null && info.propertyValue != null) {
            synchronized(info){

      if (info.propertyValue != null) {
                    // A non-negative index inserts the values there; a negative index replaces the
                    // whole list.
                    if (pIndex >=0 ) {
                        info.propertyValue.addAll(pIndex, pValues);
            }
                    else {
                        info.propertyValue = pValues;
            }
                }
                // Keys are updated only when the info already has map keys.
                if (info.mapKeys != null) {
                  if (pIndex >=0) {
                      info.mapKeys.addAll(pIndex, pMapKeys);
            }
                  else {
                      info.mapKeys = pMapKeys;
        }
      }
                info.isModified = true;              
      }

            return;
    }
        String error = AssetManagerResources.format("RepositoryAssetPropertyServiceImpl.error.noCachedProperty",
                                                       ServletUtil.getCurrentRequest());
                    pEditorInfo.getAssetService().addError(error);
  }

  
  
  /* ----------------- Methods to Cancel / Expire editing information ----------------- */
 
  private class StringIdComparator implements Comparator {
      public DynamicPropertyDescriptor mPropertyDescriptor;
      
      public StringIdComparator(DynamicPropertyDescriptor pPropDesc) {
          mPropertyDescriptor = pPropDesc;
     } 
      
      /**
       * Converts the string ids being compared to their display names and compares those.
       * If either object cannot be converted, or the display names are equal,
       * the ids themselves are compared.
       * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
       */
      @Override
      public int compare(Object pObject1, Object pObject2) {
          try {
              // Both ids are converted to display names on every comparison.
              String name1 = (String)ServiceUtils.convertStringIdPropertyValueToDisplayName(pObject1, mPropertyDescriptor);
              String name2 = (String)ServiceUtils.convertStringIdPropertyValueToDisplayName(pObject2, mPropertyDescriptor);
  
              int result = name1.compareTo(name2);
              if (result != 0) {
                  return result;
              }
          }
          catch (RepositoryException re) {
          }
          return ((String)pObject1).compareTo((String)pObject2);
      }
  }  
    
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void cancelPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pPropertyUpdate,
                                     RepositoryItem pAsset, RepositoryPropertyDescriptor[] pCascadeDeleteProperties)
        throws RepositoryException {

        // Make sure that the item should be deleted according to how the
        // property is configured.
        for (RepositoryPropertyDescriptor propertyDescriptor : pCascadeDeleteProperties) {
            // Names are matched case-insensitively, and every matching cascade-delete descriptor
            // is processed.
            String propertyName = propertyDescriptor.getName();

            // The property names are compared case-insensitively.
            if (propertyName.equalsIgnoreCase(pPropertyUpdate.getPropertyName())) {
                if (propertyDescriptor.isMultiValued()) {
                    clearCollectionPropertyOrphans(pEditorInfo, pAsset, propertyName);
                }
                else {
                    clearSinglePropertyOrphans(pEditorInfo, pAsset, pPropertyUpdate);
                }
            }
        }
    }

    protected Boolean itemHasChildProperty(RepositoryItem pParentItem, RepositoryItem pChildItem, String pLinkProperty) {
        Collection children;

        // If the property value for this item is a collection see if the child item we want to
        // delete lies within it. Otherwise, just call compareItems to see if it matches
        Object persistedChildren = pParentItem.getPropertyValue(pLinkProperty);
        // Collections, map values and RepositoryItem arrays are searched, and a single item value
        // is compared directly. Anything else counts as not referenced.
        children = null;
        if (persistedChildren instanceof Collection) {
            children = (Collection) persistedChildren;
        } else if (persistedChildren instanceof Map) {
            children = ((Map) persistedChildren).values();
        } else if (persistedChildren instanceof RepositoryItem[]) {
            children = Arrays.asList((RepositoryItem[]) persistedChildren);
        } 

        // Found it so we should not delete it
        if (children != null) {
            for (Object persistedChild : children) {
                if (compareItems(persistedChild, pChildItem)) {
                    return true;
                }
            }
        // Not a collection so just do a direct comparison
        } else if (persistedChildren instanceof RepositoryItem && compareItems(persistedChildren, pChildItem)) {
            return true;
        }

        return false;
    }
    
    /**
     * Convenience method for comparing repository items
     * 
     * @param pPersistedChild
     * @param pChildItem
     * @return true if both are the same (unwrapped) item
     */
    @SuppressWarnings("rawtypes")
    private boolean compareItems(Object pPersistedChild, Object pChildItem) {
        
        if (pPersistedChild == null || pChildItem == null) {
            return false;
        }

        // Secured wrappers are unwrapped on both sides, so a wrapped and an unwrapped handle to
        // the same item compare equal.
        RepositoryItem persistedItem = (RepositoryItem) ((pPersistedChild instanceof GenericSecuredRepositoryItem) ? ((GenericSecuredRepositoryItem) pPersistedChild).getRepositoryItem() : pPersistedChild);
        RepositoryItem childItem = (RepositoryItem) ((pChildItem instanceof GenericSecuredRepositoryItem) ? ((GenericSecuredRepositoryItem) pChildItem).getRepositoryItem() : pChildItem);
        
        if (persistedItem.equals(childItem)) {
            return true;
        }

        return false;
    }

    /**
     * Clean up any orphaned child items that were modified for the given collection property.
     *
     * @param pEditorInfo
     * @param pAsset
     * @param pPropertyName
     * @throws RepositoryException
     */
    @SuppressWarnings("rawtypes")
    protected void clearCollectionPropertyOrphans(AssetEditorInfo pEditorInfo, RepositoryItem pAsset, String pPropertyName)
            throws RepositoryException {

        CollectionPropertyServiceInfo info = (CollectionPropertyServiceInfo)pEditorInfo.getAssetPropertyServiceData().get(pPropertyName);
        if (info == null || info.propertyValue == null) {
            return;
        }

        synchronized (info) {
            // The items in the collection and the items removed from it are candidates for deletion.
            List items = (info.propertyValue != null) ? new ArrayList(info.propertyValue) : new ArrayList();
            if (info.itemsToDelete != null) {
                items.addAll(info.itemsToDelete);
            }

            // Now check the items in the collection to see if the should be deleted.  We do not delete the item if
            // the parent being edited still references it.
            for (int j = 0; j < items.size(); j++) {
                RepositoryItem itemToDelete = (RepositoryItem) items.get(j);

                // Only delete this item if the parent is no longer referencing it
                if (pAsset.isTransient() || !itemHasChildProperty(pAsset, itemToDelete, pPropertyName)) {
                    // A transient parent has no stored references, so every candidate is deleted.
                    // Otherwise only items the stored parent no longer references are deleted.
                    deleteOrphan(itemToDelete);
                }
            }
            
            /*
             * Clear out the itemsToDelete list since we want to make sure we don't delete any of these items in a subsequent
             * update with the same property
             */
            if (info.itemsToDelete != null) {
                info.itemsToDelete.clear();
            }
        }
    }

    /**
     * Clean up any orphaned child items that were modified for the given single valued property.
     *
     * @param pEditorInfo
     * @param pAsset
     * @param pPropertyUpdate
     * @throws RepositoryException
     */
    protected void clearSinglePropertyOrphans(AssetEditorInfo pEditorInfo, RepositoryItem pAsset, PropertyUpdate pPropertyUpdate)
            throws RepositoryException {
        // The update value must be an asset URI string; a null value does nothing.
        String childAssetURI = (String) pPropertyUpdate.getPropertyValue();
        String propertyName = pPropertyUpdate.getPropertyName();
        RepositoryItem updateChildItem = null;

        if (childAssetURI == null) {
            return;
        }

        try {
            updateChildItem = (RepositoryItem) AssetUtils.getAssetResolver().resolveAsset(childAssetURI).getAsset();
        } catch (AssetResolverException are) {
            if (isLoggingError()) {
                logError(are);
            }
            return;
        }

        // Only delete this item if the parent is no longer referencing it
        if (pAsset.isTransient() || !itemHasChildProperty(pAsset, updateChildItem, propertyName)) {
            deleteOrphan(updateChildItem);
        }
    }
    
    /**
     * Delete an orphan child item. This will clear out the item's references from other repositories and deletes the item itself.
     *
     * @param pItemToDelete
     * @throws RepositoryException
     */
    protected void deleteOrphan(RepositoryItem pItemToDelete) throws RepositoryException {
        String itemTypeName = pItemToDelete.getItemDescriptor().getItemDescriptorName();
        String itemId = pItemToDelete.getRepositoryId();

        MutableRepository mutrep = (MutableRepository) pItemToDelete.getRepository();

        // Clear out our faux-referential-integrity
        RepositoryUtils.removeReferencesToItem(pItemToDelete);

        // References are removed first, so no other item is left pointing at the deleted one.
        mutrep.removeItem(itemId, itemTypeName);
    }
    
    
    /**
     * This method copies the displayable properties of a PropertyDescriptorState object to another. Only used in the
     * combination with 'uiStringIdType' attribute.
     * 
     * @param pOrigState   PropertyDescriptorState object to copy from
     * @param pNewState PropertyDescriptorState object to copy to.
     * 
     */
    protected void copyStringIdDescriptorStateProperties(PropertyDescriptorState pOrigState,
            PropertyDescriptorState pNewState) {
        if ((pOrigState == null) || (pNewState == null)) {
            return;
        }
        // Page size, columns, repository and collection flags are not copied; the new state keeps
        // those it computed itself.
        pNewState.setPropertyName(pOrigState.getPropertyName());
        pNewState.setDisplayName(pOrigState.getDisplayName());
        pNewState.setType(pOrigState.getType());
        pNewState.setRequired(pOrigState.getRequired());
        pNewState.setAttributes(pOrigState.getAttributes());
        pNewState.setModuleName(pOrigState.getModuleName());
        pNewState.setViewClass(pOrigState.getViewClass());
        pNewState.setContextHelpString(pOrigState.getContextHelpString());
        pNewState.setLocked(pOrigState.getLocked());
        pNewState.setReadOnly(pOrigState.getReadOnly());
        pNewState.setNonVersionedToVersionedReference(pOrigState.getNonVersionedToVersionedReference());
        pNewState.setDerived(pOrigState.getDerived());
        pNewState.setOverridden(pOrigState.getOverridden());
        pNewState.setUnique(pOrigState.getUnique());
    }
}
