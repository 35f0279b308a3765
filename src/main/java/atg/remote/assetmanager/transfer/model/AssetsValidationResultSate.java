/*
 * Tallies validation outcomes across a batch of imported assets. Each call to
 * updateValidationStatistics files one AssetImportState under exactly one of the error, new,
 * modified or unchanged counts. It may also add a warning, and it always adds to the total. clear
 * resets every count to zero before a new batch, while the setters let a caller overwrite any
 * single count directly.
 */
package atg.remote.assetmanager.transfer.model;

import atg.remote.assetmanager.transfer.service.ValidationResult;

public class AssetsValidationResultSate {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetsValidationResultSate.java#4 $$Change: 1179550 $";


  private int mValidateModifiedCount;
  /**
   * @param pValidateModifiedCount the validateModifiedCount to set
   */
  public void setValidateModifiedCount(int pValidateModifiedCount) {
    this.mValidateModifiedCount = pValidateModifiedCount;
  }

  /**
   * @return the mValidateModifiedCount
   */
  public int getValidateModifiedCount() {
    return mValidateModifiedCount;
  }

  private int mValidateNewCount;
  /**
   * @param pValidateNewCount the validateNewCount to set
   */
  public void setValidateNewCount(int pValidateNewCount) {
    this.mValidateNewCount = pValidateNewCount;
  }

  /**
   * @return the mValidateNewCount
   */
  public int getValidateNewCount() {
    return mValidateNewCount;
  }

  private int mValidateUnchangedCount;
  /**
   * @param pValidateUnchangedCount the validateUnchangedCount to set
   */
  public void setValidateUnchangedCount(int pValidateUnchangedCount) {
    this.mValidateUnchangedCount = pValidateUnchangedCount;
  }

  /**
   * @return the mValidateUnchangedCount
   */
  public int getValidateUnchangedCount() {
    return mValidateUnchangedCount;
  }

  private int mValidateErrorCount;

  /**
   * @param pValidateErrorCount the validateErrorCount to set
   */
  public void setValidateErrorCount(int pValidateErrorCount) {
    this.mValidateErrorCount = pValidateErrorCount;
  }

  /**
   * @return the mValidateErrorCount
   */
  public int getValidateErrorCount() {
    return mValidateErrorCount;
  }

  private int mValidateWarningCount;
  /**
   * @param pValidateWarningCount the validateWarningCount to set
   */
  public void setValidateWarningCount(int pValidateWarningCount) {
    this.mValidateWarningCount = pValidateWarningCount;
  }

  /**
   * @return the mValidateWarningCount
   */
  public int getValidateWarningCount() {
    return mValidateWarningCount;
  }

  private int mTotalAssetCount;
  /**
   * @param pTotalAssetCount the totalAssetCount to set
   */
  public void setTotalAssetCount(int pTotalAssetCount) {
    this.mTotalAssetCount = pTotalAssetCount;
  }

  /**
   * @return the mTotalAssetCount
   */
  public int getTotalAssetCount() {
    return mTotalAssetCount;
  }

  /**
   * Counts one asset per call. When counts change only through this method and clear, the total
   * equals error plus new plus modified plus unchanged.
   */
  public void updateValidationStatistics(AssetImportState pAssetImportState) {
    // The checks run in order, so a failure outranks the new and modified flags: a new asset whose
    // result is FAILURE counts only as an error. An asset that is neither new nor modified falls
    // through to unchanged.
    if (ValidationResult.FAILURE.equals(pAssetImportState.getValidateResult())) {
      this.mValidateErrorCount ++ ;
    } else if (pAssetImportState.getIsNew()) {
      this.mValidateNewCount ++ ;
    } else if (pAssetImportState.getModified()) {
      this.mValidateModifiedCount ++ ;
    } else {
      this.mValidateUnchangedCount ++ ;
    }
    // Warnings are counted apart from the branch above, so a new asset with a WARNING result
    // raises both the new count and the warning count.
    if (ValidationResult.WARNING.equals(pAssetImportState.getValidateResult())) {
      this.mValidateWarningCount ++ ;
    }
    // For example, a failed asset, a new asset with a warning and an unchanged asset give error 1,
    // new 1, unchanged 1, warning 1 and total 3.
    this.mTotalAssetCount ++ ;
  }

  public void clear() {
    this.mTotalAssetCount = 0;
    this.mValidateErrorCount = 0;
    this.mValidateModifiedCount = 0;
    this.mValidateNewCount = 0;
    this.mValidateUnchangedCount = 0;
    this.mValidateWarningCount = 0;
  }
}
