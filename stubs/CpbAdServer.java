/*
 * A plain stand-in for the cpb ad server: the real ad service is not rebuilt here. It answers
 * GET <any host>/api/?method=M&... with the file M.json of its data folder, any other path with the
 * data file of that name (the images), 404 where there is none, and prints the URL of every request.
 * The library reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 *
 * Start: java stubs/CpbAdServer.java PORT DATA_DIR
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CpbAdServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("cpb ad server stand-in on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        URI uri = exchange.getRequestURI();
        System.out.println(uri);
        Path name = uri.getPath().endsWith("/api/") ? Paths.get(method(uri.getRawQuery()) + ".json")
                : Paths.get(uri.getPath()).getFileName();
        Path file = name == null ? null : data.resolve(name.getFileName().toString());
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String method(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("method=")) {
                return pair.substring("method=".length());
            }
        }
        return null;
    }
}
