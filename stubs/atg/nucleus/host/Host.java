// Host part of the stand-in, in place of the application server: starts the component container and Jetty serving
// src/main/webapp (the servlets, the filter, the listener and the remoting gateway of its web.xml) on 127.0.0.1, at
// the port of the "port" system property or the PORT environment variable (default 8080), and runs until stopped.
// The server configuration component is told the port it bound, for the links back to this server.
package atg.nucleus.host;

import atg.nucleus.Nucleus;
import atg.service.dynamo.DynamoProperties;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

public class Host {
  public static final String WEBAPP = "src/main/webapp";

  /** Starts the container and the servlet container at the port (0 for a free one); getURI() tells where. */
  public static Server start(int pPort) throws Exception {
    Nucleus.getGlobalNucleus();
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(pPort);
    server.addConnector(connector);
    WebAppContext context = new WebAppContext();
    context.setContextPath("/");
    context.setResourceBase(new File(WEBAPP).getAbsolutePath());
    context.setDescriptor(new File(WEBAPP, "WEB-INF/web.xml").getAbsolutePath());
    context.setParentLoaderPriority(true);
    context.setClassLoader(Host.class.getClassLoader());
    server.setHandler(context);
    server.start();
    ((DynamoProperties) Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/Configuration"))
        .setSiteHttpServerPort(connector.getLocalPort());
    return server;
  }

  public static void main(String[] pArgs) throws Exception {
    String port = System.getProperty("port", System.getenv().getOrDefault("PORT", "8080"));
    Server server = start(Integer.parseInt(port));
    System.out.println("Serving on " + server.getURI());
    server.join();
  }
}
