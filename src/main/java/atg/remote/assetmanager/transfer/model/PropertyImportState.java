/*
 * Carries the import state of one property: the raw string value, its converted object, a
 * validation result and an error message. Arrays of component values and component validation
 * results sit beside these, with a flag for multi-valued properties; nothing here ties the two
 * arrays' lengths together or to the flag.
 */
package atg.remote.assetmanager.transfer.model;

import atg.remote.assetmanager.transfer.service.ValidationResult;

public class PropertyImportState
{

	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/PropertyImportState.java#4 $$Change: 1179550 $";
	
	private String mErrorMessage;
	
	public void setErrorMessage(String pErrorMessage)
	{
		mErrorMessage = pErrorMessage;
	}
	
	public String getErrorMessage()
	{
		return mErrorMessage;
	}
	
	private ValidationResult mValidateResult;
	
	public void setValidateResult(ValidationResult pValidateResult)
	{
		mValidateResult = pValidateResult;
	}
	
	public ValidationResult getValidateResult()
	{
		return mValidateResult;
	}
	
	private ValidationResult[] mComponentValidateResults;
	
	/**
	 * The array is stored as given, not copied, so later changes by the caller show through the
	 * getter.
	 */
	public void setComponentValidateResults(ValidationResult[] pComponentValidateResults)
	{
		mComponentValidateResults = pComponentValidateResults;
	}
	
	public ValidationResult[] getComponentValidateResults()
	{
		return mComponentValidateResults;
	}
	
	private String mValue;
	
	public void setValue(String pValue)
	{
		mValue = pValue;
	}
	
	public String getValue()
	{
		return mValue;
	}
	
	private String[] mComponentValues;
	
	public void setComponentValues(String[] pComponentValues)
	{
		mComponentValues = pComponentValues;
	}
	
	public String[] getComponentValues()
	{
		return mComponentValues;
	}
	
	/**
	 * Typed as Object, so readers must cast to whatever type the converting code stored.
	 */
	private Object mConvertedValue;
	
	public void setConvertedValue(Object pConvertedValue)
	{
		mConvertedValue = pConvertedValue;
	}
	
	public Object getConvertedValue()
	{
		return mConvertedValue;
	}
	
	private boolean mMultiValued;
	
	public boolean isMultiValued()
	{
		return mMultiValued;
	}
	
	public void setMultiValued(boolean pMultiValued)
	{
		mMultiValued = pMultiValued;
	}

}
