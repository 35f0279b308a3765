/*
 * Extends the workbench change state with the list of report buckets to send back after a
 * multi-edit; the list is stored as given and stays null until set.
 */
package atg.remote.assetmanager.multiedit.model;

import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;

import java.util.List;

public class MultiEditWorkbenchChangeState extends WorkbenchChangeState {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/MultiEditWorkbenchChangeState.java#4 $$Change: 1179550 $";

	private List<ReportBucketState> mReportBuckets;

	public void setReportBuckets(List<ReportBucketState> pReportBuckets) {
		mReportBuckets = pReportBuckets;
	}

	public List<ReportBucketState> getReportBuckets() {
		return mReportBuckets;
	}
}
