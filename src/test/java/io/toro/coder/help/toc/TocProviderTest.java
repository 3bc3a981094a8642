/*
 * Tests the table-of-contents provider against a local HTTP server on a free port, whose address
 * is put in a system property before any provider reads it. Each test first calls serve to reset
 * the state. That waits out any pending refresh, deletes the cache, swaps the served body and
 * clears the help system's table-of-contents providers, so that the next book call starts from the
 * packaged file. The tests cover the packaged book, a successful refresh that writes and then
 * shows the downloaded table, and failed refreshes that leave the startup table as it was.
 */
package io.toro.coder.help.toc;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import io.toro.coder.help.Host;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.internal.HelpPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class TocProviderTest {

  private static int port;
  private static HttpServer server;

  @BeforeClass
  public static void pointTheRefreshHere() throws Exception {
    // Port 0 lets the system pick a free port. The socket is closed right away so that the HTTP
    // server can bind to the port later.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // TocProvider reads it once, so every test keeps this port.
    System.setProperty("io.toro.coder.help.tocUrl", "http://localhost:" + port + "/toc");
  }

  @AfterClass
  public static void stop() throws Exception {
    // Stops the server and deletes any cache after the last test.
    serve(null);
  }

  @Test
  public void packagedBookHidesHomeAndLinksToTheDocs() throws Exception {
    // With no server, the refresh fails and the book comes from the packaged file. Each href gets
    // a scheme and a userAgent query.
    serve(null);
    assertEquals("Getting Started  https://docs.vendor.example/martini/getting-started/?userAgent=martini-desktop\n"
        + "  Installation  https://docs.vendor.example/martini/getting-started/installation?userAgent=martini-desktop\n"
        + "Services  https://docs.vendor.example/martini/services?userAgent=martini-desktop\n",
        TocStart.book());

    // Finds this plug-in's provider among the help system's providers and takes its first
    // contribution for the "en" locale.
    IToc toc = Arrays.stream(HelpPlugin.getTocManager().getTocProviders())
        .filter(TocProvider.class::isInstance).findFirst().get()
        .getTocContributions("en")[0].getToc();
    assertEquals("Martini", toc.getLabel());
    ITopic[] topics = toc.getTopics();
    // Only two top-level topics are listed, yet the home page can still be found by its href
    // below: it is kept out of the topic list but not out of the table.
    assertEquals(2, topics.length);
    assertEquals("Getting Started", topics[0].getLabel());
    ITopic home = toc.getTopic("https://docs.vendor.example/martini/?userAgent=martini-desktop");
    assertEquals("Home", home.getLabel());
  }

  @Test
  public void refreshWritesTheCacheThatTheNextProviderReads() throws Exception {
    // The second url has no scheme and ends in .md. The expected book shows https added, .md
    // dropped and the userAgent query appended, while the full url of the first entry keeps no
    // query.
    String downloaded = "[{\"name\":\"Forum\",\"url\":\"https://forum.vendor.example/\"},"
        + "{\"name\":\"Triggers\",\"url\":\"docs.vendor.example/martini/triggers.md\"}]";
    serve(downloaded);
    TocStart.book();
    // Waiting first guarantees the cache file has been written before it is read.
    TocStart.awaitRefresh();
    assertEquals(downloaded, Files.readString(cache()));
    assertEquals("Forum  https://forum.vendor.example/\n"
        + "Triggers  https://docs.vendor.example/martini/triggers?userAgent=martini-desktop\n",
        TocStart.book());
  }

  @Test
  public void failedRefreshKeepsTheStartupToc() throws Exception {
    // Three ways for a refresh to fail: no server, a body that is not JSON, and JSON null.
    for (String answer : new String[] {null, "<html>Not a table of contents</html>", "null"}) {
      serve(answer);
      String startup = TocStart.book();
      TocStart.awaitRefresh();
      // The message names the answer, so a failure shows which case broke.
      assertEquals("served " + answer, startup, TocStart.book());
    }
  }

  /**
   * Waits for the refresh, deletes the cache that it may have written, serves body (with no
   * server when it is null), and drops the help system's providers, so that the next one starts
   * from the packaged file.
   */
  private static void serve(String body) throws Exception {
    // Waiting first keeps a refresh from the previous test from writing the cache after it has
    // been deleted.
    TocStart.awaitRefresh();
    Files.deleteIfExists(cache());
    if (server != null) {
      server.stop(0);
      server = null;
    }
    if (body != null) {
      server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      // Every request to /toc gets the same body with status 200.
      server.createContext("/toc", exchange -> {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      });
      server.start();
    }
    // Clearing the manager's cache drops the existing providers, so the next getTocs call makes a
    // new one.
    HelpPlugin.getTocManager().clearCache();
  }

  private static Path cache() {
    // The refresh writes toc.json in the plug-in bundle's state location, which is the file these
    // tests check.
    return Platform.getStateLocation(Platform.getBundle(TocProvider.PLUGIN_ID))
        .append("toc.json").toFile().toPath();
  }
}
