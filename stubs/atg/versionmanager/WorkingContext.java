// Stand-in for the versioning layer's thread context: nothing is versioned, so there is no current line.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

public class WorkingContext {
  /** The development line of the current thread: none. */
  public static DevelopmentLine getCurrentDevelopmentLine() throws VersionException {
    return null;
  }
}
