/*
 * Tests the asset editor service; each editor session is identified by a view UID string, mostly a
 * random one from uid(), and the service keeps the opened or transient asset of each UID between
 * calls. Items are created with createAsset followed by addAsset in the same UID, their URIs
 * recorded by created() and deleted by the @After method. updates() builds the general-tab update
 * list that addAsset and updateAsset take, and open() reads a view back through a fresh UID, so
 * checks see saved values and not edits still pending in a test's editor. property() and
 * category() find a property state by name among a view's categories; updates and property are
 * public static and also used by the common test.
 */
package atg.remote.assetmanager.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The asset editor: opening, reading tabs, creating, saving each kind of property, validation, reverse properties, upload. */
public class AssetEditorServiceTest {
  private static final String AES = "/atg/remote/assetmanager/editor/service/AssetEditorService";
  private static final String REPOSITORY = "/atg/remote/assetmanager/sample/SampleRepository";
  private static final String OPERATIONS = "/atg/remote/assetmanager/operations/service/RepositoryOperationService";
  private static final String UPDATE_CLASS = "atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate";

  /**
   * Set anew before each test by openAssetManager.
   */
  private HostClient mClient;
  /**
   * URIs in creation order, filled only by created().
   */
  private final List<String> mCreated = new ArrayList<>();

  @Before
  public void openAssetManager() throws Exception {
    // openAssetManager returns the client itself, so one line builds and signs it in.
    mClient = new HostClient().openAssetManager();
  }

  /** The items made here are removed again, so lists that page the sample items still show them first. */
  @After
  public void removeCreatedItems() throws Exception {
    // Newest first, so a book made after an author it refers to is removed before that author.
    for (int i = mCreated.size() - 1; i >= 0; i--)
      mClient.call(OPERATIONS, "deleteItem", mCreated.get(i));
  }

  /** The asset URI of an addAsset answer, remembered for removal. */
  private String created(JsonNode pAdded) {
    // An answer whose editor state is null fails here, before anything is recorded for removal.
    String uri = pAdded.get("assetEditorState").get("asset").get("assetURI").asText();
    mCreated.add(uri);
    return uri;
  }

  // ---- jobs

  @Test
  public void opensAnAssetWithItsTabAndPropertyStates() throws Exception {
    // A fresh UID gives an editor with nothing open yet.
    JsonNode state = mClient.call(AES, "getAsset", uid(), "atgasset:/SampleRepository/book/bk1");
    assertTrue(state.get("errorState").isNull());
    JsonNode editor = state.get("assetEditorState");
    JsonNode asset = editor.get("asset");
    assertEquals("bk1", asset.get("id").asText());
    assertEquals("The Dispossessed Sea", asset.get("displayName").asText());
    assertEquals("Book", asset.get("typeDisplayName").asText());
    assertFalse(asset.get("transient").asBoolean());
    assertEquals("General", editor.get("viewDisplayNames").get(0).asText());

    JsonNode view = editor.get("currentAssetView");
    assertEquals("general", view.get("id").asText());
    assertEquals("Basics", category(view, "title").asText());
    JsonNode title = property(view, "title");
    assertEquals("The Dispossessed Sea", title.get("value").asText());
    assertTrue(title.get("descriptor").get("required").asBoolean());
    assertEquals(387, property(view, "pages").get("value").asInt());
    assertEquals("atgasset:/SampleRepository/author/au1", property(view, "author").get("value").asText());
    assertEquals("Author", property(view, "author").get("descriptor").get("itemTypeDisplayName").asText());
    JsonNode status = property(view, "status");
    assertEquals("published", status.get("value").asText());
    // Only checks that "retired" appears somewhere in the enumerated values' JSON text.
    assertTrue(status.get("descriptor").get("enumeratedValues").toString().contains("retired"));
    JsonNode keywords = property(view, "keywords").get("value");
    assertEquals("anarchy", keywords.get(0).get("value").asText());
    assertEquals("physics", keywords.get(1).get("value").asText());
  }

  @Test
  public void readsATabOfTheOpenAsset() throws Exception {
    String uid = uid();
    mClient.call(AES, "getAsset", uid, "atgasset:/SampleRepository/book/bk2");
    // Tab index 0 is the "general" tab.
    JsonNode view = mClient.call(AES, "getAssetViewState", uid, 0).get("assetViewState");
    assertEquals("general", view.get("id").asText());
    assertEquals("Player of Games", property(view, "title").get("value").asText());
    assertEquals(2, property(view, "coAuthors").get("value").size());
  }

  @Test
  public void createsANewAssetAndAddsIt() throws Exception {
    String uid = uid();
    JsonNode created = mClient.call(AES, "createAsset", uid, REPOSITORY, "book");
    JsonNode asset = created.get("assetEditorState").get("asset");
    // The created asset is transient until addAsset; a new book's status starts as "draft".
    assertTrue(asset.get("transient").asBoolean());
    assertEquals("draft", property(created.get("assetEditorState").get("currentAssetView"), "status").get("value").asText());

    // All values are sent as strings; "120" reads back as the integer 120.
    JsonNode added = mClient.call(AES, "addAsset", uid, updates(
        "title", "Zeta new book", "pages", "120", "author", "atgasset:/SampleRepository/author/au2"));
    assertTrue(added.get("errorState").isNull());
    assertEquals("Zeta new book was created.", added.get("successState").get("generalMessages").get(0).asText());
    String uri = created(added);
    assertFalse(added.get("assetEditorState").get("asset").get("transient").asBoolean());

    JsonNode view = open(uri);
    assertEquals("Zeta new book", property(view, "title").get("value").asText());
    assertEquals(120, property(view, "pages").get("value").asInt());
    assertEquals("atgasset:/SampleRepository/author/au2", property(view, "author").get("value").asText());
  }

  @Test
  public void savesPropertiesOfEachKind() throws Exception {
    String uri = createBook("Zeta kinds");
    String uid = uid();
    mClient.call(AES, "getAsset", uid, uri);
    // The date goes in as "2020-01-02 15:04:00" and reads back formatted as "2020-01-02 3:04 PM".
    JsonNode saved = mClient.call(AES, "updateAsset", uid, updates(
        "title", "Zeta kinds saved", "pages", "42", "price", "7.25", "status", "retired", "inPrint", "false",
        "published", "2020-01-02 15:04:00", "author", "atgasset:/SampleRepository/author/au3"));
    assertTrue(saved.get("errorState").isNull());
    assertEquals("Zeta kinds saved was saved.", saved.get("successState").get("generalMessages").get(0).asText());
    // Only checks that the refresh info mentions the price property.
    assertTrue(saved.get("assetEditorState").get("refreshInfo").toString().contains("\"price\""));

    JsonNode view = open(uri);
    assertEquals("Zeta kinds saved", property(view, "title").get("value").asText());
    assertEquals(42, property(view, "pages").get("value").asInt());
    assertEquals("7.25", property(view, "price").get("value").asText());
    assertEquals("retired", property(view, "status").get("value").asText());
    assertFalse(property(view, "inPrint").get("value").asBoolean());
    assertEquals("2020-01-02 3:04 PM", property(view, "published").get("value").asText());
    assertEquals("atgasset:/SampleRepository/author/au3", property(view, "author").get("value").asText());

    // an empty value clears the property
    mClient.call(AES, "updateAsset", uid, updates("author", null, "pages", ""));
    view = open(uri);
    assertTrue(property(view, "author").get("value").isNull());
    assertTrue(property(view, "pages").get("value").isNull());
  }

  @Test
  public void editsCollectionsOfValuesAndOfItemsAndSavesThem() throws Exception {
    String uri = createBook("Zeta collections");
    String uid = uid();
    mClient.call(AES, "getAsset", uid, uri);
    // alpha goes in at position 0 and beta at 1; after the reorder call the saved order is beta
    // then alpha, as checked below.
    mClient.call(AES, "addCollectionPropertyValue", uid, "keywords", 0, null, "alpha", false, 0, 10);
    JsonNode added = mClient.call(AES, "addCollectionPropertyValue", uid, "keywords", 1, null, "beta", false, 0, 10);
    assertEquals(2, added.get("collectionItems").size());
    mClient.call(AES, "reorderCollectionPropertyValues", uid, "keywords", "1:0", 0, 10);
    mClient.call(AES, "addCollectionPropertyValue", uid, "coAuthors", 0, null,
        "atgasset:/SampleRepository/author/au1", false, 0, 10);
    // nothing is written before the save
    assertTrue(property(open(uri), "keywords").get("value").isNull());

    // Null values make the save take the collection edits staged in this editor.
    JsonNode saved = mClient.call(AES, "updateAsset", uid, updates("keywords", null, "coAuthors", null));
    assertTrue(saved.get("errorState").isNull());
    JsonNode view = open(uri);
    JsonNode keywords = property(view, "keywords").get("value");
    assertEquals(2, keywords.size());
    assertEquals("beta", keywords.get(0).get("value").asText());
    assertEquals("alpha", keywords.get(1).get("value").asText());
    JsonNode coAuthors = property(view, "coAuthors").get("value");
    assertEquals(1, coAuthors.size());
    assertEquals("atgasset:/SampleRepository/author/au1", coAuthors.get(0).get("uri").asText());
  }

  @Test
  public void reverseSinglePropertyKeepsTheBookIdOnTheAuthor() throws Exception {
    String author = createAuthor("Zeta Reverse Single");
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "book");
    JsonNode added = mClient.call(AES, "addAsset", uid, updates("title", "Zeta edited and reviewed",
        "editedBy", author, "reviewer", author));
    assertTrue(added.toString(), added.get("errorState").isNull());
    created(added);
    // The author's reverse properties hold the book's item id, not its URI.
    String bookId = added.get("assetEditorState").get("asset").get("id").asText();

    JsonNode view = open(author);
    // a String-collection reverse property and a single String one
    assertEquals(bookId, property(view, "editedBookIds").get("value").get(0).get("value").asText());
    assertEquals(bookId, property(view, "reviewedBookId").get("value").asText());

    // a cleared value removes the id again
    JsonNode cleared = mClient.call(AES, "updateAsset", uid, updates("reviewer", null));
    assertTrue(cleared.get("errorState").isNull());
    assertTrue(property(open(author), "reviewedBookId").get("value").isNull());
  }

  @Test
  public void aChangedReverseSingleReferenceLeavesTheOldItemAndAnEmptyOneClearsWithoutError() throws Exception {
    String first = createAuthor("Zeta First Editor");
    String second = createAuthor("Zeta Second Editor");
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "book");
    JsonNode added = mClient.call(AES, "addAsset", uid, updates("title", "Zeta moved edit", "editedBy", first));
    String book = created(added);
    String bookId = added.get("assetEditorState").get("asset").get("id").asText();

    JsonNode moved = mClient.call(AES, "updateAsset", uid, updates("editedBy", second));
    assertTrue(moved.get("errorState").isNull());
    // Moving the editor leaves the first author's id list empty and puts the id on the second.
    assertEquals(0, property(open(first), "editedBookIds").get("value").size());
    assertEquals(bookId, property(open(second), "editedBookIds").get("value").get(0).get("value").asText());

    // the reviewer is empty already; the other property of the same save is written
    JsonNode saved = mClient.call(AES, "updateAsset", uid, updates("reviewer", null, "title", "Zeta moved edit 2"));
    assertTrue(saved.toString(), saved.get("errorState").isNull());
    assertEquals("Zeta moved edit 2", property(open(book), "title").get("value").asText());
  }

  @Test
  public void reverseCollectionPropertySavesIntoTheReferencedItems() throws Exception {
    String author = createAuthor("Zeta Reverse Collection");
    String book = createBook("Zeta co-authored");
    String uid = uid();
    mClient.call(AES, "getAsset", uid, author);
    // Staged on the author's side; the save below writes it into the book's coAuthors.
    mClient.call(AES, "addCollectionPropertyValue", uid, "coAuthored", 0, null, book, false, 0, 10);
    JsonNode saved = mClient.call(AES, "updateAsset", uid, updates("coAuthored", null));
    assertTrue(saved.get("errorState").isNull());
    // the author's side reads the books whose coAuthors hold it: in the answer and when read back
    assertEquals(book, property(saved.get("assetEditorState").get("currentAssetView"), "coAuthored").get("value").get(0)
        .get("uri").asText());
    assertEquals(book, property(open(author), "coAuthored").get("value").get(0).get("uri").asText());

    JsonNode coAuthors = property(open(book), "coAuthors").get("value");
    assertEquals(1, coAuthors.size());
    assertEquals(author, coAuthors.get(0).get("uri").asText());
  }

  @Test
  public void aNewAssetLinkedBackIntoASetPropertyIsCreatedWithTheParentInIt() throws Exception {
    String author = createAuthor("Zeta Linked Co-author");
    String uid = uid();
    // Creates a transient book in this UID, linked into the author's coAuthors; the addAsset below
    // in the same UID persists it.
    JsonNode created = mClient.call(AES, "createAssetAndLink", uid, REPOSITORY, "book", author, "coAuthors", true);
    assertTrue(created.toString(), created.get("errorState").isNull());
    String book = created(mClient.call(AES, "addAsset", uid, updates("title", "Zeta linked book")));

    JsonNode coAuthors = property(open(book), "coAuthors").get("value");
    assertEquals(1, coAuthors.size());
    assertEquals(author, coAuthors.get(0).get("uri").asText());
  }

  @Test
  public void anArticlesPathFollowsItsNameAndFolderAndItsLengthItsBody() throws Exception {
    String news = "atgasset:/SampleRepository/folder/fo1";
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "article");
    String article = created(mClient.call(AES, "addAsset", uid,
        updates("fileName", "first.txt", "folder", news, "body", "Hello there")));
    // The path is the folder's path plus the file name, "/news/first.txt"; the length is the
    // body's 11 characters of "Hello there".
    assertEquals("/news/first.txt", property(open(article), "path").get("value").asText());
    assertEquals(11, property(open(article), "length").get("value").asLong());
    mClient.call(AES, "getAsset", uid, article);
    JsonNode renamed = mClient.call(AES, "updateAsset", uid, updates("fileName", "zeta.txt"));
    assertTrue(renamed.get("errorState").isNull());
    assertEquals("/news/zeta.txt", property(open(article), "path").get("value").asText());

    // moved out of its folder into another by the move operation
    Map<String, Object> operation = new LinkedHashMap<>();
    operation.put("subjectAssetURIs", List.of(article));
    operation.put("objectAssetURIs", List.of("atgasset:/SampleRepository/folder/fo3"));
    operation.put("parentAssetURI", news);
    mClient.call(OPERATIONS, "moveItems", operation);
    assertEquals("/archive/zeta.txt", property(open(article), "path").get("value").asText());

    mClient.call(AES, "updateAsset", uid, updates("body", "Four"));
    // The body "Four" gives a length of 4.
    assertEquals(4, property(open(article), "length").get("value").asLong());
  }

  @Test
  public void uploadsAFileIntoABinaryProperty() throws Exception {
    // Fixed UIDs here: u1 creates the author, u2 edits it and takes the upload, u3 reads it back.
    String author = mClient.call(AES, "createAsset", "u1", REPOSITORY, "author").get("assetEditorState").get("asset")
        .get("assetURI").asText();
    created(mClient.call(AES, "addAsset", "u1", updates("name", "Zeta Portrait Sitter")));
    mClient.call(AES, "getAsset", "u2", author);
    // The upload names u2 as its view, so u2 must have the author open first; the answer is the
    // HTTP status.
    assertEquals(200, mClient.upload("/editor/upload?viewUID=u2&propertyName=portrait&uploadSessionId=none",
        "portrait.png", "image/png", "PICTURE-BYTES"));
    // The uploaded bytes come back Base64-encoded.
    String uploaded = mClient.call(AES, "getUploadedBinaryData", "u2", "portrait").asText();
    assertEquals("PICTURE-BYTES", new String(Base64.getDecoder().decode(uploaded), StandardCharsets.UTF_8));

    // Saving the portrait with the uploaded file's name writes the uploaded bytes into the
    // property.
    JsonNode saved = mClient.call(AES, "updateAsset", "u2", updates("portrait", "portrait.png"));
    assertTrue(saved.get("errorState").isNull());
    JsonNode view = mClient.call(AES, "getAsset", "u3", author).get("assetEditorState").get("currentAssetView");
    assertEquals("PICTURE-BYTES",
        new String(Base64.getDecoder().decode(property(view, "portrait").get("value").asText()), StandardCharsets.UTF_8));
  }

  @Test
  public void aBookShowsTheFullNameOfTheUserWhoCreatedIt() throws Exception {
    // createdBy shows the full name of the signed-in user rather than a login.
    assertEquals("Ada Admin", property(open(createBook("Zeta created by")), "createdBy").get("value").asText());
  }

  // ---- rules and error paths

  @Test
  public void aNewUserWithoutAPasswordIsNotAdded() throws Exception {
    String uid = uid();
    mClient.call(AES, "createAsset", uid, "/atg/userprofiling/ProfileAdapterRepository", "user");
    // An empty password refuses the new user with a general message and no editor state.
    JsonNode rejected = mClient.call(AES, "addAsset", uid, updates("login", "zeta", "password", ""));
    assertTrue(rejected.get("assetEditorState").isNull());
    assertEquals("Password should be set for a new user",
        rejected.get("errorState").get("generalMessages").get(0).asText());
  }

  @Test
  public void invalidValuesAreReportedPerPropertyAndNothingIsSaved() throws Exception {
    String uri = createBook("Zeta validated");
    String uid = uid();
    mClient.call(AES, "getAsset", uid, uri);
    // The title fails as required and pages as not an Integer; price "1.5" gets no message, yet is
    // not saved either, since the whole save is refused.
    JsonNode rejected = mClient.call(AES, "updateAsset", uid, updates("title", "", "pages", "many", "price", "1.5"));
    assertTrue(rejected.get("assetEditorState").isNull());
    JsonNode errors = rejected.get("errorState").get("specificMessages");
    assertEquals("A value is required.", errors.get("title").asText());
    assertEquals("The value is not a valid Integer.", errors.get("pages").asText());
    assertFalse(errors.has("price"));
    JsonNode view = open(uri);
    assertEquals("Zeta validated", property(view, "title").get("value").asText());
    assertTrue(property(view, "price").get("value").isNull());

    // the errors of one call do not stay with the editor: the next valid save goes through
    JsonNode saved = mClient.call(AES, "updateAsset", uid, updates("pages", "12"));
    assertTrue(saved.get("errorState").isNull());
    assertEquals(12, property(open(uri), "pages").get("value").asInt());
  }

  @Test
  public void aNewAssetWithoutItsRequiredPropertyIsNotAdded() throws Exception {
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "author");
    // born alone leaves the required name empty.
    JsonNode rejected = mClient.call(AES, "addAsset", uid, updates("born", "1950-02-03"));
    assertEquals("A value is required.", rejected.get("errorState").get("specificMessages").get("name").asText());
    // the editor keeps the transient asset, so the corrected call adds it
    JsonNode added = mClient.call(AES, "addAsset", uid, updates("name", "Zeta Late Name"));
    assertTrue(added.get("errorState").isNull());
    created(added);
    assertFalse(added.get("assetEditorState").get("asset").get("transient").asBoolean());
  }

  @Test
  public void anAssetThatCannotBeFoundGivesAnErrorState() throws Exception {
    JsonNode state = mClient.call(AES, "getAsset", uid(), "atgasset:/SampleRepository/book/noSuchBook");
    assertTrue(state.get("assetEditorState").isNull());
    assertEquals("The asset cannot be found.", state.get("errorState").get("generalMessages").get(0).asText());
  }

  @Test
  public void anEmptyUriReopensTheAssetOfTheEditorAndTheTabIsRemembered() throws Exception {
    String uid = uid();
    // An empty URI on a UID with nothing open gives no editor state.
    assertTrue(mClient.call(AES, "getAsset", uid, "").get("assetEditorState").isNull());
    mClient.call(AES, "getAsset", uid, "atgasset:/SampleRepository/author/au2");
    // The tab index set here is what the reopening with an empty URI reports.
    mClient.call(AES, "setAssetViewIndex", uid, 0);
    JsonNode again = mClient.call(AES, "getAsset", uid, "").get("assetEditorState");
    assertEquals("au2", again.get("asset").get("id").asText());
    assertEquals(0, again.get("currentViewIndex").asInt());
  }

  // ---- helpers

  private static String uid() {
    // Random, so no two calls of it share editor state within or across tests.
    return "editor-" + UUID.randomUUID();
  }

  /** The updates of the "general" tab, from name/value pairs. */
  public static List<Object> updates(Object... pNamesAndValues) {
    List<Object> propertyUpdates = new ArrayList<>();
    for (int i = 0; i < pNamesAndValues.length; i += 2) {
      Map<String, Object> update = new LinkedHashMap<>();
      update.put("propertyName", pNamesAndValues[i]);
      update.put("propertyValue", pNamesAndValues[i + 1]);
      propertyUpdates.add(update);
    }
    Map<String, Object> view = new LinkedHashMap<>();
    // Names the update class for the service, with "general" as the tab it applies to.
    view.put("@class", UPDATE_CLASS);
    view.put("id", "general");
    view.put("propertyUpdates", propertyUpdates);
    List<Object> updates = new ArrayList<>();
    updates.add(view);
    return updates;
  }

  private JsonNode open(String pUri) throws Exception {
    // A fresh UID each time, so the view shows what is saved, not what a test's own editor holds
    // unsaved.
    return mClient.call(AES, "getAsset", uid(), pUri).get("assetEditorState").get("currentAssetView");
  }

  private String createBook(String pTitle) throws Exception {
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "book");
    return created(mClient.call(AES, "addAsset", uid, updates("title", pTitle)));
  }

  private String createAuthor(String pName) throws Exception {
    String uid = uid();
    mClient.call(AES, "createAsset", uid, REPOSITORY, "author");
    return created(mClient.call(AES, "addAsset", uid, updates("name", pName)));
  }

  /** The state of a property in a tab's categories. */
  public static JsonNode property(JsonNode pView, String pName) {
    // Returns the first match over all categories in order, and fails the test with the whole view
    // when no property has the name.
    for (JsonNode category : pView.get("propertyCategoryStates"))
      for (JsonNode property : category.get("propertyStates"))
        if (pName.equals(property.get("descriptor").get("propertyName").asText()))
          return property;
    throw new AssertionError("no property " + pName + " in " + pView);
  }

  /**
   * The same search as property, giving the display name of the category that holds the property.
   */
  private static JsonNode category(JsonNode pView, String pProperty) {
    for (JsonNode category : pView.get("propertyCategoryStates"))
      for (JsonNode property : category.get("propertyStates"))
        if (pProperty.equals(property.get("descriptor").get("propertyName").asText()))
          return category.get("displayName");
    throw new AssertionError("no property " + pProperty);
  }
}
