package atg.remote.assetmanager.operations.model;

/**
 * A class for containing the state describing a confirmation message to be displayed to the user.
 *
 * Example:
 *
 * "Are you sure that you want to delete the 7 Assets currently selected?"
 *
 */
public class ConfirmationState {
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
            "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/model/ConfirmationState.java#4 $$Change: 1179550 $";


    /**
     * Message text as given; nothing here checks it for null or empty, so callers decide what an
     * absent message means.
     */
    private String mConfirmationMessage;
    /**
     * The getter uses the "get" prefix rather than "is", so bean lookups see the property as
     * userAttentionIsRequired.
     */
    private boolean mUserAttentionIsRequired;

    /**
     * Getters and Setters
     */
    public String getConfirmationMessage() {
        return mConfirmationMessage;
    }

    public void setConfirmationMessage(String pConfirmationMessage) {
        mConfirmationMessage = pConfirmationMessage;
    }

    public boolean getUserAttentionIsRequired() {
        return mUserAttentionIsRequired;
    }

    public void setUserAttentionIsRequired(boolean pUserAttentionIsRequired) {
        mUserAttentionIsRequired = pUserAttentionIsRequired;
    }

    /**
     * constructor
     * @param pMessage
     * @param pUserAttentionIsRequired
     */
    public ConfirmationState(String pMessage, boolean pUserAttentionIsRequired){
        // Stores both values unchanged, with no default for a null message.
        mConfirmationMessage = pMessage;
        mUserAttentionIsRequired = pUserAttentionIsRequired;

    }
}
