/*
 * Drives the asset selector and the browse service over HTTP through HostClient, with one session
 * per test instance, and checks the JSON states they answer. A test signs in with open(), opens a
 * selector context under a fresh context id, then calls drillDown, drillUp, getChildren, filter,
 * organize or refresh with that id and reads labels and node ids from the answers. A list item's
 * node id joins its asset URI and list id with "_IN_LIST_", which node() builds. Where a test
 * changes shared state, such as the sample file system's root, it restores that state in a finally
 * block.
 */
package atg.remote.assetmanager.browse;

import static atg.remote.assetmanager.editor.AssetEditorServiceTest.updates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The browse navigator over the sample browse trees (the sample repository's authors and books, and the sample
 * file system), opened through the asset selector as the client does. Answers are checked on the shipped sample
 * items, so items other tests create do not change them.
 */
public class BrowseServiceTest {
  /**
   * Nucleus paths of the remote components; HostClient.call posts to "/remote" followed by the
   * path and the method name.
   */
  static final String SELECTOR = "/atg/remote/assetmanager/selector/service/AssetSelectorService";
  static final String BROWSE = "/atg/remote/assetmanager/browse/service/BrowseService";
  static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";
  static final String FILES = "/atg/remote/assetmanager/browse/service/vfs/SampleFileSystem";
  /**
   * Asset types below are one of these paths, a colon and an item type, for example FILES +
   * ":file".
   */
  static final String AU2 = "atgasset:/SampleRepository/author/au2";
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Shared by every instance; newContextId is static and synchronized, so no two tests in one run
   * get the same context id.
   */
  private static int sContexts;

  /**
   * JUnit makes a new instance for each test method, so each test has its own cookie store and
   * therefore its own HTTP session.
   */
  private final HostClient mClient = new HostClient();

  /** Opens the selector of a left pane for a type; returns its browse navigator state. */
  JsonNode openBrowse(String pContextId, String pType) throws Exception {
    // The browse navigator's state is nested under assetNavigators.browse in the selector's
    // answer.
    JsonNode state = initialize(pContextId, config(pType), "launchType_leftPanel");
    return state.get("assetNavigators").get("browse");
  }

  JsonNode initialize(String pContextId, Map<String, Object> pConfig, String pLaunchType) throws Exception {
    Map<String, Object> context = new LinkedHashMap<>();
    context.put("type", pLaunchType);
    context.put("contextId", pContextId);
    // The arguments go out as a JSON array, config first and context second.
    return mClient.call(SELECTOR, "initializeAssetSelector", pConfig, context);
  }

  static Map<String, Object> config(String pType) {
    Map<String, Object> config = new LinkedHashMap<>();
    // A single type, single selection; tests that need more change the returned map.
    config.put("assetTypes", new String[] {pType});
    config.put("multiSelect", false);
    return config;
  }

  static synchronized String newContextId() {
    // The increment comes first, so the first id is "browseTest1".
    return "browseTest" + (++sContexts);
  }

  HostClient open() throws Exception {
    return mClient.openAssetManager();
  }

  static List<String> nodeIds(JsonNode pItems) {
    List<String> ids = new ArrayList<>();
    for (JsonNode item : pItems)
      ids.add(item.get("nodeId").asText());
    return ids;
  }

  static List<String> labels(JsonNode pItems) {
    List<String> labels = new ArrayList<>();
    for (JsonNode item : pItems)
      labels.add(item.get("label").asText());
    return labels;
  }

  static String node(String pAssetURI, String pListId) {
    // For example, node(AU2, "authors") gives
    // "atgasset:/SampleRepository/author/au2_IN_LIST_authors".
    return pAssetURI + "_IN_LIST_" + pListId;
  }

  /** The node ids of every page of the current level of a context (other tests may add items). */
  List<String> allIds(String pContextId) throws Exception {
    List<String> ids = new ArrayList<>();
    int total;
    do {
      // The number of ids collected so far is the start index, so each call asks for the page
      // right after the ones already read.
      JsonNode page = mClient.call(BROWSE, "getChildren", pContextId, ids.size(), null);
      total = page.get("totalCount").asInt();
      // An empty page ends the loop even when totalCount is larger than the items that are left,
      // for example after an item was deleted since the count was taken; otherwise the loop would
      // never end.
      if (page.get("items").isEmpty())
        break;
      ids.addAll(nodeIds(page.get("items")));
    } while (ids.size() < total);
    return ids;
  }

  // ---- jobs

  @Test
  public void opensTheBrowseTreeAtTheRootOfTheFirstAssetType() throws Exception {
    open();
    JsonNode browse = openBrowse(newContextId(), REPOSITORY + ":author");
    assertEquals("Library", browse.get("parentNode").get("label").asText());
    assertTrue(browse.get("atRoot").asBoolean());
    JsonNode items = browse.get("childList").get("items");
    // The first two children are the "books" and "authors" nodes, and author items follow them.
    assertEquals("books", items.get(0).get("nodeId").asText());
    assertEquals("authors", items.get(1).get("nodeId").asText());
    assertEquals("Authors", items.get(1).get("label").asText());
    assertTrue(items.get(2).get("assetURI").asText().startsWith("atgasset:/SampleRepository/author/"));
    assertEquals("/AssetManager/images/icon_author.gif", items.get(2).get("icon").asText());
    // The first page holds four items: the two nodes above and two authors.
    assertEquals(4, items.size()); // the page size of the sample tree
  }

  @Test
  public void drillsDownIntoAnAuthorsBooksAndBackUpToTheRoot() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    // Opening au2 from the authors list makes that author the current parent.
    JsonNode state = mClient.call(BROWSE, "drillDown", ctx, node(AU2, "authors"), null);
    assertEquals("Iain Marsh", state.get("parentNode").get("label").asText());
    // Ancestors run from the nearest one upward; at this depth only the root is listed.
    assertEquals(List.of("Library"), labels(state.get("ancestors")));
    List<String> ids = allIds(ctx);
    // The author's level begins with the booksOfAuthor node, followed by that author's books in
    // the booksOfAuthor list; bk1 belongs to another author.
    assertEquals("booksOfAuthor", ids.get(0));
    assertTrue(ids.contains(node("atgasset:/SampleRepository/book/bk2", "booksOfAuthor")));
    assertTrue(ids.contains(node("atgasset:/SampleRepository/book/bk4", "booksOfAuthor")));
    assertFalse(ids.contains(node("atgasset:/SampleRepository/book/bk1", "booksOfAuthor")));

    // drillUp names the ancestor to return to, here the root, which leaves no ancestors.
    state = mClient.call(BROWSE, "drillUp", ctx, "sampleRoot", null);
    assertTrue(state.get("atRoot").asBoolean());
    assertEquals(0, state.get("ancestors").size());
  }

  @Test
  public void listsAPropertysItemsUnderTheConfiguredHeader() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    mClient.call(BROWSE, "drillDown", ctx, node(AU2, "authors"), null);
    // The second drill goes from the author into one of the author's books, so the book becomes
    // the parent.
    JsonNode state = mClient.call(BROWSE, "drillDown", ctx,
        node("atgasset:/SampleRepository/book/bk2", "booksOfAuthor"), null);
    JsonNode items = state.get("childList").get("items");
    assertEquals("Co-authors", items.get(0).get("label").asText());
    // subList(1, size) skips the "Co-authors" header and leaves that book's authors.
    assertEquals(List.of("Octavia Lane", "Ursula Vance"), labels(items).subList(1, items.size()));
    assertEquals(List.of("Iain Marsh", "Library"), labels(state.get("ancestors")));

    // no node: up one level
    state = mClient.call(BROWSE, "drillUp", ctx, null, null);
    // With a null node, drillUp goes up exactly one level, back to the author.
    assertEquals("Iain Marsh", state.get("parentNode").get("label").asText());
    assertEquals(List.of("Library"), labels(state.get("ancestors")));
  }

  @Test
  public void pagesOfChildrenFollowEachOtherWithoutRepeatsOrGaps() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    JsonNode first = mClient.call(BROWSE, "getChildren", ctx, 0, null);
    int total = first.get("totalCount").asInt();
    List<String> seen = new ArrayList<>(nodeIds(first.get("items")));
    // Each request starts where the collected ids end, and the loop runs until the collected count
    // reaches totalCount.
    for (int start = seen.size(); start < total; start = seen.size()) {
      JsonNode page = mClient.call(BROWSE, "getChildren", ctx, start, null);
      // The page echoes its start index back in its "index" field.
      assertEquals(start, page.get("index").asInt());
      // A non-empty page is needed for the loop to move forward; an empty page would request the
      // same start again.
      assertFalse(page.get("items").isEmpty());
      seen.addAll(nodeIds(page.get("items")));
    }
    assertEquals(total, seen.size());
    // The set being as large as the list means no id repeats; together with the line above, no
    // page leaves a gap.
    assertEquals(total, new HashSet<>(seen).size());
    assertTrue(seen.contains(node("atgasset:/SampleRepository/author/au1", "authors")));
    // The "books" node shows up on the first page only, not again on later pages.
    assertEquals(1, seen.stream().filter("books"::equals).count());
  }

  @Test
  public void filtersTheListAsTheUserTypes() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    mClient.call(BROWSE, "drillDown", ctx, "books", null);
    // The filter text is upper case while the check below compares labels in lower case, so the
    // match ignores case.
    JsonNode state = mClient.call(BROWSE, "filter", ctx, "SOWER", null);
    JsonNode items = state.get("childList").get("items");
    assertTrue(labels(items).contains("Parable of the Sower"));
    for (String label : labels(items))
      assertTrue(label, label.toLowerCase().contains("sower"));
    // totalCount counts the filtered list, which here fits on a single page.
    assertEquals(items.size(), state.get("childList").get("totalCount").asInt());
    state = mClient.call(BROWSE, "filter", ctx, "no such title at all", null);
    assertEquals(0, state.get("childList").get("totalCount").asInt());
    // A filter that matches nothing gives a count of zero and a message for the empty list.
    assertEquals("No items match the filter.", state.get("noItemsMessage").asText());
  }

  @Test
  public void switchesViewSortAndFilterFromTheSortMenu() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    JsonNode books = mClient.call(BROWSE, "drillDown", ctx, "books", null);
    // This menu object is edited in place and sent back whole each time, so each organize call
    // carries the earlier choices as well; the taxonomy index is set back to 0 before the sort is
    // changed.
    ObjectNode menu = (ObjectNode) books.get("toolbarState").get("sortMenuState");
    String bk4 = "atgasset:/SampleRepository/book/bk4";

    // the taxonomy menu switches the view of "Books" to the books in print
    ((ObjectNode) menu.get("taxonomyOptionsState")).put("currentTaxonomyIndex", 1);
    // Converting to a Map makes the menu go out as a JSON object argument.
    mClient.call(BROWSE, "organize", ctx, MAPPER.convertValue(menu, Map.class));
    List<String> ids = allIds(ctx);
    assertTrue(ids.contains(node("atgasset:/SampleRepository/book/bk1", "booksInPrint")));
    assertFalse(ids.contains(node(bk4, "booksInPrint")));

    // back to all books, sorted by id, descending
    ((ObjectNode) menu.get("taxonomyOptionsState")).put("currentTaxonomyIndex", 0);
    ((ObjectNode) menu.get("sortOptionsState")).put("currentSortIndex", 1).put("currentSortDirection", -1);
    mClient.call(BROWSE, "organize", ctx, MAPPER.convertValue(menu, Map.class));
    List<String> shipped = new ArrayList<>();
    // Only the shipped bk1 to bk4 in allBooks, of the book or ebook type, are kept, so items that
    // other tests create do not change the order; the replaceAll step turns
    // ".../book/bk3_IN_LIST_allBooks" into "bk3".
    for (String id : allIds(ctx))
      if (id.matches("atgasset:/SampleRepository/e?book/bk[1-4]_IN_LIST_allBooks"))
        shipped.add(id.replaceAll(".*/(bk\\d).*", "$1"));
    assertEquals(List.of("bk4", "bk3", "bk2", "bk1"), shipped);

    // the filter menu's "In print" filter
    ((ObjectNode) menu.get("filterOptionsState")).putArray("currentFilterIndices").add(1);
    mClient.call(BROWSE, "organize", ctx, MAPPER.convertValue(menu, Map.class));
    ids = allIds(ctx);
    assertFalse(ids.contains(node(bk4, "allBooks")));
    assertTrue(ids.contains(node("atgasset:/SampleRepository/book/bk2", "allBooks")));
  }

  @Test
  public void givesTheChildURIsOfAnyNodeForDragAndDrop() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    mClient.call(BROWSE, "drillDown", ctx, "books", null);
    // a node other than the current parent
    JsonNode uris = mClient.call(BROWSE, "getChildURIs", ctx, node(AU2, "authors"));
    Set<String> set = new HashSet<>();
    uris.forEach(u -> set.add(u.asText()));
    assertTrue(set.contains("atgasset:/SampleRepository/book/bk2"));
    assertTrue(set.contains("atgasset:/SampleRepository/book/bk4"));
    assertFalse(set.contains("atgasset:/SampleRepository/book/bk1"));
  }

  @Test
  public void browsesTheFoldersAndFilesOfAVirtualFileSystem() throws Exception {
    open();
    String ctx = newContextId();
    JsonNode browse = openBrowse(ctx, FILES + ":file");
    assertEquals("Sample Files", browse.get("parentNode").get("label").asText());
    String library = browse.get("childList").get("items").get(0).get("nodeId").asText();
    // A folder at the root is listed in the libraryFolder list.
    assertEquals(node("atgasset:/SampleFileSystem/library", "libraryFolder"), library);

    JsonNode state = mClient.call(BROWSE, "drillDown", ctx, library, null);
    JsonNode items = state.get("childList").get("items");
    // Folders come first, then the "Files" header, then the files; labels drop the file extension
    // while the asset URI keeps it, as the roses check below shows.
    assertEquals(List.of("essays", "poems", "Files", "readme"), labels(items));
    assertEquals("/AssetManager/images/icon_folder.gif", items.get(0).get("icon").asText());
    assertFalse(items.get(0).get("isLeaf").asBoolean());
    // A folder is not a leaf, while a file is one.
    assertTrue(items.get(3).get("isLeaf").asBoolean());

    // Item 1 of this list is the "poems" folder.
    state = mClient.call(BROWSE, "drillDown", ctx, items.get(1).get("nodeId").asText(), null);
    assertEquals(List.of("Files", "roses", "sea"), labels(state.get("childList").get("items")));
    assertEquals("atgasset:/SampleFileSystem/library/poems/roses.txt",
        state.get("childList").get("items").get(1).get("assetURI").asText());
    // Ancestors run nearest first: the library folder, then the root.
    assertEquals(List.of("library", "Sample Files"), labels(state.get("ancestors")));
  }

  @Test
  public void pagesTheFilesOfALargeFolder() throws Exception {
    open();
    Path root = Files.createTempDirectory("files");
    Path folder = Files.createDirectories(root.resolve("library/many"));
    // Thirty files, f10 to f39, so their names sort in the same order as their numbers.
    for (int i = 10; i < 40; i++)
      Files.writeString(folder.resolve("f" + i + ".txt"), "x");
    // The sample root is saved so the finally block can point the file system back to it.
    String sampleRoot = mClient.call(FILES, "getRootPath").asText();
    mClient.call(FILES, "setRootPath", root.toString());
    try {
      String ctx = newContextId();
      openBrowse(ctx, FILES + ":file");
      mClient.call(BROWSE, "drillDown", ctx, node("atgasset:/SampleFileSystem/library", "libraryFolder"), null);
      // A folder inside a folder is listed in the subFolders list.
      JsonNode first = mClient.call(BROWSE, "drillDown", ctx, node("atgasset:/SampleFileSystem/library/many", "subFolders"), null)
          .get("childList");
      // 31 is the 30 files plus the "Files" header.
      assertEquals(31, first.get("totalCount").asInt());
      // 25 items, the header and f10 to f33, fill the first page.
      assertEquals(25, first.get("items").size()); // the header and 24 files
      // Starting at 25 leaves 31 − 25 = 6 items, f34 to f39.
      JsonNode next = mClient.call(BROWSE, "getChildren", ctx, 25, null);
      assertEquals(List.of("f34", "f35", "f36", "f37", "f38", "f39"), labels(next.get("items")));
    }
    finally {
      // The root goes back first so that other tests see the sample files again; walking in
      // reverse order deletes each file before its folder.
      mClient.call(FILES, "setRootPath", sampleRoot);
      Files.walk(root).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  @Test
  public void listsATypeWithoutABrowseTreeFlat() throws Exception {
    open();
    // A type with no browse tree, opened as a dialog, lists its items flat in the flatList list as
    // leaves.
    JsonNode state = initialize(newContextId(), config("/atg/userprofiling/ProfileAdapterRepository:user"), "dialog");
    JsonNode items = state.get("assetNavigators").get("browse").get("childList").get("items");
    List<String> ids = nodeIds(items);
    assertTrue(ids.contains(node("atgasset:/ProfileAdapterRepository/user/admin", "flatList")));
    assertTrue(items.get(0).get("isLeaf").asBoolean());
  }

  @Test
  public void processesTheSelectableTypesOfAPicker() throws Exception {
    open();
    Map<String, Object> config = config(REPOSITORY + ":book");
    config.put("multiSelect", true);
    // The "subTypes" processor turns book into its subtype ebook as the only selectable type and
    // gives that type's display name.
    config.put("typeProcessorName", "subTypes");
    JsonNode state = initialize(newContextId(), config, "dialog");
    assertEquals(List.of(REPOSITORY + ":ebook"), MAPPER.convertValue(state.get("selectableTypes"), List.class));
    assertEquals("E-books", state.get("selectableNames").get(0).asText());

    // The config is rebuilt, so this case has single selection and no subTypes processor.
    config = config(REPOSITORY + ":book");
    config.put("typeProcessorName", "parentTypes");
    state = initialize(newContextId(), config, "dialog");
    assertEquals(List.of(REPOSITORY + ":author"), MAPPER.convertValue(state.get("selectableTypes"), List.class));
  }

  @Test
  public void restrictsAPickerToItsContentFilter() throws Exception {
    open();
    String ctx = newContextId();
    Map<String, Object> config = config(REPOSITORY + ":book");
    config.put("contextualContentFilterPath", "/atg/remote/assetmanager/selector/service/InPrintBooksFilter");
    // The root items are taken from the initial state, before the drill into "books".
    JsonNode root = initialize(ctx, config, "dialog").get("assetNavigators").get("browse").get("childList").get("items");
    mClient.call(BROWSE, "drillDown", ctx, "books", null);
    List<String> ids = allIds(ctx);
    assertTrue(ids.contains(node("atgasset:/SampleRepository/book/bk1", "allBooks")));
    assertFalse(ids.contains(node("atgasset:/SampleRepository/book/bk4", "allBooks")));
    // the count on "Books" is that of its filtered list
    assertEquals("books", root.get(0).get("nodeId").asText());
    // The count shown on "books" equals the number of ids that allIds collected from the filtered
    // list.
    assertEquals(ids.size(), root.get(0).get("childCount").asInt());
  }

  @Test
  public void remembersTheCurrentNavigatorOfAContext() throws Exception {
    open();
    String ctx = newContextId();
    // The navigator name is stored for the context id before the selector is initialized, and
    // initialization keeps it.
    mClient.call(SELECTOR, "updateCurrentNavigatorName", ctx, "find");
    assertEquals("find", mClient.call(SELECTOR, "getCurrentNavigatorName", ctx).asText());
    JsonNode state = initialize(ctx, config(REPOSITORY + ":author"), "launchType_leftPanel");
    assertEquals("find", state.get("currentNavigatorName").asText());
  }

  // ---- faults

  @Test
  public void aClearedOrUnknownContextGivesNothingAndRefreshSaysSo() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    mClient.call(BROWSE, "clearContext", ctx);
    // A cleared context gives a JSON null for items instead of an error answer.
    assertTrue(mClient.call(BROWSE, "getChildren", ctx, 0, null).get("items").isNull());

    // another session does not see this one's contexts
    String other = newContextId();
    openBrowse(other, REPOSITORY + ":author");
    // A second HostClient has its own cookie store and therefore another session, which cannot
    // read this session's context.
    HostClient stranger = new HostClient().openAssetManager();
    assertTrue(stranger.call(BROWSE, "getChildren", other, 0, null).get("items").isNull());

    Map<String, Object> refresh = Map.of("assetChangeDetailsMap", Map.of());
    // Posted directly, because call() throws on any answer other than 200; refreshing an unknown
    // context answers 500 with the message in the body.
    HttpResponse<String> response = mClient.post("/remote" + BROWSE + "/refresh",
        MAPPER.writeValueAsString(new Object[] {"noSuchContext", refresh, null}));
    assertEquals(500, response.statusCode());
    assertTrue(response.body(), response.body().contains("The browse context noSuchContext no longer exists."));
  }

  @Test
  public void oneContextsSortChoiceLeavesTheDefaultsOfOthersAlone() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    ObjectNode menu = (ObjectNode) mClient.call(BROWSE, "drillDown", ctx, "books", null)
        .get("toolbarState").get("sortMenuState");
    ((ObjectNode) menu.get("sortOptionsState")).put("currentSortIndex", 1).put("currentSortDirection", -1);
    // The descending sort by id is chosen only in this context.
    mClient.call(BROWSE, "organize", ctx, MAPPER.convertValue(menu, Map.class));

    JsonNode sort = new HostClient().openAssetManager().call(SELECTOR, "initializeAssetSelector",
        config(REPOSITORY + ":author"), Map.of("type", "launchType_leftPanel", "contextId", newContextId()))
        .get("assetNavigators").get("browse").get("toolbarState").get("sortMenuState").get("sortOptionsState");
    // A context opened in another session still gets the default sort: index 0 with direction 1.
    assertEquals(0, sort.get("currentSortIndex").asInt());
    assertEquals(1, sort.get("currentSortDirection").asInt());
  }

  @Test
  public void anUnknownDialogOrATypeWithoutNavigatorsIsAnInitError() throws Exception {
    open();
    Map<String, Object> config = config(REPOSITORY + ":author");
    config.put("dialogConfigId", "noSuchDialog");
    JsonNode state = initialize(newContextId(), config, "dialog");
    // An unknown dialog config id gives the generic init error key.
    assertEquals("assetSelector.error.init.generic", state.get("initError").asText());

    state = initialize(newContextId(), config("NoSuchRepository:thing"), "dialog");
    // A JSON null initError reads as "null" through asText, so this check needs a real error
    // value.
    assertNotEquals("null", state.get("initError").asText());
  }

  @Test(timeout = 30000)
  public void aListThatLostAMemberSinceItsCountGivesItsPageOfTheRest() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    String editor = "/atg/remote/assetmanager/editor/service/AssetEditorService";
    mClient.call(editor, "createAsset", ctx, REPOSITORY, "book");
    // The new book is added with author au2, so it joins that author's list.
    String book = mClient.call(editor, "addAsset", ctx, updates("title", "Zeta gone", "author", AU2))
        .get("assetEditorState").get("asset").get("assetURI").asText();
    // 4 is the booksOfAuthor header, bk2, bk4 and the new book.
    assertEquals(4, mClient.call(BROWSE, "drillDown", ctx, node(AU2, "authors"), null).get("childList").get("totalCount").asInt());
    // The book is deleted after the list was counted.
    mClient.call("/atg/remote/assetmanager/operations/service/RepositoryOperationService", "deleteItem", book);
    JsonNode page = mClient.call(BROWSE, "getChildren", ctx, 0, null);
    // The first page still comes back, without the deleted book, listing bk4 before bk2.
    assertEquals(List.of("booksOfAuthor", node("atgasset:/SampleRepository/book/bk4", "booksOfAuthor"),
        node("atgasset:/SampleRepository/book/bk2", "booksOfAuthor")), nodeIds(page.get("items")));
  }

  @Test
  public void refreshAfterACreatedItemRebuildsTheLevel() throws Exception {
    open();
    String ctx = newContextId();
    openBrowse(ctx, REPOSITORY + ":author");
    Map<String, Object> details = new LinkedHashMap<>();
    details.put("type", "SampleRepository:author");
    details.put("isCreated", true);
    details.put("propertiesChanged", List.of());
    // The change map marks a new author as created, with no changed properties.
    JsonNode change = mClient.call(BROWSE, "refresh", ctx,
        Map.of("assetChangeDetailsMap", Map.of("atgasset:/SampleRepository/author/auNew", details)), null);
    // A created item calls for a full refresh, and the answer carries the rebuilt level, here the
    // root "Library".
    assertTrue(change.get("needFullRefresh").asBoolean());
    assertEquals("Library", change.get("browseNavState").get("parentNode").get("label").asText());
  }
}
