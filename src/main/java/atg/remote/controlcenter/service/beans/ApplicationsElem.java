package atg.remote.controlcenter.service.beans;

/**
 * The root element of an application configuration file: the list of applications.
 */
public class ApplicationsElem {

  /** The applications, in file order. */
  private ApplicationElem[] mApplications;

  /**
   * Returns the applications, in file order.
   */
  public ApplicationElem[] getApplications() {
    return mApplications;
  }

  /**
   * Sets the applications.
   */
  public void setApplications(ApplicationElem[] pApplications) {
    mApplications = pApplications;
  }
}
