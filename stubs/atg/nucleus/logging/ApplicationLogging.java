// Stand-in for the platform's logging interface: the log levels and log calls that the project's components use.
package atg.nucleus.logging;

public interface ApplicationLogging {
  boolean isLoggingError();
  boolean isLoggingWarning();
  boolean isLoggingInfo();
  boolean isLoggingDebug();
  void logError(String pMessage);
  void logError(Throwable pError);
  void logError(String pMessage, Throwable pError);
  void logWarning(String pMessage);
  void logWarning(String pMessage, Throwable pError);
  void logInfo(String pMessage);
  void logDebug(String pMessage);
  void logDebug(String pMessage, Throwable pError);
}
