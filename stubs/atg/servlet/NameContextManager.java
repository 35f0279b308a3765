// Stand-in for the platform's name context manager: the session manager that knows the HTTP sessions by id.
package atg.servlet;

import atg.servlet.sessiontracking.DynamoSessionManager;

public class NameContextManager {
  private static final DynamoSessionManager sSessionManager = new DynamoSessionManager();

  public static DynamoSessionManager getSessionManager() {
    return sSessionManager;
  }
}
