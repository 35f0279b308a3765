// Stand-in for the platform's standard access rights.
package atg.security;

public class StandardAccessRights {
  public static final AccessRight LIST = new AccessRight("list");
  public static final AccessRight READ = new AccessRight("read");
  public static final AccessRight WRITE = new AccessRight("write");
}
