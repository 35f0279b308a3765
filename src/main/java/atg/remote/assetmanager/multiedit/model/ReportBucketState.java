/*
 * Describes one report bucket for the client: an id, the simple assets it holds and a plural
 * display name for their type.
 */
package atg.remote.assetmanager.multiedit.model;

import atg.remote.assetmanager.common.model.SimpleAsset;

import java.util.List;

public class ReportBucketState {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/ReportBucketState.java#4 $$Change: 1179550 $";

	private String mBucketId;

	public void setBucketId(String pBucketId) {
		mBucketId = pBucketId;
	}

	public String getBucketId() {
		return mBucketId;
	}

	/**
	 * Stored by reference; null until setItems is called, so readers must allow for a missing
	 * list.
	 */
	private List<SimpleAsset> mItems;

	public void setItems(List<SimpleAsset> pItems) {
		mItems = pItems;
	}

	public List<SimpleAsset> getItems() {
		return mItems;
	}

	private String mPluralTypeDisplayName;

	public void setPluralTypeDisplayName(String pPluralTypeDisplayName) {
		mPluralTypeDisplayName = pPluralTypeDisplayName;
	}

	public String getPluralTypeDisplayName() {
		return mPluralTypeDisplayName;
	}
}
