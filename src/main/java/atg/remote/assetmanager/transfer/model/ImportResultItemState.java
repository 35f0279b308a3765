/*
 * Describes one asset in an import result by id and display name, with an error message that stays
 * null when none is given.
 */
package atg.remote.assetmanager.transfer.model;

import atg.service.asset.AssetWrapper;

public class ImportResultItemState
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ImportResultItemState.java#4 $$Change: 1179550 $";
	
	private String
		mId,
		mDisplayName,
		mErrorMessage;
	
	public ImportResultItemState()
	{
		
	}
	
	public ImportResultItemState(String pId, String pDisplayName, String pErrorMessage)
	{
		mId = pId;
		mDisplayName = pDisplayName;
		mErrorMessage = pErrorMessage;
	}
	
	public ImportResultItemState(AssetWrapper pAssetWrapper, String pErrorMessage)
	{
		// A null wrapper leaves id and display name null but still records the error message, so a
		// failure with no asset behind it can still be reported.
		if (pAssetWrapper != null)
		{
			mId = pAssetWrapper.getId();
			mDisplayName = pAssetWrapper.getDisplayName();
		}
		mErrorMessage = pErrorMessage;
	}

	public void setId(String pId)
	{
		mId = pId;
	}
	
	public String getId()
	{
		return mId;
	}

	public void setDisplayName(String pDisplayName)
	{
		mDisplayName = pDisplayName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setErrorMessage(String pErrorMessage)
	{
		mErrorMessage = pErrorMessage;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}
}
