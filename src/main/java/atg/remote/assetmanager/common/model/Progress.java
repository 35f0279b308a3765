package atg.remote.assetmanager.common.model;

/**See doc-files/atg.remote.assetmanager.common.model.Progress.png
 * This class is used to send possible progress information
 * to the client.
 */
public class Progress
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/Progress.java#4 $$Change: 1179550 $";

  /**
   * Codes for mStatus, which stays at 0 (STATUS_IDLE) until setStatus is called.
   */
  public static final int STATUS_IDLE = 0;
  public static final int STATUS_RUNNING = 1;
  public static final int STATUS_CANCELLED = 2;
  public static final int STATUS_COMPLETE = 3;
  public static final int STATUS_ERROR = 4;

  /**
   * Null until set. The no-argument constructor leaves every field at its default.
   */
  private DetailMessageState mMessage;
  
  public Progress()
  {
  }

  /**
   * Sets only the two counters. percentageComplete is stored separately and never derived here, so
   * new Progress(5, 20) still reports 0 percent until setPercentageComplete(25) is called.
   */
  public Progress(int pCurrentValue, int pMaxValue)
  {
    mCurrentValue = pCurrentValue;
    mMaxValue = pMaxValue;
  }

  public DetailMessageState getMessage()
  {
    return mMessage;
  }

  public void setMessage(DetailMessageState pMessage)
  {
    mMessage = pMessage;
  }

  private int mCurrentValue;

  public int getCurrentValue()
  {
    return mCurrentValue;
  }

  public void setCurrentValue(int pCurrentValue)
  {
    mCurrentValue = pCurrentValue;
  }

  private int mMaxValue;

  public int getMaxValue()
  {
    return mMaxValue;
  }

  public void setMaxValue(int pMaxValue)
  {
    mMaxValue = pMaxValue;
  }

  private int mStatus;

  public int getStatus()
  {
    return mStatus;
  }

  public void setStatus(int pStatus)
  {
    mStatus = pStatus;
  }

  private int mPercentageComplete;

  public int getPercentageComplete()
  {
    return mPercentageComplete;
  }

  public void setPercentageComplete(int pPercentageComplete)
  {
    mPercentageComplete = pPercentageComplete;
  }

  /**
   * These flags are separate from mStatus. Setting STATUS_CANCELLED or STATUS_ERROR does not set
   * them, so a sender must update both.
   */
  private boolean mCanceled;

  public boolean getCanceled()
  {
    return mCanceled;
  }

  public void setCanceled(boolean pCanceled)
  {
    mCanceled = pCanceled;
  }

  private boolean mError;

  public boolean getError()
  {
    return mError;
  }

  public void setError(boolean pError)
  {
    mError = pError;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.Progress.png
  hide empty methods
  hide empty attributes
  class Progress
  class DetailMessageState
  Progress o-down- "1" DetailMessageState
  
  Progress : DetailMessageState message // the detail of the process
  Progress : currentValue // The iterator number of the process
  Progress : maxValue // the maximium number of iterations for the process
  Progress : status // the status of the process (ie idle, running, complete, cancelled, error)
  Progress : percentageComplete // the percentage that the process is completed
  Progress : canceled // the flag indicate the operation was canceled.
  Progress : error // The flag indicate the operation was error.
@enduml*/
