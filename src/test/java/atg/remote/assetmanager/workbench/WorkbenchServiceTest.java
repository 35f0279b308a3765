/*
 * Exercises the workbench, multi-edit bucket, repository-operation and asset-editor services
 * through HostClient calls on the sample repository. It checks both the tiles each call returns
 * and what a later session reads back. A test adds browse-node maps built by asset(), takes tile
 * ids from createdTiles, then asserts on createdTiles, updatedTiles or deletedTileIds. Opening a
 * new HostClient and calling getWorkbenchState shows what was stored rather than what the calling
 * session holds. Tests that create assets record their URIs in mCreated, and the @After method
 * deletes them: books in one call, authors in a second.
 */
package atg.remote.assetmanager.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static atg.remote.assetmanager.editor.AssetEditorServiceTest.updates;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

/**
 * The workbench of the signed-in user: tiles of single assets and buckets, kept in the workbench repository
 * (every session signs in as the same user, so each test reads only the tiles it made), and the scheduled
 * clean-up of workbenches.
 */
public class WorkbenchServiceTest {
  private static final String WORKBENCH = "/atg/remote/assetmanager/workbench/service/WorkbenchService";
  private static final String BUCKETS = "/atg/remote/assetmanager/multiedit/service/MultiEditBucketService";
  private static final String OPERATIONS = "/atg/remote/assetmanager/operations/service/RepositoryOperationService";
  private static final String EDITOR = "/atg/remote/assetmanager/editor/service/AssetEditorService";
  /**
   * URI prefix of sample assets; asset() and the assertions append type and id, so book bk1
   * becomes atgasset:/SampleRepository/book/bk1.
   */
  private static final String SAMPLE = "atgasset:/SampleRepository/";

  /** The assets a test made: deleted after it, so the sample repository holds its shipped items again. */
  private final List<String> mCreated = new ArrayList<>();

  /** An asset as the client sends it (a browse node). */
  private static Map<String, Object> asset(String pType, String pId, String pName) {
    // The "@class" entry names the model class the map is to be read as; id and assetURI both come
    // from the arguments, so asset("author", "au1", ...) sends id au1 with URI SAMPLE +
    // "author/au1".
    Map<String, Object> node = new LinkedHashMap<>();
    node.put("@class", "atg.remote.assetmanager.browse.model.NodeState");
    node.put("assetURI", SAMPLE + pType + "/" + pId);
    node.put("id", pId);
    node.put("displayName", pName);
    return node;
  }

  /**
   * Tile ids in array order; used on createdTiles arrays and on the tiles array of a workbench
   * state.
   */
  private static List<String> tileIds(JsonNode pTiles) {
    List<String> ids = new ArrayList<>();
    for (JsonNode tile : pTiles)
      ids.add(tile.get("tileId").asText());
    return ids;
  }

  private static List<String> strings(JsonNode pArray) {
    List<String> strings = new ArrayList<>();
    for (JsonNode element : pArray)
      strings.add(element.asText());
    return strings;
  }

  /**
   * Linear search of the state's tiles array. It gives null when no tile has that id, which tests
   * assert to show a tile is gone; a state without a tiles field fails here with a
   * NullPointerException.
   */
  private static JsonNode tile(JsonNode pWorkbenchState, String pTileId) {
    for (JsonNode tile : pWorkbenchState.get("tiles"))
      if (tile.get("tileId").asText().equals(pTileId))
        return tile;
    return null;
  }

  @After
  public void deleteCreatedAssets() throws Exception {
    // Runs after every test, pass or fail, on a fresh session. JUnit 4 makes a new instance for
    // each test method, so mCreated holds only the URIs of the test just run. Where it is empty,
    // both delete calls get empty lists.
    HostClient client = new HostClient().openAssetManager();
    List<String> books = new ArrayList<>();
    List<String> authors = new ArrayList<>();
    for (String uri : mCreated) {
      if (uri.contains("/book/")) {
        books.add(uri);
        // a duplicated book has a copy of its author of its own
        JsonNode state = client.call(EDITOR, "getAsset", "wb-" + uri, uri);
        for (JsonNode category : state.path("assetEditorState").path("currentAssetView").path("propertyCategoryStates"))
          for (JsonNode property : category.get("propertyStates"))
            if ("author".equals(property.path("descriptor").path("propertyName").asText()))
              authors.add(property.get("value").asText());
      }
      else
        authors.add(uri);
    }
    // Authors au1, au2 and au3 are kept: the books made in
    // aSingleAssetTileShowsItsChangedNameAfterAnotherAssetChanges name au1 as their author, so its
    // URI lands in this list and would otherwise be deleted along with the test's own assets.
    authors.removeIf(uri -> uri.matches(".*/au[123]"));
    // Books go in the first deleteItems call and authors in the second, so every book is gone
    // before any author it points to.
    for (List<String> uris : Arrays.asList(books, authors)) {
      Map<String, Object> invocation = new LinkedHashMap<>();
      invocation.put("subjectAssetURIs", uris);
      client.call(OPERATIONS, "deleteItems", invocation);
    }
  }

  @Test
  public void addsAssetsGroupedByTypeAndKeepsThemForTheNextSession() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    // With the third argument true, the two books come back as one bucket tile of type
    // SampleRepository:book, while the lone author stays a single-asset tile, listed after the
    // bucket. Tests passing false get one tile per asset; for example, two authors give two tiles
    // in consolidatesRenamesPagesAndEmptiesABucket.
    JsonNode added = client.call(WORKBENCH, "addAssets", Arrays.asList(asset("book", "bk1", "The Dispossessed Sea"),
        asset("book", "bk2", "Player of Games"), asset("author", "au1", "Ursula Vance")), null, true, true);
    JsonNode created = added.get("createdTiles");
    assertEquals(2, created.size());
    JsonNode bucket = created.get(0);
    assertEquals("SampleRepository:book", bucket.get("type").asText());
    assertEquals(2, bucket.get("totalCount").asInt());
    assertEquals("Books", bucket.get("description").asText());
    // The label is generated, so only its "Group " start is fixed; the message argument shows the
    // actual label when the check fails.
    assertTrue(bucket.get("label").asText(), bucket.get("label").asText().startsWith("Group "));
    assertEquals(SAMPLE + "author/au1", created.get(1).get("assetURI").asText());

    // A second HostClient is a new session, so it can only see the tiles through the stored
    // workbench of the shared user.
    JsonNode state = new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState");
    assertFalse(state.get("failure").asBoolean());
    assertEquals(2, tile(state, bucket.get("tileId").asText()).get("totalCount").asInt());
    assertEquals(SAMPLE + "author/au1", tile(state, created.get(1).get("tileId").asText()).get("assetURI").asText());
  }

  @Test
  public void consolidatesRenamesPagesAndEmptiesABucket() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    List<String> singles = tileIds(client.call(WORKBENCH, "addAssets",
        Arrays.asList(asset("author", "au1", "Ursula Vance"), asset("author", "au3", "Octavia Lane")), null, false, true)
        .get("createdTiles"));
    assertEquals(2, singles.size());
    // Merges the second single tile into the first. Both originals are expected in deletedTileIds
    // and a new bucket in createdTiles; the ids are compared as sets, so their order is not
    // checked.
    JsonNode consolidated = client.call(WORKBENCH, "consolidateTiles", Arrays.asList(singles.get(1)), singles.get(0));
    assertEquals(new java.util.HashSet<>(singles), new java.util.HashSet<>(strings(consolidated.get("deletedTileIds"))));
    String bucket = consolidated.get("createdTiles").get(0).get("tileId").asText();

    // Ursula Vance was added first, yet page 0 lists Octavia Lane first, so the page is expected
    // in display-name order.
    JsonNode page = client.call(BUCKETS, "getBucketAssetPage", bucket, 0);
    assertEquals(Arrays.asList("Octavia Lane", "Ursula Vance"),
        Arrays.asList(page.get("items").get(0).get("displayName").asText(), page.get("items").get(1).get("displayName").asText()));
    // Putting the bucket id in the name keeps it apart from the names of other buckets on the
    // shared user's workbench.
    String name = "Authors " + bucket;
    assertEquals(name, client.call(BUCKETS, "renameBucket", bucket, name).asText());

    JsonNode removed = client.call(BUCKETS, "removeAssetsFromBucket", bucket, Arrays.asList(SAMPLE + "author/au3"));
    assertEquals(1, removed.get("updatedTiles").get(0).get("totalCount").asInt());
    // Read from a new session: the rename and the smaller count of 1 were both stored.
    JsonNode reloaded = tile(new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState"), bucket);
    assertEquals(name, reloaded.get("label").asText());
    assertEquals(1, reloaded.get("totalCount").asInt());
    // Removing the last asset deletes the bucket tile itself rather than leaving an empty bucket.
    JsonNode emptied = client.call(BUCKETS, "removeAssetsFromBucket", bucket, Arrays.asList(SAMPLE + "author/au1"));
    assertEquals(Arrays.asList(bucket), strings(emptied.get("deletedTileIds")));
  }

  @Test
  public void reordersAndRemovesTilesIgnoringIdsNoLongerThere() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    List<String> ids = tileIds(client.call(WORKBENCH, "addAssets",
        Arrays.asList(asset("book", "bk4", "Excession"), asset("author", "au2", "Iain Marsh")), null, false, true)
        .get("createdTiles"));
    // With null as the second argument, the listed tile moves to the end of the order, as the next
    // lines assert.
    client.call(WORKBENCH, "reorderTiles", Arrays.asList(ids.get(0)), null);
    List<String> order = tileIds(client.call(WORKBENCH, "getWorkbenchState").get("tiles"));
    assertEquals(ids.get(0), order.get(order.size() - 1));

    // The cast passes the String array as one argument instead of letting it become the varargs
    // array. The unknown id "gone" is skipped: deletedTileIds holds only the two real ids, in the
    // order given.
    JsonNode removed = client.call(WORKBENCH, "removeTiles", (Object) new String[] { "gone", ids.get(0), ids.get(1) });
    assertEquals(ids, strings(removed.get("deletedTileIds")));
    JsonNode state = new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState");
    assertEquals(null, tile(state, ids.get(0)));
    assertEquals(null, tile(state, ids.get(1)));
  }

  @Test
  public void aResetBucketIsSavedEmptySoTheNextSessionDropsIt() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    String bucket = tileIds(client.call(WORKBENCH, "addAssets", Arrays.asList(asset("book", "bk1", "The Dispossessed Sea"),
        asset("book", "bk2", "Player of Games")), null, true, true).get("createdTiles")).get(0);
    // The reset bucket reports a count of 0, and the next session's state has no such tile.
    assertEquals(0, client.call(WORKBENCH, "resetTile", bucket).get("updatedTiles").get(0).get("totalCount").asInt());
    assertEquals(null, tile(new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState"), bucket));
  }

  @Test
  public void aSessionThatFirstAddsAssetsKeepsTheStoredTiles() throws Exception {
    String stored = tileIds(new HostClient().openAssetManager().call(WORKBENCH, "addAssets",
        Arrays.asList(asset("author", "au3", "Octavia Lane")), null, false, true).get("createdTiles")).get(0);
    HostClient next = new HostClient().openAssetManager();
    // This session's first call is addAssets rather than getWorkbenchState. It must give no
    // messages, and a third session must still see the tile stored by the first.
    JsonNode added = next.call(WORKBENCH, "addAssets", Arrays.asList(asset("book", "bk2", "Player of Games")), null, false, true);
    assertTrue(added.get("messages").isNull());
    String fresh = added.get("createdTiles").get(0).get("tileId").asText();
    JsonNode state = new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState");
    assertNotNull(tile(state, stored));
    assertNotNull(tile(state, fresh));
  }

  @Test
  public void newAuthorsComeOntoTheWorkbenchOnRefresh() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    Map<String, Object> invocation = new LinkedHashMap<>();
    invocation.put("subjectAssetURIs", Arrays.asList(SAMPLE + "author/au1", SAMPLE + "book/bk1"));
    // The keys of refreshInfo.assetChangeDetailsMap are the URIs of the new assets; they go into
    // mCreated for deletion after the test.
    JsonNode duplicated = client.call(OPERATIONS, "duplicateItems", invocation);
    for (Iterator<String> it = duplicated.get("refreshInfo").get("assetChangeDetailsMap").fieldNames(); it.hasNext();)
      mCreated.add(it.next());
    // Passing the same refreshInfo to refresh yields exactly one new tile, an author whose URI is
    // among the new ones; no tile is expected for the new book.
    JsonNode refreshed = client.call(WORKBENCH, "refresh", duplicated.get("refreshInfo"));
    JsonNode created = refreshed.get("createdTiles");
    assertEquals(1, created.size());
    assertEquals("SampleRepository:author", created.get(0).get("type").asText());
    assertTrue(duplicated.get("refreshInfo").get("assetChangeDetailsMap").has(created.get(0).get("assetURI").asText()));
  }

  @Test
  public void theScheduledCleanUpRemovesOnlyWorkbenchesOfUsersWithoutAProfile() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    String kept = tileIds(client.call(WORKBENCH, "addAssets", Arrays.asList(asset("book", "bk3", "Parable of the Sower")),
        null, false, true).get("createdTiles")).get(0);
    // Runs the clean-up task directly, with two null arguments, instead of waiting for the
    // scheduler.
    client.call("/atg/assetmanager/workbench/WorkbenchTools", "performScheduledTask", null, null);
    // The JSON literal null means no workbench item with id NoProject:formerUser is left, while
    // the signed-in user's tile is still read back below.
    assertEquals("null", client.post("/remote/atg/assetmanager/workbench/WorkbenchRepository/getItem",
        "[\"NoProject:formerUser\",\"workbench\"]").body());
    assertNotNull(tile(new HostClient().openAssetManager().call(WORKBENCH, "getWorkbenchState"), kept));
  }

  @Test
  public void aSingleAssetTileShowsItsChangedNameAfterAnotherAssetChanges() throws Exception {
    HostClient client = new HostClient().openAssetManager();
    List<String> ids = new ArrayList<>();
    // Each book gets its own editor id and author au1. Since mCreated starts empty, their URIs sit
    // at indexes 0 and 1, which the rename loop below relies on.
    for (String title : new String[] { "Zeta tile one", "Zeta tile two" }) {
      String uid = "wb-" + UUID.randomUUID();
      client.call(EDITOR, "createAsset", uid, "/atg/remote/assetmanager/sample/SampleRepository", "book");
      JsonNode asset = client.call(EDITOR, "addAsset", uid, updates("title", title, "pages", "10",
          "author", SAMPLE + "author/au1")).get("assetEditorState").get("asset");
      mCreated.add(asset.get("assetURI").asText());
      ids.add(asset.get("id").asText());
    }
    String tileId = tileIds(client.call(WORKBENCH, "addAssets", Arrays.asList(asset("book", ids.get(0), "Zeta tile one")),
        null, false, true).get("createdTiles")).get(0);
    // Both books are renamed, but only the first has a tile. That tile must take its own asset's
    // new title, "Zeta tile renamed 0", not the other book's.
    for (int i = 0; i < 2; i++) {
      String uid = "wb-" + UUID.randomUUID();
      client.call(EDITOR, "getAsset", uid, mCreated.get(i));
      client.call(EDITOR, "updateAsset", uid, updates("title", "Zeta tile renamed " + i));
    }
    JsonNode refreshed = client.call(WORKBENCH, "refresh", new LinkedHashMap<String, Object>());
    JsonNode updated = null;
    // path() gives an empty node when updatedTiles is absent, so a missing update fails at the
    // assertNotNull below rather than with a NullPointerException.
    for (JsonNode tile : refreshed.path("updatedTiles"))
      if (tile.get("tileId").asText().equals(tileId))
        updated = tile;
    assertNotNull(updated);
    assertEquals("Zeta tile renamed 0", updated.get("displayName").asText());
  }
}
