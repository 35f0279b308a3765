// Stand-in for the platform's server configuration component (/atg/dynamo/Configuration): the host name and
// port that links back to this server use, and the URLs of the server's administration workbench.
package atg.service.dynamo;

import atg.nucleus.GenericService;

public class DynamoProperties extends GenericService {
  private String mSiteHttpServerName = "localhost";
  private int mSiteHttpServerPort = 8080;

  public String getSiteHttpServerName() { return mSiteHttpServerName; }
  public void setSiteHttpServerName(String pValue) { mSiteHttpServerName = pValue; }
  public int getSiteHttpServerPort() { return mSiteHttpServerPort; }
  public void setSiteHttpServerPort(int pValue) { mSiteHttpServerPort = pValue; }

  // read by name by atg.remote.workbench.WorkbenchConfiguration
  private String mWorkbenchURL;
  private String mWorkbenchUserManagementURL;

  public String getWorkbenchURL() { return mWorkbenchURL; }
  public void setWorkbenchURL(String pValue) { mWorkbenchURL = pValue; }
  public String getWorkbenchUserManagementURL() { return mWorkbenchUserManagementURL; }
  public void setWorkbenchUserManagementURL(String pValue) { mWorkbenchUserManagementURL = pValue; }
}
