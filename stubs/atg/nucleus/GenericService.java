// Stand-in for the container's base component: name, container, logging to stderr, start and stop.
package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class GenericService implements ApplicationLogging, NameResolver {
  private String mName;
  private String mAbsoluteName;
  private Nucleus mNucleus;
  private boolean mRunning;
  private boolean mLoggingError = true;
  private boolean mLoggingWarning = true;
  private boolean mLoggingInfo = true;
  private boolean mLoggingDebug = false;

  public String getName() { return mName; }
  public String getAbsoluteName() { return mAbsoluteName; }
  public Nucleus getNucleus() { return mNucleus; }
  public boolean isRunning() { return mRunning; }

  /** Called by the container when it creates the component under a path. */
  void bind(Nucleus pNucleus, String pAbsoluteName) {
    mNucleus = pNucleus;
    mAbsoluteName = pAbsoluteName;
    mName = pAbsoluteName.substring(pAbsoluteName.lastIndexOf('/') + 1);
  }

  /** Resolves a path through the request of the call in progress, else through the global container. */
  public Object resolveName(String pName) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return request != null ? request.resolveName(pName) : Nucleus.getGlobalNucleus().resolveName(pName);
  }

  public void doStartService() throws ServiceException { }
  public void doStopService() throws ServiceException { }

  public void startService() throws ServiceException {
    doStartService();
    mRunning = true;
  }

  public void stopService() throws ServiceException {
    mRunning = false;
    doStopService();
  }

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pValue) { mLoggingError = pValue; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pValue) { mLoggingWarning = pValue; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pValue) { mLoggingInfo = pValue; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pValue) { mLoggingDebug = pValue; }

  private void log(String pLevel, String pMessage, Throwable pError) {
    System.err.println("**** " + pLevel + "\t" + (mAbsoluteName == null ? getClass().getName() : mAbsoluteName)
        + "\t" + (pMessage == null ? "" : pMessage));
    if (pError != null)
      pError.printStackTrace();
  }

  public void logError(String pMessage) { log("Error", pMessage, null); }
  public void logError(Throwable pError) { log("Error", String.valueOf(pError), pError); }
  public void logError(String pMessage, Throwable pError) { log("Error", pMessage, pError); }
  public void logWarning(String pMessage) { log("Warning", pMessage, null); }
  public void logWarning(String pMessage, Throwable pError) { log("Warning", pMessage, pError); }
  public void logInfo(String pMessage) { log("Info", pMessage, null); }
  public void logDebug(String pMessage) { log("Debug", pMessage, null); }
  public void logDebug(String pMessage, Throwable pError) { log("Debug", pMessage, pError); }
  public void logDebug(Throwable pError) { log("Debug", String.valueOf(pError), pError); }

  /** Logs a MessageFormat pattern with its arguments, when debug logging is on. */
  public void vlogDebug(String pPattern, Object... pArguments) {
    if (isLoggingDebug())
      logDebug(java.text.MessageFormat.format(pPattern, pArguments));
  }

  /** Logs an error and a MessageFormat pattern with its arguments, when error logging is on. */
  public void vlogError(Throwable pError, String pPattern, Object... pArguments) {
    if (isLoggingError())
      logError(java.text.MessageFormat.format(pPattern, pArguments), pError);
  }

  /** Logs an error with a MessageFormat pattern (may be null) and its arguments; a Throwable argument is logged too. */
  public void vlogError(String pPattern, Object... pArguments) {
    if (isLoggingError()) {
      Throwable error = null;
      for (Object argument : pArguments)
        if (argument instanceof Throwable)
          error = (Throwable) argument;
      logError(pPattern == null ? null : java.text.MessageFormat.format(pPattern, pArguments), error);
    }
  }
}
