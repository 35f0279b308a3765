package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This validator is used for scalar types that involve collections
 * (List, Set or Map). Its validate() method converts the component values
 * using Nucleus type converters.
 * <p>
 * The valid results must be either SUCCESS or FAILURE.
 */
public class ValidateTypeConverterCollection extends CollectionFieldValidator
  implements ValueConverter
{
  
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateTypeConverterCollection.java#4 $$Change: 1179550 $";

  //-------------------------------------------------------------------------
  // constants
  //-------------------------------------------------------------------------

  static final DynamicPropertyConverter CONVERTER =
      DynamicPropertyConverterImpl.CONVERTER;

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------
  
  private Object mConvertedValue;
  
  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------
  
  /**
   * Returns the converted collection value, a List/Set/Map object.
   */
  public Object getConvertedValue() {
    return mConvertedValue;
  }
  
  /**
   * Sets the converted value object.
   */
  public void setConvertedValue(Object pConvertedValue) {
    mConvertedValue = pConvertedValue;
  }
    
  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Validates the components of this collection. Converts the string to a Nucleus collection
   * based on the property type, eg. List, Set or Map.
   * 
   * @return SUCCESS or FAILURE depending if conversion was successful or not
   */
  protected ValidationResult validate() {
    
    // This is the declared property type's fully qualified name, for example "java.util.Set".
    String propertyType =
        getPropertyDescriptor().getPropertyType().getName();

    /** set this, in case an error occurs */
    Object emptyValue = 
      Map.class.isAssignableFrom(getPropertyDescriptor().getPropertyType())
        ? new HashMap() : getEmptyCollectionInstanceByTypeName(propertyType);
    // The empty collection is the converted value until conversion succeeds, and it is restored on
    // failure.
    setConvertedValue(emptyValue);
  
    // If no values are defined, don't waste our time. 
    // Keep the empty collection as converted value and report success.
    
    if ((getComponentValues() != null) && (getComponentValues().length != 0)) 
    {
      DynamicPropertyDescriptor pdesc = getPropertyDescriptor();
      
      // A single null or empty component fails the whole collection before any conversion runs,
      // leaving the empty collection as the converted value.
      if (containsEmptyOrNullValue()) {
        String msg = getFormatter().
          format("error.import.validateEmptyValueCollection", 
              ServletUtil.getCurrentRequest());
        
        setMessage(msg);
        return ValidationResult.FAILURE;
      }
      
      try {
        // First, deal with Maps.
        if (Map.class.isAssignableFrom(pdesc.getPropertyType())) {
          
          // Map values are converted to this component type. The isAssignableFrom check above also
          // routes concrete map types such as HashMap here.
          Class componentType = pdesc.getComponentPropertyType();
          HashMap itemMap = new HashMap();

          // Handle the basic collection
          for (int i = 0; (getComponentValues() != null)
              && (i < getComponentValues().length); i++) {

            // first check to see if we have the keyValue expression.
            // It has to have an "=" sign in there. We'll split it up in two
            // parts.
            // It is assumed the expression is of the form "keyValue = itemValue"
            String keyValuePair = getComponentValues()[i];
            // Unlike ValidateRepItemMap, pairs are not trimmed and are split at the first "=", so
            // " a =1" gives key " a " and value "1".
            int indexOfEqual = keyValuePair.indexOf("=");
            if (indexOfEqual != -1) {
            // the expression contains an = sign in it. Now we need to retrieve 
            // the keyValue and the value.
            String theKey = keyValuePair.substring(0, indexOfEqual);
            String theValue = keyValuePair.substring(indexOfEqual + 1);
            // if the map values are Booleans, then convert true/false values
            // to 1/0 in the map value.
            if (componentType.getName().equals(Boolean.class.getName())) {
              String boolMapValue = null;

              if (theValue.equalsIgnoreCase("true")) {
                // Boolean map values are stored as the strings "1" and "0", not as Boolean
                // objects, and the match on "true" or "false" ignores case.
                boolMapValue = new String("1");
              } else if (theValue.equalsIgnoreCase("false")) {
                boolMapValue = new String("0");
              }

              if (boolMapValue != null) {
                itemMap.put(theKey, boolMapValue);
              } else {
                throw new IllegalArgumentException(theValue);
              }

            }
            // else the values are not Booleans, so let the converter
            // do the validation/conversion checking.
            else {
              Object value = CONVERTER.convertValue(componentType, theValue);
              // HashMap.put lets a later duplicate key replace the earlier value.
              itemMap.put(theKey, value);
            }
            } 
          }
          // finally, set the converted value, even if the map is empty.
          setConvertedValue(itemMap);
        }
        else {
          // If were here, we're dealing with a type other than Maps.
          // Eg. list of Strings
          Object value = CONVERTER.convertValue(pdesc, getComponentValues());
          // The whole component array goes to the converter, which builds the collection from the
          // property descriptor.
          setConvertedValue(value);
        }
      }  
      catch (IllegalArgumentException iae) {
        String type = pdesc.getPropertyType().getName();
        String msg = getFormatter().
          format("error.import.validateTypeConvert", type, ServletUtil.getCurrentRequest());
        // A rejected component discards any entries converted so far.
        setConvertedValue(emptyValue);
        setMessage(msg);
        return ValidationResult.FAILURE;
      }
      
      return ValidationResult.SUCCESS;
    }
    
    // no values to convert.
    return ValidationResult.SUCCESS;
  }

  //-------------------------------------
  // utility methods
  //-------------------------------------  
  
  /**
   * Returns the appropriate empty java collection instance 
   * (Map, Set or List) based on the passed java collection type name.
   */
  private Object getEmptyCollectionInstanceByTypeName(String pCollectionTypeName) {
    // Only the exact names java.util.Map and java.util.Set match; every other name falls back to
    // the empty list. The returned instances are immutable.
    if (Map.class.getName().equals(pCollectionTypeName)) {
      return Collections.emptyMap();
    } 
    else if (Set.class.getName().equals(pCollectionTypeName)) {
      return Collections.emptySet();
    }
    
    // default to an empty list.
    return Collections.emptyList();
  }
}
