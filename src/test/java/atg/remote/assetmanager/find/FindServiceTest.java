/*
 * Tests the asset manager's find service over HTTP, with each test opening its own find context
 * under a distinct context id and then acting on it. The service keeps each context's state
 * (selected family, type and site filter, sort, advanced criteria) between calls, so a test must
 * open the context before it changes or searches it. openSelector and openFind create the context,
 * search wraps findItems around the argument map that options builds, and criterion adds an
 * advanced criterion and fills it in through the expression editor service. ids, values and
 * strings turn the JSON answers into lists and sets that can be compared.
 */
package atg.remote.assetmanager.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The find pane: its state (families, types, site filters), searches by text, pages, sorting and advanced criteria
 * built in the expression editor. Searches name shipped sample items by title, so items other tests create do not
 * change the answers.
 */
public class FindServiceTest {
  private static final String NAV_FACTORY = "/atg/remote/assetmanager/find/service/FindNavStateFactory";
  private static final String FIND = "/atg/remote/assetmanager/find/service/FindService";
  private static final String EDITOR = "/atg/remote/expreditor/service/ExpressionEditorService";
  private static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Used as defaultQueryText, this text finds exactly the four shipped books bk1 to bk4, as the
   * totalCount of 4 in pagesOfAResultKeepItsTotal shows.
   */
  private static final String SHIPPED_TITLES = "Dispossessed,Player,Excession,Sower";

  /**
   * JUnit builds a new instance for each test, so each test gets its own client and its own mOpen
   * flag.
   */
  private final HostClient mClient = new HostClient();
  /**
   * Set by openSelector and openFind, so that a later openFind in the same test does not open the
   * asset manager a second time.
   */
  private boolean mOpen;

  // ---- jobs

  @Test
  public void opensTheFindPaneWithTheConfiguredFamiliesAndDefaults() throws Exception {
    // A left-panel selector with no asset types; the find pane's state sits under
    // assetNavigators.find.
    JsonNode state = openSelector("left", "launchType_leftPanel", null).get("assetNavigators").get("find");
    assertEquals("atg.remote.assetmanager.find.FindView", state.get("componentClass").asText());
    assertEquals("books", state.get("selectedAssetFamilyId").asText());
    assertEquals("book", state.get("selectedAssetTypeId").asText());
    assertEquals("site_all", state.get("selectedSiteFilterId").asText());
    assertEquals("Enter an ID or a name", state.get("defaultQueryTextPrompt").asText());
    // Compared as a set because the order of the extra columns is not part of the check.
    assertEquals(Set.of("status", "pages"), strings(state.get("resultListConfiguration").get("additionalProperties")));
    JsonNode families = state.get("assetFamilies");
    assertEquals(2, families.size());
    // the book type brings its ebook sub-type along
    assertEquals(List.of("book", REPOSITORY + ":ebook"), values(families.get(0).get("searchableTypes"), "id"));
    assertEquals(List.of("site_all", "site_these"), values(families.get(0).get("siteFilters"), "id"));
    assertEquals("people", families.get(1).get("id").asText());
    assertEquals(List.of("author"), values(families.get(1).get("searchableTypes"), "id"));
  }

  @Test
  public void aPickerOffersOnlyTheFamiliesOfItsSelectableTypes() throws Exception {
    // Limiting the picker to the author type leaves only the people family, and it is preselected.
    JsonNode state = openSelector("pick", "launchType_dialog", REPOSITORY + ":author").get("assetNavigators").get("find");
    assertEquals("people", state.get("selectedAssetFamilyId").asText());
    assertEquals("author", state.get("selectedAssetTypeId").asText());
    assertEquals(List.of("people"), values(state.get("assetFamilies"), "id"));
    // a type that no family lists gives no find at all
    assertTrue(openFind("none", "launchType_dialog", REPOSITORY + ":nosuch", "defaultAssetSelectorDialog").isNull());
  }

  @Test
  public void changingTheSearchableTypeLayersOnlyThatTypesResultColumns() throws Exception {
    openFind("change", "launchType_leftPanel", null, null);
    // The arguments are the context id, the family id and the type id; the answer is the context's
    // new state.
    JsonNode authors = mClient.call(FIND, "changeSearchableType", "change", "people", "author");
    assertEquals("author", authors.get("selectedAssetTypeId").asText());
    // Switching to author leaves no site filter selected, and switching back to books gives
    // site_all again.
    assertTrue(authors.get("selectedSiteFilterId").isNull());
    assertEquals(Set.of("status", "born"), strings(authors.get("resultListConfiguration").get("additionalProperties")));
    // the book columns did not leak into the shared global list, nor the author ones back into books
    JsonNode books = mClient.call(FIND, "changeSearchableType", "change", "books", "book");
    assertEquals(Set.of("status", "pages"), strings(books.get("resultListConfiguration").get("additionalProperties")));
    assertEquals("site_all", books.get("selectedSiteFilterId").asText());
  }

  @Test
  public void theClientsSelectionsAreKeptAndCompletedWithDefaults() throws Exception {
    openFind("update", "launchType_leftPanel", null, null);
    JsonNode state = mClient.call(FIND, "updateFindContext", "update",
        Map.of("selectedAssetFamilyId", "books", "selectedAssetTypeId", "book", "selectedSiteFilterId", "site_these"));
    assertEquals("site_these", state.get("selectedSiteFilterId").asText());
    // Only the family is sent here, so the type is filled in with the people family's single type,
    // author.
    state = mClient.call(FIND, "updateFindContext", "update", Map.of("selectedAssetFamilyId", "people"));
    assertEquals("author", state.get("selectedAssetTypeId").asText());
  }

  @Test
  public void refreshingTheFindRestoresTheDefaultsAndDropsTheCriteria() throws Exception {
    openFind("refresh", "launchType_leftPanel", null, null);
    // The criterion's editor context id is kept so the test can check later that the refresh
    // discarded it.
    String editor = mClient.call(FIND, "addNewAdvancedCriteria", "refresh").get("expressionEditor").get("contextId").asText();
    mClient.call(FIND, "changeSearchableType", "refresh", "people", "author");
    JsonNode state = mClient.call(FIND, "refreshAllFind", "refresh");
    assertEquals("books", state.get("selectedAssetFamilyId").asText());
    assertEquals("book", state.get("selectedAssetTypeId").asText());
    assertEquals("site_all", state.get("selectedSiteFilterId").asText());
    // post is used here to read the raw HTTP status; a 500 shows the editor context no longer
    // exists.
    assertEquals(500, post(EDITOR, "getExpressionState", editor).statusCode());
  }

  @Test
  public void filterTextMatchesNamesAndListedPropertiesDefaultTextMatchesNamesOfSubTypes() throws Exception {
    openFind("text", "launchType_leftPanel", null, null);
    // Filter text alone, with no default query text, narrows the books to bk2.
    assertEquals(List.of("bk2"), ids(search("text", book(), "filterAsYouTypeText", "player of")));
    // the status column is an enumeration: matched by its whole value
    JsonNode retired = search("text", book(), "defaultQueryText", SHIPPED_TITLES, "filterAsYouTypeText", "retired");
    assertEquals(List.of("bk4"), ids(retired));
    // A lower-case name still finds bk3, which is stored as an ebook, the book type's sub-type.
    JsonNode sower = search("text", book(), "defaultQueryText", "sower");
    assertEquals(List.of("bk3"), ids(sower));
    JsonNode item = sower.get("resultItems").get(0);
    assertEquals("ebook", item.get("assetTypeName").asText());
    // The URI is built from the repository name, the item's own type (ebook, not book) and its id.
    assertEquals("atgasset:/SampleRepository/ebook/bk3", item.get("uri").asText());
    assertEquals(345, item.get("additionalProperties").get("pages").asInt());
    assertTrue(item.get("pickable").asBoolean());
  }

  @Test
  public void pagesOfAResultKeepItsTotal() throws Exception {
    openFind("pages", "launchType_leftPanel", null, null);
    // With a page size of 3 over 4 matches, the first page holds three items in the default order,
    // bk4 first, while totalCount and the toolbar's assetCount both stay at 4.
    JsonNode first = search("pages", book(), "defaultQueryText", SHIPPED_TITLES, "pageSize", 3);
    assertEquals(4, first.get("totalCount").asInt());
    assertEquals(4, first.get("toolbarState").get("filterWidgetState").get("assetCount").asInt());
    assertEquals(List.of("bk4", "bk3", "bk2"), ids(first));
    // startingIndex 3 with pageSize 3 leaves only the fourth match, and index echoes the start.
    JsonNode next = mClient.call(FIND, "loadPage", "pages", options(book(), "startingIndex", 3, "pageSize", 3));
    assertEquals(3, next.get("index").asInt());
    assertEquals(4, next.get("totalCount").asInt());
    assertEquals(List.of("bk1"), ids(next));
  }

  @Test
  public void theToolbarSortOrdersTheResults() throws Exception {
    openFind("sort", "launchType_leftPanel", null, null);
    // sortMenu(0, 2) selects option 0 (byName) with direction value 2, which gives bk1 to bk4 in
    // order.
    JsonNode sorted = mClient.call(FIND, "organizeFind", "sort", sortMenu(0, 2),
        options(book(), "defaultQueryText", SHIPPED_TITLES));
    assertEquals(List.of("bk1", "bk2", "bk3", "bk4"), ids(sorted));
    // the sort stays for later searches
    assertEquals(List.of("bk1", "bk2"), ids(search("sort", book(), "defaultQueryText", SHIPPED_TITLES, "pageSize", 2)));
  }

  @Test
  public void advancedCriteriaAreMatchedAllOrAny() throws Exception {
    openFind("criteria", "launchType_leftPanel", null, null);
    // pages greater than 350 leaves bk4 and bk1 among the shipped books.
    criterion("criteria", "pages", "greaterThan", "350");
    assertEquals(List.of("bk4", "bk1"), ids(search("criteria", book(), "defaultQueryText", SHIPPED_TITLES,
        "matchAllCriteria", true)));
    String games = criterion("criteria", "title", "contains", "games");
    // When all criteria must match, no shipped book has both more than 350 pages and "games" in
    // its title; when any may match, bk2 joins through its title.
    assertEquals(List.of(), ids(search("criteria", book(), "defaultQueryText", SHIPPED_TITLES, "matchAllCriteria", true)));
    assertEquals(List.of("bk4", "bk2", "bk1"), ids(search("criteria", book(), "defaultQueryText", SHIPPED_TITLES,
        "matchAllCriteria", false)));
    // a disabled criterion is left out, whether all or any must match
    mClient.call(EDITOR, "setExpressionEnabled", games, mClient.call(EDITOR, "getExpressionState", games).get("identifier").asText(), false);
    assertEquals(List.of("bk4", "bk1"), ids(search("criteria", book(), "defaultQueryText", SHIPPED_TITLES, "matchAllCriteria", true)));
    assertEquals(List.of("bk4", "bk1"), ids(search("criteria", book(), "defaultQueryText", SHIPPED_TITLES, "matchAllCriteria", false)));
  }

  @Test
  public void removingCriteriaDropsTheirConditionsAndEditors() throws Exception {
    openFind("remove", "launchType_leftPanel", null, null);
    String first = criterion("remove", "pages", "greaterThan", "350");
    criterion("remove", "title", "contains", "games");
    // Index 0 is the first criterion added (pages); its editor context is discarded along with it,
    // as the 500 below shows.
    assertTrue(mClient.call(FIND, "removeAdvancedCriteria", "remove", 0).asBoolean());
    assertEquals(500, post(EDITOR, "getExpressionState", first).statusCode());
    assertEquals(List.of("bk2"), ids(search("remove", book(), "defaultQueryText", SHIPPED_TITLES, "matchAllCriteria", true)));
    // Index -1 leaves no criteria in this test: the next search again finds all four books.
    assertTrue(mClient.call(FIND, "removeAdvancedCriteria", "remove", -1).asBoolean());
    assertEquals(4, search("remove", book(), "defaultQueryText", SHIPPED_TITLES).get("totalCount").asInt());
  }

  @Test
  public void aClearedFindContextIsGone() throws Exception {
    openFind("clear", "launchType_leftPanel", null, null);
    mClient.call(FIND, "clearFindContext", "clear");
    // After clearFindContext, findItems on that id fails with status 500, and the body names the
    // missing context.
    HttpResponse<String> response = post(FIND, "findItems", "clear", options(book()));
    assertEquals(500, response.statusCode());
    assertTrue(response.body(), response.body().contains("No find context with the id clear"));
  }

  // ---- faults

  @Test
  public void unknownFamiliesTypesAndContextsAreRefusedWithTheirMessages() throws Exception {
    openFind("bad", "launchType_leftPanel", null, null);
    // The unknown family is refused, and the next search shows the context still searches books.
    assertTrue(post(FIND, "changeSearchableType", "bad", "nofamily", "book").body().contains("Unknown asset family: nofamily"));
    assertEquals(List.of("bk3"), ids(search("bad", book(), "defaultQueryText", "sower"))); // the context keeps its type
    assertTrue(post(FIND, "changeSearchableType", "bad", "books", "notype").body().contains("Unknown asset type: notype"));
    assertTrue(post(FIND, "refreshAllFind", "nosuch").body().contains("No find context with the id nosuch"));
  }

  @Test
  public void anEmptyResultSaysWhetherTheFilterOrTheSearchFoundNothing() throws Exception {
    openFind("empty", "launchType_leftPanel", null, null);
    // Only filter text is given, so the empty result is put down to the filter.
    JsonNode filtered = search("empty", book(), "filterAsYouTypeText", "no-such-words-here");
    assertEquals(0, filtered.get("totalCount").asInt());
    assertEquals("No items match the filter.", filtered.get("noItemsMessage").asText());
    JsonNode unfiltered = search("empty", book(), "defaultQueryText", "no-such-words-here");
    assertEquals("No items found.", unfiltered.get("noItemsMessage").asText());
    // A result with items carries no noItemsMessage.
    assertTrue(search("empty", book(), "defaultQueryText", "sower").get("noItemsMessage").isNull());
  }

  @Test
  public void booksAreFoundOnTheSelectedSitesOrOnAll() throws Exception {
    JsonNode state = openFind("sites", "launchType_leftPanel", null, null);
    assertTrue(state.get("multiSiteSupported").asBoolean());
    // The book type as the pane describes it, converted to a Map and sent whole as the assetType,
    // site flags included.
    JsonNode book = state.get("assetFamilies").get(0).get("searchableTypes").get(0);
    assertTrue(book.get("siteFilteringEnabled").asBoolean());
    Map<String, Object> type = MAPPER.convertValue(book, Map.class);
    // bk4 belongs to no site; bk2 and bk3 to the South Store and the Outlet
    assertEquals(List.of("bk4", "bk1"), ids(search("sites", type, "defaultQueryText", SHIPPED_TITLES,
        "siteFilterType", "site_these", "selectedSites", List.of(Map.of("repositoryId", "northStore")))));
    assertEquals(4, search("sites", type, "defaultQueryText", SHIPPED_TITLES, "siteFilterType", "site_all")
        .get("totalCount").asInt());
  }

  @Test
  public void anUnfinishedCriterionMatchesNothingButDoesNotHideTheOtherConditions() throws Exception {
    openFind("unfinished", "launchType_leftPanel", null, null);
    // The criterion row is added but never filled in.
    mClient.call(FIND, "addNewAdvancedCriteria", "unfinished");
    // An unfilled criterion that must match makes the result empty.
    assertEquals(0, search("unfinished", book(), "matchAllCriteria", true).get("totalCount").asInt());
    // Filter text still finds bk1 while the unfinished criterion is present.
    assertEquals(List.of("bk1"), ids(search("unfinished", book(), "filterAsYouTypeText", "dispossessed")));
  }

  // ---- helpers

  /** Opens an asset selector (the left pane or a picker dialog) as the client does. */
  private JsonNode openSelector(String pContextId, String pLaunchType, String pAssetType) throws Exception {
    // Unlike openFind, this always opens the asset manager.
    mClient.openAssetManager();
    mOpen = true;
    Map<String, Object> config = new LinkedHashMap<>();
    config.put("multiSelect", false);
    // A null assetTypes stands for no restriction; a given type becomes a one-item list.
    config.put("assetTypes", pAssetType == null ? null : List.of(pAssetType));
    return mClient.call("/atg/remote/assetmanager/selector/service/AssetSelectorService", "initializeAssetSelector",
        config, Map.of("contextId", pContextId, "type", pLaunchType));
  }

  /** Opens the find pane as the asset selector does, through the pane's state factory. */
  private JsonNode openFind(String pContextId, String pLaunchType, String pSelectableType, String pDialog)
      throws Exception {
    if (!mOpen)
      mClient.openAssetManager();
    mOpen = true;
    Map<String, Object> config = new LinkedHashMap<>();
    config.put("multiSelect", false);
    config.put("dialogConfigId", pDialog);
    Map<String, Object> selector = new LinkedHashMap<>();
    selector.put("config", config);
    selector.put("context", Map.of("contextId", pContextId, "type", pLaunchType));
    selector.put("selectableTypes", pSelectableType == null ? null : List.of(pSelectableType));
    // The toolbar configuration path is passed as the second argument, next to the selector
    // description.
    return mClient.call(NAV_FACTORY, "getAssetNavigatorState", selector,
        Map.of("configurationPath", "/atg/remote/assetmanager/toolbar/ToolbarManager"));
  }

  /**
   * The book type as findItems expects it, identified by repository name, repository path and item
   * type.
   */
  private static Map<String, Object> book() {
    return Map.of("repositoryName", "SampleRepository", "repositoryPath", REPOSITORY, "repositoryItemType", "book",
        "id", "book");
  }

  /**
   * Builds findItems options from the type, a startingIndex of 0, a pageSize of 50 and then
   * key/value pairs that override them; for example options(book(), "pageSize", 3) gives
   * assetType, startingIndex 0 and pageSize 3. An odd number of extra arguments throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Map<String, Object> options(Map<String, Object> pType, Object... pOptions) {
    Map<String, Object> options = new LinkedHashMap<>();
    options.put("assetType", pType);
    options.put("startingIndex", 0);
    options.put("pageSize", 50);
    for (int i = 0; i < pOptions.length; i += 2)
      options.put((String) pOptions[i], pOptions[i + 1]);
    return options;
  }

  private JsonNode search(String pContextId, Map<String, Object> pType, Object... pOptions) throws Exception {
    return mClient.call(FIND, "findItems", pContextId, options(pType, pOptions));
  }

  /**
   * The toolbar's sort state with two options: index 0 sorts by name and index 1 by repository id.
   */
  private static Map<String, Object> sortMenu(int pIndex, int pDirection) {
    List<Map<String, Object>> sorts = List.of(Map.of("id", "byName", "data", "__DISPLAYNAME__"),
        Map.of("id", "byId", "data", "__REPOSITORYID__"));
    return Map.of("sortOptionsState",
        Map.of("currentSortIndex", pIndex, "currentSortDirection", pDirection, "sortOptionStates", sorts));
  }

  /** Adds a criterion row and fills it in the expression editor as the client does; gives the editor's id. */
  private String criterion(String pContextId, String pProperty, String pOperator, String pValue) throws Exception {
    String editor = mClient.call(FIND, "addNewAdvancedCriteria", pContextId).get("expressionEditor").get("contextId")
        .asText();
    // The new expression's elements are, in order, the property choice, the operator choice and
    // the value.
    JsonNode elements = mClient.call(EDITOR, "getExpressionState", editor).get("elements");
    choose(editor, elements.get(0), pProperty);
    choose(editor, elements.get(1), pOperator);
    mClient.call(EDITOR, "setExpressionValue", editor, elements.get(2).get("identifier").asText(), pValue);
    return editor;
  }

  private void choose(String pEditor, JsonNode pChoice, String pValue) throws Exception {
    // Chooses pValue in a choice element by its position among the terminals that the terminal
    // editor offers for the element's first child.
    String chosen = pChoice.get("elements").get(0).get("identifier").asText();
    JsonNode terminals = mClient.call(EDITOR, "getTerminalEditor", pEditor, chosen)
        .get("expression").get("terminalChoice").get("terminals");
    int index = values(terminals, "value").indexOf(pValue);
    // The assertion message is the wanted value, so a run fails by naming a value the editor does
    // not offer.
    assertTrue(pValue, index >= 0);
    mClient.call(EDITOR, "chooseAlternative", pEditor, pChoice.get("identifier").asText(), index);
  }

  /**
   * Sends the arguments as a JSON array to /remote plus the component path plus the method, and
   * returns the raw response so a test can check error statuses and bodies.
   */
  private HttpResponse<String> post(String pComponent, String pMethod, Object... pArguments) throws Exception {
    return mClient.post("/remote" + pComponent + "/" + pMethod, MAPPER.writeValueAsString(pArguments));
  }

  private static List<String> ids(JsonNode pPage) {
    // Fails with the whole page as the message if the service reported an error.
    assertFalse(pPage.toString(), pPage.get("errorOccurred").asBoolean());
    JsonNode items = pPage.get("resultItems");
    // A missing or null resultItems counts as an empty page.
    return items == null || items.isNull() ? List.of() : values(items, "id");
  }

  /**
   * Reads one field from each element of a JSON array, keeping the array's order.
   */
  private static List<String> values(JsonNode pArray, String pField) {
    List<String> values = new ArrayList<>();
    for (JsonNode node : pArray)
      values.add(node.get(pField).asText());
    return values;
  }

  /**
   * Collects the text of each element into a set, so order and duplicates are ignored.
   */
  private static Set<String> strings(JsonNode pArray) {
    Set<String> strings = new HashSet<>();
    for (JsonNode node : pArray)
      strings.add(node.asText());
    return strings;
  }
}
