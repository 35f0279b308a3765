package atg.remote.assetmanager.transfer.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.model.AssetExport;
import atg.remote.assetmanager.transfer.model.AssetExportProperty;
import atg.remote.assetmanager.transfer.model.AssetExportPropertyInfo;
import atg.remote.assetmanager.transfer.model.AssetExportType;
import atg.remote.assetmanager.transfer.model.PreviewResult;
import atg.remote.assetmanager.transfer.model.TabExportState;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetResolverException;
import atg.web.util.AssetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A service responding to requests for asset transfer preview information.
 * 
 */
public class PreviewEngine extends TypePropertyService
{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/PreviewEngine.java#4 $$Change: 1179550 $";
    

  /**
   * Upper bound on rows in one PreviewResult. The vertical format may stop partway through an
   * item's values to keep it.
   */
  public static final int MAX_PREVIEW_ROWS = 5;
  
  /**
   * Standard constructor.
   */
  public PreviewEngine()
  {
    super();
  }
  
  /**
   * Returns the context associated with this engine.
   */
  public PreviewContext getContext()
  {
    return (PreviewContext)mContext;
  }
  
  /**
   * Sets the context for this engine.
   * @beaninfo description: The context for the service
   */
  public void setContext (PreviewContext pContext)
  {
    mContext = pContext;
  }
  
  /** 
   * Object containing the class name associated with the tab. 
   * This class name is passed to the XSF controller, where
   * it used to render the type tab that shows the properties available 
   * for export of the type.
   * @beaninfo description: This object contains the class name associated with the tab. This class name is 
   *            passed to the XSF controller, where it is used to render the type tab that shows 
   *            the properties available for export of the type.
   */
  private String mTabClassName = "PROPERTY_PICKER";
  
  /**
   * Gets the class name associated with the export tab. 
   */
  public String getTabClassName() {
    return mTabClassName;
  }

  public void setTabClassName(String pTabClassName) {
    mTabClassName = pTabClassName;
  }
  
 
  /**
   * This object contains the display name for the tab containing the property export state.
   * The display name must be localized and also must be associated with an intance of the mTabClassName. 
   * @beaninfo description: This object contains the display name for the tab containing the property export state. 
   *            The display name must be localized and also must be associated with an intance of the mTabClassName.
   */
  private String mTabDisplayName = "exportDialog.exportType.properties";
  
  /**
   * Gets the property tabs display name 
   */
  public String getTabDisplayName() {
    return mTabDisplayName;
  }

  public void setTabDisplayName(String pTabDisplayName) {
    mTabDisplayName = pTabDisplayName;
  }
  
  /**
   * Perform the preview operation for the AssetExport
   * request.  
   * 
   * @param pAssetType the type of asset
   * @param pAssetURIs a list of uris of the assets to export
   */
  public PreviewResult performPreview(String pAssetType, List<String> pAssetURIs,
                                      Object pSelectedInfo) throws ExportException 
  {
    // Determine the type of preview to perform.

    if ((pAssetURIs == null) || pAssetURIs.isEmpty()) {
      // A null or empty URI list is rejected before the context is initialized.
      throw new ExportException("Illegal arguments to perform a preview operation");
   }

    // This method will result in the preview of properties
    return performExportPropertyPreview(pAssetType, pAssetURIs, pSelectedInfo);
  }


  /**
   * Gets the preview information for each of the assets.  The information that
   * gets returned is the asset's first-level exportable attributes, based on
   * a per-Asset-Type configured attribute list.
   *
   * @param pAssetType the type of asset
   * @param pAssetURIs the list of URIs of assets to preview
   * 
   * @return a preview result object that contains a list of the AssetExports.
   * Each AssetExport contains a list of AssetExportProperty objects, each of which
   * provides the datatype information about the property.
   */
  public PreviewResult performExportPropertyPreview(String pAssetType, List<String> pAssetURIs,
                                                    Object pSelectedInfo) throws ExportException 
  {
    boolean useVerticalFormat = false;
    List propertyNames = null;

    // An AssetExportPropertyInfo supplies both the names and the vertical flag. A plain List
    // supplies names only and always uses the horizontal format. Any other object leaves
    // propertyNames null: horizontal rows then carry only the ID column, and the vertical format
    // throws.
    if (pSelectedInfo instanceof AssetExportPropertyInfo) {
      propertyNames = ((AssetExportPropertyInfo) pSelectedInfo).getAssetExportProperties();
      useVerticalFormat = ((AssetExportPropertyInfo) pSelectedInfo).getUseVerticalFormat();
    }
    if (pSelectedInfo instanceof List) {
      propertyNames = (List) pSelectedInfo;
    }

    try
      {
        // The context is set up from the asset type and the chosen names before any row is built,
        // because the assemble helpers read datatypes back through getContext().
        initializeContext(pAssetType, propertyNames, false, null);
      } 
    catch (TransferContextInitializationException ex)
      {
        throw new ExportException(ex);
      }
    
    // Create the preview
    
    PreviewResult previewResult = new PreviewResult(pAssetType);

    String uri = "";
    try 
      {
        for (int i = 0; i < pAssetURIs.size(); ++i) 
          {
            uri = pAssetURIs.get(i);
            RepositoryItem item = AssetUtil.getRepositoryItem(uri);
            // Invisible items are skipped and do not count toward MAX_PREVIEW_ROWS.
            if (!SecurityUtils.isInvisibleItem(item)) 
                {
                    //
                    // User has chosen the values to be shown vertically across the preview rows
                    // instead of horizontally.

                    if (useVerticalFormat) 
                      {
                        List<AssetExportProperty> assetProps = assembleVerticalAssetProperties(item, propertyNames);
                        Iterator propIterator = assetProps.iterator();
                        AssetExportProperty prop = null;
                        AssetExport asset = null;
                        while (propIterator.hasNext()) 
                          {
                            prop = (AssetExportProperty)propIterator.next();
                            // Each value becomes its own row and repeats the ID column, so an item
                            // with three values yields three rows with the same id.
                            asset = new AssetExport(uri);
                            asset.addProperty(assembleAssetPropertyId(item.getRepositoryId()));
                            asset.addProperty(prop);
                            previewResult.addAsset(asset);
                            // Returns as soon as the cap is reached, even partway through an item.
                            // For example, items with 3 and 4 values give 3 + 2 = 5 rows.
                            if (previewResult.getAssets().size() >= MAX_PREVIEW_ROWS)
                              {
                                return previewResult;
                            }
                        }
                    }
                   //
                   // Put property values for the same property on the same row. This means the values will be spread horizontally. 

                    else 
                      {
                        AssetExport asset = new AssetExport(uri);
                        asset.addProperty(assembleAssetPropertyId(item.getRepositoryId()));
                        asset.addAllProperties(assembleHorizontalAssetProperties(item, propertyNames));
                        previewResult.addAsset(asset);
                    }
                    // In the horizontal format each visible item adds exactly one row, so at most
                    // MAX_PREVIEW_ROWS items are read.
                    if (previewResult.getAssets().size() >= MAX_PREVIEW_ROWS) 
                      {
                        break;
                  }
                }
          }
      }
    catch (AssetResolverException ex) 
      {
        throw new ExportException(ex);
      }

    return previewResult;
  }

  //-------------------------------------  helper methods -------------------------------------

 /**
   * Determines whether or not to show a tab with the type's properties
   */
  public boolean showTab(AssetExportType pType, String pTypeName )  throws ExportException{
    // Always shows the tab, whatever the type.
    return true;
  }


  /**
   * Set the property state for the tab. 
   * @param pType 
   * @param pTabExportState a tab object containing the type's property information. 
   * @throws ExportException  
   */
   
  public void getTypeProperties(AssetExportType pType, 
                                  TabExportState pTabExportState) 
                                  throws ExportException 
  {
    // Fills the tab from the type's exportable properties and the configured tab class and display
    // names.
    pTabExportState.setInfo(getExportProperties(pType));
    pTabExportState.setTabClassName(getTabClassName());
    pTabExportState.setDisplayName(getTabDisplayName());
  }
  
  /**
   * Gets the property information for the asset type.
   * 
   * @param pType the type of asset 
   * @return  a list of the exportable properties of the asset type
   */
  public List<AssetExportProperty> getExportProperties(AssetExportType pType) throws ExportException 
   {

      String typeName = pType.getName();
      // The type name must have the form repositoryPath:itemDescriptor. Only the first two tokens
      // are used.
      String[] tokens = StringUtils.splitStringAtCharacter(typeName, ':');
      String repositoryPathName = tokens[0];
      String itemDescriptorName = tokens[1];  

      try 
        {   
          // getRepository logs and returns null when the path does not resolve to a Repository.
          Repository repository = getRepository(repositoryPathName);
          if (repository == null) {
            throw new ExportException("Unable to find repository for path name=" + repositoryPathName);
          }
          RepositoryItemDescriptor desc = repository.getItemDescriptor(itemDescriptorName);
          String[] propertyNames = desc.getPropertyNames();
          // Returns null rather than an empty list when the descriptor reports no property names.
          if (propertyNames == null) {
            return null;
          }
          
          List<AssetExportProperty> assetExportProperties = new ArrayList<AssetExportProperty>();
          
          for (String propertyName : propertyNames) {
            DynamicPropertyDescriptor propertyDescriptor = desc.getPropertyDescriptor(propertyName);
            // A property is kept only if it is exportable and not forbidden for this type. Its
            // datatype here is the bare class name, such as "String", not the resolver's prefixed
            // form.
            if (TransferUtils.isPropertyExportable(desc, propertyDescriptor) &&
                ! isPropertyForbidden(propertyName, typeName)) {
              AssetExportProperty property = new AssetExportProperty(propertyDescriptor.getPropertyType().
                  getSimpleName(), propertyName);
              property.setMultiValued(propertyDescriptor.isMultiValued());
              property.setDisplayName(propertyDescriptor.getDisplayName());
              assetExportProperties.add(property);
            }
          }
          return assetExportProperties;
        }
      catch (RepositoryException e)
        {
          throw new ExportException(e);
        }
    }

  /**
   * Gets the repository for a given name.
   */
  protected Repository getRepository(String pRepositoryPathName) {
    Repository repository = null;
    // Any resolved object that is not a Repository, including null, is logged and treated as
    // missing.
    Object repositoryObject = resolveName(pRepositoryPathName);
    if (repositoryObject instanceof Repository)
      {
        repository = (Repository) repositoryObject;
      }
    else
      {
        if (isLoggingError())
          {
            logError("Unable to find repository for path name=" + pRepositoryPathName);
          }
      }
    return repository;
   } 
    
   // Using the assigned value as the property name, lookup the value and split it across the preview rows.
   private List<AssetExportProperty> assembleVerticalAssetProperties(RepositoryItem pItem, 
                                                                     List<String> pPropertyNames) 
     throws ExportException
   {
     // This algorithm depends on there being only one or two columns, the id column and one other.
     // The "other" column is the multi-valued column so throw an exception if these conditions aren't met.
     if ((pPropertyNames == null) || (pPropertyNames.size() != 1)) {
         // The caller adds the ID column itself, so exactly one other property name is required
         // here.
         throw new ExportException("Can't do vertical format for more than id plus one other multivalued column");
     }
     List<AssetExportProperty> assetsProps = new ArrayList<AssetExportProperty>(MAX_PREVIEW_ROWS);

     // There will be only one property name in the list.
     String propName = pPropertyNames.get(0);
     String propertyDatatype = getContext().getFormattedPropertyDatatype(propName);  

     // Get the values out of a collection or map as strings. Include non-primitive types
       List<String> values = getVerticalValues(pItem.getPropertyValue(propName), propName, true);
      
       // Create a list of asset properties, one for each row shown in the preview.
       if (values.size() > 0) {
         int count = 0;
         Iterator valueIterator = values.iterator();
         while (valueIterator.hasNext()) {
           String propValue = (String) valueIterator.next();
           assetsProps.add(new AssetExportProperty(propertyDatatype, propName, propValue));
           // Caps this item's rows at MAX_PREVIEW_ROWS. The caller also caps the total across all
           // items.
           if (++count == MAX_PREVIEW_ROWS) {
             break;
         }
       }
      }
       // Put in an empty row.
       else {
         // With no values, one empty row is still emitted so the item keeps its id and datatype in
         // the preview.
         assetsProps.add(new AssetExportProperty(propertyDatatype, propName, ""));
       }
       return assetsProps;
   }
   
   /**
    * Builds one property per component property and map key, with component properties in the
    * outer loop. For example, properties [a, b] and keys [k1, k2] give "k1 a", "k2 a", "k1 b", "k2
    * b". Null component names give an empty list, and a null map adds nothing for that property.
    */
   protected List<AssetExportProperty> assembleHorizontalMapAssetProperties (RepositoryItem pItem, String pMapPropertyName,
                                                                             List<String> pMapKeys, List<String> pComponentPropertyNames) 
     throws AssetResolverException
   {
     List<AssetExportProperty> properties = new ArrayList<AssetExportProperty>();
     
     if (null != pComponentPropertyNames) {
         for (String propertyName : pComponentPropertyNames) 
           {
             Map mapvalue = (Map) pItem.getPropertyValue(pMapPropertyName);
             if (mapvalue != null) {
                 for (String mapKey : pMapKeys) {
                     AssetExportProperty property = null;
                     // Map values are cast to RepositoryItem, so any other value type fails with
                     // ClassCastException.
                     RepositoryItem componentItem = (RepositoryItem) mapvalue.get(mapKey);
                     if (componentItem != null) {
                         property = assembleAssetProperty(propertyName, mapKey, componentItem.getPropertyValue(propertyName));
                     } else {
                       // if componentItem is null, we have no property value,
                       // but we still want an empty AssetExportProperty to be added to the
                       // list of properties we return just so that we still provide
                       // the property type information for the export file header/metadata
                       property = assembleAssetProperty(propertyName, mapKey, null);
                     }
                     properties.add(property);    
                 } 
             } 
           }                  
     }
     return properties;
   }


  /**
   * Returns one property per name, in list order, and an empty list for null names. A
   * RepositoryException on any property aborts the whole preview.
   */
  protected List<AssetExportProperty> assembleHorizontalAssetProperties (RepositoryItem pItem, 
                                                                         List<String> pPropertyNames) 
                                                                         throws ExportException
    {
      List<AssetExportProperty> properties = new ArrayList<AssetExportProperty>();
      
      if (null != pPropertyNames) {
          for (String propertyName : pPropertyNames) 
            {
              try 
                {
                  //pItem may be having atg-repository-access-manager role
                  //we must use repository item proxy manager if we are going to get property value
                  Object propertyValue = ServiceUtils.getPropertyValue(pItem, propertyName);
                  AssetExportProperty property = assembleAssetProperty(propertyName, propertyValue);
                  properties.add(property);         
                } 
              catch (RepositoryException re) 
                {
                  throw new ExportException(re);
                }
                                     
            }
      }
      return properties;
  }
       
    /**
     * Assembles an AssetExportProperty for the item id
     */
    protected AssetExportProperty assembleAssetPropertyId(String pId) 
    {
      // The datatype comes from the id's class, for example "String". The column is named "ID",
      // which resolvePropertyDatatypes skips.
      return new AssetExportProperty(PropertyDatatypeResolver.resolveStandardPropertyDatatype(pId.getClass()), "ID", pId);
    }
       
    /**
     * Assembles an AssetExportProperty based on the property datatype
     */
    protected AssetExportProperty assembleAssetProperty(String pPropertyName, Object pPropertyValue) 
    {
      String propertyDatatype = getContext().getFormattedPropertyDatatype(pPropertyName);  
      // The value is rendered as text with getMaxPreviewFieldLength() as its length limit.
      String propertyValue = propertyAsString(pPropertyValue, pPropertyName, getMaxPreviewFieldLength());
      return new AssetExportProperty(propertyDatatype, pPropertyName, propertyValue);
    }
    
    /**
     * Assembles an AssetExportProperty based on the property datatype
     */
    protected AssetExportProperty assembleAssetProperty(String pPropertyName, String pMapKey, Object pPropertyValue) 
    {
      String propertyDatatype = getContext().getFormattedPropertyDatatype(pPropertyName);
      String propertyValue = propertyAsString(pPropertyValue, pPropertyName, getMaxPreviewFieldLength());
      // The column name joins map key and property with a space, for example "en_US displayName".
      // The datatype is still looked up by the plain property name.
      return new AssetExportProperty(propertyDatatype, new String(pMapKey + " " + pPropertyName), propertyValue);
    }
  
}
