package atg.remote.controlcenter.model;

import java.util.List;

/**
 * This model gives the application the ability to see all of the components available to the application. This is a generic session based
 * model intended to contain all the components available to an application session.
 */
public class ControlCenterCreationState {
  // ---- CLASS INFORMATION ------------------------------------------

  /** Class versions */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/ControlCenterCreationState.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /** property: moduleURLs */
  private List<String> mModuleURLs;

  /**
   * The list is stored by reference and is null until set.
   */
  public void setModuleURLs(List<String> pModuleURLs) {
    mModuleURLs = pModuleURLs;
  }

  public List<String> getModuleURLs() {
    return mModuleURLs;
  }

  //-------------------------------------
  /** property: transientProfile */
  protected boolean mTransientProfile;

  /**
   * This boolean value identifies if the profile should be transient.
   * 
   * @param pTransientProfile
   */
  public void setTransientProfile(boolean pTransientProfile) {
    // Defaults to false. The field is protected, so subclasses can set it without this setter.
    mTransientProfile = pTransientProfile;
  }

  public boolean isTransientProfile() {
    return mTransientProfile;
  }
}
