/*
 * Collects the outcome of a multi-edit run, sorting the affected assets into cancelled, failed,
 * unchanged and updated lists of per-asset details, each entry with its own messages. The lists
 * may be null until set, and the total is a plain int counter that starts at zero.
 */
package atg.remote.assetmanager.multiedit.model;

import java.util.List;

public class MultiEditReport {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/MultiEditReport.java#4 $$Change: 1179550 $";

	/**
	 * Each list setter stores the caller's list object itself; no copy is made, so later changes
	 * to that list show up here.
	 */
	private List<MultiEditReportAssetDetailState> mCancelledAssets;

	public void setCancelledAssets(List<MultiEditReportAssetDetailState> pCancelledAssets) {
		mCancelledAssets = pCancelledAssets;
	}

	public List<MultiEditReportAssetDetailState> getCancelledAssets() {
		return mCancelledAssets;
	}

	private List<MultiEditReportAssetDetailState> mFailedAssets;

	public void setFailedAssets(List<MultiEditReportAssetDetailState> pFailedAssets) {
		mFailedAssets = pFailedAssets;
	}

	public List<MultiEditReportAssetDetailState> getFailedAssets() {
		return mFailedAssets;
	}

	private List<MultiEditReportAssetDetailState> mUnchangedAssets;

	public void setUnchangedAssets(List<MultiEditReportAssetDetailState> pUnchangedAssets) {
		mUnchangedAssets = pUnchangedAssets;
	}

	public List<MultiEditReportAssetDetailState> getUnchangedAssets() {
		return mUnchangedAssets;
	}

	private List<MultiEditReportAssetDetailState> mUpdatedAssets;

	public void setUpdatedAssets(List<MultiEditReportAssetDetailState> pUpdatedAssets) {
		mUpdatedAssets = pUpdatedAssets;
	}

	public List<MultiEditReportAssetDetailState> getUpdatedAssets() {
		return mUpdatedAssets;
	}

	/**
	 * Starts at 0; setNumberTotal replaces it, and every increase method below adds exactly one to
	 * this same field.
	 */
	private int mNumberTotal;

	public void setNumberTotal(int pNumberTotal) {
		mNumberTotal = pNumberTotal;
	}

	public int getNumberTotal() {
		return mNumberTotal;
	}

	public void increaseNumberFailed() {
		mNumberTotal++;
	}

	public void increaseNumberUpdated() {
		mNumberTotal++;
	}

	public void increaseNumberUnchanged() {
		mNumberTotal++;
	}

	public void increaseNumberCancelled() {
		mNumberTotal++;
	}
}
