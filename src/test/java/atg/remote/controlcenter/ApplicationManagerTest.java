package atg.remote.controlcenter;

import static org.junit.Assert.assertEquals;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

public class ApplicationManagerTest {
  private static final String APPLICATION_MANAGER = "/atg/remote/controlcenter/service/ApplicationManager";

  @Test
  public void listsTheConfiguredApplicationsBySortPriority() throws Exception {
    JsonNode applications = new HostClient().call(APPLICATION_MANAGER, "getApplications", null, null);
    assertEquals(2, applications.size());
    assertEquals("splitView", applications.get(0).get("applicationId").asText());
    assertEquals("Split View", applications.get(0).get("displayName").asText());
    assertEquals("assetManager", applications.get(1).get("applicationId").asText());
    assertEquals("/AssetManager/assetManager.html?mode=browse", applications.get(1).get("applicationURL").asText());
  }
}
