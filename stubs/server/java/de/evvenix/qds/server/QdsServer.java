/*
 * Binds the JDK HttpServer to the loopback address and sends every request through exchange:
 * /ws/client/ paths go to a new WsCommands, paths ending in /app/ws.php are logged and answered
 * "OK", POST to "/" goes to LegacyXml, and anything else gets 404. Any exception becomes a 500
 * "error". An empty body is announced with length -1, which means no body. rows and update give
 * tests access to the store, and stop closes the listener before the store.
 */
package de.evvenix.qds.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server, which the app reaches over HTTP (service/ws/*Task, the XML
 * tasks in service/, network/QDSApi). Written from the app's calls: /ws/client/&lt;command&gt;,
 * the XML posts to "/" and app/ws.php. It listens on the loopback address.
 *
 * <p>Start: {@code QdsServer <port> [<store folder>]}. Without a folder the store is made anew in
 * a temporary folder from the seed file (system property qds.seed, by default
 * stubs/server/seed.sql); with a folder an existing store there is used as it is.
 */
public final class QdsServer {

    private final HttpServer http;
    private final Store store;

    private QdsServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: QdsServer <port> [<store folder>]");
            System.exit(2);
        }
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("qds-server").toFile();
        QdsServer server = start(Integer.parseInt(args[0]), folder,
                new File(System.getProperty("qds.seed", "stubs/server/seed.sql")));
        System.out.println("QDS server stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.port() + "/, store " + folder.getAbsolutePath());
    }

    /** Starts the server on the port (0: any free port) with its store in the folder. */
    public static QdsServer start(int port, File folder, File seed) throws IOException, SQLException {
        Store store = new Store(folder, seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        QdsServer server = new QdsServer(http, store);
        http.createContext("/", server::exchange);
        // no executor: one request after the other, on the server's own thread
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the store holds: the rows of a query (for tests that check what the app sent). */
    public List<Map<String, String>> rows(String sql, Object... args) throws SQLException {
        return store.rows(sql, args);
    }

    /** For tests that must put back what they changed in the store; the number of rows changed. */
    public int update(String sql, Object... args) throws SQLException {
        synchronized (store) {
            return store.update(sql, args);
        }
    }

    public void stop() throws SQLException {
        http.stop(0);
        store.close();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(Request.read(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "error");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) throws Exception {
        if (r.path.startsWith("/ws/client/")) {
            return new WsCommands(store).handle(r.path.substring("/ws/client/".length()), r);
        }
        if (r.path.endsWith("/app/ws.php")) {
            store.logUsage(r.get("appActivity"), r.get("appUser"), r.get("appVersion"), r.get("uuid"));
            return Reply.text("OK");
        }
        if (r.path.equals("/") && "POST".equals(r.method)) {
            return new LegacyXml(store).handle(r);
        }
        return Reply.error(404, "not found");
    }
}
