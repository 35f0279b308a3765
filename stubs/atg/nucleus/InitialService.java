// Stand-in for the container's start list: resolving /Initial creates the components it names.
package atg.nucleus;

public class InitialService extends GenericService {
  private String[] mInitialServices = new String[0];

  public String[] getInitialServices() { return mInitialServices; }

  public void setInitialServices(String[] pInitialServices) { mInitialServices = pInitialServices; }

  public void doStartService() {
    for (String path : mInitialServices) {
      if (getNucleus().resolveName(path, null, null, true) == null)
        logError("cannot start initial service " + path);
    }
  }
}
