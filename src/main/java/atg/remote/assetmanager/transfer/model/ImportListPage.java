/*
 * Holds one page of an import listing: the total count, the page size, this page's index, the
 * items on it and an optional type string, all set by constructor or setters with no checks
 * between them.
 */
package atg.remote.assetmanager.transfer.model;

import java.util.List;

public class ImportListPage<T>
{
	
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/ImportListPage.java#4 $$Change: 1179550 $";
	
	private int
		mTotalSize,
		mPageSize,
		mIndex;
	
	private List<T>
		mItems;
	
	private String
		mType;
	
	/**
	 * Leaves the counts at zero and the items and type null, to be filled in through the setters.
	 */
	public ImportListPage()
	{
	}
	
	public ImportListPage(int totalSize, int pageSize, int index, List<T> items)
	{
		mTotalSize = totalSize;
		mPageSize = pageSize;
		mIndex = index;
		// The list is kept by reference, not copied, so later changes the caller makes to it show
		// in getItems.
		mItems = items;
	}

	public ImportListPage(int totalSize, int pageSize, int index, List<T> items, String pType)
	{
		this(totalSize, pageSize, index, items);
		mType = pType;
	}
	
	public int getTotalSize()
	{
		return mTotalSize;
	}

	public void setTotalSize(int totalSize)
	{
		mTotalSize = totalSize;
	}

	public int getPageSize()
	{
		return mPageSize;
	}

	public void setPageSize(int pageSize)
	{
		mPageSize = pageSize;
	}

	public int getIndex()
	{
		return mIndex;
	}

	public void setIndex(int index)
	{
		mIndex = index;
	}
	
	public List<T> getItems()
	{
		return mItems;
	}
	
	public void setItems(List<T> items)
	{
		mItems = items;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String pType)
	{
		mType = pType;
	}
}
