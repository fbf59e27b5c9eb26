// Stand-in for the publisher's app catalog server, which can't be had here. It holds no entries of
// its own: at /admin/Api it serves the catalog JSON in the file it is given, read anew for each
// request, on 127.0.0.1 (port 80 unless a second argument names another).
// Run with the JDK alone: java stubs/CatalogServer.java stubs/catalog.json
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CatalogServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/admin/Api", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(args[0]));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Catalog server on http://127.0.0.1:" + port + "/admin/Api serving " + args[0]);
    }
}
