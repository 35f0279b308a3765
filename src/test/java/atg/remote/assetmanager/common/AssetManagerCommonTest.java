/*
 * Drives the asset manager's remote services through a HostClient, calling each service by its
 * Nucleus path and checking fields of the JSON answers. Most tests sign in with openAssetManager,
 * take a fresh context id, open a browse navigator in that context with openBrowse, and then drill
 * down, find or open the editor in the same context. The helpers build request maps in insertion
 * order and turn JSON arrays into lists of one field. Tests that create books or sites delete them
 * again in finally blocks, so the sample books the other tests count on stay as they are.
 */
package atg.remote.assetmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.configuration.ToolbarParser;
import atg.remote.assetmanager.editor.AssetEditorServiceTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The asset manager's common part: its start from the control center, the task configuration's panes, the
 * toolbar of the navigators, the operations per asset, icons and partial URLs, site access and site memberships.
 */
public class AssetManagerCommonTest {
  /**
   * Nucleus paths of the services and the sample repository the tests call.
   */
  private static final String CONTROL_CENTER = "/atg/remote/controlcenter/service/ControlCenterService";
  private static final String SELECTOR = "/atg/remote/assetmanager/selector/service/AssetSelectorService";
  private static final String BROWSE = "/atg/remote/assetmanager/browse/service/BrowseService";
  private static final String SERVICE = "/atg/remote/assetmanager/common/service/AssetManagerService";
  private static final String FIND = "/atg/remote/assetmanager/find/service/FindService";
  private static final String EDITOR = "/atg/remote/assetmanager/editor/service/AssetEditorService";
  private static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";
  private static final String OPERATIONS = "/atg/remote/assetmanager/operations/service/RepositoryOperationService";
  /**
   * Static because JUnit 4 builds a new instance for each test method, so only a class-wide
   * counter keeps context ids unique over the whole run.
   */
  private static int sContexts;

  /**
   * One client per test, since each test runs on its own instance.
   */
  private final HostClient mClient = new HostClient();

  /**
   * Pre-increment makes the first id "commonTest1", the next "commonTest2"; synchronized keeps two
   * callers from getting the same number.
   */
  private static synchronized String newContextId() {
    return "commonTest" + (++sContexts);
  }

  /**
   * One entry per array element in array order; path and asText(null) give null for an element
   * that lacks the field or holds JSON null, which is how the id-less toolbar entries show up as
   * nulls in the expected lists.
   */
  private static List<String> values(JsonNode pArray, String pField) {
    List<String> values = new ArrayList<>();
    for (JsonNode element : pArray)
      values.add(element.path(pField).asText(null));
    return values;
  }

  /** The browse navigator of a left pane opened on authors. */
  private JsonNode openBrowse(String pContextId) throws Exception {
    Map<String, Object> config = new LinkedHashMap<>();
    // The asset type is the repository path and the item type joined by a colon.
    config.put("assetTypes", new String[] {REPOSITORY + ":author"});
    config.put("multiSelect", false);
    // The answer holds the navigators by name; only the browse one is returned, and its toolbar
    // state is what the toolbar test reads.
    return mClient.call(SELECTOR, "initializeAssetSelector", config,
        Map.of("type", "launchType_leftPanel", "contextId", pContextId)).get("assetNavigators").get("browse");
  }

  /** Signs in and opens the browse navigator of a new context; gives the context id. */
  private String openAssetManagerAndBrowse() throws Exception {
    mClient.openAssetManager();
    String ctx = newContextId();
    openBrowse(ctx);
    return ctx;
  }

  /** The items the find of the selector opened in the context finds among the books by title. */
  private JsonNode findBooks(String pContextId, String pTitles) throws Exception {
    Map<String, Object> options = new LinkedHashMap<>();
    // The asset type names the repository twice, by name and by path, with the item type "book"
    // also serving as its id.
    options.put("assetType", Map.of("repositoryName", "SampleRepository", "repositoryPath", REPOSITORY,
        "repositoryItemType", "book", "id", "book"));
    // Several titles can be given in one comma-separated query, as the preview test does with
    // "Dispossessed,Player".
    options.put("defaultQueryText", pTitles);
    return mClient.call(FIND, "findItems", pContextId, options).get("resultItems");
  }

  /** The preview image URLs of listed items by their asset URI (in the field named). */
  private static Map<String, JsonNode> previews(JsonNode pItems, String pUriField) {
    // Keyed by asset URI, so a URI listed twice keeps only its last preview; the value may be a
    // JSON null node, which the tests check with isNull.
    Map<String, JsonNode> previews = new LinkedHashMap<>();
    for (JsonNode item : pItems)
      previews.put(item.get(pUriField).asText(), item.get("previewImageURL"));
    return previews;
  }

  /** The asset of an editor opened on the URI. */
  private JsonNode editorAsset(String pContextId, String pUri) throws Exception {
    return mClient.call(EDITOR, "getAsset", pContextId, pUri).get("assetEditorState").get("asset");
  }

  /** Adds an item with one property through the editor; gives its asset URI. */
  private String add(String pEditor, String pRepository, String pType, String pProperty, String pValue) throws Exception {
    // createAsset leaves a transient asset in the editor context; addAsset in the same context
    // persists it with the given general-tab values.
    mClient.call(EDITOR, "createAsset", pEditor, pRepository, pType);
    return mClient.call(EDITOR, "addAsset", pEditor, AssetEditorServiceTest.updates(pProperty, pValue))
        .get("assetEditorState").get("asset").get("assetURI").asText();
  }

  /** Adds a site to a book in its sites tab and saves it, as the client does. */
  private JsonNode addSite(String pEditor, String pBook, String pSite) throws Exception {
    // The steps follow the client: open the book, switch to tab 1 (the sites tab, as the
    // memberships test reads it), stage the site as a new collection value, then save.
    mClient.call(EDITOR, "getAsset", pEditor, pBook);
    mClient.call(EDITOR, "getAssetViewState", pEditor, 1);
    mClient.call(EDITOR, "addCollectionPropertyValue", pEditor, "sites", 0, null, pSite, false, 0, 10);
    // Built with put because Map.of rejects null values, and the null value makes the save take
    // the collection edits already staged in the editor.
    Map<String, Object> update = new LinkedHashMap<>();
    update.put("propertyName", "sites");
    update.put("propertyValue", null);
    // The update is sent for the "sites" view rather than the "general" one that the editor test's
    // updates helper targets.
    return mClient.call(EDITOR, "updateAsset", pEditor, List.of(Map.of("@class",
        "atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate", "id", "sites", "propertyUpdates", List.of(update))));
  }

  // ---- jobs

  @Test
  public void opensTheAssetManagerWithThePanesOfItsTask() throws Exception {
    // Signs in as admin itself instead of using openAssetManager, so the login answer can be
    // checked.
    assertTrue(mClient.call(CONTROL_CENTER, "login", "admin", "admin").get("loggedIn").asBoolean());
    JsonNode state = mClient.call(CONTROL_CENTER, "initializeApplication", "assetManager");
    JsonNode left = state.get("panes").get("leftPane");
    assertEquals("Assets", left.get("displayName").asText());
    assertEquals("assetManager", left.get("applicationId").asText());
    assertEquals("browse", left.get("initialView").asText());
    assertEquals(List.of("browse", "find"), values(left.get("views"), "id"));
    assertEquals("atg.remote.assetmanager.browse.BrowseView", left.get("views").get(0).get("className").asText());
    assertEquals("assetEditor", state.get("panes").get("rightPane").get("initialView").asText());
    // The task's configuration gives no selector dialogs pane.
    assertFalse(state.has("panes") && state.get("panes").has("assetSelectorDialogs"));
    assertTrue(state.get("previewEnabled").asBoolean());
    // An unknown application id gives a JSON null answer rather than a state.
    assertTrue(mClient.call(CONTROL_CENTER, "initializeApplication", "noSuchApp").isNull());
  }

  @Test
  public void buildsTheToolbarOfANavigatorFromTheToolbarDefinition() throws Exception {
    mClient.openAssetManager();
    String ctx = newContextId();
    JsonNode toolbar = openBrowse(ctx).get("toolbarState");
    // Entries 2 to 4 carry no id; entry 3 is the one holding the move, link and unlink submenu
    // checked next.
    assertEquals(Arrays.asList("duplicate", "delete", null, null, null, "addToWorkbench"),
        values(toolbar.get("operationMenuState").get("operationStates"), "id"));
    assertEquals(List.of("move", "link", "unlink"),
        values(toolbar.get("operationMenuState").get("operationStates").get(3).get("subMenu").get("operationStates"), "id"));
    JsonNode sortMenu = toolbar.get("sortMenuState");
    assertEquals(List.of("Name", "ID"), values(sortMenu.get("sortOptionsState").get("sortOptionStates"), "label"));
    assertEquals(List.of("all", "inPrint"), values(sortMenu.get("filterOptionsState").get("filterOptionStates"), "id"));
    // Before any drill-down no taxonomy menu is offered; drilling into "books" fills it.
    assertTrue(sortMenu.get("taxonomyOptionsState").isNull());

    // the taxonomy menu is scoped to the views of "Books"
    JsonNode taxonomy = mClient.call(BROWSE, "drillDown", ctx, "books", null)
        .get("toolbarState").get("sortMenuState").get("taxonomyOptionsState");
    assertEquals(List.of("bookViews:all", "bookViews:inPrint"), values(taxonomy.get("taxonomyOptionStates"), "data"));
    assertEquals("View", taxonomy.get("taxonomySwitcherHeader").asText());
  }

  @Test
  public void aToolbarConfigurationTakesThePropertiesOfItsElement() throws Exception {
    // The toolbar element is parsed from inline XML; the parser gets null for its other arguments.
    Element toolbar = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<toolbar><configuration>/a/Toolbar</configuration><property name=\"mode\" value=\"compact\"/></toolbar>")))
        .getDocumentElement();
    ToolbarConfiguration configuration = new ToolbarConfiguration();
    new ToolbarParser().parseConfiguration(null, toolbar, null, configuration);
    assertEquals("/a/Toolbar", configuration.getConfigurationPath());
    assertEquals("compact", configuration.getProperties().get("mode"));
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
      // The expected icon depends only on whether the URI is of the ebook type, so books and
      // e-books get different images.
      String icon = item.get("assetURI").asText().contains("/ebook/") ? "icon_ebook_pdf.gif" : "icon_book.gif";
      assertEquals("/AssetManager/images/" + icon, item.get("icon").asText());
    }
  }

  @Test
  public void aUserFindsBrowsesAndOpensOnlyTheBooksOfTheSitesTheUserMayAccess() throws Exception {
    // the clerk does not see the South Store (bk2) and only reads the Outlet (bk3)
    assertTrue(mClient.call(CONTROL_CENTER, "login", "clerk", "clerk").get("loggedIn").asBoolean());
    mClient.call(CONTROL_CENTER, "initializeApplication", "assetManager");
    // Opens the find navigator of context "sites" through its factory, which the findItems call
    // below then uses.
    mClient.call("/atg/remote/assetmanager/find/service/FindNavStateFactory", "getAssetNavigatorState",
        Map.of("config", Map.of("multiSelect", false), "context", Map.of("contextId", "sites", "type", "launchType_leftPanel")),
        Map.of("configurationPath", "/atg/remote/assetmanager/toolbar/ToolbarManager"));
    JsonNode found = mClient.call("/atg/remote/assetmanager/find/service/FindService", "findItems", "sites", Map.of(
        "assetType", Map.of("repositoryName", "SampleRepository", "repositoryPath", REPOSITORY, "repositoryItemType", "book",
            "id", "book"), "defaultQueryText", "Dispossessed,Player,Excession,Sower", "startingIndex", 0, "pageSize", 50));
    // bk2 is left out; the results come in this order, not in the order of the titles queried.
    assertEquals(List.of("bk4", "bk3", "bk1"), values(found.get("resultItems"), "id"));
    // Read as text by values, so the booleans compare as "true" and "false"; only the Outlet's bk3
    // is read-only.
    assertEquals(List.of("false", "true", "false"), values(found.get("resultItems"), "readOnly"));

    String ctx = newContextId();
    openBrowse(ctx);
    JsonNode books = mClient.call(BROWSE, "drillDown", ctx, "books", null).get("childList").get("items");
    List<String> nodes = values(books, "nodeId");
    // Node ids in the list are the asset URI followed by "_IN_LIST_allBooks".
    assertFalse(nodes.toString(), nodes.contains("atgasset:/SampleRepository/book/bk2_IN_LIST_allBooks"));
    assertTrue(books.get(nodes.indexOf("atgasset:/SampleRepository/ebook/bk3_IN_LIST_allBooks")).get("readOnly").asBoolean());

    // A book of a read-only site opens in the editor, but locked.
    assertTrue(mClient.call(EDITOR, "getAsset", "sites1", "atgasset:/SampleRepository/ebook/bk3")
        .get("assetEditorState").get("asset").get("locked").asBoolean());
    // A book of a site the user cannot see is refused with an error state and no editor state.
    JsonNode refused = mClient.call(EDITOR, "getAsset", "sites2", "atgasset:/SampleRepository/book/bk2");
    assertTrue(refused.get("assetEditorState").isNull());
    assertEquals("This asset cannot be shown in the asset manager.",
        refused.get("errorState").get("generalMessages").get(0).asText());
  }

  @Test
  public void theSitesTabOfABookSavesItsSitesIntoItsSiteMemberships() throws Exception {
    mClient.openAssetManager();
    // The book is added in one editor context and the site added in another, both fixed ids.
    String book = add("sites3", REPOSITORY, "book", "title", "Zeta on sale");
    try {
      JsonNode saved = addSite("sites4", book, "atgasset:/SiteRepository/siteConfiguration/northStore");
      // The whole answer is the failure message, so an error state shows in the test output.
      assertTrue(saved.toString(), saved.get("errorState").isNull());

      JsonNode general = mClient.call(EDITOR, "getAsset", "sites5", book).get("assetEditorState").get("currentAssetView");
      // The save also fills the general tab's siteIds with the site's id, the last segment of its
      // URI.
      assertEquals("northStore", AssetEditorServiceTest.property(general, "siteIds").get("value").get(0).get("value").asText());
      JsonNode sites = mClient.call(EDITOR, "getAssetViewState", "sites5", 1).get("assetViewState");
      assertEquals(List.of("atgasset:/SiteRepository/siteConfiguration/northStore"),
          values(AssetEditorServiceTest.property(sites, "sites").get("value"), "uri"));
    }
    finally {
      // Runs even when an assertion fails, so the book never stays behind.
      mClient.call(OPERATIONS, "deleteItem", book);
    }
  }

  @Test
  public void givesThePublishingStateOfAnUnversionedAssetManager() throws Exception {
    mClient.openAssetManager();
    JsonNode state = mClient.call("/atg/remote/assetmanager/epub/service/PublishingService", "getPublishingState");
    assertTrue(state.get("projectEditable").asBoolean());
  }

  @Test
  public void formatsPartialURLsByTypeAndProperty() throws Exception {
    mClient.openAssetManager();
    // The book type's coverImage property has a URL prefix.
    assertEquals("/AssetManager/images/covers/c.png",
        mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "book", "coverImage").asText());
    // a sub-type inherits the prefix of its type
    assertEquals("/AssetManager/images/covers/c.png",
        mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "ebook", "coverImage").asText());
    // A type with no prefix rule, or no property given, leaves the value unchanged.
    assertEquals("c.png", mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "author", "coverImage").asText());
    assertEquals("c.png", mClient.call(SERVICE, "formatPartialURL", "c.png", "SampleRepository", "book", null).asText());
  }

  @Test
  public void anEbookShowsTheIconOfItsFormat() throws Exception {
    String ctx = openAssetManagerAndBrowse();
    String pdf = "/AssetManager/images/icon_ebook_pdf.gif";
    // The e-book found by "Sower" and the e-book bk3 in the editor both show the PDF icon.
    assertEquals(pdf, findBooks(ctx, "Sower").get(0).get("icon").asText());
    assertEquals(pdf, editorAsset(ctx, "atgasset:/SampleRepository/ebook/bk3").get("smallImageURL").asText());
    // a new e-book has the default format
    JsonNode epub = mClient.call(EDITOR, "createAsset", ctx, REPOSITORY, "ebook").get("assetEditorState").get("asset");
    assertEquals("/AssetManager/images/icon_ebook_epub.gif", epub.get("smallImageURL").asText());
  }

  @Test
  public void aBookWithACoverOfAnImageTypeShowsItsPreviewImage() throws Exception {
    String ctx = openAssetManagerAndBrowse();
    String cover = "/AssetManager/images/covers/dispossessed.png";
    // bk1's cover is a png, bk2's an svg, which is not among the image types of the preview
    for (Map<String, JsonNode> previews : List.of(
        previews(mClient.call(BROWSE, "drillDown", ctx, "books", null).get("childList").get("items"), "assetURI"),
        previews(findBooks(ctx, "Dispossessed,Player"), "uri"))) {
      // Checked alike in the browse list and in the find results.
      assertEquals(cover, previews.get("atgasset:/SampleRepository/book/bk1").asText());
      assertTrue(previews.get("atgasset:/SampleRepository/book/bk2").isNull());
    }
    assertEquals(cover, editorAsset(ctx, "atgasset:/SampleRepository/book/bk1").get("previewImageURL").asText());
    assertTrue(editorAsset(ctx, "atgasset:/SampleRepository/book/bk2").get("previewImageURL").isNull());
  }

  // ---- rules

  @Test
  public void aSiteCreatedDuringTheSessionCountsInTheUsersSiteAccess() throws Exception {
    mClient.openAssetManager();
    mClient.call(EDITOR, "getAsset", "sites6", "atgasset:/SampleRepository/book/bk1");
    // The site is created through the editor in the multisite SiteRepository, with only its name
    // set.
    String site = add("sites7", "/atg/multisite/SiteRepository", "siteConfiguration", "name", "Zeta Pop-up");
    String book = add("sites8", REPOSITORY, "book", "title", "Zeta pop-up book");
    try {
      addSite("sites8", book, site);
      // A null error state means the editor opened the book, so the site made in this session
      // counts as one the user may access.
      assertTrue(mClient.call(EDITOR, "getAsset", "sites9", book).get("errorState").isNull());
    }
    finally {
      // The book is deleted before the site it refers to.
      mClient.call(OPERATIONS, "deleteItem", book);
      mClient.call(OPERATIONS, "deleteItem", site);
    }
  }
}
