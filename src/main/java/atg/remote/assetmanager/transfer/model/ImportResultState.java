/*
 * Collects the outcome of an import: an overall status, an optional cause and five lists of item
 * states sorted by kind (changed, failed, new, failed new, unchanged). Each list starts empty, and
 * its getter returns a fresh empty list when it has been set to null, so callers can iterate
 * without null checks. getItems maps a type string to one of these lists.
 */
package atg.remote.assetmanager.transfer.model;

import java.util.ArrayList;
import java.util.List;

public class ImportResultState
{
	/**
	 * The STATUS_* strings pair with setStatus and the TYPE_* strings are the keys getItems
	 * recognizes; setStatus itself accepts any string.
	 */
	public static final String 
		CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ImportResultState.java#4 $$Change: 1179550 $",
		STATUS_SUCCESS = "SUCCESS",
		STATUS_FAIL = "FAIL",
		TYPE_CHANGED = "changed",
		TYPE_FAILED = "failed",
		TYPE_NEW = "new",
		TYPE_FAILED_NEW = "failedNew",
		TYPE_NO_CHANGE = "noChange";
	
	private List<ImportResultItemState>
		mSuccessItems = new ArrayList<ImportResultItemState>();
	
	public void setSuccessItems(List<ImportResultItemState> pSuccessItems)
	{
		mSuccessItems = pSuccessItems;
	}
	
	/**
	 * When the field is null, each call yields a new empty list, so items added to that returned
	 * list are lost; call setSuccessItems to keep them.
	 */
	public List<ImportResultItemState> getSuccessItems()
	{
		return mSuccessItems != null
				? mSuccessItems
				: new ArrayList<ImportResultItemState>();
	}

	private List<ImportResultItemState>
		mErrorItems = new ArrayList<ImportResultItemState>();
	
	public void setErrorItems(List<ImportResultItemState> pErrorItems)
	{
		mErrorItems = pErrorItems;
	}
	
	public List<ImportResultItemState> getErrorItems()
	{
		return mErrorItems != null
				? mErrorItems
				: new ArrayList<ImportResultItemState>();
	}

	private List<ImportResultItemState>
		mNewSuccessItems = new ArrayList<ImportResultItemState>();
	
	public void setNewSuccessItems(List<ImportResultItemState> pNewSuccessItems)
	{
		mNewSuccessItems = pNewSuccessItems;
	}
	
	public List<ImportResultItemState> getNewSuccessItems()
	{
		return mNewSuccessItems != null
			? mNewSuccessItems
			: new ArrayList<ImportResultItemState>();
	}

	private List<ImportResultItemState>
		mNewErrorItems = new ArrayList<ImportResultItemState>();
	
	public void setNewErrorItems(List<ImportResultItemState> pNewErrorItems)
	{
		mNewErrorItems = pNewErrorItems;
	}
	
	public List<ImportResultItemState> getNewErrorItems()
	{
		return mNewErrorItems != null
				? mNewErrorItems
				: new ArrayList<ImportResultItemState>();
	}

	private List<ImportResultItemState>
	mUnchangedItems = new ArrayList<ImportResultItemState>();

	public void setUnchangedItems(List<ImportResultItemState> pUnchangedItems)
	{
		mUnchangedItems = pUnchangedItems;
	}

	public List<ImportResultItemState> getUnchangedItems()
	{
		return mUnchangedItems != null
			? mUnchangedItems
			: new ArrayList<ImportResultItemState>();
	}

	/**
	 * Null until set by a constructor or setStatus.
	 */
	private String mStatus;
	
	public ImportResultState()
	{
	}
	
	public ImportResultState(String pStatus)
	{
		setStatus(pStatus);
	}
	
	public ImportResultState(String pStatus, Throwable pCause)
	{
		setStatus(pStatus);
		setCause(pCause);
	}
	
	public String getStatus()
	{
		return mStatus;
	}
	
	public void setStatus(String pStatus)
	{
		mStatus = pStatus;
	}
	
	private Throwable mCause;
	
	public Throwable getCause()
	{
		return mCause;
	}
	
	public void setCause(Throwable pCause)
	{
		mCause = pCause;
	}
	
	/**
	 * Matching is exact and case-sensitive: for example "changed" returns the success list, while
	 * "Changed", null or any unknown type returns a new empty list unconnected to this object.
	 */
	public List<ImportResultItemState> getItems(String pType)
	{
		if (TYPE_CHANGED.equals(pType))
			return getSuccessItems();
		if (TYPE_FAILED.equals(pType))
			return getErrorItems();
		if (TYPE_NEW.equals(pType))
			return getNewSuccessItems();
		if (TYPE_FAILED_NEW.equals(pType))
			return getNewErrorItems();
		if (TYPE_NO_CHANGE.equals(pType))
			return getUnchangedItems();
		return new ArrayList<ImportResultItemState>();
	}
}
