/*
 * Holds one asset's entry in a multi-edit report: its id, display name and the list of detailed
 * messages about what happened to it.
 */
package atg.remote.assetmanager.multiedit.model;

import java.util.ArrayList;
import java.util.List;

public class MultiEditReportAssetDetailState {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/MultiEditReportAssetDetailState.java#4 $$Change: 1179550 $";

	private String mAssetId;

	public String getAssetId() {
		return mAssetId;
	}

	public void setAssetId(String pAssetId) {
		mAssetId = pAssetId;
	}

	private String mDisplayName;

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	/**
	 * Starts as an empty list so addReportDetail works without setup; setReportDetails can replace
	 * it, even with null.
	 */
	private List<MultiEditReportDetailedMessageState> mReportDetails = new ArrayList<>();

	public List<MultiEditReportDetailedMessageState> getReportDetails() {
		return mReportDetails;
	}


	public void setReportDetails(List<MultiEditReportDetailedMessageState> pReportDetails) {
		mReportDetails = pReportDetails;
	}

	/**
	 * Ignores a null detail, and silently drops the detail when the list has been set to null.
	 */
	public void addReportDetail(MultiEditReportDetailedMessageState pDetail) {

		if(pDetail == null) {
			return;
		}
		if(getReportDetails() != null) {
			getReportDetails().add(pDetail);
		}
	}
}
