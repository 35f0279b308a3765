/*
 * Tests multi-edit, starting each test from a workbench bucket that holds two newly created books
 * of 10 pages each, which are deleted again afterwards. getMultiEditAsset opens the editor for the
 * bucket's type, and updateMultiEditAsset applies changes to every book in the bucket in the
 * background. The tests therefore poll, through reportWithAll for the bucket's report or through
 * status for a tile's last progress message, until the work finishes or 10 seconds pass. property
 * and updates are borrowed from AssetEditorServiceTest.
 */
package atg.remote.assetmanager.multiedit;

import static atg.remote.assetmanager.editor.AssetEditorServiceTest.property;
import static atg.remote.assetmanager.editor.AssetEditorServiceTest.updates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Multi-edit: the editor of a bucket's type, and the background update of every asset in the bucket. */
public class MultiEditTest {
  private static final String AES = "/atg/remote/assetmanager/editor/service/AssetEditorService";
  private static final String BUCKETS = "/atg/remote/assetmanager/multiedit/service/MultiEditBucketService";
  private static final String WORKBENCH = "/atg/remote/assetmanager/workbench/service/WorkbenchService";
  private static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";

  private HostClient mClient;
  /**
   * URIs of the books created in setup, used both for checks and for deletion.
   */
  private final List<String> mBooks = new ArrayList<>();
  /**
   * The tile id of the bucket that addAssets created.
   */
  private String mBucket;

  @Before
  public void makeABucketOfTwoNewBooks() throws Exception {
    mClient = new HostClient().openAssetManager();
    List<Object> assets = new ArrayList<>();
    for (String title : new String[] { "Zeta stacked one", "Zeta stacked two" }) {
      // Each asset editor context gets a unique id, so repeated runs do not reuse one.
      String uid = "multiedit-" + UUID.randomUUID();
      mClient.call(AES, "createAsset", uid, REPOSITORY, "book");
      // createAsset starts a new book in the editor context, and addAsset saves it with the given
      // title and pages.
      JsonNode asset = mClient.call(AES, "addAsset", uid, updates("title", title, "pages", "10"))
          .get("assetEditorState").get("asset");
      mBooks.add(asset.get("assetURI").asText());
      Map<String, Object> simpleAsset = new LinkedHashMap<>();
      // The @class entry names the model type that the workbench builds from this map.
      simpleAsset.put("@class", "atg.remote.assetmanager.editor.model.AssetState");
      simpleAsset.put("assetURI", asset.get("assetURI").asText());
      simpleAsset.put("id", asset.get("id").asText());
      simpleAsset.put("displayName", title);
      assets.add(simpleAsset);
    }
    JsonNode change = mClient.call(WORKBENCH, "addAssets", assets, null, true, true);
    // The first created tile is the bucket holding both books.
    mBucket = change.get("createdTiles").get(0).get("tileId").asText();
  }

  /** The books are removed again, so lists that page the sample items still show them first. */
  @After
  public void removeTheBooks() throws Exception {
    for (String book : mBooks)
      mClient.call("/atg/remote/assetmanager/operations/service/RepositoryOperationService", "deleteItem", book);
  }

  @Test
  public void updatesEveryAssetOfTheBucketInTheBackground() throws Exception {
    JsonNode editor = mClient.call(AES, "getMultiEditAsset", mBucket, REPOSITORY, "book").get("assetEditorState");
    assertEquals("Book", editor.get("assetDescriptor").get("typeDisplayName").asText());
    assertEquals("General", editor.get("viewDisplayNames").get(0).asText());

    mClient.call(AES, "updateMultiEditAsset", mBucket, updates("pages", "55", "inPrint", "false"));
    // Waits until both books are listed as updated.
    JsonNode report = reportWithAll("updatedAssets");
    assertEquals(0, report.get("failedAssets").size());
    for (String book : mBooks) {
      JsonNode view = open(book);
      assertEquals(55, property(view, "pages").get("value").asInt());
      assertFalse(property(view, "inPrint").get("value").asBoolean());
    }
    // the progress goes to the bucket's messages; the tile's status and report are kept for the next session
    JsonNode progress = null;
    // Polls up to 100 times at 100 ms intervals, about 10 seconds, and stops once the last
    // message's status reaches 2 or more.
    for (int i = 0; i < 100 && (progress == null || progress.get("status").asInt() < 2); i++) {
      Thread.sleep(100);
      JsonNode messages = mClient.call("/atg/flex/messaging/MessagingService", "getMessages", mBucket);
      progress = messages.size() == 0 ? null : messages.get(messages.size() - 1);
    }
    assertEquals(3, progress.get("status").asInt());
    // A second client session reads the workbench, showing that the tile's final status is kept
    // beyond the session that ran the edit.
    HostClient next = new HostClient().openAssetManager();
    int status = -1;
    for (JsonNode tile : next.call(WORKBENCH, "getWorkbenchState").get("tiles"))
      if (tile.get("tileId").asText().equals(mBucket))
        status = tile.get("progress").get("status").asInt();
    assertEquals(3, status);
    assertEquals(2, next.call(BUCKETS, "getReport", mBucket).get("updatedAssets").size());

    // the same values again change nothing
    mClient.call(AES, "updateMultiEditAsset", mBucket, updates("pages", "55"));
    // The same value again puts both books under unchangedAssets and none under updatedAssets.
    assertEquals(0, reportWithAll("unchangedAssets").get("updatedAssets").size());
  }

  @Test
  public void anInvalidValueFailsEachAssetWithItsMessage() throws Exception {
    mClient.call(AES, "getMultiEditAsset", mBucket, REPOSITORY, "book");
    // "lots" is not an integer, so every book fails and each keeps its 10 pages.
    mClient.call(AES, "updateMultiEditAsset", mBucket, updates("pages", "lots"));
    JsonNode report = reportWithAll("failedAssets");
    JsonNode detail = report.get("failedAssets").get(0).get("reportDetails").get(0);
    assertEquals("pages", detail.get("messageKey").asText());
    assertEquals("The value is not a valid Integer.", detail.get("message").asText());
    for (String book : mBooks)
      assertEquals(10, property(open(book), "pages").get("value").asInt());
  }

  @Test
  public void aMultiEditRefusedWhileAnotherRunsLetsTheRunningOneComplete() throws Exception {
    List<Object> others = new ArrayList<>();
    // A second bucket holding two shipped items, so it can be multi-edited alongside the first.
    for (String id : new String[] { "bk3", "bk4" }) {
      Map<String, Object> other = new LinkedHashMap<>();
      other.put("@class", "atg.remote.assetmanager.editor.model.AssetState");
      other.put("assetURI", "atgasset:/SampleRepository/book/" + id);
      other.put("id", id);
      other.put("displayName", id);
      others.add(other);
    }
    String second = mClient.call(WORKBENCH, "addAssets", others, null, true, true)
        .get("createdTiles").get(0).get("tileId").asText();
    mClient.call(AES, "getMultiEditAsset", mBucket, REPOSITORY, "book");
    mClient.call(AES, "getMultiEditAsset", second, REPOSITORY, "book");
    // a second a book, so the first multi-edit still runs when the second comes
    mClient.call(AES, "setDelaySeconds", 1);
    mClient.call(AES, "updateMultiEditAsset", mBucket, updates("pages", "56"));
    // Waits until the first bucket reports status 1 or more before starting the second.
    assertEquals(1, status(mBucket, 1));
    mClient.call(AES, "updateMultiEditAsset", second, updates("pages", "57"));
    // The second edit, started while the first still runs, ends at status 4.
    assertEquals(4, status(second, 4));
    reportWithAll("updatedAssets");
    // The first edit still finishes, with status 3.
    assertEquals(3, status(mBucket, 3));
  }

  /** The status of the tile's last progress message, once it is at least the given one (or after 10 s). */
  private int status(String pTile, int pAtLeast) throws Exception {
    // Polls every 10 ms; if the deadline passes first, it returns the last status seen (-1 when
    // there were no messages), so the caller's assertEquals fails.
    long deadline = System.currentTimeMillis() + 10000;
    int status = -1;
    while (status < pAtLeast && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      JsonNode messages = mClient.call("/atg/flex/messaging/MessagingService", "getMessages", pTile);
      status = messages.size() == 0 ? -1 : messages.get(messages.size() - 1).get("status").asInt();
    }
    return status;
  }

  /** The bucket's report once both assets are in the given list of it. */
  private JsonNode reportWithAll(String pList) throws Exception {
    long deadline = System.currentTimeMillis() + 10000;
    JsonNode report = null;
    while (System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
      report = mClient.call(BUCKETS, "getReport", mBucket);
      // The report may not be a JSON object before the run has written it, so that is checked
      // before reading the list.
      if (report.isObject() && report.get(pList).size() == 2)
        return report;
    }
    // The last report read is included in the message to show how far the run got.
    throw new AssertionError("the multi-edit did not finish: " + report);
  }

  private JsonNode open(String pUri) throws Exception {
    // A fresh editor context for each read, so the current saved values are shown.
    JsonNode state = mClient.call(AES, "getAsset", "multiedit-" + UUID.randomUUID(), pUri);
    assertTrue(state.get("errorState").isNull());
    return state.get("assetEditorState").get("currentAssetView");
  }
}
