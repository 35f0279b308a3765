package atg.remote.assetmanager.transfer.model;

import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.transfer.service.ValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used to store information about per item "new", "modified", or
 * "unchanged" status and per property "ignored", "new", "modified"
 * status.
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetImportState.java#4 $$Change: 1179550 $
 */
public class AssetImportState {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetImportState.java#4 $$Change: 1179550 $";

  /**
   * Both flags default to false, which callers read as an unchanged item.
   */
  private boolean mModified;
  private boolean mIsNew;

  /**
   * @param pModified the modified to set
   */
  public void setModified(boolean pModified) {
    this.mModified = pModified;
  }

  /**
   * @return the modified
   */
  public boolean getModified() {
    return mModified;
  }

  /**
   * @param pIsNew the isNew to set
   */
  public void setIsNew(boolean pIsNew) {
    this.mIsNew = pIsNew;
  }

  /**
   * @return the isNew
   */
  public boolean getIsNew() {
    return mIsNew;
  }

  private Map<String, PropertyImportState> mPropertyImportStates;

  /**
   * @param pPropertyImportStates the propertyImportStates to set
   */
  public void setPropertyImportStates(
      Map<String, PropertyImportState> pPropertyImportStates) {
    // Stored by reference, and may be null until set.
    this.mPropertyImportStates = pPropertyImportStates;
  }

  /**
   * @return the propertyImportStates
   */
  public Map<String, PropertyImportState> getPropertyImportStates() {
    return mPropertyImportStates;
  }

  private ValidationResult mValidateResult;

  /**
   * @param pValidateResult the validateResult to set
   */
  public void setValidateResult(ValidationResult pValidateResult) {
    // The result must be non-null, because its text is read here at once. The text is derived only
    // through this setter, and setValidationResultText can overwrite it afterwards.
    mValidateResult = pValidateResult;

    // Also, set the validate result text
    this.setValidationResultText(this.getValidateResult().getTextRepresentation());
  }

  /**
   * @return the validateResult
   */
  public ValidationResult getValidateResult() {
    return mValidateResult;
  }

  /**
   * Starts empty, but the setter replaces the reference and may leave it null.
   */
  private List<PropertyUpdate> mPropertyUpdates = new ArrayList<PropertyUpdate>();

  /**
   * @return the property updates
   */
  public List<PropertyUpdate> getPropertyUpdates() {
    return mPropertyUpdates;
  }

  /**
   * @param pPropertyUpdates the property updates to set
   */
  public void setPropertyUpdates(List<PropertyUpdate> pPropertyUpdates) {
    mPropertyUpdates = pPropertyUpdates;
  }

  private String mValidationResultText;

  /**
   * @param pValidationResultText the validation result to set
   */
  public void setValidationResultText(String pValidationResultText) {
    mValidationResultText = pValidationResultText;
  }

  /**
   * @return the validation result text
   */
  public String getValidationResultText() {
    return mValidationResultText;
  }
}
