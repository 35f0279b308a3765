package atg.remote.assetmanager.preview.service;

import atg.userprofiling.preview.PreviewContext;

import java.util.Date;

/**
 * Preview context that also carries a preview date/time and the hotspots button state. The date
 * starts null and the flag starts false.
 */
public class PreviewInfo
  extends PreviewContext
{

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/preview/service/PreviewInfo.java#4 $$Change: 1179550 $";

  /**
   * Preview date and time.
   * If not defined, no preview date and time is used.
   */
  private Date mPreviewDateTime = null;

  /**
   * boolean flag to determine if the "Show Hotspots" button has been pressed or not.
   */
  private boolean mShowHotspotsButtonOn;

  /**
   * Get preview date and time to be used during preview.
   * @return preview date time
   */
  public Date getPreviewDateTime() {
    // Returns the stored Date object itself, so changing it changes this preview's date.
    return mPreviewDateTime;
  }

  /**
   * Set preview date and time used during preview.
   * @param pPreviewDateTime - preview date time
   */
  public void setPreviewDateTime(Date pPreviewDateTime) {
    mPreviewDateTime = pPreviewDateTime;
  }

  public boolean isShowHotspotsButtonOn() {
    return mShowHotspotsButtonOn;
  }

  public void setShowHotspotsButtonOn(boolean pShowHotspotsButtonOn) {
    mShowHotspotsButtonOn = pShowHotspotsButtonOn;
  }
}
