/*
 * Records a validation limit and whether validation has finished, set together through the
 * two-argument constructor or one at a time through the setters.
 */
package atg.remote.assetmanager.transfer.model;

public class ValidationState
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ValidationState.java#4 $$Change: 1179550 $";
	
	/**
	 * Leaves the limit at zero and the finished flag false.
	 */
	public ValidationState()
	{
		
	}
	
	public ValidationState(int pInitialValidationLimit, boolean pFinishedValidation)
	{
		mInitialValidationLimit = pInitialValidationLimit;
		mFinishedValidation = pFinishedValidation;
	}
	
	/**
	 * No range check is made, so zero or negative limits are stored as given.
	 */
	private int mInitialValidationLimit;

	public int getInitialValidationLimit()
	{
		return mInitialValidationLimit;
	}
	
	public void setInitialValidationLimit(int pInitialValidationLimit)
	{
		mInitialValidationLimit = pInitialValidationLimit;
	}
	
	private boolean mFinishedValidation;

	public boolean isFinishedValidation()
	{
		return mFinishedValidation;
	}
	
	public void setFinishedValidation(boolean pFinishedValidation)
	{
		mFinishedValidation = pFinishedValidation;
	}
	
}
