/*
 * A stand-in for the vendor's docs server, which can't be had here. It serves the help table of
 * contents that TocProvider downloads, computed from a folder of Markdown files:
 *
 *   java stubs/DocsServer.java PORT DOCS_FOLDER
 *   GET http://localhost:PORT/martini/api/topics/?productName=martini
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DocsServer {

  public static void main(String[] args) throws IOException {
    Path root = Path.of(args[1]).toAbsolutePath();
    HttpServer server = HttpServer.create(
        new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/martini/api/topics/", exchange -> {
      boolean found = exchange.getRequestMethod().equals("GET")
          && "productName=martini".equals(exchange.getRequestURI().getQuery());
      byte[] body = (found ? topics(root, root) : "Not found").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
      exchange.sendResponseHeaders(found ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("Docs server stand-in: http://localhost:" + args[0]
        + "/martini/api/topics/?productName=martini");
  }

  /**
   * The topics of a folder, sorted by path. The root's own index.md is one of them (the home
   * page); a subfolder's index.md stands for the subfolder.
   */
  static String topics(Path root, Path folder) throws IOException {
    List<Path> entries;
    try (Stream<Path> list = Files.list(folder)) {
      entries = list.sorted().collect(Collectors.toList());
    }
    List<String> topics = new ArrayList<>();
    for (Path entry : entries) {
      String path = root.relativize(entry).toString().replace(File.separatorChar, '/');
      if (Files.isDirectory(entry)) {
        topics.add(topic(name(entry.resolve("index.md"), entry), path + "/index.md",
            topics(root, entry)));
      } else if (path.endsWith(".md") && (folder.equals(root) || !path.endsWith("/index.md"))) {
        topics.add(topic(name(entry, entry), path, "[]"));
      }
    }
    return "[" + String.join(",", topics) + "]";
  }

  static String topic(String name, String path, String topics) {
    return "{\"name\":" + quote(name) + ",\"url\":" + quote("docs.vendor.example/martini/" + path)
        + ",\"topics\":" + topics + "}";
  }

  /** The first "# " heading of the file, else the name of named. */
  static String name(Path file, Path named) throws IOException {
    if (Files.isRegularFile(file)) {
      for (String line : Files.readAllLines(file)) {
        if (line.startsWith("# ")) {
          return line.substring(2).trim();
        }
      }
    }
    return named.getFileName().toString();
  }

  static String quote(String text) {
    StringBuilder json = new StringBuilder("\"");
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') {
        json.append('\\').append(c);
      } else if (c < ' ') {
        json.append(String.format("\\u%04x", (int) c));
      } else {
        json.append(c);
      }
    }
    return json.append('"').toString();
  }
}
