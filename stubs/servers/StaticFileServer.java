// Stand-in for the image server (appimages.example) and the links server (app-links.example) that the code
// names: one HTTP server on this machine answering each GET from the file at its path under one folder
// (stubs/servers/files: the sample pictures and commonlinks/links_v2.json), or 404. The app reaches it through
// the settings app.images.server and app.links.server; the Maven test configuration points them here.
package servers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StaticFileServer {
    /** The paths answered with a file, in order. */
    public static final List<String> served = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private StaticFileServer() {}

    /** Starts the server at stub.servers.address (host:port) on stub.servers.files, once per process. */
    public static synchronized void startOnce() {
        if (server != null) return;
        String[] address = System.getProperty("stub.servers.address").split(":");
        Path root = Paths.get(System.getProperty("stub.servers.files")).toAbsolutePath().normalize();
        try {
            server = HttpServer.create(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                String name = file.toString();
                exchange.getResponseHeaders().set("Content-Type",
                        name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                served.add(exchange.getRequestURI().getPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
