package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *  Validates a repository item map. The values in the map are assumed to implement RepositoryItem.
 *  The keys are the string version of the names of each key. Each component is of the form:
 *  <br><br>
 *  <code>key=value.repositoryId</code>
 *  <br><br>
 *  where value.repositoryId refers to the unique identifier of each repository item. Important points to note:  
 *  <ul>
 *  <li> the key and value are separated by "="
 *  <li> each value string must correspond to ONLY one repository item.   
 *  </ul>
 *  <p>
 *  The valid results must be either SUCCESS, WARNING or FAILURE.
 *  The converted value is transformed to a HashMap where the key is a string (corresponding to the left hand side of each expression)
 *  and the values are the repository items. Note there is no check for duplicate keys. Duplicated keys will be overwritten.
 */
public class ValidateRepItemMap extends CollectionFieldValidator implements ValueConverter
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateRepItemMap.java#4 $$Change: 1179550 $";

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  private int mFormatErrorCount;
  private int mMissingErrorCount;
  private Object mConvertedValue;

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------

  /**
   *  Returns the number of errors that occurred because of an incorrect format
   */
  public int getFormatErrorCount() {
    return mFormatErrorCount;
  }
  
  /**
   *  Returns the number of missing items that occurred in the collection.
   */
  public int getMissingErrorCount() {
    return mMissingErrorCount;
  }
      
  /**
   * Returns the converted value, a HashMap object whose keys are strings, and the values are RepositoryItems.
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
   * Validates the components of this collection. Converts the RepositoryItem string to a repository item
   * by extracting the repository item from the item descriptor (of the component of this field/property).
   * 
   * @return SUCCESS, WARNING, or FAILURE depending if all components of the collection succeeded in conversion.
   */
  public ValidationResult validateMap()
  {
    // Get result for each component and compute collection status from its component values
    HashMap itemMap = new HashMap();
    // Counters and converted value are reset on every run so results from an earlier value don't
    // carry over. Until the loop finishes, the converted value is an immutable empty map.
    mMissingErrorCount = 0;
    mFormatErrorCount = 0;
    setConvertedValue(Collections.EMPTY_MAP);
    
    // if no values are  defined, don't waste our time. Return success.
    if((getComponentValues()==null) || (getComponentValues().length==0)) {
      // With no components, both counts stay zero and the converted value stays the empty map.
      return ValidationResult.SUCCESS;
    }
        
    ValidationResult overallStatus = ValidationResult.SUCCESS;
    ValidationResult[] componentValidateResults = new ValidationResult[getComponentValues().length];

    String[] collValues = getComponentValues();
    for (int i = 0; i < collValues.length; i++)
    {
      // first check to see if we have the keyValue expression. It has to have an "=" sign in there. We'll split it up in two parts.
      // It is assumed the expression is of the form "keyValue = itemValue"
      String keyValuePair = collValues[i];
      // Surrounding whitespace is dropped before the split, and both halves are trimmed again, so
      // " a = 10 " maps key "a" to item id "10".
      keyValuePair = keyValuePair.trim();
      // Only the first "=" splits the pair, so "a=b=c" gives key "a" and value "b=c".
      int indexOfEqual = keyValuePair.indexOf("=");
      // without an "=" sign the expression is malformed.
      if (indexOfEqual == -1) {
        componentValidateResults[i] = ValidationResult.FAILURE;
        // A malformed pair counts only as a format error, never as a missing item, and adds
        // nothing to the map.
        mFormatErrorCount++;
      }
      else {
        // the expression has an = sign in it. Now we need to retrieve the keyValue and item value
        // and look up the repository item in the repository.
        String theKey = keyValuePair.substring(0,indexOfEqual);
        theKey = theKey.trim();
        String theValue = keyValuePair.substring(indexOfEqual+1);
        theValue = theValue.trim();

        // The cast requires the property descriptor to be a RepositoryPropertyDescriptor; any
        // other type throws ClassCastException here.
        RepositoryItemDescriptor propItemDesc = ((RepositoryPropertyDescriptor) getPropertyDescriptor())
            .getComponentItemDescriptor();
        RepositoryItem item = ValidateRepItem.lookupRepItem(theValue, propItemDesc);

        // See if a unique item was found.
        if (item == null) {

          // No unique item was found. Only warn if the component item
          // descriptor covers this item descriptor, otherwise fail.
          if (propItemDesc.areInstances(getItemDescriptor())) {
            componentValidateResults[i] = ValidationResult.WARNING;
          }
          else {
            componentValidateResults[i] = ValidationResult.FAILURE;
          }
        }
        else {
          // we've found an item. Lets put it in a hashtable. Note, if
          // there are duplicates, then the later items
          // replace it.
          itemMap.put(theKey, item);
          componentValidateResults[i] = ValidationResult.SUCCESS;
        }

        // Both WARNING and FAILURE lookups count as missing. With five pairs, where one lacks "="
        // and one is unresolved, the format count is 1 and the missing count is 1.
        if (componentValidateResults[i] != ValidationResult.SUCCESS) {
          mMissingErrorCount = mMissingErrorCount + 1;
        }
      }

      // Compute the collection status.
      overallStatus = ValidationResult.determineWorst(overallStatus,
        componentValidateResults[i]);
    }
    // The per-component results keep the input order, with one entry per component value.
    setComponentValidateResults(componentValidateResults);

    // finally, set the converted value.
    setConvertedValue(itemMap);

    return overallStatus;
  }

    
  //-------------------------------------------------------------------------
  // utility methods
  //-------------------------------------------------------------------------

  /** 
   * Validates the map and creates one summary message based on all component failures.
   */
  protected ValidationResult validate() {
    ValidationResult retStatus = ValidationResult.SUCCESS;

    retStatus = validateMap();
        
    createCollectionValidateMessage(retStatus);
    return retStatus;
  }
    
  /** 
   * Creates an appropriate message describing the failure of this collection.
   * Currently, creates one summary message based on all component failures.
   */
  public void createCollectionValidateMessage(ValidationResult pRetStatus) {
    
    // count number of items in the collection
    int totalsize = 0;
    if (getComponentValues() != null) {
      totalsize = getComponentValues().length;
    }
    
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    String msg = null;
    // Only lookup problems produce this message. Its parameters are the missing count and the
    // number of component values, for example "2" of "5".
    if (mMissingErrorCount > 0) {
      String[] params = {Integer.toString(mMissingErrorCount),
        Integer.toString(getComponentValues().length)};
      msg = null;
      if (pRetStatus == ValidationResult.WARNING)
        msg = getFormatter().format("error.import.validateRepItemCollWarn", params, request);
      else if (pRetStatus == ValidationResult.FAILURE)
        msg = getFormatter().format("error.import.validateRepItemCollErr", params, request);
        
      setMessage(msg);
    }
      
    if (mFormatErrorCount > 0) {
      msg = getMessage();
      String[] params = {Integer.toString(mFormatErrorCount), Integer.toString(totalsize)};
      // The format-error text is appended after any message already set, separated by one space.
      msg = msg + " "+getFormatter().format("error.import.validateRepItemCollFormatErr", params, request);
      setMessage(msg);
    }
  }
}
