package atg.remote.assetmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The asset manager's common part: its start from the control center, the task configuration's panes, the
 * toolbar of the navigators, the operations per asset, icons and partial URLs.
 */
public class AssetManagerCommonTest {
  private static final String CONTROL_CENTER = "/atg/remote/controlcenter/service/ControlCenterService";
  private static final String SELECTOR = "/atg/remote/assetmanager/selector/service/AssetSelectorService";
  private static final String BROWSE = "/atg/remote/assetmanager/browse/service/BrowseService";
  private static final String SERVICE = "/atg/remote/assetmanager/common/service/AssetManagerService";
  private static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";
  private static int sContexts;

  private final HostClient mClient = new HostClient();

  private static synchronized String newContextId() {
    return "commonTest" + (++sContexts);
  }

  private static List<String> values(JsonNode pArray, String pField) {
    List<String> values = new ArrayList<>();
    for (JsonNode element : pArray)
      values.add(element.path(pField).asText(null));
    return values;
  }

  /** The browse navigator of a left pane opened on authors. */
  private JsonNode openBrowse(String pContextId) throws Exception {
    Map<String, Object> config = new LinkedHashMap<>();
    config.put("assetTypes", new String[] {REPOSITORY + ":author"});
    config.put("multiSelect", false);
    return mClient.call(SELECTOR, "initializeAssetSelector", config,
        Map.of("type", "launchType_leftPanel", "contextId", pContextId)).get("assetNavigators").get("browse");
  }

  // ---- jobs

  @Test
  public void opensTheAssetManagerWithThePanesOfItsTask() throws Exception {
    assertTrue(mClient.call(CONTROL_CENTER, "login", "admin", "admin").get("loggedIn").asBoolean());
    JsonNode state = mClient.call(CONTROL_CENTER, "initializeApplication", "assetManager");
    JsonNode left = state.get("panes").get("leftPane");
    assertEquals("Assets", left.get("displayName").asText());
    assertEquals("assetManager", left.get("applicationId").asText());
    assertEquals("browse", left.get("initialView").asText());
    assertEquals(List.of("browse", "find"), values(left.get("views"), "id"));
    assertEquals("atg.remote.assetmanager.browse.BrowseView", left.get("views").get(0).get("className").asText());
    assertEquals("assetEditor", state.get("panes").get("rightPane").get("initialView").asText());
    assertFalse(state.has("panes") && state.get("panes").has("assetSelectorDialogs"));
    assertFalse(state.get("previewEnabled").asBoolean());
    assertTrue(mClient.call(CONTROL_CENTER, "initializeApplication", "noSuchApp").isNull());
  }

  @Test
  public void buildsTheToolbarOfANavigatorFromTheToolbarDefinition() throws Exception {
    mClient.openAssetManager();
    String ctx = newContextId();
    JsonNode toolbar = openBrowse(ctx).get("toolbarState");
    assertEquals(Arrays.asList("duplicate", "delete", null, null, null, "addToWorkbench"),
        values(toolbar.get("operationMenuState").get("operationStates"), "id"));
    assertEquals(List.of("move", "link", "unlink"),
        values(toolbar.get("operationMenuState").get("operationStates").get(3).get("subMenu").get("operationStates"), "id"));
    JsonNode sortMenu = toolbar.get("sortMenuState");
    assertEquals(List.of("Name", "ID"), values(sortMenu.get("sortOptionsState").get("sortOptionStates"), "label"));
    assertEquals(List.of("all", "inPrint"), values(sortMenu.get("filterOptionsState").get("filterOptionStates"), "id"));
    assertTrue(sortMenu.get("taxonomyOptionsState").isNull());

    // the taxonomy menu is scoped to the views of "Books"
    JsonNode taxonomy = mClient.call(BROWSE, "drillDown", ctx, "books", null)
        .get("toolbarState").get("sortMenuState").get("taxonomyOptionsState");
    assertEquals(List.of("bookViews:all", "bookViews:inPrint"), values(taxonomy.get("taxonomyOptionStates"), "data"));
    assertEquals("View", taxonomy.get("taxonomySwitcherHeader").asText());
  }

  @Test
  public void givesEachAssetItsOperationsAndIcon() throws Exception {
    mClient.openAssetManager();
    String ctx = newContextId();
    openBrowse(ctx);
    JsonNode items = mClient.call(BROWSE, "drillDown", ctx, "books", null).get("childList").get("items");
    for (JsonNode item : items) {
      List<String> operations = values(item.get("possibleOperations"), "id");
      assertTrue(operations.toString(), operations.contains("delete") && operations.contains("addToWorkbench"));
      String icon = item.get("assetURI").asText().contains("/ebook/") ? "icon_ebook.gif" : "icon_book.gif";
      assertEquals("/AssetManager/images/" + icon, item.get("icon").asText());
    }
  }

  @Test
  public void formatsPartialURLsByTypeAndProperty() throws Exception {
    mClient.openAssetManager();
    assertEquals("/AssetManager/images/covers/c.png",
        mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "book", "coverImage").asText());
    // a sub-type inherits the prefix of its type
    assertEquals("/AssetManager/images/covers/c.png",
        mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "ebook", "coverImage").asText());
    assertEquals("c.png", mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "author", "coverImage").asText());
    assertEquals("c.png", mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "book", null).asText());
  }
}
