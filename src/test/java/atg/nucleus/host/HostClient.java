package atg.nucleus.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;

/** Starts the host once for all tests on a free port and calls it as the client does, with a session cookie. */
public class HostClient {
  private static Server sServer;
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final CookieManager mCookies = new CookieManager();
  private final HttpClient mClient = HttpClient.newBuilder().cookieHandler(mCookies).build();

  public static synchronized URI base() throws Exception {
    if (sServer == null)
      sServer = Host.start(0);
    return sServer.getURI();
  }

  public HttpResponse<String> post(String pPath, String pBody) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(base().resolve(pPath))
        .POST(HttpRequest.BodyPublishers.ofString(pBody)).build();
    return mClient.send(request, HttpResponse.BodyHandlers.ofString());
  }

  /** Posts one file as a multipart form, as the client's upload does; gives the status code. */
  public int upload(String pPath, String pFileName, String pContentType, String pContent) throws Exception {
    return upload(pPath, pFileName, pContentType, pContent.getBytes(StandardCharsets.UTF_8));
  }

  public int upload(String pPath, String pFileName, String pContentType, byte[] pContent) throws Exception {
    String boundary = "----upload" + System.nanoTime();
    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + pFileName
        + "\"\r\nContent-Type: " + pContentType + "\r\n\r\n";
    HttpRequest request = HttpRequest.newBuilder(base().resolve(pPath))
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.concat(HttpRequest.BodyPublishers.ofString(head, StandardCharsets.UTF_8),
            HttpRequest.BodyPublishers.ofByteArray(pContent),
            HttpRequest.BodyPublishers.ofString("\r\n--" + boundary + "--\r\n"))).build();
    return mClient.send(request, HttpResponse.BodyHandlers.ofString()).statusCode();
  }

  public HttpResponse<byte[]> get(String pPath) throws Exception {
    return mClient.send(HttpRequest.newBuilder(base().resolve(pPath)).GET().build(),
        HttpResponse.BodyHandlers.ofByteArray());
  }

  /** The HTTP session id, as the client is told it (the cookie without the worker suffix). */
  public String sessionId() {
    for (HttpCookie cookie : mCookies.getCookieStore().getCookies())
      if (cookie.getName().equals("JSESSIONID"))
        return cookie.getValue().replaceFirst("\\..*$", "");
    throw new AssertionError("no session");
  }

  /** Signs the sample user in (the asset manager is the initial tab) and opens the asset manager, as the client does. */
  public HostClient openAssetManager() throws Exception {
    String controlCenter = "/atg/remote/controlcenter/service/ControlCenterService";
    if (!call(controlCenter, "login", "admin", "admin").get("loggedIn").asBoolean())
      throw new AssertionError("the sample user cannot sign in");
    call(controlCenter, "initializeApplication", "assetManager");
    return this;
  }

  /** Calls a component method through the remoting gateway; fails unless it answers 200. */
  public JsonNode call(String pComponent, String pMethod, Object... pArguments) throws Exception {
    HttpResponse<String> response = post("/remote" + pComponent + "/" + pMethod, MAPPER.writeValueAsString(pArguments));
    if (response.statusCode() != 200)
      throw new AssertionError(pComponent + "." + pMethod + " answered " + response.statusCode() + ": " + response.body());
    return MAPPER.readTree(response.body());
  }
}
