package atg.remote.assetmanager.transfer.service;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.html.EnumeratedPropertyDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.IntrospectionException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for resolving datatypes for asset properties and
 * bindable objects. The datatypes are expected to match DynaBeans datatypes.
 * 
 */
public class PropertyDatatypeResolver
{

  public static String CLASS_VERSION = 
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/PropertyDatatypeResolver.java#4 $$Change: 1179550 $";

  /**
   * These names match the bare class names produced by resolveStandardPropertyDatatype.
   */
  public static String TYPE_TIMESTAMP = "Timestamp";
  
  public static String TYPE_DATE = "Date";

  public static String TYPE_FLOAT = "Float";
  
  public static String TYPE_DOUBLE = "Double";


  /**
   * Checks whether the given datatype String isTimestamp
   * 
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isTimestampDatatype(String pDatatype) {
    // Unlike the prefix checks below, this and the other equals checks need a non-null argument.
    return pDatatype.equals(TYPE_TIMESTAMP);
  }
  
  /**
   * Checks whether the given datatype String isDate
   * 
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isDateDatatype(String pDatatype) {
    return pDatatype.equals(TYPE_DATE);
  }
  
  /**
   * Checks whether the given datatype String isFloat
   * 
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isFloatDatatype(String pDatatype) {
    return pDatatype.equals(TYPE_FLOAT);
  }
  
  /**
   * Checks whether the given datatype String isDouble
   * 
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isDoubleDatatype(String pDatatype) {
    return pDatatype.equals(TYPE_DOUBLE);
  }
  
  /**
   * Checks whether the given datatype String represents Map Datatype
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isMapDatatype(String pDatatype) {
    // Matches both the repository-item form ("RepItemMap:facet") and the plain form
    // ("Map:String").
    return pDatatype != null && 
      (pDatatype.startsWith("RepItemMap:") || pDatatype.startsWith("Map:"));
  }

  /**
   * Checks whether the given datatype String represents Set Datatype
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isSetDatatype(String pDatatype) {
    return pDatatype != null && 
      (pDatatype.startsWith("RepItemSet:") || pDatatype.startsWith("Set:"));
  }

  /**
   * Checks whether the given datatype String represents List Datatype
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isListDatatype(String pDatatype) {
    return pDatatype !=null && 
      (pDatatype.startsWith("RepItemList:") || pDatatype.startsWith("List:"));
  }

 /**
   * Checks whether the given datatype String represents collection Datatype
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */

  public static boolean isCollectionDatatype(String pDatatype) {
    // && binds tighter than ||, so a null argument reaches isListDatatype, which also returns
    // false for null.
    return (pDatatype != null && isSetDatatype(pDatatype) || isListDatatype(pDatatype));
  }

  /**
   * Checks whether the given datatype String represents Boolean Datatype
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isBooleanDataType(String pDatatype) {
    // A suffix match, so "Map:Boolean" also counts as Boolean. The argument must not be null.
    return pDatatype.endsWith("Boolean");
  }
  
  
  /**
   * Checks whether the given datatype String represents Repository Item
   * 
   * @param pDatatype should be derived using the resolveDatatype
   *     API on this class.
   */
  public static boolean isRepositoryItemDatatype(String pDatatype) {
    // A bare prefix check, so "RepItemList:", "RepItemSet:" and "RepItemMap:" types match as well
    // as "RepItem:".
    return pDatatype != null && 
      pDatatype.startsWith("RepItem");
  }
  
  
  /**
   * Gets a string that you can display to the user as the datatype of a value
   * in the context of a property in an Asset type.
   * <P>
   * A human-readable datatype is to be assigned to each bindable property that
   * can be exported in an asset file. These strings are stored with the assets, 
   * to disambiguate the types of assets a once they have been placed in a file system. 
   * The strings are then used to define the types of assets to import, as well. 
   * These strings are product and version independent; for exporting a property 
   * of a repository, the most specific ItemDescriptor's name is used, rather than 
   * the repository or version name.
   * <p>
   * The following strings are used to indicate a datatype:
   * <UL>
   * <LI>
   * Simple datatypes are indicated with the class name of the java object type of the property. For example, the "id" property
   * of a repository item with an asset type of "localRepository:sku" would have datatype "String". 
   * Note that the object's class name is used, not the primitive type.
   * </LI>
   * 
   * <LI>
   * Array-like (List) and Set datatypes are denoted by prefixing the element type with "List:" or "Set:". For example, the mEcoSystemNames 
   * property of a BatchUnitDeclaration is a of type String, so would have datatype "List:String".
   * </LI>
   * 
   * <LI>
   * Map datatypes are denoted by "Map:String" or "Map:Boolean".
   * </LI>
   * 
   * <LI>
   * Simple RepositoryItem-typed properties are denoted by prefixing "RepItem:" to the most specific asset type of the property. 
   * For example, the mLocale property of a TargetPage is a repository item of asset type "localRepository:locale", so would have 
   * datatype "RepItem:locale".
   * </LI>
   * 
   * <LI>
   * Collections of RepositoryItems are denoted by prefixing "RepItemList:" or "RepItemSet:" to the most specific asset type of the property. 
   * For example, the mFacets property of a TargetPage is a List of facet repository items, so would have 
   * datatype "RepItemList:facet".
   * </LI>
   * 
   * <LI>
   * Maps of RepositoryItems are denoted by prefixing "RepItemMap:" to the most specific asset type of the property. 
   * Again, for example, if the mFacets property of a TargetPage was a Map of facet repository items, the property would 
   * have datatype "RepItemMap:facet".
   * </LI>
   * </UL>
   * 
   * @param pAssetType The type name of the export asset on which theproperty is defined
   * @param pPropertyName The name of the property to return the exportable datatype for
   * @return A String representing the exportable datatype of the given property name
   * @throws PropertyDatatypeResolverException
   */
  public static String resolvePropertyDatatype(String pAssetType, String pPropertyName)
    throws PropertyDatatypeResolverException
  {
    try 
    {
      RepositoryItemDescriptor itemDesc = TransferUtils.getItemDescriptorByAssetType(pAssetType);
      return resolvePropertyDatatype(ServiceUtils.getPropertyDescriptor(itemDesc, pPropertyName));
    }
    catch (RepositoryException ex)
    {
      throw new PropertyDatatypeResolverException(ex);
    }
    catch (IntrospectionException ie)
    {
      throw new PropertyDatatypeResolverException(ie);
    }
  }
  
  /**
   * Returns a map of the property datatype by property name for given assettype and property names
   * Key: propertyName, Value: String - data type
   * 
   * @param pAssetType specific assettype
   * @param pPropertyNames list of property names 
   * 
   * @return returns map of propertyName-String data
   * @throws PropertyDatatypeResolverException
   */
  @SuppressWarnings("unchecked")
  public static Map<String, String> resolvePropertyDatatypes(String pAssetType, List<String> pPropertyNames) throws PropertyDatatypeResolverException  {
    Map<String, String> datatypes = null; 
   
    // A null asset type or null name list returns null, not an empty map.
    if ( (null != pAssetType) && ( null != pPropertyNames)) {
      RepositoryItemDescriptor itemDesc = null;
      try 
      {
        itemDesc = TransferUtils.getItemDescriptorByAssetType(pAssetType);
      } catch (RepositoryException ex) {
        throw new PropertyDatatypeResolverException(ex);
      }
      if ( itemDesc == null ) {
        throw new PropertyDatatypeResolverException("can't get Item Descriptor for Asset type " + pAssetType);
      }
      datatypes = new HashMap<String, String>();
      for (String propertyName : pPropertyNames) {
        // The preview's "ID" column is built from the repository id by assembleAssetPropertyId and
        // is not a descriptor property, so it gets no datatype here.
        if ( "ID".equals(propertyName) ) {
          continue;
        }
        try {
          DynamicPropertyDescriptor propertyDescriptor = ServiceUtils.getPropertyDescriptor(itemDesc, propertyName);
           String datatype = resolvePropertyDatatype(propertyDescriptor);
          // A failure on any one name aborts the whole map. A duplicate name simply overwrites its
          // entry.
          datatypes.put(propertyName, datatype);
        } catch (RepositoryException re) {
          throw new PropertyDatatypeResolverException(re);
        }
        catch (IntrospectionException ie)
        {
          throw new PropertyDatatypeResolverException(ie);
        }
      }
    }         
    return datatypes;
  }
  
  /**
   * Gets a string that you can display to the user as the datatype of a value
   * in the context of a property descriptor that was obtained from the given 
   * RepositoryItemDescriptor.
   * Note that no attempt will be made to verify that the property is of the
   * ItemDescriptor.
   * 
   * @param pPropertyDescriptor The property descriptor to use to resolve the datatype name.
   * @return A string we can use as the datatype for the given property.
   * @throws PropertyDatatypeResolverException 
   * @see atg.repository.RepositoryPropertyDescriptor
   */
  public static String resolvePropertyDatatype(DynamicPropertyDescriptor pPropertyDescriptor) 
      throws PropertyDatatypeResolverException 
  {
    // we are going to make some assumptions based on the underlying property type
    // this method is only for use with RepositoryPropertyDescriptor instances so
    // we will try to attempt to get that property descriptor before we continue
    // If ever we cannot find the RepositoryPropertyDescriptor, then it follows
    // that it is probably something that is not supported for export
    RepositoryPropertyDescriptor repositoryPropertyDesc = 
      getRepositoryPropertyDescriptor(pPropertyDescriptor);

    
    // can't get RepositoryPropertyDescriptor for this property, 
    // so its datatype can't be resolved.
    if (null == repositoryPropertyDesc) {
      // Only descriptors that are, or wrap, a RepositoryPropertyDescriptor can be resolved.
      throw new PropertyDatatypeResolverException
        ("Can't get RepositoryPropertyDescriptor for this property: " + 
         pPropertyDescriptor.getName()); 
    }
    
    //Maybe we should check to make sure that the property type is a valid one that should be exported.
    //But given dynamic properties and the fact this is a user configured repository, we won't do that here.
      
    
    GSAPropertyDescriptor gsaRPD = ServiceUtils.getUnwrappedGSAPropertyDescriptor(pPropertyDescriptor);
    //String-typed properties in a repository can be of data-type to which a NULL string can be assigned, or a BIGSTRING type for a large 
    //string that must be handled as a string, rather than clob.  None of these are distinguishable through
    //the Repository API.
    if (gsaRPD != null) {
      if (gsaRPD.getDataTypes()[0] == GSAPropertyDescriptor.BIG_STRING) {    
        return "BigString";
      }
    }
    
    // We get the following information from the 
    // DynamicPropertyDescriptor. We cannot use that from the repository
    // property descriptor because the property type it returns is
    // not correct for collection types.
    Class propertyType = pPropertyDescriptor.getPropertyType();

    String datatype = null;
    
    //Check to see if this is an enum type first
    if ((Object) pPropertyDescriptor instanceof EnumPropertyDescriptor || (Object) pPropertyDescriptor instanceof EnumeratedPropertyDescriptor) {
      return "Enum";
    } else if (isStandardPropertyType(propertyType)) {
      datatype = resolveStandardPropertyDatatype(propertyType);
    } 
    else if (isCollectionPropertyType(propertyType)) {
      datatype = resolveCollectionPropertyDatatype(propertyType, 
          pPropertyDescriptor, repositoryPropertyDesc);
    } 
    else if (RepositoryItem.class == propertyType)  {
      // Only the item descriptor name is kept, for example "RepItem:locale". The repository name
      // is dropped.
      return "RepItem:" + 
      repositoryPropertyDesc.getPropertyItemDescriptor().
      getItemDescriptorName();                     
    } else {
      // Any other type, such as an array type, cannot be resolved.
      throw new PropertyDatatypeResolverException("Unknown type '" + propertyType + "' for the property '" + pPropertyDescriptor.getName() +"'");
    }
  
    return datatype;
  }
      
  // Private constructor to avoid instantiation
 private PropertyDatatypeResolver() 
 {
 }

  /**
   * Strips the package name off of the class name, returning its property type.
   */
  public static String resolveStandardPropertyDatatype(Class clazz) {
    String clazzName = clazz.getName();
    // "java.sql.Timestamp" gives "Timestamp". A class with no package gives its full name, since
    // lastIndexOf returns -1.
    return clazzName.substring((clazzName.lastIndexOf('.') + 1));
  }
  
  /**
   * Attempts to get a RepositoryPropertyDescriptor from a property descriptor.
   */
  private static RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(
                                   DynamicPropertyDescriptor pPropertyDescriptor) {
    RepositoryPropertyDescriptor rpd = null;

    // It is possible we could have a wrapped repository
    // property descriptor. If so, use the wrapping class to 
    // return the internal one
    if ((Object) pPropertyDescriptor instanceof WrappedRepositoryPropertyDescriptor) {
      rpd = ((WrappedRepositoryPropertyDescriptor) (Object) 
            pPropertyDescriptor).getRepositoryPropertyDescriptor();
    }
    else if (pPropertyDescriptor instanceof RepositoryPropertyDescriptor) {
      rpd = (RepositoryPropertyDescriptor) pPropertyDescriptor;
    }

    // Null when the descriptor is neither wrapped nor a RepositoryPropertyDescriptor.
    return rpd;    
  }
  
  
  /**
   * @return <code>true</code> if this is a standard type, <code>false</code>
   *     otherwise
   */
  public static boolean isStandardPropertyType(Class pPropertyType) {
    // Requires exact class equality, so primitives and subclasses not listed here, such as
    // java.sql.Date, are not standard. Timestamp is listed separately for that reason.
    return (Boolean.class == pPropertyType || 
            String.class == pPropertyType ||                
            Double.class == pPropertyType ||
            Float.class == pPropertyType ||
            Date.class == pPropertyType ||
            Timestamp.class == pPropertyType ||
            Integer.class == pPropertyType ||
            Long.class == pPropertyType);
  }
  
  /**
   * @return <code>true</code> if this is a collection type, <code>false</code>
   *     otherwise
   */
  public static boolean isCollectionPropertyType(Class pPropertyType) {
   // Only the interface types themselves match. A property typed as ArrayList or HashMap is not
   // treated as a collection.
   return (List.class == pPropertyType ||
           Set.class == pPropertyType ||
           Map.class == pPropertyType);
   
  }
  
  /**
   * Returns the datatype for a collection datatype.
   * 
   * @param pPropertyType The collection property type (java)
   * @param pPropertyDescriptor The property descriptor to get the element type from
   * @param pRepositoryPropertyDescriptor The property descriptor if it was a RepositoryPropertyDescriptor
   * @return The datatype String for the given collection property
   */
  public static String resolveCollectionPropertyDatatype(Class pPropertyType, 
                                                         DynamicPropertyDescriptor pPropertyDescriptor, 
                                                         RepositoryPropertyDescriptor pRepositoryPropertyDescriptor) {
      
    String datatype = null;
    // The element class comes from the dynamic descriptor, and the element item descriptor from
    // the repository descriptor.
    Class componentPropertyType = pPropertyDescriptor.getComponentPropertyType();
    RepositoryItemDescriptor componentItemDescriptor = 
      pRepositoryPropertyDescriptor.getComponentItemDescriptor(); 

    
    if (List.class == pPropertyType) {
      datatype = resolveListPropertyDatatype(componentPropertyType, 
          componentItemDescriptor);
    } 
    else if (Set.class == pPropertyType) {
      datatype = resolveSetPropertyDatatype(componentPropertyType, 
          componentItemDescriptor);
    } 
    else if (Map.class == pPropertyType){
      datatype = resolveMapPropertyDatatype(componentPropertyType, 
          componentItemDescriptor);
    }
    
    // Null for any other type. resolvePropertyDatatype reaches this only after
    // isCollectionPropertyType has passed.
    return datatype;    
    
  }
  
  
  /**
   * Gets the datatype name for a list property
   * @param pComponentPropertyType The property element type
   * @param pComponentItemDescriptor The List element item descriptor
   * @return The datatype String for the list component property
   */
  private static String resolveListPropertyDatatype(Class pComponentPropertyType, 
                                                    RepositoryItemDescriptor pComponentItemDescriptor) {
    
    // Every non-item element type becomes "List:String", so a list of Integer is also reported
    // that way.
    return (RepositoryItem.class == pComponentPropertyType) ?
        "RepItemList:" + pComponentItemDescriptor.getItemDescriptorName() :
          "List:String";
    
  }

  /**
   * Resolves the datatype String for a set property
   * @param pComponentPropertyType The element class of the set property
   * @param pComponentItemDescriptor The set elements ItemDescriptor
   * @return The datatype String for the component property
   */
  private static String resolveSetPropertyDatatype(Class pComponentPropertyType, 
                                                   RepositoryItemDescriptor pComponentItemDescriptor) {
    return (RepositoryItem.class == pComponentPropertyType) ?
        "RepItemSet:" + pComponentItemDescriptor.getItemDescriptorName() :
          "Set:String";
    
  }

  private static String resolveMapPropertyDatatype(Class pComponentPropertyType, 
                                                    RepositoryItemDescriptor pComponentItemDescriptor)  
  {
     String datatype = null;
     
     // Boolean map values keep their own type, and all other non-item values become "Map:String".
     if (RepositoryItem.class == pComponentPropertyType){
         datatype = "RepItemMap:" + pComponentItemDescriptor.getItemDescriptorName();
     }
     else if (Boolean.class == pComponentPropertyType){
         datatype = "Map:Boolean";
      }  
     else{
         datatype = "Map:String";
     }

     return datatype;
  }
 
}
