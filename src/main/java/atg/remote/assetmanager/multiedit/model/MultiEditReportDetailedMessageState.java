/*
 * Holds one message attached to an asset's report entry: a code, a key with a display name for
 * that key, and the message text, all plain strings stored as given with no checks.
 */
package atg.remote.assetmanager.multiedit.model;

public class MultiEditReportDetailedMessageState {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/MultiEditReportDetailedMessageState.java#4 $$Change: 1179550 $";

	private String mMessageCode;

	public String getMessageCode() {
		return mMessageCode;
	}

	public void setMessageCode(String pMessageCode) {
		mMessageCode = pMessageCode;
	}

	/**
	 * No field is derived from another; setting the key leaves its display name unchanged.
	 */
	private String mMessageKey;

	public String getMessageKey() {
		return mMessageKey;
	}

	public void setMessageKey(String pMessageKey) {
		mMessageKey = pMessageKey;
	}

	private String mMessageKeyDisplayName;

	public String getMessageKeyDisplayName() {
		return mMessageKeyDisplayName;
	}

	public void setMessageKeyDisplayName(String pMessageKeyDisplayName) {
		mMessageKeyDisplayName = pMessageKeyDisplayName;
	}

	private String mMessage;

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String pMessage) {
		mMessage = pMessage;
	}

}
