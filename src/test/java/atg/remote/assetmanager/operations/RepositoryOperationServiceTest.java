/*
 * Tests RepositoryOperationService by sending invocation maps of subject URIs, object URIs and a
 * parent URI, then checking the returned messages and the per-URI change details under
 * refreshInfo. created records every asset an operation makes in mCreated. The @After method
 * deletes the books among them first and then the authors, including each book's author copy, but
 * never the shipped au1 to au3. authorOf reads a book's author through the asset editor, and
 * displayName reads an asset's name from its unlink path under au1.
 */
package atg.remote.assetmanager.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Duplicate, delete (with its confirmation and the delete-when-empty rule), link, move and unlink. */
public class RepositoryOperationServiceTest {
  private static final String OPERATIONS = "/atg/remote/assetmanager/operations/service/RepositoryOperationService";
  private static final String SAMPLE = "atgasset:/SampleRepository/";

  /**
   * Opened in the constructor; JUnit builds a new instance, and so a new session, for each test.
   */
  private final HostClient mClient;
  /** The assets a test made: deleted after it, so the sample repository holds its shipped items again. */
  private final List<String> mCreated = new ArrayList<>();

  public RepositoryOperationServiceTest() throws Exception {
    mClient = new HostClient().openAssetManager();
  }

  private static Map<String, Object> invocation(List<String> pSubjects, List<String> pObjects, String pParent) {
    // Null subjects, objects or parent are still put into the map, so the request carries each
    // key.
    Map<String, Object> state = new LinkedHashMap<>();
    state.put("subjectAssetURIs", pSubjects);
    state.put("objectAssetURIs", pObjects);
    state.put("parentAssetURI", pParent);
    return state;
  }

  private JsonNode call(String pMethod, List<String> pSubjects, List<String> pObjects, String pParent) throws Exception {
    return mClient.call(OPERATIONS, pMethod, invocation(pSubjects, pObjects, pParent));
  }

  private static List<String> messages(JsonNode pResult) {
    List<String> messages = new ArrayList<>();
    for (JsonNode message : pResult.get("messages"))
      messages.add(message.get("message").asText());
    return messages;
  }

  /** The URIs of the assets an operation created. */
  private List<String> created(JsonNode pResult) {
    List<String> uris = new ArrayList<>();
    // The change map is keyed by asset URI; only entries flagged isCreated are kept.
    for (Iterator<Map.Entry<String, JsonNode>> it = pResult.get("refreshInfo").get("assetChangeDetailsMap").fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> entry = it.next();
      if (entry.getValue().get("isCreated").asBoolean())
        uris.add(entry.getKey());
    }
    // Recorded here so that every created asset is removed after the test, whichever operation
    // made it.
    mCreated.addAll(uris);
    return uris;
  }

  private String duplicate(String pUri) throws Exception {
    // Duplicating a single asset creates one asset, and its URI is returned.
    return created(call("duplicateItems", Arrays.asList(pUri), null, null)).get(0);
  }

  /** The display name of an asset, read as the unlink preview shows it under a parent (the path's last step). */
  private String displayName(String pUri) throws Exception {
    JsonNode paths = call("getUnlinkPaths", Arrays.asList(pUri), null, SAMPLE + "author/au1");
    String path = paths.get(0).asText();
    // The name is the text after the last '/' of the first path; for example a path ending in
    // "/Octavia Lane" gives "Octavia Lane".
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Test
  public void duplicatesGetNumberedCopyNames() throws Exception {
    // The same author listed twice is duplicated twice.
    JsonNode result = call("duplicateItems", Arrays.asList(SAMPLE + "author/au3", SAMPLE + "author/au3"), null, null);
    assertEquals(Arrays.asList("2 asset(s) duplicated."), messages(result));
    List<String> copies = created(result);
    assertEquals(2, copies.size());
    List<String> names = new ArrayList<>();
    for (String copy : copies)
      names.add(displayName(copy));
    Collections.sort(names);
    // each duplicate's name is unique: later copies count up, whatever copies exist already
    assertTrue(names.toString(), names.get(0).matches("Copy (\\d+ )?of Octavia Lane"));
    assertTrue(names.toString(), names.get(1).matches("Copy (\\d+ )?of Octavia Lane"));
    assertFalse(names.get(0).equals(names.get(1)));
    assertEquals("Octavia Lane", displayName(SAMPLE + "author/au3"));
  }

  @Test
  public void deletesAnAssetOnceAndThenReportsItGone() throws Exception {
    String copy = duplicate(SAMPLE + "author/au2");
    JsonNode deleted = call("deleteItems", Arrays.asList(copy), null, null);
    assertEquals(Arrays.asList("1 asset(s) deleted."), messages(deleted));
    assertTrue(deleted.get("refreshInfo").get("assetChangeDetailsMap").get(copy).get("isDeleted").asBoolean());
    JsonNode again = call("deleteItems", Arrays.asList(copy), null, null);
    assertEquals(Arrays.asList("1 asset(s) to delete no longer exist."), messages(again));
    assertTrue(again.get("failure").asBoolean());
  }

  @Test
  public void deleteConfirmationCountsByTypeAndWarnsForAuthors() throws Exception {
    JsonNode books = mClient.call(OPERATIONS, "getDeleteConfirmationMessage",
        invocation(Arrays.asList(SAMPLE + "book/bk1", SAMPLE + "book/bk2", SAMPLE + "ebook/bk3"), null, null));
    String message = books.get("confirmationMessage").asText();
    assertTrue(message, message.startsWith("Delete 3 asset(s)?\n"));
    // The "2 Book" line may be the last line, with no newline after it, so both forms are
    // accepted.
    assertTrue(message, message.contains("\n\t2 Book\n") || message.endsWith("\n\t2 Book"));
    assertTrue(message, message.contains("\n\t1 E-book"));
    assertFalse(books.get("userAttentionIsRequired").asBoolean());
    JsonNode withAuthor = mClient.call(OPERATIONS, "getDeleteConfirmationMessage",
        invocation(Arrays.asList(SAMPLE + "book/bk1", SAMPLE + "author/au1"), null, null));
    // Including an author in the deletion asks for the user's attention; books alone do not.
    assertTrue(withAuthor.get("userAttentionIsRequired").asBoolean());
  }

  @Test
  public void aBooksAuthorIsDeletedOnlyWhenItHasNoBooksLeft() throws Exception {
    // a duplicated book gets a copy of its author of its own (deep property of the clone configuration)
    String book = duplicate(SAMPLE + "book/bk4");
    String author = authorOf(book);
    // The book's author is a new author copy, not the shipped one.
    assertTrue(author, author.matches(".*/author/au\\d{4,}"));
    assertEquals("Iain Marsh", displayName(author));
    // The author copy is refused while the book copy still has it as author; deleting the book
    // first lets the author go.
    JsonNode refused = call("deleteItems", Arrays.asList(author), null, null);
    assertEquals(Arrays.asList("1 asset(s) were not deleted because they still have children."), messages(refused));
    assertEquals(Arrays.asList("1 asset(s) deleted."), messages(call("deleteItems", Arrays.asList(book), null, null)));
    assertEquals(Arrays.asList("1 asset(s) deleted."), messages(call("deleteItems", Arrays.asList(author), null, null)));
  }

  @After
  public void deleteCreatedAssets() throws Exception {
    List<String> books = new ArrayList<>();
    List<String> authors = new ArrayList<>();
    for (String uri : mCreated) {
      if (uri.contains("/book/")) {
        books.add(uri);
        // Each book's author copy is cleaned up with it; authorOf gives null when the test already
        // deleted the book.
        String author = authorOf(uri);
        if (author != null)
          authors.add(author);
      }
      else
        authors.add(uri);
    }
    // The shipped authors are kept even when a book points to them again.
    authors.removeIf(uri -> uri.matches(".*/au[123]"));
    // Books go first because an author that still has books is refused.
    call("deleteItems", books, null, null);
    call("deleteItems", authors, null, null);
  }

  /** The URI of a book's author, as the asset editor shows it; null for a book that is gone. */
  private String authorOf(String pBook) throws Exception {
    JsonNode state = mClient.call("/atg/remote/assetmanager/editor/service/AssetEditorService", "getAsset", "ops-" + pBook, pBook);
    // path() yields missing nodes rather than null, so a book that is gone gives an empty loop and
    // a null result.
    for (JsonNode category : state.path("assetEditorState").path("currentAssetView").path("propertyCategoryStates"))
      for (JsonNode property : category.get("propertyStates"))
        if ("author".equals(property.path("descriptor").path("propertyName").asText()))
          return property.get("value").asText();
    return null;
  }

  @Test
  public void movesUnlinksAndMovesToTheRootThroughCoAuthors() throws Exception {
    String author = duplicate(SAMPLE + "author/au2");
    String book1 = duplicate(SAMPLE + "book/bk1");
    String book2 = duplicate(SAMPLE + "book/bk1");
    assertEquals(Arrays.asList("1 asset(s) moved; they were not in their old parent."),
        messages(call("moveItems", Arrays.asList(author), Arrays.asList(book1), book2)));
    // Now out of book1 and into book2, which records a coAuthors change on book2.
    JsonNode moved = call("moveItems", Arrays.asList(author), Arrays.asList(book2), book1);
    assertEquals(Arrays.asList("1 asset(s) moved."), messages(moved));
    assertEquals("coAuthors", moved.get("refreshInfo").get("assetChangeDetailsMap").get(book2).get("propertiesChanged").get(0).asText());
    // The author is no longer under book1, so there is nothing to unlink.
    assertEquals(Arrays.asList("1 asset(s) were not linked."), messages(call("unlinkItems", Arrays.asList(author), null, book1)));
    // to the root: out of its parent, into nothing
    assertEquals(Arrays.asList("1 asset(s) moved."),
        messages(call("moveItems", Arrays.asList(author), Collections.<String>emptyList(), book2)));
    assertEquals(Arrays.asList("1 asset(s) were not linked."), messages(call("unlinkItems", Arrays.asList(author), null, book2)));
  }

  @Test
  public void aBookAlreadyUnderTheAuthorDoesNotStopTheNextBookOfTheMove() throws Exception {
    // each duplicated book gets a copy of its author of its own, its parent in the browse tree
    String inPlace = duplicate(SAMPLE + "book/bk1");
    String other = duplicate(SAMPLE + "book/bk1");
    String author = authorOf(inPlace);
    // Once moved, other's author becomes the first book's author, so cleanup could no longer find
    // other's own author copy; it is recorded now.
    mCreated.add(authorOf(other));
    assertEquals(Arrays.asList("1 asset(s) moved.", "1 asset(s) are in that location already."),
        messages(call("moveItems", Arrays.asList(inPlace, other), Arrays.asList(author), null)));
    assertEquals(author, authorOf(other));
  }

  @Test
  public void linksABookIntoAnAuthorBySettingItsAuthor() throws Exception {
    String book = duplicate(SAMPLE + "book/bk1");
    // Linking replaces the book's author, so its own copy is recorded before it can no longer be
    // found.
    mCreated.add(authorOf(book)); // the clone's own copy of its author
    JsonNode linked = call("linkItems", Arrays.asList(book), Arrays.asList(SAMPLE + "author/au3"), null);
    assertEquals(Arrays.asList("1 link(s) made."), messages(linked));
    assertEquals("author", linked.get("refreshInfo").get("assetChangeDetailsMap").get(book).get("propertiesChanged").get(0).asText());
    assertEquals(SAMPLE + "author/au3", authorOf(book));
  }

  @Test
  public void deletesABookFromTheSearchTab() throws Exception {
    // the search tab has no browse context: the book's parents come from the browse tree of its type
    String book = duplicate(SAMPLE + "book/bk1");
    // The test deletes the book, so cleanup could no longer read its author; the author is
    // recorded first.
    mCreated.add(authorOf(book)); // the clone's own copy of its author
    Map<String, Object> state = invocation(Arrays.asList(book), null, null);
    state.put("browseContextId", "searchTab");
    assertEquals(Arrays.asList("1 asset(s) deleted."), messages(mClient.call(OPERATIONS, "deleteItems", state)));
  }

  @Test
  public void refusesMovesAndLinksThatGoNowhere() throws Exception {
    // an author who co-wrote no book is at the root (a book with an author is under it)
    String author = duplicate(SAMPLE + "author/au2");
    // With no objects and no parent, the move targets the root, where this author already is.
    assertEquals(Arrays.asList("1 asset(s) are in that location already."),
        messages(call("moveItems", Arrays.asList(author), null, null)));
    // An asset listed as both subject and object is refused a link to itself.
    assertEquals(Arrays.asList("1 asset(s) cannot be linked to themselves."),
        messages(call("linkItems", Arrays.asList(author), Arrays.asList(author), null)));
  }
}
