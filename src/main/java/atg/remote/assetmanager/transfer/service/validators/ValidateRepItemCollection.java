package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This is a base class for implementing field validation for multi-valued
 * repository item properties. It supports validating collections of string
 * ids, converting them into collections of repository items. The basic function
 * it performs is to look up the property by it's type (if available) using
 * getComponentItemDescriptor() and the id of each property value. Each value
 * that is not found gets a WARNING or FAILURE result.
 *
 * It can detect duplicate entries when the property descriptor's
 * "prohibitDuplicates" attribute is set to "true".
 *
 **/
public class ValidateRepItemCollection extends CollectionFieldValidator implements ValueConverter
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateRepItemCollection.java#4 $$Change: 1179550 $";

    /**
     * Only this exact string selects list semantics; SET, null or any other string produces a
     * HashSet.
     */
    public static final String LIST = "List";
    public static final String SET  = "Set";

    //-------------------------------------
    // member variables
    //-------------------------------------

    private int                   mMissingWarningCount;

    /**
     * These counters are reset only in validate(); a direct call to validateCollection() adds to
     * the counts already held.
     */
    private int                   mMissingErrorCount;

    private int                   mDuplicateCount;

    private int                   mCascadeErrorCount;

    //-------------------------------------
    // called "original" value because it
    // represents the state of the property
    // before modifying it.
    //-------------------------------------
    private List mOriginalValue;

    private Object mConvertedValue;

    public int getComponentMissingWarningCount() {
	return mMissingWarningCount;
    }

    public int getComponentMissingErrorCount() {
	return mMissingErrorCount;
    }

    public int getDuplicateCount() {
	return mDuplicateCount;
    }

    public int getComponentCascadeErrorCount() {
	return mCascadeErrorCount;
    }

    /**
     * Get the original List of values. The original value represents the prior
     * state of the property on a target object, before it may have been modified.
     * This is used for detecting if the new values exist in the original list
     * or not.
     **/
    public List getOriginalValue()
    {
        return mOriginalValue;
    }

    /**
     * Set the original value. Before invoking doValidate() (or validate()), the
     * caller can set this value so that duplicates of the original repository
     * items can be detected.
     **/
    public void setOriginalValue(List pOriginalValue)
    {
        mOriginalValue = pOriginalValue;
    }

    public Object getConvertedValue()
    {
        return mConvertedValue;
    }

    public void setConvertedValue(Object pConvertedValue)
    {
        mConvertedValue = pConvertedValue;
    }

    /**
     * The collection type, either "List" or "Set". Any value other than "List"
     * results in a Set.
     **/
    private String mCollectionType = null;

    /**
     * Get the collection type. The value should be either "List" or "Set", depending
     * upon which kind of collection the method returns at the end.
     **/
    public String getCollectionType()
    {
        return mCollectionType;
    }

    /**
     * Set the collection type, either "List" or "Set", to match the kind of
     * collection desired when the value is returned.
     **/
    public void setCollectionType(String pCollectionType)
    {
        mCollectionType = pCollectionType;
    }

    /**
     * This is a utility method for validating a collection of string ids, converting
     * them into a collection of repository items. The Collection that is returned can
     * be either a List or a Set, depending upon the type of collection specified.
     **/
    public ValidationResult validateCollection(String pCollectionType)
    {
	ValidationResult[] componentValidateResults;
	ValidationResult   overallStatus            = ValidationResult.SUCCESS;
	Collection         itemCollection;

        // A List keeps input order and repeated items. A HashSet keeps neither, so repeated ids
        // collapse to one item even when prohibitDuplicates is off.
        itemCollection =
            ("List".equals(pCollectionType)) ? (Collection) new ArrayList() :
                                           (Collection) new HashSet();

	// set return value to the empty list/set
	Collection emptyColleciton =
	            ("List".equals(pCollectionType)) ?
                                           (Collection)Collections.EMPTY_LIST :
                                           (Collection)Collections.EMPTY_SET;
        // An empty, immutable collection is set up front so an early return never exposes a value
        // from an earlier run. Callers must not add to it.
        setConvertedValue(emptyColleciton);
	
	// if empty or null, return converted value of an emptyCollection
	if (getComponentValues() == null || getComponentValues().length == 0){
            // Empty input returns SUCCESS and leaves the component results as they were, which is
            // null after initialize().
            return ValidationResult.SUCCESS;
	}

	overallStatus            = ValidationResult.SUCCESS;
	// One result per input entry, at the same index as the component values.
	componentValidateResults = new ValidationResult[getComponentValues().length];
	
	Collection         trimmedValues;

        // Holds every trimmed id seen so far, found or not, so duplicates are detected against the
        // input itself.
        trimmedValues =
             ("List".equals(pCollectionType)) ? (Collection)new ArrayList() :
                                           (Collection)new HashSet();
	String[]           collValues       = getComponentValues();
	

    //----------------------------------------------------------------------------------
    //  determine if the property has cascade delete set, get this information from the
    //  RepositoryPropertyDescriptor if possible
    //----------------------------------------------------------------------------------
    boolean cascadeDelete = false;

    // On a cascade-delete property, every item that is found is counted and marked FAILURE further
    // down.
    if( ((RepositoryPropertyDescriptor)(getPropertyDescriptor())).getCascadeDelete() )
    {
        cascadeDelete = true;
    }



	// get prohibit duplicates level for property
	boolean            prohibitDuplicates = false;
	String             prohibitDupsAttr   =
	                          (String)getPropertyDescriptor().getValue("prohibitDuplicates");

	// The attribute is compared case-insensitively. If it is absent or holds any other text,
	// duplicates are allowed.
	if (prohibitDupsAttr != null && prohibitDupsAttr.equalsIgnoreCase("true")) {
	    prohibitDuplicates = true;
	}

	ValidationResult   duplicateStatus    = ValidationResult.SUCCESS;

        for (int i = 0; i < collValues.length; i++){

	    // Each entry is trimmed before the duplicate check and the lookup, so "a1" and " a1 "
	    // count as the same id.
	    String trimmedValue = (collValues[i]).trim();

            // --- filter out duplicates from the list ---
	    // If checking for duplicates, the value must not already exist in the
            // collection that is being generated as well as not being present in
            // the original list.
	    if (prohibitDuplicates == true &&
	        (trimmedValues.contains(trimmedValue) || originalValueContains(trimmedValue)))
            {
		// A duplicate is still looked up and, if found, still added to the item collection; only
		// its result is marked FAILURE.
		duplicateStatus = ValidationResult.FAILURE;
		mDuplicateCount++;
	    } else {
		duplicateStatus = ValidationResult.SUCCESS;
	    }

	    // add trimmedValue to collection to check for duplicates on next iteration
	    trimmedValues.add(trimmedValue);

	    //-------------------------------------------------------------------------------
            // determine if the repository item descriptor is an instance of the source
            // item descriptor's repository item; if it is not, and trimmedValue is not
            // locatable in the repository, then a failure will be generated
	    //-------------------------------------------------------------------------------
            RepositoryItemDescriptor propItemDesc
               = ((RepositoryPropertyDescriptor)getPropertyDescriptor()).getComponentItemDescriptor();

            ValidationResult lookupStatus = ValidationResult.SUCCESS;
	    RepositoryItem item = ValidateRepItem.lookupRepItem(trimmedValue, propItemDesc);

            if (item == null) {
                // Same rule as ValidateRepItem: WARNING when areInstances() accepts the importing
                // item descriptor, FAILURE otherwise.
                if (propItemDesc.areInstances(getItemDescriptor())) {
                    lookupStatus = ValidationResult.WARNING;
                } else {
                    lookupStatus = ValidationResult.FAILURE;
                }
            } else {
		// add to collection using normal add() method
		itemCollection.add(item);
	    }
            if (lookupStatus == ValidationResult.WARNING) {
            	mMissingWarningCount++;
	    } else if (lookupStatus == ValidationResult.FAILURE) {
            	mMissingErrorCount++;
            } else if ( lookupStatus == ValidationResult.SUCCESS && cascadeDelete ) {
                // With cascade delete, a found item counts as an error even though it was added to
                // the item collection.
                mCascadeErrorCount++;
		lookupStatus = ValidationResult.FAILURE;
            }
	    // Each entry keeps the worse of its duplicate and lookup results, and the overall status
	    // is the worst across all entries.
	    componentValidateResults[i] = ValidationResult.determineWorst(duplicateStatus, lookupStatus);
	    overallStatus = ValidationResult.determineWorst(overallStatus, componentValidateResults[i]);
        }

	//-------------------------------------------------------------
	// set the component validate results and the converted value
	//-------------------------------------------------------------
	setComponentValidateResults(componentValidateResults);
	// The item collection holds only items that were found, so its size can be smaller than the
	// number of input entries.
	setConvertedValue(itemCollection);

        return overallStatus;
    }

    /**
     * Matches on repository id against the trimmed input id. Every element of the original list
     * must be a RepositoryItem, or the cast fails. A null original list matches nothing.
     */
    boolean originalValueContains(String pId) {
	// check original list (which might be null)
	for (int i = 0; getOriginalValue() != null && i < getOriginalValue().size(); i++) {
	    if (((RepositoryItem)getOriginalValue().get(i)).getRepositoryId().equals(pId)) {
		return true;
	    }
	}
	return false;
     }

    protected ValidationResult validate()
    {
        ValidationResult retStatus = ValidationResult.SUCCESS;

        // initialize() does not reset these counters, so they must be cleared here before each
        // run.
        mMissingWarningCount    = 0;
        mMissingErrorCount      = 0;
        mDuplicateCount         = 0;
        mCascadeErrorCount      = 0;

        // Uses the configured collection type; a null type produces a Set.
        retStatus = validateCollection(mCollectionType);

	createCollectionValidateMessage(retStatus);

        return retStatus;
    }

    /**
     * This method generates an appropriate message for the user regarding the way that
     * the repository item collection was validated.
     *
     * @param pRetStatus The validation result
     ***/
    public void createCollectionValidateMessage(ValidationResult pRetStatus)
    {

	//-------------------------------------------------------------
        // add any warning codes for repository items not found
        //-------------------------------------------------------------
        int              missingCount   = getComponentMissingWarningCount() +
                                          getComponentMissingErrorCount();

        DynamoHttpServletRequest     request =  ServletUtil.getCurrentRequest();

        // Warnings and errors are summed into one count; for example, 2 warnings and 1 error out
        // of 5 entries give the parameters "3" and "5".
        if (missingCount > 0) {

            String msg = null;
            String[] params = new String[2];
            params[0] = Integer.toString(missingCount);
            params[1] = Integer.toString(getComponentValues().length);
                //-------------------------------------------------------------
                // wording for warning should change to 'referenced'
                //-------------------------------------------------------------
                if (pRetStatus == ValidationResult.WARNING) {

                     // The wording follows the overall status, so a mix of warnings and errors
                     // uses the failure text for the combined count.
                     msg = getFormatter().format("error.import.validateRepItemCollWarn",
						 params, request);

                //-------------------------------------------------------------
                // wording for failure remains 'must exist'
                //-------------------------------------------------------------
                } else if (pRetStatus == ValidationResult.FAILURE) {

                    msg = getFormatter().format("error.import.validateRepItemCollErr",
						 params, request);

                }

		// This replaces any earlier message; the duplicate and cascade sections below append to
		// it.
		setMessage(msg);
        }

	//-------------------------------------------------------------
        // add any error codes for duplicate entries
        //-------------------------------------------------------------
        if (mDuplicateCount > 0) {
            String msg = null;

            msg = getFormatter().format("error.import.validateDuplicates",
					new Integer(mDuplicateCount), request);

	    // Messages accumulate in a fixed order: missing items, then duplicates, then cascade
	    // errors, joined by single spaces.
	    if (getMessage() != null) {
	        setMessage(getMessage() + " " + msg);
	    } else {
	        setMessage(msg);
	    }
        }

        //-------------------------------------------------------------
        // add any error codes for cascade delete properties
        //-------------------------------------------------------------
        if (mCascadeErrorCount > 0) {
            String msg = null;

            msg = getFormatter().format("error.import.cascadeErrorList",
					new Integer(mCascadeErrorCount),request);

	    if (getMessage() != null) {
	        setMessage(getMessage() + " " + msg);
	    } else {
	        setMessage(msg);
	    }
        }
    }
}
