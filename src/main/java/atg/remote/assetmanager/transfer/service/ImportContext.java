package atg.remote.assetmanager.transfer.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.service.validators.CircularReferenceValidator;
import atg.remote.assetmanager.transfer.service.validators.FieldValidator;
import atg.remote.assetmanager.transfer.service.validators.circularreference.CircularReferenceValidatorAdapter;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class hosts all of the import properties that are required to coordinate state
 * between the various layers of the import process.
 *
 * @see TypePropertyService
 * @see ExportContext
 */

public class ImportContext extends TransferContext {
    //-------------------------------------
    /** $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ImportContext.java#4 $ */
    public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ImportContext.java#4 $$Change: 1179550 $";
    
    //-------------------------------------
    // Properties  
    //-------------------------------------
    // ---------------------------------------
    private HashMap<String, String> mFieldValidatorPaths;
    // This returns the map of keys to colon-separated paths of FieldValidator components for different types.
    public HashMap<String, String> getFieldValidatorPaths() {
        return mFieldValidatorPaths;
    }
    
    /**
     * Sets the field validator paths
     * @param pFieldValidatorPaths the field validator paths
     */
    public void setFieldValidatorPaths (
            HashMap<String, String> pFieldValidatorPaths) {
        mFieldValidatorPaths = pFieldValidatorPaths;
    }
    
    // ---------------------------------------
    private HashMap<String, List> mFieldValidators;
    
    /**
     * @return the field validators
     */
    public HashMap<String, List> getFieldValidators() {
        return mFieldValidators;
    }

    /**
     * @param pFieldValidators the field validators by property name
     */
    public void setFieldValidators(HashMap<String, List> pFieldValidators) {
        mFieldValidators = pFieldValidators;
    }

    // ---------------------------------------
    private String mAppendPrependIdentifier = "&";
    
    /**
     * This identifier is used in tokenizing collection property values.
     */
    public void setAppendPrependIdentifier(String pAppendPrependIdentifier) {
        mAppendPrependIdentifier = pAppendPrependIdentifier;
    }
    
    /**
     * Returns the property identifier which is used to append or prepend collection properties.
     */
    public String getAppendPrependIdentifier() {
        return mAppendPrependIdentifier;
    }
    
    // ---------------------------------------
    private List<String> mPrependCollectionNames = new ArrayList<String>();
    
    /**
     * Returns the list of property names that must be prepended.
     */
    public List<String> getPrependCollectionNames() {
        return mPrependCollectionNames;
    }
    
    /**
     * Sets the prepended collection property names.
     */
    public void setPrependCollectionNames(List<String> pPrependCollectionNames) {
        mPrependCollectionNames = pPrependCollectionNames;
    }
    
    // ---------------------------------------
    private List<String> mAppendCollectionNames = new ArrayList<String>();
    
    /**
     * Return the list of property names that are appended.
     */
    public List<String> getAppendCollectionNames() {
        return mAppendCollectionNames;
    }
    
    /**
     * Sets the appended collection property names.
     */
    public void setAppendCollectionNames(List<String> pAppendCollectionNames) {
        mAppendCollectionNames = pAppendCollectionNames;
    }
    
    // ---------------------------------------
    // folder property name appropriate to asset type
    private String mFolderPropertyName;
    /**
     * returns the property name used for folders
     */
    public String getFolderPropertyName() {
        return mFolderPropertyName;
    }
    
    /**
     * sets the property name used for folders
     */
    public void setFolderPropertyName(String pFolderPropertyName) {
        mFolderPropertyName = pFolderPropertyName;
    }
    
    // ---------------------------------------
    private String mCircularReferenceValidatorPath;
    
    /**
     * Retrieve the path to circular reference validator
     * @return the path to circular reference validator
     */
    public String getCircularReferenceValidatorPath() {
        return mCircularReferenceValidatorPath;
    }
    
    /**
     * @param pCircularReferenceValidatorPath the path to circular reference validator
     */
    public void setCircularReferenceValidatorPath(
            String pCircularReferenceValidatorPath) {
        mCircularReferenceValidatorPath = pCircularReferenceValidatorPath;
    }
    
    //-------------------------------------------------------------
    // Context initialization
    //-------------------------------------------------------------
    /**
     * Initializes the context based on an asset type and list of properties.
     * @param pAssetType
     * @param pPropertyNames
     * @throws TransferContextInitializationException
     */
    @Override
    public void initialize(String pAssetType, List<String> pPropertyNames)
            throws TransferContextInitializationException
    {
        // Base initialization runs first. A RepositoryException from validator or folder setup is
        // rethrown as TransferContextInitializationException.
        super.initialize(pAssetType,pPropertyNames);
        try {
            initializeValidators(pAssetType, pPropertyNames);
            initializeFolderProperty(pAssetType);
        } 
        catch (RepositoryException ex) {
            throw new TransferContextInitializationException(ex);
        }
    }
    
    //-------------------------------------------------------------        
    // Field Validator initialization
    //-------------------------------------------------------------
    /**
     * Initializes an array of field validators for each property by creating the approriate field 
     * validator for the property type.
     * @param pAssetType
     * @param pPropertyNames
     * @throws RepositoryException
     * @throws TransferContextInitializationException
     */
    @SuppressWarnings("unchecked")
    protected void initializeValidators(String pAssetType, List<String> pPropertyNames) 
            throws RepositoryException, TransferContextInitializationException
    {
        // Get the appropriate item descriptor given the asset type. Note that the item descriptor will be
        // defined, if the asset type is valid.
        RepositoryItemDescriptor itemDesc = 
            TransferUtils.getItemDescriptorByAssetType(pAssetType);
        // An unknown asset type leaves the previously set field validators unchanged.
        if (itemDesc == null) {
            return;
        }
        // The map is built fresh and installed only at the end. A failure part-way through leaves
        // the previously set validators in place.
        HashMap tmpFieldValidators = new HashMap();
        for(String propName : pPropertyNames) {
            DynamicPropertyDescriptor dpd = itemDesc.getPropertyDescriptor(propName);
            RepositoryPropertyDescriptor rpd = null;
            if (dpd instanceof WrappedRepositoryPropertyDescriptor) {
                rpd = ((WrappedRepositoryPropertyDescriptor) dpd).getRepositoryPropertyDescriptor();
            } 
            else if (dpd instanceof RepositoryPropertyDescriptor) {
                rpd = (RepositoryPropertyDescriptor) dpd;
            } 
            else {
                // Properties without a repository descriptor get no validators. The exception is a
                // column named exactly ID, which gets the ID validators.
                if (dpd == null && propName.equals("ID")) {
                    // An ID column without a property descriptor still gets the ID validators.
                    List validatorList = getValidators("ID");
                    tmpFieldValidators.put(propName, validatorList);
                }
                continue;
            }
            // In horizontal format the ID property gets only the ID validators; the circular
            // reference and REQUIRED checks below are skipped for it.
            if(rpd.isIdProperty() && !getUseVerticalFormat()) {
                // In horizontal format the ID property only gets the ID validators.
                List validatorList = getValidators("ID");
                tmpFieldValidators.put(propName, validatorList);
                continue;
            }
            String propertyTypeName =
              dpd.getPropertyType().getName();
            // Type names are compared exactly, so only the List, Map and Set interfaces use the
            // collection keys. Any other type, including concrete collection classes, is looked up
            // by its full class name.
            if (propertyTypeName.equals(List.class.getName())) {
                String componentTypeName =
                  dpd.getComponentPropertyType().getName();
                if(componentTypeName.equals(RepositoryItem.class.getName())) {
                  List validatorList = getValidators("RepItemList");
                  tmpFieldValidators.put(propName, validatorList);
                }
                else {
                  List validatorList = getValidators("StringList");
                  tmpFieldValidators.put(propName, validatorList);
                }
            }
            else if (propertyTypeName.equals(Map.class.getName())) {
                String componentTypeName =
                  dpd.getComponentPropertyType().getName();
                if(componentTypeName.equals(RepositoryItem.class.getName())) {
                  List validatorList = getValidators("RepItemMap");
                  tmpFieldValidators.put(propName, validatorList);
                }
                else if(componentTypeName.equals(Boolean.class.getName())) {
                  List validatorList = getValidators("StringMap");
                  tmpFieldValidators.put(propName, validatorList);
                }
                else
                {
                    List validatorList = getValidators("StringMap");
                    tmpFieldValidators.put(propName, validatorList);
                }
            }
            else if (propertyTypeName.equals(Set.class.getName())) {
                String componentTypeName =
                  dpd.getComponentPropertyType().getName();
                if(componentTypeName.equals(RepositoryItem.class.getName())) {
                  List validatorList = getValidators("RepItemSet");
                  tmpFieldValidators.put(propName, validatorList);
                }
                else {
                  List validatorList = getValidators("StringSet");
                  tmpFieldValidators.put(propName, validatorList);
                }
            }
            else {
              List validatorList = getValidators(propertyTypeName);
              tmpFieldValidators.put(propName, validatorList);
            }
          
            // Properties that are not circular reference safe get the
            // circular reference validator.
            String normalizedType =
              ServiceUtils.normalizeTypeName(pAssetType);
            if(!CircularReferenceValidator.isPropertyCircularReferenceSafe(normalizedType, propName)) {
                addCircularReferenceValidator(tmpFieldValidators, propName);
            }
                
            if (rpd.isRequired()) {
                //Check if there is some already specific validator for the property
                List origValidatorList = (List) tmpFieldValidators.get(propName);
                // getValidators builds a new list on each call, so appending the REQUIRED
                // validators here changes no other property's list.
                List validatorList = getValidators("REQUIRED");
                // With no REQUIRED path configured, or outside a request, required properties gain
                // nothing.
                if (validatorList != null) {
                    if (origValidatorList == null) {
                      origValidatorList = validatorList;
                    } else {
                      origValidatorList.addAll(validatorList);
                    }
                    
                    tmpFieldValidators.put(propName, origValidatorList);
                }
            }
        }
        setFieldValidators(tmpFieldValidators);
    }
    
    //-------------------------------------------------------------
    private void addCircularReferenceValidator(Map<String, List> pFieldValidators, String pPropName)
                                                        throws TransferContextInitializationException
    {
        CircularReferenceValidatorAdapter validator = getCircularReferenceValidator();
        if (validator == null) {
            return;
        }
        List validators = pFieldValidators.get(pPropName);
        // Creates the list when the property has no type validators, so the circular check still
        // applies.
        if (validators == null) {
            validators = new LinkedList();
            pFieldValidators.put(pPropName, validators);
        }
        validators.add(validator);
    }
    
    //-------------------------------------------------------------
    private CircularReferenceValidatorAdapter getCircularReferenceValidator() {
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        String path = getCircularReferenceValidatorPath();
        // If running outside of a request or without a path then return null.
        if((request == null) || (path == null)) {
            return null;
        }
        return (CircularReferenceValidatorAdapter) request.resolveName(path, true);
    }
    
    //-------------------------------------------------------------
    public List getValidators(String pPathKey) 
                               throws TransferContextInitializationException
    {
        DynamoHttpServletRequest request= ServletUtil.getCurrentRequest();
        List validatorList = null;
          
        // If running outside of a request then return null.
        if((request == null) || (pPathKey == null) ||
             ((getFieldValidatorPaths() == null))) {
            return validatorList;
        }
        String paths = getFieldValidatorPaths().get(pPathKey);
        if(paths == null) {
            return null;
        }
        // Paths are colon-separated; for example "/a/V1:/a/V2" yields two validators in that
        // order. Empty entries between colons are skipped by the tokenizer.
        StringTokenizer st = new StringTokenizer(paths,":");
        while(st.hasMoreTokens()) {
          String currentValidator = st.nextToken();
          FieldValidator theValidator =
            (FieldValidator)request.resolveName(currentValidator, true);
          // A path that resolves to nothing fails initialization instead of dropping that
          // validator.
          if (theValidator == null) {
        	throw new TransferContextInitializationException(
        	        "validator component not found: " + currentValidator);
          }
          if (validatorList == null) {
        	validatorList = new ArrayList();
          }
          validatorList.add(theValidator);
        }
        return validatorList;
    }
    
    //-------------------------------------------------------------
    //-------------------------------------------------------------
    /**
     * Callback method used to identify Repository property names that must be appended.
     */
    public boolean isAppendProperty(String pPropertyName) {
        return getAppendCollectionNames().contains(pPropertyName);
    }
    
    //-------------------------------------------------------------
    /**
     * Callback method used to identify those Repository property names that must be prepended.
     */
    public boolean isPrependProperty(String pPropertyName) {
        return getPrependCollectionNames().contains(pPropertyName);
    }
    
    //-------------------------------------------------------------
    /**
     * Returns the name used for a column of a multivalued property. If an append or prepend
     * indicator is nessesary AND it has been set then add the appropriate indicator.
     */
    public String getDisplayPropertyName(String pPropertyName) {
        String identifier = getAppendPrependIdentifier();
        // Prepend wins when a name is in both lists. Example with "&": a prepended "tags" gives
        // "&tags" and an appended one gives "tags&".
        if(isPrependProperty(pPropertyName)) {
            return identifier + pPropertyName;
        }
        
        if(isAppendProperty(pPropertyName)) {
            return pPropertyName + identifier;
        }
        
        return pPropertyName;
    }
    
    //-------------------------------------------------------------
    /**
     * Returns the name of an underlying repository property (strips off multi-property modifier).
     */
    public String getPropertyName(String pPropertyDisplayName) {
        String identifier = getAppendPrependIdentifier();
        // Reverses getDisplayPropertyName, so "&tags" and "tags&" both give "tags". A name holding
        // the identifier only in the middle, like "a&b", is returned unchanged.
        if (!pPropertyDisplayName.contains(identifier)) {
            return pPropertyDisplayName;
        }
        
        int identifierSize = identifier.length();
        String name = pPropertyDisplayName;
        if(name.startsWith(identifier)) {
            name = name.substring(identifierSize);
        }
        else if(name.endsWith(identifier)) {
            int size = name.length();
            if(size > identifierSize) {
                name = name.substring(0,size - identifierSize);
            }
        }
        return name;
    }
    
    //-----------------------------------------------
    public void reset() {
        // Empties the current lists in place, so lists passed to the setters are cleared too, and
        // drops the date, time and locale settings of the previous file. The identifier,
        // validators and folder property are left as they are.
        getAppendCollectionNames().clear();
        getPrependCollectionNames().clear();
        setDateFormatString(null);
        setTimestampFormatString(null);
        setLocaleString(null);
    }
    
    //-----------------------------------------------
    protected void initializeFolderProperty(String pAssetType) 
                                                throws RepositoryException 
    {
        // Cleared first so a folder property from an earlier asset type never carries over when
        // the new type has none.
        setFolderPropertyName(null);
        // Get the appropriate item descriptor
        RepositoryItemDescriptor itemDesc = 
          TransferUtils.getItemDescriptorByAssetType(pAssetType);
        if (itemDesc == null) {
            return;
        }
        // Find the folder id property.
        RepositoryPropertyDescriptor rpd = null;
        // Only GSA item descriptors expose a folder id property here; for other descriptors the
        // name stays null.
        if(itemDesc instanceof GSAItemDescriptor) {
            rpd = ((GSAItemDescriptor)itemDesc).getFolderIdProperty();
        }
        if(rpd != null) {
            setFolderPropertyName(rpd.getName());
        }
    }
}
