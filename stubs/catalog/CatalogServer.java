/*
 * Stand-in for the watch-face catalog server: a JDK HttpServer on localhost that serves faces.json
 * (with {base} turned into its own address) and each face's files from stubs/catalog/files.
 * Run: java stubs/catalog/CatalogServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CatalogServer {
    private static final Path ROOT = Paths.get("stubs", "catalog");

    /** Starts serving on the port (0: any free one); the catalog's URL is base(server) + "/faces.json". */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = ROOT.resolve(path.substring(1)).normalize();
            byte[] body;
            int status = 200;
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                body = "not found".getBytes(StandardCharsets.UTF_8);
                status = 404;
            } else if (path.equals("/faces.json")) {
                body = Files.readString(file).replace("{base}", base(server)).getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Catalog at " + base(server) + "/faces.json");
    }
}
