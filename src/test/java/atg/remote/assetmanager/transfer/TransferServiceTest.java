/*
 * Exercises the asset transfer service end to end from a signed-in session, as the client would
 * call it. Exports of chosen books go to CSV or Excel and are fetched from the export servlet.
 * Imports are uploaded to the import servlet and then go through header validation, row
 * validation, the import itself and the result pages. The inner Client chains these calls in the
 * order the service needs, and it records every book an import result reports as new in a shared
 * set, which the @After method deletes through the last client made. Progress tests read messages
 * back from the messaging service under a subtopic unique to the test.
 */
package atg.remote.assetmanager.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;
import atg.remote.assetmanager.editor.AssetEditorServiceTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Test;

/** Export and import of assets (the transfer service, its servlets and engines), called as the client does. */
public class TransferServiceTest {
  private static final String TRANSFER = "/atg/remote/assetmanager/transfer/service/TransferService";
  private static final String BOOK = "/atg/remote/assetmanager/sample/SampleRepository:book";
  /**
   * The first line of a CSV import file: the item type path and its LOCALE option. The column
   * header line follows it.
   */
  private static final String HEAD = BOOK + ",LOCALE=en\n";
  /**
   * Used only by the cleanup, to delete books the imports created.
   */
  private static final String OPERATIONS = "/atg/remote/assetmanager/operations/service/RepositoryOperationService";
  /**
   * Polled with a subtopic to read the progress messages an export sends.
   */
  private static final String MESSAGING = "/atg/flex/messaging/MessagingService";
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /** The asset URIs of the books the test's imports created, removed after the test. */
  private final Set<String> mCreated = new LinkedHashSet<>();
  /**
   * Each Client constructor overwrites this, so the cleanup runs on the latest session. It is
   * never read when mCreated is empty, so a test that makes no client cannot fail here.
   */
  private Client mLastClient;

  /**
   * deleteItem answers with empty text when it succeeds. Giving the URI as the assertion message
   * names the book that could not be removed. The LinkedHashSet deletes books in the order they
   * were created.
   */
  @After
  public void removeCreatedItems() throws Exception {
    for (String uri : mCreated)
      assertEquals(uri, "", mLastClient.mClient.call(OPERATIONS, "deleteItem", uri).asText());
  }

  private static JsonNode info(boolean pItemized, String... pProperties) {
    return MAPPER.createObjectNode()
        .put("@class", "atg.remote.assetmanager.transfer.model.AssetExportPropertyInfo")
        .put("useVerticalFormat", pItemized)
        .set("assetExportProperties", MAPPER.valueToTree(Arrays.asList(pProperties)));
  }

  /** A signed-in client session with the import and export steps of the client. */
  class Client {
    private final HostClient mClient;

    /**
     * Opens a new asset manager session and registers it as the one the cleanup uses.
     */
    Client() throws Exception {
      mClient = new HostClient().openAssetManager();
      mLastClient = this;
    }

    /** Calls the transfer service; the books an import result reports new are remembered for removal. */
    JsonNode transfer(String pMethod, Object... pArguments) throws Exception {
      JsonNode answer = mClient.call(TRANSFER, pMethod, pArguments);
      // Only getImportResult answers list new books. A second call for the same import adds
      // nothing, because the set ignores duplicates.
      if (pMethod.equals("getImportResult"))
        for (String id : ids(answer.get("newSuccessItems")))
          mCreated.add("atgasset:/SampleRepository/book/" + id);
      return answer;
    }

    /** Uploads the file through the import servlet and validates its header. */
    JsonNode upload(String pFileName, String pContent) throws Exception {
      // The session id goes in the servlet URL so that the uploaded file is bound to this session.
      // Header validation is then asked for by the same id, so the two calls must use the same
      // session.
      assertEquals(200, mClient.upload("/transfer/import?jsessionid=" + mClient.sessionId(), pFileName, "text/csv",
          pContent));
      return transfer("performFileHeaderValidation", mClient.sessionId());
    }

    /** Uploads a file whose header must pass and validates its first rows; gives the counters. */
    JsonNode validate(String pContent) throws Exception {
      // The header must pass here, so files meant to fail their header go through upload instead.
      assertEquals("success", upload("books.csv", pContent).get("headerStatus").asText());
      // Row validation only runs once the header check has passed. The complete validation result
      // then gives counters such as validateNewCount, validateModifiedCount and
      // validateErrorCount.
      transfer("performInitialValidation");
      return transfer("getCompleteValidationResult");
    }

    /** Uploads an Excel workbook whose header must pass and validates its first rows. */
    void validateExcel(byte[] pFile) throws Exception {
      // Same steps as upload and validate, but the bytes are sent with the Excel content type. The
      // counters are left for the caller to fetch.
      assertEquals(200, mClient.upload("/transfer/import?jsessionid=" + mClient.sessionId(), "books.xls",
          "application/vnd.ms-excel", pFile));
      assertEquals("success", transfer("performFileHeaderValidation", mClient.sessionId()).get("headerStatus").asText());
      transfer("performInitialValidation");
    }

    /** Validates and imports the file; gives the import result. */
    JsonNode importFile(String pContent) throws Exception {
      validate(pContent);
      transfer("performImport", "import");
      return transfer("getImportResult");
    }

    /**
     * Fetches the file that the session's last generateExport wrote.
     */
    HttpResponse<byte[]> download() throws Exception {
      return mClient.get("/transfer/export");
    }

    /** Exports the books with the properties and gives the lines of the downloaded file. */
    List<String> export(List<String> pIds, boolean pItemized, String... pProperties) throws Exception {
      List<String> uris = new ArrayList<>();
      for (String id : pIds)
        uris.add("atgasset:/SampleRepository/book/" + id);
      // A false answer means the export ran without being cancelled, because the cancel test gets
      // true. The arguments are the type, the URIs, the descriptor, 0, the format and the progress
      // subtopic.
      assertFalse(transfer("generateExport", BOOK, uris, info(pItemized, pProperties), 0, "csv", "progress").asBoolean());
      HttpResponse<byte[]> response = download();
      assertEquals(200, response.statusCode());
      return Arrays.asList(new String(response.body(), StandardCharsets.UTF_8).split("\n"));
    }
  }

  /**
   * Keeps the order of the JSON array, so index 0 is the first item the service reported.
   */
  private static List<String> ids(JsonNode pItems) {
    List<String> ids = new ArrayList<>();
    for (JsonNode item : pItems)
      ids.add(item.get("id").asText());
    return ids;
  }

  // ---------------------------------------------------------------- jobs

  @Test
  public void listsTheExportableTypesAndPropertiesOfASelection() throws Exception {
    // The answer is keyed by type path. Two books of the same type therefore give one entry that
    // holds both URIs.
    JsonNode types = new Client().transfer("getTypesProperties",
        List.of("atgasset:/SampleRepository/book/bk1", "atgasset:/SampleRepository/book/bk2"));
    assertEquals(1, types.size());
    JsonNode book = types.get(BOOK);
    assertEquals("Books", book.get("displayName").asText());
    assertEquals(2, book.get("assetURIs").size());
    List<String> names = new ArrayList<>();
    // The properties offered are read from the first tab's info list. Any keywords entry found
    // there must be flagged multi-valued.
    for (JsonNode property : book.get("tabExportStates").get(0).get("info")) {
      names.add(property.get("name").asText());
      if (property.get("name").asText().equals("keywords"))
        assertTrue(property.get("multiValued").asBoolean());
    }
    assertTrue(names.containsAll(List.of("title", "status", "pages", "author", "coAuthors", "keywords")));
    assertFalse("the hidden sub-type property is not offered", names.contains("type"));
  }

  @Test
  public void previewsTheRowsOfAnExport() throws Exception {
    // Each asset's properties start with the ID and then list the requested names in order. For
    // bk2, index 3 is therefore coAuthors (ID 0, title 1, keywords 2, coAuthors 3). List values
    // come back joined by commas.
    JsonNode preview = new Client().transfer("performPreview", BOOK,
        List.of("atgasset:/SampleRepository/book/bk1", "atgasset:/SampleRepository/book/bk2"),
        List.of("title", "keywords", "coAuthors"), 0);
    JsonNode assets = preview.get("assets");
    assertEquals(2, assets.size());
    JsonNode bk1 = assets.get(0).get("properties");
    assertEquals("bk1", bk1.get(0).get("value").asText());
    assertEquals("The Dispossessed Sea", bk1.get(1).get("value").asText());
    assertEquals("String", bk1.get(1).get("type").asText());
    assertEquals("anarchy,physics", bk1.get(2).get("value").asText());
    assertEquals("List of String", bk1.get(2).get("type").asText());
    assertEquals(" au1, au3", assets.get(1).get("properties").get(3).get("value").asText());
  }

  @Test
  public void exportsSelectedBooksToCsvThroughTheExportServlet() throws Exception {
    Client client = new Client();
    List<String> uris = List.of("atgasset:/SampleRepository/book/bk1", "atgasset:/SampleRepository/book/bk2");
    JsonNode info = info(false, "title", "status", "pages", "author", "coAuthors", "keywords");
    assertFalse(client.transfer("generateExport", BOOK, uris, info, 0, "csv", "progress").asBoolean());
    HttpResponse<byte[]> response = client.download();
    assertEquals(200, response.statusCode());
    // The file name is twelve digits followed by export.csv.
    assertTrue(response.headers().firstValue("Content-Disposition").get().matches("attachment; filename=\\d{12}export\\.csv"));
    byte[] body = response.body();
    // The body starts with three lead-in bytes. Only the first is checked, and all three are
    // skipped before the text is decoded.
    assertEquals((byte) 0xEF, body[0]);
    String[] lines = new String(body, 3, body.length - 3, StandardCharsets.UTF_8).split("\n");
    // Four lines: the type line, the column header and one row per book.
    assertEquals(4, lines.length);
    assertTrue(lines[0], lines[0].startsWith(BOOK + ",") && lines[0].contains("LOCALE="));
    assertEquals("ID,title,status,pages,author,coAuthors,keywords", lines[1]);
    // A value that contains a comma is quoted, and an empty list gives an empty field.
    assertEquals("bk1,The Dispossessed Sea,published,387,au1,,\"anarchy,physics\"", lines[2]);
    assertEquals("bk2,Player of Games,draft,309,au2,\" au1, au3\",", lines[3]);
  }

  @Test
  public void importsACsvThatCreatesBooks() throws Exception {
    Client client = new Client();
    // NEW in the ID column asks for a new book to be made from the row.
    JsonNode counts = client.validate(HEAD + "ID,title,pages,inPrint,keywords,author\n"
        + "NEW,Created One,120,false,\"x,y\",au1\n"
        + "NEW,Created Two,80,true,,au2\n");
    assertEquals(2, counts.get("validateNewCount").asInt());
    // The first page of the import preview lists the validated rows.
    JsonNode page = client.transfer("getImportPreviewListPage", 0);
    assertEquals(2, page.get("totalSize").asInt());
    assertTrue(page.get("items").get(0).get("isNew").asBoolean());

    client.transfer("performImport", "import");
    JsonNode result = client.transfer("getImportResult");
    assertEquals("SUCCESS", result.get("status").asText());
    List<String> created = ids(result.get("newSuccessItems"));
    assertEquals(2, created.size());
    // The confirmation list filtered on new shows the same two books.
    assertEquals(2, client.transfer("getConfirmationListPage", "new", 0).get("totalSize").asInt());

    // Exporting what was imported checks the stored values, not just the counts.
    List<String> lines = client.export(created, false, "title", "pages", "inPrint", "keywords", "author");
    assertEquals(created.get(0) + ",Created One,120,false,\"x,y\",au1", lines.get(2));
    assertEquals(created.get(1) + ",Created Two,80,true,,au2", lines.get(3));
  }

  @Test
  public void importsACsvThatUpdatesBooksById() throws Exception {
    Client client = new Client();
    List<String> ids = ids(client.importFile(HEAD + "ID,title,pages,keywords,author\n"
        + "NEW,To Change,10,a,au1\nNEW,To Keep,20,b,au2\n").get("newSuccessItems"));

    // the second row repeats the item as it is, its author reference included
    JsonNode counts = client.validate(HEAD + "ID,title,pages,keywords&,author\n"
        + ids.get(0) + ",Changed,11,c,au3\n" + ids.get(1) + ",To Keep,20,,au2\n");
    assertEquals(1, counts.get("validateModifiedCount").asInt());
    assertEquals(1, counts.get("validateUnchangedCount").asInt());
    client.transfer("performImport", "import");
    JsonNode result = client.transfer("getImportResult");
    assertEquals(List.of(ids.get(0)), ids(result.get("successItems")));
    assertEquals(List.of(ids.get(1)), ids(result.get("unchangedItems")));

    List<String> lines = client.export(ids, false, "title", "pages", "keywords", "author");
    assertEquals(ids.get(0) + ",Changed,11,\"a,c\",au3", lines.get(2));
    assertEquals(ids.get(1) + ",To Keep,20,b,au2", lines.get(3));
  }

  @Test
  public void importsAnItemizedFileAsOneListPerId() throws Exception {
    Client client = new Client();
    String id = ids(client.importFile(HEAD + "ID,title\nNEW,Itemized\n").get("newSuccessItems")).get(0);
    // In itemized format every row carries one value of the single list column. Two rows with the
    // same ID therefore give that book the list one,two, in row order.
    JsonNode result = client.importFile(BOOK + ",FORMAT=itemized,LOCALE=en\nID,keywords\n" + id + ",one\n" + id + ",two\n");
    assertEquals(List.of(id), ids(result.get("successItems")));
    List<String> lines = client.export(List.of(id), true, "keywords");
    assertTrue(lines.get(0), lines.get(0).contains("FORMAT=itemized"));
    // The itemized export writes one line per list value, each line repeating the ID.
    assertEquals(List.of("ID,keywords", id + ",one", id + ",two"), lines.subList(1, 4));
  }

  @Test
  public void updatesBooksFromAnExportedExcelFile() throws Exception {
    Client client = new Client();
    List<String> ids = ids(client.importFile(HEAD + "ID,title,pages\nNEW,Sheet One,10\nNEW,Sheet Two,20\n")
        .get("newSuccessItems"));
    List<String> uris = List.of("atgasset:/SampleRepository/book/" + ids.get(0), "atgasset:/SampleRepository/book/" + ids.get(1));
    // The same export path as for CSV, with xls as the format.
    assertFalse(client.transfer("generateExport", BOOK, uris, info(false, "title", "pages"), 0, "xls", "progress").asBoolean());
    HttpResponse<byte[]> response = client.download();
    assertTrue(response.headers().firstValue("Content-Disposition").get().matches("attachment; filename=\\d{12}export\\.xls"));
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    // The workbook is read back with POI. Row 0 holds the type path, row 1 the header with ID in
    // cell 0 (so pages is cell 2), and rows 2 and 3 the books.
    try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(response.body()))) {
      Sheet sheet = workbook.getSheetAt(0);
      assertEquals(BOOK, sheet.getRow(0).getCell(0).getStringCellValue());
      assertEquals("pages", sheet.getRow(1).getCell(2).getStringCellValue());
      assertEquals("Sheet Two", sheet.getRow(3).getCell(1).getStringCellValue());
      // Only the first book's title changes. Validation should then count one modified row and one
      // unchanged row.
      sheet.getRow(2).getCell(1).setCellValue("Sheet Changed");
      workbook.write(file);
    }

    client.validateExcel(file.toByteArray());
    JsonNode counts = client.transfer("getCompleteValidationResult");
    assertEquals(1, counts.get("validateModifiedCount").asInt());
    assertEquals(1, counts.get("validateUnchangedCount").asInt());
    client.transfer("performImport", "import");
    assertEquals(List.of(ids.get(0)), ids(client.transfer("getImportResult").get("successItems")));
    assertEquals(ids.get(0) + ",Sheet Changed,10", client.export(ids, false, "title", "pages").get(2));
  }

  @Test
  public void importsTheValueOfAFormulaCellOfAnExcelFile() throws Exception {
    Client client = new Client();
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    // Builds the sheet by hand. In row 0 the type path and the LOCALE option sit in separate
    // cells, then come the header row and a single NEW row.
    try (HSSFWorkbook workbook = new HSSFWorkbook()) {
      Sheet sheet = workbook.createSheet();
      sheet.createRow(0).createCell(0).setCellValue(BOOK);
      sheet.getRow(0).createCell(1).setCellValue("LOCALE=en");
      sheet.createRow(1).createCell(0).setCellValue("ID");
      sheet.getRow(1).createCell(1).setCellValue("title");
      sheet.getRow(1).createCell(2).setCellValue("pages");
      sheet.createRow(2).createCell(0).setCellValue("NEW");
      sheet.getRow(2).createCell(1).setCellValue("Counted");
      // A formula cell; the import must store its computed value 120 (10*12), not the formula
      // text.
      sheet.getRow(2).createCell(2).setCellFormula("10*12");
      workbook.write(file);
    }
    client.validateExcel(file.toByteArray());
    client.transfer("performImport", "import");
    List<String> ids = ids(client.transfer("getImportResult").get("newSuccessItems"));
    assertEquals(1, ids.size());
    assertEquals(ids.get(0) + ",Counted,120", client.export(ids, false, "title", "pages").get(2));
  }

  @Test
  public void cancellingAnExportInProgressStopsIt() throws Exception {
    Client client = new Client();
    // enough rows that the export still runs when the cancel, a second request of the session, comes
    List<String> uris = Collections.nCopies(100000, "atgasset:/SampleRepository/book/bk2");
    // nanoTime makes the subtopic unique, so messages from other runs never mix into this one.
    String subtopic = "cancel" + System.nanoTime();
    // generateExport blocks until the export ends, so it runs on another thread while this thread
    // sends the cancel.
    FutureTask<JsonNode> export = new FutureTask<>(() -> client.transfer("generateExport", BOOK, uris,
        info(false, "title", "status", "pages", "author", "coAuthors", "keywords"), 0, "csv", subtopic));
    new Thread(export).start();
    // Waits up to 10 seconds, polling every 2 ms, for the first progress message, which proves the
    // export has started.
    long end = System.currentTimeMillis() + 10000;
    while (client.mClient.call(MESSAGING, "getMessages", subtopic).size() == 0) {
      assertTrue("the export reports no progress", System.currentTimeMillis() < end);
      Thread.sleep(2);
    }
    client.transfer("cancelExport");
    // The blocked export call returns true once it has been cancelled. It is given up to 30
    // seconds to return.
    assertTrue("the export says it was cancelled", export.get(30, TimeUnit.SECONDS).asBoolean());
    JsonNode progress = client.mClient.call(MESSAGING, "getMessages", subtopic);
    // A final count below 100000 shows the export stopped before writing every row.
    assertTrue(progress.get(progress.size() - 1).get("currentValue").asInt() < uris.size());

    // the next export of the session runs whole
    assertEquals("bk2,Player of Games", client.export(List.of("bk2"), false, "title").get(2));
  }

  @Test
  public void eachProgressMessageOfAnExportCountsTheBooksWrittenWhenItWasSent() throws Exception {
    Client client = new Client();
    // Three books exported with a fresh subtopic should leave exactly one message per book,
    // counting 1, 2, 3 in order.
    String subtopic = "counts" + System.nanoTime();
    client.transfer("generateExport", BOOK, List.of("atgasset:/SampleRepository/book/bk1",
        "atgasset:/SampleRepository/book/bk2", "atgasset:/SampleRepository/book/bk3"), info(false, "title"), 0, "csv", subtopic);
    List<Integer> counts = new ArrayList<>();
    for (JsonNode progress : client.mClient.call(MESSAGING, "getMessages", subtopic))
      counts.add(progress.get("currentValue").asInt());
    assertEquals(List.of(1, 2, 3), counts);
  }

  @Test
  public void endingASessionDiscardsTheFileItUploaded() throws Exception {
    Client owner = new Client();
    assertEquals("success", owner.upload("books.csv", HEAD + "ID,title\nNEW,Left behind\n").get("headerStatus").asText());
    String id = owner.mClient.sessionId();
    // Ends the session. Calling the header check for that session id straight through the remote
    // URL must then fail with status 500, since the uploaded file is gone.
    owner.mClient.call("/atg/remote/controlcenter/service/ControlCenterService", "updateSession", true);
    assertEquals("no file is left for the ended session", 500,
        owner.mClient.post("/remote" + TRANSFER + "/performFileHeaderValidation", MAPPER.writeValueAsString(List.of(id)))
            .statusCode());
  }

  // ---------------------------------------------------------------- faults

  @Test
  public void headerChecksRejectBadFiles() throws Exception {
    Client client = new Client();
    // An unknown column is reported, and its name comes back in errorDetails.
    JsonNode state = client.upload("a.csv", HEAD + "ID,title,nosuch\nNEW,a,b\n");
    assertEquals("notFoundPropertyNames", state.get("headerStatus").asText());
    assertEquals("nosuch", state.get("errorDetails").asText());
    // ID has to be the first column.
    assertEquals("noIdColumn", client.upload("a.csv", HEAD + "title,ID\na,NEW\n").get("headerStatus").asText());
    assertEquals("duplicateColumnName", client.upload("a.csv", HEAD + "ID,title,title\nNEW,a,a\n").get("headerStatus").asText());
    // type exists but cannot be written, so importing into it is refused.
    assertEquals("noWritePropertyNames", client.upload("a.csv", HEAD + "ID,type\nNEW,book\n").get("headerStatus").asText());
    // From here on the first line is at fault: an unknown repository path, an unknown item type,
    // and a type given without its repository path.
    assertEquals("badRepositoryPath",
        client.upload("a.csv", "/atg/no/Repository:book\nID,title\nNEW,a\n").get("headerStatus").asText());
    assertEquals("badType", client.upload("a.csv", BOOK + "x\nID,title\nNEW,a\n").get("headerStatus").asText());
    assertEquals("badFullType", client.upload("a.csv", "book\nID,title\nNEW,a\n").get("headerStatus").asText());
    // An itemized file allows only one property column besides ID.
    assertEquals("tooManyVerticalProperties",
        client.upload("a.csv", BOOK + ",FORMAT=itemized\nID,keywords,title\nNEW,a,b\n").get("headerStatus").asText());
    // The extra field is on the file's fourth line (type line, header, first row, this row), and
    // errorDetails gives that 4.
    state = client.upload("a.csv", HEAD + "ID,title\nNEW,a\nNEW,b,extra\n");
    assertEquals("importCSVMismatchException", state.get("headerStatus").asText());
    assertEquals("4", state.get("errorDetails").asText());
  }

  @Test
  public void badRowsAreReportedAndTheOthersImported() throws Exception {
    // The first row fails on three properties and the second on its author reference. The IGNORE
    // row is neither created nor counted as an error, and only the last row is created.
    JsonNode result = new Client().importFile(HEAD + "ID,title,pages,inPrint,author\n"
        + "NEW,,many,maybe,au1\n"
        + "NEW,Unknown author,1,true,au999\n"
        + "IGNORE,Skipped,1,true,au1\n"
        + "NEW,Good row,3,true,au1\n");
    assertEquals(1, result.get("newSuccessItems").size());
    assertEquals("Good row", result.get("newSuccessItems").get(0).get("displayName").asText());
    JsonNode failed = result.get("newErrorItems");
    assertEquals(2, failed.size());
    // One message collects every property error of the row, each one prefixed with the property
    // name.
    String first = failed.get(0).get("errorMessage").asText();
    assertTrue(first, first.contains("pages:The value cannot be read as java.lang.Integer."));
    assertTrue(first, first.contains("inPrint:The value must be true or false."));
    assertTrue(first, first.contains("title:A value is required."));
    assertTrue(failed.get(1).get("errorMessage").asText().startsWith("author:"));
  }

  @Test
  public void aReferenceThatClosesABrowseLoopIsRefusedInTheEditorAndInAnImportRow() throws Exception {
    // bk1 is listed under its author au1, so au1 as a co-author of bk1 would be listed under itself
    Client client = new Client();
    String editor = "/atg/remote/assetmanager/editor/service/AssetEditorService";
    // Loads bk1 into an editor context named loop, adds au1 to its coAuthors and tries to save.
    // The save reports the cycle message on coAuthors.
    client.mClient.call(editor, "getAsset", "loop", "atgasset:/SampleRepository/book/bk1");
    client.mClient.call(editor, "addCollectionPropertyValue", "loop", "coAuthors", 0, null,
        "atgasset:/SampleRepository/author/au1", false, 0, 10);
    JsonNode saved = client.mClient.call(editor, "updateAsset", "loop", AssetEditorServiceTest.updates("coAuthors", null));
    String refused = "This reference would make a cycle.";
    assertEquals(refused, saved.get("errorState").get("specificMessages").get("coAuthors").asText());

    // The same reference in an import row is counted as a validation error and carries the same
    // message on the row's coAuthors state.
    assertEquals(1, client.validate(HEAD + "ID,coAuthors\nbk1,au1\n").get("validateErrorCount").asInt());
    JsonNode row = client.transfer("getImportPreviewListPage", 0).get("items").get(0);
    assertEquals(refused, row.get("propertyImportStates").get("coAuthors").get("errorMessage").asText());
  }

  @Test
  public void aRowHeldBackByTheFirstValidationIsImportedOnceWhenALaterRowIsShort() throws Exception {
    // Row 23 has no pages field and comes after row 21, which the test name says the first
    // validation holds back. Counting Row 21 among the created books checks that it is neither
    // dropped nor created twice.
    StringBuilder rows = new StringBuilder(HEAD + "ID,title,pages\n");
    for (int i = 1; i <= 25; i++)
      rows.append(i == 23 ? "NEW,Short\n" : "NEW,Row " + i + "," + i + "\n");
    Client client = new Client();
    client.validate(rows.toString());
    // Validates the rows left after the initial validation before importing.
    client.transfer("performCompleteValidation");
    client.transfer("performImport", "import");
    List<String> names = new ArrayList<>();
    for (JsonNode item : client.transfer("getImportResult").get("newSuccessItems"))
      names.add(item.get("displayName").asText());
    assertEquals(names.toString(), 1, Collections.frequency(names, "Row 21"));
  }

  @Test
  public void aNewRowAfterARowOfAnotherTypeIsStillNew() throws Exception {
    // bk1 is a book, so it fails as an e-book; only validated, never imported
    JsonNode counts = new Client().validate("/atg/remote/assetmanager/sample/SampleRepository:ebook,LOCALE=en\n"
        + "ID,title\nbk1,Wrong type\nNEW,Fresh e-book\n");
    assertEquals(1, counts.get("validateErrorCount").asInt());
    assertEquals(1, counts.get("validateNewCount").asInt());
  }

  @Test
  public void aNewFileKeepsNothingOfAnAbandonedOne() throws Exception {
    Client client = new Client();
    // more rows than the first validation reads: the row after them is held for the next call
    StringBuilder rows = new StringBuilder(HEAD + "ID,title\n");
    for (int i = 1; i <= 21; i++)
      rows.append("NEW,Abandoned ").append(i).append('\n');
    client.validate(rows.toString());
    // The second file has a single row, so a total of 1 shows that none of the first file's rows
    // carried over.
    assertEquals(1, client.validate(HEAD + "ID,title\nNEW,Next\n").get("totalAssetCount").asInt());

    // the time format of one file is not the next file's
    String rest = "ID,title,published\nNEW,a,2001\n";
    // With TIMEFORMAT=yyyy the value 2001 is read as a time. The next file has no such option and
    // gets an error for the same value, so the option does not outlive its file.
    assertEquals(0, client.validate(BOOK + ",TIMEFORMAT=yyyy,LOCALE=en\n" + rest).get("validateErrorCount").asInt());
    assertEquals(1, client.validate(HEAD + rest).get("validateErrorCount").asInt());
  }
}
