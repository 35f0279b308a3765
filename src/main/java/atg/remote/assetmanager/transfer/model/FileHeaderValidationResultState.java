package atg.remote.assetmanager.transfer.model;

import atg.core.util.StringUtils;

import java.util.List;

/**
 * This class contains a list of property names with errors regarding
 * the file header and the status of this list.
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/FileHeaderValidationResultState.java#4 $$Change: 1179550 $
 */
public class FileHeaderValidationResultState {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/FileHeaderValidationResultState.java#4 $$Change: 1179550 $";

  /**
   * Both fields and the error details are null after the default constructor.
   */
  private String mHeaderStatus;
  private List<String> mPropertyNames;

  /**
   * Default constructor creates no error.
   */
  public FileHeaderValidationResultState() {
    super();
  }

  /**
   * Constructs a FileHeaderValidationResultState model
   * with the given status.
   * 
   * @param pHeaderStatus
   */
  public FileHeaderValidationResultState(String pHeaderStatus) {
    super();
    this.mHeaderStatus = pHeaderStatus;
  }

  /**
   * Constructs a FileHeaderValidationResultState model
   * with the given status and list of property names with
   * errors
   * 
   * @param pHeaderStatus
   * @param pPropertyNames
   */
  public FileHeaderValidationResultState(String pHeaderStatus, List<String> pPropertyNames) {
    super();
    this.mHeaderStatus = pHeaderStatus;
    this.mPropertyNames = pPropertyNames;
    // The list must be non-null, since toArray is called on it. The names are joined once with ','
    // as the separator, so "a" and "b" give "a,b".
    this.mErrorDetails = StringUtils.joinStringsWithNonRepeatingSeparator(
        pPropertyNames.toArray(new String[] {}), ',', false, false);
  }

  /**
   * Constructs a FileHeaderValidationResultState model
   * with the given status and errorDetails string.
   * 
   * @param pHeaderStatus
   * @param pErrorDetails
   */
  public FileHeaderValidationResultState(String pHeaderStatus,
                                         String pErrorDetails) {
    super();
    this.mHeaderStatus = pHeaderStatus;
    // The property names stay null with this constructor.
    this.mErrorDetails = pErrorDetails;
  }

  /**
   * Sets the status of the header.
   * 
   * @param pHeaderStatus
   */
  public void setHeaderStatus(String pHeaderStatus) {
    this.mHeaderStatus = pHeaderStatus;
  }

  /**
   * Retrieves the status of the header.
   * 
   * @return
   */
  public String getHeaderStatus() {
    return mHeaderStatus;
  }

  /**
   * Gets the list of property names with errors.
   * 
   * @return
   */
  public List<String> getPropertyNames() {
    return mPropertyNames;
  }

  /**
   * Sets the list of property names with errors.
   * 
   * @param pPropertyNames
   */
  public void setPropertyNames(List<String> pPropertyNames) {
    // Does not recompute the error details, which keep the value set at construction or by
    // setErrorDetails.
    this.mPropertyNames = pPropertyNames;
  }

  private String mErrorDetails;
  /**
   * @return the errorDetails
   */
  public String getErrorDetails() {
    return mErrorDetails;
  }

  /**
   * @param pErrorDetails the errorDetails to set
   */
  public void setErrorDetails(String pErrorDetails) {
    // Independent of the property names; nothing keeps the two in step.
    mErrorDetails = pErrorDetails;
  }
}
