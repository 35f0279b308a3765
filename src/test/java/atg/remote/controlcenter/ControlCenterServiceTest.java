/*
 * Signs in through the control center service on separate HostClient sessions and checks what it
 * reports: the splash and page configuration built from a page URL, the flash variables,
 * application tabs and split-view workareas, the session timer, sign-out and date patterns. Each
 * new HostClient starts as an anonymous session, so tests compare a fresh client with one from
 * signedIn(), which asserts the admin login first. Calls on ApplicationContext,
 * ApplicationManager, ApplicationConfigurationManager and SessionInfo read back what the control
 * center calls left in the session.
 */
package atg.remote.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.host.HostClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ControlCenterServiceTest {
  private static final String CONTROL_CENTER = "/atg/remote/controlcenter/service/ControlCenterService";
  private static final String APPLICATION_MANAGER = "/atg/remote/controlcenter/service/ApplicationManager";
  private static final String APPLICATION_CONFIGURATION = "/atg/remote/controlcenter/service/ApplicationConfigurationManager";
  private static final String APPLICATION_CONTEXT = "/atg/remote/controlcenter/service/ApplicationContext";

  /**
   * Fails the test at sign-in when admin/admin is refused, so later failures do not stem from the
   * login.
   */
  private static HostClient signedIn() throws Exception {
    HostClient client = new HostClient();
    assertTrue(client.call(CONTROL_CENTER, "login", "admin", "admin").get("loggedIn").asBoolean());
    return client;
  }

  /**
   * Application ids in array order, so the assertions also fix the tab order.
   */
  private static List<String> ids(JsonNode pApplications) {
    List<String> ids = new ArrayList<>();
    for (JsonNode application : pApplications)
      ids.add(application.get("applicationId").asText());
    return ids;
  }

  @Test
  public void splashStateTellsWhetherTheSessionIsSignedIn() throws Exception {
    HostClient client = new HostClient();
    // transientProfile is how the tests tell an anonymous session from a signed-in one; on the
    // same client it turns false after the login.
    assertTrue(client.call(CONTROL_CENTER, "createControlCenter").get("transientProfile").asBoolean());
    client.call(CONTROL_CENTER, "login", "admin", "admin");
    assertFalse(client.call(CONTROL_CENTER, "createControlCenter").get("transientProfile").asBoolean());
  }

  @Test
  public void anonymousPageConfigurationPointsToTheCommunityRoot() throws Exception {
    // Anonymous session: the authentication URL uses localhost and the test server's port, not the
    // host h of the page URL, and no Flex properties are given.
    JsonNode state = new HostClient().call(CONTROL_CENTER, "getControlCenterConfiguration", "http://h/cc.jsp?a=1");
    assertFalse(state.get("authenticated").asBoolean());
    assertEquals("http://localhost:" + HostClient.base().getPort() + "/ControlCenter", state.get("authenticationURL").asText());
    assertTrue(state.get("flexAppProperties").isNull());
  }

  @Test
  public void pageConfigurationFollowsTheLocaleParameter() throws Exception {
    HostClient client = signedIn();
    // locale=he_IL gives a right-to-left page, the language tag with a hyphen (he-IL), and
    // rightToLeft.css after controlCenter.css.
    JsonNode rtl = client.call(CONTROL_CENTER, "getControlCenterConfiguration", "http://h/cc.jsp?locale=he_IL&tab=x");
    assertTrue(rtl.get("authenticated").asBoolean());
    assertTrue(rtl.get("rightToLeftLanguage").asBoolean());
    assertEquals("he-IL", rtl.get("language").asText());
    assertEquals("Control Center", rtl.get("pageTitle").asText());
    assertEquals("[\"/ControlCenter/css/controlCenter.css\",\"/ControlCenter/css/rightToLeft.css\"]",
        rtl.get("styleSheets").toString());
    assertEquals("/ControlCenter/css/rightToLeftIE.css", rtl.get("ieStyleSheets").get(1).asText());
    JsonNode flex = rtl.get("flexAppProperties");
    assertEquals("ControlCenter", flex.get("swfName").asText());
    // The flash variables start with the session id, carry the message broker path "/" encoded as
    // %2F, and end with the page URL's own query string as given.
    String flashVars = flex.get("flashVars").asText();
    assertTrue(flashVars, flashVars.startsWith("jsessionid="));
    assertTrue(flashVars, flashVars.contains("&appElemId=controlCenter&messageBrokerServletPath=%2F"));
    assertTrue(flashVars, flashVars.endsWith("&locale=he_IL&tab=x"));

    // fr_FR puts leftToRight.css in the same slot.
    JsonNode ltr = client.call(CONTROL_CENTER, "getControlCenterConfiguration", "http://h/cc.jsp?locale=fr_FR");
    assertFalse(ltr.get("rightToLeftLanguage").asBoolean());
    assertEquals("fr-FR", ltr.get("language").asText());
    assertEquals("/ControlCenter/css/leftToRight.css", ltr.get("styleSheets").get(1).asText());
    // parseLong throws on a non-number, so this needs a numeric, non-zero confirmation string.
    assertTrue(Long.parseLong(ltr.get("sessionConfirmationString").asText()) != 0);
  }

  @Test
  public void flashVarsCarryTheRequestParametersEncoded() throws Exception {
    // Calls the FlashVars component directly with an empty JSON argument list. The request's own
    // parameters must follow the fixed leading variables (messagePollingInterval being optional),
    // with the apostrophe in it's percent-encoded as %27.
    HttpResponse<String> response = new HostClient().post("/remote/atg/remote/controlcenter/FlashVars/getValue?mode=edit&q=it's", "[]");
    assertEquals(200, response.statusCode());
    String value = new ObjectMapper().readTree(response.body()).asText();
    assertTrue(value, value.matches("jsessionid=[^&]+&locale=[^&]+&appElemId=controlCenter&messageBrokerServletPath=[^&/]+"
        + "&messageDestination=[^&]+(&messagePollingInterval=\\d+)?&.*"));
    assertTrue(value, value.contains("&mode=edit"));
    assertTrue(value, value.contains("&q=it%27s"));
  }

  @Test
  public void loginBindsTheUserAndSelectsTheInitialApplication() throws Exception {
    HostClient client = new HostClient();
    JsonNode login = client.call(CONTROL_CENTER, "login", "admin", "admin");
    assertTrue(login.get("loggedIn").asBoolean());
    // The login answer carries the whole state: names, the user's repository URI and the tabs in
    // order, splitView then assetManager.
    JsonNode state = login.get("controlCenterState");
    assertEquals("Ada", state.get("firstName").asText());
    assertEquals("Admin", state.get("lastName").asText());
    assertEquals("atgasset:/ProfileAdapterRepository/user/admin", state.get("userUri").asText());
    assertEquals(List.of("splitView", "assetManager"), ids(state.get("applications")));
    assertEquals("Split View", state.get("applications").get(0).get("displayName").asText());
    assertEquals("/AssetManager/assetManager.html?mode=browse", state.get("applications").get(1).get("applicationURL").asText());
    // The selected tab is assetManager, the second in the list, and ApplicationContext records the
    // same id.
    assertEquals("assetManager", state.get("selectedApplication").get("applicationId").asText());
    assertEquals("assetManager", client.call(APPLICATION_CONTEXT, "getApplicationId").asText());
  }

  @Test
  public void wrongPasswordLeavesTheSessionAnonymous() throws Exception {
    HostClient client = new HostClient();
    // A refused password gives a JSON null state and leaves the profile transient.
    JsonNode login = client.call(CONTROL_CENTER, "login", "admin", "nimda");
    assertFalse(login.get("loggedIn").asBoolean());
    assertTrue(login.get("controlCenterState").isNull());
    assertTrue(client.call(CONTROL_CENTER, "createControlCenter").get("transientProfile").asBoolean());
  }

  @Test
  public void userWithoutTheAccessRoleIsSignedInWithoutApplications() throws Exception {
    JsonNode login = new HostClient().call(CONTROL_CENTER, "login", "viewer", "viewer");
    assertTrue(login.get("loggedIn").asBoolean());
    JsonNode state = login.get("controlCenterState");
    // The login succeeds yet no application is listed, so being signed in and being given tabs are
    // checked apart.
    assertEquals(0, state.get("applications").size());
    // no first name: the login is shown instead
    assertEquals("viewer", state.get("firstName").asText());
    assertEquals("", state.get("lastName").asText());
  }

  @Test
  public void idParameterSelectsTheTabAndRecordsItInTheContext() throws Exception {
    HostClient client = signedIn();
    // The id parameter overrides the initial assetManager tab and is written to
    // ApplicationContext; the state also carries 48 date format entries.
    JsonNode state = client.call(CONTROL_CENTER, "initializeControlCenter", Collections.singletonMap("id", "splitView"));
    assertEquals("splitView", state.get("selectedApplication").get("applicationId").asText());
    assertEquals(48, state.get("dateFormats").size());
    assertEquals("splitView", client.call(APPLICATION_CONTEXT, "getApplicationId").asText());
  }

  @Test
  public void unknownApplicationIdGivesOnlyAPlaceholder() throws Exception {
    // Even an anonymous session gets one entry for an unknown id, with an empty display name.
    JsonNode applications = new HostClient().call(APPLICATION_MANAGER, "getApplications", "noSuchApp", null);
    assertEquals(List.of("noSuchApp"), ids(applications));
    assertEquals("", applications.get(0).get("displayName").asText());
  }

  @Test
  public void splitViewBuildsItsWorkareasWithTheRememberedExpansion() throws Exception {
    HostClient client = signedIn();
    // The expansion saved before initializeApplication shows on the workareas it builds: workarea1
    // expanded, workarea0 not.
    client.call(CONTROL_CENTER, "updateApplicationExpanded", "splitViewWorkarea1", true);
    JsonNode state = client.call(CONTROL_CENTER, "initializeApplication", "splitView");
    assertEquals(2, state.get("maxWorkareas").asInt());
    assertEquals("horizontal", state.get("direction").asText());
    assertEquals(320, state.get("minimumSize").asInt());
    JsonNode children = state.get("childApplications");
    assertEquals(List.of("splitViewWorkarea0", "splitViewWorkarea1"), ids(children));
    assertEquals("splitView", children.get(0).get("parentId").asText());
    assertFalse(children.get(0).get("applicationExpanded").asBoolean());
    assertTrue(children.get(1).get("applicationExpanded").asBoolean());
    // the workareas are hidden: the tab list does not grow
    assertEquals(List.of("splitView", "assetManager"), ids(client.call(APPLICATION_MANAGER, "getApplications", null, null)));
    // another session's split view tab is as configured
    JsonNode other = signedIn().call(CONTROL_CENTER, "initializeControlCenter").get("applications").get(0);
    assertEquals(0, other.get("maxWorkareas").asInt());
    assertTrue(other.get("childApplications").isNull());
  }

  @Test
  public void reopeningTheSplitViewRegistersEachWorkareaOnce() throws Exception {
    HostClient client = signedIn();
    // initializeApplication runs twice; the default category must still list each workarea once.
    client.call(CONTROL_CENTER, "initializeApplication", "splitView");
    client.call(CONTROL_CENTER, "initializeApplication", "splitView");
    JsonNode registered = client.call(APPLICATION_CONFIGURATION, "getApplicationsByCategory", "__default_app__");
    List<String> ids = new ArrayList<>();
    for (JsonNode application : registered)
      ids.add(application.get("applicationState").get("applicationId").asText());
    assertEquals(1, Collections.frequency(ids, "splitViewWorkarea0"));
    assertEquals(1, Collections.frequency(ids, "splitViewWorkarea1"));
  }

  @Test
  public void tabChangeSwitchesTheCurrentApplicationConfiguration() throws Exception {
    HostClient client = signedIn();
    String sessionInfo = "/atg/remote/assetmanager/common/service/SessionInfo";
    // onApplicationChange sets the session's application key even for an unknown id; for that id
    // ApplicationContext then has no configuration.
    client.call(CONTROL_CENTER, "onApplicationChange", "splitView");
    assertEquals("splitView", client.call(sessionInfo, "getApplicationKey").asText());
    client.call(CONTROL_CENTER, "onApplicationChange", "noSuchApp");
    assertEquals("noSuchApp", client.call(sessionInfo, "getApplicationKey").asText());
    assertTrue(client.call(APPLICATION_CONTEXT, "getApplicationConfiguration").isNull());
  }

  @Test
  public void sessionTimerReportsTheSessionTimeout() throws Exception {
    JsonNode timer = signedIn().call(CONTROL_CENTER, "initializeSessionTimer");
    // The warning comes at 900, half of the 1800 timeout.
    assertEquals(1800, timer.get("sessionTimeout").asInt());
    assertEquals(900, timer.get("warningTimeout").asInt());
    assertFalse(timer.get("keepAliveForPendingResponse").asBoolean());
  }

  @Test
  public void sessionEndSignsTheUserOutOnlyWhenAsked() throws Exception {
    HostClient client = signedIn();
    // false keeps the user signed in; true signs out, leaving a transient profile again.
    client.call(CONTROL_CENTER, "updateSession", false);
    assertFalse(client.call(CONTROL_CENTER, "createControlCenter").get("transientProfile").asBoolean());
    client.call(CONTROL_CENTER, "updateSession", true);
    assertTrue(client.call(CONTROL_CENTER, "createControlCenter").get("transientProfile").asBoolean());
  }

  @Test
  public void datePatternsUseFlexLettersAndFourDigitYears() throws Exception {
    JsonNode formats = signedIn().call(CONTROL_CENTER, "initializeControlCenter").get("dateFormats");
    String shortDate = formats.get("SHORT_DATE").asText();
    // Flex-style letters: the year is YYYY and minutes NN, and none of the Java pattern letters y,
    // d, G, m, h, H or z may remain.
    assertTrue(shortDate, shortDate.contains("YYYY") && !shortDate.matches(".*[ydG].*"));
    String shortTime = formats.get("SHORT_TIME").asText();
    assertTrue(shortTime, shortTime.contains("NN") && !shortTime.matches(".*[mhHz].*"));
    String localized = formats.get("LOCALIZED_SHORT_DATE").asText();
    // The localized short date must be non-empty and have no YYYY.
    assertFalse(localized, localized.isEmpty() || localized.contains("YYYY"));
  }
}
